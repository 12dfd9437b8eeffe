/*
 * Lets the user choose the maximum recording length with a slider and keeps it under the
 * "max_recording_time" key of the "AppPref" preferences, which MainActivity reads when it starts.
 * onStart loads the stored value into the slider and its label, and each slider change saves the
 * rounded value at once, so there is no separate save step. onStart also asks the consent platform
 * for fresh consent information and shows the gdpr view when a form is available; tapping that
 * view reopens the consent form through UtilsAds.
 */
package com.zalmevik.apps.reversespeak;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.slider.Slider;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class ActivitySettings extends AppCompatActivity {
    Slider main_slider;
    TextView tvSliderVal;
    private static final String TAG = ActivitySettings.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        main_slider = findViewById(R.id.main_slider);
        tvSliderVal = findViewById(R.id.main_sliderVal);

        // Fires on every change, including drags, so the preference is rewritten many times; the
        // value is read back from the slider and rounded, e.g. 5.6 becomes 6 and is shown as "6
        // s".
        main_slider.addOnChangeListener((slider, value, fromUser) -> {
            int time = Math.round(main_slider.getValue());
            saveMaxRecTime(time);
            tvSliderVal.setText(String.format("%1d s", time));

        });
    }

    private void saveMaxRecTime(int value){
        // Same preferences file and key as MainActivity.saveMaxRecTime, so both screens share one
        // setting.
        SharedPreferences preferences = getSharedPreferences("AppPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("max_recording_time", value);

        // Save changes
        editor.apply();
    }

    @Override
    protected void onStart() {
        super.onStart();
        int sliderValue;

        // Get values off SharedPreferences
        SharedPreferences preferences = getSharedPreferences("AppPref", Context.MODE_PRIVATE);
        // A missing key also reads as 0, which the next check treats like a stored 0.
        sliderValue=preferences.getInt("max_recording_time",0);
        // A stored 0 counts as unset, so MainActivity's default is written back.
        if (sliderValue==0){
            sliderValue = MainActivity.DEFAULT_MAX_REC_TIME;
            saveMaxRecTime(sliderValue);
        }

        // Done in onStart rather than onCreate, so the slider shows the stored value each time the
        // screen becomes visible again.
        main_slider.setValue(sliderValue);
        tvSliderVal.setText(String.format("%1d s", sliderValue));
        showConsentLink();
    }

    public void showConsentLink(){
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // Both callbacks arrive asynchronously; the gdpr view changes only when the success
        // callback finds a form available, and a failure only logs the message.
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // The consent information state was updated.
                        // You are now ready to check if a form is available.
                        if (consentInformation.isConsentFormAvailable()) {
                            TextView gdpr = findViewById(R.id.gdpr);
                            if (gdpr!=null)
                            gdpr.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        // Handle the error
                        Log.e(TAG, formError.getMessage());
                    }
                });
    }
    @Override
    public void finish() {
        super.finish();
    }

    public void openMainActivity(View view){
        startActivity(new Intent(this, MainActivity.class));
    }
    public void showConsentForm(View view){

        UtilsAds.initConsentForm(this, true);
    }

}
