// Stand-in for LaunchDarkly's Android client (com.launchdarkly:launchdarkly-android-client-sdk),
// which no registry serves: only the members featureflags/FeatureFlags calls.
package com.launchdarkly.android;

public class LDConfig {
    final String mobileKey;

    LDConfig(String mobileKey) {
        this.mobileKey = mobileKey;
    }

    public static class Builder {
        private String mobileKey;

        public Builder setMobileKey(String mobileKey) {
            this.mobileKey = mobileKey;
            return this;
        }

        public LDConfig build() {
            return new LDConfig(mobileKey);
        }
    }
}
