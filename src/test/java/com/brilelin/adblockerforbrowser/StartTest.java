/*
 * Runs SplashActivity against a chosen app-config URL, checking that it opens MainActivity and
 * what it stores in AppState, then checks that each screen of MainActivity shows the banner of the
 * chosen ad type.
 */
package com.brilelin.adblockerforbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.brilelin.adblockerforbrowser.ui.splash.SplashActivity;
import com.brilelin.adblockerforbrowser.utils.AppState;
import com.brilelin.adblockerforbrowser.utils.ServerHub;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppCase {
    private SplashActivity splash;

    /** Starts the splash against the app-config document at url; returns the activity it opens. */
    private Intent startSplash(String url) throws InterruptedException {
        // Set before the splash is built, so its config request goes to this URL.
        ServerHub.getInstance().appConfigUrl = url;
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleUntil(splash::isFinishing);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashStoresTheServedChoiceThenOpensMain() throws Exception {
        Intent next = startSplash(serve("/appconfig.json", "{\"ShowAds\": true, \"whichType\": \"admob\"}"));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Both served fields land on the AppState singleton.
        assertTrue(AppState.getInstance().ShowAds);
        assertEquals("admob", AppState.getInstance().whichType);
    }

    @Test
    public void unreachableServerOpensMainWithoutAds() throws Exception {
        // Nothing is expected to listen on loopback port 1, so this takes the failure path:
        // MainActivity still opens and ShowAds stays false.
        Intent next = startSplash("http://127.0.0.1:1/appconfig.json");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(AppState.getInstance().ShowAds);
    }

    @Test
    public void everyScreenShowsTheChosenBanner() {
        AppState.getInstance().ShowAds = true;
        for (String type : new String[]{"admob", "fb"}) {
            AppState.getInstance().whichType = type;
            // A fresh MainActivity per type, started after whichType is set.
            MainActivity main = startMain();
            for (int screen : new int[]{R.id.navigation_packs, R.id.navigation_stats, R.id.navigation_faq}) {
                show(main, screen);
                // admob shows R.id.adView, fb shows R.id.banner_container; a failure message names
                // the type and screen id.
                View banner = main.findViewById(type.equals("admob") ? R.id.adView : R.id.banner_container);
                assertEquals(type + " " + screen, View.VISIBLE, banner.getVisibility());
            }
        }
    }
}
