/*
 * Stand-in for the ad network SDK's addresses: an ad service, not rebuilt.
 */
package com.ixnotro.data;

public final class ApiUrls {
    public static String getAppsUrl() {
        return "http://www.adnetwork.example/api/apps";
    }

    public static String getStoreUrlPrefix() {
        return "market://details?id=";
    }

    public static String getStoreHomeUrl() {
        return "https://play.google.com/store";
    }
}
