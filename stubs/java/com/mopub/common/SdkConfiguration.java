/*
 * Stand-in for the MoPub ads SDK's SdkConfiguration, which no package registry serves. Not the SDK
 * rebuilt: it only carries the ad unit id the app builds it with.
 */
package com.mopub.common;

public class SdkConfiguration {

    private final String adUnitId;

    private SdkConfiguration(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static class Builder {

        private final String adUnitId;

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(adUnitId);
        }
    }
}
