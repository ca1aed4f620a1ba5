/*
 * Adds clicks on a food image and on a category, each identified by list position, to
 * OnItemClickCallBack.
 */
package ba.korpa.user.Common.callBacks;

public interface OnItemClickListener extends OnItemClickCallBack {
    void onFoodImageClicked(int position);

    void onCategoryClick(int position);
}
