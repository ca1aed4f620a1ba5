/*
 * Entity for one restaurant in the cart, written by DbStorage. DbStorage inserts the row with
 * totals "0" and "0" on the first add. After every count change, updateTotals rewrites the totals,
 * resets the cached food list and updates the row. getFoodItemDbList caches its query result per
 * object, so a list read before a change stays stale on that object until resetFoodItemDbList
 * runs.
 */
package ba.korpa.user.Common.localDb;

import org.greenrobot.greendao.DaoException;

import java.util.List;

/**
 * Row of the CartDetailsDb table: one restaurant whose items are in the cart, with the cart totals
 * the screens show. Active entity: CartDetailsDbDao hands it the session, which resolves the
 * to-many foodItemDbList (FoodItemDb rows with the same restaurant_id).
 */
public class CartDetailsDb {

    /**
     * Key of the row, which DbStorage looks up with load(restaurantId), and the value the food
     * list is queried by.
     */
    public String restaurantId;
    public String restaurantName;
    public String restaurantImage;
    public String restaurantAddress;
    /**
     * Both totals are stored as text; they must parse as numbers (RestaurantMenuListActivity
     * parses them as double and int).
     */
    public String totalAmount;
    /**
     * Sum of the restaurant's line counts; lines of 2 and 1 give "3".
     */
    public String totalCount;

    /**
     * Loaded on first getFoodItemDbList call and kept until resetFoodItemDbList.
     */
    public List<FoodItemDb> foodItemDbList;

    /** Set by CartDetailsDbDao.attachEntity; used to resolve the relation. */
    public transient DaoSession daoSession;

    public CartDetailsDb(String restaurantId, String restaurantName, String restaurantImage, String restaurantAddress, String totalAmount, String totalCount) {
        this.restaurantId = restaurantId;
        this.restaurantName = restaurantName;
        this.restaurantImage = restaurantImage;
        this.restaurantAddress = restaurantAddress;
        this.totalAmount = totalAmount;
        this.totalCount = totalCount;
    }

    public CartDetailsDb() {
    }

    public String getRestaurant_id() {
        return this.restaurantId;
    }

    public void setRestaurant_id(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public String getRestaurant_name() {
        return this.restaurantName;
    }

    public void setRestaurant_name(String restaurantName) {
        this.restaurantName = restaurantName;
    }

    public String getRestaurant_image() {
        return this.restaurantImage;
    }

    public void setRestaurant_image(String restaurantImage) {
        this.restaurantImage = restaurantImage;
    }

    public String getRestaurant_address() {
        return this.restaurantAddress;
    }

    public void setRestaurant_address(String restaurantAddress) {
        this.restaurantAddress = restaurantAddress;
    }

    public String getTotalAmount() {
        return this.totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getTotalCount() {
        return this.totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * To-many relationship, resolved on first access (and after resetFoodItemDbList). Throws when
     * the entity was not loaded or inserted through a DAO of a session.
     */
    public List<FoodItemDb> getFoodItemDbList() {
        // Fast path without locking once the list is loaded; the query itself runs outside the
        // lock.
        if (foodItemDbList == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FoodItemDbDao targetDao = daoSession.getFoodItemDbDao();
            // Reads the FoodItemDb rows whose restaurant id equals this row's restaurantId at the
            // time of the call.
            List<FoodItemDb> foodItemDbListNew = targetDao._queryCartDetailsDb_FoodItemDbList(restaurantId);
            synchronized (this) {
                // Checked again under the lock: if another thread stored a list in the meantime,
                // that list is kept and this query's result is dropped, so all callers share one
                // list.
                if (foodItemDbList == null) {
                    foodItemDbList = foodItemDbListNew;
                }
            }
        }
        // Returns the cached list itself, so any change a caller makes to it is seen by every
        // later caller until the list is reset.
        return foodItemDbList;
    }

    /** Resets the to-many list so the next getFoodItemDbList reads the database again. */
    public synchronized void resetFoodItemDbList() {
        foodItemDbList = null;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
