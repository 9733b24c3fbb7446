/*
 * Hosts the statistics screen: a TabLayout linked to a ViewPager whose pages come from a
 * TabsAdapter, plus an optional banner ad. onCreateView inflates the layout, stores itself in the
 * static statFragment, picks a banner from the shared AppState settings, then links the tabs to
 * the pager and installs the adapter.
 */
package com.brilelin.adblockerforbrowser.ui.stats;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.brilelin.adblockerforbrowser.MainActivity;
import com.brilelin.adblockerforbrowser.R;
import com.brilelin.adblockerforbrowser.utils.AppState;

public class StatFragment extends Fragment
{

    View myView;
    com.facebook.ads.AdView fbAdView;
    public ViewPager viewPager;
    TabLayout tabLayout;
    LinearLayout adContainer;
    private AdView adView;
    /**
     * Reassigned on every onCreateView, so it refers to the latest instance whose view was built,
     * giving other code access to its public viewPager.
     */
    public static StatFragment statFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        myView = inflater.inflate(R.layout.fragment_stats, container,false);
        adContainer = myView.findViewById(R.id.fb_banner_ad);
        tabLayout = myView.findViewById(R.id.activity_tabs);
        viewPager = myView.findViewById(R.id.view_pager);
        statFragment = this;


        // No banner loads while ShowAds is false; when it is true, a whichType equal to "admob"
        // uses the AdView in the layout and any other value uses the com.facebook.ads banner.
        if(AppState.getInstance().ShowAds)
        {
            if(AppState.getInstance().whichType.equals("admob"))
            {
                LoadBanner();
            }
            else
            {
                LoadFbBanner();
            }
        }

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorColor(MainActivity.mainActivity.getResources().getColor(R.color.homeback));
        // The pages are held by this fragment's child manager, so they go with its view.
        TabsAdapter tabsAdapter = new TabsAdapter(getChildFragmentManager(), tabLayout.getTabCount());


        viewPager.setAdapter(tabsAdapter);

        return myView;
    }



    /**
     * Loads a banner into the AdView already declared in the layout, then makes it visible.
     */
    void LoadBanner()
    {
        adView = myView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a BANNER_HEIGHT_50 banner in code, adds it to the banner_container layout, starts
     * loading it and shows the container.
     */
    void LoadFbBanner()
    {
        fbAdView = new com.facebook.ads.AdView(MainActivity.mainActivity, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = myView.findViewById(R.id.banner_container);
        adContainer.addView(fbAdView);
        fbAdView.loadAd();
        Log.d("-----","here");
        adContainer.setVisibility(View.VISIBLE);
    }

}
