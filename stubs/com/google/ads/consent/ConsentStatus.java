/* Stand-in for the Google consent SDK's ConsentStatus, for this build: the user's choice on ads. */
package com.google.ads.consent;

public enum ConsentStatus {
    PERSONALIZED, NON_PERSONALIZED, UNKNOWN
}
