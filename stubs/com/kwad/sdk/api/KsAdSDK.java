// Stand-in for the Kuaishou (KS) ad SDK, written from how this project calls it.
package com.kwad.sdk.api;

public class KsAdSDK {
    static boolean noFill;

    public static KsLoadManager getLoadManager() {
        return new KsLoadManager();
    }

    /** For tests: while set, every load answers with no fill (onError 20001). */
    public static void setNoFill(boolean noFill) {
        KsAdSDK.noFill = noFill;
    }
}
