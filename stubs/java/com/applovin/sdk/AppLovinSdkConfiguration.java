// Stand-in for the AppLovin SDK's AppLovinSdkConfiguration, written for this project's tests.
package com.applovin.sdk;

/** The configuration handed to the init listener; the project reads nothing from it. */
public class AppLovinSdkConfiguration {
}
