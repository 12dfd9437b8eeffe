/* Stand-in for Google's User Messaging Platform, which no registry here serves: a consent form always loads. */
package com.google.android.ump;

import android.content.Context;
import android.util.Log;

public class UserMessagingPlatform {
    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener success,
                                       OnConsentFormLoadFailureListener failure) {
        Log.i("UserMessagingPlatform", "loadConsentForm");
        // Unlike the real library, loading never fails here, and show displays nothing but marks
        // consent obtained.
        success.onConsentFormLoadSuccess((activity, dismissed) -> {
            Log.i("ConsentForm", "show");
            getConsentInformation(context).obtained();
            dismissed.onConsentFormDismissed(null);
        });
    }
}
