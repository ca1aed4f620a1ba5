/*
 * Checks the cart store against the app's DAO session. setAddOnData adds or reduces a food from
 * the menu, setAddOnCartData reduces a line from the cart, and the tests read back cart lines, the
 * chosen size and add-ons, the food entry, the restaurant and the totals. A cart line is one food
 * with one size and set of add-ons. Adding the same choice again raises that line's count and
 * amount instead of making another line.
 */
package ba.korpa.user.Common.localDb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.app.App;
import ba.korpa.user.Common.callBacks.OnCartUpdateListener;
import ba.korpa.user.Models.AddOns;
import ba.korpa.user.Models.FinalFoodList;
import ba.korpa.user.Models.FoodQuantity;
import ba.korpa.user.Models.RestaurantData;

/**
 * Runs on Robolectric without AppTest, so only the database and CONST.restaurant_id are set here.
 */
@RunWith(RobolectricTestRunner.class)
public class DbStorageTest {

    private final Gson gson = new Gson();
    private DaoSession session;
    private DbStorage dbStorage;
    private RestaurantData restaurant;
    private FinalFoodList pizza;

    @Before
    public void setUp() {
        // App.getInstance and its DAO session need the test application to be the app's own App
        // class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        session = App.getInstance().getmDaoSession();
        // Every test starts from empty tables.
        App.getInstance().clearDB();
        // The restaurant id stored with the cart totals, which restaurantTotals checks.
        CONST.restaurant_id = "12";
        dbStorage = new DbStorage();
        restaurant = new RestaurantData();
        restaurant.setRestaurant_name("Bistro");
        restaurant.setAddress("Main street 1");
        restaurant.setImage("bistro.jpg");
        pizza = new FinalFoodList();
        pizza.setFood_id("101");
        pizza.setName("Pizza");
        pizza.setPrice("8.5");
    }

    @Test
    public void addPlainItem() {
        // A one-element array lets the lambda count calls, since a lambda cannot change a local
        // variable.
        int[] refreshed = {0};
        // The sixth argument runs when a new line is made, as here; the seventh runs when an
        // existing line changes, as addItemWithSizeAndAddOns shows.
        dbStorage.setAddOnData(null, null, restaurant, pizza, "add_data", () -> refreshed[0]++, null);

        assertEquals(1, refreshed[0]);
        GroupDb line = dbStorage.getSingleGroupDbQuery("101").get(0);
        // A food with no size or add-ons is stored with the text No Addons and quantity id 0.
        assertEquals("No Addons", line.getGroupData());
        assertEquals("0", line.getQuantity_id());
        assertEquals(1, line.getGroupCount());
        assertEquals(8.5, Double.parseDouble(line.getGroupamount()), 0.001);
        assertEquals("8.5", dbStorage.getAddedQuantityDetailsQuery("0", "101").get(0).getPrice());
        assertEquals("Pizza", dbStorage.getAddedFoodDetailsQuery("101").get(0).getFood_name());
        assertEquals("Bistro", dbStorage.getRestaurantDetails().getRestaurant_name());
    }

    @Test
    public void addItemWithSizeAndAddOns() {
        dbStorage.setAddOnData(addOns(), large(), restaurant, pizza, "add_data", null, null);
        int[] updated = {0};
        dbStorage.setAddOnData(addOns(), large(), restaurant, pizza, "add_data", null, () -> updated[0]++);

        assertEquals(1, updated[0]);
        List<GroupDb> lines = dbStorage.isHavingAddOnsInDbQuery(pizza);
        assertEquals(1, lines.size());
        GroupDb line = lines.get(0);
        assertEquals("3", line.getQuantity_id());
        // Add-on ids are joined with commas in the order given, and the same string looks them up
        // again below.
        assertEquals("5,6", line.getGroupData());
        assertEquals(2, line.getGroupCount());
        // 2 x (size 10 + add-ons 1.5 + 0.5)
        assertEquals(24.0, Double.parseDouble(line.getGroupamount()), 0.001);
        QuantityDb size = dbStorage.getAddedQuantityDetailsQuery("3", "101").get(0);
        assertEquals("Large", size.getName());
        assertEquals("10", size.getPrice());
        List<AddOnDb> chosen = dbStorage.getAddedAddOnDetailsQuery("5,6", "101");
        assertEquals(2, chosen.size());
        assertEquals("Cheese", chosen.get(0).getName());
        assertEquals("1.5", chosen.get(0).getPrice());
        assertEquals("Bacon", chosen.get(1).getName());
        assertEquals(2, dbStorage.getAddedFoodDetailsQuery("101").get(0).getFood_qty());
    }

