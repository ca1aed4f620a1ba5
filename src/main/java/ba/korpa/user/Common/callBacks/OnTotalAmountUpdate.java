/*
 * Callback without arguments, so listeners must read the new total themselves.
 */
package ba.korpa.user.Common.callBacks;

public interface OnTotalAmountUpdate {
    void onAmountUpdate();
}
