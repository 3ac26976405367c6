/* Stand-in for Google's ad consent SDK (not served by any registry): the consent statuses. */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
