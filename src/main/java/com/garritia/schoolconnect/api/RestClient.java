/*
 * Holds one lazily built Retrofit implementation of AppApi, shared by all callers, with Gson
 * converting request and response bodies.
 */
package com.garritia.schoolconnect.api;

import com.garritia.schoolconnect.helper.AppConstants;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestClient {

    private static AppApi REST_CLIENT;

    public static AppApi get() {
        // Built on the first call only; later calls return the same instance even if the base host
        // has changed, unless setupRestClient runs again.
        if (REST_CLIENT == null) {
            setupRestClient();
        }
        return REST_CLIENT;
    }

    /**
     * Builds the service on AppConstants.getBaseHost(), read at this call.
     */
    public static void setupRestClient() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstants.getBaseHost())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        REST_CLIENT = retrofit.create(AppApi.class);
    }
}
