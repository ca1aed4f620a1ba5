// Stand-in for LikeButton of the LikeButton library (com.like), written from the app's callers.
package com.like;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A heart toggle. A tap flips the liked state and tells the OnLikeListener; setLiked changes the
 * state without telling it. Liked draws a filled red heart, not liked a grey outline.
 */
public class LikeButton extends View {
    private static final int DEFAULT_SIZE_DP = 40;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path heart = new Path();
    private boolean liked;
    private OnLikeListener onLikeListener;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LikeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setOnLikeListener(OnLikeListener onLikeListener) {
        this.onLikeListener = onLikeListener;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        invalidate();
    }

    public boolean isLiked() {
        return liked;
    }

    @Override
    public boolean performClick() {
        if (!isEnabled()) {
            return false;
        }
        // The state flips at once with no animation, unlike the LikeButton library, which plays
        // its burst animation when a tap likes the button.
        setLiked(!liked);
        if (onLikeListener != null) {
            if (liked) {
                onLikeListener.liked(this);
            } else {
                onLikeListener.unLiked(this);
            }
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height) * 0.8f;
        float left = getPaddingLeft() + (width - size) / 2;
        float top = getPaddingTop() + (height - size) / 2;

        // Two lobes meeting at the top centre and a point at the bottom centre.
        heart.reset();
        heart.moveTo(left + size / 2, top + size * 0.3f);
        heart.cubicTo(left + size * 0.1f, top - size * 0.1f, left - size * 0.25f, top + size * 0.55f, left + size / 2, top + size);
        heart.cubicTo(left + size * 1.25f, top + size * 0.55f, left + size * 0.9f, top - size * 0.1f, left + size / 2, top + size * 0.3f);
        heart.close();

        paint.setColor(liked ? Color.rgb(0xE5, 0x39, 0x35) : Color.GRAY);
        paint.setStyle(liked ? Paint.Style.FILL : Paint.Style.STROKE);
        canvas.drawPath(heart, paint);
    }
}
