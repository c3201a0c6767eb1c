/*
 * Covers the settings screen and the screens it opens, using the fake backend and the app
 * singleton. The tests check the profile details and legal links, changing the photo, the
 * notification preference, feedback, sign-out, hidden debug gestures, and the home screen's
 * payment cards. Screens are reached as a user would reach them: a view is clicked and the
 * activity is built from the intent Robolectric recorded, a pattern that openSettings, open and
 * tapAdd share. Results are read from the view tree, from backend.server.state, and from the app's
 * current user and preferences.
 */
package com.garberen.android.ui.home.settings;

import static com.garberen.android.BackendRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;


import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.color.DialogColorChooserExtKt;
import com.garberen.android.AppPreferences;
import com.garberen.android.Application;
import com.garberen.android.BackendRule;
import com.garberen.android.ui.home.myunit.HomeScreenActivity;
import com.garberen.android.ui.login.AuthenticateActivity;
import com.garberen.android.ui.payments.ClickPayActivity;
import com.garberen.android.ui.payments.PaymentActivity;
import com.garberen.android.ui.settings.ChangePhotoActivity;
import com.garberen.android.ui.settings.CreateFeedbackActivity;
import com.garberen.android.ui.settings.NotificationSettingsActivity;
import com.garberen.android.ui.sharedcomponents.ImageSourceActivity;
import com.garberen.android.util.Branding;
import com.garberen.pennrosemanagementcontainer.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule public final BackendRule backend = new BackendRule();

    /**
     * Taken from Application.getInstance(); the tests read the current user, the cache directory
     * and the recorded application intents from it.
     */
    private final Application app = Application.getInstance();

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly,
     * checking a parent before its children; it returns null when nothing in the subtree matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private HomeScreenActivity openHome() throws Exception {
        backend.signIn("101");
        return backend.openHome();
    }

    /** Opens settings as the drawer's Settings item does. */
    private SettingsActivity openSettings() throws Exception {
        HomeScreenActivity home = openHome();
        View item = find(home.findViewById(R.id.material_drawer_slider_layout), "Settings");
        while (!(item.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) item = (View) item.getParent();
        item.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
    }

    /**
     * Clicks the given view on from, asserts that the recorded intent targets type so a wrong
     * destination fails clearly, then builds that activity.
     */
    private <T extends Activity> T open(Activity from, int item, Class<T> type) {
        from.findViewById(item).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void settingsShowTheUserAndOpenTheTermsAndPrivacyPages() throws Exception {
        SettingsActivity settings = openSettings();
        assertEquals("Ada Lane", ((TextView) settings.findViewById(R.id.settingsNameText)).getText().toString());
        assertEquals("ada@example.com", ((TextView) settings.findViewById(R.id.settingsEmailText)).getText().toString());
        assertEquals("5551230001", ((TextView) settings.findViewById(R.id.settingsPhoneText)).getText().toString());
        assertEquals("Version 4.4", ((TextView) settings.findViewById(R.id.settingsBuildInfoVersionText)).getText().toString());

        // Both link URLs are passed to BackendRule.addBrowser before the clicks; each click must
        // then record an intent whose data is that URL.
        BackendRule.addBrowser(settings.getString(R.string.config_url_terms_of_service));
        BackendRule.addBrowser(settings.getString(R.string.config_url_privacy_policy));
        settings.findViewById(R.id.settingsTermsOfService).performClick();
        assertEquals(settings.getString(R.string.config_url_terms_of_service), shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.settingsPrivacyPolicy).performClick();
        assertEquals(settings.getString(R.string.config_url_privacy_policy), shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void changesTheProfilePhoto() throws Exception {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.settingsChangePhoto).performClick();
        // Change photo starts ChangePhotoActivity for a result, and that screen asks
        // ImageSourceActivity for an image as soon as it is set up, so both intents come from the
        // for-result queue.
        Intent change = shadowOf(settings).getNextStartedActivityForResult().intent;
        ChangePhotoActivity photo = Robolectric.buildActivity(ChangePhotoActivity.class, change).setup().get();
        Intent pick = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(ImageSourceActivity.class.getName(), pick.getComponent().getClassName());

        // Once the picked image is fed back and the screen finishes with RESULT_OK, the server
        // must hold an avatar URL under avatars/101- on its own base URL, and the current user
        // must carry that same URL.
        BackendRule.pickImage(photo, pick);
        await(photo::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());
        String avatar = backend.server.state.resident("101").get("avatar_url").getAsString();
        assertTrue(avatar.startsWith(backend.server.url() + "avatars/101-"));
        assertEquals(avatar, app.getCurrentUser().getAvatarUrl());
    }

    @Test
    public void changesTheNotificationPreference() throws Exception {
        SettingsActivity settings = openSettings();
        NotificationSettingsActivity screen = open(settings, R.id.settingsNotification, NotificationSettingsActivity.class);
        // Push starts checked; checking Email must reach both the current user and the server
        // record, and a newly opened screen must then start on Email.
        assertTrue(((RadioButton) screen.findViewById(R.id.notificationPreferencePush)).isChecked());
        ((RadioButton) screen.findViewById(R.id.notificationPreferenceEmail)).setChecked(true);
        await(() -> "email".equals(app.getCurrentUser().getNotificationPreference()));
        assertEquals("email", backend.server.state.resident("101").get("notification_preference").getAsString());

        NotificationSettingsActivity again = open(settings, R.id.settingsNotification, NotificationSettingsActivity.class);
        assertTrue(((RadioButton) again.findViewById(R.id.notificationPreferenceEmail)).isChecked());
    }

    @Test
    public void sendsFeedback() throws Exception {
        SettingsActivity settings = openSettings();
        CreateFeedbackActivity screen = open(settings, R.id.settingsFeedback, CreateFeedbackActivity.class);
        ((EditText) screen.findViewById(R.id.feedbackInput)).setText("Love the package alerts");
        shadowOf(screen).clickMenuItem(R.id.action_submit);
        await(screen::isFinishing);
        // The server keeps feedback in its feedbacks array; reading entry 0 relies on a fresh
        // backend holding no earlier feedback.
        JsonArray feedbacks = backend.server.state.feedbacks;
        assertEquals("Love the package alerts", feedbacks.get(0).getAsJsonObject().get("feedback").getAsString());
    }

    @Test
    public void signsOut() throws Exception {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.settingsSignOut).performClick();
        // Sign-out clears the current user and the stored token with no waiting, and
        // AuthenticateActivity is recorded as started on the application rather than on the
        // settings screen.
        assertNull(app.getCurrentUser());
        assertNull(AppPreferences.getAuthToken());
        assertEquals(AuthenticateActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hiddenGesturesClearTheCacheAndOverrideTheColour() throws Exception {
        SettingsActivity settings = openSettings();
        File cached = new File(app.getCacheDir(), "users-current.json");
        assertTrue(cached.createNewFile());
        View trigger = settings.findViewById(R.id.settingsDebugTrigger);
        // After six taps the cache file is still there and the seventh tap deletes it, so the
        // clear fires on the seventh tap and not before.
        for (int i = 0; i < 6; i++) trigger.performClick();
        assertTrue(cached.exists());
        trigger.performClick();
        assertFalse(cached.exists());

        trigger.performLongClick();
        trigger.performLongClick();
        // Two long presses open no MaterialDialog; the third one opens the colour chooser.
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        trigger.performLongClick();
        MaterialDialog chooser = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The test switches the chooser to its second page and sets an ARGB value there; after the
        // positive button, the colour read back through Branding must equal the expected hex,
        // which is not the picked value.
        DialogColorChooserExtKt.setPage(chooser, 1);
        DialogColorChooserExtKt.setArgbColor(chooser, Color.parseColor("#00b324"));
        DialogActionExtKt.getActionButton(chooser, WhichButton.POSITIVE).performClick();
        assertEquals("#00b41e", new Branding(app).getAppColor());

        // recreate replaces the view tree, so the trigger is looked up again; three more long
        // presses reopen the chooser, and its negative button must leave a different fixed colour.
        settings.recreate();
        trigger = settings.findViewById(R.id.settingsDebugTrigger);
        for (int i = 0; i < 3; i++) trigger.performLongClick();
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.NEGATIVE).performClick();
        assertEquals("#2d875a", new Branding(app).getAppColor());
    }

    private void tapAdd(HomeScreenActivity home, String title) {
        // findViewById also searches the view itself, so the loop climbs from the title until an
        // ancestor contains the add button.
        View card = find(home.findViewById(R.id.activeCardsLayout), title);
        while (card.findViewById(R.id.myUnitCardAddButton) == null) card = (View) card.getParent();
        card.findViewById(R.id.myUnitCardAddButton).performClick();
    }

    @Test
    public void paymentsCardOpensThePortalAndClickPayUsersGetTheirPage() throws Exception {
        com.google.gson.JsonObject ada = backend.server.state.resident("101");
        // allowed_app_features and clickpay_redirect_url are edited before the home screen opens,
        // so its cards are built from the edited resident: payments_portal is removed and
        // native_payments and payments are added.
        JsonArray features = ada.getAsJsonArray("allowed_app_features");
        features.add(new JsonPrimitive("native_payments"));
        features.remove(new JsonPrimitive("payments_portal"));
        features.add(new JsonPrimitive("payments"));
        ada.addProperty("clickpay_redirect_url", "https://clickpay.example/redirect/ada");
        HomeScreenActivity home = openHome();

        tapAdd(home, "Payments");
        Intent pay = shadowOf(home).getNextStartedActivity();
        PaymentActivity portal = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
        // The Payments card opens PaymentActivity on the portal page; the Rent card then opens
        // ClickPayActivity on the redirect URL set above.
        assertEquals("https://payments.residentapp.example/penn-rose-commons", shadowOf(portal.getWebView()).getLastLoadedUrl());

        tapAdd(home, "Rent");
        Intent clickPay = shadowOf(home).getNextStartedActivity();
        ClickPayActivity page = Robolectric.buildActivity(ClickPayActivity.class, clickPay).setup().get();
        assertEquals("https://clickpay.example/redirect/ada", shadowOf(page.getWebView()).getLastLoadedUrl());
    }
}
