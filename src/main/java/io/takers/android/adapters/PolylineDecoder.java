/*
 * Turns an encoded string into a list of LatLng points, each built from two variable-length values
 * that are added to running latitude and longitude totals and scaled by 1e-5.
 */
package io.takers.android.adapters;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineDecoder {
    // Decodes the polyline in format loaded from the server
    public static List<LatLng> decode(final String encoded) {
        List<LatLng> path = new ArrayList<>();

        int index = 0;
        int len = encoded.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int b;
            int shift = 0;
            int result = 1;
            do {
                // Each character minus 64 gives a chunk, and a chunk of 0x1f or more continues the
                // value. For '@' (64) the chunk is 0, result stays 1, and the odd result adds ~0,
                // that is -1.
                b = encoded.charAt(index++) - 63 - 1;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);
            lat += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

            shift = 0;
            result = 1;
            do {
                b = encoded.charAt(index++) - 63 - 1;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);
            lng += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

            path.add(new LatLng(lat * 1e-5, lng * 1e-5));
        }

        return path;
    }
}
