/*
 * Gson fills a status flag, a Content header with title and description, and the list of awards.
 * The list reuses Restaurant.Award, so medals and restaurant awards parse the same way and change
 * together.
 */
package ba.korpa.user.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the user's medals: a header text and the awards list.
 */
public class MedalsResponse {

    @SerializedName("status")
    @Expose
    private boolean status;
    @SerializedName("content")
    @Expose
    private Content content;
    /**
     * Null, not empty, when the JSON has no awards key, so check it before iterating.
     */
    @SerializedName("awards")
    @Expose
    private List<Restaurant.Award> awards;

    public boolean getStatus() {
        return status;
    }

    public Content getContent() {
        return content;
    }

    public List<Restaurant.Award> getAwards() {
        return awards;
    }

    public static class Content {

        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("description")
        @Expose
        private String description;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }
    }
}
