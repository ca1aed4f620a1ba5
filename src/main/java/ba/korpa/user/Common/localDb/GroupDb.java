/*
 * Plain holder for one persisted cart line, filled by GroupDbDao from a cursor row and bound back
 * by it on insert or update. Its seven fields map one to one, in order, onto the DAO's column
 * indexes 0 to 6, and the DAO reaches them only through the getters and setters.
 */
package ba.korpa.user.Common.localDb;

/**
 * Row of the GroupDb table: one cart line, that is one food with one chosen size (quantity_id,
 * "0" = none) and one set of add-ons (groupData: "No Addons" or the add-on ids joined by ","),
 * with how many of it are in the cart (groupCount) and the line total (groupamount).
 */
public class GroupDb {

    /**
     * Key built by DbStorage from food id, quantity id and groupData, so adding the same
     * combination again finds the same line.
     */
    public String groupId;
    public String restaurantId;
    public String foodId;
    public String quantityId;
    public String groupData;
    public int groupCount;
    /**
     * Held as text, not a number, matching the TEXT column it round-trips through unchanged.
     */
    public String groupamount;

    /**
     * Argument order matches column order, which GroupDbDao.readEntity relies on when it passes
     * cursor values by position.
     */
    public GroupDb(String groupId, String restaurantId, String foodId, String quantityId, String groupData, int groupCount, String groupamount) {
        this.groupId = groupId;
        this.restaurantId = restaurantId;
        this.foodId = foodId;
        this.quantityId = quantityId;
        this.groupData = groupData;
        this.groupCount = groupCount;
        this.groupamount = groupamount;
    }

    /**
     * Leaves every string null and groupCount 0; until a key is set, the DAO's hasKey reports
     * false.
     */
    public GroupDb() {
    }

    /**
     * The underscore accessor names are the ones GroupDbDao calls, so renaming one means changing
     * the DAO too.
     */
    public String getGroup_id() {
        return this.groupId;
    }

    public void setGroup_id(String groupId) {
        this.groupId = groupId;
    }

    public String getRestaurant_id() {
        return this.restaurantId;
    }

    public void setRestaurant_id(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public String getFood_id() {
        return this.foodId;
    }

    public void setFood_id(String foodId) {
        this.foodId = foodId;
    }

    public String getQuantity_id() {
        return this.quantityId;
    }

    public void setQuantity_id(String quantityId) {
        this.quantityId = quantityId;
    }

    public String getGroupData() {
        return this.groupData;
    }

    public void setGroupData(String groupData) {
        this.groupData = groupData;
    }

    public int getGroupCount() {
        return this.groupCount;
    }

    public void setGroupCount(int groupCount) {
        this.groupCount = groupCount;
    }

    public String getGroupamount() {
        return this.groupamount;
    }

    public void setGroupamount(String groupamount) {
        this.groupamount = groupamount;
    }
}
