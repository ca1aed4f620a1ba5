/*
 * Callback without arguments, so the listener must track what to load next itself.
 */
package ba.korpa.user.Common.callBacks;

public interface OnUserInteractionListener {
    void onLoadMore();
}