    @Test
    public void reduceLineToZero() {
        dbStorage.setAddOnData(addOns(), large(), restaurant, pizza, "add_data", null, null);
        dbStorage.setAddOnData(addOns(), large(), restaurant, pizza, "add_data", null, null);

        // As the cart screen's minus button does it.
        int[] updated = {0};
        // Reducing the line of two takes one off: the amount of 24 becomes 12, and the cart's
        // total count becomes 1.
        reduce(() -> updated[0]++);
        assertEquals(1, updated[0]);
        GroupDb line = dbStorage.getSingleGroupDbQuery("101").get(0);
        assertEquals(1, line.getGroupCount());
        assertEquals(12.0, Double.parseDouble(line.getGroupamount()), 0.001);
        assertEquals("1", session.getCartDetailsDbDao().loadAll().get(0).getTotalCount());

        // Reducing the last one removes the line and, with nothing left in the cart, also its
        // food, size, add-ons, totals and restaurant.
        reduce(null);
        assertTrue(session.getGroupDbDao().loadAll().isEmpty());
        assertTrue(dbStorage.getAddedFoodDetailsQuery("101").isEmpty());
        assertTrue(dbStorage.getAddedQuantityDetailsQuery("3", "101").isEmpty());
        assertTrue(dbStorage.getAddedAddOnDetailsQuery("5,6", "101").isEmpty());
        assertTrue(session.getCartDetailsDbDao().loadAll().isEmpty());
        assertNull(dbStorage.getRestaurantDetails());
    }

    @Test
    public void reducePlainItemFromMenu() {
        dbStorage.setAddOnData(null, null, restaurant, pizza, "add_data", null, null);
        // Reducing from the menu takes the single plain pizza out, and the cart totals go with it.
        dbStorage.setAddOnData(null, null, restaurant, pizza, "reduce_data", null, null);

        assertTrue(dbStorage.getSingleGroupDbQuery("101").isEmpty());
        assertTrue(session.getCartDetailsDbDao().loadAll().isEmpty());
    }

    @Test
    public void restaurantTotals() {
        dbStorage.setAddOnData(null, null, restaurant, pizza, "add_data", null, null);
        dbStorage.setAddOnData(null, null, restaurant, pizza, "add_data", null, null);
        dbStorage.setAddOnData(addOns(), large(), restaurant, pizza, "add_data", null, null);

        // The plain pizza and the large one with add-ons are separate lines of the same food,
        // whose quantity adds up to 3.
        assertEquals(2, dbStorage.isHavingAddOnsInDbQuery(pizza).size());
        CartDetailsDb cart = session.getCartDetailsDbDao().loadAll().get(0);
        assertEquals("12", cart.getRestaurant_id());
        assertEquals(3, Integer.parseInt(cart.getTotalCount()));
        // 2 x 8.5 + 1 x 12
        assertEquals(29.0, Double.parseDouble(cart.getTotalAmount()), 0.001);
        assertEquals(3, dbStorage.getAddedFoodDetailsQuery("101").get(0).getFood_qty());
    }

    private void reduce(OnCartUpdateListener listener) {
        // Takes the first line of food 101, so it expects the cart to hold just one line for that
        // food.
        GroupDb line = dbStorage.getSingleGroupDbQuery("101").get(0);
        dbStorage.setAddOnCartData(line, dbStorage.getAddedFoodDetailsQuery(line.getFood_id()),
                dbStorage.getAddedQuantityDetailsQuery(line.getQuantity_id(), line.getFood_id()), "reduce_data", listener);
    }

    private FoodQuantity large() {
        // Sizes and add-ons are built from JSON with Gson.
        return gson.fromJson("{\"id\":\"3\",\"name\":\"Large\",\"price\":\"10\"}", FoodQuantity.class);
    }

    private List<AddOns> addOns() {
        return Arrays.asList(gson.fromJson("{\"id\":\"5\",\"name\":\"Cheese\",\"price\":\"1.5\"}", AddOns.class),
                gson.fromJson("{\"id\":\"6\",\"name\":\"Bacon\",\"price\":\"0.5\"}", AddOns.class));
    }
}
