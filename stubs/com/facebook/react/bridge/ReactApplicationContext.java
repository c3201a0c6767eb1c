// Stand-in for React Native (com.facebook.react), whose runtime can't load on the JVM here:
// a ContextWrapper around the Application that holds the native modules by name.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ReactApplicationContext extends ContextWrapper {
    private Map<String, NativeModule> nativeModules = Collections.emptyMap();

    public ReactApplicationContext(Context base) {
        super(base);
    }

    /** Called by ReactInstanceManager once every package's modules exist. */
    public void initializeWithModules(Map<String, NativeModule> modules) {
        nativeModules = Collections.unmodifiableMap(new HashMap<>(modules));
    }

    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T getNativeModule(String name) {
        return (T) nativeModules.get(name);
    }
}
