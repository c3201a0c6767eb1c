/*
 * Stores a building's branding in a private SharedPreferences file and reads it back for the UI.
 * saveBuildingBranding and saveOverrideAppColor write it, the getters read it, and clearBranding
 * wipes it. Colors are snapped to a 15-step grid and saved as six hex digits without '#', and
 * appColorResId uses that same string to name a style. When the shapeshifter resource flag is on,
 * applyBuildingLauncher picks which launcher component is enabled from the saved building id, so
 * it needs saveBuildingBranding to have run first. downloadColorLogo fetches the saved color-logo
 * URL into colorLogoFile on the IO dispatcher.
 */
package com.garberen.android.util

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import com.garberen.android.model.BuildingBranding
import com.garberen.android.network.Api
import com.garberen.pennrosemanagementcontainer.R
import java.io.File
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okio.sink

class Branding(private val context: Context) {
    private val sharedPreferences = context.getSharedPreferences("branding",
            Context.MODE_PRIVATE)

    /**
     * File in the app's private files directory; downloadColorLogo writes it, replacing any
     * earlier copy.
     */
    val colorLogoFile by lazy { File(context.filesDir, "color_logo") }

    /**
     * Recomputed on every access from R.array.buildings, with each entry prefixed into a full
     * component class name.
     */
    private val buildingActivityNames: List<String>
        get() = context.resources.getStringArray(R.array.buildings).map {
            "com.garberen.android.$it"
        }

    val whiteLogo: String?
        get() = sharedPreferences.getString("KEY_WHITE_LOGO", null)

    val appBackground: String?
        get() = sharedPreferences.getString("KEY_APP_BACKGROUND", null)

    val colorLogo: String?
        get() = sharedPreferences.getString("KEY_COLOR_LOGO", null)

    val appColor: String?
        get() {
            // The override wins over the server color. Values shorter than six characters are
            // ignored, and '#' is added because normalized values are saved without it.
            val overrideAppColor = sharedPreferences.getString("KEY_OVERRIDE_APP_COLOR", null)
            if (overrideAppColor != null && overrideAppColor.length >= 6) {
                return if (overrideAppColor.startsWith("#")) {
                    overrideAppColor
                } else {
                    "#$overrideAppColor"
                }
            }
            val result = sharedPreferences.getString("KEY_APP_COLOR", null)
            if (result != null && result.length >= 6) {
                return if (result.startsWith("#")) {
                    result
                } else {
                    "#$result"
                }
            }
            // Fallback to the resource color: getColor returns ARGB, so 0xFF3366CC becomes
            // "ff3366cc", and substring(2) drops the alpha to give "#3366cc".
            return "#" + Integer.toHexString(ContextCompat.getColor(context,
                    R.color.colorHeader)).substring(2)
        }

    val appColorResId: Int
        get() {
            // Unlike appColor, there is no length check here: any non-null saved value is used.
            // The result is 0 when nothing is saved or no matching style exists.
            val overrideAppColor = sharedPreferences.getString("KEY_OVERRIDE_APP_COLOR", null)
            if (overrideAppColor != null) {
                return getStyleId(overrideAppColor)
            }

            val appColor = sharedPreferences.getString("KEY_APP_COLOR", null)
            if (appColor != null) {
                return getStyleId(appColor)
            }
            return 0
        }

    enum class BrandingType {
        PRO, PRO_PLUS, LEGACY_PRO
    }

    private fun getStyleId(name: String): Int {
        // For example, "3c78b4" looks up style "T_3c78b4"; getIdentifier returns 0 when there is
        // no such style.
        val id = "T_${name}"
        return context.resources.getIdentifier(id, "style", context.getPackageName())
    }

    private fun normalizeHexColor(color: String?): String? {
        if (color == null) return null
        try {
            // parseColor accepts "#RRGGBB", "#AARRGGBB" or a named color; anything else throws and
            // yields null.
            val parsedColor = Color.parseColor(color)
            var r = Color.red(parsedColor)
            var g = Color.green(parsedColor)
            var b = Color.blue(parsedColor)
            val step = 15
            // Rounds each channel to the nearest multiple of 15: 100/15 = 6.67 becomes 7, giving
            // 105, and 250 becomes 17, giving 255. Each channel therefore stays within 0..255 on
            // one of 18 values.
            r = (step * (r / step.toFloat()).roundToInt())
            g = (step * (g / step.toFloat()).roundToInt())
            b = (step * (b / step.toFloat()).roundToInt())
            // Color.rgb sets alpha to ff, so the hex string always has eight digits and
            // substring(2) leaves exactly six.
            return Integer.toHexString(Color.rgb(r, g, b)).substring(2)
        } catch (idfe: IllegalArgumentException) {
            return null
        }
    }

