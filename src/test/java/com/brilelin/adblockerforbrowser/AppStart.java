package com.brilelin.adblockerforbrowser;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilelin.adblockerforbrowser.ui.splash.SplashActivity;
import com.brilelin.adblockerforbrowser.utils.AppState;
import com.brilelin.adblockerforbrowser.utils.SharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start on its host here, Robolectric (the README's start command; asserts nothing):
 * SplashActivity asks the app-config server, then the screen it opens is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws InterruptedException {
        // This machine reaches no public host, so the first start's fetch of every pack is skipped.
        new SharedPref(RuntimeEnvironment.getApplication()).saveOneTimeSync("skipped");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("Reached " + main.getClass().getSimpleName() + " with ShowAds "
                + AppState.getInstance().ShowAds + ", whichType " + AppState.getInstance().whichType);
        print(main.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) System.out.println("  " + ((TextView) view).getText());
        if (view.getClass().getSimpleName().equals("AdView")) System.out.println("  [" + view.getClass().getName() + "]");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
