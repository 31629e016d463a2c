package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        // The header value 7001 must show up twice: raw as XStatusCode, and mapped to the
        // OTP-mismatch ReturnCode. IsContinue stays true for this code.
        ApiResponseValidator mismatch = APIClientWorker.responseValidator(
                Response.success(null, Headers.of("X-StatusCode", "7001")), 5L, Enums.AppUserType.RegisteredConsumer, null);
        assertEquals(ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Mismatch, mismatch.ReturnCode);
        assertEquals(7001, mismatch.XStatusCode);
        assertTrue(mismatch.IsContinue);

        // With no X-StatusCode header at all, ReturnCode must fall back to UnKnown and never to
        // Success.
        ApiResponseValidator missing = APIClientWorker.responseValidator(
                Response.success(null, Headers.of()), 5L, Enums.AppUserType.RegisteredConsumer, null);
        assertEquals(ApiEnums.ReturnCodes.UnKnown, missing.ReturnCode);
    }
}
