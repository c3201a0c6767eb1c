// Stand-in for React Native's SoLoader (com.facebook.soloader), which loads the native libraries
// of React Native's runtime: those can't load on the JVM here, so there is nothing to load.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    private static boolean initialized;

    public static void init(Context context, boolean nativeExopackage) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
