/*
 * Builds a Retrofit instance for each of three services over one shared OkHttpClient with Gson
 * conversion. Every getter builds a fresh Retrofit and reads its override property at call time,
 * so a property set later affects only clients built afterwards.
 */
package ba.korpa.user.Common.web;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit clients for the app's API, Google's Maps web services and the IP-geolocation service.
 * Each base URL is the production one unless the system property named beside it is set.
 */
public class APIClient {
    public static final String API_URL_PROPERTY = "korpa.api.url";
    public static final String GOOGLE_URL_PROPERTY = "korpa.google.url";
    public static final String IP_API_URL_PROPERTY = "korpa.ipapi.url";

    /**
     * Created once at class load; its connection and thread pools are reused by all three
     * services.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static String getApiUrl() {
        return System.getProperty(API_URL_PROPERTY, "https://shop-one.example/api/");
    }

    public static Retrofit getApiClient() {
        return create(getApiUrl());
    }

    public static Retrofit getGoogleApiClient() {
        return create(System.getProperty(GOOGLE_URL_PROPERTY, "https://maps.googleapis.com/maps/api/"));
    }

    public static Retrofit getIpApiClient() {
        return create(System.getProperty(IP_API_URL_PROPERTY, "http://ip-api.com/"));
    }

    /**
     * Retrofit rejects a base URL that does not end in a slash, so overrides must keep the
     * trailing slash.
     */
    private static Retrofit create(String baseUrl) {
        // A plain Gson: many models carry no @Expose. Answers are handed to the main thread.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
