// Stand-in for React Native (com.facebook.react), whose runtime can't load on the JVM here:
// a view manager; the app registers none and nothing renders.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
