/*
 * Lets the user regain access by answering a stored security question. The spinner preselects the
 * question index saved in AppPreferences, and the typed answer is compared, ignoring case, with
 * the saved answer. Both the button click and the keyboard Done action run this check. Done
 * forwards to the button only when the answer already matches, so the click listener is where a
 * correct answer resets ExitActivity and opens ChangePasscode. Back starts NewPassCode instead of
 * returning to the previous screen.
 */
package com.brilalor.audiomanagervault.secretvault.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.brilalor.audiomanagervault.secretvault.R;
import com.brilalor.audiomanagervault.secretvault.folders.AppPreferences;
import com.brilalor.audiomanagervault.secretvault.ui.PermissionActivity;

public class ForgetPasscodeActivity extends PermissionActivity {
    Button answerButton;
    EditText answerField;
    AppPreferences passcodeStore;
    Spinner questionSpinner;
    Toolbar toolbar;

    /**
     * Super is not called, so back does not finish this screen here; it starts a NewPassCode
     * activity on top of it.
     */
    public void onBackPressed() {
        startActivity(new Intent(this, NewPassCode.class));
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_passcode);
        this.passcodeStore = AppPreferences.getInstance(this);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.answerField = (EditText) findViewById(R.id.txtbx_security_answer);
        this.answerButton = (Button) findViewById(R.id.btn_security_answer);
        this.questionSpinner = (Spinner) findViewById(R.id.spQuestionsForget);
        setupToolbar(this.toolbar);
        setActionBarTitle("Forget Passcode");
        this.answerField.setOnEditorActionListener(new AnswerEditorActionListener());
        this.answerButton.setOnClickListener(new AnswerClickListener());
        // The spinner rows come from the sec_question array, so the array order must match how the
        // index under securityQuestionKey was saved.
        ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.spinner_text_dialog, getResources().getStringArray(R.array.sec_question));
        adapter.setDropDownViewResource(R.layout.spinner_text_dialog);
        this.questionSpinner.setAdapter(adapter);
        this.questionSpinner.setSelection(this.passcodeStore.getInt(AppPreferences.securityQuestionKey));
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // android.R.id.home is the toolbar's up button.
        if (menuItem.getItemId() == android.R.id.home) {
            // After finish() the call still falls through to super, which returns the default
            // result.
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }

    final class AnswerClickListener implements View.OnClickListener {
        public final void onClick(View view) {
            // A blank or whitespace-only answer is cleared and flagged; for example, "   " trims
            // to length 0.
            if (answerField.getText().toString().trim().length() <= 0) {
                answerField.setText("");
                answerField.setError("Please enter answer");
            } else if (!answerField.getText().toString().equalsIgnoreCase(passcodeStore.getString(AppPreferences.securityAnswerKey))) {
                answerField.setText("");
                answerField.setError("Incorrect answer");
            } else if (answerField.getText().toString().equalsIgnoreCase(passcodeStore.getString(AppPreferences.securityAnswerKey))) {
                StringBuilder sb = new StringBuilder();
                sb.append("Your Passcode is :");
                sb.append(passcodeStore.getString(AppPreferences.passcodeKey));
                ExitActivity.reset();
                // With FLAG_ACTIVITY_CLEAR_TOP an existing ChangePasscode instance and
                // everything above it is reused rather than stacked again.
                startActivity(new Intent(getApplicationContext(), ChangePasscode.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        }
    }

    final class AnswerEditorActionListener implements TextView.OnEditorActionListener {
        public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // Returning false for other IME actions leaves them to the default keyboard handling.
            if (actionId != EditorInfo.IME_ACTION_DONE) {
                return false;
            }
            if (answerField.getText().toString().trim().length() <= 0) {
                answerField.setText("");
                answerField.setError("Please enter answer");
                // The blank answer is flagged here as it is in the click listener, but the event
                // is left unconsumed.
                return false;
            }
            // A wrong answer gets no error here, yet the event is still consumed. Only a matching
            // answer reaches the click listener, which checks it again before navigating.
            if (answerField.getText().toString().equalsIgnoreCase(passcodeStore.getString(AppPreferences.securityAnswerKey))) {
                answerButton.performClick();
            }
            return true;
        }
    }
}
