/*
 * Maps a JSON reply that has a status flag, a title and a "data" array of items, each carrying an
 * id. getItemIds flattens those items into a list of their id strings.
 */
package ba.korpa.user.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OrderAgainResponse {

    @SerializedName("status")
    @Expose
    private boolean status;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("data")
    @Expose
    private List<OrderAgainItem> items;

    /**
     * This is a shared buffer: each getItemIds call clears and refills it, so a list returned
     * earlier changes on the next call.
     */
    public final ArrayList<String> itemIds = new ArrayList<>();



    public List<String> getItemIds(){
        itemIds.clear();
        // When the JSON had no "data" key, items is null and this loop throws a
        // NullPointerException.
        for(OrderAgainItem item : items){
            itemIds.add(item.getId());
        }
        return itemIds;
    }

    public List<OrderAgainItem> getItems() {
        return items;
    }

    public String getTitle() {
        return title;
    }

    public boolean isStatus() {
        return status;
    }


    public void setItems(List<OrderAgainItem> items) {
        this.items = items;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public static class OrderAgainItem{
        @SerializedName("id")
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

}
