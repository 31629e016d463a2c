/*
 * Serializes Joda DateTime values to JSON text and parses them back, using one fixed pattern with
 * no time zone or fraction of a second. Gson uses it as both serializer and deserializer, and both
 * directions share one immutable formatter.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.lang.reflect.Type;

/**
 * Gson adapter for Joda DateTime in the "yyyy-MM-dd'T'HH:mm:ss" form that the app-side DTOs read
 * back as java.util.Date.
 */
public class JodaDateDeserializer implements JsonSerializer<DateTime>, JsonDeserializer<DateTime> {
    /**
     * The pattern has no zone field, so printing drops the offset and parsing reads the text in
     * the default zone.
     */
    private static final DateTimeFormatter FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss");

    @Override
    public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(FORMAT.print(src));
    }

    @Override
    public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String text = json.getAsString();
        // An empty string gives null instead of a parse error.
        if (text == null || text.isEmpty())
            return null;
        try {
            return FORMAT.parseDateTime(text);
        } catch (IllegalArgumentException e) {
            // Malformed text is rethrown as a JsonParseException, so Gson reports it as bad JSON.
            throw new JsonParseException(e);
        }
    }
}
