/*
 * Static helpers for an Android app. They cover hex and string conversion, date formatting with
 * fixed English-locale patterns, number and token display formatting, input validation, parsing of
 * "#vend" token payloads, dotted version comparison, network and permission checks, and a CRC-16
 * over hex packets. The methods share no state, and each date method builds its own
 * SimpleDateFormat per call. parseToken reads the current user type from BaseSessionActivity, so
 * the session must hold a user type before a token is parsed, and checkPushNotificationMessage
 * hands matching notifications to it. removeWhiteSpacesFromToken is shared by parseToken and
 * isValidNumericToken, and generateChecksumCRC16 depends on hexStringToByteArray.
 */
package com.ixrinia.liberty.online.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;

import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ParsedTokenDTO;
import com.ixrinia.liberty.online.common.Constants;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.communication.bluetooth.PacketInfo;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class Utils {
    /**
     * Each two-character pair is read as a base-16 number and appended as one char, so "4142"
     * yields "AB". An odd length makes the last substring run past the end and throw
     * StringIndexOutOfBoundsException, and a non-hex pair throws NumberFormatException.
     */
    public static String HexToString(String hex)
    {
        // Find lenth of Hex string
        int l = hex.length();

        // Initialize ASCII to an empty string
        String ASCII = "";

        // Loop to scan one hex at a time
        for (int i = 0; i < l; i += 2)
        {

            // Extract two characters from hex string
            String s = hex.substring(i, (i + 2));

            // Change it base 16 and typecast as the character
            char n = (char)Integer.parseInt(s, 16);

            // Add this char to final ASCII string
            ASCII = ASCII + n;
        }
        return ASCII;
    }
    /**
     * Any exception raised by Timber itself is printed to standard error and never propagates to
     * the caller.
     */
    public static void LogException(Exception e)
    {
        try{
            Timber.e(e);
        }
        catch (Exception ex)
        {

            ex.printStackTrace();
        }

    }

    /**
     * For example, "123 45;\n678" becomes ["12345", "678"]. String.split drops trailing empty
     * strings, so a trailing ";" adds no empty element.
     */
    public static String[] RemoveSpecialCharactersAndSplitToken(String token)
    {
        token = token.replace(" " ,"");
        token = token.replace("\n" ,"");
        return token.split(";");
    }

    /**
     * Characters are swapped within each two-character pair while the pairs keep their order, so
     * "1234" becomes "2143". The loop stops once fewer than two characters remain, so for an odd
     * length such as "12345" the last character is dropped.
     */
    public  static  String ReverseByteWise(String input)
    {
        StringBuilder output = new StringBuilder();
        int endIndex=0;
        int startindex=0;
        for(startindex=0;startindex<=input.length()-2;startindex= endIndex)
        {
            // Consume by 2 bytes
            endIndex=startindex+2;
            final String chunk = input.substring(startindex, endIndex);
            output.append(new StringBuilder(chunk).reverse());
        }
        return output.toString();
    }

    /**
     * Gives the current local time on a 24-hour clock.
     */
    public static String getDBDateString() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        return simpleDateFormat .format(new Date());
    }
    /**
     * Pieces are split on single spaces and the first char of each is uppercased. Two spaces in a
     * row give an empty piece, and substring(0,1) throws on it; the catch then returns the input
     * unchanged. Null or empty input returns "" rather than null.
     */
    public static String capitalizeFirstLetterOfEachWord(final String text)
    {
        String capitalizedText = "";

        try {
            if(text != null && !text.isEmpty())
            {
                StringBuilder capitalizedTextBuilder = new StringBuilder();
                String[] can = text.split(" ");
                for (String s : can) {
                    capitalizedTextBuilder.append(s.substring(0, 1).toUpperCase());
                    capitalizedTextBuilder.append(s.substring(1));
                    capitalizedTextBuilder.append(" ");
                }
                capitalizedText=capitalizedTextBuilder.toString().trim();
            }
        }
        catch (Exception ignored) {
            capitalizedText = text;
        }
        return capitalizedText;
    }

    /**
     * Lenient parsing lets out-of-range fields roll over instead of failing. When parsing fails,
     * the input string itself is returned.
     */
    public static String retrieveMonthYearFromABCMonth(String abcMonth)
    {
        String monthYear = abcMonth;
        try{

// Use SimpleDateFormat to parse the string into a Date object
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            sdf.setLenient(true);
            Date date = sdf.parse(abcMonth);

// Use SimpleDateFormat to format the Date object into "MonthName-Year" format
            SimpleDateFormat monthYearFormat = new SimpleDateFormat("MMM-yyyy",Locale.ENGLISH);
             monthYear = monthYearFormat.format(date);


        }
        catch (Exception ignored)
        {

        }
        return monthYear;
    }

    /**
     * Produces the same "MMM-yyyy" text as getABCDBDateString(), but returns "" if formatting
     * throws.
     */
    public static String abc_getDBDateString() {


        String str = "";
        try{

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM-yyyy",Locale.ENGLISH);

            str =  simpleDateFormat .format(new Date());
        }
        catch (Exception e)
        {

        }

        return str;
    }

    public static Date getDate(){
        return new Date();
    }

    /**
     * The default pattern uses a 12-hour clock with an AM/PM marker.
     */
    public static String formatDateTime(Date datetime){
        return formatDateTime(datetime, "dd MMM yyyy hh:mm:ss a");
    }
    /**
     * A null date returns "", and a null or blank pattern falls back to the default. An invalid
     * pattern makes the SimpleDateFormat constructor throw IllegalArgumentException, which is
     * caught and also yields "".
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDateTime(Date datetime, String dateFormat) {
        try {
            if(datetime == null) return "";

            if(dateFormat == null || dateFormat.trim().equals("")){
                dateFormat = "dd MMM yyyy hh:mm:ss a";
            }


            SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
            return formatter.format(datetime);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    private static String getABCDBDateString(Date date)
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM-yyyy",Locale.ENGLISH);
        return simpleDateFormat.format(date);
    }

    public static String getABCDBDateString()
    {
        return getABCDBDateString(new Date());
    }

    /**
     * This inverts formatDateTime's default pattern, so text from getCurrentDate parses back to
     * seconds precision. Unparseable text reaches the caller as ParseException.
     */
    public static Date getDBDateFromString(String datetime) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
        return df.parse(datetime);
    }

    /**
     * Get current date time in "dd MMM yyyy hh:mm:ss a" display format.
     * @return string format
     */
    public static String getCurrentDate(){
        return formatDateTime(new Date());
    }

    /**
     * The value is parsed as a Float and rounded to two decimals, so "3.456" becomes "3.46" and
     * "7" becomes "7.00". Null or empty returns null, "--" passes through, and unparseable text is
     * returned unchanged because the exception is swallowed.
     */
    public static String getNumericValueForDisplay(String value){
        try {
            if(Shared.isNullOrEmpty(value)){
                return null;
            }
            if(value.equalsIgnoreCase("--")) return value;
            value = String.format(Locale.ENGLISH,"%.2f",Float.valueOf(value));
        }catch (Exception ex){
        }
        return value;
    }

    /**
     * The value is truncated, not rounded, to two decimals. "3.456" has ptIndex 4 and gives
     * "3.45". "3.4" has ptIndex 4 and len 3, so count is 1 and two zeros are appended ("3.400");
     * the substring then cuts it to "3.40". A value with no point such as "7" gets ".00".
     */
    public static String getValueForDisplay(String value){
        try {
            if(Shared.isNullOrEmpty(value)){
                return null;
            }
            if(value.equalsIgnoreCase("--")) return value;
            int pointIndex = value.indexOf('.');
            if(pointIndex >=0){
                int ptIndex = pointIndex+3 ;
                int len = value.length();
                if(ptIndex >= len){
                    StringBuilder strBuilder = new StringBuilder(value);
                    // The loop appends count+1 zeros, which always reaches ptIndex. The substring
                    // below removes any surplus: "3.45" becomes "3.450" and then "3.45" again.
                    int count = (ptIndex -len);
                    for(int i=0;i<=count;i++){
                        strBuilder.append("0");
                    }
                    value = strBuilder.toString();
                }
                value = value.substring(0,ptIndex);
            }
            else{
                StringBuilder strBuilder = new StringBuilder(value);
                strBuilder.append(".");
                for(int i=0;i<2;i++){
                    strBuilder.append("0");
                }
                value = strBuilder.toString();
            }
        }catch (Exception ex){
        }
        return value;
    }

    /**
     * Each semicolon-separated token is shown in groups of five characters. counter counts only
     * full groups, so a trailing group shorter than five is not shown; a 24-character token shows
     * 20 characters. Null input throws inside the try and gives "".
     */
    public static String getDisplayToken(String token){
        String showToken = "";
        try{
            String tokenWithoutSpaces = token.replace(" " , "");
            if(!tokenWithoutSpaces.isEmpty()) {

                String[] tokens = tokenWithoutSpaces.split(";");
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < tokens.length; i++) {
                    if (i > 0) {
                        stringBuilder.append("------------------------------");// 30 hyphens
                        stringBuilder.append(Constants.LINE_SEPARATOR);
                    }
                    String s= tokens[i];
                    int partitionSize = 5;
                    int counter = s.length() / partitionSize;
                    String[] str = Iterables.toArray(Splitter.fixedLength(partitionSize).split(s), String.class);
                    for (int x = 1; x <= counter; x++) {
                        stringBuilder.append(str[x - 1]);
                        // A line break follows every fourth group and the final group. The else-if
                        // gives a last group that is also a fourth group a single break only, so a
                        // 20-character token prints as one line of four groups.
                        if(x>1 && (x % 4) == 0) {
                            stringBuilder.append(Constants.LINE_SEPARATOR);
                        } else if (x == counter) {
                            stringBuilder.append(Constants.LINE_SEPARATOR);
                        } else {
                            stringBuilder.append(" ");
                        }
                    }
                }
                showToken = stringBuilder.toString();
            }
        }
        catch (Exception e)
        {
          Timber.e(e, "getDisplayToken");

        }


        return showToken;
    }

    /**
     * Below API 23, permissions are granted at install, so the method returns true. It also
     * returns true for a null context, null permissions or an empty list. Otherwise it returns
     * false at the first permission that is not granted.
     */
    public static boolean hasPermissions(Activity context, String... permissions){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * For a 10-character input, positions 0–5 and 8–9 stay and 6–7 become "XX". An input of eight
     * characters or fewer comes back unchanged, because no index is both above 5 and below len-2.
     */
    public static String maskPhoneNumber(String phoneNumber) {
        try {
            if (phoneNumber != null && !phoneNumber.isEmpty()) {
                StringBuilder maskedBuilder = new StringBuilder();
                int len = phoneNumber.length();
                // Keep the first six and last two characters visible
                for (int i = 0; i < len; i++) {
                    if (i > 5 && i < len - 2) {
                        maskedBuilder.append('X');
                    } else {
                        maskedBuilder.append(phoneNumber.charAt(i));
                    }
                }
                phoneNumber = maskedBuilder.toString();
            }
        } catch (Exception ignored) {
        }
        return phoneNumber;
    }

    /**
     * Expected payload is
     * "#vend{id,type,meter,token,amount,currency,index,total,tokenType,issueEpoch}vend#", with
     * issueEpoch in seconds. Brackets and newlines are stripped before splitting on commas. The
     * second field is a connection number for offline consumers and a supply type otherwise. Offline consumers do not read the
     * tenth field, so it may be absent for them. Any missing field or parse error logs the
     * exception and returns null, the same result as a token without the marker.
     */
    public static ParsedTokenDTO parseToken(String token){
        ParsedTokenDTO data = null;
        if(token == null || token.isEmpty()) return data;

        // Only text between the first "#vend" and the next "vend#" is used.
        if(!token.contains("#vend")) return data;
        // data is created before the try, but any exception skips the return inside it. Callers
        // therefore get null, never a partly filled object.
        data = new ParsedTokenDTO();
        try{
            // If "#vend" ends the string, split drops the trailing empty piece, index 1 throws,
            // and the result is null.
            String strParsed = token.split("#vend")[1];
            strParsed = strParsed.split("vend#")[0];
            strParsed = strParsed.replace("{", "");
            strParsed = strParsed.replace("}", "");
            strParsed = strParsed.replace("[", "");
            strParsed = strParsed.replace("]", "");
            strParsed = strParsed.replace("(", "");
            strParsed = strParsed.replace(")", "");
            strParsed = strParsed.replace("\n","");
            strParsed = strParsed.trim();

            // Commas are the only separator, so a field that holds a comma moves every later field
            // out of place.
            String[] parsedArr = strParsed.split(",");

            data.TransactionId = Long.parseLong(parsedArr[0].trim());

            // The user type is read twice, here and at the issue date. Both reads must agree so
            // that field 1 and field 9 are handled for the same kind of user.
            if(BaseSessionActivity.getAppUserType()==Enums.AppUserType.OfflineConsumer) {
                data.ConnectionNumber = parsedArr[1].trim();
                Timber.v("Parsed token DTO : connection no. : %s", data.ConnectionNumber );

            }
            else {
                data.SupplyType = Integer.parseInt(parsedArr[1].trim());
            }

            data.MeterNo = parsedArr[2].trim();
            data.RawToken = parsedArr[3].trim();
            data.Amount = parsedArr[4].trim();
            data.Currency = parsedArr[5].trim();
            data.TokenIndex = Integer.parseInt(parsedArr[6].trim());
            data.TotalCount = Integer.parseInt(parsedArr[7].trim());
            data.TokenType = Integer.parseInt(parsedArr[8].trim());

            if(BaseSessionActivity.getAppUserType()!=Enums.AppUserType.OfflineConsumer) {
                // The epoch in seconds is multiplied by 1000 so that epochToDate receives
                // milliseconds.
                data.IssueDate = DateUtil.epochToDate(Long.parseLong(parsedArr[9].trim()) * 1000);
            }

            // trim only removed the ends, so inner spaces left in the raw token are stripped here.
            data.RawToken = removeWhiteSpacesFromToken(data.RawToken);

            return data;
        }
        catch (Exception ex)
        {
            Timber.e(ex);
        }

        return null;
    }

    /**
     * Null or empty input is returned as is. Spaces and CRLF, CR and LF breaks are removed, but
     * tabs remain.
     */
    public static String removeWhiteSpacesFromToken(String token)
    {
        String strOut = token;
        if(!Shared.isNullOrEmpty(token)) {
            strOut = token.replace(" ","");
            strOut = strOut.replaceAll("\\r\\n|\\r|\\n", "");
        }
        return strOut;
    }

    /**
     * A non-numeric reasonCode throws NumberFormatException, which is caught and gives null. Only
     * InstallationFinished_Prepay and Vend are parsed; every other type gives null.
     */
    public static ParsedTokenDTO checkPushNotificationMessage(String reasonCode, String token){
        ParsedTokenDTO data = null;
        try{
            ApiEnums.PushNotificationReasonType notificationType = ApiEnums.PushNotificationReasonType.valueOf(Integer.parseInt(reasonCode));
            if( notificationType == ApiEnums.PushNotificationReasonType.InstallationFinished_Prepay
                    || notificationType == ApiEnums.PushNotificationReasonType.Vend){
                data = parseToken(token);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return data;
    }

    /**
     * These checks test emptiness alone and return true for invalid input. A null argument throws
     * NullPointerException.
     */
    public static boolean isPasswordInValid(String password) {
        return password.isEmpty();
    }

    public static boolean isPhoneInValid(String phoneNumber) {
        return phoneNumber.isEmpty();
    }

    public static boolean isUserIdInValid(String UserIdNumber) {
        return UserIdNumber.isEmpty();
    }

    /**
     * Returns true when the value is empty, longer than 25 characters, or holds anything besides
     * ASCII letters and digits.
     */
    public static boolean isServicePointNumberInValid(String ServicePointNumberNUmber) { return ServicePointNumberNUmber.isEmpty() || ServicePointNumberNUmber.length()>25 || !ServicePointNumberNUmber.matches("^[a-zA-Z0-9]*$");
    }

    public static boolean isMeterSerialNumberValid(String meterNumber) {


        // Tests the exact negation of isServicePointNumberInValid, so it returns true for valid
        // input.
        return !meterNumber.isEmpty() && meterNumber.length()<=25 && meterNumber.matches("^[a-zA-Z0-9]*$");



    }

    public static boolean isValidString(String str) {
        // The string must be one or more words of letters, digits or underscores with single
        // spaces between them. Leading, trailing or doubled spaces fail.
        return str!=null && !str.isEmpty() && str.matches("^[a-zA-Z0-9_]+( [a-zA-Z0-9_]+)*$");
    }

    public static boolean isValidNumericToken(String input) {
        // After spaces and line breaks are stripped, the input must hold at least 20 characters of
        // digits and semicolons. Null stays null and returns false.
        input = Utils.removeWhiteSpacesFromToken(input);
        return input!=null && !input.isEmpty() && input.length()>=20 && input.matches("^[\\d;]+$");
    }

    public static boolean isPhoneNumberInValid(String phoneNumber) {
        // Only the length is checked: 9 to 15 characters inclusive is valid.
        return Shared.isNullOrEmpty(phoneNumber) || phoneNumber.length()<=8 || phoneNumber.length()>15;
    }

    /**
     * Returns false for a null context, a missing ConnectivityManager or no active network, and
     * true only when the active network reports connected.
     */
    public static boolean isNetworkAvailable(Context mContext) {
        if (mContext != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = null;
            if (connectivityManager != null) {
                activeNetwork = connectivityManager.getActiveNetworkInfo();
            }
            if (activeNetwork == null || !activeNetwork.isConnected()) {

                return false;
            } else {

                return true;
            }
        }
        return false;
    }

    public static boolean matchSpecificBytes(PacketInfo packetInfo, String key){
        return matchSpecificBytes(packetInfo, key, false);
    }

    /**
     * Each checked position i compares bytes[i] with the i-th two-character chunk of key and stops
     * at the first mismatch. With no checked positions the result stays false. A key shorter than
     * twice bytes.length throws ArrayIndexOutOfBoundsException at a checked position beyond it.
     * The public overload ignores case, so "ab" matches "AB".
     */
    private static boolean matchSpecificBytes(PacketInfo packetInfo, String key, boolean matchFullCase){
        boolean result = false;
        final String[] actualBytesHex = Iterables.toArray(Splitter.fixedLength(2).split(key), String.class);
        for(int i=0;i<packetInfo.bytes.length;i++){
            if(packetInfo.checkByte[i]){
                if(matchFullCase) {
                    result = packetInfo.bytes[i].equals(actualBytesHex[i]);
                }
                else{
                    result = packetInfo.bytes[i].equalsIgnoreCase(actualBytesHex[i]);
                }
                if(!result){
                    break;
                }
            }
        }
        return result;
    }

    /**
     * dec is overwritten on each pass, so only the last full pair counts: "01FF" gives 255. A
     * trailing odd character is ignored, and a non-hex digit makes Character.digit return -1.
     */
    public static int hexToDecimal(String hex) {
        int dec = 0, hexadecimal = 0;
        char[] ch = hex.toCharArray();
        for(int i = 0; i < ch.length-1; i = i+2){
            hexadecimal = (Character.digit(ch[i], 16)*16) + Character.digit(ch[i+1], 16) ;
            dec = hexadecimal;
        }
        return dec;
    }


    /**
     * The precedence is: equal to max gives AppVersionLatest; below min gives ObsoleteVersion;
     * above max gives UnknownOrInvalidVersion; anything else gives NewerVersionAvailable. An empty
     * argument gives UnknownOrInvalidVersion. For the equality test only, the dots are removed and
     * the rest is read as an int, so "1.2.3" becomes 123, and a non-digit there throws uncaught
     * NumberFormatException.
     */
    public static Enums.AppVersionStatus validateAppVersion(String minVersion, String maxVersion, String appVersion) {
        Enums.AppVersionStatus status = Enums.AppVersionStatus.UnknownOrInvalidVersion;
        if (!Shared.isNullOrEmpty(minVersion) && !Shared.isNullOrEmpty(maxVersion) && !Shared.isNullOrEmpty(appVersion)) {
            int minVersionValue = Integer.parseInt(minVersion.replace(".",""));
            int maxVersionValue = Integer.parseInt(maxVersion.replace(".",""));
            int currentAppVersionValue = Integer.parseInt(appVersion.replace(".",""));
            Timber.v("minVersionValue : %s", minVersionValue);
            Timber.v("maxVersionValue : %s", maxVersionValue);
            Timber.v("currentAppVersionValue : %s", currentAppVersionValue);

            status = Enums.AppVersionStatus.AppVersionLatest;

            if (currentAppVersionValue == maxVersionValue) {
                Timber.v("Status : %s", status.toString());

                return status;
            } else {
                // compareAppVersion(a, b) is true when a is lower than b, so this asks whether
                // appVersion is lower than minVersion.
                if (compareAppVersion(appVersion, minVersion)) {
                    status = Enums.AppVersionStatus.ObsoleteVersion;
                } else {
                    // True when maxVersion is lower than appVersion, that is, the app is ahead of
                    // max.
                    boolean isUnknown = compareAppVersion(maxVersion, appVersion) ;
                    if (isUnknown) {
                        status = Enums.AppVersionStatus.UnknownOrInvalidVersion;
                    } else {
                        status = Enums.AppVersionStatus.NewerVersionAvailable;
                    }
                }
            }
            Timber.v("Version Status : %s", status.toString());
        }
        return status;
    }

    /**
     * Segments are compared as numbers from the left, with a missing segment counted as 0. ("1.2",
     * "1.10") returns true because 2 < 10, and ("1.2.0", "1.2") returns false because all segments
     * are equal. Only index errors are caught, so a non-numeric segment throws
     * NumberFormatException.
     */
    public static boolean compareAppVersion(String appVersionType, String appVersion) {
        boolean isObsolete = false;

        String appVersionArray[] = appVersionType.split("\\.");

        Timber.v("Version Length : %s", appVersionArray.length);


        String appCurrentVersionArray[] = appVersion.split("\\.");


        int maxLength = Math.max(appVersionArray.length,appCurrentVersionArray.length);

        for(int i=0;i<maxLength;i++)
        {
            int appVersionPin = 0;
            int currentVersionPin = 0;
            try {
                appVersionPin = Integer.parseInt(appVersionArray[i]);
            }
            catch (ArrayIndexOutOfBoundsException ae)
            {

            }
            try {
                currentVersionPin = Integer.parseInt(appCurrentVersionArray[i]);
            }
            catch (ArrayIndexOutOfBoundsException ae)
            {

            }

            if(appVersionPin==currentVersionPin)
            {
                continue;
            }
            else if(appVersionPin<currentVersionPin)
            {
                return true;
            }
            else
            {
                return false;
            }

        }



        return isObsolete;
    }

    /**
     * The folder is created under the external storage root only when it is absent, and the
     * outcome is logged. Exceptions such as SecurityException are printed, not thrown.
     */
    public static void createAppFolder() {
        try {
            File appFolder = new File(Environment.getExternalStorageDirectory(), "SumoApp");
            if (!appFolder.exists()) {
                boolean isCreated = appFolder.mkdirs();
                if (isCreated) {
                    Timber.v("App folder created");
                } else {
                    Timber.e("App folder not created");
                }
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Every char above 0x7F is removed, including each half of a surrogate pair.
     */
    public static String convertOnlyASCII(final String string) {
        return string.replaceAll("[^\\x00-\\x7F]", "");
    }

    public static String nullToReplaceString(String value) {
        return nullToReplaceString(value, "");
    }

    public static String nullToReplaceString(String value, String replaceValue) {
        return value == null ? replaceValue : value;
    }

    /**
     * The UTF-8 bytes are reversed, not the characters. ASCII reverses as expected ("abc" becomes
     * "cba"), but a multi-byte character's bytes are reversed too and no longer decode to that
     * character.
     */
    public static String reverseString(String value) {
        byte[] valueBytes = value.getBytes(StandardCharsets.UTF_8);
        byte[] reversedBytes = new byte[valueBytes.length];
        for (int i = 0; i < valueBytes.length; i++) {
            reversedBytes[i] = valueBytes[valueBytes.length - i - 1];
        }
        return new String(reversedBytes, StandardCharsets.UTF_8);
    }

    /**
     * This is a bitwise MSB-first CRC-16 with polynomial 0x1021, no reflection and no final XOR,
     * with the start value supplied by the caller. For each bit, bit 15 of the register is
     * compared with the next data bit, the register shifts left, and the polynomial is XORed in
     * when they differ. Higher bits pile up in the int but never feed back, and the final mask
     * keeps the result in 0..65535.
     */
    public static int generateChecksumCRC16(final String hexPacket, int crc) {
        byte[] packet = hexStringToByteArray(hexPacket);
        for (byte b : packet) {
            for (int i = 0; i < 8; i++) {
                // >> binds tighter than &, so this reads bit 7-i of b. Sign extension of a
                // negative byte only affects bits above 7.
                boolean bit = ((b >> (7 - i) & 1) == 1);
                boolean c15 = ((crc >> 15 & 1) == 1);
                crc <<= 1;
                if (c15 ^ bit)
                    crc ^= 0x1021;
            }
        }
        crc &= 0xffff;
        return crc; //returning decimal here
    }

    /**
     * Two hex characters make one byte, and a trailing odd character is ignored. Values above 0x7F
     * wrap through the cast, so "FF" becomes -1.
     */
    public static byte[] hexStringToByteArray(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            int index = i * 2;
            int v = Integer.parseInt(s.substring(index, index + 2), 16);
            b[i] = (byte) v;
        }
        return b;
    }

}
