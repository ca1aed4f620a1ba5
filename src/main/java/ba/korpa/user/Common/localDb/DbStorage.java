/*
 * Adds and removes cart items in the greenDAO tables and keeps the derived rows consistent.
 * setAddOnData and setAddOnCartData both end in changeCount. changeCount moves a line's count and
 * its food's count by the same step, reprices the line, deletes rows that drop to zero and then
 * calls updateTotals to rebuild the restaurant's totals. That shared step keeps each FoodItemDb
 * count equal to the sum of its lines' counts, so a food row is deleted exactly when its last line
 * goes. Rows are keyed by built strings: a line is foodId_quantityId_groupData, a size is
 * foodId_quantityId, and an add-on is foodId_groupData_addOnId.
 */
package ba.korpa.user.Common.localDb;

import org.greenrobot.greendao.query.WhereCondition;

import java.util.List;

import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.Utils;
import ba.korpa.user.Common.app.App;
import ba.korpa.user.Common.callBacks.AdapterRefreshCallBack;
import ba.korpa.user.Common.callBacks.OnCartUpdateListener;
import ba.korpa.user.Models.AddOns;
import ba.korpa.user.Models.FinalFoodList;
import ba.korpa.user.Models.FoodQuantity;
import ba.korpa.user.Models.RestaurantData;

/**
 * The cart store over the greenDAO tables. One cart line (GroupDb) is a food with one size
 * (QuantityDb, quantity id "0" = none) and one set of add-ons (AddOnDb, groupData "No Addons" =
 * none). FoodItemDb holds each food with the count over all its lines, and CartDetailsDb holds
 * the restaurant with the cart totals. Items are stored for the restaurant in CONST.restaurant_id.
 */
public class DbStorage {

    private static final String ADD_DATA = "add_data";
    private static final String NO_ADDONS = "No Addons";
    private static final String NO_QUANTITY = "0";

    /**
     * Taken at construction, so App.onCreate must have opened the database before a DbStorage is
     * created.
     */
    private final DaoSession daoSession = App.getInstance().getmDaoSession();

    /** Every cart line of the food, whatever its size and add-ons. */
    public List<GroupDb> getSingleGroupDbQuery(String foodId) {
        return daoSession.getGroupDbDao().queryBuilder()
                .where(GroupDbDao.Properties.Food_id.eq(foodId))
                .list();
    }

    /**
     * Returns at most one row, since FoodItemDb rows are loaded by food id as their key.
     */
    public List<FoodItemDb> getAddedFoodDetailsQuery(String foodId) {
        return daoSession.getFoodItemDbDao().queryBuilder()
                .where(FoodItemDbDao.Properties.Food_id.eq(foodId))
                .list();
    }

    /**
     * Returns at most one row, the size row with id foodId_quantityId.
     */
    public List<QuantityDb> getAddedQuantityDetailsQuery(String quantityId, String foodId) {
        return daoSession.getQuantityDbDao().queryBuilder()
                .where(QuantityDbDao.Properties.Quantity_id.eq(quantityId), QuantityDbDao.Properties.Food_id.eq(foodId))
                .list();
    }

    /**
     * Returns all add-on rows of one add-on set of the food; changeCount adds their prices to the
     * line's unit price.
     */
    public List<AddOnDb> getAddedAddOnDetailsQuery(String groupData, String foodId) {
        return daoSession.getAddOnDbDao().queryBuilder()
                .where(AddOnDbDao.Properties.GroupData.eq(groupData), AddOnDbDao.Properties.Food_id.eq(foodId))
                .list();
    }

    /**
     * The cart lines of the menu item. The menu's minus button reduces the only line directly and
     * sends the user to the cart when there are several.
     */
    public List<GroupDb> isHavingAddOnsInDbQuery(FinalFoodList item) {
        return getSingleGroupDbQuery(item.getFood_id());
    }

    /** The restaurant of the cart (its first CartDetailsDb row), or null for an empty cart. */
    public RestaurantData getRestaurantDetails() {
        // When rows for several restaurants exist, only the first one loaded is reported.
        List<CartDetailsDb> carts = daoSession.getCartDetailsDbDao().loadAll();
        if (carts.isEmpty()) {
            return null;
        }
        CartDetailsDb cart = carts.get(0);
        RestaurantData restaurantData = new RestaurantData();
        restaurantData.setRestaurant_id(cart.getRestaurant_id());
        restaurantData.setRestaurant_name(cart.getRestaurant_name());
        restaurantData.setAddress(cart.getRestaurant_address());
        restaurantData.setImage(cart.getRestaurant_image());
        return restaurantData;
    }

