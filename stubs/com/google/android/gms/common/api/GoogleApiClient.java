// Stand-in for Google Play services' GoogleApiClient: connect() succeeds, reporting onConnected on
// the main looper as the real client does once Play services answer.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient
{
    public interface ConnectionCallbacks
    {
        int CAUSE_SERVICE_DISCONNECTED = 1;
        int CAUSE_NETWORK_LOST = 2;

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener
    {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder
    {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context)
        {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks)
        {
            this.callbacks.add(callbacks);
            return this;
        }

        // Nothing fails here, so the listener is never called.
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
        {
            return this;
        }

        // Every API is served, so none needs recording.
        public Builder addApi(Api api)
        {
            return this;
        }

        public GoogleApiClient build()
        {
            // Builds even with no API added, where the Play services builder throws for a client
            // that has none.
            return new GoogleApiClient(context, callbacks);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private boolean connecting;
    private boolean connected;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks)
    {
        this.context = context;
        this.callbacks = callbacks;
    }

    public Context getContext()
    {
        return context;
    }

    public void connect()
    {
        if(connected || connecting)
        {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).post(() -> onConnect());
    }

    private void onConnect()
    {
        connecting = false;
        connected = true;
        for(ConnectionCallbacks callback : callbacks)
        {
            callback.onConnected(null);
        }
    }

    public boolean isConnected()
    {
        return connected;
    }
}
