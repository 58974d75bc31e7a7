/*
 * Stand-in for the MoPub ads SDK's SdkInitializationListener, which no package registry serves.
 */
package com.mopub.common;

public interface SdkInitializationListener {

    void onInitializationFinished();
}
