package com.calvoria.ij.api;

/**
 * An error handed to the app's listener: the network's or the SDK's own code and message.
 */
public class ADError {
    private int errorCode;
    private String errorMsg;

    /**
     * Code and message are kept as given; no mapping between the networks' codes happens here.
     */
    public ADError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
