/*
 * Turns the error body of a failed Retrofit response into an APIError using the converter from the
 * shared Retrofit setup, and returns an empty APIError instead when reading or converting throws
 * an IOException.
 */
package com.obsaza.util;

import com.obsaza.model.APIError;
import com.obsaza.network.Service;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;

public class ErrorUtils {

    public static APIError parseError(Response<?> response) {
        Converter<ResponseBody, APIError> converter =
                Service.provideRetrofit()
                        .responseBodyConverter(APIError.class, new Annotation[0]);

        APIError error;

        try {
            error = converter.convert(response.errorBody());
        } catch (IOException e) {
            return new APIError();
        }

        return error;
    }
}
