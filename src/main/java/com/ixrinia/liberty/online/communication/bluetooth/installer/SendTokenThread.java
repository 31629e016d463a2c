/*
 * Sends one token to the meter over the shared communication link and reports the outcome. The run
 * method first requests token mode with C23A, then sends the token as ten-character chunks, each
 * checked against a running CRC16 that the meter echoes back, and then scans the replies for the
 * final accept or reject frame. In Single mode the outcome goes to updateRechargeInfo. In Multiple
 * mode each token's outcome is saved as a MultiTokenInfoTable row, and a NextTokenRunnable is
 * posted for the next entry of communication.multipleToken until the list is done. Every path ends
 * by posting work on communication.mHandler.
 */
package com.ixrinia.liberty.online.communication.bluetooth.installer;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.UtrnRejectionDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Enums.TokenTransactionStatus;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.sahajdatabase.DBModel.Installer.MultiTokenInfoTable;

/**
 * run blocks in sleeps for more than twelve seconds per token, including a fixed twelve-second
 * wait. It reads and writes fields of the shared InstallerFreedomCommunication and leaves all
 * follow-up work to communication.mHandler.
 */
class SendTokenThread extends Thread {

    final Enums.SendTokenMode sendMode;
    final String meterNumber;
    final String token;
    final boolean disconnect;
    final Runnable callback;
    final boolean showPrompt;
    final long rechargeId;
    final Long rechargeRef;
    /**
     * Not read by run. NextTokenRunnable passes it unchanged to the next send.
     */
    final int tokenIndex;
    final InstallerFreedomCommunication communication;

    SendTokenThread(InstallerFreedomCommunication in_Gas_Comm, Enums.SendTokenMode in_sendMode, String in_meterNumber,
                    String in_token, boolean in_disconnect, Runnable intermediare,
                    boolean in_showPrompt, long in_rechargeId, Long in_rechargeRef, int in_tokenIndex) {
        communication = in_Gas_Comm;
        sendMode = in_sendMode;
        meterNumber = in_meterNumber;
        token = in_token;
        disconnect = in_disconnect;
        // The constructor argument intermediare becomes callback. Every result path hands it to
        // the result runnable through tobj.
        callback = intermediare;
        showPrompt = in_showPrompt;
        rechargeId = in_rechargeId;
        rechargeRef = in_rechargeRef;
        tokenIndex = in_tokenIndex;
    }

