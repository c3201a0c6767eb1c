package com.garberen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.NotificationManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {
    /**
     * A session as the server sends it. Tests store it in preferences or pass it to updateSession.
     */
    private static final String SESSION = "{\"token\":\"token-1\","
            + "\"user\":{\"id\":\"7\",\"first_name\":\"Ada\",\"last_name\":\"Lane\",\"phone\":\"5551230001\","
            + "\"email\":\"ada@example.com\",\"unit_number\":\"4B\",\"avatar_url\":\"\",\"notification_preference\":\"push\","
            + "\"residency_status\":\"current\",\"allowed_app_features\":[\"packages\"]},"
            + "\"building\":{\"id\":\"3\",\"name\":\"Penn Rose\",\"account_id\":\"acct-3\",\"app_config\":{}}}";

    /**
     * The application has already started once when a test begins. Tests call onCreate again to
     * start over with the stored state.
     */
    private final Application app = (Application) RuntimeEnvironment.getApplication();

    @Test
    public void startCreatesTheMessageChannelAndRestoresTheSavedSession() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel exists from the first start, before any session.
        assertNotNull(notifications.getNotificationChannel(Application.MESSAGE_CHANNEL_ID));
        assertNull(app.getCurrentUser());

        AppPreferences.setJson(SESSION);
        // A second start reads the saved session back.
        app.onCreate();

        assertEquals("Ada", app.getCurrentUser().getFirstName());
        assertEquals("Penn Rose", app.getBuilding().getName());
    }

    @Test
    public void startAfterAnUpdateDoesNotRestoreTheSession() {
        AppPreferences.setJson(SESSION);
        // Stores version "33", so the start sees a version other than the running app's.
        AppPreferences.setAppVersion("33");
        app.onCreate();

        assertNull(app.getCurrentUser());
    }

    @Test
    public void aNullUnreadMessageCountReadsAsNone() throws Exception {
        JSONObject session = new JSONObject(SESSION);
        // An explicit JSON null, not an absent key. The count must read as 0 instead of throwing.
        session.getJSONObject("user").put("unread_message_count", JSONObject.NULL);
        app.updateSession(session);

        assertEquals("7", app.getCurrentUser().getId());
        assertEquals(0, app.getCurrentUser().getUnreadMessageCount());
    }

    @Test
    public void updateSessionSavesAndClearsTheSession() throws Exception {
        app.updateSession(new JSONObject(SESSION));

        assertEquals("token-1", AppPreferences.getAuthToken());
        assertEquals("7", app.getCurrentUser().getId());
        assertEquals("3", app.getBuilding().getId());
        assertEquals("Lane", new JSONObject(AppPreferences.getJson()).getJSONObject("user").getString("last_name"));

        // null ends the session: user, building and the saved JSON all go.
        app.updateSession(null);

        assertNull(app.getCurrentUser());
        assertNull(app.getBuilding());
        assertNull(AppPreferences.getJson());
    }
}
