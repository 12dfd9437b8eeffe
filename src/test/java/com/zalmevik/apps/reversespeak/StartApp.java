/*
 * Finds the package's launcher intent, builds and sets up that activity with it under Robolectric,
 * then prints the activity's name and walks its content view depth first. Each visible view with
 * an id is printed with its text, its drawable's entry name through MainActivityTest.imageOf, or
 * its class name.
 */
package com.zalmevik.apps.reversespeak;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command of the README (not a test): launches the launcher activity under Robolectric,
 * as the host does, and prints each visible view of its screen with its text or image.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Started " + activity.getLocalClassName() + ":");
        print(activity.findViewById(android.R.id.content));
    }

    static void print(View view) {
        // Returning on a view that is not VISIBLE also skips all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Views without an id and the content frame itself are not printed, but their children
        // still are.
        if (view.getId() != View.NO_ID && view.getId() != android.R.id.content) {
            // TextView is checked first, so its subclasses, buttons included, print their text.
            String shows = view instanceof TextView ? "text \"" + ((TextView) view).getText() + "\""
                    : view instanceof ImageView ? "image " + view.getResources().getResourceEntryName(MainActivityTest.imageOf(view))
                    : view.getClass().getSimpleName();
            System.out.println("  " + view.getResources().getResourceEntryName(view.getId()) + ": " + shows);
        }
        if (view instanceof ViewGroup) {
            // Children are visited in layout order, so the printed list follows the screen's view
            // hierarchy.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
