// Stand-in for the TT ad SDK, written from how this project calls it; not the SDK's code.
package com.bytedance.sdk.openadsdk;

/** The SDK's entry point: one manager for the process. */
public final class TTAdSdk {
    private static final TTAdManager manager = new TTAdManager();
    /** Read by every load as it is called. */
    static volatile boolean noFill;

    private TTAdSdk() {
    }

    public static TTAdManager getAdManager() {
        return manager;
    }

    /** For tests: while set, every load answers onError(20001, "no fill"). */
    public static void setNoFill(boolean noFill) {
        TTAdSdk.noFill = noFill;
    }
}
