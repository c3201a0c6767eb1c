// Stand-in for React Native (com.facebook.react), whose runtime can't load on the JVM here:
// the host's default back behaviour, called when JavaScript doesn't handle a back press.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
