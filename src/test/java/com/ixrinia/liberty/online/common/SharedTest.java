/*
 * Exercises Shared helpers under Robolectric: storing a server vend log as a pending token,
 * turning a meter's token reject frames into a reason, starting the next activity, and turning an
 * API status code into display text. The tests share only the application context. The token and
 * rejection tests use the app database, and the rejection test fills the reason table before
 * parsing.
 */
package com.ixrinia.liberty.online.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.PostStartUpActivity;
import com.ixrinia.liberty.online.appDTO.UtrnRejectionDTO;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.dto.VendingHistoryLog;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharedTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void vendLogFromServerIsStoredAsPendingTokenOfItsMeter() {
        VendingHistoryLog log = new VendingHistoryLog();
        log.TransactionID = 4711L;
        log.UtrnCode = "12345678901234567890";
        log.VendAmount = 250.5;
        log.MeterNo = "04123456789";
        log.ServicePointNo = "SPN-77";
        log.SupplyType = ApiEnums.SupplyType.Gas;
        // A fixed epoch time keeps the stored issue date repeatable from run to run.
        log.IssueDate = new Date(1_700_000_000_000L);

        // The 9 and "INR" come back below as the token's registration id and currency description,
        // and Online comes back as its source.
        assertTrue(Shared.InsertTokenInfo(log, 9L, "INR", Enums.TokenSource.Online, null));

        // the pending list the token history screens send from
        List<TokenInfoTable> tokens = AppController.GetSendAllTokenListForCurrentSession(9L, "04123456789");
        assertEquals(1, tokens.size());
        TokenInfoTable token = tokens.get(0);
        assertEquals(4711L, token.getTransactionNumber());
        assertEquals("12345678901234567890", token.getTokenString());
        // The double amount is kept as text: 250.5 is stored as "250.5".
        assertEquals("250.5", token.getAmount());
        assertEquals("INR", token.getCurrencyDescription());
        assertEquals(9L, token.getAppRegistrationId());
        assertEquals(ApiEnums.SupplyType.Gas.getValue(), token.getSupplyType());
        assertEquals(Enums.TokenSource.Online.getValue(), token.getTokenSource());
        // A newly stored token starts as Pending and not yet synced to the server.
        assertEquals(Enums.TokenTransactionStatus.Pending.getValue(), token.getTransactionStatus());
        assertFalse(token.getIsTokenStatusSyncedToServer());
        // The service point number is stored encrypted, so it is compared only after decrypt.
        assertEquals("SPN-77", new Encryption().decrypt(token.getServicePointNumber()));
    }

    @Test
    public void rejectFrameGivesCodedOrTextReason() {
        // The text for coded reasons is read from the rejection reason table, so the table must be
        // filled before any frame is parsed.
        AppController.FillTokenRejectionReasonTable(context);

        // reason byte 0x6B = 107: a coded reason, text from the rejection reason table
        UtrnRejectionDTO coded = Shared.computeReasonCode("E56B04020D", "00E56B04020D", context);
        assertEquals(context.getString(R.string.reason107), coded.RejectionReasonString);
        assertEquals(ApiEnums.UtrnRejectionReason.Max_Credit_Limit_Exceeded, coded.UtrnRejectionReason);

        // reason byte 0xFF: the reason follows as reversed text ("ETACILPUD" = DUPLICATE)
        UtrnRejectionDTO text = Shared.computeReasonCode("E5FF04020D", "E5A4D856A34CAEA2BA5CC5265AAAC3E2", context);
        assertEquals(context.getString(R.string.reason102), text.RejectionReasonString);
        assertEquals(ApiEnums.UtrnRejectionReason.Duplicate_Enggineering_Transaction, text.UtrnRejectionReason);
        // The duplicate-token check takes the numeric value of the parsed reason.
        assertTrue(Shared.isTokenRejectedDueToDuplicateToken(text.UtrnRejectionReason.getValue()));

        // an unreadable reason leaves an empty, non-null text
        assertEquals("", Shared.computeReasonCode("E50104020D", "", context).RejectionReasonString);
    }

    @Test
    public void callNextActivityStartsTheNamedActivityAndFinishesWhenAsked() {
        Activity current = Robolectric.buildActivity(Activity.class).create().get();
        // The third argument says whether the calling activity finishes after starting the next
        // one. The second half of the test shows that false leaves it running.
        Shared.callNextActivity(current, PostStartUpActivity.class, true);
        Intent started = Shadows.shadowOf(current).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(PostStartUpActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(current.isFinishing());

        Activity kept = Robolectric.buildActivity(Activity.class).create().get();
        Shared.callNextActivity(kept, PostStartUpActivity.class, false);
        assertNotNull(Shadows.shadowOf(kept).getNextStartedActivity());
        assertFalse(kept.isFinishing());
    }

    @Test
    public void statusCodeDescribedByItsTextOrAsGenericErrorWithCode() {
        assertEquals(context.getString(R.string.ReturnCodes_Authentication_Mobile_Otp_Expired),
                Shared.getDescriptionByXStatusCode(context, ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Expired.getValue()));
        // A code with no text of its own falls back to the default error text followed by the code
        // in parentheses, here " (424242)".
        assertEquals(context.getString(R.string.errorDefault) + " (424242)", Shared.getDescriptionByXStatusCode(context, 424242));
    }
}
