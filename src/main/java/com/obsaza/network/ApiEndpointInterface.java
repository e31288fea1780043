/*
 * Declares the Retrofit contract for the app's REST backend: each method maps one HTTP verb and
 * path under the versioned prefix to a Call that Service.getService turns into a live request.
 * Parking spaces, bookings, users, credit cards, devices, notifications, messages and coupons are
 * addressed this way, with ids bound through @Path, filters through @Query and payloads as Gson
 * JsonObject bodies. Responses come back either as raw JsonObject or JsonArray trees for the
 * caller to read or as typed lists that the Gson converter maps onto the model classes. Nothing is
 * sent until a caller executes or enqueues the returned Call.
 */
package com.obsaza.network;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obsaza.model.Booking;
import com.obsaza.model.ParkingSpace;
import com.obsaza.model.PaymentMethod;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiEndpointInterface {
    /**
     * Interface fields are implicitly static final, so this string is a compile-time constant that
     * may be concatenated inside the annotation values below; changing it moves every endpoint to
     * another API version at once.
     */
    String version = "v1_1";

    /**
     * Each path begins with a slash, so Retrofit resolves it against the host of the base URL and
     * drops any path segment the base URL carries.
     */
    @POST("/api/"+version+"/auth/sign_in")
    Call<JsonObject> signIn(@Body JsonObject body);

    @POST("/api/"+version+"/auth/social_sign_in")
    Call<JsonObject> socialSignIn(@Body JsonObject object);

    @POST("/api/"+version+"/auth/sign_up")
    Call<JsonObject> signUp(@Body JsonObject body);

    @POST("/api/"+version+"/auth/reset_password")
    Call<JsonObject> forgotPassword(@Body JsonObject body);

    /**
     * Every filter is passed as a String, and Retrofit leaves out a query parameter whose argument
     * is null, so callers can omit filters such as booking_type.
     */
    @GET("/api/"+version+"/parking_spaces")
    Call<List<ParkingSpace>> getParkingSpaces(@Query("start_time") String startTime, @Query("end_time") String endTime,@Query("lat") String lat,
                                              @Query("lng") String lng , @Query("booking_type") String bookingType);

    @POST("/api/"+version+"/parking_spaces/{id}/check_availability")
    Call<JsonObject> checkAvailability(@Path("id") int psId, @Body JsonObject body);

    @POST("/api/"+version+"/parking_spaces/{id}/bookings")
    Call<JsonObject> postBooking(@Path("id") int psId, @Body JsonObject body);

    @GET("/api/"+version+"/parking_spaces/{id}")
    Call<JsonObject> getParkingSpaceId(@Path("id") int psId);

    @GET("/api/"+version+"/popular_locations")
    Call<JsonArray> getPopularLocations(@Query("region_id") int regionId);

    @GET("/api/"+version+"/parked_locations")
    Call<JsonArray> getParkedLocations();

    @PATCH("/api/"+version+"/users/{id}")
    Call<JsonObject> updateUser(@Path("id") int userId, @Body JsonObject body);

    @GET("/api/"+version+"/users/{id}")
    Call<JsonObject> getUser(@Path("id") int userId);

    @POST("/api/"+version+"/parking_spaces")
    Call<JsonObject> postParkingSpace(@Body JsonObject body);

    @PATCH("/api/"+version+"/parking_spaces/{id}")
    Call<JsonObject> updateParkingSpace(@Path("id") int psId, @Body JsonObject body);

    /**
     * param fills a whole path segment, so the caller's string selects which reservation list the
     * server returns; Retrofit URL-encodes the value.
     */
    @GET("/api/"+version+"/your_reservations/{param}")
    Call<List<Booking>> getReservations(@Path("param") String param);

    /**
     * The action name is part of the URL, so one method covers every booking action the server
     * exposes, and no body is sent.
     */
    @POST("/api/"+version+"/bookings/{id}/actions/{action_name}")
    Call<JsonObject> postActionBooking(@Path("id") String bookingId, @Path("action_name") String actionName);

    @GET("/api/"+version+"/bookings/{id}")
    Call<JsonObject> getBooking(@Path("id") String bookingId);

    @GET("/api/"+version+"/notifications")
    Call<JsonObject> getAllNotifications(@Query("page") int page);

    @GET("/api/"+version+"/notifications/{id}")
    Call<JsonObject> getNotification(@Path("id") int notiId);

    /**
     * This is a GET with no body, so the server-side change is triggered purely by requesting the
     * path.
     */
    @GET("/api/"+version+"/notifications/mark_all_as_read")
    Call<JsonObject> setAllNotificationAsRead();

    @GET("/api/"+version+"/my_parking_spaces")
    Call<List<ParkingSpace>> getMyParkingSpaces();

    @POST("/api/"+version+"/config")
    Call<JsonObject> postConfig(@Body JsonObject jsonObject);

    @POST("/api/"+version+"/parking_spaces/{parking_space_id}/actions/{name}")
    Call<JsonObject> postActionParkingSpace(@Path("parking_space_id") int psId, @Path("name") String name);

    @Multipart
    @POST("/api/"+version+"/parking_spaces/{parking_space_id}/images")
    Call<JsonObject> uploadImageParking(@Path("parking_space_id") int psId,
                                                      @Part MultipartBody.Part file);

    @DELETE("/api/"+version+"/parking_spaces/{parking_space_id}/images/{image_id}")
    Call<JsonObject> deleteImageParking(@Path("parking_space_id") int psId, @Path("image_id") String imagePsId);

    @POST("/api/"+version+"/users/{user_id}/credit_cards")
    Call<JsonObject> createCreditCard(@Path("user_id") int userId, @Body JsonObject body);

    @GET("/api/"+version+"/users/{user_id}/credit_cards")
    Call<List<PaymentMethod>> getCreditCards(@Path("user_id") int userId);

    /**
     * Card ids are Strings while user ids are ints, so the two placeholders take differently typed
     * arguments.
     */
    @DELETE("/api/"+version+"/users/{user_id}/credit_cards/{id}")
    Call<JsonObject> deleteCreditCard(@Path("user_id") int userId, @Path("id") String creditCardId);

    @PATCH("/api/"+version+"/users/{user_id}/credit_cards/{id}")
    Call<JsonObject> setDefaultCard(@Path("user_id") int userId, @Path("id") String creditCardId, @Body JsonObject body);

    @POST("/api/"+version+"/devices")
    Call<JsonObject> postUserDevice(@Body JsonObject body);

    @HTTP(method = "DELETE", path = "/api/"+version+"/devices", hasBody = true)
    Call<JsonObject> deleteUserDevice(@Body JsonObject body);

    /**
     * The type argument is sent as the status query parameter, paged the same way as
     * getAllNotifications.
     */
    @GET("/api/"+version+"/messages")
    Call<JsonObject> getAllMessages(@Query("status") String type, @Query("page") int page);

    @POST("/api/"+version+"/messages/{id}/reply")
    Call<JsonObject> replyMessage(@Path("id") int conversationId, @Body JsonObject body);

    @POST("/api/"+version+"/messages")
    Call<JsonObject> sendMessage(@Body JsonObject body);

    @GET("/api/"+version+"/messages/{id}")
    Call<JsonObject> getConversation(@Path("id") int conversationId);

    @GET("/api/"+version+"/requests_to_book")
    Call<List<Booking>> requestsToBook();

    @POST("/api/"+version+"/parking_spaces/{id}/impressions")
    Call<JsonObject> postImpression(@Path("id") int psId);

    @POST("/api/"+version+"/users/{user_id}/generate_parking_code")
    Call<JsonObject> generateQRCode(@Path("user_id") int userId);

    @GET("/api/"+version+"/owner_incoming_bookings/{param}")
    Call<List<Booking>> getOwnerIncomingBookings(@Path("param") String param);

    @GET("/api/"+version+"/users/invite")
    Call<JsonObject> getInvite();

    @POST("/api/"+version+"/coupons")
    Call<JsonObject> postCoupon(@Body JsonObject body);

    @GET("/api/"+version+"/coupons")
    Call<JsonObject> getCoupons();

    /**
     * Same multipart rule as uploadImageParking: the avatar Part must carry its own field name and
     * media type.
     */
    @Multipart
    @POST("/api/"+version+"/users/{id}/upload")
    Call<JsonObject> uploadUserAvatar(@Path("id") int userId,
                                      @Part MultipartBody.Part avatar);

    @POST("/api/"+version+"/users/{user_id}/digital_parking_pass")
    Call<JsonObject> digitalParkingPass(@Path("user_id") int userId);

    @POST("/api/"+version+"/users/{user_id}/verify_phone_code")
    Call<JsonObject> verifyPhoneCode(@Path("user_id") int userId, @Body JsonObject body);

    @POST("/api/"+version+"/users/{user_id}/resend_phone_code")
    Call<JsonObject> resendPhoneCode(@Path("user_id") int userId);

}
