/*
 * Stand-in for the ad network SDK's loader: an ad service, not rebuilt. It fetches the list of
 * promoted apps from the ad network's address and fills the list screen.
 */
package com.ixnotro;

import android.os.AsyncTask;

import com.ixnotro.data.AppsResponse;
import com.ixnotro.data.Feature;

import java.util.List;

public class LoadAppsTask extends AsyncTask<Void, Void, List<Feature>> {
    private final MoreAppsListActivity activity;

    public LoadAppsTask(MoreAppsListActivity activity) {
        this.activity = activity;
    }

    @Override
    protected List<Feature> doInBackground(Void... params) {
        return AppsResponse.load();
    }

    @Override
    protected void onPostExecute(List<Feature> result) {
        if (result != null) {
            activity.adapter.clear();
            activity.adapter.addAll(result);
        }
        activity.hideLoading();
    }
}
