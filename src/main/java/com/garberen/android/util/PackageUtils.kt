/*
 * Helpers for package queries: an intent that opens this app's system details screen, and a check
 * of whether any package id is installed.
 */
package com.garberen.android.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings

fun createAppSettingsIntent(context: Context): Intent {
    val uri = Uri.fromParts("package", context.packageName, null)
    return Intent()
            .setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .setData(uri)
}

fun isPackageInstalled(context: Context, packageId: String): Boolean {
    val packageManager = context.packageManager
    // A missing package makes getPackageInfo throw NameNotFoundException, which maps to false. The
    // returned info is not used.
    return try {
        packageManager.getPackageInfo(packageId, PackageManager.GET_ACTIVITIES)
        true
    } catch (ex: PackageManager.NameNotFoundException) {
        false
    }
}
