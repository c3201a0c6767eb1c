package com.garberen.android.ui.premoveinchecklist

/**
 * Only one value exists; parcels store it by name and restore it with valueOf.
 */
enum class Animation {
    NONE // skip the animation.
}
