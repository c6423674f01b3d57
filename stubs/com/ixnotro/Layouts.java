/*
 * Stand-in for the ad network SDK's layout table: an ad service, not rebuilt. It names the app's
 * own layouts that the SDK's screens show.
 */
package com.ixnotro;

import sk.dorvaro.plumber.R;

public final class Layouts {
    public static final int more_apps_list = R.layout.more_apps_list;
    public static final int more_apps_web = R.layout.more_apps_web;
}
