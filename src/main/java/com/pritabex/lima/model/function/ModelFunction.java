/*
 * Answers model-dependent feature questions from two fixed model sets, through one static current
 * instance that setModel replaces. Until setModel runs, the model is Enums.AmbaModel.Null, which
 * is in neither set, so both checks return false.
 */
package com.pritabex.lima.model.function;

import com.pritabex.lima.amba.protocol.Enums;

import java.util.EnumSet;
import java.util.Set;

/**
 * What the connected model can do. setModel is called once the dashcam names its model.
 */
public class ModelFunction {
    /** Models whose communication type (the dashcam's or the phone's Wi-Fi) can be chosen. */
    private static final Set<Enums.AmbaModel> COMMUNICATION_TYPE_MODELS = EnumSet.of(
            Enums.AmbaModel.F800PRO, Enums.AmbaModel.DVR_F800PRO, Enums.AmbaModel.Q800PRO,
            Enums.AmbaModel.F790, Enums.AmbaModel.F3000, Enums.AmbaModel.T1000);
    /** Models that cannot join the phone's hotspot. */
    private static final Set<Enums.AmbaModel> NO_MOBILE_AP_MODELS = EnumSet.of(
            Enums.AmbaModel.F800PRO, Enums.AmbaModel.DVR_F800PRO, Enums.AmbaModel.Q800PRO,
            Enums.AmbaModel.F790, Enums.AmbaModel.F200PRO);

    private static ModelFunction current = new ModelFunction(Enums.AmbaModel.Null);

    private final Enums.AmbaModel model;

    private ModelFunction(Enums.AmbaModel model) {
        this.model = model;
    }

    public static void setModel(Enums.AmbaModel model) {
        // A new instance each time, so callers should call get() again and not keep an old one.
        current = new ModelFunction(model);
    }

    public static ModelFunction get() {
        return current;
    }

    public boolean supportsCommunicationtype() {
        return COMMUNICATION_TYPE_MODELS.contains(model);
    }

    /**
     * Example: F800PRO is in both sets, so it can pick a communication type but cannot join the
     * hotspot. T1000 can do both.
     */
    public boolean unsupportsMobileApMode() {
        return NO_MOBILE_AP_MODELS.contains(model);
    }
}
