/*
 * Exposes one flag check, isEnabled, which always returns false.
 */
@file:JvmName("FeatureFlags")

package com.garberen.android.util

fun isEnabled() = false
