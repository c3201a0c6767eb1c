/*
 * Shows a form where a resident requests an authorized entrant, with a name, company, entry dates,
 * an expiration date and acceptance of the terms. onCreate binds the views, starts the date picker
 * at tomorrow with a one-year range, and calls bindListeners. After that, every text change and
 * every checkbox toggle re-runs isFormValid to enable or disable the Submit menu item. Choosing
 * Submit hides the keyboard and sends an AuthorizedVisitorRequest built from the trimmed field
 * values and the picked date. A failure re-enables Submit. A success records the entrant in
 * preferences and shows a confirmation.
 */
package com.garberen.android.ui.authorizedentrants;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garberen.android.AppPreferences;
import com.garberen.android.Application;
import com.garberen.android.model.Visitor;
import com.garberen.android.network.SnackbarErrorListener;
import com.garberen.android.network.CachedApiRequest;
import com.garberen.android.network.visitors.AuthorizedVisitorRequest;
import com.garberen.android.ui.home.myunit.HomeScreenActivity;
import com.garberen.android.ui.views.DatePickerView;
import com.garberen.android.ui.views.TopProgressBar;
import com.garberen.android.util.BaseActivity;
import com.garberen.pennrosemanagementcontainer.R;

import java.util.Calendar;

import org.threeten.bp.LocalDate;

import org.json.JSONObject;

public class NewAuthorizedEntrantActivity extends BaseActivity {

    /**
     * Set only in onCreateOptionsMenu. Until then it is null, and setSubmitEnabled ignores any
     * call.
     */
    private Menu menu;

    private EditText nameEdit;
    private EditText companyEdit;
    private EditText entryDatesEdit;
    private CheckBox termsCheckBox;
    private DatePickerView expirationDatePicker;
    private View coordinatorLayout;
    private ScrollView scrollView;
    private TopProgressBar loadingIndicator;

    /**
     * All three text fields must be non-empty after trimming and the terms box must be ticked, so
     * a name made only of spaces counts as empty.
     */
    private boolean isFormValid() {
        return !TextUtils.isEmpty(getName())
                && !TextUtils.isEmpty(getCompany())
                && !TextUtils.isEmpty(getEntryDates())
                && isTermsAccepted();
    }

    private String getName() {
        return nameEdit.getText().toString().trim();
    }

    private boolean isTermsAccepted() {
        return termsCheckBox.isChecked();
    }

    private String getCompany() {
        return companyEdit.getText().toString().trim();
    }

