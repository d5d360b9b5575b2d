package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's GameRequestDialog. show() sends the request to the content's
 * recipients or, when it names none, to the friends the user would pick: the ids in the system
 * property facebook.friends (default "100002,100003"). The new request id and the recipients come
 * back on the main looper as an activity result through the registered CallbackManager.
 */
public class GameRequestDialog {
    private static final int REQUEST_CODE = 64213;
    private static long nextRequestId = System.currentTimeMillis();

    private CallbackManager callbackManager;

    /**
     * The activity is ignored, as this stub opens no screen, while the SDK's dialog starts its
     * request screen from it.
     */
    public GameRequestDialog(Activity activity) {
    }

    public GameRequestDialog(Fragment fragment) {
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        this.callbackManager = callbackManager;
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new Result(data.getStringExtra("request"), data.getStringArrayListExtra("to")));
            } else {
                callback.onCancel();
            }
            return true;
        });
    }

    public void show(GameRequestContent content) {
        ArrayList<String> recipients = new ArrayList<>();
        if (content.getRecipients() != null) {
            recipients.addAll(content.getRecipients());
        } else {
            String friends = System.getProperty("facebook.friends", "100002,100003");
            if (!friends.isEmpty()) {
                recipients.addAll(Arrays.asList(friends.split(",")));
            }
        }
        String requestId = String.valueOf(nextRequestId++);
        Log.i("GameRequestDialog", "Request " + requestId + " \"" + content.getTitle() + "\": " + content.getMessage() + " to " + recipients);
        final Intent data = new Intent().putExtra("request", requestId).putStringArrayListExtra("to", recipients);
        // Every request succeeds here with no user step, so show() never leads to onCancel, unlike
        // the SDK's dialog, where the user can back out.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callbackManager != null) {
                callbackManager.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, data);
            }
        });
    }

    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        private Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
