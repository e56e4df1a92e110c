/*
 * Holds speed and odometer readings. toString labels them km/h and km, and only the odometer has a
 * getter.
 */
package com.pritabex.lima.model.domain;

public class IFUnitVehicle {
    private final int speed;
    private final int odometer;

    public IFUnitVehicle(int speed, int odometer) {
        this.speed = speed;
        this.odometer = odometer;
    }

    public int getOdometer() {
        return odometer;
    }

    @Override
    public String toString() {
        return "Speed " + speed + " km/h, odometer " + odometer + " km";
    }
}
