/*
 * Callback base that shows every failure as an indefinite snackbar with a retry action. Subclasses
 * still supply onSuccess.
 */
package com.garberen.android.network;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.garberen.android.Application;
import com.garberen.pennrosemanagementcontainer.R;

import org.json.JSONObject;

@Deprecated
public abstract class SnackbarErrorListener implements CachedApiRequest.CallbackListener {
    private final View view;
    private final String defaultMessage;

    @Override
    public void onFailure(Integer statusCode, String message, final CachedApiRequest request, JSONObject response) {
        final Context context = Application.getAppContext();
        // An empty or null message falls back to the string from the second constructor. The first
        // constructor leaves that fallback null.
        if (TextUtils.isEmpty(message)) {
            message = defaultMessage;
        }

        Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Calls fetch again on the same request object, so its parameters and
                        // refresh flag carry over, and a fresh cached copy may answer.
                        request.fetch();
                    }
                })
                .setActionTextColor(androidx.core.content.ContextCompat.getColor(context, android.R.color.white))
                .show();
    }

    public SnackbarErrorListener(View targetView) {
        this.view = targetView;
        this.defaultMessage = null;
    }

    public SnackbarErrorListener(View targetView, int errorStringRes) {
        this.view = targetView;
        this.defaultMessage = Application.getAppContext().getString(errorStringRes);
    }
}
