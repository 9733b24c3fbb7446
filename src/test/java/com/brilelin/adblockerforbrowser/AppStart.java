/*
 * Builds SplashActivity, waits for it to finish, follows the intent it started into MainActivity
 * and prints that screen's ad state and visible views.
 */
package com.brilelin.adblockerforbrowser;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilelin.adblockerforbrowser.ui.splash.SplashActivity;
import com.brilelin.adblockerforbrowser.utils.AppState;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start on its host here, Robolectric (the README's start command; asserts nothing):
 * SplashActivity asks the app-config server, then the screen it opens is printed.
 */
public class AppStart extends AppCase {
    @Test
    public void start() throws InterruptedException {
        // AppCase skips the first start's fetch of every pack: this machine reaches no public host.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits for finish before reading the started intent on the next line.
        idleUntil(splash::isFinishing);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        System.out.println("Reached " + main.getClass().getSimpleName() + " with ShowAds "
                + AppState.getInstance().ShowAds + ", whichType " + AppState.getInstance().whichType);
        print(main.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Returning on hidden views prunes their whole subtree, so children of a GONE or INVISIBLE
        // container are never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) System.out.println("  " + ((TextView) view).getText());
        // Matched by simple name so any class named AdView counts; printing the full name shows
        // which package it came from.
        if (view.getClass().getSimpleName().equals("AdView")) System.out.println("  [" + view.getClass().getName() + "]");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
