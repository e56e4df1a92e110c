/*
 * Caches the dashcam's last device and system status and turns I/F unit replies into domain
 * objects. AmbaConnection.getStatus feeds update with each status reply, and update picks the part
 * to change by the reply's type. The static converters only read the reply they are given and keep
 * nothing.
 */
package com.pritabex.lima.amba.core;

import com.pritabex.lima.amba.message.AmbaJsonMessage;
import com.pritabex.lima.model.domain.IFUnitGps;
import com.pritabex.lima.model.domain.IFUnitInfo;
import com.pritabex.lima.model.domain.IFUnitNfc;
import com.pritabex.lima.model.domain.IFUnitVehicle;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The dashcam's status as last reported, and the I/F unit values read from status replies.
 */
public class AmbaRemoteStatus {
    public static class DeviceStatus {
        /** "normal" while the dashcam runs on its normal power supply. */
        public String power;
    }

    public static class System {
        /** The dashcam's languages as a JSON array, e.g. ["en","ko"]; "" when not reported. */
        public final String param_lang;
        /** The same languages; the setting's cur_language indexes them. */
        public final String[] languages;

        System(String paramLang) {
            // A missing or unparsable list yields no languages. For example, null gives param_lang
            // "" and an empty array, since "" is not valid JSON.
            param_lang = paramLang == null ? "" : paramLang;
            JSONArray array;
            try {
                array = new JSONArray(param_lang);
            } catch (JSONException e) {
                array = new JSONArray();
            }
            languages = new String[array.length()];
            for (int i = 0; i < languages.length; i++) {
                // optString turns a non-string entry into text, so 1 becomes "1".
                languages[i] = array.optString(i);
            }
        }
    }

    public final DeviceStatus deviceStatus = new DeviceStatus();
    /** Null until the dashcam reports it. */
    public System system;

    void update(AmbaJsonMessage msg) {
        // Only device and system replies change the cache; other types are ignored. A system reply
        // replaces the whole System object, so code that holds the old one keeps the old values.
        switch (msg.getType()) {
            case "device":
                deviceStatus.power = msg.getStringParam("power");
                break;
            case "system":
                system = new System(msg.getStringParam("param_lang"));
                break;
            default:
                break;
        }
    }

    public static IFUnitInfo asIFUnit(AmbaJsonMessage msg) {
        return new IFUnitInfo(msg.getStringParam("version"), msg.getStringParam("serial"));
    }

    public static IFUnitGps asIFUnitGps(AmbaJsonMessage msg) {
        return new IFUnitGps(msg.getStringParam("latitude"), msg.getStringParam("longitude"));
    }

    public static IFUnitVehicle asIFUnitVehicle(AmbaJsonMessage msg) {
        return new IFUnitVehicle(msg.getInt("speed"), msg.getInt("odometer"));
    }

    public static IFUnitNfc asIFUnitNfc(AmbaJsonMessage msg) {
        return new IFUnitNfc(msg.getStringParam("card_id"));
    }
}
