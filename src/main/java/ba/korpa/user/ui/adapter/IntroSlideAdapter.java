/*
 * Supplies intro pages to a ViewPager from three parallel lists: image resource ids, headings and
 * descriptions, all read at the same position. Each page's view is itself the key object the pager
 * tracks, which is what links instantiateItem, isViewFromObject and destroyItem. The adapter also
 * records in isOnHold whether the user's finger is currently down on the pager.
 */
package ba.korpa.user.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.PagerAdapter;

import ba.korpa.user.R;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class IntroSlideAdapter extends PagerAdapter {

    public final static String logTag = "IntroSlideAdapter";
    public LayoutInflater inflater;
    public ArrayList<Integer> images;
    public ArrayList<String> headings;
    public ArrayList<String> descriptions;
    public boolean isOnHold = false;
    public IntroSlideAdapter(Context context, ArrayList<Integer> images, ArrayList<String> headings
            , ArrayList<String> descriptions) {
        this.inflater = LayoutInflater.from(context);
        this.images = images;
        this.headings = headings;
        this.descriptions = descriptions;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // The page count comes from images alone, so headings and descriptions need at least as
        // many entries, or get throws when those pages are built.
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @NotNull
    @Override
    public Object instantiateItem(@NotNull ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.slide, container, false);
        ImageView sliderImg = view.findViewById(R.id.image);
        final AppCompatTextView sliderTitle = view.findViewById(R.id.slider_heading_txt);
        final AppCompatTextView sliderDesc = view.findViewById(R.id.slider_desc_txt);
        sliderImg.setImageResource(images.get(position));
        sliderDesc.setText(descriptions.get(position));
        sliderTitle.setText(headings.get(position));
        container.addView(view, 0);

        // Track whether the user is holding the pager (touch down or move)
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isOnHold = event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE;
                return false;
            }
        });
        return view;
    }
}
