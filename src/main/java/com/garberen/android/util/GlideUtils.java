/*
 * Returns the app's Glide request manager for a context or view; the cast throws
 * ClassCastException unless Glide yields AppRequestManager instances.
 */
package com.garberen.android.util;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;

public final class GlideUtils {

	public static AppRequestManager getRequestManager(Context context) {
		return (AppRequestManager) Glide.with(context);
	}

	public static AppRequestManager getRequestManager(View view) {
		return (AppRequestManager) Glide.with(view);
	}
}
