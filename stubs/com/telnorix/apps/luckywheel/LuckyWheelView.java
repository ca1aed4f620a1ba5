// Stand-in for LuckyWheelView of the lucky wheel library (com.telnorix.apps.luckywheel), written from the app's callers.
package com.telnorix.apps.luckywheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.telnorix.apps.luckywheel.data.WheelData;
import com.telnorix.apps.luckywheel.listener.RotationCompleteListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel with one slice per WheelData, the first slice starting at the top and the others
 * following clockwise, and a fixed pointer at the top. rotateWheel() spins it for a few turns and
 * stops with the target slice under the pointer, then tells the RotationCompleteListener.
 */
public class LuckyWheelView extends View {
    private static final int DEFAULT_SIZE_DP = 300;
    private static final int FULL_TURNS = 5;
    private static final long ROTATION_DURATION_MS = 4000;

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF wheelBounds = new RectF();
    private final RectF iconBounds = new RectF();
    private final Path pointer = new Path();
    private final float defaultTextSize;

    private List<WheelData> wheelData = new ArrayList<>();
    private int target;
    private float textPadding;
    // Clockwise rotation of the wheel in degrees.
    private float rotation;
    private RotationCompleteListener rotationCompleteListener;

    public LuckyWheelView(Context context) {
        this(context, null);
    }

    public LuckyWheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LuckyWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        defaultTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        textPaint.setTextAlign(Paint.Align.RIGHT);
        pointerPaint.setColor(Color.DKGRAY);
    }

    public void setWheelData(List<WheelData> wheelData) {
        this.wheelData = new ArrayList<>(wheelData);
        invalidate();
    }

    /**
     * Index of the slice the next rotateWheel() stops on.
     */
    public void setTarget(int target) {
        this.target = target;
    }

    public void setRotationCompleteListener(RotationCompleteListener rotationCompleteListener) {
        this.rotationCompleteListener = rotationCompleteListener;
    }

    /**
     * Gap in pixels between a slice's text and the wheel's rim.
     */
    public void setTextPadding(float textPadding) {
        this.textPadding = textPadding;
        invalidate();
    }

    public void rotateWheel() {
        float sweep = 360f / wheelData.size();
        // The target slice's centre lies at target * sweep + sweep / 2 clockwise from the top; the
        // wheel must end turned back by that much, after some full turns.
        float stopAngle = (360f - (target * sweep + sweep / 2)) % 360f;
        float extra = ((stopAngle - rotation % 360f) + 360f) % 360f;
        final float end = rotation + FULL_TURNS * 360f + extra;
        final WheelData result = wheelData.get(target);

        ValueAnimator animator = ValueAnimator.ofFloat(rotation, end);
        animator.setDuration(ROTATION_DURATION_MS);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            rotation = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                rotation = end % 360f;
                invalidate();
                if (rotationCompleteListener != null) {
                    rotationCompleteListener.onRotationComplete(result);
                }
            }
        });
        animator.start();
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
        float size = Math.min(width, height);
        float cx = getPaddingLeft() + width / 2;
        float cy = getPaddingTop() + height / 2;
        // The pointer takes the top tenth; the wheel fills the rest.
        float pointerHeight = size * 0.1f;
        float radius = size / 2 - pointerHeight / 2;
        cy += pointerHeight / 2;
        wheelBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);

        if (!wheelData.isEmpty()) {
            float sweep = 360f / wheelData.size();
            canvas.save();
            canvas.rotate(rotation, cx, cy);
            for (int i = 0; i < wheelData.size(); i++) {
                float start = -90f + i * sweep;
                drawSlice(canvas, wheelData.get(i), start, sweep, cx, cy, radius);
            }
            canvas.restore();
        }

        // A triangle above the wheel pointing down at the winning slice.
        float top = cy - radius - pointerHeight;
        pointer.reset();
        pointer.moveTo(cx - pointerHeight / 2, top);
        pointer.lineTo(cx + pointerHeight / 2, top);
        pointer.lineTo(cx, top + pointerHeight * 1.5f);
        pointer.close();
        canvas.drawPath(pointer, pointerPaint);
    }

    private void drawSlice(Canvas canvas, WheelData slice, float start, float sweep, float cx, float cy, float radius) {
        int[] background = slice.getBackgroundColor();
        if (background.length > 1) {
            slicePaint.setShader(new RadialGradient(cx, cy, radius, background, null, Shader.TileMode.CLAMP));
        } else {
            slicePaint.setShader(null);
            slicePaint.setColor(background[0]);
        }
        canvas.drawArc(wheelBounds, start, sweep, true, slicePaint);

        // Turned so the slice's middle points right: the icon sits near the centre and the text
        // runs along the radius up to the rim, less the text padding.
        canvas.save();
        canvas.rotate(start + sweep / 2, cx, cy);

        float iconStart = cx + radius * 0.15f;
        float iconSize = 0;
        if (slice.getIcon() != null) {
            iconSize = radius * 0.2f;
            iconBounds.set(iconStart, cy - iconSize / 2, iconStart + iconSize, cy + iconSize / 2);
            canvas.drawBitmap(slice.getIcon(), null, iconBounds, null);
        }

        String text = slice.getText();
        if (text != null && !text.isEmpty()) {
            String[] lines = text.split("\n");
            int[] textColor = slice.getTextColor();
            textPaint.setColor(textColor.length > 0 ? textColor[0] : Color.BLACK);
            textPaint.setTypeface(slice.getTextFont());
            textPaint.setTextSize(defaultTextSize);

            // The text shrinks until its widest line fits between the icon and the rim.
            float textEnd = cx + radius - textPadding;
            float available = textEnd - (iconStart + iconSize + radius * 0.05f);
            float widest = 0;
            for (String line : lines) {
                widest = Math.max(widest, textPaint.measureText(line));
            }
            if (widest > available && available > 0) {
                textPaint.setTextSize(defaultTextSize * available / widest);
            }

            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            float lineHeight = metrics.descent - metrics.ascent;
            float baseline = cy - lineHeight * lines.length / 2 - metrics.ascent;
            for (String line : lines) {
                canvas.drawText(line, textEnd, baseline, textPaint);
                baseline += lineHeight;
            }
        }
        canvas.restore();
    }
}
