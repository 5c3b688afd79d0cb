package com.ij.f.d.download.a;

import com.ij.f.d.download.c.DownloadState;

public class FileInfo {
    public String url;
    public String name;
    /** the file being downloaded, in dir; renamed to name once complete */
    public String tempName;
    /** ends with a separator */
    public String dir;
    /**
     * -1 when the server sends no length.
     */
    public long length;
    public long finished;
    /** written by the main thread to stop the worker */
    public volatile DownloadState state = DownloadState.UNKNOWN;

    /**
     * Set the name only through here so tempName follows it, e.g. "a.apk" gives "a.apk.tmp".
     */
    public void setName(String name) {
        this.name = name;
        this.tempName = name + ".tmp";
    }

    @Override
    public String toString() {
        return "FileInfo{url=" + url + ", dir=" + dir + ", name=" + name + ", length=" + length
                + ", finished=" + finished + ", state=" + state + "}";
    }
}
