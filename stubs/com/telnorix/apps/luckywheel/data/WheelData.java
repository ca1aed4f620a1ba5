// Stand-in for WheelData of the lucky wheel library (com.telnorix.apps.luckywheel.data), written from the app's callers.
package com.telnorix.apps.luckywheel.data;

import android.graphics.Bitmap;
import android.graphics.Typeface;

/**
 * One slice of a LuckyWheelView. Text may hold several lines ("\n"). The text is drawn in the
 * first text colour; one background colour fills the slice, several make a radial gradient.
 * textFont, icon and iconURL may be null; the stand-in view draws the icon bitmap and does not
 * load iconURL.
 */
public class WheelData {
    private final String text;
    private final int[] textColor;
    private final int[] backgroundColor;
    private final Typeface textFont;
    private final Bitmap icon;
    private final String iconURL;

    public WheelData(String text, int[] textColor, int[] backgroundColor, Typeface textFont, Bitmap icon, String iconURL) {
        this.text = text;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.textFont = textFont;
        this.icon = icon;
        this.iconURL = iconURL;
    }

    public String getText() {
        return text;
    }

    public int[] getTextColor() {
        return textColor;
    }

    public int[] getBackgroundColor() {
        return backgroundColor;
    }

    public Typeface getTextFont() {
        return textFont;
    }

    public Bitmap getIcon() {
        return icon;
    }
}
