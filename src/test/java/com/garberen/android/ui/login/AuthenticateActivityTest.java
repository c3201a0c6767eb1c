/*
 * Drives the sign-in screen end to end under Robolectric against the fake backend that BackendRule
 * starts for each test. Each test types into views, clicks, and then uses await until the
 * asynchronous responses have changed the screen. Every test begins from a freshly built activity,
 * and the small helpers read and write views by id so each test reads as a list of user steps. The
 * assertions check what the screen shows and what sign-in left behind: the user and building on
 * the Application singleton, the saved token and preferences, and the requests the fake server
 * recorded.
 */
package com.garberen.android.ui.login;

import static com.garberen.android.BackendRule.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garberen.android.AppPreferences;
import com.garberen.android.Application;
import com.garberen.android.BackendRule;
import com.garberen.android.ui.home.myunit.HomeScreenActivity;
import com.garberen.android.util.Branding;
import com.garberen.pennrosemanagementcontainer.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AuthenticateActivityTest {
    /**
     * The rule owns the fake server and its mutable state, so a test can edit backend.server.state
     * before acting and get different answers.
     */
    @Rule public final BackendRule backend = new BackendRule();

    private AuthenticateActivity activity;
    /**
     * A successful sign-in stores the user and building on this singleton, so tests poll it rather
     * than the activity.
     */
    private final Application app = Application.getInstance();

    @Before
    public void openSignIn() {
        // setup() runs create, start and resume, so the first entry step is already laid out when
        // each test begins.
        activity = Robolectric.buildActivity(AuthenticateActivity.class).setup().get();
    }

    /**
     * The view is cast to EditText, so the id must name an editable field or this throws
     * ClassCastException.
     */
    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Only VISIBLE counts: INVISIBLE and GONE both give false, which is the change await polls for
     * when a step swaps containers.
     */
    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Pressing next starts a lookup whose answer arrives asynchronously, so callers follow this
     * with await.
     */
    private void enterPhone(String phone) {
        type(R.id.authEnterPhoneEmailInput, phone);
        click(R.id.authEnterPhoneEmailButtonNext);
    }

    private void enterCode(String code) {
        type(R.id.authEnterCodeInput, code);
        activity.findViewById(R.id.authEnterCodeButtonNext).performClick();
    }

    @Test
    public void signsInWithPhoneAndActivationCode() {
        enterPhone("(555) 123-0001");
        // The code step appears only once the server has matched the number.
        await(() -> shown(R.id.authEnterCodeContainer));

        // The next button stays disabled until the terms checkbox is ticked, which the asserts on
        // either side of the checkbox pin down.
        assertFalse(activity.findViewById(R.id.authEnterCodeButtonNext).isEnabled());
        ((CheckBox) activity.findViewById(R.id.termsAndConditionsAcceptedCheckbox)).setChecked(true);
        assertTrue(activity.findViewById(R.id.authEnterCodeButtonNext).isEnabled());
        enterCode("12345");
        // Sign-in finishes asynchronously, and a non-null current user marks that it has
        // completed.
        await(() -> app.getCurrentUser() != null);

        assertEquals("Ada", app.getCurrentUser().getFirstName());
        assertEquals("1", app.getBuilding().getId());
        // The stored token must be present and non-empty.
        assertTrue(AppPreferences.getAuthToken() != null && !AppPreferences.getAuthToken().isEmpty());
        // The app color comes from the building's branding in the fake server's state.
        assertEquals("#2d875a", new Branding(app).getAppColor());
        // The activity finishes itself after starting the home screen, and the started intent is
        // then read from the shadow.
        await(activity::isFinishing);
        assertEquals(HomeScreenActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aColorLogoThatTheServerCannotFindLeavesTheSavedOne() throws Exception {
        // Points the building's color logo at a path the fake server has no file for, so that
        // download fails.
        backend.server.state.building("1").getAsJsonObject("branding").addProperty("color_logo_url", "branding/1/gone");
        // These bytes are written as the saved logo first, so the test can tell whether the failed
        // download replaced them.
        byte[] saved = {(byte) 0x89, 'P', 'N', 'G'};
        java.nio.file.Files.write(new Branding(app).getColorLogoFile().toPath(), saved);
        // The digits without punctuation are accepted the same way as the formatted number in the
        // first test.
        enterPhone("5551230001");
        await(() -> shown(R.id.authEnterCodeContainer));
        ((CheckBox) activity.findViewById(R.id.termsAndConditionsAcceptedCheckbox)).setChecked(true);
        enterCode("12345");
        // Waiting for both the logo request and the finish makes sure the download attempt has run
        // before the file is compared.
        await(() -> backend.server.requests().contains("GET /branding/1/gone") && activity.isFinishing());
        assertArrayEquals(saved, java.nio.file.Files.readAllBytes(new Branding(app).getColorLogoFile().toPath()));
    }

    @Test
    public void unknownPhoneAndWrongCodeShowTheErrorAndStay() {
        // No resident in the fake server's state has this number.
        enterPhone("5559999999");
        await(() -> shown(R.id.authEnterPhoneEmailError));
        assertEquals("We couldn't find that email or mobile number. Please try again.", text(R.id.authEnterPhoneEmailErrorText));
        // After the error the phone step stays on screen, so the same field can be tried again.
        assertTrue(shown(R.id.authEnterPhoneContainer));

        // An email address goes into the same field as a phone number.
        enterPhone("ada@example.com");
        await(() -> shown(R.id.authEnterCodeContainer));
        ((CheckBox) activity.findViewById(R.id.termsAndConditionsAcceptedCheckbox)).setChecked(true);
        enterCode("99999");
        await(() -> shown(R.id.authEnterCodeError));

        assertEquals("That activation code is not right.", text(R.id.authEnterCodeErrorText));
        assertTrue(shown(R.id.authEnterCodeContainer));
        // A wrong code leaves no signed-in user.
        assertNull(app.getCurrentUser());
    }

    /**
     * Fills every more-info field except the building choice, which each caller picks separately.
     */
    private void fillMoreInfo(String firstName, String lastName) {
        type(R.id.authEnterMoreInfoFirstName, firstName);
        type(R.id.authEnterMoreInfoLastName, lastName);
        type(R.id.authEnterMoreInfoEmail, "someone@example.com");
        type(R.id.authEnterMoreInfoPhone, "5550000000");
        type(R.id.authEnterMoreInfoUnitNumber, "4B");
    }

    @Test
    public void needHelpFindsTheResidentOrFilesARequest() {
        enterPhone("5559999999");
        await(() -> shown(R.id.authEnterPhoneEmailNeedHelp));
        click(R.id.authEnterPhoneEmailNeedHelp);
        await(() -> shown(R.id.authEnterMoreInfoContainer));

        BuildingSelectView buildings = activity.findViewById(R.id.authEnterMoreInfoBuildingSelect);
        // The building list holds one radio button per building in the fake server's state, which
        // is two here.
        assertEquals(2, buildings.getChildCount());
        fillMoreInfo("Someone", "Else");
        click(R.id.authEnterMoreInfoButtonNext);
        // With no building checked, the form shows the fields-required message instead of
        // submitting.
        await(() -> shown(R.id.authEnterMoreInfoError));
        assertEquals(activity.getString(R.string.authenticate_more_info_error_fields_required), text(R.id.authEnterMoreInfoErrorText));

        ((RadioButton) buildings.getChildAt(0)).setChecked(true);
        click(R.id.authEnterMoreInfoButtonNext);
        // Details that match no resident make the server record a user request, and the
        // unable-to-find screen appears.
        await(() -> shown(R.id.authUnableToFindUserContainer));
        assertEquals(1, backend.server.state.userRequests.size());
        // The request's building id comes from the first radio button.
        assertEquals("1", backend.server.state.userRequests.get(0).getAsJsonObject().get("building_id").getAsString());

        // OK returns to the phone step, so the whole help flow can run a second time.
        click(R.id.authUnableToFindUserButtonOk);
        await(() -> shown(R.id.authEnterPhoneContainer));
        enterPhone("5559999999");
        await(() -> shown(R.id.authEnterPhoneEmailNeedHelp));
        click(R.id.authEnterPhoneEmailNeedHelp);
        await(() -> shown(R.id.authEnterMoreInfoContainer));
        // With these names the same submission leads to the code step instead of the
        // unable-to-find screen.
        fillMoreInfo("Ada", "Lane");
        ((RadioButton) buildings.getChildAt(0)).setChecked(true);
        click(R.id.authEnterMoreInfoButtonNext);
        await(() -> shown(R.id.authEnterCodeContainer));
    }

    @Test
    public void residentOfSeveralBuildingsPicksOne() {
        enterPhone("5551230002");
        await(() -> shown(R.id.authEnterCodeContainer));
        ((CheckBox) activity.findViewById(R.id.termsAndConditionsAcceptedCheckbox)).setChecked(true);
        enterCode("54321");
        // This code belongs to a resident of more than one building, so a picker with one button
        // per building shows instead of sign-in completing.
        await(() -> shown(R.id.authPropertyPickerButtonContainer));

        LinearLayout buttons = activity.findViewById(R.id.authPropertyPickerButtonContainer);
        assertEquals(2, buttons.getChildCount());
        // The second button is the second building, and clicking it finishes sign-in for that
        // building.
        Button towers = (Button) buttons.getChildAt(1);
        assertEquals("Penn Rose Towers", towers.getText().toString());
        towers.performClick();
        await(() -> app.getCurrentUser() != null);

        // The chosen building id is saved in preferences and set on the Application, and the
        // current user is fetched after the choice.
        assertEquals("2", AppPreferences.getResidentAppBuildingId());
        assertEquals("2", app.getBuilding().getId());
        assertEquals("Ben", app.getCurrentUser().getFirstName());
        assertTrue(backend.server.requests().contains("GET /api/users/current"));
    }

    @Test
    public void reviewerSignsInAfterTheEndpointDialogSavesAnotherServer() throws Exception {
        // Port 0 starts a second fake server on a free port; the app talks to it first, and the
        // endpoint dialog later points the app at the rule's server.
        server.BackendServer first = server.BackendServer.start(0);
        try {
            app.setEndpoint(first.url());
            // This number leads to the email-and-password step rather than the code step.
            enterPhone("0005551234");
            await(() -> shown(R.id.authEmailLoginContainer));
            type(R.id.authEmailLoginEmail, "reviewer@residentapp.example");
            type(R.id.authEmailLoginPassword, "wrong");
            click(R.id.authEmailLoginButtonSignIn);
            await(() -> shown(R.id.authEmailLoginError));
            // The wrong password goes to the first server, which answers with this error.
            assertEquals("Invalid email or password.", text(R.id.authEmailLoginErrorText));
            assertTrue(first.requests().contains("POST /api/tokens"));

            click(R.id.authEmailLoginButtonEndpointConfig);
            // An always-true condition only lets pending main-thread work run, so the dialog is
            // showing before it is read.
            await(() -> true);
            android.app.Dialog shown = ShadowDialog.getLatestDialog();
            ((EditText) shown.findViewById(R.id.endpointHaxName)).setText("otherbuildingapp");
            ((EditText) shown.findViewById(R.id.endpointHaxUrl)).setText(backend.server.url());
            // Saving stores the name as the app-name header and the url as the endpoint, both
            // checked right after.
            shown.findViewById(R.id.endpointHaxSave).performClick();

            assertEquals("otherbuildingapp", AppPreferences.getAppNameHeader());
            assertEquals(backend.server.url(), app.getEndpoint());
            type(R.id.authEmailLoginEmail, "reviewer@residentapp.example");
            type(R.id.authEmailLoginPassword, "review-password");
            click(R.id.authEmailLoginButtonSignIn);
            await(() -> app.getCurrentUser() != null);
            assertEquals("Rae", app.getCurrentUser().getFirstName());
            assertTrue(backend.server.requests().contains("POST /api/tokens"));
            // The saved name is sent on later requests in this header.
            assertEquals("otherbuildingapp", backend.server.lastHeaders.getFirst("X-Mobile-Doorman-Domain"));
        } finally {
            // Stopping in finally frees the second server even when an assertion fails.
            first.stop();
        }
    }
}
