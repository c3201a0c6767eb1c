// Stand-in for React Native (com.facebook.react), whose runtime can't load on the JVM here:
// the generated autolinking list; no libraries are autolinked, so it starts empty.
package com.facebook.react;

import android.app.Application;

import java.util.ArrayList;

public class PackageList {
    public PackageList(Application application) {
    }

    /**
     * The generated list always starts with MainReactPackage; this one returns none.
     */
    public ArrayList<ReactPackage> getPackages() {
        return new ArrayList<>();
    }
}
