// Stand-in for Google Play services' Places API Place: a place picked by the user.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place
{
    String getId();

    CharSequence getName();

    LatLng getLatLng();

    CharSequence getAddress();

    CharSequence getPhoneNumber();
}
