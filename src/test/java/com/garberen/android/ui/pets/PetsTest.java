/*
 * Tests pet registration, editing and removal under Robolectric against the fake backend, reached
 * through the home screen's I-want-to menu. The pets screen hosts a navigation graph, so the
 * helpers wait for the graph's current fragment to be of the wanted type and have a view before
 * touching it. Results are checked in the fake server's pets list, found by name, and on the
 * reloaded list. The photo step goes through ImageSourceActivity, and the signature step needs
 * native graphics because it compares the pad's pixels.
 */
package com.garberen.android.ui.pets;

import static com.garberen.android.BackendRule.await;
import static com.garberen.android.BackendRule.holding;
import static com.garberen.android.BackendRule.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.garberen.android.AppPreferences;
import com.garberen.android.BackendRule;
import com.garberen.android.ui.home.iwantto.IWantToActivity;
import com.garberen.android.ui.home.myunit.HomeScreenActivity;
import com.garberen.android.ui.pets.edit.EditPetFragment;
import com.garberen.android.ui.pets.register.RegisterPetFragment;
import com.garberen.android.ui.pets.register.RegisterPetSignatureFragment;
import com.garberen.android.ui.sharedcomponents.ImageSourceActivity;
import com.garberen.pennrosemanagementcontainer.R;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PetsTest {
    @Rule public final BackendRule backend = new BackendRule();

    private PetsActivity pets;

    /**
     * Reaches pets through home's I-want-to button and the register-pet action, building each
     * activity from the intent its predecessor started.
     */
    private void openPets() throws Exception {
        backend.signIn("101");
        HomeScreenActivity home = backend.openHome();
        home.findViewById(R.id.iWantToFAB).performClick();
        IWantToActivity actions = Robolectric.buildActivity(IWantToActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        actions.findViewById(R.id.iWantToActionRegisterPet).performClick();
        pets = Robolectric.buildActivity(PetsActivity.class, shadowOf(actions).getNextStartedActivity()).setup().get();
    }

    /** The fragment that the pets graph shows, once it is of [type]. */
    private <T extends Fragment> T shown(Class<T> type) {
        // The current screen of the graph is the primary navigation fragment of the host's child
        // manager.
        NavHostFragment host = (NavHostFragment) pets.getSupportFragmentManager().findFragmentById(R.id.petsNavHost);
        // Waits until that fragment is of the type and has a view, so callers can use requireView
        // at once.
        await(() -> type.isInstance(host.getChildFragmentManager().getPrimaryNavigationFragment()) && host.getChildFragmentManager().getPrimaryNavigationFragment().getView() != null);
        return type.cast(host.getChildFragmentManager().getPrimaryNavigationFragment());
    }

    private ViewGroup list() {
        // The list counts as loaded once the recycler exists and the loading view is GONE.
        await(() -> pets.findViewById(R.id.petsListRecycler) != null && pets.findViewById(R.id.petsListLoading).getVisibility() == View.GONE);
        return pets.findViewById(R.id.petsListRecycler);
    }

    /**
     * Searches the server's pets by name and gives null when none matches, which callers use to
     * wait for a pet to be created.
     */
    private JsonObject pet(String name) {
        for (com.google.gson.JsonElement pet : backend.server.state.resident("101").getAsJsonArray("pets")) {
            if (pet.getAsJsonObject().get("name").getAsString().equals(name)) return pet.getAsJsonObject();
        }
        return null;
    }

    /**
     * Clicks the positive action of the latest dialog, which must be a MaterialDialog or the cast
     * fails.
     */
    private static void positive() {
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
    }

    @Test
    public void listsTheResidentsPets() throws Exception {
        openPets();
        View biscuit = holding(list(), "Biscuit");
        // The row shows the pet's date and status as text.
        assertTrue(texts(biscuit).containsAll(java.util.Arrays.asList("4/2/2019", "Approved")));
        // The list ends with a footer holding the register button.
        assertTrue(texts(list()).contains("Register a pet"));
        assertEquals(View.GONE, pets.findViewById(R.id.petsListEmptyView).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the signature step compares the pad's pixels with a blank bitmap's
    public void registersAPetWithItsPhotoAndSignature() throws Exception {
        openPets();
        shadowOf(pets.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        list().findViewById(R.id.petsListFooterButton).performClick();
        RegisterPetFragment form = shown(RegisterPetFragment.class);
        View submit = form.requireView().findViewById(R.id.registerPetFinishAndSubmit);
        ((CheckBox) form.requireView().findViewById(R.id.registerPetTermsAndConditionsAcceptedCheckbox)).setChecked(true);
        // Submitting without a name sets an error on that field and stays on the form.
        submit.performClick();
        assertEquals("Required", ((EditText) form.requireView().findViewById(R.id.petFormName)).getError());
        assertTrue(form.getParentFragmentManager().getPrimaryNavigationFragment() == form);

        form.requireView().findViewById(R.id.petFormPhoto).performClick();
        // The photo tap starts ImageSourceActivity for a result, and pickImage answers that
        // request.
        Intent pick = shadowOf(pets).getNextStartedActivityForResult().intent;
        assertEquals(ImageSourceActivity.class.getName(), pick.getComponent().getClassName());
        BackendRule.pickImage(pets, pick);
        ((EditText) form.requireView().findViewById(R.id.petFormName)).setText("Mochi");
        ((Spinner) form.requireView().findViewById(R.id.petFormSpecie)).setSelection(4);
        ((EditText) form.requireView().findViewById(R.id.petFormOtherText)).setText("Rabbit");
        ((EditText) form.requireView().findViewById(R.id.petFormBreed)).setText("Lop");
        // the photo is encoded off the main thread after its preview shows; the registration takes it once encoded
        java.lang.reflect.Field photo = RegisterPetFragment.class.getDeclaredField("photoBase64");
        // photoBase64 is private, so it is read by reflection; waiting until it is set makes
        // submit include the photo.
        photo.setAccessible(true);
        await(() -> { try { return photo.get(form) != null; } catch (IllegalAccessException e) { throw new AssertionError(e); } });
        submit.performClick();

        // Submitting a complete form moves to the signature step.
        RegisterPetSignatureFragment signature = shown(RegisterPetSignatureFragment.class);
        View sign = signature.requireView().findViewById(R.id.submitSignature);
        ((CheckBox) signature.requireView().findViewById(R.id.checkboxAgree)).setChecked(true);
        // Sign stays disabled until the pad holds a signature.
        assertFalse(sign.isEnabled());
        BackendRule.sign(signature.requireView().findViewById(R.id.signaturePad));
        await(sign::isEnabled);
        sign.performClick();

        // Registration is asynchronous, so the test waits for the pet to appear on the server.
        await(() -> pet("Mochi") != null);
        JsonObject mochi = pet("Mochi");
        assertEquals("other", mochi.get("species").getAsString());
        assertEquals("Rabbit", mochi.get("other_text").getAsString());
        // The photo url ends in photos/pet- plus the new id, and the signature is stored as
        // signature-pet- plus the same id.
        assertTrue(mochi.get("photo_url").getAsString().endsWith("photos/pet-" + mochi.get("id").getAsString()));
        assertTrue(backend.server.state.photos.containsKey("signature-pet-" + mochi.get("id").getAsString()));
        await(() -> texts(list()).contains("Mochi"));
        assertEquals("Your pet was registered.", ShadowToast.getTextOfLatestToast());
        // A preference records that the resident has registered a pet.
        assertTrue(AppPreferences.getResidentPetRegistered());
    }

    @Test
    public void editsAPetAndAsksBeforeDroppingChanges() throws Exception {
        openPets();
        holding(list(), "Biscuit").findViewById(R.id.petsListItemEdit).performClick();
        EditPetFragment edit = shown(EditPetFragment.class);
        EditText name = edit.requireView().findViewById(R.id.petFormName);
        await(() -> name.getText().toString().equals("Biscuit"));
        // Back with no edits returns to the list without a dialog.
        pets.onBackPressed();
        list();
        assertNull("no changes, no question", ShadowDialog.getLatestDialog());

        holding(list(), "Biscuit").findViewById(R.id.petsListItemEdit).performClick();
        EditPetFragment again = shown(EditPetFragment.class);
        EditText renamed = again.requireView().findViewById(R.id.petFormName);
        await(() -> renamed.getText().toString().equals("Biscuit"));
        // After an edit, back asks before discarding the change.
        renamed.setText("Biscuit Jr.");
        pets.onBackPressed();
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Your changes will be lost."));
        // Dismissing keeps the edit screen, whose save button then sends the new name.
        ShadowDialog.getLatestDialog().dismiss();
        again.requireView().findViewById(R.id.editPetSaveButton).performClick();
        await(() -> texts(list()).contains("Biscuit Jr."));
        // Saving a new name keeps the species.
        assertEquals("dog", pet("Biscuit Jr.").get("species").getAsString());
    }

    @Test
    public void removesAPetAfterConfirmationLeavingTheEmptyState() throws Exception {
        openPets();
        holding(list(), "Biscuit").findViewById(R.id.petsListItemEdit).performClick();
        EditPetFragment edit = shown(EditPetFragment.class);
        // Remove asks for confirmation first.
        edit.requireView().findViewById(R.id.editPetRemoveButton).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Remove this pet?"));
        positive();
        // Removing the only pet shows the empty view, whose register button opens the form.
        await(() -> pets.findViewById(R.id.petsListEmptyView) != null && pets.findViewById(R.id.petsListEmptyView).getVisibility() == View.VISIBLE);
        assertEquals(0, backend.server.state.resident("101").getAsJsonArray("pets").size());
        pets.findViewById(R.id.petsListEmptyRegisterButton).performClick();
        shown(RegisterPetFragment.class);
    }

    @Test
    public void aPetGoneFromTheReloadedListLeavesItsEditScreenWithoutAsking() throws Exception {
        openPets();
        holding(list(), "Biscuit").findViewById(R.id.petsListItemEdit).performClick();
        EditPetFragment edit = shown(EditPetFragment.class);
        await(() -> ((EditText) edit.requireView().findViewById(R.id.petFormName)).getText().toString().equals("Biscuit"));
        // The pet is removed on the server only; the app learns of it when the list reloads.
        backend.server.state.resident("101").getAsJsonArray("pets").remove(0);
        // Reloads through the shared view model's repository, and waiting for a second GET makes
        // sure the reload reached the server.
        new androidx.lifecycle.ViewModelProvider(pets).get(PetsViewModel.class).getRepository().getPets();
        await(() -> java.util.Collections.frequency(backend.server.requests(), "GET /api/pets") == 2);
        // Back from an edit screen whose pet is gone returns to the list with no discard dialog.
        pets.onBackPressed();
        await(() -> pets.findViewById(R.id.petsListEmptyView) != null && pets.findViewById(R.id.petsListEmptyView).getVisibility() == View.VISIBLE);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void thePhotoSourceSheetStillOpensTheCameraOnceItsScreenIsRecreated() throws Exception {
        openPets();
        list().findViewById(R.id.petsListFooterButton).performClick();
        shown(RegisterPetFragment.class).requireView().findViewById(R.id.petFormPhoto).performClick();
        org.robolectric.android.controller.ActivityController<ImageSourceActivity> source =
                Robolectric.buildActivity(ImageSourceActivity.class, shadowOf(pets).getNextStartedActivityForResult().intent).setup();
        // recreate destroys and rebuilds the activity, as a configuration change does.
        source.recreate();
        await(() -> true);
        java.util.List<Fragment> sheets = source.get().getSupportFragmentManager().getFragments();
        // Exactly one sheet exists after recreation.
        assertEquals(1, sheets.size());
        shadowOf(pets.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        BackendRule.addCamera();
        // The camera button on the restored sheet still starts the capture intent.
        sheets.get(0).requireView().findViewById(R.id.pickImageSourceCamera).performClick();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(source.get()).getNextStartedActivityForResult().intent.getAction());
    }
}
