package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' LoadAdError: why no ad was loaded. */
public class LoadAdError extends AdError {
    /** The real SDK's code for a request that found no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
