/*
 * Stand-in for the ad network SDK's key lookup: an ad service, not rebuilt. The publisher's key
 * is the manifest's meta-data "ixnotro_sdk_key".
 */
package com.ixnotro.data;

import android.content.Context;
import android.content.pm.PackageManager;

public final class ApiKeys {
    public static String getSdkKey(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("ixnotro_sdk_key");
        } catch (Exception e) {
            return "";
        }
    }
}
