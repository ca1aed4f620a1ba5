/*
 * Plain entity that AddOnDbDao maps to and from the AddOnDb table through its getters, setters and
 * seven-argument constructor; every value, price included, is kept as text.
 */
package ba.korpa.user.Common.localDb;

/**
 * Row of the AddOnDb table: one add-on of a cart line, found by the line's food id and groupData.
 */
public class AddOnDb {

    /** Key built by DbStorage from food id, groupData and add-on id. */
    public String id;
    /**
     * Copied from CONST.restaurant_id when DbStorage stores the row.
     */
    public String restaurantId;
    public String foodId;
    /**
     * The comma-joined add-on ids of the whole cart line, such as "5,7". Every add-on row of that
     * line carries the same value, giving ids "12_5,7_5" and "12_5,7_7" for food 12.
     */
    public String groupData;
    public String addOnId;
    public String name;
    /**
     * Text that DbStorage parses when it prices a line; a value that is not a number adds nothing.
     */
    public String price;

    public AddOnDb(String id, String restaurantId, String foodId, String groupData, String addOnId, String name, String price) {
        this.id = id;
        this.restaurantId = restaurantId;
        this.foodId = foodId;
        this.groupData = groupData;
        this.addOnId = addOnId;
        this.name = name;
        this.price = price;
    }

    public AddOnDb() {
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The underscored accessor names are the ones AddOnDbDao calls, so renaming them breaks the
     * DAO.
     */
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

    public String getGroupData() {
        return this.groupData;
    }

    public void setGroupData(String groupData) {
        this.groupData = groupData;
    }

    public String getAddOn_id() {
        return this.addOnId;
    }

    public void setAddOn_id(String addOnId) {
        this.addOnId = addOnId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return this.price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
