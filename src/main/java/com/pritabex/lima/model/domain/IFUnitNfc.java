/*
 * Holds one NFC card id; toString prefixes it for display.
 */
package com.pritabex.lima.model.domain;

public class IFUnitNfc {
    private final String cardId;

    public IFUnitNfc(String cardId) {
        this.cardId = cardId;
    }

    @Override
    public String toString() {
        return "NFC card " + cardId;
    }
}
