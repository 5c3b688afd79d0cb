// Stand-in for the house FAD ad SDK (native ads), written from how this project calls it.
package com.ij.f.d.ad;

import android.util.Log;
import android.view.View;

/** One native ad whose texts and image URL come from its posId and its place in the answer. */
public class FADNativeDataRef {
    private final String posId;
    private final int index;

    FADNativeDataRef(String posId, int index) {
        this.posId = posId;
        this.index = index;
    }

    public String getTitle() {
        return "FAD ad " + posId + " #" + index;
    }

    public String getDesc() {
        return "Description of FAD ad " + posId + " #" + index;
    }

    public String getImgUrl() {
        return "https://fad.example/" + posId + "/" + index + ".jpg";
    }

    /** Reports an impression; there is no ad server here, so it is a log line. */
    public void onExposured(View view) {
        Log.i("FADNative", "exposure " + posId + " #" + index);
    }

    /** Reports a click; there is no ad server or landing page here, so it is a log line. */
    public void onClicked(View view) {
        Log.i("FADNative", "click " + posId + " #" + index);
    }
}
