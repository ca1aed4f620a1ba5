/*
 * Shows the user's current orders as cards. Each order's numeric status decides which of two cards
 * in the row is shown: a delivery card with progress text and a Lottie animation, or a rating
 * card. onBindViewHolder first calls bindStatus to set card visibility, then reads that visibility
 * back to choose which fields to fill and which click handler to attach. Tapping the delivery card
 * opens tracking and marks the order status showcase as seen in default shared preferences.
 * Tapping the rating card starts feedback for a result through the context, which must therefore
 * be a FragmentActivity.
 */
package ba.korpa.user.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.CommonFunctions;
import ba.korpa.user.Common.ImageLoader;
import ba.korpa.user.Models.CurrentOrderPojo;
import ba.korpa.user.R;
import ba.korpa.user.ui.LeaveFeedbackActivity;
import ba.korpa.user.ui.TrackingActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The list passed in is stored as given and read directly by getItemCount and binding, so it must
 * not be null and changes to it appear only after a notify call.
 */
public class CurrentOrdersAdapter extends RecyclerView.Adapter<CurrentOrdersAdapter.OrderViewHolder> {
    public static final String TAG = "CurrentOrdersAdapter";
    public final List<CurrentOrderPojo.OrderStatus> orderList;
    public final Context context;

    /**
     * The context is used for resources, preferences and starting activities; openFeedback casts
     * it to FragmentActivity, so passing a plain application context would make feedback taps
     * throw ClassCastException.
     */
    public CurrentOrdersAdapter(Context context, List<CurrentOrderPojo.OrderStatus> orderList) {
        this.context = context;
        this.orderList = orderList;
    }

