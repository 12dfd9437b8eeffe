/* Stand-in for Google's Mobile Ads SDK, which no registry here serves: every load succeeds, a shown ad displays nothing. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public abstract class InterstitialAd {
    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback callback) {
        Log.i("InterstitialAd", "load " + adUnitId);
        callback.onAdLoaded(new InterstitialAd() {
            @Override
            public void show(Activity activity) {
                Log.i("InterstitialAd", "show");
            }
        });
    }

    public abstract void show(Activity activity);
}
