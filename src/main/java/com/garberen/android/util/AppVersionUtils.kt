/*
 * Reads the installed app's version code and decides whether an update step is due. needsUpdate
 * compares that code with the version stored in AppPreferences. When no version is stored, it
 * falls back to a cache refresh flag.
 */
package com.garberen.android.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.garberen.android.AppPreferences
import com.garberen.android.Application
import com.garberen.android.ui.home.myunit.HomeScreenActivity

class AppVersionUtils {


    companion object {

        fun getVersionCode(context: Context): Long {

            val packageManager = context.packageManager
            var versionCode:Long? =null
            try {
                val packageInfo = packageManager.getPackageInfo(context.packageName, 0)

                // API level 28 added longVersionCode. Older devices use the int versionCode, which
                // is widened to Long.
                versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    packageInfo?.longVersionCode
                } else {
                    packageInfo?.versionCode
                }!!.toLong()

            } catch (e: PackageManager.NameNotFoundException) {
                // will never happen
            }

            return versionCode!!
        }

        fun needsUpdate(context: Context): Boolean{
            // A stored, non-empty version takes precedence: an update is needed only when the
            // running build's code is greater than the stored one.
            return if(AppPreferences.appVersion != null && AppPreferences.appVersion?.isNotEmpty()!!)
                getVersionCode(Application.getAppContext()) > AppPreferences.appVersion?.toLong()!!
            else if(AppPreferences.appCacheRefreshRequire){
                // The refresh flag is cleared only when the home screen asks. Other callers keep
                // getting true until then.
                return if(context is HomeScreenActivity) {
                    AppPreferences.appCacheRefreshRequire = false
                    true
                } else
                    true
            } else
                false
        }

    }


}
