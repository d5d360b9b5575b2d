package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

/**
 * Stand-in for the Facebook SDK's ShareDialog. show() logs what is shared under a new post id and
 * completes the share: the result comes back on the main looper as an activity result through the
 * registered CallbackManager.
 */
public class ShareDialog {
    private static final int REQUEST_CODE = 64207;
    private static long nextPostId = System.currentTimeMillis();

    private CallbackManager callbackManager;

    public ShareDialog(Activity activity) {
    }

    /**
     * This stub always returns true, whatever the content type, while the SDK's check can return
     * false when no dialog can show that type.
     */
    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        this.callbackManager = callbackManager;
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new Sharer.Result());
            } else {
                callback.onCancel();
            }
            return true;
        });
    }

    public void show(SharePhotoContent content) {
        StringBuilder shared = new StringBuilder();
        for (SharePhoto photo : content.getPhotos()) {
            shared.append(photo.getBitmap().getWidth()).append('x').append(photo.getBitmap().getHeight()).append(" photo, ");
        }
        Log.i("ShareDialog", "Post " + nextPostId++ + ": " + shared + "hashtag " + (content.getShareHashtag() != null ? content.getShareHashtag().getHashtag() : null));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callbackManager != null) {
                callbackManager.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, null);
            }
        });
    }
}
