/*
 * Stand-in for the old AdMob banner view: an ad service, not rebuilt. It takes the banner's
 * place on screen and shows no ad.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
    private final AdSize size;

    public AdView(Activity activity, AdSize size, String adUnitId) {
        super(activity);
        this.size = size;
    }

    /** Loads an ad; there is no ad service, so the banner stays empty. */
    public void loadAd(AdRequest request) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension((int) (size.width * density), (int) (size.height * density));
    }
}
