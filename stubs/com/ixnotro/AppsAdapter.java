/*
 * Stand-in for the ad network SDK's list adapter: an ad service, not rebuilt. One row per
 * promoted app of the activity's list, showing its title.
 */
package com.ixnotro;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.ixnotro.data.Feature;

public class AppsAdapter extends ArrayAdapter<Feature> {
    @SuppressWarnings("unchecked")
    public AppsAdapter(Context context, MoreAppsListActivity activity) {
        super(context, android.R.layout.simple_list_item_1, activity.apps);
    }
}
