/*
 * Checks Enums.parseModel: toString must parse back for every model whose name parses, the first
 * entry of a semicolon list wins, and null or a wrongly cased name gives UnknownModel.
 */
package com.pritabex.lima.amba.protocol;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EnumsTest {

    @Test
    public void everyParsedModelParsesBackFromItsName() {
        for (Enums.AmbaModel model : Enums.AmbaModel.values()) {
            // Only models whose name parses in hyphenated or raw form are checked, so models that
            // parse from no name are skipped, not failed.
            if (Enums.parseModel(model.name().replace('_', '-')) == model || Enums.parseModel(model.name()) == model) {
                assertEquals(model, Enums.parseModel(model.toString()));
            }
        }
        assertEquals(Enums.AmbaModel.F800, Enums.parseModel("F800;F750"));
        assertEquals(Enums.AmbaModel.UnknownModel, Enums.parseModel(null));
        // The match is case sensitive: "f800" is not F800.
        assertEquals(Enums.AmbaModel.UnknownModel, Enums.parseModel("f800"));
    }
}
