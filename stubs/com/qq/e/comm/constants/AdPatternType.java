// Stand-in for the GDT ad SDK, written from how this project calls it; not the SDK's code.
package com.qq.e.comm.constants;

/**
 * The kinds of native ad the project tells apart: 1 two images and two texts, 2 video, 3 three
 * images, 4 one image and two texts.
 */
public final class AdPatternType {
    /**
     * Only the video kind is defined here, unlike the SDK.
     */
    public static final int NATIVE_VIDEO = 2;

    private AdPatternType() {
    }
}
