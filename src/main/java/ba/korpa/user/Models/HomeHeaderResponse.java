package ba.korpa.user.Models;

/**
 * Answer of the first home header endpoint. No screen reads it any more (the app uses
 * HomeHeaderResponseV2), so it carries no fields.
 */
public class HomeHeaderResponse {
}
