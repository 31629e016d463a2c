package com.ixrinia.liberty.online.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the Date fields of server replies. The service sends either the WCF form
 * "/Date(1700000000000+0530)/" or an ISO date-time such as "2024-01-31T10:15:30" (with or without
 * fraction and zone); epoch milliseconds as a number are taken too. Blank values give null.
 */
public class DateDeserializer implements JsonDeserializer<Date> {

    /**
     * Slashes are optional and the milliseconds may be negative, e.g. "/Date(-1000)/" is one
     * second before the epoch.
     */
    private static final Pattern WCF_DATE = Pattern.compile("^/?Date\\((-?\\d+)([+-]\\d{4})?\\)/?$");

    private static final Pattern ZONE_SUFFIX = Pattern.compile("(Z|[+-]\\d{2}:?\\d{2})$");

    /**
     * Order matters: parse(String) ignores trailing text, so a shorter pattern listed first would
     * accept a date-time and drop its time or zone.
     */
    private static final String[] DATE_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd"
    };

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null || json.isJsonNull() || !json.isJsonPrimitive()) {
            return null;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isNumber()) {
            // A JSON number is taken as epoch milliseconds.
            return new Date(primitive.getAsLong());
        }
        return parse(primitive.getAsString(), DATE_FORMATS);
    }

    static Date parse(String value, String[] formats) throws JsonParseException {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        String text = value.trim();

        Matcher matcher = WCF_DATE.matcher(text);
        if (matcher.matches()) {
            // The milliseconds are UTC already; the offset only tells the sender's zone.
            return new Date(Long.parseLong(matcher.group(1)));
        }

        // A zone suffix ("Z", "+05:30") is brought to the "+0530" form that pattern Z reads.
        Matcher zone = ZONE_SUFFIX.matcher(text);
        // Only the T form gets zone handling; the space-separated form is read without a zone.
        if (text.contains("T") && zone.find()) {
            String offset = zone.group(1);
            text = text.substring(0, zone.start()) + (offset.equals("Z") ? "+0000" : offset.replace(":", ""));
        }
        // A fraction longer than milliseconds is cut to three digits so that pattern SSS reads it.
        text = text.replaceFirst("(\\.\\d{3})\\d+", "$1");

        for (String format : formats) {
            // A new formatter per try, since SimpleDateFormat instances are not thread-safe.
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
            // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
            // over.
            dateFormat.setLenient(false);
            try {
                return dateFormat.parse(text);
            } catch (ParseException ignored) {
                // try the next format
            }
        }
        throw new JsonParseException("Unparseable date: " + value);
    }
}
