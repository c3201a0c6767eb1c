/*
 * Robolectric tests that drive the home screen's cards for resident 101 against the test backend.
 * Each test opens home through openHome, finds a card row by its visible text with holder, acts
 * through the row's options button or the dialog that follows, then waits for the row to disappear
 * and checks the resident's stored state on the server. The helpers share the home field, which
 * openHome sets and the view searches read, so openHome must run first in every test. dialog waits
 * for the newest MaterialDialog, and refreshed forces a fresh current-user fetch so a test can
 * tell whether a change survived a reload.
 */
package com.garberen.android.ui.home;

import static com.garberen.android.BackendRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;


import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.internal.list.PlainListDialogAdapter;
import com.afollestad.materialdialogs.list.DialogListExtKt;
import com.cloudfiveapp.push.CloudFivePush;
import com.garberen.android.Application;
import com.garberen.android.BackendRule;
import com.garberen.android.ui.home.myunit.HomeScreenActivity;
import com.garberen.pennrosemanagementcontainer.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeCardsTest {
    /**
     * Gives each test the fake server with its per-resident and per-building state, plus sign-in
     * and home launching; JUnit builds a new test instance, and so a new rule, for every test.
     */
    @Rule public final BackendRule backend = new BackendRule();

    /**
     * Set only by openHome; holder, shown and push all dereference it.
     */
    private HomeScreenActivity home;

    private HomeScreenActivity openHome() throws Exception {
        backend.signIn("101");
        home = backend.openHome();
        return home;
    }

    /**
     * Depth-first, pre-order walk that adds every TextView whose whole text equals text, so
     * found.get(0) is the first match in layout order and partial matches are ignored.
     */
    private static void collect(View view, String text, List<View> found) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text, found);
        }
    }

    /** The card row, or card, that shows [text]: the nearest ancestor holding [id]. */
    private View holder(String text, int id) {
        List<View> found = new ArrayList<>();
        collect(home.findViewById(R.id.homeContainer), text, found);
        assertFalse(text + " not shown", found.isEmpty());
        // When several views show the same text, the first in layout order wins; the loop below
        // walks up from it until findViewById, which also checks the view itself, finds id, so
        // some ancestor must hold id.
        View view = found.get(0);
        while (view.findViewById(id) == null) view = (View) view.getParent();
        return view;
    }

    /**
     * Searches both the active and the inactive card layouts, so a card counts as shown whichever
     * one it sits in; holder searches the whole home container instead.
     */
    private boolean shown(String text) {
        List<View> found = new ArrayList<>();
        collect(home.findViewById(R.id.activeCardsLayout), text, found);
        collect(home.findViewById(R.id.inactiveCardsLayout), text, found);
        return !found.isEmpty();
    }

    private MaterialDialog dialog() {
        // Returns whatever the newest dialog is, so a test that already opened one MaterialDialog
        // must reset ShadowDialog first or it gets the earlier dialog straight away.
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private void refreshed() {
        // Only requests logged after this count are searched, so the current-user fetch made while
        // opening home cannot satisfy the wait; with 5 requests already logged, the sublist starts
        // at index 5.
        int before = backend.server.requests().size();
        home.viewModel.refreshCurrentUser();
        await(() -> backend.server.requests().subList(before, backend.server.requests().size()).contains("GET /api/users/current"));
    }

    @Test
    public void cancelsOneOfTwoReservations() throws Exception {
        openHome();
        // Opens the options list of the row showing the reservation; itemClicked(1) on the list
        // adapter picks the second entry without drawing the list, and the test expects that entry
        // to remove the reservation.
        holder("Rooftop lounge", R.id.myUnitCardRowOptionsButton).findViewById(R.id.myUnitCardRowOptionsButton).performClick();
        ((PlainListDialogAdapter) DialogListExtKt.getListAdapter(dialog())).itemClicked(1);
        await(() -> !shown("Rooftop lounge"));
        // Reloading the user shows the removal was stored on the server and not only applied on
        // screen, while the other reservation stays.
        refreshed();
        assertFalse(shown("Rooftop lounge"));
        assertTrue(shown("Party room"));
    }

    @Test
    public void cancelsAnRsvp() throws Exception {
        openHome();
        // For an RSVP row the first list entry, index 0, is the one expected to cancel it.
        holder("Holiday party", R.id.myUnitCardRowOptionsButton).findViewById(R.id.myUnitCardRowOptionsButton).performClick();
        ((PlainListDialogAdapter) DialogListExtKt.getListAdapter(dialog())).itemClicked(0);
        await(() -> !shown("Holiday party"));
        assertTrue(backend.server.state.resident("101").getAsJsonArray("rsvps").size() == 0);
    }

    @Test
    public void removesAVisitorAndAnAuthorizedEntrant() throws Exception {
        openHome();
        holder("Sam Lane", R.id.myUnitCardRowOptionsButton).findViewById(R.id.myUnitCardRowOptionsButton).performClick();
        // Each removal is confirmed through the dialog's positive button.
        DialogActionExtKt.getActionButton(dialog(), WhichButton.POSITIVE).performClick();
        await(() -> !shown("Sam Lane"));

        // Without this reset, dialog() would return the first confirmation at once and its button
        // would not act on the second row.
        ShadowDialog.reset();
        holder("Rita Cole (Clean Co)", R.id.myUnitCardRowOptionsButton).findViewById(R.id.myUnitCardRowOptionsButton).performClick();
        DialogActionExtKt.getActionButton(dialog(), WhichButton.POSITIVE).performClick();
        await(() -> !shown("Rita Cole (Clean Co)"));
        // Both rows come from the resident's visitors array, so after the two removals it must be
        // empty.
        assertEquals(0, backend.server.state.resident("101").getAsJsonArray("visitors").size());
    }

    @Test
    public void reviewsOneFinishedRequestAndDismissesAnother() throws Exception {
        openHome();
        // holder climbs to the ancestor holding the submit button, so the rating bar and feedback
        // field found below belong to the same review card.
        View review = holder("Hallway light out", R.id.maintenanceReviewCardSubmitButton);
        ((RatingBar) review.findViewById(R.id.maintenanceReviewCardRatingBar)).setRating(4);
        ((EditText) review.findViewById(R.id.maintenanceReviewCardAdditionalFeedbackInput)).setText("Quick and tidy");
        review.findViewById(R.id.maintenanceReviewCardSubmitButton).performClick();
        await(() -> !shown("Hallway light out"));
        // The first stored review must carry the rating and comment entered above.
        com.google.gson.JsonObject sent = backend.server.state.resident("101").getAsJsonArray("reviews").get(0).getAsJsonObject();
        assertEquals(4, sent.get("review_rating").getAsInt());
        assertEquals("Quick and tidy", sent.get("review_comments").getAsString());

        // The second finished request is dismissed without a rating, and once both cards are gone
        // the resident's maintenance_reviews array must be empty.
        holder("Door closer squeaks", R.id.maintenanceReviewCardDismissButton).findViewById(R.id.maintenanceReviewCardDismissButton).performClick();
        await(() -> !shown("Door closer squeaks"));
        assertEquals(0, backend.server.state.resident("101").getAsJsonArray("maintenance_reviews").size());
    }

    @Test
    public void dismissesThePreMoveInChecklist() throws Exception {
        openHome();
        home.findViewById(R.id.dismissPreMoveInChecklistText).performClick();
        DialogActionExtKt.getActionButton(dialog(), WhichButton.POSITIVE).performClick();
        // The dismiss text is the control itself; the card is gone once findViewById no longer
        // finds it.
        await(() -> home.findViewById(R.id.dismissPreMoveInChecklistText) == null);
        assertFalse(backend.server.state.resident("101").has("pre_movein_checklist"));
    }

    @Test
    public void aChecklistDismissalThatCannotReachTheServerKeepsTheCard() throws Exception {
        openHome();
        // With the server stopped the dismissal request cannot succeed; crashesDuring returns the
        // crashes raised while the block runs, and the test expects none.
        backend.server.stop();
        assertEquals(List.of(), BackendRule.crashesDuring(() -> {
            home.findViewById(R.id.dismissPreMoveInChecklistText).performClick();
            DialogActionExtKt.getActionButton(dialog(), WhichButton.POSITIVE).performClick();
            await(() -> true);
        }));
        // The card stays because the dismissal never reached the server.
        assertNotNull(home.findViewById(R.id.dismissPreMoveInChecklistText));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the dialog compares the signature's pixels with a blank bitmap's
    public void signsForAPackage() throws Exception {
        openHome();
        holder("Parcel Post", R.id.myUnitCardRowOptionsButton).findViewById(R.id.myUnitCardRowOptionsButton).performClick();
        // The package row does not open a MaterialDialog; the test waits for a signature pad
        // inside the home activity's views.
        await(() -> home.findViewById(R.id.signaturePad) != null);
        View submit = home.findViewById(R.id.submitSignature);
        ((CheckBox) home.findViewById(R.id.checkboxAgree)).setChecked(true);
        // Ticking the agreement alone leaves submit disabled; a drawn signature is also required
        // before it enables.
        assertFalse(submit.isEnabled());

        BackendRule.sign(home.findViewById(R.id.signaturePad));
        await(submit::isEnabled);
        submit.performClick();
        await(() -> !shown("Parcel Post"));
        assertEquals(0, backend.server.state.resident("101").getAsJsonArray("packages").size());
    }

    @Test
    public void rentCardOpensThePortalOrOffersToCopyIt() throws Exception {
        openHome();
        View rent = holder("Rent", R.id.myUnitCardAddButton);
        rent.findViewById(R.id.myUnitCardAddButton).performClick();
        // With no browser installed the click shows a snackbar instead of starting an activity;
        // holder finds it by its message and the snackbar's action id, and its action copies the
        // portal address to the clipboard.
        await(() -> true);
        View bar = holder("No browser found to open payment portal.", R.id.snackbar_action);
        bar.findViewById(R.id.snackbar_action).performClick();
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        String portal = "https://payments.residentapp.example/penn-rose-commons";
        assertEquals(portal, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Once a browser can handle the address, the same button starts an activity whose data is
        // that address.
        BackendRule.addBrowser(portal);
        rent.findViewById(R.id.myUnitCardAddButton).performClick();
        assertEquals(portal, shadowOf(home).getNextStartedActivity().getDataString());
    }

    /**
     * Builds the extras a push carries (alert, a fixed message body and the data JSON), delivers
     * them through CloudFivePush, and reads back the notification posted under id from the shadow
     * NotificationManager.
     */
    private Notification push(String alert, String data, int id) {
        Intent message = new Intent().putExtra("alert", alert).putExtra("message", "body").putExtra("data", data);
        CloudFivePush.deliver(message);
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(notifications).getNotification(id);
    }

    @Test
    public void pushMessagesShowNotificationsThatOpenTheirScreens() throws Exception {
        openHome();
        // Taken before the push so the assertion checks an increase of exactly one.
        int unread = Application.getInstance().getCurrentUser().getUnreadMessageCount();
        // A push with message_type Message is expected under notification id 1 with a fixed title
        // rather than its alert.
        Notification message = push("Management wrote to you", "{\"message_id\":\"55\",\"message_type\":\"Message\"}", 1);
        assertEquals(unread + 1, Application.getInstance().getCurrentUser().getUnreadMessageCount());
        assertEquals("New message", message.extras.getString(Notification.EXTRA_TITLE));
        // A renewal-offer push is expected under id 2 and a push of any other type under id 0.
        Notification offer = push("A renewal offer", "{\"push_type\":\"new_lease_renewal_offer\",\"push_data\":{\"lease_renewal_offer_id\":\"3\"}}", 2);
        Notification other = push("Hello", "{\"push_type\":\"welcome\",\"push_data\":{}}", 0);
        // getSavedIntent yields the intent wrapped in the PendingIntent, so each notification's
        // target screen and extras can be checked without firing it.
        Intent thread = shadowOf(message.contentIntent).getSavedIntent();
        assertEquals(com.garberen.android.ui.messages.MessageThreadActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals("55", thread.getStringExtra("messageId"));
        assertEquals(com.garberen.android.ui.leaserenewaloffers.LeaseRenewalOfferActivity.class.getName(),
                shadowOf(offer.contentIntent).getSavedIntent().getComponent().getClassName());
        // A push of an unrecognised type opens home and keeps its alert text as the title.
        Intent opened = shadowOf(other.contentIntent).getSavedIntent();
        assertEquals(HomeScreenActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Hello", other.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
