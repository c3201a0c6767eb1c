package com.garberen.android;

public final class BuildConfig {
    public static final Boolean DEFAULT_FALSE = Boolean.FALSE;
    public static final Boolean PUSH_DISABLED = BuildConfig.DEFAULT_FALSE;
    public static final Boolean AUTO_ENTER_SECRET_LOGIN_PHONE_NUMBER = DEFAULT_FALSE;
    public static final Boolean FALSE_ALIAS_D = DEFAULT_FALSE;
}
