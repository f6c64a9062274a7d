/* Stand-in for Google Mobile Ads' InitializationStatus, for this build: carries nothing, as there
   are no ad networks to report on. */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
