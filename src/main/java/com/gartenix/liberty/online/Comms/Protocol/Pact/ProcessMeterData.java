/*
 * Waits for a meter reply by polling the shared MeterCommunication.queue every 500 ms and
 * consuming hex text from its front, one item per poll. It stops when a packet matches an expected
 * PacketInfo, when the poll count runs out, or when brokenPipe is set. A framed packet starts with
 * a byte above 0x7F whose low hex digit gives its length. Lone 00 bytes are dropped, and text
 * ending in 0D is discarded. The exception is after a matched FF/02 frame, when getReasonPacket
 * waits for a 0D-terminated message listed in displayPacket.
 */
package com.gartenix.liberty.online.Comms.Protocol.Pact;

import com.gartenix.liberty.online.Comms.MeterCommunication;
import com.gartenix.liberty.online.Shared.Common;

import java.util.ArrayList;

public class ProcessMeterData {

    /**
     * Polls up to timeOut times, 500 ms apart, and returns the first text before a 0D that is
     * listed in displayPacket, leaving it in the queue; it returns an empty string on timeout or
     * when timeOut starts at zero or below. Example: with the queue 00 followed by a listed
     * message and 0D, the first poll drops the 00 and the second poll returns the message.
     */
    private String getReasonPacket(ArrayList<String> displayPacket, int timeOut)
    {
        while (timeOut > 0)
        {
            if (MeterCommunication.queue.startsWith("00")) {

                MeterCommunication.queue = MeterCommunication.queue.replaceFirst("00","");
            }
            else if(MeterCommunication.queue.contains("0D"))
            {
                int indexOfStringCompletion = MeterCommunication.queue.indexOf("0D");
                // The message excludes its 0D terminator, so displayPacket entries must be hex
                // text without it.
                String messageInBuffer = MeterCommunication.queue.substring(0, indexOfStringCompletion);

                if(displayPacket.contains(messageInBuffer))
                {
                    return messageInBuffer;
                }
                else {
                    // replaceFirst treats messageInBuffer as a regex; an unknown message is
                    // removed together with its 0D terminator.
                    MeterCommunication.queue = MeterCommunication.queue.replaceFirst(messageInBuffer + "0D", "");
                }
            }

            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            timeOut--;
        }

        return "";
    }

    public CommunicationInfo getValidResponse(PacketInfo[] validPacketIdentifirs, boolean isEqualToReceivedPacket){
        // Defaults to 40 polls, about 20 seconds at 500 ms each.
        return getValidResponse(validPacketIdentifirs, isEqualToReceivedPacket, 40);
    }

