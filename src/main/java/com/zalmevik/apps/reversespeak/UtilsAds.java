package com.zalmevik.apps.reversespeak;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

/**
 * The consent form of the User Messaging Platform and the interstitial ad shown when a take stops.
 */
public class UtilsAds {

    private static final String TAG = UtilsAds.class.getName();
    /** Google's test interstitial ad unit. */
    static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";
    private static InterstitialAd interstitialAd;

    /**
     * Updates the consent information, then shows the consent form when consent is required, or
     * whenever a form is available if showAgain is set (the settings screen's consent link).
     */
    public static void initConsentForm(Activity activity, boolean showAgain) {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        consentInformation.requestConsentInfoUpdate(activity, params, () -> {
            if (consentInformation.isConsentFormAvailable() && (showAgain
                    || consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED)) {
                UserMessagingPlatform.loadConsentForm(activity,
                        consentForm -> consentForm.show(activity, formError -> {
                            if (formError != null) Log.e(TAG, formError.getMessage());
                        }),
                        formError -> Log.e(TAG, formError.getMessage()));
            }
        }, formError -> Log.e(TAG, formError.getMessage()));
    }

    public static void initInterstitial(Activity activity) {
        InterstitialAd.load(activity, INTERSTITIAL_AD_UNIT_ID, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }
                });
    }

    /** Shows the loaded interstitial once; nothing until the next one loads. */
    public static void showInterstitial(Activity activity) {
        if (interstitialAd != null) {
            interstitialAd.show(activity);
            interstitialAd = null;
        }
    }
}
