// Stand-in for Google Mobile Ads' AdMobAdapter (library not served by any registry): only the class
// that network extras are keyed by.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
