/*
 * Declares the HTTP endpoints the app calls, and Retrofit turns them into a request-building
 * proxy. Each method returns a Call whose response body the configured converter maps to the named
 * type. Most endpoints take a header map plus form fields or query parameters, with relative paths
 * resolved against the base URL of whichever Retrofit instance creates the proxy. A few take a key
 * or target as query or path values instead of headers. Each Call runs once, through execute or
 * enqueue; a retry needs clone().
 */
package ba.korpa.user.Common.web;

import ba.korpa.user.Models.BalancePojo;
import ba.korpa.user.Models.CancellationReasonResponse;
import ba.korpa.user.Models.CheckoutPojo;
import ba.korpa.user.Models.CreditLogPojo;
import ba.korpa.user.Models.CurrentOrderPojo;
import ba.korpa.user.Models.DirectionResults;
import ba.korpa.user.Models.FavResResponse;
import ba.korpa.user.Models.FoodListResponse;
import ba.korpa.user.Models.HistoryResponse;
import ba.korpa.user.Models.HomeHeaderResponse;
import ba.korpa.user.Models.HomeHeaderResponseV2;
import ba.korpa.user.Models.HotelDetailPojo;
import ba.korpa.user.Models.IpApiPojo;
import ba.korpa.user.Models.IsLocalBinResponse;
import ba.korpa.user.Models.LoginPojo;
import ba.korpa.user.Models.MedalsResponse;
import ba.korpa.user.Models.MessagesPojo;
import ba.korpa.user.Models.MonriPaymentConfirmationResponse;
import ba.korpa.user.Models.MonriTransactionResponse;
import ba.korpa.user.Models.OrderAgainResponse;
import ba.korpa.user.Models.OtpPojo;
import ba.korpa.user.Models.PlacesPojo;
import ba.korpa.user.Models.PremiumDataResponse;
import ba.korpa.user.Models.PremiumOrderResponse;
import ba.korpa.user.Models.ProfileUpdateResponse;
import ba.korpa.user.Models.PromoBannerPojo;
import ba.korpa.user.Models.RatingRequest;
import ba.korpa.user.Models.RatingResponse;
import ba.korpa.user.Models.ReferralResponsePojo;
import ba.korpa.user.Models.RelevanceHotelPojo;
import ba.korpa.user.Models.RemoveSavedCardResponse;
import ba.korpa.user.Models.SaveAddressResponse;
import ba.korpa.user.Models.SavedAddressesResponse;
import ba.korpa.user.Models.SearchResponse;
import ba.korpa.user.Models.SendOrderPojo;
import ba.korpa.user.Models.SimpleSuccessPojo;
import ba.korpa.user.Models.SuccessPojo;
import ba.korpa.user.Models.TrackingDetailPojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface APIInterface {
    /**
     * Each map entry becomes one request header. Retrofit throws IllegalArgumentException when the
     * request is built if a key or value is null.
     */
    @GET("get_current_order_status")
    Call<CurrentOrderPojo> getCurrentOrderStatus(@HeaderMap Map<String, String> params);

    /**
     * The trailing '?' leaves an empty query string, which Retrofit extends with key, origin and
     * destination. A null argument leaves its parameter out.
     */
    @GET("directions/json?")
    Call<DirectionResults> polyLines(@Query("key") String key, @Query("origin") String origin, @Query("destination") String destination);

    /**
     * Form-encoded POST: Retrofit percent-encodes each FieldMap entry into one name=value pair in
     * the body. A null key or value in the map throws instead of being skipped.
     */
    @FormUrlEncoded
    @POST("track_order_detail")
    Call<TrackingDetailPojo> getTrackingDetails(@HeaderMap Map<String, String> params, @FieldMap Map<String, String> paramsMap);

    @FormUrlEncoded
    @POST("order_cancel")
    Call<SimpleSuccessPojo> cancelOrder(@HeaderMap Map<String, String> params, @FieldMap Map<String, String> paramsMap);

    @FormUrlEncoded
    @POST("add_delivery_address")
    Call<SaveAddressResponse> addAddress(@HeaderMap Map<String, String> params, @FieldMap Map<String, String> paramsMap);

    /**
     * With encoded = true, Retrofit does not percent-encode these three values, so the caller must
     * encode the typed search text itself; otherwise a raw '&' in it would split the query.
     */
    @GET("place/autocomplete/json")
    Call<PlacesPojo> searchPlaces(@Query(value = "key", encoded = true) String API_KEY, @Query(value = "components", encoded = true) String restrictions, @Query(value = "input", encoded = true) String search);

    /**
     * The fields are declared as HashMap rather than Map, so callers must pass a HashMap instance;
     * getOrderAgainItems below has the same rule for both of its maps.
     */
    @FormUrlEncoded
    @POST("update_profile")
    Call<ProfileUpdateResponse> updateProfile(@HeaderMap Map<String, String> params, @FieldMap HashMap<String, String> paramsMap);

    @FormUrlEncoded
    @POST("order_again")
    Call<OrderAgainResponse> getOrderAgainItems(@HeaderMap HashMap<String, String> params, @FieldMap HashMap<String, String> paramsMap);


    /**
     * With encoded = true, url is inserted verbatim, so "auth/login" becomes two path segments
     * instead of "auth%2Flogin". signIn and sendOtp can therefore reach different endpoints
     * through one declaration, and neither sends a header map.
     */
    @FormUrlEncoded
    @POST("{url}")
    Call<LoginPojo> signIn(@Path(value = "url", encoded = true) String url, @FieldMap Map<String, String> params);


    @FormUrlEncoded
    @POST("{url}")
    Call<OtpPojo> sendOtp(@Path(value = "url", encoded = true) String url, @FieldMap Map<String, String> params);

    /**
     * Only the phone and otp fields go out, with no header map. A null argument drops that field
     * from the body.
     */
    @FormUrlEncoded
    @POST("verify_otp")
    Call<SuccessPojo> verifyOtp(@Field("phone") String telefoon, @Field("otp") String otp);


    @FormUrlEncoded
    @POST("update_favourite")
    Call<SuccessPojo> likeRestaurant(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> paramsMap);

    @GET("get_favourite_list")
    Call<FavResResponse> getFavouriteRestaurants(@HeaderMap HashMap<String, String> headers);



    @GET("get_wallet_amount")
    Call<BalancePojo> getBalance(@HeaderMap HashMap<String, String> params);

    @GET("credit_log")
    Call<CreditLogPojo> getCreditLog(@HeaderMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("enter_credit_code")
    Call<SuccessPojo> enterCreditCode(@HeaderMap HashMap<String, String> params, @Field("code") String code);

    /**
     * A GET has no form body, so the coordinates travel as query parameters. Passing null for
     * either one leaves it out of the URL.
     */
    @GET("get_delivery_address")
    Call<SavedAddressesResponse> getSavedAddresses(@HeaderMap Map<String, String> params, @Query("lat") String lat, @Query("lng") String lng);

    /**
     * FieldMap entries and the named fields share one body. Each ArrayList becomes repeated pairs
     * under its bracketed name, in list order: food_id = ["3","7"] gives food_id[]=3&food_id[]=7,
     * with the brackets sent as %5B%5D. An empty list adds no pairs, and a null String field is
     * left out.
     */
    @FormUrlEncoded
    @POST("checkout")
    Call<CheckoutPojo> checkout(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> paramsMap, @Field("delivery_type") String delivery_type,
                                @Field("promotion_code") String promotion_code, @Field("priority") String priority, @Field("priority_value") String priority_value,
                                @Field("food_id[]") ArrayList<String> food_id, @Field("food_qty[]") ArrayList<String> food_qty, @Field("food_quantity[]") ArrayList<String> food_quantity,
                                @Field("food_quantity_price[]") ArrayList<String> food_quantity_price, @Field("add_ons[]") ArrayList<String> add_ons);


    /**
     * u_lat and u_lng are primitive doubles, so they are always sent, converted with toString:
     * 43.85 becomes "43.85", and an unset 0.0 goes out as "0.0". The String fields such as floor
     * or address_id are left out when null.
     */
    @FormUrlEncoded
    @POST("paynow")
    Call<SendOrderPojo> finalPayment(@HeaderMap Map<String, String> headers,
                                     @FieldMap Map<String, String> paramsMap,
                                     @Field("food_id[]") ArrayList<String> food_id,
                                     @Field("food_qty[]") ArrayList<String> food_qty,
                                     @Field("food_quantity[]") ArrayList<String> food_quantity,
                                     @Field("food_quantity_price[]") ArrayList<String> food_quantity_price,
                                     @Field("add_ons[]") ArrayList<String> add_ons,
                                     @Field("cutlery") String cutlery,
                                     @Field("lat") String lat,
                                     @Field("lng") String lng,
                                     @Field("address") String address,
                                     @Field("address_id") String address_id,
                                     @Field("floor") String floor,
                                     @Field("lift") String lift,
                                     @Field("to_door") String to_door,
                                     @Field("additional_info") String additional_info,
                                     @Field("u_lat") double u_lat,
                                     @Field("u_lng") double u_lng);


    /**
     * The long id is converted with toString, so 42L is sent as address_id=42.
     */
    @FormUrlEncoded
    @POST("delete_delivery_address")
    Call<SuccessPojo> removeAddress(@HeaderMap Map<String, String> headers, @Field("address_id") long id);

    /**
     * Because start is an int, it is always present in the URL. The annotations, not the order of
     * the parameters, decide whether a value becomes a header or a query parameter.
     */
    @GET("order_history")
    Call<HistoryResponse> getOrderHistory(@Query("start") int start, @HeaderMap HashMap<String, String> header);

    @FormUrlEncoded
    @POST("get_banner_info")
    Call<PromoBannerPojo> getBannerInfo(@Field("id") String id, @Field("lat") String user_lat, @Field("lng") String user_lng, @HeaderMap Map<String, String> headers);


    /**
     * One POST can carry both: queryMap entries go into the URL, while paramsMap and the repeated
     * cuisines[] and relevance[] fields go into the form body.
     */
    @FormUrlEncoded
    @POST("get_relevance_restaurant")
    Call<RelevanceHotelPojo> getRelevanceRestaurants(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> paramsMap, @Field("cuisines[]") ArrayList<String> cuisines, @Field("relevance[]") ArrayList<String> relevance, @QueryMap Map<String, String> queryMap);

    @FormUrlEncoded
    @POST("paynow_premium")
    Call<PremiumOrderResponse> premiumPayment(@HeaderMap Map<String, String> headers,
                                              @Field("month") String month, @Field("amount") String amount);

    @FormUrlEncoded
    @POST("premium_cancel")
    Call<SimpleSuccessPojo> premiumCancel(@HeaderMap Map<String, String> headers, @Field("user_id") String user_id);

    @FormUrlEncoded
    @POST("cancel_rating")
    Call<RatingResponse> cancelRating(@HeaderMap HashMap<String, String> header, @Field("id") String id);

    /**
     * This endpoint is not form-encoded: the converter serializes the whole RatingRequest as the
     * request body.
     */
    @POST("order_ratings")
    Call<RatingResponse> setRating(@HeaderMap HashMap<String, String> header, @Body RatingRequest rating);

    /**
     * Call<Void> discards any response body, so callers learn the outcome only from the status
     * code or the failure callback.
     */
    @FormUrlEncoded
    @POST("order_picked")
    Call<Void> setOrderPicked(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);

    @POST
    Call<RemoveSavedCardResponse> removeSavedCard(@Url String url, @HeaderMap HashMap<String, String> header);

    @GET("cancellation_reason")
    Call<CancellationReasonResponse> getCancellationReasons(@HeaderMap Map<String, String> headers);

    @GET("new_user_reward")
    Call<ReferralResponsePojo> getNewUserReward(@HeaderMap HashMap<String, String> header,@Query("address_id")String address_id);

    @GET("json/")
    Call<IpApiPojo> getIpApiData();

    /**
     * The two overloads differ only in path: "json/" has no segment, while here ip fills one
     * segment. Because encoded is not set, reserved characters in ip are percent-encoded.
     */
    @GET("json/{ip}")
    Call<IpApiPojo> getIpApiData(@Path("ip") String ip);

    @FormUrlEncoded
    @POST("single_restaurant")
    Call<HotelDetailPojo> getRestaurantDetails(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> paramsMap);

    @GET("get_messages")
    Call<MessagesPojo> fetchMessages(@HeaderMap Map<String, String> headers, @Query("request_id") String request_id);

    @FormUrlEncoded
    @POST("send_message")
    Call<MessagesPojo> sendMessage(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> paramsMap);

    @GET("logout")
    Call<SuccessPojo> signOut(@HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("new_index")
    Call<HomeHeaderResponse> getHomeHeaderData(@FieldMap Map<String, String> paramsMap, @HeaderMap Map<String, String> headers);

    /**
     * V2 and V3 post the same field and header maps as the first version to different paths, and
     * both decode into HomeHeaderResponseV2.
     */
    @FormUrlEncoded
    @POST("new_index_v2")
    Call<HomeHeaderResponseV2> getHomeHeaderDataV2(@FieldMap Map<String, String> paramsMap, @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("new_index_v3")
    Call<HomeHeaderResponseV2> getHomeHeaderDataV3(@FieldMap Map<String, String> paramsMap, @HeaderMap Map<String, String> headers);

    @POST("korpa_premium")
    Call<PremiumDataResponse> getPremiumData(@HeaderMap HashMap<String, String> header);

    /**
     * amount is a String, so the caller decides its decimal formatting before it is sent.
     */
    @FormUrlEncoded
    @POST("payment/create_transaction")
    Call<MonriTransactionResponse> createMonriTransaction(@HeaderMap HashMap<String, String> header, @Field("order_id") String order_id, @Field("amount") String amount);

    @FormUrlEncoded
    @POST("payment/payment_confirmation")
    Call<MonriPaymentConfirmationResponse> sendMonriPaymentConfirmationResponse(@HeaderMap HashMap<String, String> header, @Field("data") String data, @Field("card_type") String card_type, @Field("masked_pan") String masked_pan);

    /**
     * spin_to is a primitive int, so it is always sent: 3 goes out as spin_to=3.
     */
    @FormUrlEncoded
    @POST("spinner_track")
    Call<SuccessPojo> sendSpinnerInfo(@HeaderMap HashMap<String, String> header, @Field("request_id") String request_id, @Field("spin_to") int spin_to);

    @GET("awards_list")
    Call<MedalsResponse> getMedals(@HeaderMap HashMap<String, String> header);

    /**
     * The response is converted to a List, so the converter must find a collection at the top
     * level of the reply. The int id goes out under the query name kat, and a null city_id is left
     * out.
     */
    @GET("get_promo_banners")
    Call<List<PromoBannerPojo>> getPromoBanners(@HeaderMap HashMap<String, String> header, @Query("kat") int id, @Query("city_id")String city_id);

    @FormUrlEncoded
    @POST("get_food_list")
    Call<FoodListResponse> getRestaurantFoodList(@HeaderMap HashMap<String, String> header, @FieldMap HashMap<String, String> paramsMap);

    /**
     * This request sends no header map, only the search text and coordinates as query parameters.
     */
    @GET("food/search")
    Call<SearchResponse> getSearchResults(@Query("q")String q,@Query("lat")String lat,@Query("lng")String lng);

    /**
     * The local_bin argument is sent under the field name bin, next to order_id.
     */
    @FormUrlEncoded
    @POST("islocalbin")
    Call<IsLocalBinResponse> checkIsLocalBin(@HeaderMap HashMap<String,String>headerMap,@Field("order_id")String order_id,@Field("bin")String local_bin);
}
