package com.garberen.android.util

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.annotation.StringRes
import com.garberen.pennrosemanagementcontainer.R
import com.google.android.material.snackbar.Snackbar

/**
 * Shows a string resource; the caller picks the duration.
 */
fun toast(context: Context, @StringRes message: Int, duration: Int) =
    Toast.makeText(context, message, duration).show()

/** Shows [message], or the generic network error when there is none. */
fun Context.toastNetworkError(message: String? = null, duration: Int = Toast.LENGTH_SHORT) =
    Toast.makeText(this, message ?: getString(R.string.network_error_text), duration).show()

/**
 * [message] is never null here, so the network-error fallback in [toastText] never applies. An
 * empty string shows an empty toast.
 */
fun Activity.toastMessage(message: String) = toastText(message)

/**
 * requireContext throws when the fragment is not attached, so call this only while it is.
 */
fun toastFragment(fragment: Fragment, @StringRes message: Int) = toast(fragment.requireContext(), message, Toast.LENGTH_SHORT)

/** Shows [message], or the generic network error when there is none. */
fun showSnackbar(view: View, message: String?) =
    Snackbar.make(view, message ?: view.context.getString(R.string.network_error_text), Snackbar.LENGTH_LONG).show()

/**
 * The clip's label and its text are both [text].
 */
fun setClipboard(context: Context, text: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
}

/**
 * The JVM name keeps this extension apart from the top-level [showSnackbar], which has the same
 * (View, String?) signature.
 */
@JvmName("showSnackbarOn")
fun View.showSnackbar(message: String?) = showSnackbar(this, message)

/** Shows [message] on the fragment's view, or the generic network error when there is none. */
fun Fragment.showMessage(message: String?) = view?.let { showSnackbar(it, message) }

/**
 * Empty counts as missing: "" gives [defaultValue], while " " is kept as it is.
 */
fun String?.ifNullOrEmpty(defaultValue: String): String = if (isNullOrEmpty()) defaultValue else this
