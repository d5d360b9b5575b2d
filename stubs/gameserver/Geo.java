// Stand-in for the game server's geometry: Google encoded polylines, distances, bearings, areas and
// point-in-polygon tests on {longitude, latitude} pairs.
package gameserver;

import java.util.ArrayList;
import java.util.List;

final class Geo {
    static final double EARTH_RADIUS = 6371000;
    static final double SQ_METRES_PER_ACRE = 4046.8564224;

    private Geo() {
    }

    /** Decodes a Google encoded polyline (latitude first, 1e-5 steps) into {lon, lat} points. */
    static List<double[]> decode(String encoded) {
        List<double[]> points = new ArrayList<>();
        int index = 0, lat = 0, lon = 0;
        while (index < encoded.length()) {
            int[] step = new int[2];
            for (int k = 0; k < 2; k++) {
                int shift = 0, result = 0, b;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                step[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += step[0];
            lon += step[1];
            points.add(new double[]{lon / 1e5, lat / 1e5});
        }
        return points;
    }

    static String encode(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long prevLat = 0, prevLon = 0;
        for (double[] p : points) {
            long lat = Math.round(p[1] * 1e5), lon = Math.round(p[0] * 1e5);
            encodeValue(sb, lat - prevLat);
            encodeValue(sb, lon - prevLon);
            prevLat = lat;
            prevLon = lon;
        }
        return sb.toString();
    }

    private static void encodeValue(StringBuilder sb, long v) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    /** Great-circle distance in metres. */
    static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[1] - a[1]), dLon = Math.toRadians(b[0] - a[0]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[1])) * Math.cos(Math.toRadians(b[1])) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** Bearing from a to b in whole degrees, 0 = north, clockwise. */
    static int bearing(double[] a, double[] b) {
        double la1 = Math.toRadians(a[1]), la2 = Math.toRadians(b[1]), dLon = Math.toRadians(b[0] - a[0]);
        double y = Math.sin(dLon) * Math.cos(la2);
        double x = Math.cos(la1) * Math.sin(la2) - Math.sin(la1) * Math.cos(la2) * Math.cos(dLon);
        return (int) Math.round((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }

    /** Ring area in square metres (shoelace on a local flat projection). */
    static double area(List<double[]> ring) {
        double[] o = ring.get(0);
        double kx = Math.toRadians(1) * EARTH_RADIUS * Math.cos(Math.toRadians(o[1])), ky = Math.toRadians(1) * EARTH_RADIUS;
        double sum = 0;
        for (int i = 0; i < ring.size(); i++) {
            double[] p = ring.get(i), q = ring.get((i + 1) % ring.size());
            sum += (p[0] - o[0]) * kx * (q[1] - o[1]) * ky - (q[0] - o[0]) * kx * (p[1] - o[1]) * ky;
        }
        return Math.abs(sum) / 2;
    }

    static boolean contains(List<double[]> ring, double[] p) {
        boolean inside = false;
        for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
            double[] a = ring.get(i), b = ring.get(j);
            if ((a[1] > p[1]) != (b[1] > p[1]) && p[0] < (b[0] - a[0]) * (p[1] - a[1]) / (b[1] - a[1]) + a[0])
                inside = !inside;
        }
        return inside;
    }

    /** The vertex average when it lies inside the ring, else the first vertex. */
    static double[] pointOnSurface(List<double[]> ring) {
        double x = 0, y = 0;
        for (double[] p : ring) {
            x += p[0];
            y += p[1];
        }
        double[] c = {x / ring.size(), y / ring.size()};
        return contains(ring, c) ? c : ring.get(0);
    }

    /** {xmin, ymin, xmax, ymax} of the points. */
    static double[] bounds(List<double[]> ring) {
        double[] b = {180, 90, -180, -90};
        for (double[] p : ring) {
            b[0] = Math.min(b[0], p[0]);
            b[1] = Math.min(b[1], p[1]);
            b[2] = Math.max(b[2], p[0]);
            b[3] = Math.max(b[3], p[1]);
        }
        return b;
    }

    static boolean intersects(double[] a, double[] b) { return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3]; }
}
