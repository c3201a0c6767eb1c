// Stand-in for React Native (com.facebook.react), whose runtime can't load on the JVM here:
// base class of the app's native modules, built with the application context.
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule implements NativeModule {
    /**
     * The context is dropped here; the real base class keeps it for getReactApplicationContext().
     */
    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    }
}
