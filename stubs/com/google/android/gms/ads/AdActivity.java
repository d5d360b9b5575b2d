// Stand-in for the Google Mobile Ads AdActivity, the full-screen ad: a plain page that closes on
// a tap or Back. It reports opened when created and closed when it finishes.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class AdActivity extends Activity
{
    public interface Callback
    {
        void onOpened();

        void onClosed();
    }

    private static Callback pending;
    private Callback callback;

    /**
     * Starts the ad page for the given callback.
     */
    public static void show(Context context, Callback callback)
    {
        pending = callback;
        Intent intent = new Intent(context, AdActivity.class);
        if(!(context instanceof Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TextView page = new TextView(this);
        page.setText("Test ad");
        page.setGravity(Gravity.CENTER);
        page.setOnClickListener(v -> finish());
        setContentView(page);
        callback = pending;
        pending = null;
        if(callback != null)
        {
            callback.onOpened();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if(isFinishing() && callback != null)
        {
            Callback closed = callback;
            callback = null;
            closed.onClosed();
        }
    }
}
