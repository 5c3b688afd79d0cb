/*
 * Carries a download failure's code next to its cause and reuses the cause's message, so the cause
 * must not be null.
 */
package com.ij.f.d.download.d;

public class DownloadException extends Exception {
    public static final int EXCEPTION_NETWORK_FILE_IO_EXCEPTION = 11;

    public int errorCode;

    public DownloadException(int errorCode, Throwable cause) {
        super(cause.getMessage(), cause);
        this.errorCode = errorCode;
    }
}