    @Override
    public void run() {
        // Holds the last reply returned by sendCommand. If it is non-empty at the end, it
        // overrides the mode-specific result handling.
        String response = "";
        boolean flagRejected = false;
        boolean flagAccepted = false;
        boolean tokenResponseReceived = false;
        // Set to 1 only when the C23A acknowledgement is parsed. It gates all chunk sending.
        int e5Counter = 0;
        int rejectCounts = 0;
        UtrnRejectionDTO rejection = new UtrnRejectionDTO();
        MultiTokenInfoTable token_info_dal = null;
        // Defaults to true, so Single mode, and a Multiple-mode token with no stored row, is
        // always sent.
        boolean isAllowed = true;

        try {
            if (sendMode == Enums.SendTokenMode.Multiple) {
                try {
                    // The stored row is looked up by meter, the current transaction number and the
                    // full unsanitised token.
                    token_info_dal = AppController.GetMultipleTokenDetail(meterNumber, communication.gl_MultiTokenDetail.getTransactionNumber(), token);
                    if (token_info_dal != null) {
                        // A stored token is resent only when its row is Rejected and its status
                        // text differs, ignoring case, from the reason102 string. Any other stored
                        // row blocks the send.
                        if (token_info_dal.getTransactionStatus() == Enums.TokenTransactionStatus.Rejected.getValue() && !token_info_dal.getStatus().equalsIgnoreCase(communication._context.getString(R.string.reason102))) {
                            isAllowed = true;
                        } else {
                            isAllowed = false;
                        }
                    }
                } catch (Exception e) {
                    // a failed lookup skips this token
                    isAllowed = false;
                    // The rethrow reaches the outer catch, so nothing is sent. Because isAllowed
                    // stays false, the Multiple result path treats the token as skipped and moves
                    // on.
                    throw e;
                }
            }
            if (isAllowed) {
                // Clearing first means the handshake parse sees only replies sent after C23A.
                communication.Comm.clearResponseBuffer();
                long TotalTokens = 0;
                String tokenSanitised = token.replace(" ", "").replace("\n", "");
                // Integer division: a 20-character token gives 2 chunks. Characters past the last
                // full multiple of ten are never sent.
                TotalTokens = tokenSanitised.length() / 10;
                int cnt;
                StringBuilder tGet = new StringBuilder(), checksumString = new StringBuilder();
                String getMIUNum = "";
                // request token mode with C23A and wait for the E5 acknowledgement
                String buffer = "";
                String tokenGet = "", commandString = "";
                // shared by both C23A attempts
                int rcounter = 0;
                for (int count = 0; count < 2 && !tokenResponseReceived; count++) {
                    response = communication.sendCommand("C23A");
                    // A non-empty return skips the parse and moves to the second attempt. It also
                    // marks the run for the toast-only result path.
                    if (!response.isEmpty()) {
                        continue;
                    }
                    // Gives the meter one second to answer before the buffer is read.
                    Thread.sleep(1000);
                    // get response from comm.. to check C23A
                    buffer = communication.Comm.getResponseBuffer();


                    // parsing the response
                    while (e5Counter == 0 && !buffer.isEmpty()) {
                        try {
                            if (buffer.contains("E5")) {
                                int startindex = buffer.indexOf("E5");
                                tokenGet = "";
                                if (startindex >= 0) {
                                    // A frame is the ten characters starting at E5. If fewer
                                    // remain, substring throws, the catch below skips the buffer
                                    // trim, and the pass still counts.
                                    tokenGet = buffer.substring(startindex, startindex + 10);
                                    String getStatus = tokenGet.substring(6, 8);
                                    try {
                                        commandString = tokenGet.substring(8);
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }

                                    String e5Prefix = tokenGet.substring(2, 4);
                                    // The acknowledgement needs FF at characters 2-4, AA at 6-8
                                    // and 0D at 8-10. For example, E5FF12AA0D passes, since
                                    // characters 4-6 are not checked.
                                    if (commandString.equals("0D") && getStatus.equals("AA") && e5Prefix.equals("FF")) {
                                        e5Counter = 1;
                                        tokenResponseReceived = true;
                                        break;
                                    }
                                }
                            } else {
                                // No E5 yet, so the code waits 400 ms and rereads. If the reread
                                // is empty, the while loop ends.
                                Thread.sleep(400);
                                buffer = communication.Comm.getResponseBuffer();
                            }
                            // Removes every copy of the frame just examined, so the next pass
                            // finds the following E5.
                            buffer = buffer.replace(tokenGet, "");
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }

                        rcounter++;
                        if (rcounter >= 5) {
                            break;
                        }
                    }
                }


                if (e5Counter != 0) {
                    // Clearing here keeps the handshake bytes out of the acknowledgement search
                    // for the first chunk.
                    communication.Comm.clearResponseBuffer();
                    rejection.RejectionReasonString = "";
                    int chunkSize = 10;
                    int count = 0;
                    int cnt1, cntCRC16 = 0;
                    // Chunk indexes count down, so the first chunk carries TotalTokens - 1.
                    int loopCount = (int) (TotalTokens - 1);
                    // keeps the last reply when no acknowledgement arrives
                    String tempResponse = "";
                    // count is declared outside the loop. It equals TotalTokens afterwards only if
                    // every chunk's echoed CRC matched.
                    for (count = 0; count < TotalTokens; count++) {
                        tGet = new StringBuilder();

                        int startIndex = count * chunkSize;
                        // For a 20-character token, the first chunk is prefixed C831 and the
                        // second C830.
                        getMIUNum = tokenSanitised.substring(startIndex, startIndex + chunkSize);
                        // chunk index is sent offset by 30
                        tGet.append("C8").append(loopCount + 30);

                        // Swaps each pair of characters, so 1234567890 becomes 2143658709.
                        for (cnt1 = 0; cnt1 < 5; cnt1++) {
                            tGet.append(getMIUNum.substring(cnt1 * 2 + 1, cnt1 * 2 + 2)).append(getMIUNum.substring(cnt1 * 2, cnt1 * 2 + 1));
                        }

                        // Each CRC is seeded with the previous chunk's CRC, so the value runs
                        // across the whole token. Only its low byte is appended, but the full 16
                        // bits are compared later.
                        cnt = Utils.generateChecksumCRC16(tGet.toString(), cntCRC16);
                        cntCRC16 = cnt;

                        cnt = cnt & 0xff;
                        String checkSumHex;
                        // The low byte is written as two uppercase hex digits, for example 0x3F
                        // becomes 3F.
                        checkSumHex = String.format("%02X", cnt);
                        tGet.append(checkSumHex);
                        // Send the code
                        response = communication.sendCommand(tGet.toString());

                        checksumString = new StringBuilder();
                        checksumString.append("E5");
                        checksumString.append("D0");
                        // The chunk is 14 characters before the checksum: C8, a two-digit index
                        // and ten token characters. So characters 14-16 are the checksum byte, and
                        // the expected acknowledgement is E5D0 followed by it.
                        checksumString.append(tGet.substring(14, 16));

                        loopCount--;

                        // The wait for the acknowledgement is bounded at 500 ms plus ten 500 ms
                        // retries.
                        Thread.sleep(500);
                        int ccount = 0;
                        while (!communication.Comm.getResponseBuffer().contains(checksumString.toString())) {
                            Thread.sleep(500);
                            ccount++;
                            if (ccount >= 10) {
                                break;
                            }
                        }

                        if (communication.Comm.getResponseBuffer().contains(checksumString.toString())) {
                            tempResponse = communication.Comm.getResponseBuffer();
                            // Waits until at least nine characters arrive. It shares ccount with
                            // the wait above, so the combined wait stays bounded.
                            while (tempResponse.length() < 9) {
                                Thread.sleep(500);
                                ccount++;
                                if (ccount >= 10) {
                                    break;
                                }
                                tempResponse = communication.Comm.getResponseBuffer();
                            }

                            // Clearing stops the next chunk from matching this reply.
                            communication.Comm.clearResponseBuffer();
                        }
                        String recvBytes = "";
                        try {
                            // Rebuilds the echoed CRC with the high byte taken from characters 6-8
                            // and the low byte from 4-6. For example, a buffer starting E5D03FAB
                            // gives AB3F. If the first chunk gets no reply, tempResponse is empty,
                            // substring throws, and recvBytes stays empty.
                            recvBytes = tempResponse.substring(6, 8) + tempResponse.substring(4, 6);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // the meter echoes the running CRC16
                        if (!recvBytes.equals(String.format("%04X", cntCRC16))) {
                            // A mismatch stops sending. count then stays below TotalTokens, which
                            // skips the outcome scan.
                            break;
                        }
                    }

                    // Gives the meter twelve seconds to report whether it took the token.
                    Thread.sleep(12000);
                    String rccBuffer = communication.Comm.getResponseBuffer();
                    if (count == TotalTokens) {
                        // the reason code is computed against the first read
                        String receivedBuffer = rccBuffer;
                        // Ends when no E5 remains, on an accept, on a reject with a reason, or
                        // after 25 passes.
                        while (true) {
                            if (rccBuffer.isEmpty() || !rccBuffer.contains("E5")) {
                                break;
                            }
                            int startindex = rccBuffer.indexOf("E5");
                            rejection.RejectionReasonString = "";
                            if (startindex >= 0) {
                                String response2 = "";
                                try {
                                    // In a status frame, characters 6-8 hold the result and 8-10
                                    // must be 0D.
                                    response2 = rccBuffer.substring(startindex, startindex + 10);
                                    String rsp = response2.substring(6, 8);
                                    String response3 = response2.substring(8);
                                    if (response3.equals("0D")) {
                                        // 02 marks a rejection and scanning continues until a
                                        // reason is found. 01 stops at once. flagRejected is never
                                        // cleared, and a reject is checked first later, so an
                                        // earlier 02 still reports Rejected.
                                        if (rsp.equals("02")) {
                                            flagRejected = true;
                                        } else if (rsp.equals("01")) {
                                            flagAccepted = true;
                                            break;
                                        }

                                        if (flagRejected) {
                                            // The reason code is computed from this frame together
                                            // with the untouched first read.
                                            rejection = Shared.computeReasonCode(response2, receivedBuffer, communication._context);
                                            if (!rejection.RejectionReasonString.trim().isEmpty()) {
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Utils.LogException(e);
                                }

                                // Removes every copy of the frame, so indexOf moves on to the next
                                // one.
                                rccBuffer = rccBuffer.replace(response2, "");
                            }
                            Thread.sleep(500);

                            // The current buffer is appended because more frames may still arrive.
                            if (!communication.Comm.getResponseBuffer().isEmpty()) {
                                rccBuffer = rccBuffer + communication.Comm.getResponseBuffer();

                            }

                            // The cap of 25 passes limits this scan to roughly 12.5 more seconds.
                            rejectCounts++;
                            if (rejectCounts >= 25) {
                                break;
                            }
                        }
                    }

                }
            }

        } catch (Exception e) {
            // an interrupted exchange is not reported as a rejection
            flagRejected = false;
            e.printStackTrace();
            Utils.LogException(e);
        }
        // The static disconnect flag stays true only if it was already true and this send asked to
        // disconnect.
        InstallerFreedomCommunication.isShouldbeDisconectFreedom = InstallerFreedomCommunication.isShouldbeDisconectFreedom && disconnect;
        // A non-empty sendCommand reply takes precedence over both modes. It is only shown as a
        // toast, and no record is written.
        if (!response.isEmpty()) {
            Shared.showToastMsg(communication._context, response);
            // tobj must be set before posting, so the result runnable receives this send's
            // callback.
            communication.inter_sendTokenResult_callback.tobj = callback;
            communication.mHandler.post(communication.inter_sendTokenResult_callback);
        } else if (sendMode == Enums.SendTokenMode.Single) {

            TokenTransactionStatus status = null;
            // Sending fails when there was no C23A acknowledgement, when neither flag is set, or
            // when a rejection has no reason.
            if (!tokenResponseReceived || (flagRejected && rejection.RejectionReasonString.trim().equals(""))
                    || !(flagAccepted || flagRejected)) {
                if (showPrompt) {
                    Shared.showAlertDialog(communication._context, communication._context.getString(R.string.unableToSend));
                } else {
                    Shared.showToastMsg(communication._context, communication._context.getString(R.string.unableToSend));
                }
            } else {
                // A rejection is checked first, so it wins when both flags are set.
                if (flagRejected) {
                    status = TokenTransactionStatus.Rejected;
                    response = rejection.RejectionReasonString;
                } else if (flagAccepted) {
                    status = TokenTransactionStatus.Accepted;
                    response = communication._context.getString(R.string.tokenAcceptMsg);
                }
                Shared.showToastMsg(communication._context, response);
                communication.updateRechargeInfo(rechargeId, status, response, disconnect, rechargeRef, rejection);
            }
            // The callback is posted whether sending failed or succeeded.
            communication.inter_sendTokenResult_callback.tobj = callback;
            communication.mHandler.post(communication.inter_sendTokenResult_callback);

        } else if (sendMode == Enums.SendTokenMode.Multiple) {
            TokenTransactionStatus status = null;
            // The outcome is copied onto the shared tokenProcessstatus, and the checks below read
            // it back from there.
            communication.tokenProcessstatus.C23AResponseReceived = tokenResponseReceived;
            communication.tokenProcessstatus.flagRejected = flagRejected;
            communication.tokenProcessstatus.E5ReasonString = rejection.RejectionReasonString;
            communication.tokenProcessstatus.flagAccepted = flagAccepted;

            // A failure applies only to a token that was actually sent. It ends the chain: the
            // counter is not advanced and no further token is posted.
            if (isAllowed && (!communication.tokenProcessstatus.C23AResponseReceived || (communication.tokenProcessstatus.flagRejected && communication.tokenProcessstatus.E5ReasonString.trim().equals(""))
                    || !(communication.tokenProcessstatus.flagAccepted || communication.tokenProcessstatus.flagRejected))) {
                Shared.dismissProgressMessage(communication._context);
                if (showPrompt) {
                    Shared.displayErrorPrompt(communication._context, communication._context.getString(R.string.unableToSend));
                } else {
                    Shared.showToastMsg(communication._context, communication._context.getString(R.string.unableToSend));
                }
                communication.inter_sendTokenResult_callback.tobj = callback;
                communication.mHandler.post(communication.inter_sendTokenResult_callback);

            } else {
                // The current index is the last entry of multipleToken.
                if (communication.MultiTokenAcceptCounter == communication.multipleToken.length - 1) {

                    // A skipped last token writes no row and does not update the recharge.
                    if (isAllowed) {
                        try {
                            String p = "";

                            if (communication.tokenProcessstatus.flagRejected) {
                                status = TokenTransactionStatus.Rejected;
                                p = communication.tokenProcessstatus.E5ReasonString;
                            } else if (communication.tokenProcessstatus.flagAccepted) {
                                status = TokenTransactionStatus.Accepted;
                                p = communication._context.getString(R.string.tokenAcceptMsg);
                            }
                            // Reusing the row from the lookup updates the existing record instead
                            // of adding a new one.
                            if (token_info_dal == null) {
                                token_info_dal = new MultiTokenInfoTable();
                            }
                            token_info_dal.setAppRegistrationId(communication.gl_MultiTokenDetail.getAppRegistrationId());
                            token_info_dal.setMeterNumber(communication.gl_MultiTokenDetail.getMeterSerialNo());
                            token_info_dal.setToken(token);
                            token_info_dal.setTransactionNumber(communication.gl_MultiTokenDetail.getTransactionNumber());
                            // status is non-null here, because an allowed token reaches this point
                            // only after an accept or a reasoned reject.
                            token_info_dal.setTransactionStatus(status.getValue());
                            token_info_dal.setAmount(communication.gl_MultiTokenDetail.getAmount());
                            token_info_dal.setStatus(p);
                            token_info_dal.setTransactionDateTime(Utils.getDBDateString());
                            AppController.InsertUpdateMultipleTokenDetail(token_info_dal);


                            Shared.showToastMsg(communication._context, p);
                            // Only the last token calls updateRechargeInfo. Earlier tokens are
                            // only saved as rows.
                            communication.updateRechargeInfo(rechargeId, status, p, disconnect, rechargeRef, rejection);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    communication.inter_sendTokenResult_callback.tobj = callback;
                    communication.mHandler.post(communication.inter_sendTokenResult_callback);
                } else if (communication.tokenProcessstatus.C23AResponseReceived && (communication.tokenProcessstatus.flagAccepted || communication.tokenProcessstatus.flagRejected)
                        || !isAllowed) {
                    // This branch is reached after a confirmed outcome or for a skipped token, and
                    // both continue with the next token.
                    if (isAllowed) {
                        String p = "";
                        if (communication.tokenProcessstatus.flagRejected) {
                            status = TokenTransactionStatus.Rejected;
                            p = communication.tokenProcessstatus.E5ReasonString;
                        } else if (communication.tokenProcessstatus.flagAccepted) {
                            status = TokenTransactionStatus.Accepted;
                            p = communication._context.getString(R.string.tokenAcceptMsg);
                        }

                        if (token_info_dal == null) {
                            token_info_dal = new MultiTokenInfoTable();
                        }
                        token_info_dal.setAppRegistrationId(communication.gl_MultiTokenDetail.getAppRegistrationId());
                        token_info_dal.setMeterNumber(communication.gl_MultiTokenDetail.getMeterSerialNo());
                        token_info_dal.setToken(token);
                        token_info_dal.setTransactionNumber(communication.gl_MultiTokenDetail.getTransactionNumber());
                        token_info_dal.setTransactionStatus(status.getValue());
                        token_info_dal.setAmount(communication.gl_MultiTokenDetail.getAmount());
                        token_info_dal.setStatus(p);
                        token_info_dal.setTransactionDateTime(Utils.getDBDateString());
                        AppController.InsertUpdateMultipleTokenDetail(token_info_dal);
                        Shared.showToastMsg(communication._context, p);
                    }
                    // The runnable reads this thread's meter, recharge ids, flags and callback, so
                    // the next send reuses them.
                    NextTokenRunnable nextTokenRunnable = new NextTokenRunnable(this);
                    // The counter is advanced before posting, so NextTokenRunnable reads the next
                    // token rather than this one.
                    communication.MultiTokenAcceptCounter++;
                    if (communication.MultiTokenAcceptCounter < communication.multipleToken.length) {
                        communication.mHandler.post(nextTokenRunnable);
                    } else {
                        communication.inter_sendTokenResult_callback.tobj = callback;
                        communication.mHandler.post(communication.inter_sendTokenResult_callback);
                    }
                } else {
                    communication.inter_sendTokenResult_callback.tobj = callback;
                    communication.mHandler.post(communication.inter_sendTokenResult_callback);
                }
            }
        }
    }
}
