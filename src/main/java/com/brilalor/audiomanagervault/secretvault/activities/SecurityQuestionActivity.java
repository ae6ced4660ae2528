/*
 * Lets the user pick a security question and store an answer, plus a recovery email, in
 * AppPreferences. The question index is saved whenever the spinner selection changes. Answer and
 * email are saved only by the Submit button or the keyboard's Done action, which share the same
 * checks. When opened with the FromSetting extra, the screen shows an Up button and simply closes
 * after saving; otherwise it also opens HomeActivity when the agreement preference is set.
 */
package com.brilalor.audiomanagervault.secretvault.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.brilalor.audiomanagervault.secretvault.R;
import com.brilalor.audiomanagervault.secretvault.folders.AppPreferences;
import com.brilalor.audiomanagervault.secretvault.ui.BaseActivity;

public class SecurityQuestionActivity extends BaseActivity {

    Spinner questionSpinner;
    Button btnSubmit;
    EditText answerEditText;
    TextView recoveryMailView;
    Toolbar toolbar;
    AppPreferences prefs;
    /**
     * Set when the screen is launched with the FromSetting extra; decides whether saving can lead
     * to HomeActivity.
     */
    boolean fromSettings = false;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_question);
        toolbar = findViewById(R.id.toolbar);
        recoveryMailView = findViewById(R.id.edtRecoveryMail);
        prefs = AppPreferences.getInstance(this);
        setSupportActionBar(toolbar);
        if (getIntent().hasExtra("FromSetting")) {
            fromSettings = true;
            // getSupportActionBar returns the toolbar here because setSupportActionBar ran just
            // before.
            getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.activity_security_question);

        // Adapter over the security question array, using the custom spinner item layout
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter(SecurityQuestionActivity.this, R.layout.spinner_text_layout, getResources().getStringArray(R.array.sec_question));
        adapter.setDropDownViewResource(R.layout.spinner_text_layout);

        questionSpinner = findViewById(R.id.security_question_spinner);
        btnSubmit = findViewById(R.id.btn_security_question);
        answerEditText = findViewById(R.id.txtbx_security_question);


        questionSpinner.setAdapter(adapter);
        // Restores the stored question index; the listener set next writes each later selection
        // back.
        questionSpinner.setSelection(prefs.getInt(AppPreferences.securityQuestionKey));
        questionSpinner.setOnItemSelectedListener(new QuestionSelectedListener());

        answerEditText.setOnEditorActionListener(new AnswerEditorActionListener());

        btnSubmit.setOnClickListener(new SaveAnswerClickListener());


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up from the toolbar closes the screen, and the item is still passed on to the
        // superclass.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {

            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Submit button handler; AnswerEditorActionListener repeats the same checks and saves for the
     * keyboard.
     */
    final class SaveAnswerClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            // A blank or whitespace-only answer is rejected with an inline error and focus on the
            // field, and nothing is saved.
            if (answerEditText.getText().toString().trim().length() <= 0) {
                answerEditText.setFocusable(true);
                answerEditText.requestFocus();
                answerEditText.setError("Enter answer of question");
                return;
            }

            // Both values are trimmed; the email is stored without any check, even when empty.
            prefs.putString(AppPreferences.securityAnswerKey, answerEditText.getText().toString().trim());
            prefs.putString(AppPreferences.recoveryEmailKey, recoveryMailView.getText().toString().trim());

            // During first setup, HomeActivity opens only once the agreement preference is true;
            // the screen finishes either way.
            if (!fromSettings) {
                ExitActivity.clearSession();
                if (prefs.getBoolean(AppPreferences.agreementKey, false)) {
                    ExitActivity.clearSession();
                    Intent homeIntent = new Intent(getApplicationContext(), HomeActivity.class);
                    startActivity(homeIntent);

                }
            }
            finish();
        }
    }

    final class QuestionSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public final void onItemSelected(AdapterView parent, View view, int position, long id) {

            // Writes the position at once, so the question choice is saved even if no answer ever
            // is.
            prefs.putInt(AppPreferences.securityQuestionKey, position);
        }


        @Override
        public final void onNothingSelected(AdapterView parent) {
            // -1 is stored when the spinner reports no selection.
            prefs.putInt(AppPreferences.securityQuestionKey, -1);

        }





    }

    /**
     * Saves from the keyboard with the same checks and steps as SaveAnswerClickListener.
     */
    final class AnswerEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            boolean handled = false;
            // Only the Done action is handled. For other actions, and for a blank answer, the
            // listener returns false and leaves the event to the default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (answerEditText.getText().toString().trim().length() <= 0) {
                    answerEditText.setFocusable(true);
                    answerEditText.requestFocus();
                    answerEditText.setError("Enter answer of question");
                    return handled;
                }

                prefs.putString(AppPreferences.securityAnswerKey, answerEditText.getText().toString().trim());
                prefs.putString(AppPreferences.recoveryEmailKey, recoveryMailView.getText().toString().trim());
                if (!fromSettings &&
                        prefs.getBoolean(AppPreferences.agreementKey, false)) {
                    ExitActivity.clearSession();
                    Intent homeIntent = new Intent(getApplicationContext(), HomeActivity.class);

                    startActivity(homeIntent);

                }

                finish();
                handled = true;
                return handled;
            } else {
                return false;
            }
        }
    }

}
