package com.garberen.android;

public final class BuildConfig {
    public static final Boolean DEFAULT_FALSE = Boolean.FALSE;
    public static final Boolean FALSE_ALIAS_B = BuildConfig.DEFAULT_FALSE;
    public static final Boolean FALSE_ALIAS_C = FALSE_ALIAS_B;
    public static final Boolean FALSE_ALIAS_D = FALSE_ALIAS_C;
    public static final Boolean PUSH_DISABLED = FALSE_ALIAS_B;
    public static final Boolean AUTO_ENTER_SECRET_LOGIN_PHONE_NUMBER = FALSE_ALIAS_C;
}
