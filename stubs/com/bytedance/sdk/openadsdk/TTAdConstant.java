// Stand-in for the TT ad SDK, written from how this project calls it; not the SDK's code.
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {
    int IMAGE_MODE_SMALL_IMG = 2;
    int IMAGE_MODE_GROUP_IMG = 4;
    int INTERACTION_TYPE_DOWNLOAD = 4;
}
