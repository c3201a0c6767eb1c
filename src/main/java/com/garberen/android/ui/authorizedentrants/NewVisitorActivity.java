/*
 * Shows a form for announcing a visitor or delivery, with a name, a delivery checkbox and a choice
 * of whether to meet in the lobby. Typing in the name field re-checks isFormValid, which enables
 * Submit only when the trimmed name is non-empty; the checkbox and radio group never affect
 * validity. Submit clears focus, hides the keyboard and sends a DeliveryVisitorRequest carrying a
 * Guest built from the current inputs. A failure re-enables Submit, and a success only hides the
 * progress bar and shows a confirmation.
 */
package com.garberen.android.ui.authorizedentrants;

import android.content.Context;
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
import android.widget.EditText;
import android.widget.RadioGroup;

import com.garberen.android.Application;
import com.garberen.android.model.Guest;
import com.garberen.android.network.SnackbarErrorListener;
import com.garberen.android.network.CachedApiRequest;
import com.garberen.android.network.visitors.DeliveryVisitorRequest;
import com.garberen.android.ui.home.myunit.HomeScreenActivity;
import com.garberen.android.ui.views.TopProgressBar;
import com.garberen.android.util.BaseActivity;
import com.garberen.pennrosemanagementcontainer.R;

import org.json.JSONObject;

public class NewVisitorActivity extends BaseActivity {

    /**
     * Set in onCreateOptionsMenu; while it is null, setSubmitEnabled does nothing.
     */
    private Menu menu;

    private EditText nameEdit;
    private CheckBox deliveryCheckBox;
    private RadioGroup meetInLobbyGroup;
    private View coordinatorLayout;
    private TopProgressBar loadingIndicator;

    private boolean isFormValid() {
        return !TextUtils.isEmpty(getName());
    }

    private String getName() {
        return nameEdit.getText().toString().trim();
    }

    private boolean isDelivery() {
        return deliveryCheckBox.isChecked();
    }

    /**
     * True only when the lobby radio button is the checked one. Any other selection, or no
     * selection, gives false.
     */
    private boolean isMeetInLobby() {
        return meetInLobbyGroup.getCheckedRadioButtonId() == R.id.meet_in_lobby;
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, NewVisitorActivity.class);
    }

    /**
     * The name is trimmed, and the delivery and lobby values are read at the moment of submission.
     */
    private Guest buildVisitor() {
        return new Guest(getName(), isDelivery(), isMeetInLobby());
    }

    private void setSubmitEnabled(boolean isEnabled) {
        if (menu != null) {
            menu.findItem(R.id.action_submit).setEnabled(isEnabled);
        }
    }

    /**
     * Tapping the delivery label forwards a click to the checkbox, toggling it just as a tap on
     * the box would.
     */
    private void onDeliveryTextClick(View view) {
        deliveryCheckBox.performClick();
    }

    private void bindListeners() {
        // Enable/disable the Submit button based on the name field.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                setSubmitEnabled(isFormValid());
            }
        });

        View deliveryText = findViewById(R.id.delivery_text);
        // If the label is absent from the layout, it gets no click handler and only the checkbox
        // itself toggles delivery.
        if (deliveryText != null) {
            deliveryText.setOnClickListener(v -> onDeliveryTextClick(v));
        }
    }

    /**
     * Progress is shown and Submit disabled before sending, so a second tap can't send another
     * request while one is pending.
     */
    private void submitRequest() {
        loadingIndicator.show();

        setSubmitEnabled(false);

        new DeliveryVisitorRequest(buildVisitor(), new SnackbarErrorListener(coordinatorLayout, R.string.error_submitting_visitor_request) {
            @Override
            public void onFailure(Integer statusCode, String errorMessage, CachedApiRequest request, JSONObject response) {
                // After the superclass reports the error, the indicator is hidden and Submit is
                // re-enabled to allow a retry.
                super.onFailure(statusCode, errorMessage, request, response);
                loadingIndicator.hide();
                setSubmitEnabled(true);
            }

            @Override
            public void onSuccess(JSONObject response) {
                // On success Submit stays disabled and the activity stays open; only the
                // confirmation message is shown.
                loadingIndicator.hide();
                Application.showMessage(NewVisitorActivity.this, R.string.msg_visitor_request_submitted);
            }
        }).fetch();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_visitors);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        coordinatorLayout = findViewById(R.id.coordinator_layout);
        nameEdit = findViewById(R.id.name_edittext);
        deliveryCheckBox = findViewById(R.id.delivery_checkbox);
        meetInLobbyGroup = findViewById(R.id.meet_in_lobby_radio_group);

        loadingIndicator = new TopProgressBar(this);
        loadingIndicator.setGravity(Gravity.BOTTOM);

        bindListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_submit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Up starts the home screen explicitly and finishes this activity, dropping the form's
            // contents.
            startActivity(HomeScreenActivity.createIntent(this));
            finish();
            return true;
        } else if (id == R.id.action_submit) {
            // Focus is cleared before the keyboard is hidden, so no field keeps the cursor. When
            // no view has focus, both steps are skipped and the request is sent anyway.
            View view = getCurrentFocus();
            if (view != null) {
                view.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            submitRequest();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getTrackingName() {
        return "Create Visitor";
    }
}
