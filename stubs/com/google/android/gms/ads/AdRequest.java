/*
 * Stand-in for the AdRequest of Google's ads SDK, which is not served here: ads are not rebuilt.
 * It holds only the Builder type that AdMobMediation names.
 */
package com.google.android.gms.ads;

public class AdRequest {

    /**
     * This Builder has no members, unlike the one in Google's ads SDK, which has build() to make
     * an AdRequest.
     */
    public static class Builder {
    }
}
