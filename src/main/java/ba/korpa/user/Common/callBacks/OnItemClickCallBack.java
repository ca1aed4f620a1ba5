/*
 * Receives add, minus and plus item actions, keyed by product id.
 */
package ba.korpa.user.Common.callBacks;

public interface OnItemClickCallBack {
    void onAddClickCallBack(int productId);
    void onMinusClickCallBack(int productId);
    void onPlusClickCallBack(int productId, int howMuch);
}
