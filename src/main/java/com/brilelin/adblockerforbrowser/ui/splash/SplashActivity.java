/*
 * Splash screen that asks ServerHub for the app version before opening MainActivity. The response
 * sets AppState.ShowAds and whichType, which later screens read. If ads are on, an interstitial
 * from AdMob ("admob") or Facebook (any other value) is loaded and shown. The app moves on when
 * that ad is dismissed, fails to load or fails to show. If ads are off, or the server call fails,
 * the splash moves on at once.
 */
package com.brilelin.adblockerforbrowser.ui.splash;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.brilelin.adblockerforbrowser.MainActivity;
import com.brilelin.adblockerforbrowser.R;
import com.brilelin.adblockerforbrowser.utils.AppState;
import com.brilelin.adblockerforbrowser.utils.AppVersion;
import com.brilelin.adblockerforbrowser.utils.ServerHub;

public class SplashActivity extends AppCompatActivity {

    private com.google.android.gms.ads.interstitial.InterstitialAd mInterstitialAd;
    private com.facebook.ads.InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        CheckServerResponse();
    }

    void CheckServerResponse() {
        ServerHub.getInstance().GetAppVersion(new ServerHub.OnAppVersionResult() {
            @Override
            public void onSuccess(AppVersion response) {
                // Stored before branching so later screens see the same choice as this splash.
                AppState.getInstance().ShowAds = response.isShowAds();
                AppState.getInstance().whichType = response.getWhichType();

                if (response.isShowAds()) {
                    // Any value other than "admob" falls to Facebook.
                    if (response.getWhichType().equals("admob")) {
                        ShowAdmobInterstitialAd();
                    } else {
                        ShowFacebookInterstitialAd();
                    }
                } else {
                    proceed();
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                Log.d("-----", errorMessage);
                // continue without ads when the server can't be reached
                proceed();
            }
        });
    }

    /**
     * finish takes the splash off the back stack, so Back from MainActivity does not return here.
     */
    void proceed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    void ShowAdmobInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad unit id comes from the interstitial_id string resource.
        com.google.android.gms.ads.interstitial.InterstitialAd.load(this, getResources().getString(R.string.interstitial_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;

                // The callback is set before show so that a dismissal or a show failure still
                // leads to proceed.
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        Log.i("----TAG", "onAdFailed");
                        proceed();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        Log.i("----TAG", "onAdShown");
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        Log.i("----TAG", "onAdDismiss");
                        // The user closed the ad, so the app moves on to MainActivity.
                        proceed();
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        Log.i("----TAG", "onAdClick");
                    }
                });
                // Shown as soon as it loads, so the user stays on the splash until the load
                // succeeds or fails.
                mInterstitialAd.show(SplashActivity.this);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i("----TAG", loadAdError.getMessage());
                proceed();
            }
        });
    }

    void ShowFacebookInterstitialAd() {
        // Created with this activity as context. The listener below drives showing the ad and
        // moving on.
        interstitialAd = new com.facebook.ads.InterstitialAd(this, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");

// Create listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e("TAG", "ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e("TAG", "ad dismissed.");

                // Closing the ad moves on to MainActivity.
                proceed();
            }

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                // Ad error callback
                Log.e("TAG", "failed to load: " + adError.getErrorMessage());
                // A load or display error moves on without the ad.
                proceed();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d("TAG", "ready to be displayed!");
                // Show the ad
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d("TAG", "Interstitial ad impression logged!");
            }
        };

        // The listener is attached through the load config; the load itself starts here.
        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }
}
