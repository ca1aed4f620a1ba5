/*
 * Holds an order chat answer: a status flag and the list of messages, each with its text, a
 * timestamp string and a driver id.
 */
package ba.korpa.user.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of an order chat.
 */
public class MessagesPojo {

    @SerializedName("status")
    @Expose
    private boolean status;
    @SerializedName("messages")
    @Expose
    private ArrayList<Message> messages;

    public boolean isStatus() {
        return status;
    }

    public ArrayList<Message> getMessages() {
        return messages;
    }

    /**
     * driver_id 0 marks a message the user sent. created_at is "yyyy-MM-dd HH:mm:ss".
     */
    public static class Message {

        @SerializedName("message")
        @Expose
        private String message;
        /**
         * Kept as the raw string, and nothing here parses it, so a caller that formats it must use
         * the stated pattern.
         */
        @SerializedName("created_at")
        @Expose
        private String createdAt;
        /**
         * A long that Gson leaves at 0 when the key is missing, so such a message is treated as
         * one the user sent.
         */
        @SerializedName("driver_id")
        @Expose
        private long driverId;

        public String getMessage() {
            return message;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public long getDriverId() {
            return driverId;
        }
    }
}
