package com.ixrinia.liberty.online.webAPI;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.utils.DateDeserializer;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

/**
 * Builds and caches the Retrofit instance used for API calls; all state is static and the class
 * cannot be instantiated.
 */
class SumoApiClient {

    /**
     * Cached instance, replaced whenever a different base URL is requested.
     */
    private static Retrofit retrofit = null;

    // Prevents instantiation of this class
    private SumoApiClient() {

    }

    /**
     * Gets HTTP interceptor
     *
     * @return HTTP interceptor
     */
    private static HttpLoggingInterceptor getHttpLoggingInterceptor() {

        // Sends OkHttp log lines to Timber under the "API" tag at verbose level.
        final HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Timber.tag("API").v(message);
            }
        });

        // These header values are masked in log output, so they stay out of logs even at BODY
        // level.
        httpLoggingInterceptor.redactHeader("Authorization");
        httpLoggingInterceptor.redactHeader("MobileAuthorization");
        httpLoggingInterceptor.redactHeader("server");
        // BODY level writes full request and response bodies to the log.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        return httpLoggingInterceptor;

    }

    /**
     * Gets OKHttpClient builder
     *
     * @return OKHttpClient builder
     */
    private static OkHttpClient.Builder getOkHttpClientBuilder() {

        // Timeouts are 20 s to connect, 10 s to write and 40 s to read; reads get the longest
        // allowance.
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(40, TimeUnit.SECONDS);

        return okHttpClientBuilder;

    }

    /**
     * Gets gson
     *
     * @return Gson
     */
    private static Gson getGson() {
        // Dates go through DateDeserializer, byte arrays travel as Base64 strings, and lenient
        // mode accepts loosely formed JSON.
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateDeserializer())
                .registerTypeHierarchyAdapter(byte[].class, new ByteArrayToBase64TypeAdapter())
                .setLenient()
                .create();
    }

    /**
     * Method to get Retrofit object, rebuilt unless the base URL matches the current one
     *
     * @return Retrofit object
     */
    static Retrofit getRetrofit(@NonNull Context context, String baseUrl) {
        // A stored URL may already end in "/"; it is dropped so the cached base (built with "/")
        // compares equal and paths never get "//".
        while (!Shared.isNullOrEmpty(baseUrl) && baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        try {
            // The first call always builds a client.
            if (retrofit == null) {
                retrofit = configureClient(baseUrl, false);
            } else {
                // Reuse only when a non-empty URL parses to the same HttpUrl as the cached base. A
                // null or empty URL always rebuilds onto the default host. A malformed URL makes
                // HttpUrl.get throw, which lands in the catch.
                if(!Shared.isNullOrEmpty(baseUrl) && retrofit.baseUrl().equals(HttpUrl.get(baseUrl + "/"))) {
                    return retrofit;
                }
                retrofit = configureClient(baseUrl, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Rebuilds after any failure; if this call throws too, the exception reaches the
            // caller.
            retrofit = configureClient(baseUrl, false);
        }
        return retrofit;
    }

    /**
     * Builds a fresh client. With bk true, it returns a client for the fixed host root and leaves
     * the cache untouched. Otherwise it also stores the result in the static field.
     */
    private static Retrofit configureClient(String baseUrl, boolean bk) {
        if(Shared.isNullOrEmpty(baseUrl)) {
            // Default used when no base URL is given: the app's one server setting.
            baseUrl = APIClientWorker.getApiUrl();
        }
        Gson gson = getGson();
        OkHttpClient.Builder okHttpClientBuilder = getOkHttpClientBuilder();
        // On API 23 and below the host certificate is pinned in code. Newer versions take their
        // network rules from the app's security config.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            Timber.v("BUILD VERSION : %s", Build.VERSION.SDK_INT);
            Timber.v("Prepare network configuration programmatically");
            /* Pin the server certificate programmatically on older Android versions */
            CertificatePinner certificatePinner = new CertificatePinner.Builder()
                    .add("s1.meterapp.example", "sha256/FZoKj9wgpqcl78GkVrGKg796JgnyrOoydY/HUhY+RRc=")
                    .build();
            okHttpClientBuilder.certificatePinner(certificatePinner);

            "release".equalsIgnoreCase(Enums.BuildFlavor.production.toString());
        } else {
            Timber.v("BUILD VERSION : %s", Build.VERSION.SDK_INT);
            Timber.v("Read network configuration from security config");
        }

        okHttpClientBuilder.addInterceptor(getHttpLoggingInterceptor());
        OkHttpClient httpClient= okHttpClientBuilder.build();

        if(bk) {
            return new Retrofit.Builder()
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .baseUrl("https://s1.meterapp.example/").build();
        }

        // Retrofit requires a base URL ending in "/". For example, ".../mobileapi" becomes
        // ".../mobileapi/".
        // Replies are handed to the callbacks on the main thread, as Retrofit does on a phone, also
        // where Retrofit does not detect Android (JVM/Robolectric).
        retrofit = new Retrofit.Builder()
                .client(httpClient)
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(baseUrl + "/")
                .build();
        return retrofit;
    }

    /**
     * Json type adapter
     */
    private static class ByteArrayToBase64TypeAdapter implements JsonSerializer<byte[]>, JsonDeserializer<byte[]> {

        /**
         * Converts json element to byte array
         *
         * @param json json element
         * @param typeOfT type of T
         * @param context json deserialization context
         * @return byte
         * @throws JsonParseException parsing exception
         */
        @Override
        public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // NO_WRAP means single-line Base64 with no line breaks, matching serialize.
            return Base64.decode(json.getAsString(), Base64.NO_WRAP);

        }

        /**
         * Converts string to json element
         *
         * @param src as byte array
         * @param typeOfSrc type of source
         * @param context serialization context
         * @return Json element
         */
        @Override
        public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP));
        }
    }

}
