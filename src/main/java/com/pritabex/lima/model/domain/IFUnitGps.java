/*
 * Holds one GPS fix as the two strings received; toString shows them as "GPS lat, lon".
 */
package com.pritabex.lima.model.domain;

public class IFUnitGps {
    private final String latitude;
    private final String longitude;

    public IFUnitGps(String latitude, String longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "GPS " + latitude + ", " + longitude;
    }
}
