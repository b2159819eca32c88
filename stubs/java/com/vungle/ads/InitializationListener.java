// Stand-in for the Vungle SDK's InitializationListener, written for this project's tests.
package com.vungle.ads;

/** Result of the init. */
public interface InitializationListener {
    void onSuccess();

    void onError(VungleError error);
}
