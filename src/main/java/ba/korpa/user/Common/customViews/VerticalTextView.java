/*
 * Swaps the measure specs so TextView lays the text out horizontally in the swapped space. onDraw
 * then turns the canvas and draws that layout itself instead of calling TextView's own drawing.
 */
package ba.korpa.user.Common.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view drawn turned by 90 degrees, reading from bottom to top. It is measured with width
 * and height swapped, so a one-line label takes a narrow, tall strip.
 */
public class VerticalTextView extends AppCompatTextView {

    public VerticalTextView(Context context) {
        super(context);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured as a horizontal text in the swapped space, then reported turned.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        // TextView's own onDraw is skipped, so the color and drawable state are set on the paint
        // here for state color lists to take effect.
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();

        canvas.save();
        // The text's left edge goes to the bottom of the view.
        canvas.translate(0, getHeight());
        // Rotating by -90 makes the layout's x axis point up the view and its y axis point right,
        // so the top of the text faces the left edge.
        canvas.rotate(-90);
        // Padding is applied in the turned frame: the left compound padding lifts the text off the
        // bottom edge, and the top padding moves it right from the left edge.
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        getLayout().draw(canvas);
        canvas.restore();
    }
}
