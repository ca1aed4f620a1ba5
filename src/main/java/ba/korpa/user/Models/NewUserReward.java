/*
 * A lazily created singleton that holds the reward card's text and a visibility flag. Either
 * setter turns the card on and returns the same instance, so title and description can be chained.
 * disable only clears the flag.
 */
package ba.korpa.user.Models;

/**
 * The new-user reward card shown on home and profile. One instance per process: the home header
 * sets title and description when the server offers a reward (which enables the card), and
 * clearing the header disables it.
 */
public class NewUserReward {

    private static NewUserReward instance;

    private String title;
    private String description;
    private boolean enabled;

    private NewUserReward() {
    }

    /**
     * synchronized, so two threads calling this first at the same time cannot build two instances.
     */
    public static synchronized NewUserReward getInstance() {
        if (instance == null) {
            instance = new NewUserReward();
        }
        return instance;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public NewUserReward setTitle(String title) {
        // Setting either text enables the card, even when the value passed is null.
        this.title = title;
        this.enabled = true;
        return this;
    }

    public NewUserReward setDescription(String description) {
        this.description = description;
        this.enabled = true;
        return this;
    }

    /**
     * Hides the card until the next reward is set. Title and description are kept.
     */
    public void disable() {
        this.enabled = false;
    }
}
