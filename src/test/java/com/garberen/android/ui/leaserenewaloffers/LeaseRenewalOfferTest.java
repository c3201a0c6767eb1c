/*
 * Tests the lease renewal offer flow, starting from the home screen's card, against the fake
 * backend's first offer for resident 101. openOffer builds the offer screen and waits until both
 * options are laid out, and selection() reads back what the app sent, so each test checks the
 * server's record alongside the dialogs and intents the screen produces. The paths covered are the
 * offer text, renewing with a confirmed option, declining into a survey, and asking a question as
 * a message tied to the offer.
 */
package com.garberen.android.ui.leaserenewaloffers;

import static com.garberen.android.BackendRule.await;
import static com.garberen.android.BackendRule.holding;
import static com.garberen.android.BackendRule.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garberen.android.BackendRule;
import com.garberen.android.ui.home.myunit.HomeScreenActivity;
import com.garberen.android.ui.messages.NewMessageActivity;
import com.garberen.android.ui.survey.SurveyActivity;
import com.garberen.pennrosemanagementcontainer.R;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class LeaseRenewalOfferTest {
    @Rule public final BackendRule backend = new BackendRule();

    private LeaseRenewalOfferActivity offer;

    /** From the home screen's lease renewal card to the offer, loaded. */
    private void openOffer() throws Exception {
        backend.signIn("101");
        HomeScreenActivity home = backend.openHome();
        home.findViewById(R.id.leaseRenewalOfferStartButton).performClick();
        offer = Robolectric.buildActivity(LeaseRenewalOfferActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Options load asynchronously; the count of two matches the 12 and 6 month options checked
        // later, so the wait ends only once both are drawn.
        await(() -> ((ViewGroup) offer.findViewById(R.id.leaseRenewalOfferOptionsLayout)).getChildCount() == 2);
    }

    private JsonObject selection() {
        // Reads the first lease_renewal_offers entry; Gson returns null when selection is absent,
        // which is how the tests tell that nothing has been sent yet.
        JsonObject held = backend.server.state.resident("101").getAsJsonArray("lease_renewal_offers").get(0).getAsJsonObject();
        return held.getAsJsonObject("selection");
    }

    @Test
    public void showsTheOptionsWithTermAndRateDueDateAndNotice() throws Exception {
        openOffer();
        java.util.List<String> shown = texts(offer.findViewById(R.id.leaseRenewalOfferScrollView));
        for (String text : new String[]{"Hi Ada, it's time to renew your lease.", "Due by January 15", "Please give 60 days' notice.",
                "Current rate: $1,850", "Your lease ends March 31, 2027", "$1,900", "12 months", "$1,990", "6 months"}) {
            assertTrue(text, shown.contains(text));
        }
        // Renew stays disabled while no option is picked.
        assertFalse(offer.findViewById(R.id.leaseRenewalOfferButtonRenewLease).isEnabled());
    }

    @Test
    public void renewsWithTheConfirmedOption() throws Exception {
        openOffer();
        // Picking the 12 month option enables renew, and the confirm dialog repeats the unit, term
        // and rate before anything is sent.
        holding(offer.findViewById(R.id.leaseRenewalOfferOptionsLayout), "12 months").performClick();
        assertTrue(offer.findViewById(R.id.leaseRenewalOfferButtonRenewLease).isEnabled());
        offer.findViewById(R.id.leaseRenewalOfferButtonRenewLease).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("Would you like to renew the lease for Unit 101 for 12 months at $1,900 per month?"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirming, the test waits for both the saved selection and the follow-up
        // MaterialDialog, then checks that renewing is true for option opt12.
        await(() -> selection() != null && ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertTrue(selection().get("renewing").getAsBoolean());
        assertEquals("opt12", selection().get("lease_renewal_offer_option_id").getAsString());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("We will send your new lease to sign."));
    }

    @Test
    public void notRenewingOpensTheOffersSurvey() throws Exception {
        openOffer();
        // Declining shows no confirmation: the screen finishes, the server stores renewing false,
        // and a SurveyActivity intent carries survey id sv2 in its extra.
        offer.findViewById(R.id.leaseRenewalOfferButtonDoNotRenew).performClick();
        await(offer::isFinishing);
        assertFalse(selection().get("renewing").getAsBoolean());
        Intent survey = shadowOf(offer).getNextStartedActivity();
        assertEquals(SurveyActivity.class.getName(), survey.getComponent().getClassName());
        assertEquals("sv2", survey.getStringExtra("com.garberen.android.extras.survey_id"));
    }

    @Test
    public void aQuestionAboutTheOfferIsANewMessageTiedToIt() throws Exception {
        openOffer();
        ((Toolbar) offer.findViewById(R.id.basicToolbar)).getMenu().performIdentifierAction(R.id.menuItemAskQuestion, 0);
        NewMessageActivity compose = Robolectric.buildActivity(NewMessageActivity.class, shadowOf(offer).getNextStartedActivity()).setup().get();
        ((android.widget.EditText) compose.findViewById(R.id.newMessageBody)).setText("Can I renew for 18 months?");
        shadowOf(compose).clickMenuItem(R.id.action_submit);
        await(compose::isFinishing);
        com.google.gson.JsonArray threads = backend.server.state.resident("101").getAsJsonArray("message_threads");
        // The test reads the last thread in the array, expecting the new one to be appended there,
        // and checks that it carries the offer id lro1.
        JsonObject thread = threads.get(threads.size() - 1).getAsJsonObject();
        assertEquals("lro1", thread.get("lease_renewal_offer_id").getAsString());
    }
}
