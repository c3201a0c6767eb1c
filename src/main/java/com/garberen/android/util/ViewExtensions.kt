/*
 * View, context and menu helpers: inflating a layout for a parent without attaching it, showing
 * and hiding views and the keyboard, reading theme colors, toasts, and a one-shot layout callback.
 * Several top-level functions marked @JvmName just forward to the extension that does the same
 * job, giving Java callers a plain static call.
 */
package com.garberen.android.util

import android.content.Context
import android.view.Menu
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.annotation.AttrRes
import androidx.annotation.LayoutRes
import androidx.core.view.children
import androidx.core.view.forEach

/**
 * attachToRoot is false: the parent only supplies layout params, and the caller must add the
 * returned view itself.
 */
fun ViewGroup.inflate(@LayoutRes layout: Int): View =
    LayoutInflater.from(context).inflate(layout, this, false)

/**
 * Leading and trailing whitespace is dropped, so an all-space field reads as empty.
 */
fun EditText.trimmedInput(): String = text.toString().trim()

@JvmName("inflateInParent")
fun inflate(parent: ViewGroup, @LayoutRes layout: Int): View = parent.inflate(layout)

/**
 * Same as setVisible: false means GONE, not INVISIBLE.
 */
fun View.setVisibility(visible: Boolean) = setVisible(visible)

/** The views below [root] (itself included) whose tag equals [tag]. */
fun findViewsWithTag(root: ViewGroup, tag: Any): List<View> =
    listOf(root).filter { it.tag == tag } + root.children.flatMap { child ->
        if (child is ViewGroup) findViewsWithTag(child, tag) else listOf(child).filter { it.tag == tag }
    }

fun View.closeKeyboard() {
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Hides the keyboard for the window this view is attached to, using that window's token.
    inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
}

@JvmName("closeKeyboardOf")
fun closeKeyboard(view: View) = view.closeKeyboard()

/**
 * Only direct children are checked, not deeper descendants.
 */
inline fun <reified T> ViewGroup.childrenOfType(): List<T> = children.filterIsInstance<T>().toList()

/**
 * Direct children only, copied into a list of childCount entries in index order.
 */
fun ViewGroup.children(): List<View> = (0 until childCount).map { getChildAt(it) }

fun Context.dpToPx(dp: Int): Int = AppUtils.dpToPx(this, dp)

/** Runs [action] on this view once it has been laid out with a size. */
fun View.onGlobalLayoutOnce(action: View.() -> Unit) =
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        // Layout passes can report a zero size first. The listener stays registered until both
        // width and height are positive, then removes itself before running action, so action runs
        // only once.
        override fun onGlobalLayout() {
            if (width > 0 && height > 0) {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                action()
            }
        }
    })

fun View.requestFocusAndOpenKeyboard() {
    // Focus comes first, since the keyboard is shown for this view.
    requestFocus()
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // SHOW_IMPLICIT is a soft request that the system may decline.
    inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

fun View.setOnDebouncedClickListener(action: () -> Unit) {
    // Wraps action in DebouncedClickListener(1000L); this replaces any click listener set earlier.
    setOnClickListener(object : DebouncedClickListener(1000L) {
        override fun onDebouncedClick(view: View) = action()
    })
}

fun View.setVisible(visible: Boolean) {
    // GONE rather than INVISIBLE, so a hidden view takes no space in layout.
    visibility = if (visible) View.VISIBLE else View.GONE
}

@JvmName("themedColor")
fun getThemedColor(context: Context, @AttrRes attr: Int): Int = context.getThemedColor(attr)

fun Context.getThemedColor(@AttrRes attr: Int): Int {
    val value = TypedValue()
    // With resolveRefs true, references are followed to their final value. If the attribute does
    // not resolve, data stays at TypedValue's 0.
    theme.resolveAttribute(attr, value, true)
    return value.data
}

/**
 * The duration defaults to a short toast.
 */
fun Context.toast(@StringRes message: Int, duration: Int = Toast.LENGTH_SHORT) = toast(this, message, duration)

/** Shows [message], or the generic network error when there is none. */
fun Context.toastText(message: String? = null, duration: Int = Toast.LENGTH_SHORT) = toastNetworkError(message, duration)

/** Tints the text view's compound drawables. */
fun tintDrawables(textView: TextView, color: Int) =
    textView.compoundDrawablesRelative.filterNotNull().forEach { it.mutate().setTint(color) }

fun TextView.setTextOrHide(text: CharSequence?) {
    this.text = text
    // Null or empty text hides the view with GONE; any other text shows it.
    setVisible(!text.isNullOrEmpty())
}

/**
 * Applies to each top-level item of the menu.
 */
fun Menu.setItemsVisibility(visible: Boolean) = forEach { it.isVisible = visible }
