package com.garberen.android;

/**
 * App-wide switches kept as plain static fields with no synchronization.
 */
public final class AppConfig {
    /** Debug switch: when set, CachedApiRequest always asks the server instead of its file cache. */
    public static boolean disableCache = false;
}
