/*
 * Builds and caches one Retrofit implementation of ISumoApi for local mock testing. Requests go
 * through an OkHttp client whose only interceptor is a FakeInterceptor built from the caller's
 * Context. Responses are parsed by a Gson that reads Date fields with MockDateDeserializer. The
 * first getClient call builds everything, and later calls return that same instance.
 */
package com.ixrinia.liberty.online.webAPI.mock;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixrinia.liberty.online.utils.MockDateDeserializer;
import com.ixrinia.liberty.online.webAPI.interfaces.ISumoApi;

import java.util.Date;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MockAPIClient {
    /**
     * Service shared by all callers; it stays null until the first getClient call.
     */
    private static ISumoApi mRestService;
    /// For Local mock testing
    public static ISumoApi getClient(final Context context) {

            // Only the first call's Context reaches the interceptor; later calls ignore their
            // argument and return the cached service.
            if (mRestService == null) {
                // setLenient lets Gson accept JSON that does not strictly follow the standard.
                Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new MockDateDeserializer())
                        .setLenient()
                        .create();
                OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
                httpClientBuilder.addInterceptor(new FakeInterceptor(context));
                OkHttpClient okHttpClient = httpClientBuilder.build();

                // Two Gson converter factories are added; Retrofit uses the first that accepts a
                // type, so the custom date Gson precedes the plain one.
                Retrofit.Builder builder = new Retrofit.Builder()

                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .baseUrl("https://s1.example/mobileapi/")
                        .client(okHttpClient)
                        .addConverterFactory(GsonConverterFactory.create());

                 Retrofit retrofit = builder.build();
                       mRestService = retrofit.create(ISumoApi.class);
            }

          return mRestService;
    }
}
