// Stand-in for the Mintegral SDK's BannerSize, written for this project's tests.
package com.mbridge.msdk.out;

/** The requested banner size; the stand-in's view takes its size from its layout params. */
public class BannerSize {
    public BannerSize(int type, int width, int height) {
    }
}
