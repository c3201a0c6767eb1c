/*
 * Exposes one shared Gson, built by GsonInitializer on first access and reused afterwards.
 */
package com.garberen.android.util

import com.google.gson.Gson

object GsonFactory {
    @JvmStatic
    val gson: Gson get() = gsonInstance

    private val gsonInstance: Gson by lazy(GsonInitializer())
}
