// Stand-in for React Native (com.facebook.react), whose runtime can't load on the JVM here:
// the host lifecycle states the instance manager moves through.
package com.facebook.react.common;

public enum LifecycleState {
    BEFORE_CREATE, BEFORE_RESUME, RESUMED
}
