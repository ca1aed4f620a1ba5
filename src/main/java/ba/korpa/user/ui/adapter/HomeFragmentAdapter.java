/*
 * Feeds a vertical RecyclerView in which position 0 is a single header and each later position is
 * one restaurant card. The host fills in header content through setHeaderData, setNearMeSlider and
 * setMoreRestaurantsAvailable, and RecyclerView then binds it. The header builds its banners, icon
 * rows, external links, referral card and restaurant sliders once per HeaderData.clear, while
 * notifications are rebound every time. Slider countdowns are Android CountDownTimers kept in maps
 * keyed by slider title, and banners advance on a java.util.Timer; both hold views and the
 * activity, so cancelTimers must run when the host goes away. Restaurant cards ask the listener
 * for another page as the list nears its end.
 */
package ba.korpa.user.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.ImageLoader;
import ba.korpa.user.Common.SliderTimer;
import ba.korpa.user.Common.Utils;
import ba.korpa.user.Common.callBacks.OnUserInteractionListener;
import ba.korpa.user.Models.FilterPojo;
import ba.korpa.user.Models.HomeHeaderResponseV2;
import ba.korpa.user.Models.NewUserReward;
import ba.korpa.user.Models.PromoBannerPojo;
import ba.korpa.user.Models.Restaurant;
import ba.korpa.user.R;
import ba.korpa.user.ui.PremiumActivity;
import ba.korpa.user.ui.ReferralActivity;
import ba.korpa.user.ui.RestaurantMenuListActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimeZone;

import me.relex.circleindicator.CircleIndicator3;

