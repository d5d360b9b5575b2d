// Stand-in for the Google Maps Projection: Web Mercator at the camera's zoom (a 256 dp world at
// zoom 0), the camera target at the view's centre and the bearing turning the map about it. The
// tilt is left out: the map is projected flat.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection
{
    private final int width;
    private final int height;
    private final double worldSize;
    private final double centerX;
    private final double centerY;
    private final double cos;
    private final double sin;

    Projection(CameraPosition camera, int width, int height, float density)
    {
        this.width = width;
        this.height = height;
        worldSize = 256 * density * Math.pow(2, camera.zoom);
        centerX = worldX(camera.target);
        centerY = worldY(camera.target);
        cos = Math.cos(Math.toRadians(camera.bearing));
        sin = Math.sin(Math.toRadians(camera.bearing));
    }

    private double worldX(LatLng latLng)
    {
        return (latLng.longitude + 180) / 360 * worldSize;
    }

    private double worldY(LatLng latLng)
    {
        double sinLat = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latLng.latitude))));
        return (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * worldSize;
    }

    public Point toScreenLocation(LatLng location)
    {
        double dx = worldX(location) - centerX;
        // The shorter way round the world.
        dx -= Math.round(dx / worldSize) * worldSize;
        double dy = worldY(location) - centerY;
        return new Point((int)Math.round(width / 2.0 + dx * cos + dy * sin), (int)Math.round(height / 2.0 - dx * sin + dy * cos));
    }

    public LatLng fromScreenLocation(Point point)
    {
        double sx = point.x - width / 2.0;
        double sy = point.y - height / 2.0;
        double x = centerX + sx * cos - sy * sin;
        double y = Math.max(0, Math.min(worldSize, centerY + sx * sin + sy * cos));
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
        return new LatLng(latitude, x / worldSize * 360 - 180);
    }

    public VisibleRegion getVisibleRegion()
    {
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        LatLng[] corners = {nearLeft, nearRight, farLeft, farRight};
        double south = 90, north = -90, west = 180, east = -180;
        for(LatLng corner : corners)
        {
            south = Math.min(south, corner.latitude);
            north = Math.max(north, corner.latitude);
            west = Math.min(west, corner.longitude);
            east = Math.max(east, corner.longitude);
        }
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
    }
}
