// Stand-in for the house FAD ad SDK (native ads), written from how this project calls it.
package com.ij.f.d.ad;

import java.util.List;

public interface FADNativeListener {
    void onADLoaded(List<FADNativeDataRef> refs);

    void onNoAD(FADError error);

    void onADError(FADNativeDataRef ref, FADError error);
}
