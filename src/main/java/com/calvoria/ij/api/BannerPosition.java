/*
 * The edge of the screen a banner is placed against.
 */
package com.calvoria.ij.api;

public enum BannerPosition {
    TOP,
    BOTTOM
}
