/* Stand-in for Google's Mobile Ads SDK, which no registry here serves: it logs the call and reports the start as done. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Log.i("MobileAds", "initialize");
        listener.onInitializationComplete(new OnInitializationCompleteListener.InitializationStatus() {
        });
    }
}
