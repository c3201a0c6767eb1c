/*
 * Exercises the maintenance request form and its message thread against the fake backend, starting
 * from a signed-in resident's home screen and following each started intent into the next
 * activity. The form tests fill the fields, the pick-list spinners and a photo, and then check
 * what the fake server stored. The thread test posts a reply and reads it back from the message
 * list. Photos are supplied without a real camera or gallery: the camera's output file is written
 * by the test, and a small content provider plays a gallery whose rows carry no file path.
 */
package com.garberen.android.ui.maintenancerequests;

import static com.garberen.android.BackendRule.await;
import static com.garberen.android.BackendRule.holding;
import static com.garberen.android.BackendRule.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.garberen.android.Application;
import com.garberen.android.BackendRule;
import com.garberen.android.ui.home.NavigationDrawerActivity;
import com.garberen.android.ui.home.myunit.HomeScreenActivity;
import com.garberen.android.ui.messages.MessageThreadActivity;
import com.garberen.pennrosemanagementcontainer.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MaintenanceRequestTest {
    @Rule public final BackendRule backend = new BackendRule();

    private HomeScreenActivity home;

    /**
     * holding finds the card by its visible title, so the card's position among the active cards
     * does not matter.
     */
    private ViewGroup card() {
        return (ViewGroup) holding(home.findViewById(R.id.activeCardsLayout), "Maintenance requests");
    }

    /** Signs the resident in and opens the new request form from the home card's add button. */
    private MaintenanceRequestActivity openForm() throws Exception {
        // Resident 101 exists in the fake server's state, and home is opened only after sign-in.
        backend.signIn("101");
        home = backend.openHome();
        card().findViewById(R.id.myUnitCardAddButton).performClick();
        // The form is built from the intent the add button started, so it gets the same extras the
        // app passes.
        return Robolectric.buildActivity(MaintenanceRequestActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Taps the form's photo with the photo permissions granted, and returns the view of the camera-or-gallery sheet that follows. */
    private static android.view.View photoSources(MaintenanceRequestActivity form) {
        // Even with these granted, the form still starts a permission request; its intent carries
        // the requested names, which are fed back as granted.
        shadowOf(Application.getInstance()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        form.findViewById(R.id.clickable_part).performClick();
        Intent request = shadowOf(form).getNextStartedActivity();
        // The grant array has one entry per name, three here.
        form.onRequestPermissionsResult(1001, request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"),
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Lets queued main-thread work run so the sheet is added before it is looked up.
        await(() -> true);
        // The sheet is found by the tag PICK_IMAGE, and requireView throws if it has no view yet.
        return ((androidx.fragment.app.DialogFragment) form.getSupportFragmentManager().findFragmentByTag("PICK_IMAGE")).requireView();
    }

    @Test
    public void createsARequestWithEntryScheduleChoicesAndAPhoto() throws Exception {
        MaintenanceRequestActivity form = openForm();

        // Submitting an empty form shows the validation message in the coordinator layout instead
        // of sending anything.
        shadowOf(form).clickMenuItem(R.id.action_submit);
        await(() -> texts(form.findViewById(R.id.coordinator_layout)).contains("Summary can't be blank."));

        assertEquals("I allow the maintenance staff to enter my unit when I am not home.",
                ((TextView) form.findViewById(R.id.unit_entry_authorization_text_view)).getText().toString());
        ((EditText) form.findViewById(R.id.summary_edittext)).setText("Dishwasher leaks");
        ((SwitchCompat) form.findViewById(R.id.allowed_to_enter_unit_switch_compat)).setChecked(false);
        // With unit entry refused, submit stays disabled until the schedule info and the pick
        // lists are filled.
        assertFalse(shadowOf(form).getOptionsMenu().findItem(R.id.action_submit).isEnabled());
        ((EditText) form.findViewById(R.id.schedule_info_edittext)).setText("After 5pm");
        ViewGroup pickLists = form.findViewById(R.id.pick_lists_layout);
        ((Spinner) pickLists.getChildAt(1)).setSelection(1);
        await(() -> pickLists.getChildAt(3).isEnabled());
        // Still disabled, because the dependent pick list has no choice yet.
        assertFalse(shadowOf(form).getOptionsMenu().findItem(R.id.action_submit).isEnabled());
        ((Spinner) pickLists.getChildAt(3)).setSelection(2);
        await(() -> true);
        // Enabled now that the summary, the schedule and both pick lists are set.
        assertTrue(shadowOf(form).getOptionsMenu().findItem(R.id.action_submit).isEnabled());

        // The photo: the camera writes it where the view asked.
        BackendRule.addCamera();
        // The camera choice starts a capture intent whose EXTRA_OUTPUT uri names the file the form
        // reads afterwards.
        photoSources(form).findViewById(R.id.pickImageSourceCamera).performClick();
        Intent capture = shadowOf(form).getNextStartedActivity();
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The JPEG is written under files/photos with the uri's last segment, which is where the
        // form reads it after RESULT_OK; a 40 by 30 bitmap is enough.
        try (FileOutputStream out = new FileOutputStream(new File(form.getFilesDir(), "photos/" + output.getLastPathSegment()))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // No data intent is passed, because the photo is read from the output file rather than
        // from the result.
        shadowOf(form).receiveResult(capture, Activity.RESULT_OK, null);

        shadowOf(form).clickMenuItem(R.id.action_submit);
        // Submitting finishes the form and starts the next activity with the snackbar message as
        // an extra.
        await(form::isFinishing);
        assertEquals("Your maintenance request was submitted.",
                shadowOf(form).getNextStartedActivity().getStringExtra(NavigationDrawerActivity.SNACKBAR_MESSAGE));
        JsonArray requests = backend.server.state.resident("101").getAsJsonArray("maintenance_requests");
        // The new request is the last entry in the resident's list.
        JsonObject created = requests.get(requests.size() - 1).getAsJsonObject();
        // resident_required is true because the unit-entry switch was turned off.
        assertTrue(created.get("resident_required").getAsBoolean());
        assertEquals("After 5pm", created.get("schedule_info").getAsString());
        // The ids of the two chosen pick-list items arrive as a JSON array.
        assertEquals("[\"a1\",\"k2\"]", created.get("pick_list_item_ids").toString());
        // The photo is stored under the request's id and must not be empty.
        assertTrue(backend.server.state.photos.get(created.get("id").getAsString()).length > 0);

        // Home is opened again so its card lists the new request.
        home = backend.openHome();
        holding(card().findViewById(R.id.myUnitCardRowLayout), "Dishwasher leaks").performClick();
        Intent thread = shadowOf(home).getNextStartedActivity();
        // Tapping a request row opens its thread, passing the request's main message id as
        // messageId.
        assertEquals(created.get("main_message_id").getAsString(), thread.getStringExtra("messageId"));
    }

    @Test
    public void repliesToARequestsThread() throws Exception {
        backend.signIn("101");
        home = backend.openHome();
        // This request is already in the fake server's data for resident 101.
        holding(card().findViewById(R.id.myUnitCardRowLayout), "Kitchen faucet drips").performClick();
        MessageThreadActivity thread = Robolectric.buildActivity(MessageThreadActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        await(() -> texts(thread.findViewById(R.id.messagesRecycler)).contains("Kitchen faucet drips"));

        ((EditText) thread.findViewById(R.id.replyEditText)).setText("Still dripping.");
        thread.findViewById(R.id.sendButton).performClick();
        // The reply shows in the list only after its round trip to the server.
        await(() -> texts(thread.findViewById(R.id.messagesRecycler)).contains("Still dripping."));
        JsonObject request = backend.server.state.resident("101").getAsJsonArray("maintenance_requests").get(0).getAsJsonObject();
        // After the reply, the first request has a main message id.
        assertFalse(request.get("main_message_id").isJsonNull());
    }

    /** A gallery whose provider keeps no file path for its images, as many do on newer Android. */
    public static class PathlessGallery extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query gets a single row with null in the requested column, so a path lookup finds
         * null instead of a file path.
         */
        @Override public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor images = new android.database.MatrixCursor(projection);
            images.addRow(new Object[]{null});
            return images;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Writes are ignored; only the query and the type are used by the test.
         */
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aGalleryImageWithoutAFilePathKeepsTheForm() throws Exception {
        MaintenanceRequestActivity form = openForm();
        photoSources(form).findViewById(R.id.pickImageSourceGallery).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        // The provider is registered under the authority of the result's content uri before that
        // result is delivered.
        Robolectric.setupContentProvider(PathlessGallery.class, "gallery.example");
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.example/images/1")));
        await(() -> true);
        // An image with no file path leaves the form open.
        assertFalse(form.isFinishing());
    }
}
