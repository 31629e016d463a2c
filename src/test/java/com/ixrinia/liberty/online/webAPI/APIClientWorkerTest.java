/*
 * Three Robolectric tests check how server replies are read: one calls
 * APIClientWorker.responseValidator directly on Retrofit responses whose headers it chooses, one
 * drives InstallationJobCallback.onResponse against a live activity and reads the alert that
 * appears, and one parses a server timestamp with DateDeserializer. The tests share no state; each
 * builds its own response, activity or JSON value, so they can run in any order.
 */
package com.ixrinia.liberty.online.webAPI;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.JsonPrimitive;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.utils.DateDeserializer;
import com.ixrinia.liberty.online.webAPI.dto.InstallationJob;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;

import okhttp3.Headers;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The server's result code travels in the X-StatusCode header: it is read as the ReturnCode, and a
 * reply without it must never count as Success.
 */
@RunWith(RobolectricTestRunner.class)
public class APIClientWorkerTest {

    @Test
    public void resultCodeComesFromXStatusCodeAndMissingHeaderIsUnknown() {
        // Both validator calls pass the same 5L, user type and null, so the header is the only
        // input that differs between the two results.
        ApiResponseValidator mismatch = APIClientWorker.responseValidator(
                Response.success(null, Headers.of("X-StatusCode", "7001")), 5L, Enums.AppUserType.RegisteredConsumer, null);
        assertEquals(ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Mismatch, mismatch.ReturnCode);
        assertEquals(7001, mismatch.XStatusCode);
        // An error code from the server does not by itself clear IsContinue; the assertion pins
        // that the mismatch still comes back as continuable.
        assertTrue(mismatch.IsContinue);

        // Headers.of() has no entries at all, so this exercises the missing-header branch rather
        // than an empty or unparsable value.
        ApiResponseValidator missing = APIClientWorker.responseValidator(
                Response.success(null, Headers.of()), 5L, Enums.AppUserType.RegisteredConsumer, null);
        assertEquals(ApiEnums.ReturnCodes.UnKnown, missing.ReturnCode);
    }

    @Test
    public void installationJobReplyWithoutStatusHeaderShowsAnAlertInsteadOfCrashing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // onResponse is called directly with a null Call, so the test relies on the callback
        // reading only the Response.
        new InstallationJobCallback(new InstallationJob(), false, null, activity)
                .onResponse(null, Response.<Void>success(null, Headers.of()));
        // Runs the tasks queued on the main looper, so a dialog shown through a posted task exists
        // before getLatestDialog is read.
        ShadowLooper.idleMainLooper();
        TextView message = ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.serverNotResponding), message.getText().toString());
    }

    @Test
    public void serverDateWithSevenDigitFractionAndOffsetKeepsItsInstant() {
        // .NET sends ticks (7 digits) and an offset: 10:15:30.1234567+05:30 is 04:45:30.123 UTC.
        Date date = new DateDeserializer().deserialize(new JsonPrimitive("2024-01-31T10:15:30.1234567+05:30"), Date.class, null);
        // Expected value is the UTC instant in whole seconds times 1000 plus 123; a parser that
        // ignored the +05:30 offset would be 19,800,000 ms off, and Date cannot hold the trailing
        // 4567 ten-millionths.
        assertEquals(1706676330123L, date.getTime());
    }
}
