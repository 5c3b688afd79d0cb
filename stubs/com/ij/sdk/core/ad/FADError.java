// Stand-in for the house FAD ad SDK (splash ads), written from how this project calls it.
package com.ij.sdk.core.ad;

public class FADError {
    private final int code;
    private final String msg;

    FADError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMsg() {
        return msg;
    }
}
