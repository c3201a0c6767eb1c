/*
 * Turns a building tile into the Intent that opens it, chosen by the tileType string. Callers
 * start the returned Intent themselves. Null comes back for unknown types and for non-PDF web
 * tiles, which this function opens directly in a custom tab. Some branches read further tile
 * fields or the application's current building.
 */
@file:JvmName("TileIntentFactory")

package com.garberen.android.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.garberen.android.Application
import com.garberen.android.analytics.AmplitudeAnalytics
import com.garberen.android.model.BuildingTile
import com.garberen.android.ui.airbnb.AirbnbActivity
import com.garberen.android.ui.airbnb.AirbnbOverrideWebViewActivity
import com.garberen.android.ui.events.EventsActivity
import com.garberen.android.ui.home.myunit.buildingtiles.TileItemActivity
import com.garberen.android.ui.home.myunit.buildingtiles.TileItemsActivity
import com.garberen.android.ui.reservations.ReservableSpacesActivity
import java.util.regex.Pattern

fun createTileIntent(context: Context, buildingTile: BuildingTile): Intent? {
    when (buildingTile.tileType) {
        "applink" -> {
            // An applink tile must carry androidLink; !! throws otherwise.
            val packageName = buildingTile.androidLink!!
            if (isPackageInstalled(context, packageName)) {
                // NEW_TASK lets the intent be started from a non-Activity context.
                return context.packageManager.getLaunchIntentForPackage(packageName)!!
                        .apply {
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
            } else {
                val url = buildingTile.playStoreUrl
                return Intent(Intent.ACTION_VIEW).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    data = Uri.parse(url)
                }
            }
        }
        "airbnb" -> {
            // A blank content string falls back to the generic activity.
            return if (buildingTile.content.isNotBlank()) {
                AirbnbOverrideWebViewActivity.createIntent(context,
                        buildingTile.title, buildingTile.content)
            } else {
                AirbnbActivity.createIntent(context)
            }
        }
        "event" -> {
            return EventsActivity.createIntent(context, buildingTile.content)
        }
        "lyft" -> {
            // The screen view is logged whenever this intent is built, before anything is started.
            AmplitudeAnalytics.trackScreenView("Tile LYFT")
            val application = Application.getInstance()
            val building = application.building
            val lyftShareCode = building.lyftShareCode

            val result: Intent
            // With the app installed, a deep link is used. A share code such as "ABC" is appended
            // after "credits=", and without one the link omits the credits parameter.
            if (isPackageInstalled(context, "me.lyft.android")) {
                val lyftDeepLink =
                        ("lyft://payment?new_promo_tab=true&partner="
                                + "YOUR_LYFT_CLIENT_ID&credits=")
                val urlDiff = ("lyft://payment?new_promo_tab=true&partner="
                        + "YOUR_LYFT_CLIENT_ID")

                result = Intent(Intent.ACTION_VIEW).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    data = if (lyftShareCode.isNotEmpty()) {
                        Uri.parse(lyftDeepLink + lyftShareCode)
                    } else {
                        Uri.parse(urlDiff)
                    }
                }
            } else {
                val partnerLinkFallback = "https://lyft.com/invited/"
                val urlStringParms = "?clientId=YOUR_LYFT_CLIENT_ID&sdkName=iOS_direct"

                // call the lyft website
                val urlDiff = ("https://www.lyft.com/signup/SDKSIGNUP"
                        + "?clientId=YOUR_LYFT_CLIENT_ID&sdkName=android_direct")

                // Without the app, the web address is the invite prefix plus the share code plus
                // its query string, or the signup address when there is no code. It is shown in
                // TileItemActivity under the tile's own type.
                val url = if (lyftShareCode.isNotEmpty()) {
                    partnerLinkFallback + lyftShareCode + urlStringParms
                } else {
                    urlDiff
                }

                val title = buildingTile.title
                val tileType = buildingTile.tileType
                result = TileItemActivity.newIntent(context, tileType, url, title)
            }
            return result
        }
        "web" -> {
            // The whole content must match: an http(s) address with ".pdf" anywhere after the
            // scheme, including before a query string, opens as ACTION_VIEW.
            return if (Pattern.matches("^https?://.*\\.pdf.*$", buildingTile.content)) {
                Intent(Intent.ACTION_VIEW, Uri.parse(buildingTile.content))
            } else {
                // The custom tab is launched here, and null tells the caller there is nothing left
                // to start.
                UrlOpener.openCustomTab(buildingTile.content, context)
                null
            }
        }

        "html" -> {
            // The tile's content string is passed through as the item's content, together with its
            // type and title.
            return TileItemActivity.newIntent(context, buildingTile.tileType, buildingTile.content,
                    buildingTile.title)
        }

        "reservable_spaces" -> return Intent(context, ReservableSpacesActivity::class
                .java)

        "list" -> {
            return TileItemsActivity.newIntent(context, buildingTile)
        }
        else -> return null
    }
}
