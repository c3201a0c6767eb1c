/*
 * Walks the move-in report under Robolectric, from the home screen's start button through the room
 * screens to the signed summary, against the fake backend. Helpers follow each started intent into
 * the next activity, find item rows by name, and read the report's rooms straight from the fake
 * server's state to check what the app saved. Photo tests write the camera's JPEG by hand and then
 * deliver the result, choosing when it arrives; one test holds AsyncTask's serial executor so the
 * upload runs only after the room screen is gone. Signature tests need native graphics because the
 * dialog compares the pad's pixels.
 */
package com.garberen.android.ui.moveinreport;

import static com.garberen.android.BackendRule.await;
import static com.garberen.android.BackendRule.holding;
import static com.garberen.android.BackendRule.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import androidx.appcompat.widget.Toolbar;

import com.garberen.android.Application;
import com.garberen.android.BackendRule;
import com.garberen.android.ui.moveinreport.summary.MoveInReportSummaryActivity;
import com.garberen.pennrosemanagementcontainer.R;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MoveInReportTest {
    @Rule public final BackendRule backend = new BackendRule();

    /** The activity that [from] starts next, once it has started one. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Peeking leaves the intent queued, so the get on the next line still finds it.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once if a different screen was started than the one expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The screen is built and resumed from the started intent, so it receives the app's
        // extras.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private Activity openFromHome() throws Exception {
        // Clicking start opens either the first room or the summary, depending on whether the
        // report is started; callers pass the returned home to next.
        backend.signIn("101");
        Activity home = backend.openHome();
        home.findViewById(R.id.moveInReportStartButton).performClick();
        return home;
    }

    /**
     * Reads the rooms straight from the fake server's state, so anything the app sent is visible;
     * index 0 is the first room.
     */
    private JsonObject room(int index) {
        return backend.server.state.resident("101").getAsJsonObject("move_in_report")
                .getAsJsonArray("move_in_report_rooms").get(index).getAsJsonObject();
    }

    private static String title(Activity room) {
        return ((Toolbar) room.findViewById(R.id.toolbar)).getTitle().toString();
    }

    /**
     * holding finds an item row in the room's list by its visible name.
     */
    private static View item(Activity room, String name) {
        return holding(room.findViewById(R.id.roomItemsRecycler), name);
    }

    /** Marks the walls of [room] with an issue and takes their photo: the camera's intent, its JPEG written. */
    private static Intent photograph(Activity room) throws Exception {
        // Only the camera permission is granted here.
        shadowOf(Application.getInstance()).grantPermissions(Manifest.permission.CAMERA);
        BackendRule.addCamera();
        // Toggling the issue on shows the row's issue text and photo grid.
        item(room, "Walls").findViewById(R.id.moveInReportItemToggle).performClick();
        ((EditText) item(room, "Walls").findViewById(R.id.moveInReportItemIssueText)).setText("Crack by the window");
        GridView photos = item(room, "Walls").findViewById(R.id.moveInReportItemImageGridView);
        // The grid's last cell is the one that adds a photo, and clicking it starts the capture
        // intent.
        await(() -> photos.getChildCount() > 0);
        photos.getChildAt(photos.getChildCount() - 1).performClick();
        Intent capture = shadowOf(room).getNextStartedActivity();
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The JPEG goes under files/move_in_report with the uri's last segment, which is where the
        // room screen reads it.
        try (FileOutputStream out = new FileOutputStream(new File(room.getFilesDir(), "move_in_report/" + output.getLastPathSegment()))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The capture is returned without its result, so each caller chooses when the result
        // arrives.
        return capture;
    }

    @Test
    public void walksTheRoomsMarkingIssuesDuplicatingAndSkipping() throws Exception {
        // The first room is the kitchen, which has no skip button.
        MoveInReportRoomActivity kitchen = next(openFromHome(), MoveInReportRoomActivity.class);
        assertEquals("Kitchen", title(kitchen));
        assertEquals(View.GONE, kitchen.findViewById(R.id.skipRoomButton).getVisibility());
        // An issue toggled on with no text blocks leaving: an incomplete-issue dialog shows and
        // the room stays not completed.
        item(kitchen, "Oven").findViewById(R.id.moveInReportItemToggle).performClick();
        kitchen.findViewById(R.id.nextRoomButton).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Incomplete issue"));
        assertFalse(room(0).get("completed").getAsBoolean());
        // Dismissing the dialog leaves the same room on screen.
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) item(kitchen, "Oven").findViewById(R.id.moveInReportItemIssueText)).setText("Scratched door");
        kitchen.findViewById(R.id.nextRoomButton).performClick();
        // With the text filled, next saves the room as completed, finishes it and opens the next
        // room.
        MoveInReportRoomActivity bedroom = next(kitchen, MoveInReportRoomActivity.class);
        assertTrue(kitchen.isFinishing() && room(0).get("completed").getAsBoolean());
        // Index 1 of the kitchen's items is the oven; index 0 is the walls, as the photo test
        // reads.
        JsonObject oven = room(0).getAsJsonArray("move_in_report_items").get(1).getAsJsonObject();
        assertEquals("Scratched door", oven.get("issue_text").getAsString());
        assertTrue(oven.get("has_issue").getAsBoolean());

        assertEquals("Bedroom 1", title(bedroom));
        // Duplicate opens a copy of the room named with the next number.
        bedroom.findViewById(R.id.duplicateRoomButton).performClick();
        MoveInReportRoomActivity copy = next(bedroom, MoveInReportRoomActivity.class);
        assertEquals("Bedroom 2", title(copy));
        copy.findViewById(R.id.nextRoomButton).performClick();

        MoveInReportRoomActivity balcony = next(copy, MoveInReportRoomActivity.class);
        assertEquals("Balcony", title(balcony));
        // Unlike the kitchen, this room shows the skip button; skipping leads to the summary and
        // marks room 3 as skipped.
        assertEquals(View.VISIBLE, balcony.findViewById(R.id.skipRoomButton).getVisibility());
        balcony.findViewById(R.id.skipRoomButton).performClick();
        next(balcony, MoveInReportSummaryActivity.class);
        assertTrue(room(3).get("skipped").getAsBoolean());
        // Rooms 1 and 2 count as completed after a plain next with no issues.
        assertTrue(room(1).get("completed").getAsBoolean() && room(2).get("completed").getAsBoolean());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the upload re-encodes the camera's JPEG
    public void addsAndDeletesAnItemsPhotoThenSavesAndQuits() throws Exception {
        MoveInReportRoomActivity kitchen = next(openFromHome(), MoveInReportRoomActivity.class);
        Intent capture = photograph(kitchen);
        // Delivering the result starts the upload, which ends with the uploaded toast.
        shadowOf(kitchen).receiveResult(capture, Activity.RESULT_OK, null);
        await(() -> "Photo uploaded.".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject walls = room(0).getAsJsonArray("move_in_report_items").get(0).getAsJsonObject();
        // walls is a live object in the server state, so it reflects the later delete and save.
        assertEquals(1, walls.getAsJsonArray("attachments").size());

        GridView shown = item(kitchen, "Walls").findViewById(R.id.moveInReportItemImageGridView);
        // Two cells: the uploaded photo and the add cell.
        await(() -> shown.getChildCount() == 2);
        // Clicking the photo asks whether to delete it, and the positive button confirms.
        shown.performItemClick(shown.getChildAt(0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "Photo deleted.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, walls.getAsJsonArray("attachments").size());

        ((Toolbar) kitchen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save_and_quit, 0);
        await(kitchen::isFinishing);
        assertTrue(backend.server.state.resident("101").getAsJsonObject("move_in_report").get("started").getAsBoolean());
        assertEquals("Crack by the window", walls.get("issue_text").getAsString());
        assertFalse(room(0).get("completed").getAsBoolean());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the dialog compares the signature's pixels with a blank bitmap's
    public void theSummaryListsTheRoomsAndSigningFinalizesTheReport() throws Exception {
        // A started report makes the start button open the summary directly.
        backend.server.state.resident("101").getAsJsonObject("move_in_report").addProperty("started", true);
        // Room 2 is marked skipped, so the summary lists it with the skipped suffix.
        room(2).addProperty("skipped", true);
        MoveInReportSummaryActivity summary = next(openFromHome(), MoveInReportSummaryActivity.class);
        await(() -> texts(summary.findViewById(R.id.roomsRecycler)).contains("Balcony (skipped)"));
        assertTrue(texts(summary.findViewById(R.id.roomsRecycler)).containsAll(java.util.Arrays.asList("Kitchen", "Bedroom 1")));

        summary.findViewById(R.id.sign_and_submit_button).performClick();
        // The signature views belong to a dialog, so they can be found only after it shows.
        await(() -> summary.findViewById(R.id.signaturePad) != null);
        View submit = summary.findViewById(R.id.submitSignature);
        CheckBox agree = summary.findViewById(R.id.checkboxAgree);
        agree.setChecked(true);
        // Submit needs both the ticked agreement and a drawn signature.
        assertFalse("no signature yet", submit.isEnabled());
        BackendRule.sign(summary.findViewById(R.id.signaturePad));
        // sign draws on the pad, and submit is enabled once its pixels differ from a blank bitmap.
        await(submit::isEnabled);
        agree.setChecked(false);
        // Unticking the agreement disables submit again even with a signature drawn.
        assertFalse("the agreement is unticked", submit.isEnabled());
        agree.setChecked(true);
        submit.performClick();
        await(summary::isFinishing);
        assertEquals("Move In checklist signed successfully", ShadowToast.getTextOfLatestToast());
        // Signing removes the report from the resident and stores the signature among the server's
        // photos.
        assertFalse(backend.server.state.resident("101").has("move_in_report"));
        assertTrue(backend.server.state.photos.containsKey("signature-mir1"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the upload re-encodes the camera's JPEG
    public void aPhotoStillUploadsWhenTheRoomIsLeftBeforeItsUploadRuns() throws Exception {
        Activity home = openFromHome();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        // The controller is kept here so the activity can be taken through pause, stop and
        // destroy.
        ActivityController<MoveInReportRoomActivity> kitchen =
                Robolectric.buildActivity(MoveInReportRoomActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        Intent capture = photograph(kitchen.get());
        CountDownLatch busy = new CountDownLatch(1); // an earlier task holds AsyncTask's serial executor
        // This task runs first on the serial executor and blocks it, so the photo upload queued
        // behind it cannot start until countDown.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        try {
            // The result and save-and-quit both happen while the upload waits, and the activity is
            // destroyed before the upload runs.
            shadowOf(kitchen.get()).receiveResult(capture, Activity.RESULT_OK, null);
            ((Toolbar) kitchen.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save_and_quit, 0);
            await(kitchen.get()::isFinishing);
            kitchen.pause().stop().destroy();
        } finally {
            // Released in finally so a failed assertion does not leave the executor blocked for
            // other tests.
            busy.countDown();
        }
        // The upload still completes and is stored after the screen is gone.
        await(() -> "Photo uploaded.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, room(0).getAsJsonArray("move_in_report_items").get(0).getAsJsonObject().getAsJsonArray("attachments").size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the dialog compares the signature's pixels with a blank bitmap's
    public void aSignatureTheServerRefusesIsReported() throws Exception {
        backend.server.state.resident("101").getAsJsonObject("move_in_report").addProperty("started", true);
        MoveInReportSummaryActivity summary = next(openFromHome(), MoveInReportSummaryActivity.class);
        summary.findViewById(R.id.sign_and_submit_button).performClick();
        await(() -> summary.findViewById(R.id.signaturePad) != null);
        View submit = summary.findViewById(R.id.submitSignature);
        ((CheckBox) summary.findViewById(R.id.checkboxAgree)).setChecked(true);
        BackendRule.sign(summary.findViewById(R.id.signaturePad));
        await(submit::isEnabled);
        backend.server.state.resident("101").remove("move_in_report"); // finalized meanwhile: the server answers 404
        submit.performClick();
        // The refusal shows an error toast and the summary stays open.
        await(() -> "Error signing checklist".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(summary.isFinishing());
    }

    @Test
    public void anIssueToggledOffAndOnAgainShowsNoOldText() throws Exception {
        MoveInReportRoomActivity kitchen = next(openFromHome(), MoveInReportRoomActivity.class);
        View walls = item(kitchen, "Walls");
        EditText issue = walls.findViewById(R.id.moveInReportItemIssueText);
        // Toggling the issue off and back on must clear the text typed before.
        walls.findViewById(R.id.moveInReportItemToggle).performClick();
        issue.setText("Crack by the window");
        walls.findViewById(R.id.moveInReportItemToggle).performClick();
        walls.findViewById(R.id.moveInReportItemToggle).performClick();
        assertEquals("", issue.getText().toString());
    }
}
