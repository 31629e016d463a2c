/*
 * Fetches an account balance from the meter over the installer link and reports back through the
 * communication object's handler. It sends a session command up to three times. After a reply with
 * an empty result, it polls the shared response buffer for the "C87" marker, reads the announced
 * number of 16-character fragments, checks each one against a running CRC-16 and acknowledges it.
 * When every fragment passes, the joined payload is divided by the currency multiplier and saved
 * through AppController. Whatever the outcome, the disconnect flag and callback are set and the
 * result callback is posted.
 */
package com.ixrinia.liberty.online.communication.bluetooth.installer;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.communication.bluetooth.JSFProtocol;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;

class AccountBalanceThread extends Thread {
    final AccountBalanceRunnable owner;

    AccountBalanceThread(AccountBalanceRunnable owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        Shared.showProgressMessage(owner.communication._context, owner.communication._context.getString(R.string.fetchAccountBalance));
        String out_strData = "";
        try {
            StringBuilder dataBuilder = new StringBuilder();
            String fragmentData = "";
            String initSessionFrag = "E5FF70CD0D";
            boolean success = false;
            int maxPacketIterations = 0;
            boolean packetsDetected = false;
            int checksum = 0;
            int retryAttempts = 0;

            // The loop stops after three passes or after the first fully verified read;
            // retryAttempts rises on every pass, including passes where the command returned text.
            while (retryAttempts < 3 && !success) {
                out_strData = owner.communication.sendCommand(initSessionFrag);
                // A non-empty reply skips reading on this pass, and the last such reply is shown
                // as a toast at the end.
                if (out_strData.isEmpty()) {
                    int packetReceivedCount = 0;
                    try {
                        Thread.sleep(500);
                        // Polls every 600 ms for at most 40 rounds, about 24 seconds, before
                        // giving up on the marker.
                        while (!owner.communication.Comm.getResponseBuffer().contains("C87")) {
                            Thread.sleep(600);
                            packetReceivedCount++;
                            if (packetReceivedCount >= 40) {
                                break;
                            }
                        }
                        if (owner.communication.Comm.getResponseBuffer().contains("C87")) {
                            packetsDetected = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Read the data packets
                    if (packetsDetected) {
                        Thread.sleep(200);
                        if (owner.communication.Comm.getResponseBuffer().contains("C87")) {
                            int indx = owner.communication.Comm.getResponseBuffer().indexOf("C87");
                            // The single character after the marker gives the last fragment index:
                            // "C873..." means fragments 0 to 3, four in all. A non-digit throws
                            // here and ends every remaining attempt through the outer catch.
                            maxPacketIterations = Integer.parseInt(String.valueOf(owner.communication.Comm.getResponseBuffer().charAt(indx + 3)));
                        }
                        int responsePacketCount = -1;
                        dataBuilder.setLength(0);
                        // The CRC is reset per attempt and then chained across fragments, so each
                        // fragment's check byte covers every earlier fragment of this read.
                        checksum = 0;
                        for (int pkt = 0; pkt <= maxPacketIterations; pkt++) {
                            int dataWaitCount = 0;
                            while (!owner.communication.Comm.getResponseBuffer().contains("C87")) {
                                Thread.sleep(600);
                                dataWaitCount++;
                                if (dataWaitCount >= 40) {
                                    break;
                                }
                            }
                            if (owner.communication.Comm.getResponseBuffer().contains("C87")) {
                                int startIndex = owner.communication.Comm.getResponseBuffer().indexOf("C87");
                                // The fragment is sliced only after this pause, which gives the
                                // rest of its 16 characters time to reach the buffer.
                                Thread.sleep(500);
                                try {
                                    fragmentData = owner.communication.Comm.getResponseBuffer().substring(startIndex, startIndex + 16);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                String crcData = fragmentData.substring(0, 14);
                                checksum = Utils.generateChecksumCRC16(crcData, checksum);
                                String chkSum = String.format("%04X", (checksum & 0xffff));
                                String fragChkSum = fragmentData.substring(14, 16);
                                // Only the low byte of the running CRC is compared with the
                                // fragment's last two characters; a mismatch abandons this attempt
                                // and leaves responsePacketCount short.
                                if (chkSum.substring(2, 4).equals(fragChkSum)) {
                                    String ackPacket = JSFProtocol.generateE5Packet(chkSum);
                                    //Update the output string
                                    String tempData = fragmentData.substring(6, 14);
                                    dataBuilder.append(tempData);
                                    fragmentData = "";
                                    // Clearing the buffer before sending the ack means the next
                                    // marker search finds only the next fragment.
                                    owner.communication.Comm.clearResponseBuffer();
                                    owner.communication.sendCommand(ackPacket);
                                    //wait for the ack to be received
                                    Thread.sleep(1000);
                                    responsePacketCount++;
                                } else {
                                    break;
                                }
                            }

                        }
                        // responsePacketCount starts at -1, so with maxPacketIterations 3 it
                        // reaches 3 only after all four fragments pass.
                        if (responsePacketCount == maxPacketIterations) {
                            success = true;
                            String multiplier = Shared.getCurrencyMultiplier();
                            // The joined text is parsed as hex and divided by the multiplier:
                            // "000003E8" is 1000, and a multiplier of "100" gives "10.0".
                            String bal = String.valueOf(Long.valueOf(dataBuilder.toString(), 16).intValue() / Float.parseFloat(multiplier));

                            AppController.InstallerSaveAccountBalance(AppController.GetActiveAppRegistrationID(), owner.requestId, owner.accountNumber,
                                    bal, "");
                        }

                    }
                }
                retryAttempts++;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.LogException(ex);
        }
        if (!out_strData.isEmpty()) {
            Shared.showToastMsg(owner.communication._context, out_strData);
        }
        // Reached after success, failure or a caught exception alike, so the result callback is
        // posted once per thread.
        InstallerFreedomCommunication.isShouldbeDisconectFreedom = owner.disconnectAfter;
        owner.communication.inter_accountBalanceResults_callback.tobj = owner.callback;
        owner.communication.mHandler.post(owner.communication.inter_accountBalanceResults_callback);
    }
}
