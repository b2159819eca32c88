// Stand-in for the Five SDK's FiveAdInterface, written for this project's tests.
package com.five_corp.ad;

/** Any Five ad, as the load listener receives it. */
public interface FiveAdInterface {
}