    private fun setComponentEnabled(componentName: String, enabled: Boolean) {
        // DONT_KILL_APP asks the package manager not to stop the app's process when the component
        // state changes.
        context.packageManager.setComponentEnabledSetting(
                ComponentName(context, componentName),
                if (enabled) {
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                } else {
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                },
                PackageManager.DONT_KILL_APP
        )
    }

    val isShapeshifter: Boolean
        get() = context.resources.
getBoolean(R.bool.shapeshifter)

    val isBuildingLauncherEnabled: Boolean
        get() {
            if (isShapeshifter.not()) {
                return false
            }

            // Returns false with no saved building id. It also returns false while the component
            // is still in its default state and not explicitly enabled.
            val buildingId = sharedPreferences.getString("KEY_BUILDING_ID", null) ?: return false
            val componentName = ComponentName(context, "com.garberen.android.Building$buildingId")
            return context.packageManager.getComponentEnabledSetting(componentName) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        }

    fun applyBuildingLauncher() {
        if (!isShapeshifter) {
            return
        }

        val buildingId = sharedPreferences.getString("KEY_BUILDING_ID", null) ?: return
        val buildingComponentName = "com.garberen.android.Building$buildingId"
        val activityNames = buildingActivityNames

        // Every other building entry is disabled first, so at most one building launcher stays
        // enabled.
        activityNames.filter { it != buildingComponentName }.forEach { buildingName ->
            setComponentEnabled(buildingName, false)
        }

        // When the id matches no entry, all building entries end up disabled and DefaultLauncher
        // is left as it was.
        if (activityNames.contains(buildingComponentName)) {
            // The building entry is enabled before the default is disabled, so no launcher-less
            // state exists between the two calls.
            setComponentEnabled(buildingComponentName, true)
            setComponentEnabled("com.garberen.android.DefaultLauncher", false)
        }
    }

    val hasBuildingActivity: Boolean
        get() {
            val buildingId = sharedPreferences.getString("KEY_BUILDING_ID", null) ?: return false
            // Builds the name the same way applyBuildingLauncher does; it matches only if an array
            // entry is "Building" followed by the id.
            return buildingActivityNames.contains("com.garberen.android.Building$buildingId")
        }

    fun saveBuildingBranding(buildingBranding: BuildingBranding) {
        // A null or unparsable color becomes null, and putString with null removes the key, so
        // appColor falls back to the resource color.
        val appColor = normalizeHexColor(buildingBranding.appColor)
        sharedPreferences.edit {
            putString("KEY_APP_COLOR", appColor)
            putString("KEY_WHITE_LOGO", buildingBranding.whiteLogoUrl)
            putString("KEY_COLOR_LOGO", buildingBranding.colorLogoUrl)
            putString("KEY_APP_BACKGROUND", buildingBranding.backgroundUrl)
            putString("KEY_BUILDING_ID", buildingBranding.buildingId)
        }
    }

    fun saveOverrideAppColor(overrideAppColor: String) {
        // An empty string clears the override.
        if (overrideAppColor.isEmpty()) {
            sharedPreferences.edit {
                putString("KEY_OVERRIDE_APP_COLOR", null)
            }
            return
        }
        // Input that fails to parse also normalizes to null, which removes the override as well.
        val normalizedColor = normalizeHexColor(overrideAppColor)
        sharedPreferences.edit {
            putString("KEY_OVERRIDE_APP_COLOR", normalizedColor)
        }
    }

    fun clearBranding() {
        sharedPreferences.edit {
            // Removes every key, including the override color and the building id.
            clear()
        }
        if (isShapeshifter) {
            // The default launcher is re-enabled before the building entries are disabled.
            setComponentEnabled("com.garberen.android.DefaultLauncher", true)

            for (buildingActivityName in buildingActivityNames) {
                setComponentEnabled(buildingActivityName, false)
            }
        }
    }

    suspend fun downloadColorLogo() {
        withContext(Dispatchers.IO) {
            val colorLogoUrl = sharedPreferences.getString("KEY_COLOR_LOGO", null)

            if (colorLogoUrl.isNullOrBlank()) {
                return@withContext
            }

            // execute() blocks, which is why this runs on Dispatchers.IO. Network IOExceptions
            // propagate to the caller.
            val client = Api.instance.okHttpClient()
            val request = Request.Builder()
                    .url(colorLogoUrl)
                    .build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@withContext
                val source = response.body?.source() ?: return@withContext
                source.use {
                    val sink = colorLogoFile.sink() //overwrite existing file

                    sink.use { value: okio.Sink ->
                        source.readAll(value)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Always LEGACY_PRO.
         */
        val legacyBrandingType: BrandingType
            get() =
                BrandingType.LEGACY_PRO
    }
}
