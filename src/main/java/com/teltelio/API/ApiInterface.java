/*
 * Declares the app's backend endpoints as a Retrofit interface. Each method maps to a path
 * relative to the base URL of the Retrofit instance that creates it, and returns a Call that runs
 * only when executed or enqueued. Request bodies are the request classes in this package, turned
 * into JSON by the Gson converter, and plain arguments become query parameters. Many calls share a
 * path and differ only by HTTP method, and the guest/ variants take a device token where the
 * signed-in versions take a user id.
 */
package com.teltelio.API;

import com.teltelio.Class.Filter;
import com.teltelio.Class.GooglePayWithStripe;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface ApiInterface {
    /**
     * Login and OTP verification both answer with a UserResponse; OtpVerificationRequest carries
     * the email and password again beside the code.
     */
    @POST("auth/login")
    Call<UserResponse> login(@Body LoginRequest loginRequest);

    @POST("auth/otpVerification")
    Call<UserResponse> otpVerification(@Body OtpVerificationRequest otpVerificationRequest);

    /**
     * Resending the OTP and resetting the password reuse the login body, so a LoginRequest with
     * only email filled still sends an empty password, the org fields and device info.
     */
    @POST("auth/resendOTP")
    Call<StatusResponse> resendOTP(@Body LoginRequest loginRequest);

    @POST("auth/resetPassword")
    Call<StatusResponse> resetPassword(@Body LoginRequest loginRequest);

    @POST("ice/auth/preRegister")
    Call<StatusResponse> preRegister(@Body RegisterRequest registerRequest);

    @POST("ice/auth/register")
    Call<StatusResponse> register(@Body RegisterRequest registerRequest);

    /**
     * Adding a card posts a WorldPayPaymentRequest body, while deleting and listing cards on the
     * same path pass their ids as query parameters.
     */
    @POST("stripe/googlePay")
    Call<StatusResponse> googlePayWithStripe(@Body GooglePayWithStripe googlePayWithStripe);

    @POST("worldpay/card")
    Call<StatusResponse> addWorldPayCard(@Body WorldPayPaymentRequest worldPayPaymentRequest);

    @DELETE("worldpay/card")
    Call<StatusResponse> deleteWorldPayCard(@Query("paymentId") String paymentId);

    @GET("worldpay/card")
    Call<CardListResponse> worldPayCardList(@Query("accountId") int accountId, @Query("time") String time);

    /**
     * getMap reads by org id and filterMap posts a Filter, but both return a MapResponse, so
     * callers can handle either result the same way.
     */
    @GET("map")
    Call<MapResponse> getMap(@Query("orgId") int orgId, @Query("time") String time);

    @POST("filter")
    Call<MapResponse> filterMap(@Body Filter filter);

    @POST("contactUs")
    Call<StatusResponse> contactUs(@Body ContactUsRequest contactUsRequest);

    /**
     * userDetails is overloaded: an int argument makes a GET with userId as a query, and an
     * EditProfileRequest makes a PUT to ice/userDetails.
     */
    @GET("userDetails")
    Call<UserResponse> userDetails(@Query("userId") int userId);

    @PUT("ice/userDetails")
    Call<StatusResponse> userDetails(@Body EditProfileRequest editProfileRequest);

    @PUT("ice/userAdditionalInfo")
    Call<StatusResponse> updateAdditionalInfo(@Body EditProfileRequest editProfileRequest);

    @POST("changePassword")
    Call<StatusResponse> changePassword(@Body ChangePasswordRequest changePasswordRequest);

    /**
     * A POST with no body, so both values travel in the query string; Retrofit leaves out a query
     * parameter whose String value is null, so a null deviceToken is simply absent.
     */
    @POST("logout")
    Call<StatusResponse> logout(@Query("userId") int userId, @Query("deviceToken") String deviceToken);

    @GET("addressList")
    Call<ShippingAddressListResponse> shippingAddressList(@Query("userId") int userId, @Query("time") String time);

    @DELETE("shippingAddress")
    Call<StatusResponse> removeShippingAddress(@Query("addressId") int addressId, @Query("time") String time);

    @GET("evList")
    Call<EVListResponse> evList(@Query("accountId") int accountId, @Query("time") String time);

    /**
     * The ev path serves delete by a query id, while edit and add send the same EVRequest body and
     * are told apart only by PUT and POST.
     */
    @DELETE("ev")
    Call<StatusResponse> deleteEV(@Query("vehicleId") int vehicleId);

    @PUT("ev")
    Call<StatusResponse> editEV(@Body EVRequest evRequest);

    @POST("ev")
    Call<StatusResponse> addEV(@Body EVRequest evRequest);

    @GET("reservation")
    Call<ReservationListResponse> reservationList(@Query("userId") int userId, @Query("orgId") int orgId, @Query("time") String time);

    @GET("favourite")
    Call<FavListResponse> favList(@Query("userId") int userId, @Query("orgId") int orgId, @Query("time") String time);

    @POST("favourite")
    Call<FavResponse> favourite(@Body FavRequest favRequest);

    /**
     * Paged list where start and limit go to the server as given, with no checks here; the same
     * pair appears on rfidList and reviewList.
     */
    @GET("chargingActivity")
    Call<ChargingActivityResponse> chargingActivity(@Query("userId") int userId, @Query("orgId") int orgId,
                                                    @Query("startDate") String startDate, @Query("endDate") String endDate,
                                                    @Query("start") int start, @Query("limit") int limit,
                                                    @Query("time") String time);

    @POST("requestRFIDFOBCard")
    Call<RFIDRequestResponse> requestRFIDFOBCard(@Body RFIDRequest rfidRequest);

    @GET("gridkeyList")
    Call<RFIDListResponse> rfidList(@Query("accountId") int accountId, @Query("orgId") int orgId, @Query("status") String status,
                                    @Query("start") int start, @Query("limit") int limit, @Query("time") String time);

    /**
     * Activating and deactivating a key send the same RFIDStatusChangeRequest body to two
     * different paths.
     */
    @POST("gridKeyActivate")
    Call<StatusResponse> gridKeyActivate(@Body RFIDStatusChangeRequest rfidStatusChangeRequest);

    @POST("gridKeyDeactivate")
    Call<StatusResponse> gridKeyDeactivate(@Body RFIDStatusChangeRequest rfidStatusChangeRequest);

    @GET("gridkeyHistoryList")
    Call<RFIDRequestHistoryResponse> gridkeyHistoryList(@Query("userId") int userId, @Query("time") String time);

    @GET("getStationDetails")
    Call<StationDetailsResponse> getStationDetails(@Query("stationId") int stationId, @Query("userId") int userId, @Query("orgId") int orgId, @Query("time") String time);

    /**
     * Guest form of getStationDetails: deviceToken takes the place of userId and the path gains a
     * guest/ prefix, as with the other guest calls below.
     */
    @GET("guest/getStationDetails")
    Call<StationDetailsResponse> getGuestStationDetails(@Query("stationId") int stationId, @Query("deviceToken") String deviceToken, @Query("orgId") int orgId, @Query("time") String time);

    /**
     * getCard, clearLastPayment and addCard are all GETs taking userId and an identification
     * string; addCardForRegister drops userId and sits under ice/auth/.
     */
    @GET("ice/getCard")
    Call<CardListResponse> getCard(@Query("userId") int userId, @Query("identification") String identification, @Query("time") String time);

    @GET("ice/clearLastPayment")
    Call<StatusResponse> clearLastPayment(@Query("userId") int userId, @Query("identification") String identification, @Query("time") String time);

    @GET("ice/addCard")
    Call<CardListResponse> addCard(@Query("userId") int userId, @Query("identification") String identification, @Query("time") String time);

    @GET("ice/auth/addCard")
    Call<CardListResponse> addCardForRegister(@Query("identification") String identification, @Query("time") String time);

    /**
     * Three ways to add an amount share one WorldPayPaymentRequest body type and differ only by
     * path: with a stored card, without saving the card, and saving it.
     */
    @POST("worldpay/addAmountWithExistingCard")
    Call<StatusResponse> addAmountWithExistingWorldPayCard(@Body WorldPayPaymentRequest worldPayPaymentRequest);

    @POST("worldpay/addAmountWithoutSavingCard")
    Call<StatusResponse> addAmountWithoutSavingCard(@Body WorldPayPaymentRequest worldPayPaymentRequest);

    @POST("worldpay/addAmountWithSavingCard")
    Call<StatusResponse> addAmountWithSavingCard(@Body WorldPayPaymentRequest worldPayPaymentRequest);

    /**
     * autoReload is overloaded: the int, int, String form GETs an AutoReloadResponse, and the
     * AutoReloadRequest form POSTs to the same path.
     */
    @GET("worldpay/autoReload")
    Call<AutoReloadResponse> autoReload(@Query("userId") int userId, @Query("accountId") int accountId, @Query("time") String time);

    @POST("worldpay/autoReload")
    Call<StatusResponse> autoReload(@Body AutoReloadRequest autoReloadRequest);

    @POST("notifyMe")
    Call<StatusResponse> notifyMe(@Body NotifyMeRequest notifyMeRequest);

    /**
     * Signed-in and guest lookups of a station id by reference number take identical parameters
     * and differ only in the guest/ prefix.
     */
    @GET("stationIdFromReferNo")
    Call<StationIDFromRefNoResponse> stationIdFromReferNo(@Query("referNo") String referNo, @Query("orgId") int orgId, @Query("time") String time);

    @GET("guest/stationIdFromReferNo")
    Call<StationIDFromRefNoResponse> guestStationIdFromReferNo(@Query("referNo") String referNo, @Query("orgId") int orgId, @Query("time") String time);

    @GET("searchStation")
    Call<StationListResponse> searchStation(@Query("query") String query, @Query("time") String time);

    /**
     * Latitude and longitude are sent as doubles, which Retrofit writes in their toString form,
     * such as -0.1275.
     */
    @GET("getStationsBasedOnLatLong")
    Call<StationListResponse> getStationsBasedOnLatLong(@Query("lat") double lat, @Query("lng") double lng, @Query("orgId") int orgId, @Query("time") String time);

    /**
     * The session calls come in pairs: the signed-in form keys on userId and phone or on
     * sessionId, and the guest form keys on deviceToken or sessionId.
     */
    @GET("chargingSession")
    Call<ChargingSessionResponse> chargingSession(@Query("userId") int userId, @Query("phone") String phone, @Query("time") String time);

    @GET("guest/chargingSession")
    Call<ChargingSessionResponse> guestChargingSession(@Query("deviceToken") String deviceToken, @Query("time") String time);

    @GET("chargingSessionBasedOnSessionId")
    Call<ChargingSessionResponse> chargingSessionBasedOnSessionId(@Query("sessionId") String sessionId, @Query("time") String time);

    @GET("guest/chargingSessionBasedOnSessionId")
    Call<ChargingSessionResponse> guestChargingSessionBasedOnSessionId(@Query("sessionId") String sessionId, @Query("time") String time);

    @GET("chargingActivityInfo")
    Call<ChargingActivityInfoResponse> chargingActivityInfo(@Query("sessionId") String sessionId, @Query("time") String time);

    @POST("guest/preAuthorizationAmount")
    Call<StatusResponse> preAuthorizationAmount(@Body PreAuthorizationRequest preAuthorizationRequest);

    /**
     * Adding and updating feedback send the same FeedbackRequest to one path by POST and PUT, and
     * both return a FeedbackResponse.
     */
    @POST("feedback")
    Call<FeedbackResponse> addFeedback(@Body FeedbackRequest feedbackRequest);

    @PUT("feedback")
    Call<FeedbackResponse> updateFeedback(@Body FeedbackRequest feedbackRequest);

    /**
     * Reviews are listed by station with start and limit paging; addReview returns a
     * ReviewResponse, while updating and deleting return only a StatusResponse.
     */
    @GET("reviewList")
    Call<RatingAndReviewsResponse> reviewList(@Query("stationId") int stationId, @Query("userId") int userId, @Query("start") int start, @Query("limit") int limit, @Query("time") String time);

    @POST("review")
    Call<ReviewResponse> addReview(@Body ReviewRequest reviewRequest);

    @PUT("review")
    Call<StatusResponse> updateReview(@Body ReviewRequest reviewRequest);

    @DELETE("review")
    Call<StatusResponse> deleteReview(@Query("reviewId") int reviewId);

    @GET("totalStations")
    Call<StationRefIdResponse> stationsRefId(@Query("orgId") int orgId, @Query("time") String time);

    @POST("addPromoCode")
    Call<PromoCodeResponse> addPromoCode(@Body PromoCodeRequest promoCodeRequest);

    @GET("promoCodeHistory")
    Call<PromoCodeHistoryResponse> promoCodeHistory(@Query("userId") int userId, @Query("time") String time);

    /**
     * languageSettings and setSettings both post a SettingsRequest, each to its own path;
     * getSettings reads back by userId and orgId.
     */
    @POST("languageSettings")
    Call<StatusResponse> languageSettings(@Body SettingsRequest settingsRequest);

    @POST("settings")
    Call<StatusResponse> setSettings(@Body SettingsRequest settingsRequest);

    @GET("settings")
    Call<SettingsResponse> getSettings(@Query("userId") int userId, @Query("orgId") int orgId, @Query("time") String time);

    @GET("activeTransactions")
    Call<OCPPActiveTransactionResponse> ocppActiveTransaction(@Query("stationId") int stationId, @Query("userId") int userId, @Query("orgId") int orgId, @Query("time") String time);

    @GET("guest/activeTransactions")
    Call<OCPPActiveTransactionResponse> guestOcppActiveTransaction(@Query("stationId") int stationId, @Query("deviceToken") String deviceToken, @Query("orgId") int orgId, @Query("time") String time);

    @GET("accountBalance")
    Call<AccountBalanceResponse> accountBalance(@Query("userId") int userId, @Query("time") String time);

    /**
     * amount travels as a query value beside the source and target currency codes.
     */
    @GET("info/currencyConvert")
    Call<CurrencyConvertResponse> currencyConvert(@Query("amount") double amount, @Query("currencyFrom") String currencyFrom ,@Query("currencyTo") String currencyTo, @Query("time") String time);

    /**
     * Config fetch decoded into ConfigResponse, whose data holds fees, card prices and the app
     * version.
     */
    @GET("info/config/setting")
    Call<ConfigResponse> getConfig(@Query("userId") int userId, @Query("orgId") int orgId, @Query("timeZone") String timeZone, @Query("deviceType") String deviceType, @Query("time") String time);

    /**
     * getCanton needs a provinceId and getDistrict needs a cantonId, so lookups go province, then
     * canton, then district; all three return a CantonOrDistrictListResponse.
     */
    @GET("ice/auth/province")
    Call<CantonOrDistrictListResponse> getProvince(@Query("time") String time);

    @GET("ice/auth/canton")
    Call<CantonOrDistrictListResponse> getCanton(@Query("provinceId") int provinceId, @Query("time") String time);

    @GET("ice/auth/district")
    Call<CantonOrDistrictListResponse> getDistrict(@Query("cantonId") int cantonId, @Query("time") String time);
}
