/*
 * Polls the shared hex buffer mQueue, which LegacyMeterCommunication's receiver thread fills, once
 * per 500 ms for a bounded number of rounds, looking for a packet that matches one of the supplied
 * PacketInfo identifiers. Each round drops at most one item from the front of the buffer: an
 * unmatched packet, a leading "00" pair, or text up to a 0D. A match fills a CommunicationInfo. An
 * FF packet with status 02 also makes getReasonPacket wait for a following message from the
 * identifier's displayPacket list. The result ends as TIME_OUT when the rounds run out, or as
 * COMMS_FAIL when mBrokenPipe is set.
 */
package com.ixrinia.liberty.online.communication.bluetooth;

import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.communication.bluetooth.consumer.LegacyMeterCommunication;
import com.ixrinia.liberty.online.utils.Utils;

import java.util.ArrayList;

import timber.log.Timber;

public class ProcessMeterData {

    public CommunicationInfo getValidResponse(PacketInfo[] validIdentifiers, boolean useDisplayPacket) {
        // Forty rounds with a 500 ms sleep each gives a wait of about 20 seconds.
        return getValidResponse(validIdentifiers, useDisplayPacket, 40);
    }

    public CommunicationInfo getValidResponse(PacketInfo[] validIdentifiers, boolean useDisplayPacket, int maxIteration) {
        CommunicationInfo communicationInfo = new CommunicationInfo();
        int packetLengthInBytes;
        Integer numberOfByteRemain;

        // Each pass sleeps in the finally block even when the buffer is empty, so maxIteration
        // bounds the wait in time as well as in attempts.
        while (maxIteration > 0 && !communicationInfo.isValidResponseReceived && !LegacyMeterCommunication.mBrokenPipe) {
            try {
                if (!LegacyMeterCommunication.mQueue.isEmpty()) {
                    // A first byte above 0x7F starts a framed packet whose second hex digit gives
                    // its length in bytes. For "E5FF02010D", ch is '5', so the packet spans 5
                    // bytes, or 10 characters. A digit of '0' or 'B' to 'F' counts as a one-byte
                    // packet.
                    if (Utils.hexToDecimal(LegacyMeterCommunication.mQueue.substring(0, 2)) > 127) {
                        char ch = LegacyMeterCommunication.mQueue.charAt(1);
                        if (ch == '0' || (ch >= 'B' && ch <= 'F')) {
                            packetLengthInBytes = 1;
                        } else {
                            packetLengthInBytes = Integer.parseInt(String.valueOf(ch), 16);
                        }

                        numberOfByteRemain = Integer.parseInt(String.valueOf(LegacyMeterCommunication.mQueue.charAt(3)), 16);

                        // If the buffer holds fewer characters than the length, substring throws.
                        // The catch below swallows it, and a later round retries once more bytes
                        // have arrived.
                        String packet = LegacyMeterCommunication.mQueue.substring(0, packetLengthInBytes * 2);
                        Timber.d("Packet: %s", packet);
                        for (PacketInfo validIdentifier : validIdentifiers) {
                            if (!useDisplayPacket) {
                                // In plain mode there is no break, so every identifier is still
                                // checked after a match. Each match stores the same packet.
                                if (packet.startsWith(validIdentifier.dataFrame)) {
                                    communicationInfo.dataFrame = packet;
                                    communicationInfo.isValidResponseReceived = true;
                                    communicationInfo.numberOfPacketRemaining = numberOfByteRemain;
                                }
                            } else {
                                //match on the specific bytes of the identifier
                                if (Utils.matchSpecificBytes(validIdentifier, packet)) {
                                    communicationInfo.dataFrame = packet;
                                    //an FF response with status 02 is followed by a reason message
                                    if (communicationInfo.dataFrame.substring(2, 4).equalsIgnoreCase("FF") && communicationInfo.dataFrame.substring(6, 8).equalsIgnoreCase("02")
                                            && validIdentifier.displayPacket != null && validIdentifier.displayPacket.size() > 0) {
                                        // The FF packet is removed first so that getReasonPacket
                                        // finds the reason message at the front of the buffer.
                                        LegacyMeterCommunication.mQueue = LegacyMeterCommunication.mQueue.replaceFirst(packet, "");
                                        // The remaining round count is passed on, so the reason
                                        // wait can add up to that many more 500 ms sleeps.
                                        communicationInfo.displayPacket = getReasonPacket(validIdentifier.displayPacket, maxIteration);
                                    }
                                    communicationInfo.isValidResponseReceived = true;
                                    communicationInfo.numberOfPacketRemaining = numberOfByteRemain;
                                    break;
                                }
                            }
                        }

                        // Only unmatched packets are dropped; a matched packet stays in the
                        // buffer, except in the FF/02 case above.
                        if (!communicationInfo.isValidResponseReceived) {
                            LegacyMeterCommunication.mQueue = LegacyMeterCommunication.mQueue.replaceFirst(packet, "");
                        }
                    } else if (LegacyMeterCommunication.mQueue.startsWith("00")) {
                        LegacyMeterCommunication.mQueue = LegacyMeterCommunication.mQueue.replaceFirst("00", "");
                    } else if (LegacyMeterCommunication.mQueue.contains("0D")) {
                        // Removes text up to and including the first 0D.
                        String message = LegacyMeterCommunication.mQueue.substring(0, LegacyMeterCommunication.mQueue.indexOf("0D") + 2);
                        LegacyMeterCommunication.mQueue = LegacyMeterCommunication.mQueue.replaceFirst(message, "");
                    } else {
                        // With no framed byte, "00" or 0D present, the bytes are left in place for
                        // a later round.
                        communicationInfo.isValidResponseReceived = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    Thread.sleep(500);
                    // The counter drops only here, so TIME_OUT is set on the last pass if nothing
                    // has matched by then.
                    if (--maxIteration == 0) {
                        if (!communicationInfo.isValidResponseReceived) {
                            communicationInfo.state = Enums.ResultState.TIME_OUT;
                            communicationInfo.numberOfPacketRemaining = -1;
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // This check runs after the loop, so COMMS_FAIL replaces TIME_OUT when both apply.
        if (LegacyMeterCommunication.mBrokenPipe){
            communicationInfo.state= Enums.ResultState.COMMS_FAIL;
        }
        return communicationInfo;
    }

    /**
     * Returns the first 0D-terminated message found in the list, without its 0D, and leaves it in
     * the buffer. Messages that are not in the list are removed. It returns "" when the rounds run
     * out.
     */
    private String getReasonPacket(ArrayList<String> displayPacketList, int maxIteration) {
        while (maxIteration > 0) {
            if (LegacyMeterCommunication.mQueue.startsWith("00")) {
                LegacyMeterCommunication.mQueue = LegacyMeterCommunication.mQueue.replaceFirst("00", "");
            } else if (LegacyMeterCommunication.mQueue.contains("0D")) {
                String message = LegacyMeterCommunication.mQueue.substring(0, LegacyMeterCommunication.mQueue.indexOf("0D"));
                if (displayPacketList.contains(message)) {
                    return message;
                } else {
                    LegacyMeterCommunication.mQueue = LegacyMeterCommunication.mQueue.replaceFirst(message + "0D", "");
                }
            }
            maxIteration--;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
