/*
 * Checks how the app's session ends and how it is linked again, against the backend replacement
 * that BackendRule starts for each test. signIn writes a seeded resident's session, a branding
 * colour override and a bulletin flag straight into the app. assertSignedOut checks that each of
 * these is cleared and that the sign-in screen was started. The first two tests end the session by
 * logout and by a request whose token the server refuses. The last two call onCreate again with an
 * Okta token set, then wait for the payments account id to be stored.
 */
package com.garberen.android;

import static com.garberen.android.BackendRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garberen.android.api.auth.SubmitFeedbackRequest;
import com.garberen.android.ui.login.AuthenticateActivity;
import com.garberen.android.util.Branding;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    @Rule public final BackendRule backend = new BackendRule();

    private final Application app = Application.getInstance();

    /** Signs Ada in as the server would, straight into the app's session. */
    private String signIn() throws Exception {
        // Resident 101 and building 1 come from the server's seeded state; the session is built by
        // that state and passed through its string form into the org.json object that
        // updateSession takes.
        JsonObject ada = backend.server.state.resident("101");
        String token = backend.server.state.newToken(ada);
        JsonObject building = backend.server.state.building("1");
        app.updateSession(new JSONObject(backend.server.state.session(ada, building, token).toString()));
        // The colour override and the bulletin flag are set only so that assertSignedOut can see
        // sign-out reset them as well.
        new Branding(app).saveOverrideAppColor("#336699");
        AppPreferences.setResidentBulletinPost(true);
        // The token is returned so callers can store it with setAuthToken, as the Okta tests do.
        return token;
    }

    private void assertSignedOut() {
        assertNull(AppPreferences.getAuthToken());
        assertNull(AppPreferences.getJson());
        assertNull(app.getCurrentUser());
        assertFalse(AppPreferences.getResidentBulletinPost());
        // Once the override saved in signIn is gone, the branding must fall back to this colour.
        assertEquals("#1e5aa0", new Branding(app).getAppColor());
        // Robolectric's getNextStartedActivity also removes the intent it returns, so each
        // sign-out can be checked only once.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AuthenticateActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void logoutClearsTheSessionAndOpensSignIn() throws Exception {
        signIn();
        app.logout();
        assertSignedOut();
    }

    @Test
    public void refusedTokenSignsOut() throws Exception {
        signIn();
        // The valid token is swapped for one the server does not know, so the feedback request is
        // refused; await then runs the main looper until the app has dropped its current user.
        AppPreferences.setAuthToken("no-longer-valid");
        new SubmitFeedbackRequest("The lobby door sticks", null).fetch();
        await(() -> app.getCurrentUser() == null);
        assertSignedOut();
    }

    @Test
    public void startLinksThePaymentsAccountWithTheOktaToken() throws Exception {
        AppPreferences.setAuthToken(signIn());
        AppPreferences.setOktaToken("okta-access-ada");
        // Calling onCreate again reruns the app's start-up with the tokens now set; the wait ends
        // once the linking has stored the resident uuid.
        app.onCreate();
        await(() -> AppPreferences.getResidentUuid() != null);
        assertEquals("payments-101", AppPreferences.getResidentUuid());
    }

    @Test
    public void refusedOktaTokenIsRefreshedOnceAndTheLinkRetried() throws Exception {
        AppPreferences.setAuthToken(signIn());
        AppPreferences.setOktaToken("okta-access-expired");
        AppPreferences.setOktaRefreshToken("okta-refresh-ada");
        app.onCreate();
        await(() -> AppPreferences.getResidentUuid() != null);

        assertEquals("payments-101", AppPreferences.getResidentUuid());
        // The stored Okta token must be one the server issued for resident 101, and a count of
        // exactly one token request shows the refresh ran once before the link was retried.
        assertEquals("101", backend.server.state.oktaAccessTokens.get(AppPreferences.getOktaToken()));
        assertEquals(1, backend.server.requests().stream().filter(r -> r.endsWith("/v1/token")).count());
    }
}
