// Stand-in for the GDT ad SDK, written from how this project calls it; not the SDK's code.
package com.qq.e.comm;

import com.qq.e.comm.util.AdError;

/**
 * Not a part of the SDK: the switch a test uses to make the stand-in's loads answer with no fill,
 * and the rule every load of the stand-in answers by.
 */
public final class GdtStandIn {
    private static volatile boolean noFill;

    private GdtStandIn() {
    }

    /**
     * With true, every later load answers with no fill until it is called with false.
     */
    public static void setNoFill(boolean noFill) {
        GdtStandIn.noFill = noFill;
    }

    /**
     * The error a load for posId answers with, or null when it fills: a blank posId, then no fill.
     */
    public static AdError refusal(String posId) {
        if (posId == null || posId.trim().length() == 0) {
            return new AdError(4001, "posId is empty");
        }
        return noFill ? new AdError(5004, "no fill") : null;
    }
}
