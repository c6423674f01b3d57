/*
 * Stand-in for the old AdMob banner size: an ad service, not rebuilt.
 */
package com.google.ads;

public final class AdSize {
    /** The standard 320x50 banner. */
    public static final AdSize BANNER = new AdSize(320, 50);

    final int width, height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
