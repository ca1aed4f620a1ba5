// Stand-in for ShimmerRecyclerView (com.cooltechworks.views.shimmer), written from the app's callers.
package com.cooltechworks.views.shimmer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that shows grey placeholder rows from showShimmerAdapter() until
 * hideShimmerAdapter(), which brings back the real adapter. An adapter set while the placeholders
 * show becomes the real one and appears on hideShimmerAdapter().
 */
public class ShimmerRecyclerView extends RecyclerView {
    private static final int PLACEHOLDER_COUNT = 10;

    private final PlaceholderAdapter placeholderAdapter = new PlaceholderAdapter();
    private Adapter<?> realAdapter;
    private boolean showingPlaceholders;

    public ShimmerRecyclerView(@NonNull Context context) {
        super(context);
    }

    /**
     * The attributes go only to RecyclerView, so the library's shimmer XML attributes, such as the
     * demo layout and child count, are never read here.
     */
    public ShimmerRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ShimmerRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showShimmerAdapter() {
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(getContext()));
        }
        showingPlaceholders = true;
        super.setAdapter(placeholderAdapter);
    }

    public void hideShimmerAdapter() {
        if (showingPlaceholders) {
            showingPlaceholders = false;
            super.setAdapter(realAdapter);
        }
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        realAdapter = adapter;
        if (!showingPlaceholders) {
            super.setAdapter(adapter);
        }
    }

    private boolean isHorizontal() {
        LayoutManager layoutManager = getLayoutManager();
        return layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == HORIZONTAL;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Rounded grey boxes: full-width rows in a vertical list, square tiles in a horizontal one.
     */
    private class PlaceholderAdapter extends Adapter<ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each placeholder is a static grey box that is never animated, unlike the library,
            // which inflates its demo layout and runs a shimmer animation over it.
            View row = new View(parent.getContext());
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.rgb(0xE0, 0xE0, 0xE0));
            background.setCornerRadius(dp(8));
            row.setBackground(background);

            MarginLayoutParams params = isHorizontal()
                    ? new LayoutParams(dp(96), dp(96))
                    : new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(72));
            params.setMargins(dp(8), dp(8), dp(8), dp(8));
            row.setLayoutParams(params);
            return new ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return PLACEHOLDER_COUNT;
        }
    }
}
