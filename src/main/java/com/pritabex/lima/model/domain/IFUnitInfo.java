/*
 * Holds the I/F unit's version and serial as text; toString puts the serial first for display.
 */
package com.pritabex.lima.model.domain;

public class IFUnitInfo {
    private final String version;
    private final String serial;

    public IFUnitInfo(String version, String serial) {
        this.version = version;
        this.serial = serial;
    }

    @Override
    public String toString() {
        return "I/F unit " + serial + " version " + version;
    }
}
