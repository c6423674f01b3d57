/*
 * Stand-in for the ad network SDK's event tracker: an ad service, not rebuilt. It keeps the
 * clicks and the install referral in memory and reports them to no server.
 */
package com.ixnotro;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class Tracker {
    private static Tracker instance;
    private static int referredAppId = -1;
    private static String referringSdkKey;

    final List<Integer> clicks = new ArrayList<Integer>();

    public static synchronized Tracker getInstance(Context context) {
        if (instance == null) {
            instance = new Tracker();
        }
        return instance;
    }

    public void trackClick(int appId) {
        clicks.add(appId);
    }

    public static void saveReferral(int appId, String sdkKey) {
        referredAppId = appId;
        referringSdkKey = sdkKey;
    }
}
