/*
 * Flat row model for the menu list, filled by setters rather than parsed. Its dish fields copy
 * those of FoodListResponse.FoodList.Items, except that name and description are kept in both
 * languages and chosen on every read from the shared static CONST.menuLanguage. Changing that
 * value therefore changes what existing rows return without rebuilding them, and getSearchData
 * builds on the same two getters.
 */
package ba.korpa.user.Models;

import android.text.TextUtils;

import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.CommonFunctions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One row of the menu list, built by the menu and cart screens (not parsed). viewType tells the
 * row kind: 0 category header, 1 dish, 2 end row, 3 language prompt, 4 delivery warning, 5 action
 * text, 6 horizontal dish list, 7 category entry. Non-dish rows use only description (their text),
 * categoryName or horizontalItems.
 */
public class FinalFoodList {

    /**
     * Public as well as behind a getter and setter, so it can be read or written directly; the
     * default 0 means a category header until it is set.
     */
    public int viewType;

    /**
     * Instances come from the plain constructor, so every field starts at null, 0 or the empty
     * lists below until a setter runs.
     */
    private String food_id;
    private String category_id;
    private String categoryName;
    private String parentName;
    private String name;
    /**
     * nameEn and descriptionEn have no getters; they reach callers only through the language
     * checks in getName and getDescription.
     */
    private String nameEn;
    private String description;
    private String descriptionEn;
    private String image;
    /**
     * Prices stay as text and are copied through unchanged; whoever sums them must parse them.
     */
    private String price;
    private String old_price;
    private int is_veg;
    private int is_gluten_free;
    private int is_on_sale;
    private int item_count;
    private double item_tax;
    private int status;
    private int knownFor;
    private String stock;
    private String confirmation;
    private String confirmationButton;
    /**
     * These start empty so a row never given these lists still yields a list, but the setters
     * store whatever they get, null included.
     */
    private ArrayList<AddOns> add_ons = new ArrayList<>();
    private ArrayList<FoodQuantity> food_quantity = new ArrayList<>();
    /**
     * Null unless setHorizontalItems ran, which leaves it empty on every ordinary row.
     */
    private List<FoodListResponse.FoodList.Items> horizontalItems;

    public int getViewType() {
        return viewType;
    }

    public String getFood_id() {
        return food_id;
    }

    /**
     * For dish rows this holds the food id (the menu looks rows up by it); the real category name
     * is in parentName.
     */
    public String getCategoryName() {
        return categoryName;
    }

    public String getParentName() {
        return parentName;
    }

    /**
     * The English name when the menu language is "en" and one is set, otherwise the name.
     */
    public String getName() {
        // Calling equalsIgnoreCase on the constant means a null CONST.menuLanguage simply falls
        // back to name. Example: menuLanguage "EN" with nameEn "Soup" returns "Soup"; with nameEn
        // "" it returns name.
        if ("en".equalsIgnoreCase(CONST.menuLanguage) && !TextUtils.isEmpty(nameEn)) {
            return nameEn;
        }
        return name;
    }

    /**
     * Same language rule as getName().
     */
    public String getDescription() {
        if ("en".equalsIgnoreCase(CONST.menuLanguage) && !TextUtils.isEmpty(descriptionEn)) {
            return descriptionEn;
        }
        return description;
    }

    /**
     * Text the menu search matches against: name and description, with the local letters folded
     * to ASCII and lower-cased.
     */
    public String getSearchData() {
        // Recomputed on every call from the current language, so search follows a language switch
        // without rebuilding rows.
        StringBuilder data = new StringBuilder();
        if (!TextUtils.isEmpty(getName())) {
            data.append(getName());
        }
        // The space is added even when the name was empty: name null and description "Sir" give "
        // Sir", while name "Pizza" and no description give "Pizza" with no trailing space.
        if (!TextUtils.isEmpty(getDescription())) {
            data.append(' ').append(getDescription());
        }
        // Locale.ROOT keeps lower-casing independent of the device locale; a Turkish locale would
        // otherwise turn "I" into a dotless i.
        return CommonFunctions.invalidateLatinLetters(data.toString()).toLowerCase(Locale.ROOT);
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    public String getOld_price() {
        return old_price;
    }

    public int getIs_veg() {
        return is_veg;
    }

    public int getIs_gluten_free() {
        return is_gluten_free;
    }

    public int getIs_on_sale() {
        return is_on_sale;
    }

    public int getItem_count() {
        return item_count;
    }

    public double getItem_tax() {
        return item_tax;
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

    /**
     * Returns the live list, not a copy, so changes by the caller change this row.
     */
    public ArrayList<AddOns> getAdd_ons() {
        return add_ons;
    }

    public ArrayList<FoodQuantity> getFood_quantity() {
        return food_quantity;
    }

    public List<FoodListResponse.FoodList.Items> getHorizontalItems() {
        return horizontalItems;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setFood_id(String food_id) {
        this.food_id = food_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescriptionEn(String descriptionEn) {
        this.descriptionEn = descriptionEn;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setOld_price(String old_price) {
        this.old_price = old_price;
    }

    public void setIs_veg(int is_veg) {
        this.is_veg = is_veg;
    }

    public void setIs_gluten_free(int is_gluten_free) {
        this.is_gluten_free = is_gluten_free;
    }

    public void setIs_on_sale(int is_on_sale) {
        this.is_on_sale = is_on_sale;
    }

    public void setItem_count(int item_count) {
        this.item_count = item_count;
    }

    public void setItem_tax(double item_tax) {
        this.item_tax = item_tax;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setKnownFor(int knownFor) {
        this.knownFor = knownFor;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public void setConfirmation(String confirmation) {
        this.confirmation = confirmation;
    }

    public void setConfirmationButton(String confirmationButton) {
        this.confirmationButton = confirmationButton;
    }

    public void setAdd_ons(ArrayList<AddOns> add_ons) {
        this.add_ons = add_ons;
    }

    public void setFood_quantity(ArrayList<FoodQuantity> food_quantity) {
        this.food_quantity = food_quantity;
    }

    public void setHorizontalItems(List<FoodListResponse.FoodList.Items> horizontalItems) {
        this.horizontalItems = horizontalItems;
    }
}
