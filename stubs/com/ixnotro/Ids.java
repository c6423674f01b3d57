/*
 * Stand-in for the ad network SDK's view id table: an ad service, not rebuilt. It names the
 * app's own view ids that the SDK's screens look up.
 */
package com.ixnotro;

import sk.dorvaro.plumber.R;

public final class Ids {
    public static final int loading_progress = R.id.loading_progress;
    public static final int loading_text = R.id.loading_text;
    public static final int web_view = R.id.web_view;
}
