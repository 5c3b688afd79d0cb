package com.calvoria.ad.util;

import com.calvoria.ij.api.ADRewardListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;

/**
 * A loaded ad and its listener, handed through ADShow's registry to the activity that shows it.
 */
public class AdHolder {
    /**
     * Plain public fields with no checks; either may still be null when read.
     */
    public NativeUnifiedADData nativeAd;
    public ADRewardListener rewardListener;
}
