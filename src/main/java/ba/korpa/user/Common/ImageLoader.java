/*
 * Thin static wrappers over Glide that load a URL into an ImageView, tying each request to that
 * view's lifecycle through Glide.with(view).
 */
package ba.korpa.user.Common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;

/**
 * Loads images from URLs into views with Glide.
 */
public class ImageLoader {
    public static void load(ImageView view, String url) {
        Glide.with(view).load(url).into(view);
    }

    public static void load(ImageView view, String url, @DrawableRes int placeholder) {
        // The same drawable shows while the image loads and again if the load fails.
        Glide.with(view).load(url).placeholder(placeholder).error(placeholder).into(view);
    }

    public static void load(ImageView view, String url, RequestListener<Drawable> listener) {
        Glide.with(view).load(url).listener(listener).into(view);
    }

    public static void clearCache(Context context) {
        // Only the in-memory cache is cleared; Glide's disk cache is kept.
        Glide.get(context).clearMemory();
    }
}
