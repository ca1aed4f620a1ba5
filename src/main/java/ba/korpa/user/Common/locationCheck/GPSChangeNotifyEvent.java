/*
 * Mutable event carrying GPS on or off plus an optional caller tag. The broadcast receiver leaves
 * the tag null, while LocationUpdate.checkLocationPermissions sets it so subscribers can tell
 * whose request found GPS off.
 */
package ba.korpa.user.Common.locationCheck;

public class GPSChangeNotifyEvent {

    public boolean gpsEnabled;
    public String callerTag;

    public GPSChangeNotifyEvent(boolean gpsEnabled, String callerTag) {
        this.gpsEnabled = gpsEnabled;
        this.callerTag = callerTag;
    }

    public String getCallerTag() {
        return callerTag;
    }

    public boolean isGPSEnabled() {
        return gpsEnabled;
    }

    public void setCallerTag(String callerTag) {
        this.callerTag = callerTag;
    }

    public void setGPSEnabled(boolean gpsEnabled) {
        this.gpsEnabled = gpsEnabled;
    }
}
