/*
 * Two separate lists from one search answer: plain Restaurant matches, and Result entries that
 * pair a Restaurant with its matching SearchItem list.
 */
package ba.korpa.user.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of a search: restaurants matched by name, then restaurants matched by items.
 */
public class SearchResponse {

    @SerializedName("restaurants")
    @Expose
    private List<Restaurant> restaurants;
    /**
     * Either list is null when its key is missing, so an empty search must be checked for null as
     * well as for size 0.
     */
    @SerializedName("results")
    @Expose
    private List<Result> results;

    public List<Restaurant> getRestaurants() {
        return restaurants;
    }

    public List<Result> getResults() {
        return results;
    }

    /**
     * A restaurant with the menu items that matched.
     */
    public static class Result {

        @SerializedName("restaurant")
        @Expose
        private Restaurant restaurant;
        @SerializedName("search_items")
        @Expose
        private List<SearchItem> searchItems;

        public Restaurant getRestaurant() {
            return restaurant;
        }

        public List<SearchItem> getSearchItems() {
            return searchItems;
        }
    }
}
