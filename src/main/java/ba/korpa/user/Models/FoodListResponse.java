/*
 * Gson model of one restaurant's menu request: a status and message, the base URL for images, the
 * restaurant record, the menu as categories that each hold dishes, and an optional top list that
 * reuses the same dish type. FinalFoodList rows mirror the Items fields. Every list is null, not
 * empty, when its key is missing.
 */
package ba.korpa.user.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of a restaurant menu. restaurant_detail is the restaurant the cart stores.
 */
public class FoodListResponse {

    /**
     * Primitive, so a missing key reads as false.
     */
    @SerializedName("status")
    @Expose
    private boolean status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("base_url")
    @Expose
    private String baseUrl;
    /**
     * RestaurantData is a separate model; this is the only restaurant record in the answer.
     */
    @SerializedName("restaurant_detail")
    @Expose
    private RestaurantData restaurantDetail;
    @SerializedName("food_list")
    @Expose
    private List<FoodList> foodList;
    /**
     * The title and the list are parsed independently, so the title may be present without the
     * list, or the reverse.
     */
    @SerializedName("top_food_list_title")
    @Expose
    private String topFoodListTitle;
    /**
     * Reuses FoodList.Items, so top dishes carry the same fields as menu dishes but sit outside
     * any category.
     */
    @SerializedName("top_food_list")
    @Expose
    private List<FoodList.Items> topFoodList;

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getBase_url() {
        return baseUrl;
    }

    public RestaurantData getRestaurant_detail() {
        return restaurantDetail;
    }

    public List<FoodList> getFood_list() {
        return foodList;
    }

    public String getTop_food_list_title() {
        return topFoodListTitle;
    }

    public List<FoodList.Items> getTop_food_list() {
        return topFoodList;
    }

    /**
     * One menu category with its dishes.
     */
    public static class FoodList {

        /**
         * Text like Items.category_id, so ids compare as strings: "07" and "7" differ.
         */
        @SerializedName("category_id")
        @Expose
        private String categoryId;
        @SerializedName("category_name")
        @Expose
        private String categoryName;
        /**
         * Null when the category arrives without items, so loops over categories must check.
         */
        @SerializedName("items")
        @Expose
        private List<Items> items;

        public String getCategory_id() {
            return categoryId;
        }

        public String getCategory_name() {
            return categoryName;
        }

        public List<Items> getItems() {
            return items;
        }

        /**
         * One dish. image is a file name relative to base_url; prices are text. add_ons and
         * food_quantity (sizes) are ArrayLists because the menu passes them on in a Bundle.
         * confirmation/confirmation_button, when both set, are asked once before the first add.
         */
        public static class Items {

            /**
             * Text id; FinalFoodList rows keep it as food_id.
             */
            @SerializedName("food_id")
            @Expose
            private String foodId;
            @SerializedName("category_id")
            @Expose
            private String categoryId;
            @SerializedName("name")
            @Expose
            private String name;
            /**
             * Optional English name, read through getNameEng. It may be null or empty, and
             * FinalFoodList treats both as missing.
             */
            @SerializedName("name_en")
            @Expose
            private String nameEn;
            @SerializedName("description")
            @Expose
            private String description;
            @SerializedName("description_en")
            @Expose
            private String descriptionEn;
            @SerializedName("image")
            @Expose
            private String image;
            /**
             * price and old_price are strings as sent, such as "4.50"; nothing here parses them,
             * so a comma decimal or an empty value only fails where a caller converts it.
             */
            @SerializedName("price")
            @Expose
            private String price;
            @SerializedName("old_price")
            @Expose
            private String oldPrice;
            /**
             * Integer flags as sent; missing keys read as 0.
             */
            @SerializedName("is_veg")
            @Expose
            private int isVeg;
            @SerializedName("is_gluten_free")
            @Expose
            private int isGlutenFree;
            @SerializedName("is_on_sale")
            @Expose
            private int isOnSale;
            @SerializedName("item_count")
            @Expose
            private int itemCount;
            /**
             * A double, unlike the text prices.
             */
            @SerializedName("item_tax")
            @Expose
            private double itemTax;
            /**
             * status and known_for are plain ints, carried over unchanged to FinalFoodList.
             */
            @SerializedName("status")
            @Expose
            private int status;
            @SerializedName("known_for")
            @Expose
            private int knownFor;
            /**
             * Text, not a count; compare or parse it where it is used.
             */
            @SerializedName("stock")
            @Expose
            private String stock;
            @SerializedName("confirmation")
            @Expose
            private String confirmation;
            @SerializedName("confirmation_button")
            @Expose
            private String confirmationButton;
            /**
             * Declared as ArrayList, so Gson builds ArrayList instances directly and the lists can
             * go into a Bundle; both are null, not empty, when their keys are missing.
             */
            @SerializedName("add_ons")
            @Expose
            private ArrayList<AddOns> addOns;
            @SerializedName("food_quantity")
            @Expose
            private ArrayList<FoodQuantity> foodQuantity;

            public String getFood_id() {
                return foodId;
            }

            public String getCategory_id() {
                return categoryId;
            }

            public String getName() {
                return name;
            }

            /**
             * Getter names differ from the JSON keys: getNameEng and getDescriptionEng read
             * name_en and description_en.
             */
            public String getNameEng() {
                return nameEn;
            }

            public String getDescription() {
                return description;
            }

            public String getDescriptionEng() {
                return descriptionEn;
            }

            public String getImage() {
                return image;
            }

            public String getPrice() {
                return price;
            }

            public String getOld_price() {
                return oldPrice;
            }

            public int getIs_veg() {
                return isVeg;
            }

            public int getIs_gluten_free() {
                return isGlutenFree;
            }

            public int getIs_on_sale() {
                return isOnSale;
            }

            public int getItem_count() {
                return itemCount;
            }

            public double getItem_tax() {
                return itemTax;
            }

            public int getStatus() {
                return status;
            }

            public int getKnownFor() {
                return knownFor;
            }

            public String getStock() {
                return stock;
            }

            public String getConfirmation() {
                return confirmation;
            }

            public String getConfirmationButton() {
                return confirmationButton;
            }

            public ArrayList<AddOns> getAdd_ons() {
                return addOns;
            }

            public ArrayList<FoodQuantity> getFood_quantity() {
                return foodQuantity;
            }
        }
    }
}
