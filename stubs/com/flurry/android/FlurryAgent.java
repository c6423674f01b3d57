/*
 * Stand-in for the Flurry analytics agent: an analytics service, not rebuilt. It keeps the
 * session state that the screens start and end, and sends nothing.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
    private static int openSessions;

    /** Called before a session starts; there is nothing to prepare. */
    public static void c() {
    }

    public static void onStartSession(Context context, String apiKey) {
        openSessions++;
    }

    public static void onEndSession(Context context) {
        if (openSessions > 0) {
            openSessions--;
        }
    }
}
