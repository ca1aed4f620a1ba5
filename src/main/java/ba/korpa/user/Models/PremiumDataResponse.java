/*
 * Carries premium-plan data decoded from JSON: display texts, a background image, a list of
 * benefit strings, the user's saved cards, a Plans object with monthly and yearly prices, a Cta
 * object with agreement and button texts, and the user's premium flag and days left. Gson fills
 * the private fields by their @SerializedName keys. Plans and Cta are static nested classes, so
 * Gson can build them without an outer instance. Every accessor only reads or replaces one field,
 * so the class holds values but has no logic, validation or shared state.
 */
package ba.korpa.user.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PremiumDataResponse {

    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("subtitle")
    @Expose
    private String subtitle;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("background_image")
    @Expose
    private String backgroundImage;
    @SerializedName("benefits")
    @Expose
    private List<String> benefits = null;
    @SerializedName("success_text")
    @Expose
    private String successText;
    @SerializedName("cards")
    @Expose
    private List<SavedCard> cards = null;
    @SerializedName("cards_title")
    @Expose
    private String cardsTitle;
    @SerializedName("cards_additional_info")
    @Expose
    private String cardsAdditionalInfo;
    @SerializedName("plans")
    @Expose
    private Plans plans;
    @SerializedName("cta")
    @Expose
    private Cta cta;
    /**
     * A primitive, so a missing key or a JSON null leaves it false rather than unset.
     */
    @SerializedName("is_premium")
    @Expose
    private boolean premium;
    /**
     * Likewise defaults to 0 when absent, so 0 alone cannot tell an empty count apart from a value
     * that was never sent.
     */
    @SerializedName("days_left")
    @Expose
    private int daysLeft;

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public List<String> getBenefits() {
        return benefits;
    }

    public String getCardsAdditionalInfo() {
        return cardsAdditionalInfo;
    }

    public String getDescription() {
        return description;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getSuccessText() {
        return successText;
    }

    public String getTitle() {
        return title;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public void setBenefits(List<String> benefits) {
        this.benefits = benefits;
    }

    public void setCardsAdditionalInfo(String cardsAdditionalInfo) {
        this.cardsAdditionalInfo = cardsAdditionalInfo;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setSuccessText(String successText) {
        this.successText = successText;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<SavedCard> getCards() {
        return cards;
    }

    public void setCards(List<SavedCard> cards) {
        this.cards = cards;
    }

    public String getCardsTitle() {
        return cardsTitle;
    }

    public void setCardsTitle(String cardsTitle) {
        this.cardsTitle = cardsTitle;
    }

    public Plans getPlans() {
        return plans;
    }

    public void setPlans(Plans plans) {
        this.plans = plans;
    }

    public Cta getCta() {
        return cta;
    }

    public void setCta(Cta cta) {
        this.cta = cta;
    }

    public int getDays_left() {
        return daysLeft;
    }

    public void setDays_left(int daysLeft) {
        this.daysLeft = daysLeft;
    }

    /**
     * Groups the agreement text, title, alert and link, the button label, and the yearly and
     * monthly info strings found under the "cta" object.
     */
    public static class Cta {

        @SerializedName("agreement")
        @Expose
        private String agreement;
        @SerializedName("agreement_title")
        @Expose
        private String agreementTitle;
        @SerializedName("agreement_alert")
        @Expose
        private String agreementAlert;
        @SerializedName("agreement_link")
        @Expose
        private String agreementLink;
        @SerializedName("button_text")
        @Expose
        private String buttonText;
        @SerializedName("info_yearly")
        @Expose
        private String infoYearly;
        /**
         * The key is matched exactly as "info_montly"; the field name plays no part, so only
         * changing the annotation string changes which key is read.
         */
        @SerializedName("info_montly")
        @Expose
        private String infoMonthly;

        public String getAgreement() {
            return agreement;
        }

        public String getAgreementAlert() {
            return agreementAlert;
        }

        public String getAgreementLink() {
            return agreementLink;
        }

        public String getAgreementTitle() {
            return agreementTitle;
        }

        public String getButtonText() {
            return buttonText;
        }

        public String getInfoMonthly() {
            return infoMonthly;
        }

        public String getInfoYearly() {
            return infoYearly;
        }

        public void setAgreement(String agreement) {
            this.agreement = agreement;
        }

        public void setAgreementAlert(String agreementAlert) {
            this.agreementAlert = agreementAlert;
        }

        public void setAgreementLink(String agreementLink) {
            this.agreementLink = agreementLink;
        }

        public void setAgreementTitle(String agreementTitle) {
            this.agreementTitle = agreementTitle;
        }

        public void setButtonText(String buttonText) {
            this.buttonText = buttonText;
        }

        public void setInfoMonthly(String infoMonthly) {
            this.infoMonthly = infoMonthly;
        }

        public void setInfoYearly(String infoYearly) {
            this.infoYearly = infoYearly;
        }
    }
    /**
     * Pricing block under "plans": monthly and yearly amounts as doubles, their titles, a savings
     * text, a yearly flag, and a currency string kept apart from the amounts.
     */
    public static class Plans {

        @SerializedName("plans_title")
        @Expose
        private String plansTitle;
        /**
         * A missing price decodes as 0.0, which callers cannot tell apart from a real zero price;
         * the same holds for yearly.
         */
        @SerializedName("monthly")
        @Expose
        private double monthly;
        @SerializedName("monthly_title")
        @Expose
        private String monthlyTitle;
        @SerializedName("yearly")
        @Expose
        private double yearly;
        @SerializedName("yearly_title")
        @Expose
        private String yearlyTitle;
        /**
         * Kept as the String the server sends; it is not computed here from monthly and yearly.
         */
        @SerializedName("yearly_savings")
        @Expose
        private String yearlySavings;
        /**
         * isShowYearly returns false unless the JSON carries true, because a primitive keeps its
         * default when the key is absent.
         */
        @SerializedName("show_yearly")
        @Expose
        private boolean showYearly;

        @SerializedName("currency")
        @Expose
        private String currency;

        public String getCurrency() {
            return currency;
        }

        public double getMonthly() {
            return monthly;
        }

        public String getMonthlyTitle() {
            return monthlyTitle;
        }

        public String getPlansTitle() {
            return plansTitle;
        }

        public double getYearly() {
            return yearly;
        }

        public String getYearlySavings() {
            return yearlySavings;
        }

        public String getYearlyTitle() {
            return yearlyTitle;
        }

        public boolean isShowYearly() {
            return showYearly;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public void setMonthly(double monthly) {
            this.monthly = monthly;
        }

        public void setMonthlyTitle(String monthlyTitle) {
            this.monthlyTitle = monthlyTitle;
        }

        public void setPlansTitle(String plansTitle) {
            this.plansTitle = plansTitle;
        }

        public void setShowYearly(boolean showYearly) {
            this.showYearly = showYearly;
        }

        public void setYearly(double yearly) {
            this.yearly = yearly;
        }

        public void setYearlySavings(String yearlySavings) {
            this.yearlySavings = yearlySavings;
        }

        public void setYearlyTitle(String yearlyTitle) {
            this.yearlyTitle = yearlyTitle;
        }

    }
}
