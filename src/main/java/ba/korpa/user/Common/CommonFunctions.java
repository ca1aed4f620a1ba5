/*
 * Static helpers shared across the app for formatting prices, phone numbers and dates, converting
 * JSON and drawables, styling dialogs and snackbars with the app's fonts, showing toasts, checking
 * connectivity and GPS, and restarting the app. Most methods stand alone. getFormattedPrice builds
 * on decimalFormat and priceFormat, and formatPhoneNumber reads the area code held in CONST.
 * Failures in toasts and date parsing are logged to Crashlytics and swallowed instead of thrown.
 */
package ba.korpa.user.Common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import ba.korpa.user.R;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonFunctions {
    public static final String logTag = "CommonFunctions";
    /**
     * One Gson instance serves both fromJson and toJson; Gson keeps no per-call state, so it can
     * be shared between threads.
     */
    public static final Gson gson = new Gson();
    /**
     * The pattern has no mandatory integer digit, so values below 1 lose their leading zero (0.5
     * gives ".50") and zero gives ".00"; decimalFormat and getFormattedPrice patch both cases. The
     * decimal separator follows the default locale, which applyLocale can change at runtime.
     */
    public static final DecimalFormat priceFormat = new DecimalFormat("##.00"); // currency format

    public static String decimalFormat(double value) {
        // Zero is special-cased because the pattern alone would render it as ".00".
        if (value == 0) return "0.00";
        // A locale with a comma separator turns 12.5 into "12,50", and the replace makes it
        // "12.50". There is no grouping, because the pattern has no grouping comma.
        return priceFormat.format(value).replace(",", ".");
    }

    public static int dpToPx(int dp) {
        // Uses the system display density, not a Context's, and truncates: 5 dp at density 2.75 is
        // 13.75, which becomes 13 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Loads the resource as a Drawable and renders it. Only when that lookup yields null does it
     * fall back to decoding the resource directly as a bitmap.
     */
    public static Bitmap drawableToBitmap(Context context, @DrawableRes int drawableRes) {
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), drawableRes, null);
        if (drawable != null) {
            return drawableToBitmap(drawable);
        } else {
            return BitmapFactory.decodeResource(context.getResources(), drawableRes);
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable already holds a bitmap, and that bitmap is returned as is, so the
        // caller shares it with the drawable.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        // Any other drawable is drawn at its intrinsic size onto a new ARGB_8888 bitmap, with its
        // bounds set first so it fills the whole canvas.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Sets the bold app font on the title and all three buttons, and the regular font on the
     * message. Any lookup can come back null, for example when the dialog has no such button, so
     * each assignment is guarded.
     */
    public static void fixFont(AlertDialog alert) {
        TextView alertTitle = alert.findViewById(R.id.alertTitle);
        TextView alertMessage = alert.findViewById(android.R.id.message);
        TextView buttonPositive = alert.findViewById(android.R.id.button1);
        TextView buttonNegative = alert.findViewById(android.R.id.button2);
        TextView buttonNeutral = alert.findViewById(android.R.id.button3);

        if (null != alertTitle)
            alertTitle.setTypeface(ResourcesCompat.getFont(alert.getContext(), R.font.gilroy_bold));

        if (null != alertMessage)
            alertMessage.setTypeface(ResourcesCompat.getFont(alert.getContext(), R.font.gilroy_regular));

        if (null != buttonNeutral) // set for alert,if buttonNeutral is not null.
            buttonNeutral.setTypeface(ResourcesCompat.getFont(alert.getContext(), R.font.gilroy_bold));

        if (null != buttonPositive) // set for alert,if buttonPositive is not null.
            buttonPositive.setTypeface(ResourcesCompat.getFont(alert.getContext(), R.font.gilroy_bold));

        if (null != buttonNegative) // set for alert,if buttonNegative is not null.
            buttonNegative.setTypeface(ResourcesCompat.getFont(alert.getContext(), R.font.gilroy_bold));
    }

    /**
     * Reduces a number to digits with the area code in front, and null or empty input returns "".
     * With area code AC, "061 234-567" becomes "061234567", which starts with 0 and yields AC +
     * "61234567". The 8-digit "61234567" yields AC + "61234567". AC + "061234567" has its first
     * "0" character removed. Any other string of 9 or more digits is returned unchanged.
     */
    public static String formatPhoneNumber(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            String formattedPhone = phone.replaceAll("[^0-9]", ""); // remove all non digit characters

            if (formattedPhone.startsWith("0")) {
                return CONST.phoneAreaCode + formattedPhone.replaceFirst("0", "");
            } else if (!formattedPhone.startsWith("0") && formattedPhone.length() < 9) {
                return CONST.phoneAreaCode + formattedPhone;
            } else if (formattedPhone.startsWith(CONST.phoneAreaCode + "0")) {
                return formattedPhone.replaceFirst("0", "");
            }

            return formattedPhone;
        }

        return "";
    }

    public static <T> T fromJson(String json, Class<T> aClass) {
        return gson.fromJson(json, aClass);
    }

    /**
     * getDateFromString("2017-06-30T17:27:53.000Z", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "dd.MM.yyyy")
     * getDateFromString("2017-06-30T19:27:46", "yyyy-MM-dd'T'HH:mm:ss", "dd.MM.yyyy")
     * getDateFromString("2017-06-30T19:27:46", "yyyy-MM-dd'T'HH:mm:ss", "dd.MM.yyyy HH:mm")
     * getDateFromString("2017-06-30T17:27:53.000Z", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "dd MMM yyyy") // get month's name
     * getDateFromString("2017-06-30T17:27:53.000Z", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "dd MMMM")
     * getDateFromString("13. 09. 2018. 18:41", "dd. MM. yyyy. HH:mm", "dd.MM.yyyy - HH:mm")
     */
    public static String getDateFromString(String datetime, String inputPattern, String outputPattern) {
        // English is fixed for both formats, so month names such as "MMM" parse and print in
        // English whatever the app language.
        Locale locale = Locale.ENGLISH;
        // The formatters are created on each call because SimpleDateFormat holds mutable parsing
        // state and must not be shared between threads.
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, locale);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, locale);
        Date date; // parsed output date
        String str = null; // output date in outputPattern format

        try {
            date = inputFormat.parse(datetime);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            // On a pattern mismatch the raw input is attached to the Crashlytics report and the
            // method returns null, so callers must handle a null result.
            FirebaseCrashlytics.getInstance().log(String.format("dateString [%s]", datetime));
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return str;
    }


    public static String getFormattedPrice(String strPrice) {
        // Strings that Utils.isNumber rejects, such as a weight with a unit, pass through
        // untouched. Numeric ones are parsed and formatted as prices.
        if (!Utils.isNumber(strPrice)) // if is not a number (for example number + kg)
            return strPrice;
        else
            return getFormattedPrice(Double.parseDouble(strPrice));
    }


    public static String getFormattedPrice(double price) {
        String zero = "";
        // Adds the leading zero the pattern omits, so 0.5 formats as ".50" and becomes "0.50".
        // Zero and values of 1 or more need no prefix.
        if (price > 0 && price < 1)
            zero = "0";

        return String.format("%s%s", zero, decimalFormat(price));
    }

    /**
     * \u010d => c
     * \u0107 => c
     * \u0161 => s
     * \u017e => z
     * \u0111 => d
     */

    public static String invalidateLatinLetters(String word) {
        // Maps each listed diacritic letter, upper and lower case, to its plain base letter; every
        // other character is kept, and a null word throws NullPointerException.
        return word
                .replace("Š", "S")
                .replace("š", "s")
                .replace("Ž", "Z")
                .replace("ž", "z")
                .replace("Ć", "C")
                .replace("ć", "c")
                .replace("Č", "C")
                .replace("č", "c")
                .replace("Đ", "D")
                .replace("đ", "d");
    }

    public static boolean isGPSEnabled(Context mContext) {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        // Reports only whether the GPS provider is switched on, not whether a location fix is
        // available.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // With no active network, getActiveNetworkInfo returns null, which counts as disconnected.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        return isConnected;
    }

    public static boolean isValidEmail(CharSequence target) {
        // Null and empty input are rejected here because the pattern matcher needs a non-null
        // sequence.
        if (TextUtils.isEmpty(target))
            return false;

        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static void longToast(Context mContext, String text) {
        try {
            // The application context keeps the toast independent of an activity that may be
            // finishing. Any failure to show it is reported with its text and swallowed.
            Toast.makeText(mContext.getApplicationContext(), text, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(String.format("text [%s]", text));
            FirebaseCrashlytics.getInstance().recordException(e);

            e.printStackTrace();
        }
    }

    public static void restart(Context context) {
        // Starts the launcher activity in a fresh task that clears the old one, then ends the
        // process with status 0 so all static state, CONST included, starts over. The start has to
        // come first, since nothing runs after exit.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName componentName = intent.getComponent();
        Intent mainIntent = Intent.makeRestartActivityTask(componentName);
        context.startActivity(mainIntent);
        Runtime.getRuntime().exit(0);
    }

    public static void shortToast(Context mContext, String text) {
        try {
            Toast.makeText(mContext.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(String.format("text [%s]", text));
            FirebaseCrashlytics.getInstance().recordException(e);

            e.printStackTrace();
        }
    }

    public static void showSnackBarAlert(Activity activity, String message) {
        View rootView = activity.getWindow().getDecorView().getRootView();
        Snackbar snackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_LONG);
        View snackBar = snackbar.getView();

        // set red color
        snackBar.setBackgroundColor(0xFFFF4444);

        // set padding to 5dp
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int paddingPx = (int) (5 * metrics.density);
        snackBar.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);

        // set snackbar 25dp under the top margin and match parent
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackBar.getLayoutParams();
        int marginTopPx = (int) (25 * metrics.density);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Gravity TOP with a 25 dp top margin moves the bar from its usual bottom position to just
        // below the top edge.
        params.gravity = Gravity.TOP;
        params.topMargin = marginTopPx;
        snackBar.setLayoutParams(params);

        // center align text and make color white
        TextView textView = snackBar.findViewById(R.id.snackbar_text);
        textView.setTypeface(ResourcesCompat.getFont(activity, R.font.gilroy_bold));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);

        snackbar.show();
    }

    public static void showSnackBarInfo(Activity activity, String message) {
        // Unlike the alert, this bar attaches to the content view and keeps the default position
        // and text style, changing only the background colour.
        View rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        Snackbar snackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_LONG);
        View snackBar = snackbar.getView();

        // set main color
        snackBar.setBackgroundColor(ContextCompat.getColor(activity, R.color.main_color));

        snackbar.show();
    }


    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * Returns the current Wi-Fi signal level on a scale of 5 levels.
     */
    public int getWifiLevel(Context mContext) {
        // This is an instance method, so it needs a CommonFunctions object. calculateSignalLevel
        // maps the current RSSI into levels 0 to 4, with 4 the strongest.
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int numberOfLevels = 5;
        int level = WifiManager.calculateSignalLevel(wifiManager.getConnectionInfo().getRssi(), numberOfLevels);
        wifiManager.getWifiState();

        return level;
    }
}
