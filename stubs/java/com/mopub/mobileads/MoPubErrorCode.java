/*
 * Stand-in for the MoPub ads SDK's MoPubErrorCode, which no package registry serves. The stand-in
 * never has an ad to give, so its one answer is NO_FILL.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
