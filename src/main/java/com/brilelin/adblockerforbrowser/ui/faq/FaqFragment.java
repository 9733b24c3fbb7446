/*
 * Builds the FAQ screen: it inflates the layout, may show one banner ad, then fills an expandable
 * list with questions and their answers. Ads appear only when AppState's ShowAds flag is set; a
 * whichType of "admob" loads the AdMob banner already in the layout, and any other value builds a
 * Facebook banner in code. prepareListData must run before the adapter is created, because
 * FaqAdapter is given the header list and the header-to-answers map it fills.
 */
package com.brilelin.adblockerforbrowser.ui.faq;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.brilelin.adblockerforbrowser.MainActivity;
import com.brilelin.adblockerforbrowser.R;
import com.brilelin.adblockerforbrowser.utils.AppState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FaqFragment extends Fragment {

    ExpandableListView expListView;
    FaqAdapter listAdapter;
    List<String> listDataHeader;
    HashMap<String, List<String>> listDataChild;
    View myView;
    /**
     * Only set on the AdMob path; fbAdView is only set on the Facebook path.
     */
    private AdView adView;
    com.facebook.ads.AdView fbAdView;
    LinearLayout adContainer;


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.fragment_faq, container, false);

        expListView = myView.findViewById(R.id.ExpandableListView);
        adContainer = myView.findViewById(R.id.fb_banner_ad);


        // whichType is only read when ShowAds is true, and it must then be non-null or equals
        // throws.
        if (AppState.getInstance().ShowAds) {
            if(AppState.getInstance().whichType.equals("admob"))
                LoadBanner();
            else {
                LoadFbBanner();
            }

        }

        // preparing list data
        prepareListData();

        // The adapter takes its context from the static MainActivity.mainActivity rather than from
        // this fragment.
        listAdapter = new FaqAdapter(MainActivity.mainActivity, listDataHeader, listDataChild);

        expListView.setAdapter(listAdapter);
        return myView;

    }

    /**
     * Loading starts before the view is shown, so the banner slot appears while the ad request is
     * still running.
     */
    void LoadBanner() {
        adView = myView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setVisibility(View.VISIBLE);
    }

    /**
     * The Facebook banner is created here and added to the layout's banner_container, and that
     * container is made visible after the load starts.
     */
    void LoadFbBanner() {
        fbAdView =
                new com.facebook.ads.AdView(MainActivity.mainActivity, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = myView.findViewById(R.id.banner_container);
        adContainer.addView(fbAdView);
        fbAdView.loadAd();
        Log.d("-----","here");
        adContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Header order sets the group order, and the map is keyed by header text, so two identical
     * headers would share one answer list.
     */
    private void prepareListData() {
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<String>>();

        // Adding header data
        listDataHeader.add("What Is Ad blocker?");


        // Adding child data
        List<String> faq = new ArrayList<String>();
        faq.add("It helps block annoying pop-ups. You will not bie redirected to some other page than expected, we will help to block all of them, make sure your browsing is fluent, fast, and private");


        // get(0) ties this answer list to the first and only header added above.
        listDataChild.put(listDataHeader.get(0), faq);



    }
}
