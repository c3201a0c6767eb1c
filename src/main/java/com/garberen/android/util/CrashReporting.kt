/*
 * Thin wrappers over CrashReportingService: they set or clear the reported user id, flush, and
 * send either an exception's stack trace text or a plain message, each with a severity level and
 * optional extra text.
 */
package com.garberen.android.util

import android.app.Application
import android.util.Log
import com.garberen.android.model.CurrentUser
import standin.CrashReportingService

fun init(application: Application) {
    // Starts with no user id; setUser fills it in once a user is known.
    CrashReportingService.userId = null
}

fun flush() = CrashReportingService.flush()

fun setUser(user: CurrentUser) {
    CrashReportingService.userId = user.id
}

/**
 * Reports at the "error" level with no extra text.
 */
fun reportException(throwable: Throwable) = reportExceptionWithLevel(throwable, "error", null)

fun reportExceptionWithLevel(throwable: Throwable, level: String, extra: String?) =
    CrashReportingService.capture(level, Log.getStackTraceString(throwable), extra)

/**
 * extras is sent as the map's toString text, or as null when no map is given.
 */
fun captureMessage(message: String, level: String = "info", extras: Map<String, String>? = null) =
    CrashReportingService.capture(level, message, extras?.toString())

fun captureException(throwable: Throwable, level: String) = reportExceptionWithLevel(throwable, level, null)

fun reportError(message: String) = captureMessage(message, "error")
