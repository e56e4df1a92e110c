/*
 * Holds the dashcam's settings file as ordered name-value pairs. updateString parses the file's
 * bytes, the typed getters read numbers from them, and toString and getBytes write them back in
 * the same order.
 */
package com.pritabex.lima.amba.core;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The dashcam's settings file: one "name=value" line a setting, in the file's order.
 */
public class AmbaSetting {
    private final Map<String, String> values = new LinkedHashMap<>();

    /**
     * Replaces every value with those of the file's bytes.
     */
    public void updateString(byte[] data) {
        values.clear();
        // Names and values are trimmed, so a trailing \r is dropped too. A repeated name keeps its
        // last value, in the place where it first appeared.
        for (String line : new String(data, StandardCharsets.UTF_8).split("\n")) {
            int equals = line.indexOf('=');
            // A line without '=', or with nothing before it, is skipped and is not written back.
            if (equals > 0) {
                values.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
            }
        }
    }

    public byte[] getBytes() {
        return toString().getBytes(StandardCharsets.UTF_8);
    }

    public int get_cur_language() {
        return getInt("cur_language");
    }

    /**
     * Minutes east of UTC.
     */
    public int get_gmt_offset() {
        return getInt("gmt_offset");
    }

    public int get_checksum() {
        return getInt("checksum");
    }

    public void set_checksum(int checksum) {
        values.put("checksum", String.valueOf(checksum));
    }

    /**
     * 0 when the value is missing or not a number.
     */
    private int getInt(String name) {
        try {
            return Integer.parseInt(values.get(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> value : values.entrySet()) {
            // Every line ends with \n, including the last one.
            text.append(value.getKey()).append('=').append(value.getValue()).append('\n');
        }
        return text.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Equal when the same names map to the same values; the order is not compared.
        return o instanceof AmbaSetting && values.equals(((AmbaSetting) o).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
