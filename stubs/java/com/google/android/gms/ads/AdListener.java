// Stand-in for Google Mobile Ads' AdListener (library not served by any registry): the callbacks the
// app overrides; the stand-in ad view only ever calls onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
