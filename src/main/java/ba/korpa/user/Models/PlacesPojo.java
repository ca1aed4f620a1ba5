/*
 * Gson maps the autocomplete JSON to a list of predictions. Each prediction has the full
 * description and a structured part split into main and secondary text.
 */
package ba.korpa.user.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of a place autocomplete answer (predictions with their structured text).
 */
public class PlacesPojo {

    @SerializedName("predictions")
    @Expose
    private List<Predictions> predictions;

    public List<Predictions> getPredictions() {
        return predictions;
    }

    public static class Predictions {

        @SerializedName("description")
        @Expose
        private String description;
        /**
         * Null when a prediction has no structured_formatting, so a caller that shows the main
         * text must check it before calling getMainText.
         */
        @SerializedName("structured_formatting")
        @Expose
        private StructuredFormatting structuredFormatting;

        public String getDescription() {
            return description;
        }

        public StructuredFormatting getStructuredFormatting() {
            return structuredFormatting;
        }
    }

    public static class StructuredFormatting {

        @SerializedName("main_text")
        @Expose
        private String mainText;
        /**
         * Both texts are null when their keys are absent, and Gson ignores any other keys in this
         * object.
         */
        @SerializedName("secondary_text")
        @Expose
        private String secondaryText;

        public String getMainText() {
            return mainText;
        }

        public String getSecondaryText() {
            return secondaryText;
        }
    }
}