    /**
     * Adds one to, or removes one from, a line already in the cart (the cart screen's +/- and the
     * menu's minus). foodItems and quantities are that line's FoodItemDb and QuantityDb rows.
     */
    public void setAddOnCartData(GroupDb group, List<FoodItemDb> foodItems, List<QuantityDb> quantities, String action, OnCartUpdateListener cartUpdateListener) {
        // Any action other than "add_data" removes one. Both lists must be non-empty, because only
        // their first rows are used; the line is repriced at the first size row's price.
        changeCount(group, foodItems.get(0), quantities.get(0).getPrice(), ADD_DATA.equals(action) ? 1 : -1);
        if (cartUpdateListener != null) {
            cartUpdateListener.onUpdateCart();
        }
    }

    /**
     * Adds one of the menu item with the chosen add-ons and size (both may be null), or removes
     * one of that line ("reduce_data"; nothing happens when the line is not in the cart). The
     * first add of a line stores the restaurant, the food, the size and the add-ons it refers to.
     */
    public void setAddOnData(List<AddOns> addOns, FoodQuantity quantity, RestaurantData restaurant, FinalFoodList item, String action,
                             AdapterRefreshCallBack adapterRefreshCallBack, OnCartUpdateListener cartUpdateListener) {
        String restaurantId = CONST.restaurant_id;
        String foodId = item.getFood_id();
        String quantityId = quantity != null ? quantity.getId() : NO_QUANTITY;
        String groupData = NO_ADDONS;
        // The add-on ids are joined in list order, so add-ons 5 and 7 give "5,7", and the same
        // add-ons chosen in another order form a separate line.
        if (addOns != null && !addOns.isEmpty()) {
            StringBuilder ids = new StringBuilder();
            for (AddOns addOn : addOns) {
                if (ids.length() > 0) ids.append(",");
                ids.append(addOn.getId());
            }
            groupData = ids.toString();
        }
        // Without a size, the line is priced at the item's own price.
        String quantityPrice = quantity != null ? quantity.getPrice() : item.getPrice();

        // Food 12 with size 3 and add-ons 5,7 loads line "12_3_5,7"; food 12 without a size or
        // add-ons loads "12_0_No Addons".
        GroupDb group = daoSession.getGroupDbDao().load(foodId + "_" + quantityId + "_" + groupData);
        FoodItemDb food = daoSession.getFoodItemDbDao().load(foodId);
        if (ADD_DATA.equals(action)) {
            // The restaurant row is only created here; updateTotals, called inside changeCount,
            // fills in its totals.
            if (daoSession.getCartDetailsDbDao().load(restaurantId) == null) {
                daoSession.getCartDetailsDbDao().insert(new CartDetailsDb(restaurantId,
                        restaurant != null ? restaurant.getRestaurant_name() : null,
                        restaurant != null ? restaurant.getImage() : null,
                        restaurant != null ? restaurant.getAddress() : null, "0", "0"));
            }
            if (food == null) {
                // A new food starts at count 0 and is stored only by changeCount after the +1. Its
                // price must parse as a number, or Double.parseDouble throws.
                food = new FoodItemDb(restaurantId, foodId, 0, item.getName(), item.getIs_veg(), Double.parseDouble(item.getPrice()),
                        item.getDescription(), item.getItem_tax(), item.getStatus());
            }
            if (group == null) {
                // A new line starts at count 0 and amount "0". Its size and add-on rows are
                // written with insertOrReplace, so rows already stored under the same keys for
                // another line are overwritten.
                group = new GroupDb(foodId + "_" + quantityId + "_" + groupData, restaurantId, foodId, quantityId, groupData, 0, "0");
                daoSession.getQuantityDbDao().insertOrReplace(new QuantityDb(foodId + "_" + quantityId, restaurantId, foodId, quantityId,
                        quantity != null ? quantity.getName() : item.getName(), quantityPrice));
                if (!NO_ADDONS.equals(groupData)) {
                    for (AddOns addOn : addOns) {
                        daoSession.getAddOnDbDao().insertOrReplace(new AddOnDb(foodId + "_" + groupData + "_" + addOn.getId(), restaurantId,
                                foodId, groupData, addOn.getId(), addOn.getName(), addOn.getPrice()));
                    }
                }
            }
            changeCount(group, food, quantityPrice, 1);
        } else if (group != null) {
            changeCount(group, food, quantityPrice, -1);
        }
        // The callbacks run after every call, including a remove that found no line and changed
        // nothing.
        if (adapterRefreshCallBack != null) {
            adapterRefreshCallBack.onDbUpdateAdapterRefresh();
        }
        if (cartUpdateListener != null) {
            cartUpdateListener.onUpdateCart();
        }
    }

