/*
 * Called by DbStorage.setAddOnData after each cart change, so a list can redraw.
 */
package ba.korpa.user.Common.callBacks;

public interface AdapterRefreshCallBack {
    void onDbUpdateAdapterRefresh();
}
