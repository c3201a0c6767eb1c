/*
 * Exercises the event calendars that open from the home screen's building tiles or from a message
 * thread, against the seeded building and resident data of the backend replacement. openTile and
 * openFromMessage each sign resident 101 in, open home and build each started activity by hand
 * from its recorded intent. They leave the events screen in the events field, which the other
 * helpers read. Tests find rows and buttons by their shown texts through holding and texts, and
 * reach the details, payment and guest-option fragments by tag. RSVPs are checked in the
 * resident's rsvps list on the server. Some tests edit the seeded state before opening a calendar
 * to reach the empty-week and no-featured-event cases.
 */
package com.garberen.android.ui.events;

import static com.garberen.android.BackendRule.await;
import static com.garberen.android.BackendRule.holding;
import static com.garberen.android.BackendRule.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.garberen.android.AppPreferences;
import com.garberen.android.BackendRule;
import com.garberen.android.ui.home.messages.MessagesActivity;
import com.garberen.android.ui.home.myunit.HomeScreenActivity;
import com.garberen.android.ui.messages.MessageThreadActivity;
import com.garberen.pennrosemanagementcontainer.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The tall screen qualifier gives the recycler views room to create more of their rows as child
 * views; texts and holding can only see rows that exist.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class EventsTest {
    @Rule public final BackendRule backend = new BackendRule();

    /**
     * Set by openTile or openFromMessage; every other helper reads the current events screen from
     * it.
     */
    private EventsActivity events;

    /** Signs Ada in and opens the event calendar of the home tile titled [tile]. */
    private void openTile(String tile) throws Exception {
        backend.signIn("101");
        HomeScreenActivity home = backend.openHome();
        RecyclerView tiles = home.findViewById(R.id.buildingTilesRecycler);
        // The tiles recycler is measured and laid out by hand, wide enough that its tiles exist as
        // child views for holding to find.
        tiles.measure(0, 0);
        tiles.layout(0, 0, 4000, 1000);
        holding(tiles, tile).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // The tile's tap only records an intent, so the events activity is built from it. The wait
        // needs at least one fragment attached and more than two texts in the content, which shows
        // the calendar has been filled.
        events = Robolectric.buildActivity(EventsActivity.class, next).setup().get();
        await(() -> events.getSupportFragmentManager().getFragments().size() > 0 && texts(content()).size() > 2);
    }

    /** Signs Ada in and opens the event [eventId] of Community events from the card of a message about it. */
    private void openFromMessage(String eventId, String name) throws Exception {
        // The event's id and name come from the caller, so a test can point the message at an
        // event that the calendar holds or at one it does not.
        JsonObject event = new JsonObject();
        event.addProperty("id", eventId);
        event.addProperty("messagable_type", "Event");
        event.addProperty("event_calendar_id", "ec1");
        event.addProperty("name", name);
        event.addProperty("time_display", "Dec 18, 6pm");
        // The seeded first thread is changed before signIn and openHome, so the messages the app
        // fetches already carry the event.
        backend.server.state.resident("101").getAsJsonArray("message_threads").get(0).getAsJsonObject().add("messagable", event);
        backend.signIn("101");
        HomeScreenActivity home = backend.openHome();
        // openDrawerItem returns the intent that selecting drawer item 5 recorded, and the
        // messages screen is built from it.
        MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class, BackendRule.openDrawerItem(home, 5L)).setup().get();
        RecyclerView threads = messages.findViewById(R.id.messageThreadsRecycler);
        await(() -> threads.getChildCount() > 0);
        // The seeded thread is found by its title, and its row card is the part that takes the
        // tap.
        holding(threads, "Welcome to Penn Rose").findViewById(R.id.messageThreadRowCard).performClick();
        MessageThreadActivity thread = Robolectric.buildActivity(MessageThreadActivity.class,
                shadowOf(messages).getNextStartedActivity()).setup().get();
        RecyclerView rows = thread.findViewById(R.id.messagesRecycler);
        await(() -> texts(rows).contains(name));
        holding(rows, name).performClick();
        events = Robolectric.buildActivity(EventsActivity.class, shadowOf(thread).getNextStartedActivity()).setup().get();
        // Only a fragment is awaited here, because the screen may open on the event's details or,
        // for an event the calendar lacks, on the list.
        await(() -> events.getSupportFragmentManager().getFragments().size() > 0);
    }

    private View content() {
        return events.findViewById(R.id.eventsContent);
    }

    private Fragment fragment(String tag) {
        return events.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Taps the event's row in the list on screen. */
    private void tap(String event) {
        // A plain calendar shows one list. When that list is missing or not shown, the calendar is
        // weekly, and the current page of the week pager is searched instead.
        RecyclerView list = content().findViewById(R.id.eventsListRecycler);
        if (list == null || !list.isShown()) {
            ViewPager pager = content().findViewById(R.id.weeklyEventsWeekViewPager);
            list = pager.getChildAt(pager.getCurrentItem()).findViewById(R.id.weekEventsRecycler);
        }
        holding(list, event).performClick();
        // With an always-true condition, await skips its loop and only runs the main looper for
        // one second, which lets the tap's fragment change settle.
        await(() -> true);
    }

    private View details() {
        // The details fragment must exist and have created its view before its view can be read.
        await(() -> fragment("FRAG_TAG_EVENT_DETAILS") != null && fragment("FRAG_TAG_EVENT_DETAILS").getView() != null);
        return fragment("FRAG_TAG_EVENT_DETAILS").requireView();
    }

    private static MaterialDialog dialog() {
        // The cast assumes the latest dialog Robolectric recorded is a material-dialogs dialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the server's record rather than the app's, so a test can check what an RSVP stored; it
     * returns null when resident 101 has no RSVP for the event.
     */
    private JsonObject rsvp(String eventId) {
        for (JsonElement rsvp : backend.server.state.resident("101").getAsJsonArray("rsvps")) {
            if (rsvp.getAsJsonObject().get("event_id").getAsString().equals(eventId)) return rsvp.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void aPlainCalendarListsItsEventsWithTheFeaturedOneFirst() throws Exception {
        openTile("Community events");
        // The featured event heads the list as three texts: a label, the name, and the time with
        // the place. The calendar's other events come after it.
        List<String> shown = texts(content().findViewById(R.id.eventsListRecycler));
        assertEquals("Featured", shown.get(0));
        assertEquals("Holiday party", shown.get(1));
        assertEquals("Dec 18, 6pm at the Clubhouse", shown.get(2));
        assertTrue(shown.indexOf("Book club") > 2);
        // The list also shows RSVP state and remaining spots from the seeded data.
        assertTrue(shown.contains("You're signed up") && shown.contains("10 spots left"));
    }

    @Test
    public void aWeeklyCalendarPagesThroughItsWeeks() throws Exception {
        openTile("Fitness classes");
        ViewPager pager = content().findViewById(R.id.weeklyEventsWeekViewPager);
        List<String> first = texts(pager.getChildAt(0));
        assertTrue(first.contains("Dec 14 - Dec 20") && first.contains("Yoga flow"));
        // Weekly calendars hide the featured view; each pager page holds one week's range label
        // and that week's events.
        assertEquals(View.GONE, content().findViewById(R.id.featuredEventView).getVisibility());

        // The right chevron on the first page moves the pager to page 1, whose week lists other
        // events.
        pager.getChildAt(0).findViewById(R.id.weekChevronRight).performClick();
        await(() -> pager.getCurrentItem() == 1);
        List<String> second = texts(pager.getChildAt(1));
        assertTrue(second.contains("Dec 21 - Dec 27") && second.contains("Spin class"));
        assertFalse(second.contains("Yoga flow"));
    }

    @Test
    public void detailsShowTheEventsTimePlaceSpotsAndDescription() throws Exception {
        openTile("Community events");
        tap("Book club");
        List<String> shown = texts(details());
        for (String text : new String[]{"Book club", "Tuesday, December 22", "7:00pm - 8:00pm", "Library", "10 spots left", "This month: a mystery."}) {
            // Each expected text is passed as the assertion message, so a failure names the
            // missing text.
            assertTrue(text, shown.contains(text));
        }
    }

    @Test
    public void rsvpsThroughTheWaiverAndTheGuestOptions() throws Exception {
        openTile("Community events");
        tap("Book club");
        // For this event the RSVP button first shows a waiver in a dialog, and accepting it leads
        // on to the guest options.
        details().findViewById(R.id.eventDetailsRsvpButton).performClick();
        assertTrue(texts(dialog().getView()).contains("I will return the books I borrow."));
        DialogActionExtKt.getActionButton(dialog(), WhichButton.POSITIVE).performClick();
        await(() -> true);

        // The guest-options sheet is a child of the details fragment, so it is looked up in that
        // fragment's child manager, not the activity's.
        Fragment sheet = fragment("FRAG_TAG_EVENT_DETAILS").getChildFragmentManager().findFragmentByTag("guest_options_dialog");
        assertTrue(texts(sheet.requireView()).contains("Bringing anyone?"));
        holding((ViewGroup) sheet.requireView(), "Me and one guest").performClick();
        // The wait needs both the server's RSVP and the preference flag the app sets after
        // creating one.
        await(() -> rsvp("8") != null && AppPreferences.getResidentEventCreated());
        // Choosing one guest stores guest option g1 on the RSVP.
        assertEquals("g1", rsvp("8").get("guest_option_id").getAsString());
        assertTrue(texts(dialog().getView()).contains("Your RSVP has been saved."));
        assertEquals(View.VISIBLE, details().findViewById(R.id.eventDetailsCancelButton).getVisibility());

        // Finishing the screen and opening it again from the tile fetches the event anew, so its
        // spots drop from 10 to 9 because of the new RSVP.
        events.finish();
        openTile("Community events");
        tap("Book club");
        assertTrue(texts(details()).contains("9 spots left"));
    }

    @Test
    public void aPaymentRequiredEventRsvpsThroughThePaymentSheet() throws Exception {
        openTile("Fitness classes");
        tap("Yoga flow");
        details().findViewById(R.id.eventDetailsRsvpButton).performClick();
        await(() -> fragment("FRAG_TAG_EVENT_PAYMENT") != null);
        Fragment options = fragment("FRAG_TAG_EVENT_PAYMENT");
        // The payment fragment's purchase-options button adds the payment bottom sheet as one of
        // its own child fragments.
        options.requireView().findViewById(R.id.purchaseOptionsButton).performClick();
        await(() -> true);
        Fragment sheet = options.getChildFragmentManager().findFragmentByTag("FRAG_TAG_PAYMENTS_BOTTOM_SHEET");
        assertTrue(texts(sheet.requireView()).containsAll(List.of("Purchase Drop-in", "Yoga flow", "With Sam Lee", "Complete RSVP")));
        sheet.requireView().findViewById(R.id.bsPaymentCompleteButton).performClick();
        // Completing the sheet must both store the RSVP with purchase option po1 and remove the
        // payment fragment.
        await(() -> rsvp("9") != null && !options.isAdded());
        assertEquals("po1", rsvp("9").get("purchase_option_id").getAsString());
    }

    @Test
    public void cancelsAnRsvpAfterTheConfirmation() throws Exception {
        openTile("Community events");
        tap("Holiday party");
        // Event 7 is seeded with an RSVP for resident 101, so its details show the cancel button.
        details().findViewById(R.id.eventDetailsCancelButton).performClick();
        assertTrue(texts(dialog().getView()).contains("Cancel your RSVP?"));
        DialogActionExtKt.getActionButton(dialog(), WhichButton.POSITIVE).performClick();
        // A successful cancel means the server record is gone and the details show the RSVP button
        // in place of the cancel button.
        await(() -> rsvp("7") == null && details().findViewById(R.id.eventDetailsRsvpButton).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, details().findViewById(R.id.eventDetailsCancelButton).getVisibility());
    }

    @Test
    public void addsTheEventToTheCalendar() throws Exception {
        openTile("Community events");
        tap("Holiday party");
        details().findViewById(R.id.eventDetailsAddToCalendarButton).performClick();
        // Add to calendar starts an edit intent that carries the event's title, place and times as
        // extras; the begin and end times are compared in epoch milliseconds.
        Intent insert = shadowOf(events).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, insert.getAction());
        assertEquals("Holiday party", insert.getStringExtra("title"));
        assertEquals("Clubhouse", insert.getStringExtra("eventLocation"));
        assertEquals(java.time.Instant.parse("2026-12-18T18:00:00Z").toEpochMilli(), insert.getLongExtra("beginTime", 0));
        assertEquals(java.time.Instant.parse("2026-12-18T21:00:00Z").toEpochMilli(), insert.getLongExtra("endTime", 0));
    }

    @Test
    public void anEventWithAPurchaseUrlOpensItInTheWebView() throws Exception {
        openTile("Fitness classes");
        ViewPager pager = content().findViewById(R.id.weeklyEventsWeekViewPager);
        // The second week page holds the event with a purchase address; setCurrentItem without
        // smooth scrolling jumps straight there, and await lets that page be created.
        pager.setCurrentItem(1, false);
        await(() -> true);
        tap("Spin class");
        // Such an event opens the payment-required fragment, whose web view loads the event's
        // purchase address.
        WebView web = fragment("FRAG_TAG_EVENT_PAYMENT_REQUIRED").requireView().findViewById(R.id.webViewFragmentWebView);
        assertEquals("https://clients.mindbodyonline.com/classic/ws?studioid=101&class=spin", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aMessageAboutAnEventNoLongerInTheCalendarOpensTheCalendarsList() throws Exception {
        // Event 5 is not among the calendar's events, so the screen falls back to the calendar's
        // list and opens no details fragment.
        openFromMessage("5", "Movie night");
        List<String> shown = texts(content().findViewById(R.id.eventsListRecycler));
        assertTrue(shown.contains("Holiday party") && shown.contains("Book club"));
        assertEquals(null, fragment("FRAG_TAG_EVENT_DETAILS"));
    }

    @Test
    public void aMessagesEventKeepsOneDetailsScreenWhenItsRsvpIsCancelled() throws Exception {
        // Event 7 is in the calendar and has an RSVP, so the message opens its details directly.
        openFromMessage("7", "Holiday party");
        details().findViewById(R.id.eventDetailsCancelButton).performClick();
        DialogActionExtKt.getActionButton(dialog(), WhichButton.POSITIVE).performClick();
        await(() -> rsvp("7") == null && details().findViewById(R.id.eventDetailsRsvpButton).getVisibility() == View.VISIBLE);
        // After the cancel there is still one back-stack entry and one details fragment, so the
        // refresh did not push a second details screen.
        assertEquals(1, events.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(1, events.getSupportFragmentManager().getFragments().stream()
                .filter(shown -> "FRAG_TAG_EVENT_DETAILS".equals(shown.getTag())).count());
    }

    @Test
    public void aWeekWithoutEventsSaysSoWhileOtherWeeksHaveSome() throws Exception {
        // A third week with no event ids is added to the second calendar's weeks before the app
        // fetches them.
        JsonObject empty = new JsonObject();
        empty.addProperty("id", "w3");
        empty.addProperty("display", "Dec 28 - Jan 3");
        empty.add("event_ids", new JsonArray());
        backend.server.state.building("1").getAsJsonArray("event_calendars").get(1).getAsJsonObject().getAsJsonArray("weeks").add(empty);
        openTile("Fitness classes");
        ViewPager pager = content().findViewById(R.id.weeklyEventsWeekViewPager);
        // A week with events hides its empty label; page 2, the added week, shows it.
        assertEquals(View.GONE, holding(pager, "Dec 14 - Dec 20").findViewById(R.id.weekEmpty).getVisibility());
        pager.setCurrentItem(2, false);
        await(() -> true);
        assertEquals(View.VISIBLE, holding(pager, "Dec 28 - Jan 3").findViewById(R.id.weekEmpty).getVisibility());
    }

    @Test
    public void aCalendarWithoutAFeaturedEventKeepsItsListWhenAnRsvpIsCancelled() throws Exception {
        // The first calendar is made to lack a featured event, both by id and by flag.
        JsonObject calendar = backend.server.state.building("1").getAsJsonArray("event_calendars").get(0).getAsJsonObject();
        calendar.add("featured_event_id", null);
        calendar.addProperty("has_featured_event", false);
        openTile("Community events");
        tap("Holiday party");
        details().findViewById(R.id.eventDetailsCancelButton).performClick();
        DialogActionExtKt.getActionButton(dialog(), WhichButton.POSITIVE).performClick();
        await(() -> rsvp("7") == null);
        // Going back from the details returns to the list, which the cancel has caused to be
        // rebuilt.
        events.onBackPressed();
        await(() -> true);
        List<String> shown = texts(content().findViewById(R.id.eventsListRecycler));
        // Without a featured section the list starts straight with the first event, and an event
        // appearing only once shows the rebuild did not duplicate rows.
        assertEquals(0, shown.indexOf("Holiday party"));
        assertEquals(shown.lastIndexOf("Book club"), shown.indexOf("Book club"));
    }
}
