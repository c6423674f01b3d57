/*
 * Stand-in for the old AdMob ad request: an ad service, not rebuilt.
 */
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public final class AdRequest {
    /** Test device name of the emulator. */
    public static final String c = "TEST_EMULATOR";

    final Set<String> testDevices = new HashSet<String>();

    /** Adds a test device. */
    public void a(String device) {
        testDevices.add(device);
    }
}
