/*
 * Stand-in for the ad service's full-screen ads: an ad service, not rebuilt. It counts the
 * seconds played and shows no ad.
 */
package sk.dorvaro.plumberadfree.helper.ads;

import android.content.Context;

public final class InterstitialManager {
    private static InterstitialManager instance;
    private static int secondsPlayed;
    private final AdClosedListener listener;

    private InterstitialManager(AdClosedListener listener) {
        this.listener = listener;
    }

    public static InterstitialManager getInstance(Context context, AdClosedListener listener) {
        instance = new InterstitialManager(listener);
        return instance;
    }

    /** Counts the seconds played since the last ad. */
    public static void addSeconds(Context context, int seconds) {
        secondsPlayed += seconds;
    }
}
