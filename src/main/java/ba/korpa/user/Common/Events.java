/*
 * Typed result wrappers: BaseEvent carries a response object plus a success flag, an error message
 * and a caller tag. Each nested subclass fixes the response type to one search-result model, so a
 * receiver can tell events apart by class.
 */
package ba.korpa.user.Common;

import ba.korpa.user.Models.RelevanceHotelPojo;
import ba.korpa.user.Models.SearchRestaurantResponse;

public class Events {
    public static class SearchRestaurantsResponse extends BaseEvent<SearchRestaurantResponse> {
        public SearchRestaurantsResponse(SearchRestaurantResponse response) {
            super(response);
        }
    }

    public static class RelevanceRestaurantsResponse extends BaseEvent<RelevanceHotelPojo> {
        public RelevanceRestaurantsResponse(RelevanceHotelPojo response) {
            super(response);
        }
    }

    /**
     * Base Event
     */
    public static class BaseEvent<T> {
        /**
         * A new event counts as successful, with no error and no caller, until the setters say
         * otherwise.
         */
        public boolean success = true;
        public String errorMessage = "";
        public String caller = ""; // identifies who requested the event
        public T response;

        public BaseEvent(T response) {
            this.response = response;
        }

        /**
         * Each setter returns this for chaining, but typed as the raw BaseEvent, so a chained
         * result must be cast back to its subclass.
         */
        public BaseEvent setCaller(String caller) {
            this.caller = caller;
            return this;
        }

        public String getCaller() {
            return caller;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public T getResponse() {
            return response;
        }

        public boolean isSuccess() {
            return success;
        }

        public BaseEvent setError(String errorMessage) {
            this.errorMessage = errorMessage;
            return this;
        }

        public BaseEvent setStatus(boolean success) {
            this.success = success;
            return this;
        }
    }
}
