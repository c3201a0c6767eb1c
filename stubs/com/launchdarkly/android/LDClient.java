// Stand-in for LaunchDarkly's Android client (com.launchdarkly:launchdarkly-android-client-sdk),
// which no registry serves. No flag service can be reached here, so no flag is ever set
// and every variation answers the caller's default, as the real client does offline.
package com.launchdarkly.android;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class LDClient {
    private final Map<String, Boolean> flags = new HashMap<>();

    private LDClient() {
    }

    /**
     * Returns at once; the real init waits up to startWaitSeconds for flags.
     */
    public static LDClient init(Application application, LDConfig config, LDUser user, int startWaitSeconds) {
        return new LDClient();
    }

    public boolean boolVariation(String flagKey, boolean defaultValue) {
        Boolean value = flags.get(flagKey);
        return value != null ? value : defaultValue;
    }
}
