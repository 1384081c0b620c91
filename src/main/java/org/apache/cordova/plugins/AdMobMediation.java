package org.apache.cordova.plugins;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;

import org.json.JSONObject;

/**
 * Base class for an AdMob mediation wrapper, which adds its settings to an
 * AdRequest builder.
 */
public abstract class AdMobMediation {

    public AdMobMediation(Activity act, JSONObject options) {}

    public abstract AdRequest.Builder joinAdRequest(AdRequest.Builder request);

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
