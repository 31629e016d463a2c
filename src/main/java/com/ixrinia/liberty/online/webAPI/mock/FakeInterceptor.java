package com.ixrinia.liberty.online.webAPI.mock;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Answers every call of the mock client locally, without the network: the reply of endpoint
 * "X" is the app asset "mock/X.json", sent with X-StatusCode 0 (Success). An endpoint with no
 * asset answers HTTP 404 with X-StatusCode 44 (no data).
 */
public class FakeInterceptor implements Interceptor {
    private final Context context;

    public FakeInterceptor(Context context) {
        // The application context is kept so the interceptor never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        // Only the last path segment names the asset; e.g. ".../api/Login" reads
        // "mock/Login.json".
        String endpoint = chain.request().url().pathSegments().get(chain.request().url().pathSize() - 1);
        Response.Builder builder = new Response.Builder()
                .request(chain.request())
                .protocol(Protocol.HTTP_1_1);
        // Any IOException, including one while reading, ends in the 404 reply below.
        try (InputStream in = context.getAssets().open("mock/" + endpoint + ".json")) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
            // chain.proceed is never called, so no request reaches the network.
            return builder.code(200).message("OK")
                    .header("X-StatusCode", "0")
                    .body(ResponseBody.create(MediaType.get("application/json"), body.toByteArray()))
                    .build();
        } catch (IOException noAsset) {
            return builder.code(404).message("Not Found")
                    .header("X-StatusCode", "44")
                    .body(ResponseBody.create(MediaType.get("application/json"), ""))
                    .build();
        }
    }
}
