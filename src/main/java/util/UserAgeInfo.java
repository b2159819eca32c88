package util;

import common.ConfigStore;

/**
 * Whether the user is treated as a child (COPPA), from the setting AGE_RESTRICTED_USER.
 */
public class UserAgeInfo {

    public static boolean isAgeRestrictedUser() {
        return ConfigStore.getInstance().getBoolean("AGE_RESTRICTED_USER", false);
    }
}
