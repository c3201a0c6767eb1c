/*
 * Builds a LaunchDarkly user from the signed-in resident and their building, starts the
 * LaunchDarkly client with that user, and answers boolean flag lookups through the client. The
 * constructor is the only place the client field is set, so getBoolFlag relies on it having run. A
 * null current user gives an anonymous user with no profile or building attributes.
 */
package com.garberen.android.featureflags;

import android.app.Application;

import com.launchdarkly.android.LDClient;
import com.launchdarkly.android.LDConfig;
import com.launchdarkly.android.LDUser;
import com.garberen.android.model.CurrentUser;
import com.garberen.android.model.PropertyConfig;

/**
 * Provides methods and properties to access feature flags
 */
public class FeatureFlags {
    private LDClient client;
    private LDUser user;

    public FeatureFlags(Application application, CurrentUser currentUser, PropertyConfig buildingConfig) {
        LDConfig config = new LDConfig.Builder()
                .setMobileKey("YOUR_LAUNCHDARKLY_MOBILE_KEY")
                .build();

        // Each profile and building attribute falls back to an empty string when its getter or the
        // building config is null, and the numeric building id falls back to 0. Flag rules
        // therefore see empty values rather than missing attributes.
        if (currentUser != null) {
            user = new LDUser.Builder(currentUser.getId())
                    .firstName(currentUser.getFirstName() != null ? currentUser.getFirstName() : "")
                    .lastName(currentUser.getLastName() != null ? currentUser.getLastName() : "")
                    .email(currentUser.getEmail() != null ? currentUser.getEmail() : "")
                    .name(currentUser.getFullName() != null ? currentUser.getFullName() : "")
                    .custom("phoneNumber", currentUser.getPhone() != null ? currentUser.getPhone() : "")
                    .custom("garberen-unitId", currentUser.getUnitNumber() != null ? currentUser.getUnitNumber() : "")
                    .custom("garberen-residencystatus", currentUser.getResidencyStatus() != null ? currentUser.getResidencyStatus() : "")
                    .custom("garberen-moveindate", currentUser.getMovedInAt() != null ? currentUser.getMovedInAt() : "")
                    .custom("garberen-buildingname", buildingConfig != null && buildingConfig.getName() != null ? buildingConfig.getName() : "")
                    .custom("garberen-buildingacct", buildingConfig != null && buildingConfig.getAccountId() != null ? buildingConfig.getAccountId() : "")
                    .custom("garberen-buildingId", buildingConfig != null ? buildingConfig.getNumericId() : 0)
                    .build();
        } else {
            // With no resident, the user is anonymous and gets an empty key, so flags are
            // evaluated without any per-resident targeting.
            user = new LDUser.Builder("")
                    .anonymous(true)
                    .build();
        }

        // Init ldClient
        client = LDClient.init(application, config, user, 5);
    }

    /**
     * Reads the flag through the client, which returns defaultValue when it cannot supply a value
     * for flagKey.
     */
    public boolean getBoolFlag(String flagKey, boolean defaultValue) {
        return client.boolVariation(flagKey, defaultValue);
    }
}
