// Stand-in for the Vungle SDK's AdConfig, written for this project's tests.
package com.vungle.ads;

/** Options of an ad; the project sets none. */
public class AdConfig {
}
