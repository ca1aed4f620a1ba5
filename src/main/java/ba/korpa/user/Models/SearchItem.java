/*
 * Holds one matching menu item's id, name, description, image and price as Gson parses them, with
 * getters that return them unchanged.
 */
package ba.korpa.user.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A menu item matching a search.
 */
public class SearchItem {

    @SerializedName("id")
    @Expose
    private long id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("image")
    @Expose
    private String image;
    /**
     * price is text, so the caller parses or displays it. Missing keys give null, and a missing id
     * gives 0.
     */
    @SerializedName("price")
    @Expose
    private String price;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }
}
