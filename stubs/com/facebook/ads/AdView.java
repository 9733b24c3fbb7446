package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** Stand-in for Audience Network's banner: an empty view; loading fetches and shows nothing. */
public class AdView extends View implements Ad {
    /**
     * The placement id and size are ignored.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }
}
