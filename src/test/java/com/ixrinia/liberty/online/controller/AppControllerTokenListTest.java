/*
 * Checks that the send-all token list for one app registration and meter keeps only that meter's
 * unsent tokens, in issue order, and drops a token once it is stored as accepted. The token helper
 * builds rows that share one registration id. transactionNumbers reduces a returned list to its
 * transaction numbers, so both content and order can be compared in one assertion.
 */
package com.ixrinia.liberty.online.controller;

import static org.junit.Assert.assertEquals;

import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppControllerTokenListTest {

    private static final long APP_REG_ID = 7L;
    private static final String METER = "04123456789";

    private static TokenInfoTable token(long transactionNumber, String meter, String tokenString, String status) {
        TokenInfoTable t = new TokenInfoTable();
        t.setAppRegistrationId(APP_REG_ID);
        t.setTransactionNumber(transactionNumber);
        t.setMeterSerialNo(meter);
        t.setTokenString(tokenString);
        t.setStatus(status);
        // The issue date is a fixed base plus the transaction number in milliseconds, so issue
        // order follows transaction order. Token 11 is issued before 12 even though 12 is inserted
        // first.
        t.setTokenIssueDate(new Date(1_700_000_000_000L + transactionNumber));
        return t;
    }

    private static List<Long> transactionNumbers(List<TokenInfoTable> tokens) {
        List<Long> numbers = new ArrayList<>();
        for (TokenInfoTable t : tokens) {
            numbers.add(t.getTransactionNumber());
        }
        return numbers;
    }

    @Test
    public void sendAllListHoldsThisMetersUnsentTokensInIssueOrderUntilAccepted() {
        String pending = Enums.TokenTransactionStatus.Pending.toString();
        // Kept in a variable so its status can be changed and stored again later in the test.
        TokenInfoTable second = token(12, METER, "22222222222222222222", pending);
        AppController.InsertTokenInfo(second);
        AppController.InsertTokenInfo(token(11, METER, "11111111111111111111", pending));
        AppController.InsertTokenInfo(token(13, METER, "33333333333333333333", "Token(s) accepted."));
        AppController.InsertTokenInfo(token(14, "04999999999", "44444444444444444444", pending));
        TokenInfoTable deleted = token(15, METER, "55555555555555555555", pending);
        deleted.setMarkedToBeDeleted(true);
        AppController.InsertTokenInfo(deleted);
        TokenInfoTable single = token(16, METER, "66666666666666666666", pending);
        single.setAllowSingleSend(true);
        AppController.InsertTokenInfo(single);

        // Of the six rows, 13 is already accepted, 14 belongs to another meter, 15 is marked to be
        // deleted and 16 allows single send. That leaves 11 and 12, with 11 first by issue date
        // although insertion order was 12, 11.
        List<TokenInfoTable> sendAll = AppController.GetSendAllTokenListForCurrentSession(APP_REG_ID, METER);
        assertEquals(List.of(11L, 12L), transactionNumbers(sendAll));

        // Once the meter accepts a token it leaves the list.
        second.setStatus("Token(s) accepted.");
        // UpdateTokenInfo stores the new status, so the next query leaves only 11.
        AppController.UpdateTokenInfo(second);
        assertEquals(List.of(11L), transactionNumbers(AppController.GetSendAllTokenListForCurrentSession(APP_REG_ID, METER)));
    }
}
