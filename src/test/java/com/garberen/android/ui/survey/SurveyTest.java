/*
 * Drives the survey screens under Robolectric against the fake backend held by BackendRule. Each
 * test checks a question type's Next button, the back step or the outcome of submitting.
 * question() waits for a prompt and returns the newest question view. openMovingSurvey() and
 * choose() set up and answer questions the way a resident would. After the run the tests read the
 * fake server's state: the answers stored per resident and survey id, the requests made, and the
 * thanks toast or dialog shown.
 */
package com.garberen.android.ui.survey;

import static com.garberen.android.BackendRule.await;
import static com.garberen.android.BackendRule.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garberen.android.BackendRule;
import com.garberen.android.ui.home.myunit.HomeScreenActivity;
import com.garberen.pennrosemanagementcontainer.R;
import com.google.gson.JsonArray;
import com.trafi.ratingseekbar.RatingSeekBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SurveyTest {
    @Rule public final BackendRule backend = new BackendRule();

    private SurveyActivity survey;

    /** The question on screen, once it reads [text]. */
    private View question(String text) {
        // The new question may render after the click that asked for it, so this blocks until the
        // prompt text appears anywhere in the content.
        await(() -> texts(survey.findViewById(R.id.surveyContent)).contains(text));
        ViewGroup content = survey.findViewById(R.id.surveyContent);
        // The newest question is taken to be the last child of the content, so questions must be
        // appended in order.
        return content.getChildAt(content.getChildCount() - 1);
    }

    /** Signs the resident in, opens the moving survey "sv2" and returns its free-text question. */
    private View openMovingSurvey() throws Exception {
        backend.signIn("101");
        backend.openHome();
        // Starts the survey activity straight from its launcher intent instead of through the home
        // screen; setup() carries it through create, start and resume.
        survey = Robolectric.buildActivity(SurveyActivity.class, SurveyActivity.Launcher.createIntent(
                com.garberen.android.Application.getInstance(), "sv2")).setup().get();
        return question("Why are you moving?");
    }

    private static void choose(View question, String choice) {
        RadioGroup group = question.findViewById(R.id.surveyQuestionMultipleChoiceRadioGroup);
        for (int i = 0; i < group.getChildCount(); i++) {
            // Checks the button whose label matches exactly; if no label matches, nothing is
            // checked and the question's Next button stays as it was.
            if (((RadioButton) group.getChildAt(i)).getText().toString().equals(choice)) ((RadioButton) group.getChildAt(i)).setChecked(true);
        }
    }

    @Test
    public void takesASurveyByEachAnswersNextQuestionAndSubmitsIt() throws Exception {
        backend.signIn("101");
        HomeScreenActivity home = backend.openHome();
        home.findViewById(R.id.buttonStart).performClick();
        // Builds the activity that the home screen's start button launched, using the intent
        // Robolectric recorded.
        survey = Robolectric.buildActivity(SurveyActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The first screen is an introduction, passed with its start button rather than a Next
        // button.
        question("Tell us how we are doing.").findViewById(R.id.surveyStartButton).performClick();

        View yesNo = question("Do you like living here?");
        // A multiple-choice question's Next button starts disabled until a choice is made.
        assertFalse(yesNo.findViewById(R.id.surveyQuestionMultipleChoiceNextButton).isEnabled());
        choose(yesNo, "No");
        yesNo.findViewById(R.id.surveyQuestionMultipleChoiceNextButton).performClick();
        View freeText = question("What could we do better?");
        // Answering "No" led to the free-text question; going back and answering "Yes" leads
        // instead to the amenity question. The stored answers below have no q3, so the abandoned
        // branch is not submitted.
        survey.onBackPressed();
        View again = question("Do you like living here?");
        choose(again, "Yes");
        again.findViewById(R.id.surveyQuestionMultipleChoiceNextButton).performClick();

        View amenity = question("Which amenity do you use most?");
        choose(amenity, "Pool");
        amenity.findViewById(R.id.surveyQuestionMultipleChoiceNextButton).performClick();

        View events = question("Which events would you come to?");
        // Ticks the first and third boxes, which the stored answer records as the option ids
        // "parties" and "clubs".
        ViewGroup boxes = events.findViewById(R.id.surveyQuestionMultipleSelectCheckBoxLayout);
        ((CheckBox) boxes.getChildAt(0)).setChecked(true);
        ((CheckBox) boxes.getChildAt(2)).setChecked(true);
        assertTrue(events.findViewById(R.id.surveyQuestionMultipleSelectNextButton).isEnabled());
        events.findViewById(R.id.surveyQuestionMultipleSelectNextButton).performClick();

        View range = question("How likely are you to recommend us?");
        ((RatingSeekBar) range.findViewById(R.id.surveyQuestionRangeSeekBar)).setProgress(9);
        range.findViewById(R.id.surveyQuestionRangeNextButton).performClick();
        // Submitting the last question finishes the activity, and a toast thanks the resident.
        await(survey::isFinishing);
        assertEquals("Thanks for taking the survey!", ShadowToast.getTextOfLatestToast());

        // The survey started from home is stored under "sv1" in the resident's survey_answers, in
        // answer order.
        JsonArray answers = backend.server.state.resident("101").getAsJsonObject("survey_answers").getAsJsonArray("sv1");
        // Single choices and ratings are stored as "value"; multiple selections are stored as a
        // "selected_options" array of option ids.
        assertEquals("[{\"question_id\":\"q1\",\"value\":\"yes\"},{\"question_id\":\"q2\",\"value\":\"pool\"},"
                + "{\"question_id\":\"q4\",\"selected_options\":[\"parties\",\"clubs\"]},{\"question_id\":\"q5\",\"value\":\"9\"}]",
                answers.toString());
    }

    @Test
    public void aFreeTextQuestionsNextStaysOffUntilAnswered() throws Exception {
        View why = openMovingSurvey();
        // A free-text question's Next stays disabled while the input is empty, and becomes enabled
        // once text is typed.
        assertFalse(why.findViewById(R.id.surveyQuestionFreeTextNextButton).isEnabled());
        ((EditText) why.findViewById(R.id.surveyQuestionFreeTextInput)).setText("Closer to work");
        assertTrue(why.findViewById(R.id.surveyQuestionFreeTextNextButton).isEnabled());
        why.findViewById(R.id.surveyQuestionFreeTextNextButton).performClick();
        // This survey thanks the resident with a dialog instead of a toast, so the test waits for
        // that dialog before checking the server.
        await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        assertTrue(backend.server.state.resident("101").getAsJsonObject("survey_answers").has("sv2"));
        assertTrue(texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Thanks for telling us about your plans."));
    }

    @Test
    public void aSubmissionTheServerRefusesStaysOnTheQuestion() throws Exception {
        View why = openMovingSurvey();
        ((EditText) why.findViewById(R.id.surveyQuestionFreeTextInput)).setText("Closer to work");
        // The survey is withdrawn meanwhile: its submission is answered 404
        JsonArray surveys = backend.server.state.buildingOf(backend.server.state.resident("101"), null).getAsJsonArray("surveys");
        surveys.remove(server.State.byId(surveys, "sv2"));
        why.findViewById(R.id.surveyQuestionFreeTextNextButton).performClick();
        // Waits until OkHttp has no call in flight, so the 404 reply has been handled before the
        // test checks for its absence of effects.
        await(() -> com.garberen.android.network.Api.getInstance().okHttpClient().dispatcher().runningCallsCount() == 0);
        assertTrue(backend.server.requests().contains("POST /api/surveys/sv2/submit"));
        // A refused submission shows no thanks dialog and leaves the activity open.
        assertNull("no thanks dialog", org.robolectric.shadows.ShadowDialog.getLatestDialog());
        assertFalse(survey.isFinishing());
        // The question stays on screen with Next still enabled, so the resident can send again.
        assertTrue(question("Why are you moving?").findViewById(R.id.surveyQuestionFreeTextNextButton).isEnabled());
    }
}
