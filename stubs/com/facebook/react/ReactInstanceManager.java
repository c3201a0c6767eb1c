// Stand-in for React Native (com.facebook.react), whose runtime can't load on the JVM here: builds the
// context and its native modules by name from the packages, tracks host lifecycle and the back handler.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactInstanceManager {
    private final ReactApplicationContext reactContext;
    private LifecycleState lifecycleState;
    private Activity currentActivity;
    private DefaultHardwareBackBtnHandler defaultBackButtonImpl;

    /**
     * Builds the context and every native module at once in the constructor. Real React Native
     * creates the context in the background, and getCurrentReactContext returns null until that
     * has finished.
     */
    ReactInstanceManager(Application application, List<ReactPackage> packages, LifecycleState initialState) {
        reactContext = new ReactApplicationContext(application);
        Map<String, NativeModule> modules = new LinkedHashMap<>();
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                NativeModule existing = modules.put(module.getName(), module);
                if (existing != null) {
                    throw new IllegalStateException("Native module " + module.getClass().getSimpleName()
                            + " tried to override " + existing.getClass().getSimpleName()
                            + " for module name " + module.getName());
                }
            }
            reactPackage.createViewManagers(reactContext); // created as RN does; nothing renders them
        }
        reactContext.initializeWithModules(modules);
        lifecycleState = initialState;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    public ReactApplicationContext getCurrentReactContext() {
        return reactContext;
    }

    public LifecycleState getLifecycleState() {
        return lifecycleState;
    }

    /** No JavaScript back handler exists, so the back press goes straight to the host's default. */
    public void onBackPressed() {
        if (defaultBackButtonImpl != null) {
            defaultBackButtonImpl.invokeDefaultOnBackPressed();
        }
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        this.defaultBackButtonImpl = defaultBackButtonImpl;
        this.currentActivity = activity;
        lifecycleState = LifecycleState.RESUMED;
    }

    public void onHostPause(Activity activity) {
        if (currentActivity != null && activity != currentActivity) {
            throw new IllegalStateException("Pausing an activity that is not the current activity");
        }
        defaultBackButtonImpl = null;
        lifecycleState = LifecycleState.BEFORE_RESUME;
    }

    public void onHostDestroy(Activity activity) {
        if (activity == currentActivity) {
            currentActivity = null;
            lifecycleState = LifecycleState.BEFORE_CREATE;
        }
    }

    public void showDevOptionsDialog() {
        // no developer support
    }
}
