package io.takers.android.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.takers.android.R;
import io.takers.android.adapters.SimpleCallback;
import io.takers.android.globals.App;
import io.takers.android.globals.AppUtils;
import io.takers.android.ui.fragments.pager.ChatSocket;

/**
 * Tracks network changes through App.enabled.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The old state is kept so repeated broadcasts with no real change do nothing.
        boolean wasEnabled = App.enabled;

        App.enabled = AppUtils.isNetworkConnected();
        
        // Only a real transition shows or hides the offline message.
        if (wasEnabled != App.enabled) {

            try {
                if (!App.enabled) {
                    AppUtils.showMessageText(App.getInstance().getCurrentActivity(), context.getString(R.string.no_internet_title), true, true);
                } else {
                    // The offline message is hidden only after the socket reports it has
                    // connected.
                    ChatSocket.getInstance().connect(new SimpleCallback() {
                        @Override
                        public void run() {
                            AppUtils.hideErrorMessage(App.getInstance().getCurrentActivity());
                        }
                    });
                }
            } catch (Exception ignore) { }

        }
    }
}
