/*
 * Turns an encoded route polyline into a list of LatLng points, one per decoded coordinate pair,
 * accumulating latitude and longitude as running integer totals.
 */
package ba.korpa.user.Common;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/***********************************************************************************************************************
 * A class for decoding the route that we receive in the format that Google Maps uses in the Directions API
 **********************************************************************************************************************/
public class RouteDecode {
    /**
     * Each coordinate is a delta from the previous point, read as 5-bit chunks with 63 added to
     * every character; a chunk value of 32 or more means another chunk follows. A truncated string
     * throws StringIndexOutOfBoundsException.
     */
    public static ArrayList<LatLng> decodePoly(String polyLine) {
        ArrayList<LatLng> poly = new ArrayList<>();
        int index = 0, len = polyLine.length();
        int lat = 0, lng = 0;
        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                b = polyLine.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The low bit marks the sign: result 3 gives ~1, which is -2, and result 4 gives 2.
            int dLat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dLat;
            shift = 0;
            result = 0;
            do {
                b = polyLine.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dLng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dLng;
            // The totals are in units of 1e-5 degrees, so a running total of 4350000 becomes 43.5.
            LatLng p = new LatLng((((double) lat / 1E5)),
                    (((double) lng / 1E5)));
            poly.add(p);
        }
        return poly;
    }
}
