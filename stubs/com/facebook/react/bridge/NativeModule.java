// Stand-in for React Native (com.facebook.react), whose runtime can't load on the JVM here:
// a native module, registered under its name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
