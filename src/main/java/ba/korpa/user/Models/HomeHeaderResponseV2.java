/*
 * Gson model of the home screen header, parsed from one answer that carries app-wide flags, the
 * city list, banners, notifications, categories, brands, external links and restaurant sliders.
 * BrandsData and ExternalLinksData are not parsed; each pairs a title with its list for one header
 * row. Every primitive reads as false or 0, and every object or list as null, when its key is
 * missing.
 */
package ba.korpa.user.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of the home header (v2/v3 endpoints): banners, categories, brands, sliders and
 * app-wide flags. app_version is the latest store version code.
 */
public class HomeHeaderResponseV2 {

    @SerializedName("status")
    @Expose
    private boolean status;
    @SerializedName("lang")
    @Expose
    private String lang;
    /**
     * An int, so it can be compared numerically; a missing key gives 0.
     */
    @SerializedName("app_version")
    @Expose
    private int appVersion;
    /**
     * show_premium and is_premium are separate keys, and isShowPremium and isPremium read them
     * independently.
     */
    @SerializedName("show_premium")
    @Expose
    private boolean showPremium;
    @SerializedName("is_premium")
    @Expose
    private boolean premium;
    /**
     * show_city_list and city_list arrive separately, so the flag may be true while the list is
     * null or empty.
     */
    @SerializedName("show_city_list")
    @Expose
    private boolean showCityList;
    @SerializedName("city_list")
    @Expose
    private List<City> cityList;
    /**
     * Banners and external links share the PromoBannerPojo type.
     */
    @SerializedName("banners")
    @Expose
    private List<PromoBannerPojo> banners;
    /**
     * Notifications arrive inside the header answer itself.
     */
    @SerializedName("notifications")
    @Expose
    private List<Notification> notifications;
    /**
     * Categories and brands both use FilterPojo.Data; Gson creates those without running the
     * Parcel constructor and fills only the annotated fields.
     */
    @SerializedName("categories")
    @Expose
    private List<FilterPojo.Data> categories;
    @SerializedName("popular_brands_title")
    @Expose
    private String popularBrandsTitle;
    @SerializedName("brands")
    @Expose
    private List<FilterPojo.Data> brands;
    @SerializedName("external_links_title")
    @Expose
    private String externalLinksTitle;
    /**
     * Int slot index; 0 when missing.
     */
    @SerializedName("external_links_position")
    @Expose
    private int externalLinksPosition;
    @SerializedName("external_links")
    @Expose
    private List<PromoBannerPojo> externalLinks;
    /**
     * A single Slider on its own key, parsed apart from the sliders list.
     */
    @SerializedName("near_me_slider")
    @Expose
    private Slider nearMeSlider;
    @SerializedName("sliders")
    @Expose
    private List<Slider> sliders;
    /**
     * The flag, the title and the description are separate keys, so the texts may be present while
     * the flag is false.
     */
    @SerializedName("new_user_reward")
    @Expose
    private boolean newUserReward;
    @SerializedName("new_user_reward_title")
    @Expose
    private String newUserRewardTitle;
    @SerializedName("new_user_reward_description")
    @Expose
    private String newUserRewardDescription;

    /**
     * The getter is named isStatus, unlike getStatus in the other models.
     */
    public boolean isStatus() {
        return status;
    }

    public String getLang() {
        return lang;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public boolean isShowPremium() {
        return showPremium;
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean isShowCityList() {
        return showCityList;
    }

    public List<City> getCityList() {
        return cityList;
    }

    public List<PromoBannerPojo> getBanners() {
        return banners;
    }

    public List<Notification> getNotifications() {
        return notifications;
    }

    public List<FilterPojo.Data> getCategories() {
        return categories;
    }

    public String getPopularBrandsTitle() {
        return popularBrandsTitle;
    }

    public List<FilterPojo.Data> getBrands() {
        return brands;
    }

    public String getExternalLinksTitle() {
        return externalLinksTitle;
    }

    public int getExternalLinksPosition() {
        return externalLinksPosition;
    }

    public List<PromoBannerPojo> getExternalLinks() {
        return externalLinks;
    }

    public Slider getNearMeSlider() {
        return nearMeSlider;
    }

    public List<Slider> getSliders() {
        return sliders;
    }

    public boolean isNewUserReward() {
        return newUserReward;
    }

    public String getNewUserRewardTitle() {
        return newUserRewardTitle;
    }

    public String getNewUserRewardDescription() {
        return newUserRewardDescription;
    }

    /**
     * A served city offered when the address is outside the delivery area; lat/lng are numeric text.
     */
    public static class City {

        @SerializedName("city")
        @Expose
        private String city;
        /**
         * Double.parseDouble on these throws on an empty, non-numeric or null value.
         */
        @SerializedName("lat")
        @Expose
        private String lat;
        @SerializedName("lng")
        @Expose
        private String lng;

        public String getCity() {
            return city;
        }

        public String getLat() {
            return lat;
        }

        public String getLng() {
            return lng;
        }
    }

    /**
     * A notice shipped with the header, made of an id, a title and content text.
     */
    public static class Notification {

        /**
         * Numeric id, held in a long so large values fit.
         */
        @SerializedName("id")
        @Expose
        private long id;
        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("content")
        @Expose
        private String content;

        public long getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }

    /**
     * A horizontal restaurant list. With counter above 0, active_till is the hour of today at
     * which its countdown ends.
     */
    public static class Slider {

        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("type")
        @Expose
        private String type;
        /**
         * A missing counter reads as 0, which falls outside the countdown case.
         */
        @SerializedName("counter")
        @Expose
        private int counter;
        /**
         * Kept as text; nothing here parses or validates it.
         */
        @SerializedName("active_till")
        @Expose
        private String activeTill;
        /**
         * Null when the slider arrives without restaurants.
         */
        @SerializedName("restaurants")
        @Expose
        private List<Restaurant> restaurants;

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public int getCounter() {
            return counter;
        }

        public String getActiveTill() {
            return activeTill;
        }

        public List<Restaurant> getRestaurants() {
            return restaurants;
        }
    }

    /**
     * Brands row of the home header, filled by the home adapter from the response (not parsed).
     */
    public static class BrandsData {

        private String title;
        /**
         * Starts as an empty list, so getData never returns null unless setData is given null.
         */
        private List<FilterPojo.Data> data = new ArrayList<>();

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<FilterPojo.Data> getData() {
            return data;
        }

        /**
         * Stores the caller's list itself, so later changes to that list show here.
         */
        public void setData(List<FilterPojo.Data> data) {
            this.data = data;
        }
    }

    /**
     * External links row of the home header, filled by the home adapter from the response (not
     * parsed). position picks one of the three header slots.
     */
    public static class ExternalLinksData {

        private String title;
        /**
         * Stays 0 until setPosition runs.
         */
        private int position;
        /**
         * Starts empty like BrandsData.data; setData replaces it with the caller's list.
         */
        private List<PromoBannerPojo> data = new ArrayList<>();

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public List<PromoBannerPojo> getData() {
            return data;
        }

        public void setData(List<PromoBannerPojo> data) {
            this.data = data;
        }
    }
}
