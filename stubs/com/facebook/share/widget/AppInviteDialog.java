package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.AppInviteContent;

/**
 * Stand-in for the Facebook SDK's AppInviteDialog: show() sends the invite by logging its app link
 * and preview image.
 */
public class AppInviteDialog {

    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, AppInviteContent content) {
        Log.i("AppInviteDialog", "Invite from " + activity.getLocalClassName() + ": " + content.getApplinkUrl()
                + ", preview " + content.getPreviewImageUrl());
    }
}
