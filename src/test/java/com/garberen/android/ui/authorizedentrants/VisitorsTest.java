/*
 * Drives the home screen's add buttons through the new-visitor and new-authorized-entrant forms
 * against the backend replacement. It then checks both the resident data stored on the server and
 * what the home screen shows afterwards. add finds a home card by its title, taps the card's add
 * button and builds the started activity by hand, because Robolectric only records the intent.
 * backHomeShowing replays the return to home as pause, new intent and resume, and checks that the
 * form's message appears exactly once. The last test checks the expiration-date range object
 * directly, with no screen.
 */
package com.garberen.android.ui.authorizedentrants;

import static com.garberen.android.BackendRule.await;
import static com.garberen.android.BackendRule.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.garberen.android.AppPreferences;
import com.garberen.android.BackendRule;
import com.garberen.android.ui.home.myunit.HomeScreenActivity;
import com.garberen.android.ui.views.DatePickerView;
import com.garberen.pennrosemanagementcontainer.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.threeten.bp.LocalDate;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VisitorsTest {
    @Rule public final BackendRule backend = new BackendRule();

    /**
     * Each screen test sets this from openHome before calling add or backHomeShowing, and both
     * helpers read it.
     */
    private HomeScreenActivity home;

    /** Taps the add button of the home card titled [title] and opens the screen that it starts. */
    private <T extends Activity> T add(String title, Class<T> type) {
        ViewGroup cards = home.findViewById(R.id.activeCardsLayout);
        for (int i = 0; i < cards.getChildCount(); i++) {
            // Every card whose texts include the title has its add button clicked; only one intent
            // is read below, so the title is expected to match a single card.
            if (texts(cards.getChildAt(i)).contains(title)) cards.getChildAt(i).findViewById(R.id.myUnitCardAddButton).performClick();
        }
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Robolectric's setup() runs the activity through create, start, resume and visible, so
        // the form's views and options menu exist when it is returned.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The screen brings the home screen that it came from back with its message, shown once, and after the refresh its card shows [name]. */
    private void backHomeShowing(Activity screen, String message, String name) {
        // The form finishes itself after a successful submit; until it does, await keeps running
        // the main looper so the server's reply can arrive.
        await(screen::isFinishing);
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeScreenActivity.class.getName(), back.getComponent().getClassName());
        // The home that is already open receives the return intent in the same order Android uses
        // when it reuses an activity: pause, new intent, resume.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(home);
        instrumentation.callActivityOnNewIntent(home, back);
        instrumentation.callActivityOnResume(home);
        System.gc(); // the message waits (weakly held by the snackbar manager) while the form's error slides out
        // Half a second of looper time lets the snackbar appear, and a count of exactly one shows
        // the message is there and not duplicated.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(1, texts(home.getWindow().getDecorView()).stream().filter(message::equals).count());
        // the snackbar may time out while the refresh runs, but is never shown again
        await(() -> texts(home.findViewById(R.id.activeCardsLayout)).contains(name));
        // The texts are read again after the refresh: the message may be gone by now, but it must
        // not appear a second time.
        List<String> shown = texts(home.getWindow().getDecorView());
        assertTrue(shown.stream().filter(message::equals).count() <= 1);
    }

    @Test
    public void addsAVisitor() throws Exception {
        backend.signIn("101");
        home = backend.openHome();
        NewVisitorActivity screen = add("Visitors", NewVisitorActivity.class);

        // Submitting the empty form first checks that validation blocks the request and shows the
        // name error.
        shadowOf(screen).clickMenuItem(R.id.action_submit);
        await(() -> texts(screen.getWindow().getDecorView()).contains("Name can't be blank."));

        ((EditText) screen.findViewById(R.id.name_edittext)).setText("Dee Liver");
        ((CheckBox) screen.findViewById(R.id.delivery_checkbox)).setChecked(true);
        ((RadioButton) screen.findViewById(R.id.meet_in_lobby)).setChecked(true);
        shadowOf(screen).clickMenuItem(R.id.action_submit);
        backHomeShowing(screen, "Your visitor was added.", "Dee Liver");
        // The last visitor in the resident's server-side list is taken as the one just added; the
        // checkbox and the radio button must have reached the server as true flags.
        JsonArray visitors = backend.server.state.resident("101").getAsJsonArray("visitors");
        JsonObject added = visitors.get(visitors.size() - 1).getAsJsonObject();
        assertTrue(added.get("delivery").getAsBoolean() && added.get("meet_in_lobby").getAsBoolean());
    }

    @Test
    public void addsAnAuthorizedEntrant() throws Exception {
        backend.signIn("101");
        home = backend.openHome();
        NewAuthorizedEntrantActivity screen = add("Authorized entrants", NewAuthorizedEntrantActivity.class);

        ((EditText) screen.findViewById(R.id.name_edittext)).setText("Pat Walker");
        ((EditText) screen.findViewById(R.id.company_edittext)).setText("Dog Walkers Inc");
        // Submit stays disabled while the entry dates and the terms checkbox are still empty; the
        // check after them shows it then becomes enabled.
        assertFalse(shadowOf(screen).getOptionsMenu().findItem(R.id.action_submit).isEnabled());
        ((EditText) screen.findViewById(R.id.entry_dates_edittext)).setText("Weekdays at noon");
        ((CheckBox) screen.findViewById(R.id.terms_and_conditions_checkbox)).setChecked(true);
        // Tapping the link opens a dialog holding the terms text, read here through Robolectric's
        // latest dialog.
        screen.findViewById(R.id.view_terms_and_conditions_link).performClick();
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.terms_and_conditions_text)).getText().toString()
                .startsWith("An authorized entrant may enter your unit"));
        assertTrue(shadowOf(screen).getOptionsMenu().findItem(R.id.action_submit).isEnabled());

        DatePickerView expiration = screen.findViewById(R.id.newAuthorizedEntrantExpirationDate);
        // The picker starts on tomorrow, the first day it allows; three months on lies inside the
        // one-year range that the last test checks.
        assertEquals(LocalDate.now().plusDays(1), expiration.getCurrentDate());
        expiration.setCurrentDate(LocalDate.now().plusMonths(3));
        shadowOf(screen).clickMenuItem(R.id.action_submit);
        // The home card shows the entrant's name followed by the company in brackets.
        backHomeShowing(screen, "Your authorized entrant was added.", "Pat Walker (Dog Walkers Inc)");
        assertTrue(AppPreferences.getResidentAuthorizedEntrant());
    }

    @Test
    public void expirationDatesRunFromTomorrowToAYearOn() {
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        com.garberen.android.ui.views.DateRangeSelectableDays range =
                new com.garberen.android.ui.views.DateRangeSelectableDays(tomorrow, tomorrow.plusYears(1));
        LocalDate today = LocalDate.now();
        LocalDate last = tomorrow.plusYears(1);
        // Months passed to isOutOfRange are zero-based, hence getMonthValue() - 1; for example, a
        // March date passes 2. Today lies before the range, tomorrow and the day a year later are
        // its inclusive ends, and the day after that is outside.
        assertTrue(range.isOutOfRange(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth()));
        assertFalse(range.isOutOfRange(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth()));
        assertFalse(range.isOutOfRange(last.getYear(), last.getMonthValue() - 1, last.getDayOfMonth()));
        LocalDate after = last.plusDays(1);
        assertTrue(range.isOutOfRange(after.getYear(), after.getMonthValue() - 1, after.getDayOfMonth()));
        // setToNearestDate moves a calendar set to today, which is before the range, onto the
        // range's first day, tomorrow.
        java.util.Calendar early = com.garberen.android.util.DateExtensionsKt.toCalendar(today);
        assertEquals(tomorrow, com.garberen.android.util.DateExtensionsKt.toLocalDate(range.setToNearestDate(early)));
    }
}
