package ba.korpa.user.Models;

/**
 * Payload of Events.SearchRestaurantsResponse. Nothing posts or reads it, so it carries no fields.
 */
public class SearchRestaurantResponse {
}
