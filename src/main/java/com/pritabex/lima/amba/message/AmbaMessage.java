/*
 * Builds command requests as JSON objects. The static token set by setToken is stamped into every
 * request built afterward, so it must be set before the session's later requests.
 */
package com.pritabex.lima.amba.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request on the command socket: one JSON object with the session token, the msg_id and, where
 * given, param and type.
 */
public final class AmbaMessage {
    /**
     * Shared by every request in the process; setToken replaces it for all later request() calls.
     */
    private static int token;

    /**
     * Gets the reply to one request, or null at once when it is sent with no connection. A request
     * still waiting when the connection drops gets nothing.
     */
    public interface AmbaResponseBlock {
        void onResponse(AmbaJsonMessage msg);
    }

    private AmbaMessage() {
    }

    /**
     * The token that the dashcam gave for this session; every later request carries it.
     */
    public static void setToken(int newToken) {
        token = newToken;
    }

    /**
     * Null param or type leaves that key out.
     */
    public static JSONObject request(int msgId, String param, String type) {
        // Example: request(261, null, null) yields {"token": current token, "msg_id": 261}, with
        // no param or type key.
        try {
            return new JSONObject().put("token", token).put("msg_id", msgId)
                    .putOpt("param", param).putOpt("type", type);
        } catch (JSONException e) {
            // put throws only for a null name or a non-finite number.
            throw new IllegalStateException(e);
        }
    }
}
