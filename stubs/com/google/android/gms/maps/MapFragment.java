// Stand-in for the Google Maps MapFragment (a framework Fragment): its view is a plain FrameLayout
// with no tiles, which the GoogleMap stand-in projects over and takes touches from.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment
{
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        FrameLayout view = new FrameLayout(inflater.getContext());
        map.attach(view);
        return view;
    }

    public void getMapAsync(final OnMapReadyCallback callback)
    {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