public class HomeFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = "HomeFragmentAdapter";
    private final Activity activity;
    private final OnUserInteractionListener userInteractionListener;
    /**
     * Captured once when the adapter is built, so countdown end times are worked out on this day's
     * date, not on the date at bind time.
     */
    private final Date today = new Date();
    /**
     * Holds at most one running countdown per slider title. Binding a slider whose title already
     * has a timer cancels the old timer before starting the new one, and cancelTimers walks this
     * map.
     */
    private final Map<String, CountDownTimer> countDownTimers = new HashMap<>();
    /**
     * Milliseconds left for each slider title. Each tick subtracts 1000 from this stored value;
     * the timer's own millisUntilFinished is not read.
     */
    private final Map<String, Long> remainingTimes = new HashMap<>();
    /**
     * Parses the slider end moment, built as the hour with zero minutes and seconds, then day,
     * month and year. It uses the default time zone, so the hour is local time.
     */
    private final SimpleDateFormat dateTimeFormat =
            new SimpleDateFormat("HH:mm:ss dd.MM.yyyy", Locale.ENGLISH);
    /**
     * The end time always falls later on the same day, so the remaining duration stays under 24
     * hours and fits this hour pattern.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
    /**
     * Header content plus the flag that marks its one-time parts as built.
     */
    private HeaderData headerData;
    private List<Restaurant> restaurants;
    /**
     * Popular categories added by every setHeaderData call. getCategories also returns this same
     * list to the host.
     */
    private List<FilterPojo.Data> categories;
    /**
     * Optional extra slider; null hides its layout.
     */
    private HomeHeaderResponseV2.Slider nearMeSlider;
    /**
     * Set by the host. While it is true, binding the fifth card from the end requests another
     * page.
     */
    private boolean moreRestaurantsAvailable;
    /**
     * 0 puts brands first and adds external links and the referral card; any other value puts
     * popular categories first and skips those two blocks.
     */
    private int viewMode;
    private LayoutInflater layoutInflater;

    /**
     * Keeps the given restaurant list by reference. The header starts empty and unbuilt, so the
     * first header bind shows shimmer placeholders.
     */
    public HomeFragmentAdapter(Activity activity, List<Restaurant> restaurants,
                               OnUserInteractionListener userInteractionListener, int viewMode) {
        // The countdown shows a duration, so it must not be shifted by the local time zone
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.activity = activity;
        this.restaurants = restaurants;
        this.categories = new ArrayList<>();
        this.nearMeSlider = null;
        this.userInteractionListener = userInteractionListener;
        this.headerData = new HeaderData();
        this.viewMode = viewMode;
        layoutInflater = LayoutInflater.from(activity);
    }

    // Every position gets its own view type; only position 0 is the header
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, so an empty restaurant list still yields a count of 1 and
        // the header shows.
        return restaurants.size() + 1;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 is the header. Every other type is a position of at least 1 and gets a restaurant
        // card.
        return viewType == 0
                ? new HeaderViewHolder(layoutInflater.inflate(R.layout.home_fragment_header_item,
                parent, false))
                : new RestaurantViewHolder(layoutInflater.inflate(R.layout.home_fragment_restaurant_item,
                parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (position == 0) {
            HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
            // Until the header's one-time parts are built, shimmer placeholder rows stand in for
            // them.
            if (!headerData.initialized) {
                holder.placeholderRecycler.setVisibility(View.VISIBLE);
                holder.placeholderRecycler.showShimmerAdapter();
            }
            // isEmpty checks only banners, notifications and sliders. When all three are empty
            // nothing below runs, and a placeholder shown above stays visible.
            if (!headerData.isEmpty()) {
                // Notifications sit outside the one-time block, so they are rebound on every
                // header bind.
                if (!headerData.notifications.isEmpty()) {
                    holder.notificationsPager.setAdapter(new NotificationsSlideAdapter(headerData.notifications));
                    // Every page stays created around the current one, so swiping never rebuilds a
                    // notification page.
                    holder.notificationsPager.setOffscreenPageLimit(headerData.notifications.size());
                    holder.notificationsIndicator.setViewPager(holder.notificationsPager);
                    // With a single notification there is nothing to page through, so the dot
                    // indicator is hidden.
                    holder.notificationsIndicator.setVisibility(headerData.notifications.size() == 1 ? View.GONE : View.VISIBLE);
                    holder.notificationsLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.notificationsLayout.setVisibility(View.GONE);
                }
                // The flag is set first. Everything in this block then runs once, until
                // HeaderData.clear resets the flag.
                if (!headerData.initialized) {
                    headerData.initialized = true;
                    if (!headerData.banners.isEmpty()) {
                        holder.bannersPager.setAdapter(new BannersSlideAdapter(activity,
                                headerData.banners, "https://delivery.example/uploads/"));
                        holder.bannersPager.setOffscreenPageLimit(headerData.banners.size());
                        holder.bannersIndicator.setViewPager(holder.bannersPager);
                        // Drops the pager's layout background once banners fill it.
                        holder.bannersPager.setBackground(null);
                        // Scheduled on the shared refreshTimer: the first run comes after 4
                        // seconds, then one every 4 seconds, until clear or cancelTimers cancels
                        // the timer.
                        headerData.refreshTimer.schedule(new SliderTimer(holder.bannersPager,
                                activity), 4000, 4000);
                        holder.bannersLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.bannersLayout.setVisibility(View.GONE);
                    }
                    // In mode 0, brands go in the first icon row as section 2, followed by
                    // external links, the referral card and the near-me slider, and popular
                    // categories go in the second row unsplit. In any other mode, popular
                    // categories go first as section 1 and brands second, where a long brand list
                    // splits into two rows.
                    if (viewMode == 0) {
                        bindCategories(headerData.brands.getTitle(), 2,
                                headerData.brands.getData(), holder);
                        bindExternalLinks(holder);
                        bindReferralCard(holder);
                        bindNearMeSlider(holder);
                        bindSecondaryCategories(activity.getString(R.string.label_popular_categories),
                                1, categories, holder, false);
                    } else {
                        bindCategories(activity.getString(R.string.label_popular_categories), 1,
                                categories, holder);
                        bindNearMeSlider(holder);
                        bindSecondaryCategories(headerData.brands.getTitle(), 2,
                                headerData.brands.getData(), holder, true);
                    }
                    if (!headerData.sliders.isEmpty()) {
                        // Emptied first, so a rebuild after HeaderData.clear does not stack new
                        // sliders onto the old ones.
                        holder.slidersLayout.removeAllViews();
                        for (HomeHeaderResponseV2.Slider slider : headerData.sliders) {
                            // A slider with no restaurants is skipped entirely, title included.
                            if (!slider.getRestaurants().isEmpty()) {
                                View holderView = layoutInflater.inflate(R.layout.home_fragment_slider_item, null);
                                AppCompatTextView title = holderView.findViewById(R.id.slider_title);
                                AppCompatTextView timer = holderView.findViewById(R.id.slider_timer);
                                ShimmerRecyclerView sliderRecycler = holderView.findViewById(R.id.slider_recycler);
                                title.setText(slider.getTitle());
                                // A countdown runs only when the counter is positive and
                                // activeTill passes Utils.isNumber; otherwise the timer label is
                                // hidden.
                                if (slider.getCounter() > 0 && Utils.isNumber(slider.getActiveTill())) {
                                    try {
                                        // Active-till hour of today, minus the current time
                                        long time = dateTimeFormat
                                                .parse(String.format("%s:00:00 %s.%s.%s", slider.getActiveTill(),
                                                        today.getDate(), (today.getMonth() + 1),
                                                        (today.getYear() + 1900)))
                                                .getTime() - System.currentTimeMillis();
                                        // Example: an activeTill of 22 at 20:30 today gives
                                        // 5,400,000 ms and starts a countdown. An activeTill of 9
                                        // at 10:00 is negative and hides the label.
                                        if (time <= 0) {
                                            timer.setVisibility(View.GONE);
                                        } else {
                                            // Cancelling the earlier timer for this title keeps
                                            // two timers from decrementing the same remainingTimes
                                            // entry.
                                            if (countDownTimers.containsKey(slider.getTitle()))
                                                countDownTimers.get(slider.getTitle()).cancel();
                                            remainingTimes.put(slider.getTitle(), time);
                                            CountDownTimer countDownTimer = new CountDownTimer(time, 1000) {
                                                @Override
                                                public void onTick(long millisUntilFinished) {
                                                    // Starting from 5,400,000, the first tick stores
                                                    // 5,399,000, which the UTC time format shows as
                                                    // 01:29:59.
                                                    long t = remainingTimes.get(slider.getTitle()) - 1000;
                                                    remainingTimes.put(slider.getTitle(), t);
                                                    timer.setText(timeFormat.format(new Date(t)));
                                                }

                                                @Override
                                                public void onFinish() {
                                                    // When the countdown reaches zero the label
                                                    // disappears and is not shown again for this view.
                                                    timer.setVisibility(View.GONE);
                                                }
                                            };
                                            countDownTimers.put(slider.getTitle(), countDownTimer);
                                            countDownTimer.start();
                                            timer.setVisibility(View.VISIBLE);
                                        }
                                    } catch (ParseException e) {
                                        // Text that does not match the pattern hides the label and
                                        // is reported to Crashlytics, so the bind does not fail.
                                        timer.setVisibility(View.GONE);
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                        e.printStackTrace();
                                    }
                                } else {
                                    timer.setVisibility(View.GONE);
                                }
                                LinearLayoutManager mLayoutManager =
                                        new LinearLayoutManager(activity);
                                mLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
                                sliderRecycler.setLayoutManager(mLayoutManager);
                                // Each slider gets its own horizontal list. The shimmer
                                // placeholder is removed once the real adapter is set.
                                sliderRecycler.setAdapter(new HorizontalRestaurantListAdapter(activity,
                                        slider));
                                sliderRecycler.hideShimmerAdapter();
                                holder.slidersLayout.addView(holderView);
                            }
                        }
                        holder.slidersLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.slidersLayout.setVisibility(View.GONE);
                    }
                }
                // Reached only when the header has banners, notifications or sliders.
                holder.placeholderRecycler.setVisibility(View.GONE);
            }
        } else {
            RestaurantViewHolder holder = (RestaurantViewHolder) viewHolder;
            // The header takes position 0, so position 1 maps to list index 0.
            Restaurant restaurant = this.restaurants.get(position - 1);
            holder.nameText.setText(restaurant.getName());
            ImageLoader.load(holder.restaurantImage, restaurant.getImage());
            ImageLoader.load(holder.restaurantLogo, restaurant.getLogo());
            StringBuilder typeBuilder = new StringBuilder();
            // Joins cuisine names with a bullet and adds none after the last one: three cuisines
            // A, B and C give "A • B • C", and no cuisines give empty text.
            for (int j = 0; j < restaurant.getCuisines().size(); j++) {
                Restaurant.Cuisines cuisine = restaurant.getCuisines().get(j);
                typeBuilder.append(cuisine.getName());
                if (j < restaurant.getCuisines().size() - 1) {
                    typeBuilder.append(" • ");
                }
            }
            holder.typeText.setText(typeBuilder.toString());
            holder.ratingText.setText(String.valueOf(restaurant.getRating()));
            // Appends the minutes label unless the server text already contains it. For example,
            // "25" gets the label added, while text that already contains the label is shown as it
            // is.
            holder.deliveryTimeText.setText(restaurant.getTravelTime().contains(activity.getString(R.string.label_minutes))
                    ? restaurant.getTravelTime()
                    : String.format("%s %s",
                    restaurant.getTravelTime(),
                    activity.getString(R.string.label_minutes)));
            // A discount of exactly "0" shows blank; any other value, empty included, shows as
            // sent.
            holder.discountText.setText("0".equals(restaurant.getDiscount()) ? "" : restaurant.getDiscount());
            if (restaurant.getAwards() != null && !restaurant.getAwards().isEmpty()) {
                // Emptied before adding, so rebinding the same card does not duplicate the award
                // icons.
                holder.awardsContainer.removeAllViews();
                for (Restaurant.Award award : restaurant.getAwards()) {
                    View awardView = layoutInflater.inflate(R.layout.award_layout_small,
                            holder.awardsContainer, false);
                    AppCompatImageView awardImage = awardView.findViewById(R.id.award_image);
                    // The award's image name is appended to the restaurant upload base path.
                    ImageLoader.load(awardImage, String.format("%s%s",
                            "https://delivery.example/restaurant_uploads/", award.getImage()));
                    holder.awardsContainer.addView(awardView);
                }
                holder.awardsContainer.setVisibility(View.VISIBLE);
            } else {
                holder.awardsContainer.setVisibility(View.GONE);
            }
            if (restaurant.getActionTexts() != null && !restaurant.getActionTexts().isEmpty()) {
                // Emptied before adding for the same reason as the awards.
                holder.actionTextsLayout.removeAllViews();
                for (Restaurant.ActionText actionText : restaurant.getActionTexts()) {
                    AppCompatTextView actionTextView = (AppCompatTextView) layoutInflater
                            .inflate(R.layout.action_text_layout, holder.actionTextsLayout, false);
                    actionTextView.setText(actionText.getText());
                    // Color.parseColor throws IllegalArgumentException on text it does not
                    // recognise, so the server must send colors such as "#RRGGBB".
                    actionTextView.setTextColor(Color.parseColor(actionText.getColor()));
                    // mutate gives this view its own drawable state, so setting its color does not
                    // recolor other views inflated from the same background.
                    GradientDrawable background = (GradientDrawable) actionTextView
                            .getBackground()
                            .mutate();
                    background.setColor(Color.parseColor(actionText.getBackground()));
                    holder.actionTextsLayout.addView(actionTextView);
                }
                holder.actionTextsLayout.setVisibility(View.VISIBLE);
            } else {
                holder.actionTextsLayout.setVisibility(View.GONE);
            }
            // Closed restaurants are shown in grayscale
            ColorMatrix matrix = new ColorMatrix();
            // A saturation of 1 leaves the colors unchanged; 0 turns the image gray.
            matrix.setSaturation(restaurant.isOpen() ? 1 : 0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            holder.restaurantImage.setColorFilter(filter);
            holder.closedText.setVisibility(restaurant.isOpen() ? View.GONE : View.VISIBLE);
            // Null or empty action text hides the card. Otherwise both colors go through
            // Color.parseColor under the same format rule.
            if (TextUtils.isEmpty(restaurant.getActionText())) {
                holder.actionCard.setVisibility(View.GONE);
            } else {
                holder.actionText.setText(restaurant.getActionText());
                holder.actionText.setTextColor(Color.parseColor(restaurant.getActionTextColor()));
                holder.actionText.setBackgroundColor(Color.parseColor(restaurant.getActionTextBackground()));
                holder.actionCard.setVisibility(View.VISIBLE);
            }
            // The badge needs all three at once: the global premium flag, an open restaurant and a
            // premium restaurant.
            holder.premiumBadge.setVisibility(CONST.isPremium && restaurant.isOpen() && restaurant.isPremium() ? View.VISIBLE : View.GONE);
            // With 20 restaurants the count is 21, so binding position 16, the fifth card from the
            // end, calls onLoadMore. Only that exact position triggers it, and only while the flag
            // is true.
            if (moreRestaurantsAvailable && position == getItemCount() - 5) {
                userInteractionListener.onLoadMore();
            }
        }
    }

    /**
     * Builds the near-me slider in its own layout, the same way as the slider loop, and shares the
     * title-keyed countdown maps with it. The header calls it only in its one-time block, so
     * setNearMeSlider on its own changes nothing on screen until the header is rebuilt or this is
     * called again with a holder.
     */
    public final void bindNearMeSlider(HeaderViewHolder holder) {
        if (nearMeSlider != null) {
            // Emptied first, so calling this again replaces the slider rather than adding a second
            // one.
            holder.nearMeSliderLayout.removeAllViews();
            if (!nearMeSlider.getRestaurants().isEmpty()) {
                View sliderHolderView = layoutInflater.inflate(R.layout.home_fragment_slider_item, null);
                AppCompatTextView title = sliderHolderView.findViewById(R.id.slider_title);
                AppCompatTextView timer = sliderHolderView.findViewById(R.id.slider_timer);
                ShimmerRecyclerView sliderRecycler = sliderHolderView.findViewById(R.id.slider_recycler);
                title.setText(nearMeSlider.getTitle());
                if (nearMeSlider.getCounter() > 0 && Utils.isNumber(nearMeSlider.getActiveTill())) {
                    try {
                        // Same calculation as the slider loop: the activeTill hour on the captured
                        // date, minus the current time.
                        long t = dateTimeFormat
                                .parse(String.format("%s:00:00 %s.%s.%s", nearMeSlider.getActiveTill(),
                                        today.getDate(), (today.getMonth() + 1),
                                        (today.getYear() + 1900)))
                                .getTime() - System.currentTimeMillis();
                        if (t <= 0) {
                            timer.setVisibility(View.GONE);
                        } else {
                            // Cancels any timer already running under this title before a new one
                            // replaces it in the map.
                            if (countDownTimers.containsKey(nearMeSlider.getTitle()))
                                countDownTimers.get(nearMeSlider.getTitle()).cancel();
                            remainingTimes.put(nearMeSlider.getTitle(), t);
                            // The ticks keep this slider, as a later header may replace the field.
                            final HomeHeaderResponseV2.Slider slider = nearMeSlider;
                            CountDownTimer countDownTimer = new CountDownTimer(t, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    long time = remainingTimes.get(slider.getTitle()) - 1000;
                                    remainingTimes.put(slider.getTitle(), time);
                                    timer.setText(timeFormat.format(new Date(time)));
                                }

                                @Override
                                public void onFinish() {
                                    timer.setVisibility(View.GONE);
                                }
                            };
                            countDownTimers.put(nearMeSlider.getTitle(), countDownTimer);
                            countDownTimer.start();
                            timer.setVisibility(View.VISIBLE);
                        }
                    } catch (ParseException e) {
                        timer.setVisibility(View.GONE);
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                } else {
                    timer.setVisibility(View.GONE);
                }
                LinearLayoutManager mLayoutManager =
                        new LinearLayoutManager(activity);
                mLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
                sliderRecycler.setLayoutManager(mLayoutManager);
                // The adapter gets whatever slider the field holds at this moment.
                sliderRecycler.setAdapter(new HorizontalRestaurantListAdapter(activity,
                        nearMeSlider));
                sliderRecycler.hideShimmerAdapter();
                holder.nearMeSliderLayout.addView(sliderHolderView);
                holder.nearMeSliderLayout.setVisibility(View.VISIBLE);
            } else {
                holder.nearMeSliderLayout.setVisibility(View.GONE);
            }
        } else {
            // A null slider hides the layout.
            holder.nearMeSliderLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The card shows only while the reward is enabled. CONST.showPremium chooses both the
     * animation and the screen a tap opens: the premium screen when it is true, the referral
     * screen otherwise.
     */
    public final void bindReferralCard(HeaderViewHolder holder) {
        if (headerData.newUserReward.isEnabled()) {
            holder.referralCard.setVisibility(View.VISIBLE);
            holder.referralTitle.setText(headerData.newUserReward.getTitle());
            holder.referralDescription.setText(headerData.newUserReward.getDescription());
            holder.referralAnimation.setAnimation(CONST.showPremium
                    ? R.raw.animation_premium
                    : R.raw.animation_referral);
            holder.referralAnimation.playAnimation();
            holder.referralCard.setOnClickListener(view -> activity.startActivity(new Intent(activity,
                    CONST.showPremium
                            ? PremiumActivity.class
                            : ReferralActivity.class)));
        } else {
            holder.referralCard.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one horizontal links list and places it in one of three header slots. All three slots
     * are emptied first, so a rebuild never leaves a copy in the slot used before.
     */
    public final void bindExternalLinks(HeaderViewHolder holder) {
        holder.externalLinksLayout1.removeAllViews();
        holder.externalLinksLayout2.removeAllViews();
        holder.externalLinksLayout3.removeAllViews();
        if (!headerData.externalLinks.getData().isEmpty()) {
            View holderView = layoutInflater.inflate(R.layout.home_fragment_external_link_item, null);
            AppCompatTextView title = holderView.findViewById(R.id.slider_title);
            ShimmerRecyclerView sliderRecycler = holderView.findViewById(R.id.slider_recycler);
            title.setText(headerData.externalLinks.getTitle());
            LinearLayoutManager mLayoutManager =
                    new LinearLayoutManager(activity);
            mLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            sliderRecycler.setLayoutManager(mLayoutManager);
            sliderRecycler.setAdapter(new ExternalLinksAdapter(activity, headerData
                    .externalLinks
                    .getData(), "https://delivery.example/uploads/"));
            sliderRecycler.hideShimmerAdapter();
            // The position decides which of the three header slots shows the links
            switch (headerData.externalLinks.getPosition()) {
                // Only 1, 2 and 3 are handled. Any other position adds the view nowhere and leaves
                // the slots' visibility as it was.
                case 1 -> {
                    holder.externalLinksLayout1.addView(holderView);
                    holder.externalLinksLayout1.setVisibility(View.VISIBLE);
                    holder.externalLinksLayout2.setVisibility(View.GONE);
                    holder.externalLinksLayout3.setVisibility(View.GONE);
                }
                case 2 -> {
                    holder.externalLinksLayout2.addView(holderView);
                    holder.externalLinksLayout2.setVisibility(View.VISIBLE);
                    holder.externalLinksLayout1.setVisibility(View.GONE);
                    holder.externalLinksLayout3.setVisibility(View.GONE);
                }
                case 3 -> {
                    holder.externalLinksLayout3.addView(holderView);
                    holder.externalLinksLayout3.setVisibility(View.VISIBLE);
                    holder.externalLinksLayout1.setVisibility(View.GONE);
                    holder.externalLinksLayout2.setVisibility(View.GONE);
                }
            }
        } else {
            holder.externalLinksLayout1.setVisibility(View.GONE);
            holder.externalLinksLayout2.setVisibility(View.GONE);
            holder.externalLinksLayout3.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the first icon row. An empty list hides the whole block, title included.
     */
    public final void bindCategories(String title, int section, List<FilterPojo.Data> categories,
                                     HeaderViewHolder holder) {
        if (!categories.isEmpty()) {
            List<FilterPojo.Data> firstRow = new ArrayList<>();
            List<FilterPojo.Data> secondRow = null;
            // Long lists are split alternately into two rows
            if (categories.size() > 8) {
                secondRow = new ArrayList<>();
                // With more than 8 items, even indices go to the first row and odd ones to the
                // second, so 10 items give 5 and 5 and 9 items give 5 and 4. With 8 or fewer, all
                // go in the first row and CategoriesAdapter receives a null second row.
                for (int i = 0; i < categories.size(); i++) {
                    if (i % 2 == 0) {
                        firstRow.add(categories.get(i));
                    } else {
                        secondRow.add(categories.get(i));
                    }
                }
            } else {
                firstRow.addAll(categories);
            }
            LinearLayoutManager mLayoutManager =
                    new LinearLayoutManager(activity);
            mLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            holder.iconsRecycler.setLayoutManager(mLayoutManager);
            holder.iconsRecycler.setAdapter(new CategoriesAdapter(activity, section, firstRow,
                    secondRow, "https://delivery.example/uploads/"));
            holder.iconsRecycler.hideShimmerAdapter();
            holder.iconsListTitle.setText(title);
            holder.iconsListTitle.setVisibility(View.VISIBLE);
            holder.iconsLayout.setVisibility(View.VISIBLE);
        } else {
            holder.iconsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Works like bindCategories but fills the second icon row, and splits into two rows only when
     * enableExtend is true. The header passes true only for brands outside view mode 0.
     */
    public final void bindSecondaryCategories(String title, int section, List<FilterPojo.Data> categories,
                                              HeaderViewHolder holder, boolean enableExtend) {
        if (!categories.isEmpty()) {
            List<FilterPojo.Data> firstRow = new ArrayList<>();
            List<FilterPojo.Data> secondRow = null;
            if (categories.size() > 8 && enableExtend) {
                secondRow = new ArrayList<>();
                for (int i = 0; i < categories.size(); i++) {
                    if (i % 2 == 0) {
                        firstRow.add(categories.get(i));
                    } else {
                        secondRow.add(categories.get(i));
                    }
                }
            } else {
                firstRow.addAll(categories);
            }
            LinearLayoutManager mLayoutManager =
                    new LinearLayoutManager(activity);
            mLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            holder.iconsRecycler2.setLayoutManager(mLayoutManager);
            holder.iconsRecycler2.setAdapter(new CategoriesAdapter(activity, section, firstRow,
                    secondRow, "https://delivery.example/uploads/"));
            holder.iconsRecycler2.hideShimmerAdapter();
            holder.iconsListTitle2.setText(title);
            holder.iconsListTitle2.setVisibility(View.VISIBLE);
            holder.iconsLayout2.setVisibility(View.VISIBLE);
        } else {
            holder.iconsLayout2.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the live list, so changes the host makes show up in the adapter.
     */
    public List<FilterPojo.Data> getCategories() {
        return categories;
    }

    /**
     * Merges rather than replaces. List fields are appended to and keep earlier content until
     * HeaderData.clear. External links and brands are overwritten only when the response has them,
     * and nothing here notifies the RecyclerView.
     */
    public void setHeaderData(HomeHeaderResponseV2 headerData) {
        if (headerData.getBanners() != null) {
            this.headerData.banners.addAll(headerData.getBanners());
        }
        if (headerData.getExternalLinks() != null) {
            this.headerData.externalLinks.setTitle(headerData.getExternalLinksTitle());
            this.headerData.externalLinks.setPosition(headerData.getExternalLinksPosition());
            this.headerData.externalLinks.setData(headerData.getExternalLinks());
        }
        if (headerData.getNotifications() != null) {
            this.headerData.notifications.addAll(headerData.getNotifications());
        }
        if (headerData.getBrands() != null) {
            this.headerData.brands.setTitle(headerData.getPopularBrandsTitle());
            this.headerData.brands.setData(headerData.getBrands());
        }
        // Overwritten on every call, so a response without a near-me slider sets it to null.
        nearMeSlider = headerData.getNearMeSlider();
        // When the flag is false, the previous reward is left as it is; only clear disables it.
        if (headerData.isNewUserReward()) {
            this.headerData.newUserReward = NewUserReward.getInstance()
                    .setTitle(headerData.getNewUserRewardTitle())
                    .setDescription(headerData.getNewUserRewardDescription());
        }
        if (headerData.getCategories() != null) {
            categories.addAll(headerData.getCategories());
        }
        if (headerData.getSliders() != null) {
            this.headerData.sliders.addAll(headerData.getSliders());
        }
    }

    /**
     * Exposes the live header data, clear included, to the host.
     */
    public HeaderData getHeaderData() {
        return headerData;
    }

    public void setMoreRestaurantsAvailable(boolean moreRestaurantsAvailable) {
        this.moreRestaurantsAvailable = moreRestaurantsAvailable;
    }

    /**
     * Only stores the slider; it appears the next time the header's one-time block runs or
     * bindNearMeSlider is called.
     */
    public void setNearMeSlider(HomeHeaderResponseV2.Slider slider) {
        nearMeSlider = slider;
    }

    /**
     * Stops the banner Timer and every slider countdown, which hold the header's views and the
     * activity. The host calls it when it is destroyed.
     */
    public void cancelTimers() {
        // A cancelled Timer rejects new tasks, so banners can auto-advance again only after
        // HeaderData.clear installs a fresh timer.
        headerData.refreshTimer.cancel();
        for (CountDownTimer countDownTimer : countDownTimers.values())
            countDownTimer.cancel();
    }

    /**
     * Holds the views of one restaurant card. A tap opens the menu screen for the restaurant at
     * the card's current adapter position.
     */
    public class RestaurantViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView restaurantImage;
        ShapeableImageView restaurantLogo;
        AppCompatTextView ratingText;
        AppCompatTextView nameText;
        AppCompatTextView typeText;
        AppCompatTextView discountText;
        AppCompatTextView deliveryTimeText;
        AppCompatTextView closedText;
        AppCompatTextView actionText;
        AppCompatTextView premiumBadge;
        FrameLayout imageLayout;
        LinearLayout infoLayout;
        LinearLayout awardsContainer;
        LinearLayout actionTextsLayout;
        CardView actionCard;

        public RestaurantViewHolder(@NonNull View itemView) {
            super(itemView);
            restaurantImage = itemView.findViewById(R.id.restaurant_img);
            restaurantLogo = itemView.findViewById(R.id.restaurant_logo_img);
            ratingText = itemView.findViewById(R.id.restaurant_rating_txt);
            nameText = itemView.findViewById(R.id.restaurant_name_txt);
            typeText = itemView.findViewById(R.id.restaurant_type_txt);
            imageLayout = itemView.findViewById(R.id.restaurant_img_layout);
            discountText = itemView.findViewById(R.id.restaurant_discount_txt);
            deliveryTimeText = itemView.findViewById(R.id.restaurant_delivery_time_txt);
            infoLayout = itemView.findViewById(R.id.restaurant_info_layout);
            closedText = itemView.findViewById(R.id.restaurant_closed_txt);
            actionCard = itemView.findViewById(R.id.restaurant_action_card);
            actionText = itemView.findViewById(R.id.restaurant_action_text);
            premiumBadge = itemView.findViewById(R.id.restaurant_premium_badge);
            awardsContainer = itemView.findViewById(R.id.restaurant_awards_container);
            actionTextsLayout = itemView.findViewById(R.id.restaurant_action_texts_layout);
            itemView.setOnClickListener(view -> {
                // getAdapterPosition returns -1 while the item has no position, for example during
                // removal, and this check ignores taps in that state.
                if (getAdapterPosition() >= 0) {
                    // Position 0 is the header, so restaurants are offset by one
                    CONST.restaurant_id =
                            String
                                    .valueOf(restaurants.get(getAdapterPosition() - 1).getId());
                    // The restaurant id travels through the static CONST field rather than through
                    // the Intent, so it is set before the activity starts.
                    activity.startActivity(new Intent(activity,
                            RestaurantMenuListActivity.class));
                }
            });
        }
    }

    /**
     * Holds every view of the header; it is created and bound only for position 0.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        LinearLayout notificationsLayout;
        ViewPager2 notificationsPager;
        CircleIndicator3 notificationsIndicator;
        RelativeLayout bannersLayout;
        ViewPager2 bannersPager;
        CircleIndicator3 bannersIndicator;
        LinearLayout externalLinksLayout1;
        LinearLayout externalLinksLayout2;
        LinearLayout externalLinksLayout3;
        AppCompatTextView iconsListTitle;
        LinearLayout iconsLayout;
        ShimmerRecyclerView iconsRecycler;
        CardView referralCard;
        AppCompatTextView referralTitle;
        AppCompatTextView referralDescription;
        LottieAnimationView referralAnimation;
        LinearLayout nearMeSliderLayout;
        AppCompatTextView iconsListTitle2;
        LinearLayout iconsLayout2;
        ShimmerRecyclerView iconsRecycler2;
        LinearLayout slidersLayout;
        ShimmerRecyclerView placeholderRecycler;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            notificationsLayout = itemView.findViewById(R.id.notifications_layout);
            notificationsPager = itemView.findViewById(R.id.notifications_view_pager);
            notificationsIndicator = itemView.findViewById(R.id.notifications_page_indicator);
            bannersLayout = itemView.findViewById(R.id.banners_layout);
            bannersPager = itemView.findViewById(R.id.banners_view_pager);
            bannersIndicator = itemView.findViewById(R.id.banners_page_indicator);
            externalLinksLayout1 = itemView.findViewById(R.id.external_links_slider_layout_1);
            externalLinksLayout2 = itemView.findViewById(R.id.external_links_slider_layout_2);
            externalLinksLayout3 = itemView.findViewById(R.id.external_links_slider_layout_3);
            iconsListTitle = itemView.findViewById(R.id.icons_list_title);
            iconsLayout = itemView.findViewById(R.id.icons_layout);
            iconsRecycler = itemView.findViewById(R.id.icons_recycler);
            referralCard = itemView.findViewById(R.id.referral_card_layout);
            referralTitle = itemView.findViewById(R.id.referral_title);
            referralDescription = itemView.findViewById(R.id.referral_description);
            referralAnimation = itemView.findViewById(R.id.referral_animation_view);
            nearMeSliderLayout = itemView.findViewById(R.id.near_me_slider_layout);
            iconsListTitle2 = itemView.findViewById(R.id.icons_list_title_2);
            iconsLayout2 = itemView.findViewById(R.id.icons_layout_2);
            iconsRecycler2 = itemView.findViewById(R.id.icons_recycler_2);
            slidersLayout = itemView.findViewById(R.id.sliders_layout);
            placeholderRecycler = itemView.findViewById(R.id.recycler_placeholder);
        }
    }

    /**
     * Header content together with the banner timer and the one-time-build flag. It lives as long
     * as the adapter and is reset through clear.
     */
    public class HeaderData {
        private List<PromoBannerPojo> banners;
        private HomeHeaderResponseV2.ExternalLinksData externalLinks;
        private HomeHeaderResponseV2.BrandsData brands;
        private List<HomeHeaderResponseV2.Notification> notifications;
        /**
         * Drives the banner auto-advance. clear replaces it because a cancelled Timer cannot
         * schedule tasks again.
         */
        private Timer refreshTimer;
        private List<HomeHeaderResponseV2.Slider> sliders;
        private NewUserReward newUserReward;
        /**
         * Stays false until a bind of a non-empty header builds the one-time parts.
         */
        private boolean initialized;

        public HeaderData() {
            this.banners = new ArrayList<>();
            this.externalLinks = new HomeHeaderResponseV2.ExternalLinksData();
            this.brands = new HomeHeaderResponseV2.BrandsData();
            this.notifications = new ArrayList<>();
            this.refreshTimer = new Timer();
            this.sliders = new ArrayList<>();
            // Starts with the reward from NewUserReward.getInstance; the card shows only when
            // isEnabled returns true.
            this.newUserReward = NewUserReward.getInstance();
        }

        /**
         * Resets the header so that the next bind rebuilds everything: lists are emptied, links
         * and brands get new objects, the timer is cancelled and replaced, the reward is disabled
         * and the flag drops. The adapter's categories list, near-me slider and slider countdowns
         * are left untouched.
         */
        public void clear() {
            banners.clear();
            externalLinks = new HomeHeaderResponseV2.ExternalLinksData();
            brands = new HomeHeaderResponseV2.BrandsData();
            notifications.clear();
            refreshTimer.cancel();
            refreshTimer = new Timer();
            sliders.clear();
            newUserReward.disable();
            this.initialized = false;
        }

        /**
         * Brands, external links, categories and the near-me slider are not checked, so a header
         * holding only those counts as empty and its one-time block never runs.
         */
        public boolean isEmpty() {
            return banners.isEmpty() && notifications.isEmpty() && sliders.isEmpty();
        }
    }
}
