// Stand-in for the Google Maps CameraUpdate: a change to apply to the current camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate
{
    private final CameraPosition position;
    private final LatLng target;

    CameraUpdate(CameraPosition position, LatLng target)
    {
        this.position = position;
        this.target = target;
    }

    CameraPosition apply(CameraPosition camera)
    {
        return position != null ? position : CameraPosition.builder(camera).target(target).build();
    }
}
