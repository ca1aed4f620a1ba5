/*
 * It has no fields or methods, so an instance carries nothing but its type.
 */
package ba.korpa.user.Common.networkListener;

public class NetworkRefreshModel {
}
