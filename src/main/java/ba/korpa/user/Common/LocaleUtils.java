/*
 * Chooses and applies the app's display language. initialize fills CONST from the saved session,
 * or, when nothing is saved, asks an IP geolocation service for the country and picks Bosnian,
 * Macedonian or English. applyLocale switches both the default Locale and the resource
 * configuration. formatLang and formatLangForApi translate between the codes the API uses and the
 * locale codes used here.
 */
package ba.korpa.user.Common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import ba.korpa.user.Common.web.APIClient;
import ba.korpa.user.Common.web.APIInterface;
import ba.korpa.user.Models.IpApiPojo;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LocaleUtils {
    public static final String logTag = "LocaleUtils";
    /**
     * These are locale codes as used in the app; the API uses "ba", "mk" and "al" instead, as
     * formatLang shows.
     */
    public static final String BOSNIAN = "bs";
    public static final String MACEDONIAN = "mkd";
    public static final String ALBANIAN = "sq"; // sqi
    public static final String ENGLISH = "en"; // ENGLISH

    public static void setAppLanguage(Context context, String language) {
        applyLocale(context, language);
    }


    public static void applyLocale(Context context, String language) {
        Locale localeToSwitchTo = new Locale(language);

        // Setting the default Locale as well makes Locale-dependent code, such as number and date
        // formatting, follow the chosen language.
        Locale.setDefault(localeToSwitchTo);

        Resources resources = context.getResources();

        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        configuration.locale = localeToSwitchTo;

        // The configuration object is changed in place and written back, which updates only this
        // context's resources.
        resources.updateConfiguration(configuration, displayMetrics);
    }

    /**
     * Converts an API code to a locale code, so "mk" becomes "mkd"; unknown codes pass through
     * unchanged and null returns null. formatLangForApi reverses the three mapped codes, so "mkd"
     * round-trips to "mk".
     */
    public static String formatLang(String language) {
        if (language == null) return null;
        switch (language) {
            case "ba":
                language = BOSNIAN; // "bs"
                break;
            case "mk":
                language = MACEDONIAN; // "mkd"
                break;
            case "al":
                language = ALBANIAN; // sq
                break;
        }

        return language;
    }

    public static String formatLangForApi(String language) {
        if (language == null) return null;
        switch (language) {
            case BOSNIAN:
                language = "ba";
                break;
            case MACEDONIAN:
                language = "mk";
                break;
            case ALBANIAN:
                language = "al";
                break;
        }

        return language;
    }


    public static void initialize(Context context) {
        // A CONST.appLanguage that is already set takes precedence and is simply applied.
        // Otherwise the saved session language is tried, then an IP lookup.
        if (CONST.appLanguage.isEmpty()) {
            SessionManager sessionManager = new SessionManager(context);
            String appLang = sessionManager.getLanguage();

            if (appLang.isEmpty()) {
                if (CommonFunctions.isNetworkAvailable(context)) {
                    APIInterface apiService = APIClient.getIpApiClient().create(APIInterface.class);
                    Call<IpApiPojo> call = apiService.getIpApiData();

                    // The callback runs after initialize has returned, so until it fires the
                    // locale stays as it was.
                    call.enqueue(new Callback<IpApiPojo>() {
                        @Override
                        public void onResponse(Call<IpApiPojo> call, Response<IpApiPojo> response) {
                            try {
                                IpApiPojo data = response.body();

                                if (data != null) {
                                    // The country name is lowercased and matched by substring, so
                                    // "Bosnia and Herzegovina" gives bs and "North Macedonia"
                                    // gives mkd. Any other country, Albania included, gives
                                    // English.
                                    String retrievedAppLanguage = data.getCountry().toLowerCase();
                                    String finalAppLanguage = ENGLISH;

                                    if (retrievedAppLanguage.contains("bosnia"))
                                        finalAppLanguage = BOSNIAN;
                                    else if (retrievedAppLanguage.contains("macedonia"))
                                        finalAppLanguage = MACEDONIAN;

                                    // Only a successful lookup stores its choice. The English
                                    // fallbacks below apply without saving, so the lookup runs
                                    // again on the next start.
                                    sessionManager.setLanguage(finalAppLanguage);

                                    setAppLanguage(context, finalAppLanguage);
                                } else {
                                    setAppLanguage(context, ENGLISH);
                                }
                            } catch (Exception e) {
                                // Any exception while reading the body, such as a null country,
                                // goes to onFailure, so it also falls back to English and is
                                // recorded.
                                onFailure(call, e);
                            }
                        }

                        @Override
                        public void onFailure(Call<IpApiPojo> call, Throwable t) {
                            setAppLanguage(context, ENGLISH);
                            FirebaseCrashlytics.getInstance().recordException(t);
                            t.printStackTrace();
                        }
                    });
                } else {
                    // When offline, English is applied at once and nothing is saved.
                    applyLocale(context, ENGLISH);
                }
            } else {
                // A saved language is restored into CONST together with the saved currency,
                // country code and phone area code. formatPhoneNumber later reads that area code.
                CONST.appLanguage = appLang;
                CONST.currency = sessionManager.getCurrency();
                CONST.countryCode = sessionManager.getCountryCode();
                CONST.phoneAreaCode = sessionManager.getPhoneAreaCode();
            }
        } else {
            applyLocale(context, CONST.appLanguage);
        }
    }

    public static void initialize(Context context, String language) {
        applyLocale(context, language);
    }
}
