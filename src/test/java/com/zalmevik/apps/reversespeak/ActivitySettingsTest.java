/*
 * Robolectric tests of the settings screen: the slider's stored recording limit and how the next
 * take in MainActivity keeps to it, the consent link that shows the form again, and the back
 * control. They reuse MainActivityTest's fake microphone, polling and log-count helpers, and read
 * the AppPref preferences that MainActivityTest also checks.
 */
package com.zalmevik.apps.reversespeak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.slider.Slider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ActivitySettingsTest {

    static ActivitySettings start() {
        return Robolectric.buildActivity(ActivitySettings.class).setup().get();
    }

    @Test
    public void sliderStoresTheLongestTakeThatTheNextTakeKeeps() throws Exception {
        ActivitySettings settings = start();
        Slider slider = settings.findViewById(R.id.main_slider);
        TextView value = settings.findViewById(R.id.main_sliderVal);
        // The default of 6 seconds is both shown and already stored by the time the screen is set
        // up.
        assertEquals(6f, slider.getValue(), 0f);
        assertEquals("6 s", value.getText().toString());
        assertEquals(6, settings.getSharedPreferences("AppPref", Context.MODE_PRIVATE).getInt("max_recording_time", 0));

        slider.setValue(1f);
        assertEquals("1 s", value.getText().toString());
        assertEquals(1, settings.getSharedPreferences("AppPref", Context.MODE_PRIVATE).getInt("max_recording_time", 0));

        // Ten samples are fed, yet the take ends through the 1 s limit, not a second tap. The loop
        // polls at most 100 times 50 ms, about 5 s. The expected results are a time of 1000, a
        // progress maximum of 200, and a reversed file of 44 header bytes plus 20 bytes for the
        // ten 16-bit samples.
        MainActivityTest.feedSamples(10);
        MainActivity activity = MainActivityTest.startWithMicrophone();
        activity.findViewById(R.id.toggleMic).performClick();
        for (int i = 0; i < 100 && activity.isRecording; i++) MainActivityTest.waitFor(50);
        assertFalse(activity.isRecording);
        assertEquals(1000.0, activity.time, 0.0);
        assertEquals(200, activity.progressBar.getMax());
        assertEquals(44 + 20, new File(MainActivity.revFileName).length());
    }

    @Test
    public void consentLinkShowsOnceAvailableAndShowsTheFormAgain() {
        // MainActivity is started first so the form has been shown once; the link click brings the
        // logged shows to 2.
        Robolectric.buildActivity(MainActivity.class).setup();
        ActivitySettings settings = start();
        View gdpr = settings.findViewById(R.id.gdpr);
        assertEquals(View.VISIBLE, gdpr.getVisibility());
        gdpr.performClick();
        assertEquals(2, MainActivityTest.logged("ConsentForm", "show"));
    }

    @Test
    public void backControlOpensMainActivity() {
        ActivitySettings settings = start();
        ViewGroup screen = settings.findViewById(android.R.id.content);
        ((ViewGroup) screen.getChildAt(0)).getChildAt(0).performClick();
        assertTrue(shadowOf(settings).getNextStartedActivity().getComponent().getClassName().endsWith(".MainActivity"));
    }
}
