/*
 * Builds the packs screen, a list of the configured host items. The adapter is in switch mode and
 * has swipe or drag handling attached through ItemTouchHelper. A banner ad is added first when the
 * AppState flags allow it; SplashActivity sets these flags from the server response. The value
 * "admob" picks the AdMob banner from the layout, and any other value builds a Facebook banner.
 */
package com.brilelin.adblockerforbrowser.ui.packs;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.brilelin.adblockerforbrowser.MainActivity;
import com.brilelin.adblockerforbrowser.R;
import com.brilelin.adblockerforbrowser.utils.AppState;

public class PacksFragment extends Fragment {

    private ItemRecyclerViewAdapter mAdapter;
    RecyclerView mRecyclerView;
    View myView;

    private AdView adView;
    com.facebook.ads.AdView fbAdView;

    LinearLayout adContainer;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.fragment_packs, container, false);

        adContainer = myView.findViewById(R.id.fb_banner_ad);
        // When ShowAds is false, whichType is never read.
        if (AppState.getInstance().ShowAds) {
            if (AppState.getInstance().whichType.equals("admob")) {
                LoadBanner();
            } else {
                LoadFbBanner();
            }
        }

        mRecyclerView = myView.findViewById(R.id.host_entries);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        // Add each saved item and set the adapter
        mAdapter = new ItemRecyclerViewAdapter(MainActivity.config.hosts.items, 2);
        mRecyclerView.setAdapter(mAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelperCallback(mAdapter));
        itemTouchHelper.attachToRecyclerView(mRecyclerView);

        return myView;
    }

    /**
     * Uses the AdView already in the layout and makes it visible once the load request is sent.
     */
    void LoadBanner() {
        adView = myView.findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setVisibility(View.VISIBLE);
    }

    void LoadFbBanner() {
        // Built with MainActivity.mainActivity as its context and a 50dp banner height, then added
        // to the banner_container layout.
        fbAdView = new com.facebook.ads.AdView(MainActivity.mainActivity, "YOUR_FB_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = myView.findViewById(R.id.banner_container);
        adContainer.addView(fbAdView);

        fbAdView.loadAd();
        Log.d("-----", "here");
        // The container is shown right away, before the load finishes.
        adContainer.setVisibility(View.VISIBLE);
    }
}
