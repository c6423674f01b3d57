/*
 * Stand-in for the old AdMob ad request: an ad service, not rebuilt.
 */
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public final class AdRequest {
    /** Test device name of the emulator. */
    public static final String TEST_EMULATOR = "TEST_EMULATOR";

    final Set<String> testDevices = new HashSet<String>();

    /** Adds a test device. */
    public void addTestDevice(String device) {
        testDevices.add(device);
    }
}
