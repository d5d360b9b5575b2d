/*
 * Serialisable place record that is built either empty, for parsing, or from a Places API Place.
 * toString shows the place name, or the address when the name is null.
 */
package io.takers.android.parseJsonEntities.requestObjects;

import com.google.android.gms.location.places.Place;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PlaceObject implements Serializable {
    public PlaceObject() {
    }

    /**
     * Tags the source as "googleplaces" and copies the place's fields, leaving placeId null.
     */
    public PlaceObject(Place place) {
        apiName = "googleplaces";
        apiPlaceId = place.getId();
        placeName = place.getName().toString();
        longitude = place.getLatLng().longitude;
        latitude = place.getLatLng().latitude;
        // Removes the place name from the address, then strips leading non-letters. For example,
        // "Cafe X, 12 Main St" with the name "Cafe X" becomes ", 12 Main St" and then "Main St".
        formattedAddress = place.getAddress().toString().replace(place.getName(), "").replaceAll("^[^a-zA-Z]+", "");
        formattedPhoneNumber = place.getPhoneNumber().toString();
    }

    public String placeId;
    public String apiName;
    public String apiPlaceId;
    @SerializedName("name")
    public String placeName;
    public Double longitude;
    public Double latitude;
    public String formattedAddress;
    public String formattedPhoneNumber;

    @Override
    public String toString() {
        return (placeName == null)?formattedAddress:placeName;
    }
}
