/*
 * Maps numeric HTTP status codes to short English reason phrases, filled once in a static
 * initializer and read through a single lookup that formats the code and phrase together. The map
 * is never changed after class loading.
 */
package com.ixrinia.liberty.online.common;

import java.util.LinkedHashMap;

/**
 * Holds only static state and a static lookup, and is declared final so it cannot be subclassed.
 */
public final class HTTPCodes {

    /**
     * LinkedHashMap keeps insertion order, so iterating it would yield 102 before 101, not numeric
     * order.
     */
    private static final LinkedHashMap<Integer, String> _httpCodes;

    static {
        // Runs once when the class is first used, so every lookup sees the complete table.
        _httpCodes = new LinkedHashMap<>();

        _httpCodes.put(100, "Continue");
        _httpCodes.put(102, "Processing");
        _httpCodes.put(101, "Switching protocols");
        _httpCodes.put(200, "OK");
        _httpCodes.put(201, "Created");
        _httpCodes.put(202, "Accepted");
        _httpCodes.put(203, "Non-authoritative information");
        _httpCodes.put(204, "No content");
        _httpCodes.put(205, "Reset content");
        _httpCodes.put(206, "Partial content");
        _httpCodes.put(207, "Multi-Status");
        _httpCodes.put(208, "Already reported");
        _httpCodes.put(226, "IM used");
        _httpCodes.put(300, "Multiple choices");
        _httpCodes.put(301, "Moved permanently");
        _httpCodes.put(302, "Found");
        _httpCodes.put(303, "See other");
        _httpCodes.put(304, "Not modified");
        _httpCodes.put(305, "Use proxy");
        _httpCodes.put(307, "Temporary redirect");
        _httpCodes.put(308, "Permanent redirect");
        _httpCodes.put(400, "Bad request");
        _httpCodes.put(401, "Unauthorized");
        _httpCodes.put(402, "Payment required");
        _httpCodes.put(403, "Forbidden");
        _httpCodes.put(404, "Not found");
        _httpCodes.put(405, "Method not allowed");
        _httpCodes.put(406, "Not acceptable");
        _httpCodes.put(407, "Proxy authentication required");
        _httpCodes.put(408, "Request timeout");
        _httpCodes.put(409, "Conflict");
        _httpCodes.put(410, "Gone");
        _httpCodes.put(411, "Length required");
        _httpCodes.put(412, "Precondition failed");
        _httpCodes.put(413, "Payload too large");
        _httpCodes.put(414, "Request-URI too long");
        _httpCodes.put(415, "Unsupported media type");
        _httpCodes.put(416, "Requested range not satisfiable");
        _httpCodes.put(417, "Expectation failed");
        _httpCodes.put(418, "I'm a teapot");
        _httpCodes.put(421, "Misdirected request");
        _httpCodes.put(422, "Unprocessable entity");
        _httpCodes.put(423, "Locked");
        _httpCodes.put(424, "Failed dependency");
        _httpCodes.put(426, "Upgrade required");
        _httpCodes.put(428, "Precondition required");
        _httpCodes.put(429, "Too many requests");
        _httpCodes.put(431, "Request header fields too large");
        _httpCodes.put(444, "Connection closed without response");
        _httpCodes.put(451, "Unavailable for legal reasons");
        _httpCodes.put(499, "Client closed request");
        _httpCodes.put(500, "Internal server error");
        _httpCodes.put(501, "Not implemented");
        _httpCodes.put(502, "Bad gateway");
        _httpCodes.put(503, "Service unavailable");
        _httpCodes.put(504, "Gateway timeout");
        _httpCodes.put(505, "HTTP version not supported");
        _httpCodes.put(506, "Variant also negotiates");
        _httpCodes.put(507, "Insufficient storage");
        _httpCodes.put(508, "Loop detected");
        _httpCodes.put(510, "Not extended");
        _httpCodes.put(511, "Network authentication required");
        _httpCodes.put(599, "Network connect timeout error");
    }

    /**
     * Builds the text as the code, a spaced colon, and the phrase. For example, 404 gives "404 :
     * Not found". A code missing from the map still concatenates, giving "999 : null". The
     * "Unknown error" default is returned only if building the string throws.
     */
    public static String getHTTPCodeDescription(int httpCode) {
        String description = "Unknown error";
        try {
            // The int is boxed to Integer for the lookup, so keys match by value.
            description = httpCode + " : " + _httpCodes.get(httpCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return description;
    }
}
