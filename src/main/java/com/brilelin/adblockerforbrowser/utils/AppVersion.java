/*
 * Data holder that Gson fills from JSON, mapping the keys ShowAds and whichType to the two private
 * fields; @Expose matters when Gson is built to require it.
 */
package com.brilelin.adblockerforbrowser.utils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppVersion {
    @SerializedName("ShowAds")
    @Expose
    private boolean showAds;

    @SerializedName("whichType")
    @Expose
    private String whichType;

    public boolean isShowAds() {
        return showAds;
    }

    public void setShowAds(boolean showAds) {
        this.showAds = showAds;
    }

    public String getWhichType() {
        return whichType;
    }

    public void setWhichType(String whichType) {
        this.whichType = whichType;
    }
}
