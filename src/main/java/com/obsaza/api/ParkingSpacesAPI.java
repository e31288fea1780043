/*
 * Wraps the parking-space endpoints of the backend. Each request method gets a Retrofit call from
 * Service.getService(), enqueues it asynchronously and reports back through one of the nested
 * callback interfaces. Every handler follows the same three-way rule: a 2xx status gives onSuccess
 * with the parsed body, and any other status gives onError with the body parsed by ErrorUtils. A
 * transport failure, or any exception thrown while handling the reply, gives onFailure after
 * logging it and recording it in Crashlytics. patchUpdateWithDialog builds on patchData to send
 * the shared App.myParkingSpace and store the server's copy back into it, while the static price
 * helpers only read an already fetched ParkingSpace.
 */
package com.obsaza.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obsaza.App;
import com.obsaza.model.Image;
import com.obsaza.model.ParkingSpace;
import com.obsaza.network.Service;
import com.obsaza.util.ErrorUtils;
import com.obsaza.util.Utils;

import io.branch.referral.Branch;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds only static methods and callback interfaces and keeps no state of its own; the only state
 * shared across calls is App.myParkingSpace, which patchUpdateWithDialog both reads and replaces.
 */
public class ParkingSpacesAPI {

    /**
     * Fetches one parking space by id. Unlike the other request methods here, which return void,
     * it returns the enqueued Call, so the caller can keep it and cancel it.
     */
    public static Call getParkingId(int id, VolleyCallback2 callback){
        Call<JsonObject> call = Service.getService().getParkingSpaceId(id);
        call.enqueue(new Callback<JsonObject>(){
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    // isSuccessful is true only for HTTP 2xx codes; every other status goes to the
                    // else branch, and the caller gets no ParkingSpace.
                    if (response.isSuccessful()) {
                        // The body is already a Gson JsonObject, so fromJson maps that tree
                        // straight onto ParkingSpace; pretty printing only shapes toJson output
                        // and changes nothing here.
                        Gson gson = new GsonBuilder().setPrettyPrinting().create();
                        ParkingSpace parkingSpace = gson.fromJson(response.body(),ParkingSpace.class);
                        callback.onSuccess(parkingSpace);

                    } else {
                        com.obsaza.model.APIError apiError = ErrorUtils.parseError(response);
                        callback.onError(apiError);
                    }
                } catch (Exception e){
                    //Log exception to console and report to crashlytics
                    String message = "Exception: " + e.getMessage();
                    // The try block also covers the caller's onSuccess and onError, so an
                    // exception thrown by the caller's own code ends here too, and that caller
                    // then also receives onFailure. A null body on a 2xx reply ends here as well.
                    Log.e("Obsaza", message);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    callback.onFailure();
                }

            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Retrofit calls this for transport problems such as no connection, a timeout or a
                // cancelled call, never for HTTP error statuses. It ends in the same onFailure as
                // the catch above, so callers cannot tell the two apart.
                String message = "onFailure: " + t.getMessage();
                Log.e("Obsaza", message);
                FirebaseCrashlytics.getInstance().recordException(t);
                callback.onFailure();
            }
        });
        return call;
    }
    /**
     * Parking spaces around lat/lng (nearest first) for the window startTime..endTime, in the
     * "yyyy-MM-dd HH:mm:ss" form. bookingType is "booking" (free in the window) or "park_now".
     * A null lat/lng is left out of the query.
     */
    public static void getParkingSpaces(String startTime, String endTime, String lat, String lng, String bookingType, VolleyCallback callback){
        Call<List<ParkingSpace>> call = Service.getService().getParkingSpaces(startTime, endTime, lat, lng, bookingType);
        call.enqueue(new Callback<List<ParkingSpace>>(){
            @Override
            public void onResponse(Call<List<ParkingSpace>> call, Response<List<ParkingSpace>> response) {
                try {
                    if (response.isSuccessful()) {
                        // The list is handed on as Retrofit's converter built it, in the server's
                        // order; a 2xx reply with no body passes null to onSuccess.
                        callback.onSuccess(response.body());
                    } else {
                        com.obsaza.model.APIError apiError = ErrorUtils.parseError(response);
                        callback.onError(apiError);
                    }
                } catch (Exception e){
                    //Log exception to console and report to crashlytics
                    String message = "Exception: " + e.getMessage();
                    Log.e("Obsaza", message);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    callback.onFailure();
                }

            }
            @Override
            public void onFailure(Call<List<ParkingSpace>> call, Throwable t) {
                String message = "onFailure: " + t.getMessage();
                Log.e("Obsaza", message);
                FirebaseCrashlytics.getInstance().recordException(t);
                callback.onFailure();
            }
        });
    }

    /**
     * Creates a parking space from a JSON body the caller built, and parses the reply as a
     * ParkingSpace.
     */
    public static void postData(JsonObject postObject, VolleyCallback2 callback) {
        Call<JsonObject> call = Service.getService().postParkingSpace(postObject);
        call.enqueue(new Callback<JsonObject>(){
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.isSuccessful()) {
                        // The Branch action is recorded before the body is parsed, so a parse
                        // failure still leaves the action recorded while the caller receives
                        // onFailure. Branch is given the application context that FacebookSdk
                        // holds.
                        Branch branch = Branch.getInstance(FacebookSdk.getApplicationContext());
                        branch.userCompletedAction("listed a parking space");
                        Gson gson = new GsonBuilder().setPrettyPrinting().create();
                        ParkingSpace parkingSpace = gson.fromJson(response.body(),ParkingSpace.class);
                        callback.onSuccess(parkingSpace);

                    } else {
                        com.obsaza.model.APIError apiError = ErrorUtils.parseError(response);
                        callback.onError(apiError);
                    }
                } catch (Exception e){
                    //Log exception to console and report to crashlytics
                    String message = "Exception: " + e.getMessage();
                    Log.e("Obsaza", message);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    callback.onFailure();
                }

            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                String message = "onFailure: " + t.getMessage();
                Log.e("Obsaza", message);
                FirebaseCrashlytics.getInstance().recordException(t);
                callback.onFailure();
            }
        });
    }

    /**
     * Sends patchObject for the space with this id and parses the reply as the updated
     * ParkingSpace; patchUpdateWithDialog relies on that reply to refresh App.myParkingSpace.
     */
    public static void patchData(int id, JsonObject patchObject, VolleyCallback2 callback){
        Call<JsonObject> call = Service.getService().updateParkingSpace(id, patchObject);
        call.enqueue(new Callback<JsonObject>(){
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.isSuccessful()) {
                        Gson gson = new GsonBuilder().setPrettyPrinting().create();
                        ParkingSpace parkingSpace = gson.fromJson(response.body(),ParkingSpace.class);
                        callback.onSuccess(parkingSpace);
                    } else {
                        com.obsaza.model.APIError apiError = ErrorUtils.parseError(response);
                        callback.onError(apiError);
                    }
                } catch (Exception e){
                    //Log exception to console and report to crashlytics
                    String message = "Exception: " + e.getMessage();
                    Log.e("Obsaza", message);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    callback.onFailure();
                }

            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                String message = "onFailure: " + t.getMessage();
                Log.e("Obsaza", message);
                FirebaseCrashlytics.getInstance().recordException(t);
                callback.onFailure();
            }
        });
    }

    /**
     * Precondition: App.myParkingSpace must be set, with a non-null type of property and a
     * location list of at least two entries, because these are read without null checks. The
     * caller's callback runs only after the dialog has been dismissed.
     */
    public static void patchUpdateWithDialog(final Activity activity, VolleyCallback4 callback){
        // The dialog is indeterminate and cannot be cancelled, so the user waits until one of the
        // three callback branches below dismisses it.
        final ProgressDialog loadingDialog = ProgressDialog.show(activity, "Saving", "Please wait...", true, false);
        ParkingSpace parkingSpace = App.myParkingSpace;

        // Every editable field is written, so the server receives the whole current state of
        // App.myParkingSpace, not only the values that changed.
        JsonObject patchObject = new JsonObject();
        patchObject.addProperty("type_of_property_id",
                parkingSpace.getTypeOfProperty().getId());
        patchObject.addProperty("available_spaces",
                parkingSpace.getAvailableSpaces());
        patchObject.addProperty("street",
                parkingSpace.getStreet());
        patchObject.addProperty("city",
                parkingSpace.getCity());
        patchObject.addProperty("country",
                parkingSpace.getCountry());
        patchObject.addProperty("address_number",
                parkingSpace.getAddressNumber());
        patchObject.addProperty("state",
                parkingSpace.getState());
        patchObject.addProperty("postal_code",
                parkingSpace.getPostalCode());

        //Location Array
        JsonArray locationArray = new JsonArray();
        // Only the first two location entries are sent, in their stored order; a list with fewer
        // than two entries throws IndexOutOfBoundsException here.
        locationArray.add(parkingSpace.getLocation().get(0));
        locationArray.add(parkingSpace.getLocation().get(1));
        patchObject.add("location", locationArray);

        patchObject.addProperty("name",
                parkingSpace.getName());
        patchObject.addProperty("summary",
                parkingSpace.getSummary());
        patchObject.addProperty("driver_instructions",
                parkingSpace.getDriverInstructions());
        patchObject.addProperty("instant_booking",
                parkingSpace.getInstantBooking());

        // Round trip through Gson: toJson turns the model object into a JSON string, and fromJson
        // parses that string into a JsonElement tree. addProperty cannot hold a nested structure,
        // but add can.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        //Pricing Array
        JsonElement pricingPerElement = gson.fromJson(gson.toJson(parkingSpace.getPricingArrayNoServiceFee()), JsonElement.class);
        patchObject.add("pricing_array_no_service_fee", pricingPerElement);
        //Amenities Array
        JsonElement amenityArray = gson.fromJson(gson.toJson(parkingSpace.getFacilities()), JsonElement.class);
        patchObject.add("facilities", amenityArray);

        // Uses the id of the same shared object the fields were read from, so the patch and the
        // later replacement both refer to one space.
        ParkingSpacesAPI.patchData(parkingSpace.getId(), patchObject, new VolleyCallback2() {
            @Override
            public void onSuccess(ParkingSpace parkingSpace) {
                Log.d("Obsaza", "Success");
                loadingDialog.dismiss();
                // The shared object is replaced only after the server accepted the patch; on
                // failure or error, App.myParkingSpace keeps the local values that were sent.
                App.myParkingSpace = parkingSpace;
                callback.onSuccess(true);
            }

            @Override
            public void onFailure() {
                loadingDialog.dismiss();
                String message = "Server Failure. Please try again later";
                // The toast uses the application instance rather than the activity, so showing it
                // does not depend on the activity still being on screen.
                Toast.makeText(App.getInstance(), message, Toast.LENGTH_LONG).show();
                callback.onFailure();
            }

            @Override
            public void onError(com.obsaza.model.APIError apiError) {
                loadingDialog.dismiss();
                String message = "Error on Obsaza Server";
                // When apiError is null the generic text stays; otherwise the server's error
                // message is shown after passing through Utils.toString.
                if (apiError != null){
                    message = Utils.toString(apiError.getErrorMessage());
                }
                Toast.makeText(App.getInstance(), message, Toast.LENGTH_LONG).show();
                // log adds a breadcrumb line to the next Crashlytics report instead of recording a
                // non-fatal exception, as the handlers above do.
                FirebaseCrashlytics.getInstance().log(message);
                callback.onError(apiError);
            }

        });
    }
    /**
     * Posts an action string for the space with this id and hands the server's message text to the
     * caller.
     */
    public static void postStatus(int id, String action, VolleyCallback5 callback){
        Call<JsonObject> call = Service.getService().postActionParkingSpace(id, action);
        call.enqueue(new Callback<JsonObject>(){
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.isSuccessful()) {
                        // The reply must be an object with a string message field. A null body or
                        // a missing field throws, so the caller receives onFailure rather than
                        // onError.
                        JsonObject jsonObject =  response.body();
                        //Parsing response message
                        String message = jsonObject.get("message").getAsString();
                        callback.onSuccess(message);
                    } else {
                        com.obsaza.model.APIError apiError = ErrorUtils.parseError(response);
                        callback.onError(apiError);
                    }
                } catch (Exception e){
                    //Log exception to console and report to crashlytics
                    String message = "Exception: " + e.getMessage();
                    Log.e("Obsaza", message);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    callback.onFailure();
                }

            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                String message = "onFailure: " + t.getMessage();
                Log.e("Obsaza", message);
                FirebaseCrashlytics.getInstance().recordException(t);
                callback.onFailure();
            }
        });
    }

    /**
     * Uploads one multipart image part for the space with this id and parses the reply as an
     * Image.
     */
    public static void uploadImage(int id, MultipartBody.Part reportImage, VolleyCallback3 callback){
        Call<JsonObject> call = Service.getService().uploadImageParking(id, reportImage);
        call.enqueue(new Callback<JsonObject>(){
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.isSuccessful()) {
                        Gson gson = new GsonBuilder().setPrettyPrinting().create();
                        Image image = gson.fromJson(response.body(),Image.class);
                        callback.onSuccess(image);

                    } else {
                        com.obsaza.model.APIError apiError = ErrorUtils.parseError(response);
                        callback.onError(apiError);
                    }

                } catch (Exception e){
                    //Log exception to console and report to crashlytics
                    String message = "Exception: " + e.getMessage();
                    // This catch logs at debug level rather than error level, but still records
                    // the exception and calls onFailure.
                    Log.d("Obsaza", message);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    callback.onFailure();
                }

            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                String message = "onFailure: " + t.getMessage();
                Log.e("Obsaza", message);
                FirebaseCrashlytics.getInstance().recordException(t);
                callback.onFailure();
            }
        });
    }

    /**
     * Removes the image named by imageKey from the space. The reply body is never read and success
     * is reported as true, so onSuccess never receives false.
     */
    public static void deleteImage(int id, String imageKey, VolleyCallback4 callback){
        Call<JsonObject> call = Service.getService().deleteImageParking(id, imageKey);
        call.enqueue(new Callback<JsonObject>(){
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.isSuccessful()) {
                        callback.onSuccess(true);

                    } else {
                        com.obsaza.model.APIError apiError = ErrorUtils.parseError(response);
                        callback.onError(apiError);
                    }

                } catch (Exception e){
                    //Log exception to console and report to crashlytics
                    String message = "Exception: " + e.getMessage();
                    Log.d("Obsaza", message);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    callback.onFailure();
                }

            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                String message = "onFailure: " + t.getMessage();
                Log.e("Obsaza", message);
                FirebaseCrashlytics.getInstance().recordException(t);
                callback.onFailure();
            }
        });
    }

    /**
     * Records one impression for the space. As in deleteImage, only the status code matters, and
     * onSuccess always receives true.
     */
    public static void postImpression(int parkingSpaceId, VolleyCallback4 callback){
        Call<JsonObject> call = Service.getService().postImpression(parkingSpaceId);
        call.enqueue(new Callback<JsonObject>(){
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.isSuccessful()) {

                        callback.onSuccess(true);

                    } else {
                        com.obsaza.model.APIError apiError = ErrorUtils.parseError(response);
                        callback.onError(apiError);
                    }
                } catch (Exception e){
                    //Log exception to console and report to crashlytics
                    String message = "Exception: " + e.getMessage();
                    Log.d("Obsaza", message);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    callback.onFailure();
                }

            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                String message = "onFailure: " + t.getMessage();
                Log.e("Obsaza", message);
                FirebaseCrashlytics.getInstance().recordException(t);
                callback.onFailure();
            }
        });
    }


    /**
     * Joins the first two entries of getLowestCost with no separator; entries "A" and "B" give
     * "AB". A null space, or a list with fewer than two entries, gives an empty string, and
     * entries after the second are ignored.
     */
    public static String getLowestPrice(ParkingSpace parkingSpace){
        StringBuilder stringBuilder = new StringBuilder();

        if(parkingSpace != null) {
            List<String> lowestCost = parkingSpace.getLowestCost();
            if(lowestCost.size() >= 2) {
                stringBuilder.append(lowestCost.get(0));
                stringBuilder.append(lowestCost.get(1));
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Returns only the first entry of getLowestCost, or an empty string when the space is null or
     * the list is empty.
     */
    public static String getLowestPriceShort(ParkingSpace parkingSpace){
        StringBuilder stringBuilder = new StringBuilder();

        if(parkingSpace != null) {
            List<String> lowestCost = parkingSpace.getLowestCost();
            if(lowestCost.size() > 0) {
                stringBuilder.append(lowestCost.get(0));
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Unlike the two helpers above, this one does not check the space for null, so callers must
     * pass a non-null ParkingSpace. The display price passes through Utils.toString before it is
     * returned.
     */
    public static String getMarkerPrice(ParkingSpace parkingSpace){
        StringBuilder stringBuilder = new StringBuilder();
        String displayPrice = parkingSpace.getMarkerDisplayPrice();
        stringBuilder.append(Utils.toString(displayPrice));

        return stringBuilder.toString();
    }


    /**
     * Returns the per-hour field of getPricingArray. It falls back to 0.0 when the space, its
     * pricing array or the field is null, so callers cannot tell a missing price from a price of
     * zero.
     */
    public static double getPricePerHour(ParkingSpace parkingSpace) {
        double pricePerHour = 0.0;

        if((parkingSpace != null) && (parkingSpace.getPricingArray() != null)
                && (parkingSpace.getPricingArray().getPerHour() != null)) {
            pricePerHour = parkingSpace.getPricingArray().getPerHour();
        }
        return pricePerHour;
    }
    /**
     * Same null fallback to 0.0 as getPricePerHour, reading the per-day field instead.
     */
    public static double getPricePerDay(ParkingSpace parkingSpace) {
        double pricePerDay = 0.0;

        if((parkingSpace != null) && (parkingSpace.getPricingArray() != null)
                && (parkingSpace.getPricingArray().getPerDay() != null)) {
            pricePerDay = parkingSpace.getPricingArray().getPerDay();
        }
        return pricePerDay;
    }
    /**
     * Same null fallback to 0.0, reading the per-week field of getPricingArray.
     */
    public static double getPricePerWeek(ParkingSpace parkingSpace) {
        double pricePerWeek = 0.0;

        if((parkingSpace != null) && (parkingSpace.getPricingArray() != null)
                && (parkingSpace.getPricingArray().getPerWeek() != null)) {
            pricePerWeek = parkingSpace.getPricingArray().getPerWeek();
        }
        return pricePerWeek;
    }
    /**
     * Same null fallback to 0.0, reading the per-month field of getPricingArray.
     */
    public static double getPricePerMonth(ParkingSpace parkingSpace) {
        double pricePerMonth = 0.0;

        if((parkingSpace != null) && (parkingSpace.getPricingArray() != null)
                && (parkingSpace.getPricingArray().getPerMonth() != null)) {
            pricePerMonth = parkingSpace.getPricingArray().getPerMonth();
        }
        return pricePerMonth;
    }

    //No Service Fee
    public static double getPricePerHourNoServiceFee(ParkingSpace parkingSpace) {
        // Reads getPricingArrayNoServiceFee, the same object that patchUpdateWithDialog sends as
        // pricing_array_no_service_fee, with the same 0.0 fallback when anything on the path is
        // null.
        double pricePerHour = 0.0;

        if((parkingSpace != null) && (parkingSpace.getPricingArrayNoServiceFee() != null)
                && (parkingSpace.getPricingArrayNoServiceFee().getPerHour() != null)) {
            pricePerHour = parkingSpace.getPricingArrayNoServiceFee().getPerHour();
        }
        return pricePerHour;
    }
    /**
     * Per-day counterpart of the method above, with the same 0.0 fallback.
     */
    public static double getPricePerDayNoServiceFee(ParkingSpace parkingSpace) {
        double pricePerDay = 0.0;

        if((parkingSpace != null) && (parkingSpace.getPricingArrayNoServiceFee() != null)
                && (parkingSpace.getPricingArrayNoServiceFee().getPerDay() != null)) {
            pricePerDay = parkingSpace.getPricingArrayNoServiceFee().getPerDay();
        }
        return pricePerDay;
    }
    /**
     * Per-week counterpart, read from the no-service-fee pricing array with the same 0.0 fallback.
     */
    public static double getPricePerWeekNoServiceFee(ParkingSpace parkingSpace) {
        double pricePerWeek = 0.0;

        if((parkingSpace != null) && (parkingSpace.getPricingArrayNoServiceFee() != null)
                && (parkingSpace.getPricingArrayNoServiceFee().getPerWeek() != null)) {
            pricePerWeek = parkingSpace.getPricingArrayNoServiceFee().getPerWeek();
        }
        return pricePerWeek;
    }
    /**
     * Per-month counterpart, read from the no-service-fee pricing array with the same 0.0
     * fallback.
     */
    public static double getPricePerMonthNoServiceFee(ParkingSpace parkingSpace) {
        double pricePerMonth = 0.0;

        if((parkingSpace != null) && (parkingSpace.getPricingArrayNoServiceFee() != null)
                && (parkingSpace.getPricingArrayNoServiceFee().getPerMonth() != null)) {
            pricePerMonth = parkingSpace.getPricingArrayNoServiceFee().getPerMonth();
        }
        return pricePerMonth;
    }


    // Callback Interfaces
    public interface VolleyCallback2 {
        /**
         * onSuccess is called for a 2xx reply, onError with the parsed error body for any other
         * status, and onFailure for transport failures and for exceptions thrown while a reply is
         * handled, including exceptions thrown by these methods themselves.
         */
        void onSuccess(ParkingSpace parkingSpace);
        void onFailure();
        void onError(com.obsaza.model.APIError apiError);
    }

    public interface VolleyCallback {
        /**
         * Receives the whole list from getParkingSpaces; the three outcomes follow the same rules
         * as VolleyCallback2.
         */
        void onSuccess(List<ParkingSpace> parkingSpaceList);
        void onFailure();
        void onError(com.obsaza.model.APIError apiError);
    }



    public interface VolleyCallback3{
        /**
         * Receives the Image parsed from the uploadImage reply.
         */
        void onSuccess(Image image);
        void onFailure();
        void onError(com.obsaza.model.APIError apiError);
    }

    public interface VolleyCallback5 {
        /**
         * Receives the message text read from the postStatus reply.
         */
        void onSuccess(String message);
        void onFailure();
        void onError(com.obsaza.model.APIError apiError);
    }

    public interface VolleyCallback4 {
        /**
         * Used by patchUpdateWithDialog, deleteImage and postImpression, and each of them only
         * ever passes true to onSuccess.
         */
        void onSuccess(boolean success);
        void onFailure();
        void onError(com.obsaza.model.APIError apiError);
    }
}
