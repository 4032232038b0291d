/*
 * Stand-in part: lenient JSON readers for the stand-in of the product's REST server (see StubServer).
 * Written from the clients' wire format; not the product's server code.
 */
package com.garsalor.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/** Reads fields the clients send, accepting numbers sent as strings and the other way round. */
final class Json {
    private Json() {
    }

    /** Parses text; throws JsonParseException on malformed input. Null or empty gives JsonNull. */
    static JsonElement parse(String text) {
        if (text == null || text.trim().isEmpty()) return com.google.gson.JsonNull.INSTANCE;
        return new JsonParser().parse(text);
    }

    /** The object, or an empty object for anything else (including malformed text). */
    static JsonObject object(String text) {
        try {
            JsonElement e = parse(text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (JsonParseException e) {
            return new JsonObject();
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonPrimitive()) return e.getAsString();
        return e.toString();
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static Long lng(JsonObject o, String key) {
        return toLong(str(o, key));
    }

    static Integer integer(JsonObject o, String key) {
        Long l = lng(o, key);
        return l == null ? null : Integer.valueOf(l.intValue());
    }

    static Long toLong(String s) {
        if (s == null) return null;
        s = s.trim();
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(s);
            } catch (NumberFormatException e2) {
                return null;
            }
        }
    }

    /** Boolean, "true"/"false", or a number (non-zero is true); null when absent or unreadable. */
    static Boolean bool(JsonObject o, String key) {
        String s = str(o, key);
        if (s == null) return null;
        if ("true".equalsIgnoreCase(s)) return Boolean.TRUE;
        if ("false".equalsIgnoreCase(s)) return Boolean.FALSE;
        Long l = toLong(s);
        return l == null ? null : Boolean.valueOf(l != 0);
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** Array elements as strings; null when the key is absent or not an array. */
    static List<String> strings(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || !e.isJsonArray()) return null;
        List<String> out = new ArrayList<String>();
        for (JsonElement x : e.getAsJsonArray()) {
            if (x != null && !x.isJsonNull()) out.add(x.isJsonPrimitive() ? x.getAsString() : x.toString());
        }
        return out;
    }

    /** Array elements as integers, skipping unreadable ones; null when absent or not an array. */
    static List<Integer> ints(JsonObject o, String key) {
        List<String> s = strings(o, key);
        if (s == null) return null;
        List<Integer> out = new ArrayList<Integer>();
        for (String x : s) {
            Long l = toLong(x);
            if (l != null) out.add(l.intValue());
        }
        return out;
    }

    static JsonArray array(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
    }
}