    /**
     * Changes the line's and the food's count by change and reprices the line at the size price
     * plus its add-ons. A line at 0 is removed with the size and add-on rows no other line uses,
     * a food at 0 is removed, and the restaurant's totals are recomputed.
     */
    private void changeCount(GroupDb group, FoodItemDb food, String quantityPrice, int change) {
        food.setFood_qty(food.getFood_qty() + change);
        if (food.getFood_qty() > 0) {
            daoSession.getFoodItemDbDao().insertOrReplace(food);
        } else {
            daoSession.getFoodItemDbDao().delete(food);
        }

        int count = group.getGroupCount() + change;
        if (count > 0) {
            // The unit price is the size price plus each add-on's price: size "4.5" with add-ons
            // "1" and "0.25" gives 5.75, and a count of 2 stores "11.5".
            double unitPrice = toDouble(quantityPrice);
            if (!NO_ADDONS.equals(group.getGroupData())) {
                for (AddOnDb addOn : getAddedAddOnDetailsQuery(group.getGroupData(), group.getFood_id())) {
                    unitPrice += toDouble(addOn.getPrice());
                }
            }
            group.setGroupCount(count);
            group.setGroupamount(amount(count * unitPrice));
            daoSession.getGroupDbDao().insertOrReplace(group);
        } else {
            // The line is deleted before the checks below so that countLines no longer sees it.
            // Removing line "12_3_5,7" while "12_3_No Addons" remains keeps size row "12_3" but
            // deletes the add-on rows of "5,7".
            daoSession.getGroupDbDao().delete(group);
            if (countLines(GroupDbDao.Properties.Quantity_id.eq(group.getQuantity_id()), group.getFood_id()) == 0) {
                daoSession.getQuantityDbDao().deleteInTx(getAddedQuantityDetailsQuery(group.getQuantity_id(), group.getFood_id()));
            }
            if (countLines(GroupDbDao.Properties.GroupData.eq(group.getGroupData()), group.getFood_id()) == 0) {
                daoSession.getAddOnDbDao().deleteInTx(getAddedAddOnDetailsQuery(group.getGroupData(), group.getFood_id()));
            }
        }
        // Uses the line's own restaurant id, not CONST.restaurant_id.
        updateTotals(group.getRestaurant_id());
    }

    /**
     * Counts the food's remaining lines that match the condition.
     */
    private long countLines(WhereCondition condition, String foodId) {
        return daoSession.getGroupDbDao().queryBuilder()
                .where(condition, GroupDbDao.Properties.Food_id.eq(foodId))
                .count();
    }

    /** Sums the restaurant's lines into its CartDetailsDb row, or deletes the row when none is left. */
    private void updateTotals(String restaurantId) {
        CartDetailsDb cart = daoSession.getCartDetailsDbDao().load(restaurantId);
        if (cart == null) {
            return;
        }
        List<GroupDb> groups = daoSession.getGroupDbDao().queryBuilder()
                .where(GroupDbDao.Properties.Restaurant_id.eq(restaurantId))
                .list();
        if (groups.isEmpty()) {
            // With no line left, the restaurant row is deleted, so getRestaurantDetails then
            // returns null unless another restaurant's row exists.
            daoSession.getCartDetailsDbDao().delete(cart);
            return;
        }
        int totalCount = 0;
        double totalAmount = 0;
        for (GroupDb group : groups) {
            totalCount += group.getGroupCount();
            totalAmount += toDouble(group.getGroupamount());
        }
        cart.setTotalCount(String.valueOf(totalCount));
        cart.setTotalAmount(amount(totalAmount));
        // Resetting makes the row's food list re-read the changed FoodItemDb rows on its next
        // access.
        cart.resetFoodItemDbList();
        daoSession.getCartDetailsDbDao().update(cart);
    }

    /** A price that is not a number (an add-on without a price) counts as 0. */
    private static double toDouble(String price) {
        return Utils.isNumber(price) ? Double.parseDouble(price) : 0;
    }

    /** Rounded to cents, e.g. 3 x 2.2 is stored as "6.6". */
    private static String amount(double value) {
        // String.valueOf keeps at least one decimal and no trailing zeros, so 12 is stored as
        // "12.0" and 11.50 as "11.5".
        return String.valueOf(Math.round(value * 100) / 100.0);
    }
}