    @NonNull
    @Override
    public OrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself; the
        // parent is still passed so the row's layout params are resolved.
        View listItem = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.home_cart_list_view, parent, false);
        return new OrderViewHolder(listItem);
    }

    /**
     * Starts TrackingActivity with the request id as a string extra and the order's item list as a
     * parcelable list under "LIST"; the view argument is not used.
     */
    public final void openTracking(CurrentOrderPojo.OrderStatus orderStatus, View view) {
        Intent intent = new Intent(context, TrackingActivity.class);
        intent.putExtra(CONST.Params.request_id, String.valueOf(orderStatus.getRequestId()));
        intent.putParcelableArrayListExtra("LIST", orderStatus.getItem_list());
        context.startActivity(intent);

        // Mark the order status showcase as seen
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // apply updates the in-memory preference at once and writes to disk in the background, so
        // the flag is visible to later reads right away.
        pref.edit().putBoolean("ORDER_STATUS_SHOWCASE_SEEN", true).apply();

    }

    /**
     * Launched through the activity so the result comes back to that activity's onActivityResult
     * with LeaveFeedbackActivity.REQUEST_RATING as the request code.
     */
    public final void openFeedback(CurrentOrderPojo.OrderStatus orderStatus, View view) {
        int requestId = orderStatus.getRequestId();
        ((FragmentActivity) context).startActivityForResult(LeaveFeedbackActivity.getLaunchIntent(context, requestId), LeaveFeedbackActivity.REQUEST_RATING);
    }

    @Override
    public int getItemCount() {
        return orderList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull OrderViewHolder holder, int position) {
        CurrentOrderPojo.OrderStatus item = orderList.get(position);

        // set animation
        holder.bindStatus(context, String.valueOf(item.getStatus()));
        // The card bindStatus left visible picks the branch: every status except 7 and -1 shows
        // the delivery card and fills the order summary, 7 shows only the rating card, and -1
        // hides both so neither branch runs.
        if (holder.deliveryCard.getVisibility() == View.VISIBLE) {
            holder.restaurantNameText.setText(item.getRestaurantName());
            // getQuantityString chooses the plural form from the count and receives the count
            // again as the format argument, so 3 becomes the plural text with 3 in it.
            holder.itemsText.setText(context.getResources().getQuantityString(R.plurals.label_number_of_items, item.getItemCount(), item.getItemCount()));
            // The formatted price is followed by a space and the currency code held in CONST.
            holder.amountText.setText(String.format("%s %s", CommonFunctions.getFormattedPrice(item.getBillAmount()), CONST.currency));
            // The restaurant image name is appended to a fixed base address to form the full image
            // location.
            ImageLoader.load(holder.image, String.format("%s%s", "https://shop.example/restaurant_uploads/", item.getRestaurantImage()));

            // Formatters are built on each bind; input parsing uses Locale.US so digits match the
            // fixed server pattern, and the output keeps only hour and minute, e.g. a time of
            // 14:05:30 is shown as 14:05.
            DateFormat output = new SimpleDateFormat("HH:mm", Locale.getDefault());
            DateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String inputText = item.getOrderedTime();

            Date date = null;
            try {
                // A ParseException is caught so that a malformed timestamp leaves date null
                // instead of breaking the row.
                date = input.parse(inputText);
            } catch (ParseException e) {
                // The raw text is logged before the exception is recorded so the failing value
                // shows up alongside it in the crash report.
                FirebaseCrashlytics.getInstance().log(String.format("inputText [%s]", inputText));
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
            // When parsing failed the original server string is shown unchanged.
            if (date != null) {
                holder.timeText.setText(output.format(date));

            } else
                holder.timeText.setText(item.getOrderedTime());
            // Listeners are set again on every bind because holders are reused; the lambda
            // captures this row's item rather than a position.
            holder.deliveryCard.setOnClickListener(v -> openTracking(item, v));

        } else if (holder.ratingCard.getVisibility() == View.VISIBLE) {
            // The rating card has its own image view, image2, loaded from the same address
            // pattern.
            ImageLoader.load(holder.image2, String.format("%s%s", "https://shop.example/restaurant_uploads/", item.getRestaurantImage()));
            holder.rateRestaurantNameText.setText(item.getRestaurantName());
            // Only the rating card gets a listener in this branch; any listener left on the hidden
            // delivery card from an earlier bind stays but cannot be tapped while it is gone.
            holder.ratingCard.setOnClickListener(v -> openFeedback(item, v));
        }

    }

    /**
     * Finds every row view once; bindStatus then switches between the delivery and rating cards
     * inside the same inflated layout.
     */
    public static class OrderViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView restaurantNameText;
        public CardView deliveryCard;
        public CardView ratingCard;
        public LottieAnimationView animationView;
        public AppCompatTextView timeText;
        public ImageView image;
        public ImageView image2;
        public AppCompatTextView itemsText;
        public AppCompatTextView amountText;
        public AppCompatTextView trackOrderText;
        public LinearLayout orderTextLayout;
        public AppCompatRatingBar ratingBar;
        public AppCompatTextView rateRestaurantNameText;

        public OrderViewHolder(View itemView) {
            super(itemView);
            restaurantNameText = itemView.findViewById(R.id.home_notify_hotel_name_txt);
            timeText = itemView.findViewById(R.id.home_notify_time_txt);
            itemsText = itemView.findViewById(R.id.home_notify_item_txt);
            amountText = itemView.findViewById(R.id.home_notify_amount_txt);
            trackOrderText = itemView.findViewById(R.id.track_order_txt);
            orderTextLayout = itemView.findViewById(R.id.lay_txt_order);
            deliveryCard = itemView.findViewById(R.id.home_notify_delivery_relative);
            ratingBar = itemView.findViewById(R.id.notify_rating);
            rateRestaurantNameText = itemView.findViewById(R.id.notify_home_rate_hotel_name_txt);
            ratingCard = itemView.findViewById(R.id.home_notify_rating_relative);
            image = itemView.findViewById(R.id.image);
            image2 = itemView.findViewById(R.id.image2);
            animationView = itemView.findViewById(R.id.animation_view);
        }

        /**
         * Maps the status string to card visibility, a label and an animation: 0 created, 1
         * partner accepted, 2 preparing, 3 delivery request accepted, 4 partner reached, 7 rating,
         * -1 hidden, and any other value collected and on the way. Every case sets both cards'
         * visibility, so a reused holder never keeps the previous row's card.
         */
        public final void bindStatus(Context context, String type) {
            switch (type) {

                case "0":
                    ratingCard.setVisibility(View.GONE);
                    deliveryCard.setVisibility(View.VISIBLE);
                    trackOrderText.setText(context.getString(R.string.label_order_created));
                    trackOrderText.setVisibility(View.VISIBLE);
                    animationView.setVisibility(View.VISIBLE);
                    animationView.setAnimation(R.raw.sand_clock_animation);
                    resetAnimation();
                    break;
                case "1":
                    ratingCard.setVisibility(View.GONE);
                    deliveryCard.setVisibility(View.VISIBLE);
                    trackOrderText.setText(context.getString(R.string.label_partner_accepted));
                    trackOrderText.setVisibility(View.VISIBLE);
                    animationView.setVisibility(View.VISIBLE);
                    animationView.setAnimation(R.raw.checkmark_animation);
                    // The checkmark is shown at double size and normal speed here instead of
                    // calling resetAnimation.
                    animationView.setScaleX(2f);
                    animationView.setScaleY(2f);
                    animationView.setSpeed(1f);

                    break;

                case "2":
                    ratingCard.setVisibility(View.GONE);
                    deliveryCard.setVisibility(View.VISIBLE);
                    trackOrderText.setText(context.getString(R.string.label_preparing_order));
                    trackOrderText.setVisibility(View.VISIBLE);
                    animationView.setVisibility(View.VISIBLE);
                    animationView.setAnimation(R.raw.preparing_food_animation);
                    // Preparing is shown at 1.5 times the size and half speed; both values stay on
                    // the view until another case resets them.
                    animationView.setScaleX(1.5f);
                    animationView.setScaleY(1.5f);
                    animationView.setSpeed(0.5f);
                    break;

                // Status 7 swaps to the rating card and reuses the checkmark animation at the
                // default scale and speed.
                case "7":
                    deliveryCard.setVisibility(View.GONE);
                    ratingCard.setVisibility(View.VISIBLE);
                    animationView.setVisibility(View.VISIBLE);
                    animationView.setAnimation(R.raw.checkmark_animation);
                    resetAnimation();

                    break;

                // -1 hides both cards and stops the animation, so onBindViewHolder fills no text
                // for this row.
                case "-1":
                    ratingCard.setVisibility(View.GONE);
                    deliveryCard.setVisibility(View.GONE);
                    animationView.cancelAnimation();
                    animationView.setVisibility(View.GONE);
                    break;

                case "3":
                    ratingCard.setVisibility(View.GONE);
                    deliveryCard.setVisibility(View.VISIBLE);
                    trackOrderText.setText(context.getString(R.string.label_delivery_request_accepted));
                    trackOrderText.setVisibility(View.VISIBLE);
                    animationView.setVisibility(View.VISIBLE);
                    animationView.setAnimation(R.raw.animation_driving);
                    resetAnimation();
                    break;

                case "4":
                    ratingCard.setVisibility(View.GONE);
                    deliveryCard.setVisibility(View.VISIBLE);
                    trackOrderText.setText(context.getString(R.string.label_partner_reached));
                    trackOrderText.setVisibility(View.VISIBLE);
                    animationView.setVisibility(View.VISIBLE);
                    animationView.setAnimation(R.raw.animation_driving);
                    resetAnimation();
                    break;
                // Any unlisted status, including unknown future values, falls back to the
                // on-the-way delivery state.
                default:
                    ratingCard.setVisibility(View.GONE);
                    deliveryCard.setVisibility(View.VISIBLE);
                    trackOrderText.setText(context.getString(R.string.label_order_collected_on_way));
                    trackOrderText.setVisibility(View.VISIBLE);
                    animationView.setVisibility(View.VISIBLE);
                    animationView.setAnimation(R.raw.animation_driving);
                    resetAnimation();
                    break;
            }
        }

        /**
         * Restores the speed and scale that cases 1 and 2 change, so a recycled holder does not
         * keep an enlarged or slowed animation.
         */
        public final void resetAnimation() {
            animationView.setSpeed(1f);
            animationView.setScaleX(1f);
            animationView.setScaleY(1f);
        }
    }
}
