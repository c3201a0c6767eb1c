/*
 * Exercises the messages inbox and thread screens against the fake backend, checking both what the
 * UI shows and what the server state records. The tests cover opening a thread, which marks it
 * read and lets the resident reply; using the row buttons to mark a thread read or archive it;
 * archiving several selected threads together; starting a thread with a new message to management;
 * and recycling a row that showed an event icon. Every test ends up in the inbox through
 * openMessages, which sets the messages field that list() reads. thread(id) reads the backend's
 * JSON directly, so assertions see what the app sent rather than what it draws.
 */
package com.garberen.android.ui.home.messages;

import static com.garberen.android.BackendRule.await;
import static com.garberen.android.BackendRule.holding;
import static com.garberen.android.BackendRule.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.garberen.android.AppPreferences;
import com.garberen.android.BackendRule;
import com.garberen.android.ui.home.iwantto.IWantToActivity;
import com.garberen.android.ui.home.myunit.HomeScreenActivity;
import com.garberen.android.ui.messages.MessageThreadActivity;
import com.garberen.android.ui.messages.NewMessageActivity;
import com.garberen.pennrosemanagementcontainer.R;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MessagesTest {
    @Rule public final BackendRule backend = new BackendRule();

    private MessagesActivity messages;

    /** Signs Ada in and opens Messages from the home screen's drawer. */
    private void openMessages() throws Exception {
        backend.signIn("101");
        HomeScreenActivity home = backend.openHome();
        // The intent from drawer item 5 must target MessagesActivity, so the test fails here if
        // that item leads anywhere else.
        Intent next = BackendRule.openDrawerItem(home, 5L);
        assertEquals(MessagesActivity.class.getName(), next.getComponent().getClassName());
        messages = Robolectric.buildActivity(MessagesActivity.class, next).setup().get();
        // Threads load asynchronously; waiting for at least one row keeps later lookups by text
        // from running against an empty list.
        await(() -> list().getChildCount() > 0);
    }

    private RecyclerView list() {
        return messages.findViewById(R.id.messageThreadsRecycler);
    }

    private JsonObject thread(String id) {
        // Linear search of resident 101's message_threads by main_message_id; it returns null when
        // nothing matches, so callers that chain get(...) need the id to exist.
        for (com.google.gson.JsonElement thread : backend.server.state.resident("101").getAsJsonArray("message_threads")) {
            if (thread.getAsJsonObject().get("main_message_id").getAsString().equals(id)) return thread.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void aThreadOpensIsMarkedReadAndTakesAReply() throws Exception {
        openMessages();
        assertTrue(texts(list()).containsAll(java.util.List.of("Welcome to Penn Rose", "Package room hours")));
        holding(list(), "Welcome to Penn Rose").findViewById(R.id.messageThreadRowCard).performClick();
        MessageThreadActivity thread = Robolectric.buildActivity(MessageThreadActivity.class,
                shadowOf(messages).getNextStartedActivity()).setup().get();
        // Both conditions are awaited together: the opened thread must show its message and the
        // server must have th1 marked read, which the screen sends with no further action from the
        // test.
        await(() -> texts(thread.findViewById(R.id.messagesRecycler)).contains("Welcome home! Let us know if you need anything.")
                && thread("th1").get("read").getAsBoolean());

        ((EditText) thread.findViewById(R.id.replyEditText)).setText("Thank you!");
        thread.findViewById(R.id.sendButton).performClick();
        await(() -> texts(thread.findViewById(R.id.messagesRecycler)).contains("Thank you!"));
        // After a send, the reply box is cleared, the server thread holds two messages (the
        // original plus the reply), and AppPreferences records that the resident has replied.
        assertEquals("", ((EditText) thread.findViewById(R.id.replyEditText)).getText().toString());
        assertEquals(2, thread("th1").getAsJsonArray("messages").size());
        assertTrue(AppPreferences.getResidentRepliedMessage());
    }

    @Test
    public void rowsMarkAThreadReadAndArchiveOne() throws Exception {
        openMessages();
        View unread = holding(list(), "Welcome to Penn Rose");
        // The unread dot is visible first, so the read flag awaited next can only come from the
        // mark-read button.
        assertEquals(View.VISIBLE, unread.findViewById(R.id.messageThreadRowUnreadDotImage).getVisibility());
        unread.findViewById(R.id.messageThreadMarkUnreadButtonContainer).performClick();
        await(() -> thread("th1").get("read").getAsBoolean());

        // Removing the second thread must drop only its row and set archived on th2, while th1
        // stays listed.
        holding(list(), "Package room hours").findViewById(R.id.messageThreadRemoveButtonContainer).performClick();
        await(() -> !texts(list()).contains("Package room hours"));
        assertTrue(thread("th2").get("archived").getAsBoolean());
        assertTrue(texts(list()).contains("Welcome to Penn Rose"));
    }

    @Test
    public void selectedThreadsAreArchivedTogether() throws Exception {
        openMessages();
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) messages.findViewById(R.id.navDrawerToolbar)).getMenu();
        // The archive action stays hidden until a thread is selected.
        assertFalse(menu.findItem(R.id.messagesMenuArchive).isVisible());
        // A long click starts selection and a plain click on another row adds it, so with both
        // threads selected the bulk archive and mark-read actions appear.
        holding(list(), "Welcome to Penn Rose").findViewById(R.id.messageThreadRowCard).performLongClick();
        holding(list(), "Package room hours").findViewById(R.id.messageThreadRowCard).performClick();
        assertTrue(menu.findItem(R.id.messagesMenuArchive).isVisible() && menu.findItem(R.id.messagesMenuMarkRead).isVisible());

        menu.performIdentifierAction(R.id.messagesMenuArchive, 0);
        // Waits until both server threads carry an archived field and the list is empty; after
        // that the archive action must be hidden again and the empty view shown.
        await(() -> thread("th1").has("archived") && thread("th2").has("archived") && list().getChildCount() == 0);
        assertFalse(menu.findItem(R.id.messagesMenuArchive).isVisible());
        assertEquals(View.VISIBLE, messages.findViewById(R.id.messagesEmpty).getVisibility());
    }

    @Test
    public void aNewMessageToTheManagementStartsAThread() throws Exception {
        backend.signIn("101");
        HomeScreenActivity home = backend.openHome();
        // Reaches the compose screen through the floating button and its contact-management
        // action, each hop built from the intent the previous screen recorded.
        home.findViewById(R.id.iWantToFAB).performClick();
        IWantToActivity actions = Robolectric.buildActivity(IWantToActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        actions.findViewById(R.id.iWantToActionContactManagement).performClick();
        NewMessageActivity compose = Robolectric.buildActivity(NewMessageActivity.class,
                shadowOf(actions).getNextStartedActivity()).setup().get();
        ((EditText) compose.findViewById(R.id.newMessageBody)).setText("The hallway light is out.");
        shadowOf(compose).clickMenuItem(R.id.action_submit);
        // Once the compose screen is finishing, AppPreferences must record that the resident
        // messaged management, and the compose screen's next intent opens the new thread, which
        // must show the typed body.
        await(compose::isFinishing);
        assertTrue(AppPreferences.getResidentMessagedMgt());

        MessageThreadActivity thread = Robolectric.buildActivity(MessageThreadActivity.class,
                shadowOf(compose).getNextStartedActivity()).setup().get();
        await(() -> texts(thread.findViewById(R.id.messagesRecycler)).contains("The hallway light is out."));
        // openMessages signs in and opens home again; the inbox must then list the new thread
        // under its default subject.
        openMessages();
        assertTrue(texts(list()).contains("Message to the management"));
    }

    @Test
    public void plainThreadRowsShowNoIconAlsoAfterAnEventsRowIsRecycled() throws Exception {
        // Server state is edited before any screen opens, so the first load already holds the
        // changes.
        com.google.gson.JsonArray threads = backend.server.state.resident("101").getAsJsonArray("message_threads");
        JsonObject event = new JsonObject();
        event.addProperty("id", "7");
        event.addProperty("messagable_type", "Event");
        event.addProperty("event_calendar_id", "ec1");
        event.addProperty("name", "Holiday party");
        // Giving the first thread an Event messagable makes its row show an icon.
        threads.get(0).getAsJsonObject().add("messagable", event);
        for (int i = 0; i < 40; i++) {
            // deepCopy keeps each added thread independent, because adding properties to a shared
            // object would change every copy and th2 itself. Ids old0 to old39 and subjects Notice
            // 0 to Notice 39 give 40 distinct rows after the two originals, 42 in all.
            JsonObject plain = threads.get(1).deepCopy().getAsJsonObject();
            plain.addProperty("main_message_id", "old" + i);
            plain.addProperty("subject", "Notice " + i);
            threads.add(plain);
        }
        openMessages();
        assertEquals(View.VISIBLE, holding(list(), "Welcome to Penn Rose").findViewById(R.id.messageThreadRowIconImage).getVisibility());
        // Scrolling far past the end moves the event row off screen, so its view holder can be
        // reused for a plain thread.
        list().scrollBy(0, 100_000);
        await(() -> true);
        // With the event row gone from view, every visible row must have both icon and avatar
        // GONE; a reused holder that kept the event row's icon would fail this.
        assertFalse(texts(list()).contains("Welcome to Penn Rose"));
        for (int i = 0; i < list().getChildCount(); i++) {
            assertEquals(View.GONE, list().getChildAt(i).findViewById(R.id.messageThreadRowIconImage).getVisibility());
            assertEquals(View.GONE, list().getChildAt(i).findViewById(R.id.messageThreadRowAvatarImage).getVisibility());
        }
    }
}
