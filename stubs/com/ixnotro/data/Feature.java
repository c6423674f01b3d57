/*
 * Stand-in for the ad network SDK's promoted app: an ad service, not rebuilt.
 */
package com.ixnotro.data;

import org.json.JSONObject;

public final class Feature {
    private final int id;
    private final String packageName, iconUrl, title;

    Feature(JSONObject json) {
        id = json.optInt("id");
        packageName = json.optString("packageName");
        iconUrl = json.optString("iconUrl");
        title = json.optString("title");
    }

    public int getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public String toString() {
        return title;
    }
}
