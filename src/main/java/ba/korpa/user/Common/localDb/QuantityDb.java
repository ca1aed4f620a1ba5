/*
 * Plain holder for one stored size choice of a cart food, filled and persisted by QuantityDbDao
 * through its getters and setters. The six fields line up, in order, with the DAO's column indexes
 * 0 to 5.
 */
package ba.korpa.user.Common.localDb;

/**
 * Row of the QuantityDb table: the size chosen for a food in the cart, with its name and its price
 * (the size price replaces the food's price). A food added without a size gets quantity_id "0"
 * with the food's own name and price.
 */
public class QuantityDb {

    /** Key built by DbStorage from food id and quantity id. */
    public String id;
    public String restaurantId;
    public String foodId;
    public String quantityId;
    public String name;
    /**
     * Kept as text to match its TEXT column.
     */
    public String price;

    /**
     * Argument order must stay in column order, since QuantityDbDao.readEntity passes cursor
     * values by position.
     */
    public QuantityDb(String id, String restaurantId, String foodId, String quantityId, String name, String price) {
        this.id = id;
        this.restaurantId = restaurantId;
        this.foodId = foodId;
        this.quantityId = quantityId;
        this.name = name;
        this.price = price;
    }

    /**
     * Leaves all fields null, so the DAO's hasKey is false until setId is called.
     */
    public QuantityDb() {
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * These underscore accessor names are the ones QuantityDbDao calls.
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

    public String getQuantity_id() {
        return this.quantityId;
    }

    public void setQuantity_id(String quantityId) {
        this.quantityId = quantityId;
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
