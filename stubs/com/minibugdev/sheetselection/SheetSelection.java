// Stand-in for SheetSelection of the sheet selection library (com.minibugdev.sheetselection), written from the app's callers.
package com.minibugdev.sheetselection;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom sheet that lists the items with the selected position checked. Tapping a row calls the
 * listener with that item and its position, then dismisses the sheet.
 */
public class SheetSelection extends BottomSheetDialog {

    /**
     * Called with the tapped item and its position. The return value is not used.
     */
    public interface OnItemClickListener {
        Void onItemClick(SheetSelectionItem item, int position);
    }

    private SheetSelection(Builder builder) {
        super(builder.context);
        Context context = getContext();

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(0, dp(8), 0, dp(8));

        if (builder.showDraggedIndicator) {
            View indicator = new View(context);
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(Color.LTGRAY);
            shape.setCornerRadius(dp(2));
            indicator.setBackground(shape);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(32), dp(4));
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.bottomMargin = dp(8);
            content.addView(indicator, params);
        }

        if (builder.title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(builder.title);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setTextSize(18);
            titleView.setPadding(dp(16), dp(8), dp(16), dp(8));
            content.addView(titleView);
        }

        // The platform's single-choice mark shows which row is selected.
        TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.listChoiceIndicatorSingle});
        int checkMark = attributes.getResourceId(0, 0);
        attributes.recycle();

        for (int i = 0; i < builder.items.size(); i++) {
            final SheetSelectionItem item = builder.items.get(i);
            final int position = i;
            CheckedTextView row = new CheckedTextView(context);
            row.setText(item.value);
            row.setTextSize(16);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setMinHeight(dp(48));
            row.setPadding(dp(16), 0, dp(16), 0);
            row.setCompoundDrawablePadding(dp(16));
            if (item.icon != null) {
                row.setCompoundDrawablesRelativeWithIntrinsicBounds(item.icon, 0, 0, 0);
            }
            if (checkMark != 0) {
                row.setCheckMarkDrawable(checkMark);
            }
            row.setChecked(position == builder.selectedPosition);
            row.setOnClickListener(v -> {
                if (builder.onItemClickListener != null) {
                    builder.onItemClickListener.onItemClick(item, position);
                }
                dismiss();
            });
            content.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(content);
        setContentView(scrollView);
    }

    private int dp(int value) {
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private List<SheetSelectionItem> items = new ArrayList<>();
        private int selectedPosition = -1;
        private boolean showDraggedIndicator;
        private OnItemClickListener onItemClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder items(List<SheetSelectionItem> items) {
            this.items = items;
            return this;
        }

        /**
         * The row shown as selected; -1 (the default) selects none.
         */
        public Builder selectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            return this;
        }

        public Builder showDraggedIndicator(boolean showDraggedIndicator) {
            this.showDraggedIndicator = showDraggedIndicator;
            return this;
        }

        public Builder onItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
            return this;
        }

        public SheetSelection show() {
            SheetSelection sheet = new SheetSelection(this);
            sheet.show();
            return sheet;
        }
    }
}
