/*
 * Stand-in for the ad network SDK's app list: an ad service, not rebuilt. It fetches the list
 * once from ApiUrls.getAppsUrl() (a JSON array of apps) and keeps it until reset.
 */
package com.ixnotro.data;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class AppsResponse {
    private static List<Feature> apps;

    public static synchronized void reset() {
        apps = null;
    }

    /** The cached list, else the fetched one; null when the network fails. */
    public static synchronized List<Feature> load() {
        if (apps == null) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(ApiUrls.getAppsUrl()).openConnection();
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
                JSONArray array = new JSONArray(body.toString("UTF-8"));
                List<Feature> list = new ArrayList<Feature>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(new Feature(array.getJSONObject(i)));
                }
                apps = list;
            } catch (Exception e) {
                return null;
            }
        }
        return apps;
    }
}
