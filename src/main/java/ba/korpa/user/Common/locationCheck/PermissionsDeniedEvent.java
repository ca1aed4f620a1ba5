package ba.korpa.user.Common.locationCheck;

/**
 * Posted when the user declines the location permission dialog.
 */
public class PermissionsDeniedEvent {
}
