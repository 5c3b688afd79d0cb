/*
 * The states a FileInfo moves through; UNKNOWN is its value before any start.
 */
package com.ij.f.d.download.c;

public enum DownloadState {
    UNKNOWN, STARTED, STOPPED, SUCCEED, FAILED
}
