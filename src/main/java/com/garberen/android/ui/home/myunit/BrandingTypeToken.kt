/*
 * Captures the BuildingBranding type so Gson can deserialize branding JSON into it.
 */
package com.garberen.android.ui.home.myunit

import com.google.gson.reflect.TypeToken
import com.garberen.android.model.BuildingBranding

class BrandingTypeToken : TypeToken<BuildingBranding>()
