package com.ixrinia.liberty.online.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Reads the Date fields of the local mock replies (webAPI/mock): the ISO forms the service sends,
 * epoch milliseconds, and day-first dates ("dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy") that hand-written
 * test data may use. Blank values give null.
 */
public class MockDateDeserializer implements JsonDeserializer<Date> {

    /**
     * Day-first formats come first; an ISO string fails them at the first '-' and falls through to
     * the ISO ones.
     */
    private static final String[] MOCK_DATE_FORMATS = {
            "dd/MM/yyyy HH:mm:ss",
            "dd/MM/yyyy",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd"
    };

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null || json.isJsonNull() || !json.isJsonPrimitive()) {
            return null;
        }
        if (json.getAsJsonPrimitive().isNumber()) {
            return new Date(json.getAsLong());
        }
        // Goes through DateDeserializer.parse, so the WCF form and zone suffixes are read here
        // too.
        return DateDeserializer.parse(json.getAsString(), MOCK_DATE_FORMATS);
    }
}
