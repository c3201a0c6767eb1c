/*
 * Persistent app settings and session data, read and written straight through SharedPreferences on
 * every access with nothing held in memory. Two delegate objects back the string and boolean
 * properties, keying each one by its Kotlin property name. The start date, the rating counter and
 * the page-visited flags use explicit keys instead. @JvmStatic lets Java callers reach each
 * accessor as a static method. Writes go through the core-ktx edit call, which applies them
 * asynchronously.
 */
package com.garberen.android

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * The app's stored settings and session, kept in one SharedPreferences file under the
 * properties' own names.
 */
object AppPreferences {
    /**
     * This is looked up again on each access from the Application instance, so that instance must
     * exist before any property here is touched. Android returns the same file for the same name.
     */
    private val preferences: SharedPreferences
        get() = Application.getInstance().getSharedPreferences("app_preferences", Context.MODE_PRIVATE)

    /**
     * Renaming a delegated property changes its key, so values saved under the old name are no
     * longer read.
     */
    private object StringPreference : ReadWriteProperty<AppPreferences, String?> {
        // A key that was never written reads as null.
        override fun getValue(thisRef: AppPreferences, property: KProperty<*>): String? =
            preferences.getString(property.name, null)

        override fun setValue(thisRef: AppPreferences, property: KProperty<*>, value: String?) =
            preferences.edit { putString(property.name, value) }
    }

    private object BooleanPreference : ReadWriteProperty<AppPreferences, Boolean> {
        /**
         * A missing key reads as false, so every resident flag starts unset.
         */
        override fun getValue(thisRef: AppPreferences, property: KProperty<*>): Boolean =
            preferences.getBoolean(property.name, false)

        override fun setValue(thisRef: AppPreferences, property: KProperty<*>, value: Boolean) =
            preferences.edit { putBoolean(property.name, value) }
    }

    @JvmStatic var json by StringPreference
    @JvmStatic var authToken by StringPreference
    @JvmStatic var oktaToken by StringPreference
    @JvmStatic var oktaRefreshToken by StringPreference
    @JvmStatic var residentUuid by StringPreference
    @JvmStatic var residentAppBuildingId by StringPreference
    @JvmStatic var appNameHeader by StringPreference
    @JvmStatic var baseEndpoint by StringPreference
    @JvmStatic var moveInReportJson by StringPreference
    @JvmStatic var appVersion by StringPreference

    @JvmStatic var appCacheRefreshRequire by BooleanPreference
    @JvmStatic var residentEventCreated by BooleanPreference
    @JvmStatic var residentAuthorizedEntrant by BooleanPreference
    @JvmStatic var residentBulletinPost by BooleanPreference
    @JvmStatic var residentPetRegistered by BooleanPreference
    @JvmStatic var residentMessagedMgt by BooleanPreference
    @JvmStatic var residentRepliedMessage by BooleanPreference
    @JvmStatic var residentRepliedCommunityPost by BooleanPreference

    /**
     * A missing value reads as 0.
     */
    @JvmStatic
    var residentAppStartDate: Long
        get() = preferences.getLong("residentAppStartDate", 0L)
        set(value) = preferences.edit { putLong("residentAppStartDate", value) }

    /**
     * Each page gets its own key; for example, page "home" is stored as pageVisited_home.
     */
    @JvmStatic
    fun isPageVisited(page: String) = preferences.getBoolean("pageVisited_$page", false)

    @JvmStatic
    fun setPageVisited(page: String) = preferences.edit { putBoolean("pageVisited_$page", true) }

    /**
     * Stored as a plain Int that reads 0 until it is first set.
     */
    @JvmStatic
    var appRatingPopupShownOrCancel: Int
        get() = preferences.getInt("appRatingPopupShownOrCancel", 0)
        set(value) = preferences.edit { putInt("appRatingPopupShownOrCancel", value) }
}
