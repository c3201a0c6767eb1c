// Stand-in for LaunchDarkly's Android client (com.launchdarkly:launchdarkly-android-client-sdk),
// which no registry serves: only the members featureflags/FeatureFlags calls.
package com.launchdarkly.android;

import java.util.HashMap;
import java.util.Map;

public class LDUser {
    final String key;
    final boolean anonymous;
    final Map<String, Object> attributes;

    LDUser(String key, boolean anonymous, Map<String, Object> attributes) {
        this.key = key;
        this.anonymous = anonymous;
        this.attributes = attributes;
    }

    public static class Builder {
        private final String key;
        private boolean anonymous;
        private final Map<String, Object> attributes = new HashMap<>();

        public Builder(String key) {
            this.key = key;
        }

        /**
         * These named attributes go into the same map as custom ones, whereas the real builder
         * keeps them as separate top-level user attributes.
         */
        public Builder firstName(String value) { return custom("firstName", value); }
        public Builder lastName(String value) { return custom("lastName", value); }
        public Builder email(String value) { return custom("email", value); }
        public Builder name(String value) { return custom("name", value); }

        public Builder custom(String name, String value) {
            attributes.put(name, value);
            return this;
        }

        public Builder custom(String name, Number value) {
            attributes.put(name, value);
            return this;
        }

        public Builder anonymous(boolean anonymous) {
            this.anonymous = anonymous;
            return this;
        }

        public LDUser build() {
            return new LDUser(key, anonymous, attributes);
        }
    }
}
