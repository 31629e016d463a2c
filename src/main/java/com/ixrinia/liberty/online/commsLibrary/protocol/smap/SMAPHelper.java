/*
 * Builds outgoing SMAP request messages and decodes their replies during a meter session.
 * CreateSmapMessage fills a fixed client-to-server header, and token requests get their token
 * bytes wrapped with a device-type byte and a length byte. ParseResponse chooses a decoder by
 * object id and command id. A reading reply becomes a FavSessionResponse. A token reply is
 * decoded, then a reading request goes out on the same Smap link, and its reply is parsed and
 * paired with the token result. The section parsers walk the payload with a running index, each
 * returning the position just past what it consumed. CheckTimeDrift compares the meter clock with
 * the phone clock, tries to correct small drifts with retries, and flags the affected billing
 * histories both in memory and in the local database.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.smap;

import android.util.Pair;

import com.google.gson.Gson;
import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonFunctions;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonMethod;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.FavSessionResponse;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.HistoricalSnapshot;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.SmapRetainCreditTokenResponse;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.SmapSendTokenResponse;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterHistoryTable;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

import timber.log.Timber;

import static com.ixrinia.liberty.online.commsLibrary.protocol.smap.SMAPConstants.CommandIDForReading;
import static com.ixrinia.liberty.online.commsLibrary.protocol.smap.SMAPConstants.CommandIDForReadingResponse;
import static com.ixrinia.liberty.online.commsLibrary.protocol.smap.SMAPConstants.CommandIDForToken;
import static com.ixrinia.liberty.online.commsLibrary.protocol.smap.SMAPConstants.CommandIDForTokenResponse;
import static com.ixrinia.liberty.online.commsLibrary.protocol.smap.SMAPConstants.ObjectIDForReading;
import static com.ixrinia.liberty.online.commsLibrary.protocol.smap.SMAPConstants.ObjectIDForToken;
import static com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonFunctions.GetTimeStampFromByteArray;
import static com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonFunctions.getIntFromFourBytes;
import static com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonFunctions.getIntFromTwoBytes;
import static com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonFunctions.getSignedIntFromSingleByte;
import static com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonFunctions.multiplyDouble;
import static com.ixrinia.liberty.online.utils.BufferUtils.ReadUInt32_LE;
import static com.ixrinia.liberty.online.utils.HexUtils.byteArrayToHexString;
import static java.nio.charset.StandardCharsets.UTF_8;

public class SMAPHelper {

    /**
     * Prefixes the token with two bytes: the originating-device type and the token length. For a
     * 20-byte token the result is 22 bytes: 0x03, 0x14, then the token. The cast keeps only the
     * low 8 bits of the length.
     */
    private static byte[] CreatePayloadForSendingToken(byte[] inputTokenBytes) {
        byte[] finalBytes = new byte[inputTokenBytes.length + 2];

        finalBytes[0] = SMAPConstants.IHDTypeOriginatingDevice; // IHD Type byte
        finalBytes[1] = (byte) inputTokenBytes.length; // Length of the token
        System.arraycopy(inputTokenBytes, 0, finalBytes, 2, inputTokenBytes.length);
        return finalBytes;
    }

    /**
     * Sets every header field to a fixed value except object id, command id and payload. The
     * sequence number is always 0 and the command control is always 0x05 0x00. Object id and
     * command id must be set before SetPayloadBytes runs, because that method reads both to decide
     * whether to wrap the payload. CommandIDForReading is the byte 0xF0, which widens to the int
     * -16, and the cast here turns it back into 0xF0.
     */
    public static SmapMessage CreateSmapMessage(byte[] payload_Bytes, int objectIdInHex, int commandIdInHex) {
        SmapMessage smapMessage = new SmapMessage();

        smapMessage.setCommandDirection(CommonEnum.CommandDirection.ClienttoServer);
        smapMessage.setCommandControl(GetCommandControlBytes());
        smapMessage.setCommandId((byte) commandIdInHex);
        smapMessage.setCommandType(CommonEnum.CommandType.SpecifictoCluster);
        smapMessage.setDisableDefaultResponse(false);
        smapMessage.setLogicalDeviceID(CommonEnum.LogicalDevice.LogicalDevice1);
        smapMessage.setManufacturerSpecific(true);
        smapMessage.setObjectId(objectIdInHex);
        SetPayloadBytes(smapMessage, payload_Bytes);
        smapMessage.setSequenceNo((byte) 0x0);

        return smapMessage;
    }

    /**
     * Removes every space and returns the UTF-8 bytes of what remains, so digits travel as text:
     * "12 34" becomes 0x31 0x32 0x33 0x34, not the numbers 1, 2, 3, 4.
     */
    public static byte[] GetByteArrayForToken(String stringToSendTokenWithSpaces) throws UnsupportedEncodingException {
        String stringToSendToken = stringToSendTokenWithSpaces.replaceAll(" ","");
        return stringToSendToken.getBytes(UTF_8);
    }

    /**
     * Unlike GetByteArrayForToken, turns each non-space character into its numeric digit value, so
     * "1 2" gives the bytes 1 and 2. Any non-digit character makes Integer.parseInt throw
     * NumberFormatException.
     */
    private static byte[] asciiIntToByteArray(String numberAsString) {
        byte[] finalBytes;

        String stringAfterRemovingSpaces = numberAsString.replaceAll(" ","");

        finalBytes = new byte[stringAfterRemovingSpaces.length()];
        for (int i = 0; i < finalBytes.length; i++) {
            finalBytes[i] = (byte) Integer.parseInt(String.valueOf(stringAfterRemovingSpaces.charAt(i)));
        }

        return finalBytes;
    }

    private static byte[] GetCommandControlBytes() {
        return new byte[]{0x05, 0x00};
    }

    /**
     * Only a token request, meaning the token object id together with the token command id, gets
     * the device-type and length prefix. Every other message carries the given bytes unchanged,
     * including the empty array used for a reading request.
     */
    private static void SetPayloadBytes(SmapMessage smapMessage, byte[] inputTokenBytes) {
        byte[] finalBytes;
        if (smapMessage.getObjectId() == ObjectIDForToken
                && smapMessage.getCommandId(

        ) == CommandIDForToken) {
            finalBytes = CreatePayloadForSendingToken(inputTokenBytes);
            smapMessage.setPayload(finalBytes);
        } else {
            finalBytes = inputTokenBytes;
            smapMessage.setPayload(finalBytes);
        }
    }


    /**
     * Returns null when neither id pair matches, or when any step throws, because exceptions are
     * caught and only printed. A reading reply gives a FavSessionResponse. A token reply gives a
     * Pair of the token response and whatever the follow-up reading reply parses to.
     */
    public static Object ParseResponse(SmapMessage smapResponseMessage, Smap smap) {

        Object finalResponse = null;

        try {
            if (smapResponseMessage.getObjectId() == ObjectIDForReading
                    && smapResponseMessage.getCommandId() == CommandIDForReadingResponse) {
                finalResponse = ParseFavSessionResponse(smapResponseMessage.getPayload());
            }

            // The two checks are separate ifs, but one message cannot match both, since the object
            // ids differ.
            if (smapResponseMessage.getObjectId() == ObjectIDForToken
                    && smapResponseMessage.getCommandId() == CommandIDForTokenResponse) {
                finalResponse = ParseRetainCreditTokenResponse(smapResponseMessage.getPayload());

                Timber.v("Prepare for meter reading");
                SmapMessage smapTokenMessage;
                // Sends the reading request with an empty payload. The next message read from the
                // same Smap is then treated as its reply, so no other message may arrive in
                // between.
                smapTokenMessage = SMAPHelper.CreateSmapMessage(new byte[0], ObjectIDForReading, CommandIDForReading);
                smap.SendSmapMessage(smapTokenMessage);

                SmapMessage smapFavSessionResponseMessage;
                smapFavSessionResponseMessage = smap.ReadSmapMessage();

                // The follow-up reply is parsed by this same method. A reading reply is decoded
                // directly, while a reply that again carries the token ids would send yet another
                // reading request.
                Object favSessionResponse = ParseResponse(smapFavSessionResponseMessage, smap);
                finalResponse = new Pair<>(finalResponse, favSessionResponse);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return finalResponse;
    }

    /**
     * The session status is taken from byte 1, and bytes 0 and 2 are not read. Each section begins
     * with a type byte. The matching parser receives the index just after that byte and returns
     * where the next section starts, and an unknown type advances by one byte. For a 100-byte
     * payload, a section can start at index 82 at the latest.
     */
    private static FavSessionResponse ParseFavSessionResponse(byte[] responseBytes) throws UnsupportedEncodingException {
        Timber.i(byteArrayToHexString(responseBytes, responseBytes.length));
        FavSessionResponse favSessionResponse = new FavSessionResponse();
        favSessionResponse.status = CommonEnum.FavSessionStatus.valueOf(responseBytes[1]);

        if (favSessionResponse.status == CommonEnum.FavSessionStatus.Success) {
            int i = 3; // sections start after the first three bytes
            // the last 17 bytes are not parsed as sections
            while (i < responseBytes.length - 17) {
                switch (CommonEnum.FavSessionSectionType.valueOf(responseBytes[i])) {
                    case DeviceInformation:
                        i = ParseDeviceInfo(favSessionResponse, responseBytes, i + 1);
                        break;
                    case CurrentSnapshot:
                        i = ParseCurrentSnapshot(favSessionResponse, responseBytes, i + 1);
                        break;
                    case HistoricalSnapshot:
                        i = ParseHistoricalSnapshot(favSessionResponse, responseBytes, i + 1);
                        break;
                    default:
                        i = i + 1;
                        break;
                }
            }
        }
        Timber.tag("FavSession").i(favSessionResponse.toString());
        return favSessionResponse;
    }

    /**
     * Layout from i: a 4-byte supplier id, a length-prefixed serial number, a length-prefixed
     * program name, then one byte each for commodity type and meter type. With a serial length of
     * 8 and a name length of 5, the section spans 4+1+8+1+5+1+1 = 21 bytes. The length bytes are
     * signed, so a value above 127 becomes negative and Arrays.copyOfRange throws
     * IllegalArgumentException.
     */
    private static int ParseDeviceInfo(FavSessionResponse favSessionResponse, byte[] responseBytes, int i) throws UnsupportedEncodingException {
        int indexOffset = 0;
        favSessionResponse.deviceInformation.supplierId = getIntFromFourBytes(Arrays.copyOfRange(responseBytes, i + indexOffset, i + (indexOffset + 4)));
        indexOffset += 4;

        int deviceSerialNumberLength = responseBytes[i + indexOffset];
        indexOffset++;
        favSessionResponse.deviceInformation.deviceSerialNumber = new String(Arrays.copyOfRange(responseBytes, i + indexOffset, i + (indexOffset + deviceSerialNumberLength)), UTF_8);
        indexOffset += deviceSerialNumberLength;

        int deviceProgramNameLength = responseBytes[i + indexOffset];
        indexOffset++;
        favSessionResponse.deviceInformation.deviceProgramName = new String(Arrays.copyOfRange(responseBytes, i + indexOffset, i + (indexOffset + deviceProgramNameLength)), UTF_8);
        indexOffset += deviceProgramNameLength;

        favSessionResponse.deviceInformation.commodityType = CommonEnum.CommodityType.valueOf(responseBytes[i + indexOffset]);
        indexOffset++;

        favSessionResponse.deviceInformation.meterType = CommonEnum.MeterType.valueOf(responseBytes[i + indexOffset]);
        indexOffset++;

        return i + indexOffset;
    }

    /**
     * Reads a fixed 41-byte layout: 4+1+4+2+1+4+4+4+4+1+2+4+4+2. The returned index is therefore
     * always i + 41, whatever the field values are.
     */
    private static int ParseCurrentSnapshot(FavSessionResponse fsResponse, byte[] responseBytes, int i) {
        int indexOffset;
        indexOffset = 0;
        fsResponse.currentSnapshot.dateTime = GetTimeStampFromByteArray(Arrays.copyOfRange(responseBytes, i + indexOffset, i + indexOffset + 4));
        indexOffset += 4;

        // The scaling factor is a signed power-of-ten exponent, so a byte of 0xFD stands for -3.
        fsResponse.currentSnapshot.volumeScalingFactor = (byte) getSignedIntFromSingleByte(responseBytes[i + indexOffset]);
        indexOffset++;

        Timber.v("Calculating cumulative volume :");
        // Passes 10 raised to the scaling factor (0.001 for -3) to multiplyDouble together with
        // the raw count that ReadUInt32_LE reads from the four copied bytes.
        fsResponse.currentSnapshot.cumulativeVolume = multiplyDouble(Math.pow(10, fsResponse.currentSnapshot.volumeScalingFactor), ReadUInt32_LE(Arrays.copyOfRange(responseBytes, i + indexOffset, i + indexOffset + 4), 0));
        Timber.v("Volume : %s", fsResponse.currentSnapshot.cumulativeVolume);
        indexOffset += 4;

        fsResponse.currentSnapshot.currencyCode = getIntFromTwoBytes(Arrays.copyOfRange(responseBytes, i + indexOffset, i + indexOffset + 2));
        Timber.v("Currency code : %s", fsResponse.currentSnapshot.currencyCode);
        indexOffset += 2;

        // Read as a signed byte and used as a count of decimal places. Every money field below
        // hands 10^-trailingDigit to multiplyDouble along with its raw 4-byte value, so a trailing
        // digit of 2 gives the factor 0.01.
        fsResponse.currentSnapshot.accountTrailingDigit = responseBytes[i + indexOffset];
        indexOffset++;

        fsResponse.currentSnapshot.meterBalance = multiplyDouble(Math.pow(10, fsResponse.currentSnapshot.accountTrailingDigit * -1), getIntFromFourBytes(Arrays.copyOfRange(responseBytes, i + indexOffset, i + indexOffset + 4)));
        indexOffset += 4;

        fsResponse.currentSnapshot.emergencyCreditLimit = multiplyDouble(Math.pow(10, fsResponse.currentSnapshot.accountTrailingDigit * -1), getIntFromFourBytes(Arrays.copyOfRange(responseBytes, i + indexOffset, i + indexOffset + 4)));
        indexOffset += 4;

        fsResponse.currentSnapshot.billAmountSinceLastBilling = multiplyDouble(Math.pow(10, fsResponse.currentSnapshot.accountTrailingDigit * -1), getIntFromFourBytes(Arrays.copyOfRange(responseBytes, i + indexOffset, i + indexOffset + 4)));
        indexOffset += 4;

        int averageCostPerDay = getIntFromFourBytes(Arrays.copyOfRange(responseBytes, i + indexOffset, i + indexOffset + 4));
        // 0xFFFFFFFF is the int -1, so an all-ones value leaves averageCostPerDay unset while its
        // 4 bytes are still skipped. The 7-day cost below uses the same marker, written as -1.
        if (averageCostPerDay != 0xFFFFFFFF) {
            fsResponse.currentSnapshot.averageCostPerDay = multiplyDouble(Math.pow(10, fsResponse.currentSnapshot.accountTrailingDigit * -1), averageCostPerDay);
        }
        indexOffset += 4;

        fsResponse.currentSnapshot.daysLeft = responseBytes[i + indexOffset];
        indexOffset += 1;

        fsResponse.currentSnapshot.estimatedRemainingBatteryDays = getIntFromTwoBytes(Arrays.copyOfRange(responseBytes, i + indexOffset, i + indexOffset + 2));
        indexOffset += 2;

        fsResponse.currentSnapshot.costOfPreviousDayConsumption = multiplyDouble(Math.pow(10, fsResponse.currentSnapshot.accountTrailingDigit * -1), getIntFromFourBytes(Arrays.copyOfRange(responseBytes, i + indexOffset, i + indexOffset + 4)));
        indexOffset += 4;

        int costOfLast7DayConsumptionInt = getIntFromFourBytes(Arrays.copyOfRange(responseBytes, i + indexOffset, i + indexOffset + 4));
        if (costOfLast7DayConsumptionInt != -1) {
            fsResponse.currentSnapshot.costOfLast7DayConsumption = multiplyDouble(Math.pow(10, fsResponse.currentSnapshot.accountTrailingDigit * -1), costOfLast7DayConsumptionInt);
        }
        indexOffset += 4;

        // The two flag bytes are kept as a raw copy and not interpreted here.
        fsResponse.currentSnapshot.diagnosticFlags = Arrays.copyOfRange(responseBytes, i + indexOffset, i + indexOffset + 2);
        indexOffset += 2;

        return i + indexOffset;
    }

    /**
     * A count byte is followed by that many 21-byte records: a 4-byte billing time, a 2-byte
     * history index, a 1-byte scale, a 4-byte volume, two 4-byte money amounts and 2 flag bytes. A
     * count of 3 therefore consumes 1 + 63 = 64 bytes. The count is signed, so a value above 127
     * makes the array allocation throw NegativeArraySizeException. Any earlier historicalSnapshots
     * array is replaced.
     */
    private static int ParseHistoricalSnapshot(FavSessionResponse favSessionResponse, byte[] responseBytes, int i) {
        int indexOffset = 0;
        byte numberOfHistories = responseBytes[i + indexOffset];
        favSessionResponse.historicalSnapshots = new HistoricalSnapshot[numberOfHistories];
        indexOffset++;

        for (int x = 0; x < numberOfHistories; x++) {
            favSessionResponse.historicalSnapshots[x] = new HistoricalSnapshot();

            favSessionResponse.historicalSnapshots[x].billingDateTime = GetTimeStampFromByteArray(Arrays.copyOfRange(responseBytes, i + indexOffset, i + indexOffset + 4));
            indexOffset += 4;

            favSessionResponse.historicalSnapshots[x].historyIndex = getIntFromTwoBytes(Arrays.copyOfRange(responseBytes, i + indexOffset, i + indexOffset + 2));
            indexOffset += 2;

            favSessionResponse.historicalSnapshots[x].volumeScalingFactor = (byte) getSignedIntFromSingleByte(responseBytes[i + indexOffset]);
            indexOffset += 1;

            favSessionResponse.historicalSnapshots[x].cumulativeVolume = multiplyDouble(Math.pow(10, favSessionResponse.historicalSnapshots[x].volumeScalingFactor), ReadUInt32_LE(Arrays.copyOfRange(responseBytes, i + indexOffset, i + indexOffset + 4), 0));
            indexOffset += 4;

            // Money amounts use the trailing digit from currentSnapshot. They scale by the current
            // snapshot's decimal places only if that section comes before this one in the payload.
            favSessionResponse.historicalSnapshots[x].billAmount = multiplyDouble(Math.pow(10, favSessionResponse.currentSnapshot.accountTrailingDigit * -1), getIntFromFourBytes(Arrays.copyOfRange(responseBytes, i + indexOffset, i + indexOffset + 4)));
            indexOffset += 4;

            favSessionResponse.historicalSnapshots[x].standingChargesDeducted = multiplyDouble(Math.pow(10, favSessionResponse.currentSnapshot.accountTrailingDigit * -1), getIntFromFourBytes(Arrays.copyOfRange(responseBytes, i + indexOffset, i + indexOffset + 4)));
            indexOffset += 4;

            favSessionResponse.historicalSnapshots[x].diagnosticFlags = Arrays.copyOfRange(responseBytes, i + indexOffset, i + indexOffset + 2);
            indexOffset += 2;
        }

        return i + indexOffset;
    }

    /**
     * Byte 0 is UTRN status, byte 1 UTRN type; the detailed body is parsed only for accepted
     * RetainedCredit tokens (a refused token's reply ends after its type).
     */
    private static SmapSendTokenResponse ParseRetainCreditTokenResponse(byte[] responseBytes) {
        SmapSendTokenResponse sendTokenResponse = new SmapSendTokenResponse();

        sendTokenResponse.UtrnStatus = CommonEnum.UTRNStatus.valueOf(responseBytes[0]);
        Timber.v("UTRN Status : %s", sendTokenResponse.UtrnStatus.toString());
        int i = 2; // bytes 0 and 1 hold the UTRN status and type

        CommonEnum.UTRNType utrnType = CommonEnum.UTRNType.valueOf(responseBytes[1]);

        if (utrnType == CommonEnum.UTRNType.RetainedCredit && sendTokenResponse.UtrnStatus == CommonEnum.UTRNStatus.Accepted) {
            Timber.v("Retain Credit Token Response %s", byteArrayToHexString(responseBytes, responseBytes.length));
            SmapRetainCreditTokenResponse retainCreditTokenResponse = new SmapRetainCreditTokenResponse();

            // The accepted retained-credit body after the two header bytes is: a 4-byte time, the
            // originating device, a 2-byte currency, a signed trailing digit, a 4-byte refund and
            // a 4-byte balance. That is 16 fixed bytes, so the refund-code length sits at index 18
            // and the code starts at 19.
            retainCreditTokenResponse.dateTime = GetTimeStampFromByteArray(Arrays.copyOfRange(responseBytes, i, i + 4));
            Timber.v("Date Time : %s", retainCreditTokenResponse.dateTime);
            i += 4;

            retainCreditTokenResponse.originatingDevice = CommonEnum.OriginatingDevice.valueOf(responseBytes[i]);
            Timber.v("Originating Device : %s", retainCreditTokenResponse.originatingDevice);
            i += 1;

            retainCreditTokenResponse.currencyCode = getIntFromTwoBytes(Arrays.copyOfRange(responseBytes, i, i + 2));
            Timber.v("Currency Code : %s", retainCreditTokenResponse.currencyCode);
            i += 2;

            retainCreditTokenResponse.trailingDigit = (byte) CommonFunctions.getSignedIntFromSingleByte(responseBytes[i]);
            Timber.v("Trailing Digit : %s", retainCreditTokenResponse.trailingDigit);
            i += 1;

            // Refund and balance are stored as raw integers; unlike the session money fields, they
            // are not scaled by the trailing digit here.
            retainCreditTokenResponse.refundAmount = getIntFromFourBytes(Arrays.copyOfRange(responseBytes, i, i + 4));
            Timber.v("Refund Amount : %s", retainCreditTokenResponse.refundAmount);
            i += 4;

            retainCreditTokenResponse.accountBalance = getIntFromFourBytes(Arrays.copyOfRange(responseBytes, i, i + 4));
            Timber.v("Account Balance : %s", retainCreditTokenResponse.accountBalance);
            i += 4;

            // Only the refund code is guarded. A missing or bad length is logged and refundCode is
            // left unset, while the response built so far is still attached and returned.
            try {
                int length = responseBytes[i];
                i += 1;

                retainCreditTokenResponse.refundCode = new String(Arrays.copyOfRange(responseBytes, i, i + length), UTF_8);
                Timber.v("Refund Code : %s", retainCreditTokenResponse.refundCode);

            } catch (Exception ex) {
                Timber.e(ex);
            }

            sendTokenResponse.RetainCreditTokenResponse = retainCreditTokenResponse;
        }
        return sendTokenResponse;
    }



    /**
     * Measures the phone-minus-meter clock difference in whole seconds, using the current
     * snapshot's time, and ignores a difference below 5 in magnitude. Otherwise 5 is subtracted
     * from the signed difference, and a sync is attempted only if the result is within 50 in
     * magnitude; larger drifts only flag histories. Example: a meter 20 s behind gives 20, then
     * 15, so a sync with offset 15 is tried. deviceInformation and currentSnapshot.dateTime must
     * already be filled.
     */
    private static void CheckTimeDrift(FavSessionResponse response, Smap smap) {
        boolean needUpdate = false;
        Date utcNow = new Date();

        long secondsDiffFromMeterAndServerTime = (utcNow.getTime() - response.currentSnapshot.dateTime.getTime()) / 1000;
        long secondsFudgeFactor = 5;


        if (Math.abs(secondsDiffFromMeterAndServerTime) >= secondsFudgeFactor) {
            secondsDiffFromMeterAndServerTime -= secondsFudgeFactor;
            Timber.i("Drift of " + secondsDiffFromMeterAndServerTime + " seconds found in meter: " + response.deviceInformation.deviceSerialNumber);
            needUpdate = true;
            if (Math.abs(secondsDiffFromMeterAndServerTime) <= 50) {
                // try time sync
                try {
                    Date utcTime = response.currentSnapshot.dateTime;
                    CommonFunctions.javaTimeToMeterTime(utcTime);

                    long offsetToApplyInSeconds = secondsDiffFromMeterAndServerTime;
                    boolean shouldRetry;
                    do {

                        // The target is the meter's reported time in Unix seconds plus the offset,
                        // cut to an int. The four bytes produced by intToFourBytes are reversed
                        // before sending.
                        byte[] meterTimeBytes = CommonFunctions.intToFourBytes((int) ((utcTime.getTime() / 1000) + offsetToApplyInSeconds));

                        ArrayUtils.reverse(meterTimeBytes);
                        SmapMessage message = SMAPHelper.CreateSmapMessage(meterTimeBytes, SMAPConstants.ObjectIDForTimeSync, SMAPConstants.CommandIDForTimeSync);
                        Timber.i("Attempting time sync of " + offsetToApplyInSeconds + " seconds");
                        smap.SendSmapMessage(message);
                        SmapMessage response1 = smap.ReadSmapMessage();
                        Timber.v("%s: %s", "Time sync response", CommonMethod.bytesToHex(response1.getPayload()));
                        CommonEnum.MeterAck status = CommonEnum.MeterAck.valueOf(response1.getPayload()[0]);
                        shouldRetry = false;
                        // On a rejected sync the offset shrinks: above 30 it becomes ±30, above 12
                        // it becomes ±12, otherwise ±10. A retry happens only while the new offset
                        // is at least 12 in magnitude. Example: 40 fails, then 30 is tried; if
                        // that fails, 12 is tried; if that fails, 10 ends the loop with needUpdate
                        // still true.
                        if (status != CommonEnum.MeterAck.Success) {
                            Timber.i("Time sync fails with reason: %s", status.toString());
                            if (Math.abs(offsetToApplyInSeconds) > 30) offsetToApplyInSeconds = offsetToApplyInSeconds > 0 ? 30 : -30; // max 30 seconds back to meter
                            else if (Math.abs(offsetToApplyInSeconds) > 12) offsetToApplyInSeconds = offsetToApplyInSeconds > 0 ? 12 : -12; // back off incrementally
                            else offsetToApplyInSeconds = offsetToApplyInSeconds > 0 ? 10 : -10;
                            shouldRetry = Math.abs(offsetToApplyInSeconds) >= 12; // dont retry less that 12 seconds
                        }
                        else {
                            // Clearing needUpdate both ends the loop and stops the histories from
                            // being flagged.
                            needUpdate = false; // we synced successfully
                        }
                    } while (needUpdate && shouldRetry); // retry as long we asking a more then 12 seconds back to meter time

                } catch (Exception e) {
                    // Any exception, such as a failed send or read, ends the attempts and leaves
                    // needUpdate true, so the histories are still flagged.
                    Timber.e(e);
                }
            } else Timber.i("Drift: " + secondsDiffFromMeterAndServerTime + " seconds is outside max sync limit");
        }

        // Flags each in-memory history with the adjusted drift, which already has the 5-second
        // allowance subtracted, and with the time it was observed.
        if (needUpdate) {
            Timber.i("Updating histories read from meter about time drift");
            if (response.historicalSnapshots != null && response.historicalSnapshots.length > 0) {
                for (int i = 0; i < response.historicalSnapshots.length; i++) {
                    response.historicalSnapshots[i].isTimeDrift = true;
                    response.historicalSnapshots[i].timeDrfitInSeconds = ((int) secondsDiffFromMeterAndServerTime);
                    response.historicalSnapshots[i].timeDriftObservationDate = utcNow;
                }
            }
        }
        // Runs whether or not drift was found. Each unsynced stored history whose serial matches
        // this meter is decrypted and parsed. If drift remains, the record is marked and written
        // back through UpdateGasMeterHistory; otherwise isTimeDrift is cleared only on the parsed
        // copy and nothing is stored.
        List<GasMeterHistoryTable> list = AppController.GetUnsyncedGasMeterBillingHistory();
        if (list != null && list.size() > 0) {
            Gson gson = new Gson();
            for (GasMeterHistoryTable item : list) {
                try {
                    // The try sits inside the loop, so a record that fails to decrypt or parse is
                    // logged and the remaining records are still processed.
                    if (item.getMeterSerialNumber().equals(response.deviceInformation.deviceSerialNumber)) {
                        HistoricalSnapshot h = gson.fromJson(new Encryption().decrypt(item.getData()), HistoricalSnapshot.class);

                        if (needUpdate) {
                            h.isTimeDrift = true;
                            h.timeDrfitInSeconds = ((int) secondsDiffFromMeterAndServerTime);
                            h.timeDriftObservationDate = utcNow;
                            item.setData(gson.toJson(h));
                            Timber.i("Updating history (" + h.historyIndex + ") in local DB about time drift");
                            AppController.UpdateGasMeterHistory(item);
                        } else h.isTimeDrift = false;
                    }
                } catch (Exception e) {
                    Timber.e(e);
                }
            }
        }
    }
}
