/*
 * Stands in for Android's Geocoder under Robolectric. isPresent always reports a geocoder, and
 * every forward or reverse lookup answers from one shared static address list, ignoring the
 * coordinates, names and bounds passed in. Tests fill the list before the app asks, and the
 * resetter empties it between tests.
 */
package ba.korpa.user;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/** The device's geocoding service in tests and runs: every lookup answers the addresses set here. */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    public static final List<Address> addresses = new ArrayList<>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Copies the first maxResults entries, so a caller's changes never reach the shared list;
        // with three stored addresses and maxResults 1, one address comes back.
        return new ArrayList<>(addresses.subList(0, Math.min(maxResults, addresses.size())));
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        return getFromLocation(0, 0, maxResults);
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults, double lowerLeftLatitude,
            double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude) {
        return getFromLocation(0, 0, maxResults);
    }

    @Resetter
    public static void reset() {
        addresses.clear();
    }
}
