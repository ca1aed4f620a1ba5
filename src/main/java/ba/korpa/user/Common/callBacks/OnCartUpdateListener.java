/*
 * Called by DbStorage after each add or remove, after any adapter refresh.
 */
package ba.korpa.user.Common.callBacks;

public interface OnCartUpdateListener {
    void onUpdateCart();
}
