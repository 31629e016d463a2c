package com.ixrinia.liberty.online.oauth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.webAPI.APIClientWorker;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import timber.log.Timber;

/**
 * OAuth client of the app: gets an access token from the server's token endpoint
 * ("&lt;api url&gt;/token", client-credentials grant) before the calls that need the
 * "Authorization" header (version check, registration and OTP), and keeps it until it expires.
 */
public class SumoOAuthClient {

    /**
     * One shared client for every token request, so its connection pool and threads are reused.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(40, TimeUnit.SECONDS)
            .build();

    /**
     * Token state is static and touched only in the synchronized methods, since OkHttp replies
     * arrive on a background thread.
     */
    private static String tokenType;
    private static String accessToken;
    private static long expiresAtElapsed;
    private static String tokenUrl;

    private SumoOAuthClient() {
    }

    /**
     * Token reply of the token endpoint.
     */
    static class TokenResponse {
        @SerializedName("access_token")
        String accessToken;
        @SerializedName("token_type")
        String tokenType;
        @SerializedName("expires_in")
        long expiresIn;
    }

    /**
     * The "Authorization" header value of the current token, e.g. "bearer abc"; null without one.
     */
    public static synchronized String getAuthorizationHeader() {
        if (accessToken == null) {
            return null;
        }
        // An empty or missing token_type falls back to "Bearer".
        return (Shared.isNullOrEmpty(tokenType) ? "Bearer" : tokenType) + " " + accessToken;
    }

    private static synchronized boolean hasValidToken(String url) {
        // A token is bound to the URL it came from, so a changed API URL forces a new request.
        // elapsedRealtime keeps counting in sleep and ignores wall-clock changes.
        return accessToken != null && url.equals(tokenUrl) && SystemClock.elapsedRealtime() < expiresAtElapsed;
    }

    /**
     * Example: expires_in 3600 keeps the token for 3570 s; 30 or less makes it stale at once, so
     * the next call fetches again.
     */
    private static synchronized void store(String url, TokenResponse token) {
        tokenUrl = url;
        accessToken = token.accessToken;
        tokenType = token.tokenType;
        // A token is renewed a little before the server lets it expire.
        expiresAtElapsed = SystemClock.elapsedRealtime() + Math.max(0, token.expiresIn - 30) * 1000L;
    }

    /**
     * Runs onTokenReady on the main thread once a valid access token is held, fetching one first
     * when needed. When no token can be had the user is told and onTokenReady does not run.
     */
    public static void GetAccessToken(final Activity activity, final Runnable onTokenReady) {
        GetAccessToken(activity, onTokenReady, null);
    }

    /**
     * As {@link #GetAccessToken(Activity, Runnable)}; when no token can be had, onFail (if any) runs
     * after the user is told.
     */
    public static void GetAccessToken(final Activity activity, final Runnable onTokenReady, final Runnable onFail) {
        String base = APIClientWorker.getApiUrl();
        final String url = (base.endsWith("/") ? base : base + "/") + "token";
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // A cached token still goes through post, so onTokenReady always runs later on the main
        // thread, never inside this call.
        if (hasValidToken(url)) {
            mainHandler.post(onTokenReady);
            return;
        }
        FormBody body = new FormBody.Builder()
                .add("grant_type", "client_credentials")
                .add("client_id", activity.getPackageName())
                .build();
        // Two calls made before a reply both request a token; whichever reply is stored last is
        // kept.
        client.newCall(new Request.Builder().url(url).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Timber.e(e, "Access token request failed");
                // This runs on an OkHttp thread; all UI work is posted to the main thread.
                final int message = (e.getMessage() != null && e.getMessage().contains("timed out"))
                        ? R.string.connectionTimeOut : R.string.serverNotResponding;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Shared.dismissProgressMessage(activity);
                        Shared.showAlertDialog(activity, activity.getString(message));
                        if (onFail != null) {
                            onFail.run();
                        }
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                TokenResponse token = null;
                // try-with-resources closes the body on every path; a parse failure only leaves
                // token null and ends in the failure branch.
                try (ResponseBody responseBody = response.body()) {
                    if (response.isSuccessful() && responseBody != null) {
                        token = new Gson().fromJson(responseBody.string(), TokenResponse.class);
                    }
                } catch (Exception ex) {
                    Timber.e(ex, "Access token reply unreadable");
                }
                // A reply without access_token counts as a failure even with HTTP 200.
                if (token != null && !Shared.isNullOrEmpty(token.accessToken)) {
                    store(url, token);
                    mainHandler.post(onTokenReady);
                } else {
                    Timber.v("No access token, HTTP %d", response.code());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Shared.dismissProgressMessage(activity);
                            Shared.showAlertDialog(activity, activity.getString(R.string.serverNotResponding));
                            if (onFail != null) {
                                onFail.run();
                            }
                        }
                    });
                }
            }
        });
    }
}
