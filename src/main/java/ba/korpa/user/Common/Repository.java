/*
 * Wraps the Retrofit calls for saved cards, card payments, promo banners, search and restaurant
 * listings behind one shared instance, and hands every successful result to the default EventBus
 * instead of returning it. Callers get the instance through getInstance, which also records the
 * calling screen's simple class name in a static field. Each method starts an asynchronous enqueue
 * and returns at once, and subscribers receive the posted body by its type. Only HTTP 200 posts
 * anything: banners and search log the user out on 401, and errors thrown inside a callback go to
 * that callback's onFailure, which reports to Crashlytics.
 */
package ba.korpa.user.Common;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import ba.korpa.user.Common.app.App;
import ba.korpa.user.Common.web.APIClient;
import ba.korpa.user.Common.web.APIInterface;
import ba.korpa.user.Models.MonriPaymentConfirmationResponse;
import ba.korpa.user.Models.MonriTransactionResponse;
import ba.korpa.user.Models.PromoBannerPojo;
import ba.korpa.user.Models.RelevanceHotelPojo;
import ba.korpa.user.Models.RemoveSavedCardResponse;
import ba.korpa.user.Models.SearchResponse;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Repository {
    public static final String TAG = Repository.class.getSimpleName();
    /**
     * Every result goes to this process-wide bus, so any subscriber registered for the response
     * type receives it, not only the screen that made the call.
     */
    public EventBus eventBus = EventBus.getDefault();
    public APIInterface apiInterface;
    public static Repository instance = null;
    /**
     * Overwritten on every getInstance call, so it names the most recent caller rather than the
     * one a given request came from.
     */
    public static String currentClassName;

    public Repository() {
        // Builds the Retrofit service once; because getInstanceFor keeps a single instance, all
        // requests share this client.
        apiInterface = APIClient.getApiClient().create(APIInterface.class);
    }

    /**
     * Creates the instance lazily; synchronized so two threads can't both see null and build two.
     * The caller name is updated even when the instance already exists.
     */
    public static synchronized Repository getInstanceFor(Class className) {
        currentClassName = className.getSimpleName();
        if (instance == null) {
            instance = new Repository();
        }
        return instance;
    }

    public static Repository getInstance(Activity activity) {
        return getInstanceFor(activity.getClass());
    }

    public static Repository getInstance(Fragment mFragment) {
        return getInstanceFor(mFragment.getClass());
    }

    public void removeSavedCard(long customerCardId, HashMap<String, String> headers) {
        // The base URL is prefixed with no separator added, so it must end in a slash; card id 42
        // gives a path ending in payment/remove_card/42.
        String url = String.format("%spayment/remove_card/%s", APIClient.getApiUrl(), customerCardId);
        apiInterface.removeSavedCard(url, headers).enqueue(new Callback<RemoveSavedCardResponse>() {
            @Override
            public void onResponse(Call<RemoveSavedCardResponse> call, Response<RemoveSavedCardResponse> response) {

                if (response.code() == 200) {
                    try {
                        RemoveSavedCardResponse removeSavedCardResponse = response.body();
                        // The requested id is written onto the body so a subscriber can tell which
                        // card was removed; the null check guards only this assignment.
                        if (removeSavedCardResponse != null) removeSavedCardResponse.cardId = customerCardId;
                        eventBus.post(removeSavedCardResponse);
                    } catch (Exception e) {
                        // Errors while handling the body go down the same reporting path as
                        // network failures.
                        onFailure(call, e);
                    }
                }
            }

            @Override
            public void onFailure(Call<RemoveSavedCardResponse> call, Throwable t) {
                // Failures post nothing to the bus, so subscribers never hear of them; the error
                // is only recorded and printed.
                FirebaseCrashlytics.getInstance().recordException(t);
                t.printStackTrace();
            }
        });
    }

    public void sendMonriPaymentConfirmationResponse(String data, String cardType, String maskedPan, HashMap<String, String> header) {
        apiInterface.sendMonriPaymentConfirmationResponse(header, data, cardType, maskedPan).enqueue(new Callback<MonriPaymentConfirmationResponse>() {
            @Override
            public void onResponse(Call<MonriPaymentConfirmationResponse> call, Response<MonriPaymentConfirmationResponse> response) {
                if (response.code() == 200) {
                    try {
                        eventBus.post(response.body());
                    } catch (Exception e) {
                        onFailure(call, e);
                    }
                }
            }

            @Override
            public void onFailure(Call<MonriPaymentConfirmationResponse> call, Throwable t) {
                FirebaseCrashlytics.getInstance().recordException(t);
                t.printStackTrace();
            }
        });
    }

    public void createMonriTransaction(String orderId, String amount, HashMap<String, String> headers) {
        apiInterface.createMonriTransaction(headers, orderId, amount).enqueue(new Callback<MonriTransactionResponse>() {
            @Override
            public void onResponse(Call<MonriTransactionResponse> call, Response<MonriTransactionResponse> response) {
                if (response.code() == 200) {
                    try {
                        MonriTransactionResponse transactionResponse = response.body();
                        // Amount and order id from the request are copied onto the result so the
                        // subscriber continues the payment with matching values; a null body makes
                        // these calls throw, which lands in onFailure.
                        transactionResponse.setAmount(amount);
                        transactionResponse.setOrderId(orderId);
                        eventBus.post(transactionResponse);
                    } catch (Exception e) {
                        onFailure(call, e);
                    }
                }
            }

            @Override
            public void onFailure(Call<MonriTransactionResponse> call, Throwable t) {
                FirebaseCrashlytics.getInstance().recordException(t);
                t.printStackTrace();
            }
        });
    }

    public void getPromoBanners(HashMap<String, String> header, int kat, String cityId) {
        apiInterface.getPromoBanners(header, kat, cityId).enqueue(new Callback<List<PromoBannerPojo>>() {
            @Override
            public void onResponse(Call<List<PromoBannerPojo>> call, Response<List<PromoBannerPojo>> response) {
                if (response.code() == 200) {
                    try {
                        eventBus.post(response.body());
                    } catch (Exception e) {
                        onFailure(call, e);
                    }
                } else if (response.code() == 401) {
                    // Which branch of logoutUser runs depends on whether App.getInstance() is an
                    // Activity; for any other context it restarts the app instead of opening the
                    // login screen.
                    new SessionManager(App.getInstance()).logoutUser();
                }
            }

            @Override
            public void onFailure(Call<List<PromoBannerPojo>> call, Throwable t) {
                FirebaseCrashlytics.getInstance().recordException(t);
                t.printStackTrace();
            }
        });
    }

    public void search(String searchQuery, String lat, String lng) {
        apiInterface.getSearchResults(searchQuery, lat, lng).enqueue(new Callback<SearchResponse>() {
            @Override
            public void onResponse(Call<SearchResponse> call, Response<SearchResponse> response) {
                if (response.code() == 200) {
                    try {
                        eventBus.post(response.body());
                    } catch (Exception e) {
                        onFailure(call, e);
                    }
                } else if (response.code() == 401) {
                    new SessionManager(App.getInstance()).logoutUser();
                }
            }

            @Override
            public void onFailure(Call<SearchResponse> call, Throwable t) {
                FirebaseCrashlytics.getInstance().recordException(t);
                t.printStackTrace();
            }
        });
    }

    public void fetchRelevanceRestaurants(HashMap<String, String> paramsMap, ArrayList<String> cuisines, ArrayList<String> relevance, int page,
                                          String latitude, String longitude, HashMap<String, String> headers) {
        // Copied now because currentClassName is static and may change before the response
        // arrives; the copy tags the posted event so subscribers can tell which screen asked.
        String caller = currentClassName;
        HashMap<String, String> latLon = new HashMap<>();
        // Page 0 adds no page parameter and leaves a null paramsMap null; page 2 puts page "2"
        // into the map, creating it if needed, and a map passed in is changed in place.
        if (page != 0) {
            if (paramsMap == null) paramsMap = new HashMap<>();
            paramsMap.put(CONST.Params.page, String.valueOf(page));
        }
        latLon.put(CONST.Params.lat, latitude);
        latLon.put(CONST.Params.lng, longitude);
        // A null cuisines list becomes an empty one, while relevance is passed through as given.
        if (cuisines == null) cuisines = new ArrayList<>();
        apiInterface.getRelevanceRestaurants(headers, paramsMap, cuisines, relevance, latLon).enqueue(new Callback<RelevanceHotelPojo>() {
            @Override
            public void onResponse(Call<RelevanceHotelPojo> call, Response<RelevanceHotelPojo> response) {

                if (response.code() == 200) {
                    try {
                        // The body is wrapped in an event carrying its status and the captured
                        // caller name; a null body throws at getStatus and is reported through
                        // onFailure.
                        eventBus.post(new Events.RelevanceRestaurantsResponse(response.body())
                                .setStatus(response.body().getStatus())
                                .setCaller(caller));
                    } catch (Exception e) {
                        onFailure(call, e);
                    }
                }
            }

            @Override
            public void onFailure(Call<RelevanceHotelPojo> call, Throwable t) {
                FirebaseCrashlytics.getInstance().recordException(t);
                t.printStackTrace();
            }
        });
    }
}
