// Stand-in for the Five SDK's FiveAdConfig, written for this project's tests.
package com.five_corp.ad;

/** The app's configuration for the init; the stand-in needs nothing from it. */
public class FiveAdConfig {
    public FiveAdConfig(String appId) {
    }
}
