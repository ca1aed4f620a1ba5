/*
 * Maps a JSON response holding a status flag and a list of cancellation reasons, each with an id
 * and a text, as filled by Gson.
 */
package ba.korpa.user.Models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CancellationReasonResponse {

    @SerializedName("status")
    private boolean status;

    /**
     * Null when the key is missing, so callers iterating it need a null check.
     */
    @SerializedName("cancellation_reason")
    private List<CancellationReasonItem> cancellationReason;

    public List<CancellationReasonItem> getCancellationReason() {
        return cancellationReason;
    }

    public boolean isStatus() {
        return status;
    }

    public void setCancellationReason(List<CancellationReasonItem> cancellationReason) {
        this.cancellationReason = cancellationReason;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public static class CancellationReasonItem {

        @SerializedName("reason")
        private String reason;

        /**
         * A long, so ids beyond the int range parse without loss.
         */
        @SerializedName("id")
        private long id;

        public long getId() {
            return id;
        }

        public String getReason() {
            return reason;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }
    }
}
