/* Stand-in for the AdMob mediation adapter, for this build: only the key for an ad request's extras. */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
