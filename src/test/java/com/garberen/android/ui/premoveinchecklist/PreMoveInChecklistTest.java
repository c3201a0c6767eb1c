package com.garberen.android.ui.premoveinchecklist;

import static com.garberen.android.BackendRule.await;
import static com.garberen.android.BackendRule.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.garberen.android.BackendRule;
import com.garberen.android.network.Api;
import com.garberen.android.ui.home.myunit.HomeScreenActivity;
import com.garberen.pennrosemanagementcontainer.R;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.State;

/**
 * The tall screen lets every section and child question lay out, because findViewByPosition
 * returns null for rows that are not laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PreMoveInChecklistTest {
    @Rule public final BackendRule backend = new BackendRule();

    /**
     * Set by start().
     */
    private PreMoveInSurveyActivity checklist;

    /** Opens the checklist from the home card. */
    private void start() throws Exception {
        backend.signIn("101");
        HomeScreenActivity home = backend.openHome();
        home.findViewById(R.id.buttonOpenChecklist).performClick();
        checklist = Robolectric.buildActivity(PreMoveInSurveyActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /**
     * Loaded means the progress text reads "... left" and section 1 is laid out.
     */
    private void open() throws Exception {
        start();
        await(() -> progress().contains("left") && section(1) != null);
    }

    private String progress() {
        TextView progress = checklist.findViewById(R.id.preMoveInChecklistProgress);
        // Empty until the progress view exists, so awaiting on it never throws.
        return progress == null ? "" : progress.getText().toString();
    }

    private View section(int position) {
        RecyclerView sections = checklist.findViewById(R.id.recyclerPreMoveInCheckList);
        return sections.getLayoutManager().findViewByPosition(position);
    }

    private View child(int section, int position) {
        RecyclerView children = section(section).findViewById(R.id.rvChildQuestions);
        return children.getLayoutManager().findViewByPosition(position);
    }

    /** The checklist as the home card gets it through users/current. */
    private com.google.gson.JsonObject checklist() {
        return backend.server.state.resident("101").getAsJsonObject("pre_movein_checklist");
    }

    /**
     * The answers as JSON text, for substring checks.
     */
    private String answers() {
        return checklist().get("answers").toString();
    }

    @Test
    public void showsTheSectionsWithTheEarlierAnswersAndTheProgress() throws Exception {
        open();
        assertTrue(texts(section(0)).contains("Have you set up electricity service?"));
        assertEquals(2, ((RecyclerView) section(0).findViewById(R.id.rvChildQuestions)).getAdapter().getItemCount());
        assertTrue(texts(section(1)).containsAll(java.util.Arrays.asList("Do you have renter's insurance?", "Policy number")));
        assertTrue(((CheckBox) section(1).findViewById(R.id.chPrimary)).isChecked());
        // A section's child questions stay hidden while its primary box is unchecked.
        assertEquals(View.GONE, section(0).findViewById(R.id.rvChildQuestions).getVisibility());
        assertEquals("POL-2291", ((EditText) child(1, 0).findViewById(R.id.preMoveInQuestionFreeTextInput)).getText().toString());
        // Two sections, one answered: "1 items left" and progress 1. Completing the other makes it
        // 2 and complete; unchecking one drops it back to 1.
        assertEquals("1 items left before June 01", progress());
        assertEquals(1, ((android.widget.ProgressBar) checklist.findViewById(R.id.preMoveInChecklistProgressStatus)).getProgress());
    }

    @Test
    public void aCompleteSectionIsPostedAndUncheckingOneWithdrawsIt() throws Exception {
        open();
        ((CheckBox) section(0).findViewById(R.id.chPrimary)).setChecked(true);
        await(() -> child(0, 1) != null);
        ((EditText) child(0, 0).findViewById(R.id.preMoveInQuestionFreeTextInput)).setText("City Power");
        // Gives the text change its chance to post, so the check below sees whether it did.
        await(() -> true);
        assertTrue("a section is posted only once complete", !answers().contains("City Power"));
        ((RadioButton) child(0, 1).findViewById(R.id.rbYes)).setChecked(true);
        await(() -> progress().equals("Your checklist is complete."));
        assertEquals("2", checklist().get("total_answered").getAsString());
        // The primary answer is sent as "yes" and the radio answer as "Yes".
        assertTrue(answers().contains("\"question_id\":\"pq2\",\"value\":\"City Power\"") && answers().contains("\"question_id\":\"pq3\",\"value\":\"Yes\"")
                && answers().contains("\"question_id\":\"pq1\",\"value\":\"yes\""));

        ((CheckBox) section(1).findViewById(R.id.chPrimary)).setChecked(false);
        await(() -> progress().equals("1 items left before June 01"));
        // Unchecking a section withdraws all of its children's answers.
        assertTrue(!answers().contains("pq4") && !answers().contains("pq5"));
        assertEquals("1", checklist().get("total_answered").getAsString());
    }

    @Test
    public void dismissingWhileTheServerIsDownLeavesTheChecklistOpen() throws Exception {
        open();
        backend.server.stop();
        // "[]" means no crash was recorded while the dismissal failed.
        assertEquals("[]", BackendRule.crashesDuring(() -> {
            checklist.findViewById(R.id.dismissPreMoveInChecklistText).performClick();
            DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
            // Waits until the failed call has been handled before checking the screen.
            await(() -> Api.getInstance().okHttpClient().dispatcher().runningCallsCount() == 0);
        }).toString());
        assertFalse(checklist.isFinishing());
    }

    @Test
    public void aSectionCompletedWhileTheServerIsDownShowsTheNetworkErrorAndCloses() throws Exception {
        open();
        ((CheckBox) section(0).findViewById(R.id.chPrimary)).setChecked(true);
        await(() -> child(0, 1) != null);
        ((EditText) child(0, 0).findViewById(R.id.preMoveInQuestionFreeTextInput)).setText("City Power");
        // The server is stopped before the last answer, so posting the completed section fails.
        backend.server.stop();
        ((RadioButton) child(0, 1).findViewById(R.id.rbYes)).setChecked(true);
        await(checklist::isFinishing);
        assertEquals(checklist.getString(R.string.network_error_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aChecklistWithAQuestionOfNoTypeCloses() throws Exception {
        JsonObject building = backend.server.state.buildingOf(backend.server.state.resident("101"), null);
        JsonObject survey = State.byId(building.getAsJsonArray("surveys"), checklist().get("survey_id").getAsString());
        // One question with a null type is enough to close the whole checklist.
        State.byId(survey.getAsJsonArray("questions"), "pq5").add("question_type", JsonNull.INSTANCE);
        start();
        await(checklist::isFinishing);
    }
}
