/*
 * Wraps one received JSON text, keeping the raw string and the parsed object. Every getter reads
 * through the opt methods, so a missing key never throws.
 */
package com.pritabex.lima.amba.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One JSON message from the dashcam: a reply (msg_id of its request, rval, values) or a notice.
 */
public class AmbaJsonMessage {
    private final String jsonString;
    private final JSONObject json;

    /**
     * Throws JSONException when the text is not a JSON object, so a bad frame fails here and not
     * in a getter.
     */
    public AmbaJsonMessage(String jsonString) throws JSONException {
        this.jsonString = jsonString;
        this.json = new JSONObject(jsonString);
    }

    public String getJsonString() {
        return jsonString;
    }

    /**
     * "" when the message has no type.
     */
    public String getType() {
        return json.optString("type");
    }

    /**
     * A missing or non-numeric rval reads as 0, the same as an explicit 0.
     */
    public int getRetVal() {
        return json.optInt("rval");
    }

    public int getIntParam() {
        return json.optInt("param");
    }

    public int getIntParam(String name) {
        return json.optInt(name);
    }

    public int getInt(String name) {
        return json.optInt(name);
    }

    /**
     * Null when the message has no such value.
     */
    public String getStringParam(String name) {
        // isNull is true both for a missing key and for JSON null, so both give null. Other values
        // come back in their string form.
        return json.isNull(name) ? null : json.optString(name);
    }
}
