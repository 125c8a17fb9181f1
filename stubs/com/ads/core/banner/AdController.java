// Stand-in for the ad service's controller: it logs each load it is asked for and does no network work.
package com.ads.core.banner;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdView;

public class AdController {
    private final AdView adView;

    public AdController(AdView adView, Activity activity) {
        this.adView = adView;
    }

    public void loadBanner() {
        Log.i("AdController", "banner " + (adView != null));
    }

    public void loadInterstitial(String key) {
        Log.i("AdController", "interstitial " + key);
    }
}
