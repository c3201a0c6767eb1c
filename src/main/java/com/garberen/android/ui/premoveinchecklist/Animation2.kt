package com.garberen.android.ui.premoveinchecklist

enum class Animation2 {
    NONE // skip the animation.
}
