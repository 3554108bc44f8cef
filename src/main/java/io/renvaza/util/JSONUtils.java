/*
 * Reads typed fields from a fastjson JSONObject in pairs of methods: one form throws a
 * RuntimeException naming the missing field, the other returns a caller-supplied default. Strings
 * also treat an empty value as missing, and decimals can be truncated to a scale and lose trailing
 * zeros.
 */
package io.renvaza.util;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class JSONUtils {

    /**
     * Throws for both absent and empty values, with different messages; a key present with a JSON
     * null also counts as missing because getString yields null.
     */
    public static String getString(JSONObject json, String key) {
        String value = json.getString(key);
        if (value == null) {
            throw new RuntimeException(String.format("Missing field '%s'", key));
        } else if (value.isEmpty()) {
            throw new RuntimeException(String.format("Empty field '%s'", key));
        }
        return value;
    }

    public static String getString(JSONObject json, String key, String defaultValue) {
        String value = json.getString(key);
        return value != null && !value.isEmpty() ? value : defaultValue;
    }

    /**
     * Checks only that the key is present, not its value, so a key mapped to null returns null
     * rather than throwing.
     */
    public static Integer getInteger(JSONObject json, String key) {
        if (json.containsKey(key)) {
            return json.getInteger(key);
        }
        throw new RuntimeException(String.format("Missing field '%s'", key));
    }

    public static Integer getInteger(JSONObject json, String key, Integer defaultValue) {
        if (json.containsKey(key)) {
            return json.getInteger(key);
        }
        return defaultValue;
    }

    /**
     * Here presence means a non-null value, unlike getInteger. stripTrailingZeros turns 1.50 into
     * 1.5 and 100 into 1E+2, so callers comparing with equals see the reduced scale.
     */
    public static BigDecimal getBigDecimal(JSONObject json, String key) {
        if (json.get(key) != null) {
            return json.getBigDecimal(key).stripTrailingZeros();
        }
        throw new RuntimeException(String.format("Missing field '%s'", key));
    }

    public static BigDecimal getBigDecimal(JSONObject json, String key, int scale) {
        if (json.get(key) != null) {
            // Example with scale 2: 3.14159 is cut to 3.14 and -2.789 to -2.78, since DOWN
            // truncates toward zero; 1.10 then becomes 1.1 after stripping.
            return json.getBigDecimal(key).setScale(scale, RoundingMode.DOWN).stripTrailingZeros();
        }
        throw new RuntimeException(String.format("Missing field '%s'", key));
    }

    public static BigDecimal getBigDecimal(JSONObject json, String key, BigDecimal defaultValue) {
        if (json.get(key) != null) {
            return json.getBigDecimal(key).stripTrailingZeros();
        }
        return defaultValue;
    }

    public static BigDecimal getBigDecimal(JSONObject json, String key, int scale, BigDecimal defaultValue) {
        if (json.get(key) != null) {
            return json.getBigDecimal(key).setScale(scale, RoundingMode.DOWN).stripTrailingZeros();
        }
        return defaultValue;
    }

    /**
     * As with getInteger, a present key with a null value returns null.
     */
    public static Boolean getBoolean(JSONObject json, String key) {
        if (json.containsKey(key)) {
            return json.getBoolean(key);
        }
        throw new RuntimeException(String.format("Missing field '%s'", key));
    }

    public static Boolean getBoolean(JSONObject json, String key, Boolean defaultValue) {
        if (json.containsKey(key)) {
            return json.getBoolean(key);
        }
        return defaultValue;
    }
}
