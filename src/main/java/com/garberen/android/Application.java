/*
 * Boots the app process and holds the signed-in session for the rest of the code. onCreate sets up
 * date/time support, crash reporting, push, analytics, the drawer image loader and the message
 * notification channel, and restores any session saved in preferences. updateSession is the one
 * place where the current user and building are set or cleared. It keeps preferences, push
 * registration, crash reporting and analytics in step with that state. logout wipes stored tokens
 * and resident flags, clears the session and sends the user to the login screen in a fresh task.
 * The static instance is set in the constructor, but appContext stays null until onCreate, so
 * helpers that read it must not run earlier.
 */
package com.garberen.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.stetho.Stetho;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.garberen.android.analytics.AmplitudeAnalytics;
import com.garberen.android.analytics.EventTracker;
import com.garberen.android.analytics.PendoHelper;
import com.garberen.android.config.PushConfig;
import com.garberen.android.model.CurrentUser;
import com.garberen.android.model.MoveInReport;
import com.garberen.android.model.PropertyConfig;
import com.garberen.android.network.Api;
import com.garberen.android.push.PushManager;
import com.garberen.android.ui.home.myunit.HomeScreenActivity;
import com.garberen.android.ui.login.AuthenticateActivity;
import com.garberen.android.util.AppVersionUtils;
import com.garberen.android.util.Branding;
import com.garberen.android.util.CrashReportingKt;
import com.garberen.android.util.FeatureFlags;
import com.garberen.android.util.GlideExtensionsKt;
import com.garberen.android.util.GlideUtils;
import com.garberen.android.util.GsonFactory;
import com.garberen.android.util.TokenRefresher;
import com.garberen.pennrosemanagementcontainer.R;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerUIUtils;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class Application extends android.app.Application {
    public static final String MESSAGE_CHANNEL_ID = "com.garberen.android.channels.MESSAGE";

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null)
            return false;
        if (fileOrDirectory.isDirectory()) {
            for (String child : fileOrDirectory.list()) {
                if (!deleteRecursive(new File(fileOrDirectory, child))) {
                    return false;
                }
            }
        }
        return fileOrDirectory.delete();
    }

    /**
     * Assigned in the constructor, so getInstance() works even before onCreate. The lint
     * suppression covers the static reference; the application object lives as long as the
     * process.
     */
    @SuppressLint("StaticFieldLeak") private static Application instance;
    /**
     * Null until onCreate assigns it; callers such as createServerDateFormat and clearCache
     * dereference it directly.
     */
    @SuppressLint("StaticFieldLeak") private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static Application getInstance() {
        return instance;
    }

    /**
     * Returns a new formatter on each call, so callers never share one SimpleDateFormat across
     * threads. The pattern comes from a string resource, and Locale.US keeps digits and month
     * names fixed whatever the device locale.
     */
    public static SimpleDateFormat createServerDateFormat() {
        return new SimpleDateFormat(appContext.getString(R.string.config_server_date_format), Locale.US);
    }

    public Application() {
        instance = this;
    }

    private NotificationManager notificationManager;

    /**
     * Null while signed out; updateSession sets or clears it together with building.
     */
    private CurrentUser currentUser = null;
    private PropertyConfig building = null;

    private void createMessageChannel() {
        // Notification channels exist from Android 8.0 (API 26) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "Messages";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            final NotificationChannel messagesChannel = new NotificationChannel(MESSAGE_CHANNEL_ID, channelName, importance);

            // Fetched lazily and cached for later calls.
            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }
            // Runs on every launch; Android keeps an existing channel with the same ID, so user
            // changes to its settings are not reset.
            notificationManager.createNotificationChannel(messagesChannel);
        }
    }

    private void initServices() {}

    private void initImageLoader() {
        DrawerImageLoader.init(new AbstractDrawerImageLoader() {
            @Override
            public void set(ImageView imageView, Uri uri, Drawable placeholder, String tag) {
                Context context = imageView.getContext();
                // Loads nothing when isValidForGlide rejects the view's context, leaving the view
                // as it is.
                if (GlideExtensionsKt.isValidForGlide(context)) {
                    GlideUtils.getRequestManager(context)
                            .load(uri)
                            .placeholder(placeholder)
                            .into(imageView);
                }
            }

            @Override
            public Drawable placeholder(Context ctx, String tag) {
                // Tags pick the placeholder: PROFILE gets the drawer's default, ACCOUNT_HEADER
                // gets a plain 56dp square in the header colour, and any other tag falls back to
                // the base loader.
                if (DrawerImageLoader.Tags.PROFILE.name().equals(tag)) {
                    return DrawerUIUtils.getPlaceHolder(ctx);
                } else if (DrawerImageLoader.Tags.ACCOUNT_HEADER.name().equals(tag)) {
                    final IconicsDrawable icon = new IconicsDrawable(ctx);
                    // A single space gives the icon no visible glyph, so only the background
                    // colour shows.
                    icon.iconText(" ");
                    icon.backgroundColorRes(R.color.colorHeader);
                    icon.sizeDp(56);
                    return icon;
                }
                return super.placeholder(ctx, tag);
            }

            @Override
            public void cancel(ImageView imageView) {
                // Clears any pending request for this view so a recycled view does not later
                // receive an image meant for an earlier row.
                GlideUtils.getRequestManager(imageView).clear(imageView);
            }
        });
    }

    private void initMonitors() {
    }

    private void initStethoAsync() {
        // Stetho starts only when the feature flag is on, and it runs on AsyncTask's background
        // executor so it does not hold up onCreate.
        if (!FeatureFlags.isEnabled()) return;
        AsyncTask.execute(this::initStetho);
    }

    private void initStetho() {
        Stetho.initializeWithDefaults(this);
    }

    private void restoreSession() {
        // When the installed version needs an update, no session is restored and the user starts
        // signed out.
        if (AppVersionUtils.Companion.needsUpdate(getAppContext())) {
            return;
        }
        String json = AppPreferences.getJson();
        // The saved JSON is whatever updateSession last persisted. Malformed JSON is only printed,
        // leaving the user signed out.
        if (!TextUtils.isEmpty(json)) {
            try {
                updateSession(new JSONObject(json));
                EventTracker.trackSessionRestored();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override public void onCreate() {
        super.onCreate();
        AndroidThreeTen.init(this);

        CrashReportingKt.init(this);
        PushManager.initialize(this);
        AmplitudeAnalytics.init(this);
        PendoHelper.initPendo(this);
        // Must be set before restoreSession, which passes getAppContext() to needsUpdate. It comes
        // after the SDK inits, which receive `this` instead.
        appContext = getApplicationContext();
        // Runs after push, crash reporting and analytics are initialised, because updateSession
        // registers the user with each of them.
        restoreSession();
        initImageLoader();
        createMessageChannel();
        initServices();
        initStethoAsync();
        initMonitors();

        Timber.d("Using endpoint: %s", getEndpoint());
        Timber.d("Resource dir modifier: %s", getString(R.string.debug_resource_dir_modifier));

        // Starts the suspend call from Java with a bare continuation. It uses an empty context and
        // leaves resumeWith empty, so neither the result nor an exception is observed here.
        TokenRefresher.linkPaymentsAccount(new Continuation<Unit>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object o) { }
        });
    }

    public void setAppNameHeader(String appNameHeader) {
        Timber.d("Setting app name header to: %s", appNameHeader);
        AppPreferences.setAppNameHeader(appNameHeader);
    }

    /**
     * A non-empty value stored in preferences overrides the built-in default; an empty or missing
     * one falls back to it.
     */
    public String getAppNameHeader() {
        String appNameHeader = AppPreferences.getAppNameHeader();
        if (!TextUtils.isEmpty(appNameHeader)) {
            Timber.d("Request is using a hacked app name header: %s", appNameHeader);
            return appNameHeader;
        } else {
            return "examplehomesapp";
        }
    }

    public void setEndpoint(String baseEndpoint) {
        Timber.d("Setting endpoint to: %s", baseEndpoint);
        AppPreferences.setBaseEndpoint(baseEndpoint);
        // Api.reset() follows the save so the network layer can pick up the new base address.
        Api.reset();
    }

    /**
     * A non-empty override stored in preferences wins; otherwise the built-in default address is
     * returned.
     */
    public String getEndpoint() {
        String baseEndpoint = AppPreferences.getBaseEndpoint();
        if (!TextUtils.isEmpty(baseEndpoint)) {
            Timber.d("Request is using a hacked endpoint: %s", baseEndpoint);
            return baseEndpoint;
        } else {
            return "https://portal.residentapp.example/";
        }
    }

    public MoveInReport getMoveInReport() {
        String moveInReportJson = AppPreferences.getMoveInReportJson();
        // Gson returns null for a null JSON string, so this yields null when no report has been
        // saved.
        return GsonFactory.getGson().fromJson(moveInReportJson, MoveInReport.class);
    }

    public void setMoveInReport(MoveInReport user) {
        String moveInReportJson = GsonFactory.getGson().toJson(user);
        AppPreferences.setMoveInReportJson(moveInReportJson);
    }

    public void updateSession(JSONObject sessionObj) {
        // A null object means sign-out. Push is unregistered before currentUser is cleared,
        // because unregister needs the old user's ID.
        if (sessionObj == null) {
            if (currentUser != null) PushManager.unregister(currentUser.getId());
            CrashReportingKt.flush();
            currentUser = null;
            building = null;
            AppPreferences.setJson(null);
            AmplitudeAnalytics.identifyUser(null, null);
            PendoHelper.clearVisitor();
            return;
        }
        try {
            // The stored auth token is replaced only when the object carries a non-empty one;
            // otherwise the existing token is kept.
            if (!TextUtils.isEmpty(sessionObj.optString("token"))) {
                AppPreferences.setAuthToken(sessionObj.optString("token"));
            }

            // Both objects are parsed into locals first. A JSONException or ParseException
            // therefore leaves the previous user, building and saved JSON untouched.
            final CurrentUser u = new CurrentUser(sessionObj.getJSONObject("user"));
            final PropertyConfig property = new PropertyConfig(sessionObj.getJSONObject("building"));
            currentUser = u;
            building = property;
            // Persisted so restoreSession can rebuild the same session on the next launch.
            AppPreferences.setJson(sessionObj.toString());
            PushManager.register(currentUser.getId());
            CrashReportingKt.setUser(u);
            AmplitudeAnalytics.identifyUser(currentUser.getId(), building.getAccountId());
            PendoHelper.identifyVisitor(this, currentUser.getId(), building.getId());
        } catch (JSONException | ParseException e) {
            // Reported at "error" level with the full session JSON attached.
            CrashReportingKt.reportExceptionWithLevel(e, "error", sessionObj.toString());
            e.printStackTrace();
        }
    }

    public void setPushConfig(PushConfig config) { }

    public void showAlertDialog(
            Activity context,
            String message,
            DialogInterface.OnClickListener onClickListener) {
        // The negative button has no listener, so it only dismisses the dialog.
        new MaterialAlertDialogBuilder(context)
                .setMessage(message)
                .setPositiveButton(R.string.ok, onClickListener)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** Goes back home, where the message shows. */
    public static void showMessage(Activity context, int messageId) {
        // The new home screen starts first, then the calling activity finishes.
        context.startActivity(HomeScreenActivity.createIntent(context, messageId));
        context.finish();
    }

    public static void openHomeScreen(Activity context, int position) {
        final Intent intent = HomeScreenActivity.createIntent(context, position);
        context.finish();
        context.startActivity(intent);
    }

    private void requestPermissions(Activity context, String[] strings, int requestCode) {
        ActivityCompat.requestPermissions(context, strings, requestCode);
    }

    /**
     * Returns false whenever it shows a dialog or issues a permission request; results then arrive
     * in the activity's onRequestPermissionsResult under requestCode. An empty permissions array
     * returns true without any request.
     */
    public boolean checkPermissions(
            Activity context,
            String[] permissions,
            int messageId,
            int requestCode) {
        ArrayList<String> needed = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                // True when the user has already denied this permission once. The dialog explains
                // why using messageId, and OK re-requests the whole original array, not just this
                // one. The method returns at once, so later permissions are not checked.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
                    needed.add(permission);
                } else {
                    showAlertDialog(context, getString(messageId), (dialog, which) ->
                            requestPermissions(context, permissions, requestCode));
                    return false;
                }
            } else {
                needed.add(permission);
            }
        }
        // Requests everything collected in one batch.
        if (needed.size() > 0) {
            requestPermissions(
                    context,
                    needed.toArray(new String[needed.size()]),
                    requestCode);
            return false;
        }
        return true;
    }

    public CurrentUser getCurrentUser() {
        return currentUser;
    }

    public PropertyConfig getBuilding() {
        return building;
    }

    /**
     * deleteRecursive removes the cache directory itself as well as its contents. Any exception is
     * reported instead of thrown, so logout carries on.
     */
    public void clearCache() {
        try {
            File dir = appContext.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteRecursive(dir);
            }
        } catch (Exception e) {
            CrashReportingKt.reportException(e);
        }
    }

    /**
     * Tokens are cleared before updateSession(null) and before the login screen starts, so the new
     * screen finds no stored credentials.
     */
    public void logout() {
        AppPreferences.setAuthToken(null);
        AppPreferences.setOktaToken(null);
        AppPreferences.setResidentUuid(null);
        updateSession(null);
        setPushConfig(null);
        AppPreferences.setResidentAppBuildingId(null);
        AppPreferences.setResidentAppStartDate(0L);
        AppPreferences.setResidentEventCreated(false);
        AppPreferences.setResidentAuthorizedEntrant(false);
        AppPreferences.setResidentBulletinPost(false);
        AppPreferences.setResidentPetRegistered(false);
        AppPreferences.setResidentMessagedMgt(false);
        AppPreferences.setResidentRepliedMessage(false);
        AppPreferences.setResidentRepliedCommunityPost(false);
        AppPreferences.setAppRatingPopupShownOrCancel(0);
        Intent i = AuthenticateActivity.createIntent(this);
        // NEW_TASK is required when starting an activity from the application context; CLEAR_TASK
        // drops the old back stack so Back cannot return to signed-in screens.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        // The cache and branding are cleared after the login activity is launched.
        clearCache();

        new Branding(this).clearBranding();
    }
}