    /**
     * Each pass handles at most one item at the head of the queue, then sleeps 500 ms and
     * decrements the counter in finally, so even a match costs one sleep. An exception, such as a
     * substring past the end while a frame is still arriving, is printed and still counts as a
     * poll. On a match, state is left unset; otherwise it ends as TIME_OUT with
     * numberOfPacketRemaining -1.
     */
    public CommunicationInfo getValidResponse(PacketInfo[] validPacketIdentifier, boolean isEqualToReceivedPacket,
                                              int badResponsePacketTimeout){
        String receivedPacket = "";
        int badResponseTimeout = badResponsePacketTimeout;
        Common commonHelper = new Common();
        CommunicationInfo returnResult = new CommunicationInfo();
        while ((badResponseTimeout > 0) && !returnResult.isValidResponseReceived
                && !MeterCommunication.brokenPipe){

                try {
                    if((!MeterCommunication.queue.isEmpty())){
                        int packetLength = Integer.valueOf(Common.hexToDecimal(MeterCommunication.queue.substring(0, 2)));
                    //a first byte above 0x7F starts a framed packet
                        if(packetLength > 0x7F)
                        {
                            // The low digit of the first byte gives the frame length in bytes; 0
                            // and B to F give 1. Example: E5 gives a 5-byte, 10-character frame,
                            // and 8C gives 1 byte.
                            char frameSize = MeterCommunication.queue.charAt(1);
                            Integer actualFrameSize = (frameSize != '0') && !((frameSize >= 'B') && (frameSize <= 'F')) ?
                                                    Integer.parseInt(String.valueOf(frameSize), 16): 1;

                            // The low digit of the second byte. Example: in E5FF02010D, character
                            // 3 is F, giving 15.
                            int numberOfPacketRemaining = Integer.parseInt(String.valueOf(MeterCommunication.queue.charAt(3)), 16);
                            receivedPacket = MeterCommunication.queue.substring(0, actualFrameSize * 2);
                        //check for valid response
                            for (PacketInfo packetInfo : validPacketIdentifier) {
                                // The flag chooses Common.matchSpecificBytes, which stops at the
                                // first match; otherwise a plain prefix test on dataFrame is used.
                                if(isEqualToReceivedPacket){
                        //match the specific bytes of the expected packet
                                    if (commonHelper.matchSpecificBytes(packetInfo, receivedPacket)) {
                                        returnResult.dataFrame = receivedPacket;
                                        // Checks byte 1 for FF and byte 3 for 02. Example:
                                        // E5FF04020D qualifies, so its reason message is awaited,
                                        // while E5FF02010D has 01 and does not.
                                        if(returnResult.dataFrame.substring(2,4).equalsIgnoreCase("FF") && returnResult.dataFrame.substring(6,8).equalsIgnoreCase("02")) {
                                            if (packetInfo.displayPacket != null && packetInfo.displayPacket.size() > 0) {
                        //remove the bad ring packet message from queue
                                                MeterCommunication.queue = MeterCommunication.queue.replaceFirst(receivedPacket, "");
                                                // The remaining counter is handed over, but the
                                                // polls inside getReasonPacket do not reduce it.
                                                returnResult.displayPacket = getReasonPacket(packetInfo.displayPacket, badResponseTimeout);
                                            }
                                        }
                                        returnResult.isValidResponseReceived = true;
                                        returnResult.numberOfPacketRemaining = numberOfPacketRemaining;
                                        break;
                                    }
                                }
                                else{
                                    // Example: the prefix C81 matches a frame whose first byte is
                                    // C8, which is read as 8 bytes long.
                                    if (receivedPacket.startsWith(packetInfo.dataFrame)) {
                                        returnResult.dataFrame = receivedPacket;
                                        returnResult.isValidResponseReceived = true;
                                        returnResult.numberOfPacketRemaining = numberOfPacketRemaining;
                                    }
                                }
                            }

                            // Dropping an unmatched frame lets the next poll reach the following
                            // item; otherwise the head would never advance.
                            if(!returnResult.isValidResponseReceived){
                                MeterCommunication.queue = MeterCommunication.queue.replaceFirst(receivedPacket, "");
                            }
                    }
                        else if(MeterCommunication.queue.startsWith("00"))
                        {
                            MeterCommunication.queue = MeterCommunication.queue.replaceFirst("00","");
                        }
                        else if(MeterCommunication.queue.contains("0D"))
                        {
                            int indexOfStringCompletion = MeterCommunication.queue.indexOf("0D");
                            // The cut includes the 0D, so the whole terminated text is removed.
                            String messageInBuffer = MeterCommunication.queue.substring(0, indexOfStringCompletion + 2);

                            MeterCommunication.queue = MeterCommunication.queue.replaceFirst(messageInBuffer,"");
                        }
                        else{
                            // Reached with a byte from 01 to 7F and no 0D yet, which leaves the
                            // queue untouched while more bytes arrive.
                            returnResult.isValidResponseReceived = false;
                        }
                }
                }catch (Exception ex){
                    ex.printStackTrace();
                }finally {
                    try {
                        Thread.sleep(500);
                        badResponseTimeout--;
                        if(badResponseTimeout == 0 && !returnResult.isValidResponseReceived){
                            returnResult.state = ResultState.TIME_OUT;
                            returnResult.numberOfPacketRemaining = -1;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
        }
        // Set even when a response matched during the same wait, and it replaces TIME_OUT.
        if(MeterCommunication.brokenPipe)
            returnResult.state = ResultState.COMMS_FAIL;
        return returnResult;
    }



}
