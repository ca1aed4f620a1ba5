/*
 * Shows home-screen notification cards, each either a bare logo or a looping Lottie animation with
 * title and content text. The notification's id and title choose the variant. Id 102 gives the
 * logo card and id 3 one animation. A title containing either of two fixed phrases gets another
 * animation, and all others get a slightly enlarged third. setData swaps in a new list and
 * refreshes every card.
 */
package ba.korpa.user.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import ba.korpa.user.Models.HomeHeaderResponseV2;
import ba.korpa.user.R;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import java.util.List;

public class NotificationsSlideAdapter extends RecyclerView.Adapter<NotificationsSlideAdapter.NotificationViewHolder> {
    public final static String logTag = "NotificationsSlideAdapter";
    public List<HomeHeaderResponseV2.Notification> notifications;

    public NotificationsSlideAdapter(List<HomeHeaderResponseV2.Notification> notifications) {
        this.notifications = notifications;
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    public void setData(List<HomeHeaderResponseV2.Notification> notifications){
        this.notifications = notifications;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        // Marks the holder as non-recyclable, so it is not returned to the recycled pool for reuse
        // at another position. This keeps an earlier animation, scale or visibility from appearing
        // on a different notification, since the branches below do not reset the scale.
        holder.setIsRecyclable(false);
        // Id 102 hides both the text and the animation, and no title or content is bound for it.
        if(notifications.get(position).getId()==102){
            holder.textLayout.setVisibility(View.GONE);
            holder.animationView.setVisibility(View.GONE);
            holder.logoImage.setVisibility(View.VISIBLE);
        }else {
            holder.textLayout.setVisibility(View.VISIBLE);
            holder.animationView.setVisibility(View.VISIBLE);
            holder.logoImage.setVisibility(View.GONE);
            if(notifications.get(position).getId()==3) {
                holder.animationView.setAnimation(R.raw.emoji_sleeping_2);
            } else if(notifications.get(position).getTitle().toLowerCase().contains("visok broj nar") || notifications.get(position).getTitle().toLowerCase().contains("голем број нар")) {
                holder.animationView.setAnimation(R.raw.emoji_meh_2);
            } else {
                holder.animationView.setAnimation(R.raw.emoji_blushing_2);
                // Only this branch enlarges the animation, to 1.1 times on both axes.
                holder.animationView.setScaleX(1.1f);
                holder.animationView.setScaleY(1.1f);
            }
            // Every animated card loops from the start without end once it begins playing.
            holder.animationView.setRepeatCount(LottieDrawable.INFINITE);
            holder.animationView.setRepeatMode(LottieDrawable.RESTART);
            holder.animationView.playAnimation();
            holder.titleText.setText(notifications.get(position).getTitle());
            holder.contentText.setText(notifications.get(position).getContent());
        }
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notification_card, parent, false);
        return new NotificationViewHolder(view);
    }

    public static class NotificationViewHolder extends RecyclerView.ViewHolder {
        public LottieAnimationView animationView;
        public LinearLayout textLayout;
        public AppCompatTextView titleText;
        public AppCompatTextView contentText;
        public AppCompatImageView logoImage;

        public NotificationViewHolder(View itemView) {
            super(itemView);

            animationView = itemView.findViewById(R.id.animation_view); //animation view

            textLayout = itemView.findViewById(R.id.textLayout);
            titleText = itemView.findViewById(R.id.titleTxt); //title
            contentText = itemView.findViewById(R.id.contentTxt); //content

            logoImage = itemView.findViewById(R.id.cegerkorpa);
        }
    }
}
