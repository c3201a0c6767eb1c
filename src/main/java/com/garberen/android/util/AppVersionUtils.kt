package com.garberen.android.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.garberen.android.AppPreferences
import com.garberen.android.Application
// pending: import com.garberen.android.ui.home.myunit.HomeScreenActivity

class AppVersionUtils {


    companion object {

        fun getVersionCode(context: Context): Long {

            val packageManager = context.packageManager
            var versionCodeVar:Long? =null
            try {
                val packageInfo = packageManager.getPackageInfo(context.packageName, 0)

                versionCodeVar = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    packageInfo?.longVersionCode
                } else {
                    packageInfo?.versionCode
                }!!.toLong()

            } catch (e: PackageManager.NameNotFoundException) {
                // will never happen
            }

            return versionCodeVar!!
        }

        fun needsUpdate(context: Context): Boolean{
            return if(AppPreferences.appVersion != null && AppPreferences.appVersion?.isNotEmpty()!!)
                getVersionCode(Application.getAppContext()) > AppPreferences.appVersion?.toLong()!!
            else if(AppPreferences.appCacheRefreshRequire){
                // pending: return if(context is HomeScreenActivity) {
                // pending:     AppPreferences.appCacheRefreshRequire = false
                // pending:     true
                // pending: } else
                // pending:     true
                true // stands in for the lines above until HomeScreenActivity is in the build
            } else
                false
        }

    }


}