    private String getEntryDates() {
        return entryDatesEdit.getText().toString().trim();
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, NewAuthorizedEntrantActivity.class);
    }

    private Visitor buildRequest() {
        LocalDate currentDate = expirationDatePicker.getCurrentDate();
        Calendar expiresAtCalendar = Calendar.getInstance();
        // LocalDate months run 1 to 12 while Calendar months run 0 to 11, so March (3) becomes
        // Calendar month 2. Only the year, month and day are set, so the hour, minute and second
        // keep the current time of day.
        expiresAtCalendar.set(currentDate.getYear(), currentDate.getMonthValue() - 1, currentDate.getDayOfMonth());
        return new Visitor(getName(), getCompany(), getEntryDates(), expiresAtCalendar, isTermsAccepted());
    }

    /**
     * Does nothing when no view has focus or when the input method service is unavailable.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Only gaining focus scrolls the form to its bottom; losing focus has no effect.
     */
    private void onEntryDatesFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        }
    }

    private void onTermsLinkClick(View view) {
        showTermsDialog();
    }

    /**
     * Toggling the box also hides the keyboard. The whole form is re-validated, so ticking the box
     * enables Submit only if the text fields are filled too.
     */
    private void onTermsCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        hideKeyboard();
        if (isFormValid()) {
            setSubmitEnabled(true);
        } else {
            setSubmitEnabled(false);
        }
    }

    private void showTermsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Reads the terms from the building held by the Application singleton each time the dialog
        // opens.
        final String terms = Application.getInstance().getBuilding().getAuthorizedEntrantsTerms();
        // This local scrollView is the dialog's own inflated layout and hides the form's field of
        // the same name inside this method.
        final ScrollView scrollView =  (ScrollView) View.inflate(this, R.layout.terms_and_conditions, null);
        final TextView termsView = scrollView.findViewById(R.id.terms_and_conditions_text);
        termsView.setText(terms);
        builder.setView(scrollView);
        builder.setNegativeButton(getString(R.string.close), (DialogInterface dialog, int which) -> {
            dialog.dismiss();
        });
        builder.show();
    }

    /**
     * Looks up the Submit item on every call; before the menu exists the call is ignored.
     */
    private void setSubmitEnabled(boolean isEnabled) {
        if (menu != null) {
            menu.findItem(R.id.action_submit).setEnabled(isEnabled);
        }
    }

    private void bindListeners() {
        // Enable/disable the Submit button based on the text fields.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                setSubmitEnabled(isFormValid());
            }
        };

        // One watcher is shared by all three fields, because validity depends on all of them
        // together.
        nameEdit.addTextChangedListener(watcher);
        companyEdit.addTextChangedListener(watcher);
        entryDatesEdit.addTextChangedListener(watcher);

        // Scroll to the bottom of the form when the entry dates edit gains focus.
        entryDatesEdit.setOnFocusChangeListener((view, hasFocus) -> {
            onEntryDatesFocusChanged(view, hasFocus);
        });

        // Enable/disable the Submit button based on the terms and conditions checkbox.
        termsCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onTermsCheckedChanged(buttonView, isChecked);
        });

        // Show the terms and conditions dialog on click.
        View termsLink = findViewById(R.id.view_terms_and_conditions_link);
        // If the link view is missing from the layout, no click handler is attached and the terms
        // can't be opened from it.
        if (termsLink != null) {
            termsLink.setOnClickListener(v -> onTermsLinkClick(v));
        }
    }

    /**
     * Progress is shown and Submit disabled before sending, so repeated taps can't send duplicate
     * requests while one is pending.
     */
    private void submitRequest() {
        loadingIndicator.show();

        setSubmitEnabled(false);

        new AuthorizedVisitorRequest(buildRequest(), new SnackbarErrorListener(coordinatorLayout, R.string.error_submitting_authorized_entrant_request) {
            @Override
            public void onFailure(Integer statusCode, String errorMessage, CachedApiRequest request, JSONObject response) {
                // After the superclass reports the error, the indicator is hidden and Submit is
                // re-enabled so the resident can retry.
                super.onFailure(statusCode, errorMessage, request, response);
                loadingIndicator.hide();
                setSubmitEnabled(true);
            }

            @Override
            public void onSuccess(JSONObject response) {
                // On success Submit stays disabled and the activity stays open. The preference
                // records that the resident has an authorized entrant.
                loadingIndicator.hide();
                AppPreferences.setResidentAuthorizedEntrant(true);
                Application.showMessage(NewAuthorizedEntrantActivity.this, R.string.msg_authorized_entrant_request_submitted);
            }
        }).fetch();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_authorized_entrant);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        coordinatorLayout = findViewById(R.id.coordinator_layout);
        scrollView = findViewById(R.id.scroll_view);
        nameEdit = findViewById(R.id.name_edittext);
        companyEdit = findViewById(R.id.company_edittext);
        entryDatesEdit = findViewById(R.id.entry_dates_edittext);
        termsCheckBox = findViewById(R.id.terms_and_conditions_checkbox);
        expirationDatePicker = findViewById(R.id.newAuthorizedEntrantExpirationDate);

        // The expiration starts at tomorrow and can be picked from tomorrow up to one year after
        // tomorrow.
        LocalDate tomorrow = LocalDate.now().plusDays(1L);
        expirationDatePicker.setCurrentDate(tomorrow);
        expirationDatePicker.setDateRangeLimit(tomorrow, tomorrow.plusYears(1L));

        // The progress bar is created in code rather than found in the layout, and it is aligned
        // to the bottom.
        loadingIndicator = new TopProgressBar(this);
        loadingIndicator.setGravity(Gravity.BOTTOM);

        bindListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Keeps the menu so the listeners can toggle the Submit item later.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_submit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up starts the home screen explicitly and finishes this activity, discarding whatever was
        // entered in the form.
        if (id == android.R.id.home) {
            startActivity(HomeScreenActivity.createIntent(this));
            finish();
            return true;
        } else if (id == R.id.action_submit) {
            // The form is not re-validated here; the enabled state of the Submit item is the only
            // guard against sending an incomplete request.
            hideKeyboard();
            submitRequest();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getTrackingName() {
        return "Create Authorized Entrant";
    }
}
