/*
 * Replaces the stored passcode after checking two text fields. Both trimmed entries must be at
 * least four characters long and equal; otherwise the failing field is cleared, focused and given
 * an error message. On success the trimmed value is stored under AppPreferences.passcodeKey, a
 * toast confirms it, and NewPassCode is opened with CLEAR_TOP before this screen finishes. Back
 * marks leaving through ExitActivity before the default back handling.
 */
package com.brilalor.audiomanagervault.secretvault.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.brilalor.audiomanagervault.secretvault.R;
import com.brilalor.audiomanagervault.secretvault.folders.AppPreferences;
import com.brilalor.audiomanagervault.secretvault.ui.PermissionActivity;

public class ChangePasscode extends PermissionActivity {
    Button changeButton;
    EditText confirmPasscodeField;
    EditText newPasscodeField;
    AppPreferences prefs;

    public void onBackPressed() {
        ExitActivity.markLeaving();
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_passcode);
        this.newPasscodeField = (EditText) findViewById(R.id.edtNewpasscode);
        this.confirmPasscodeField = (EditText) findViewById(R.id.edtReenterNewpasscode);
        this.changeButton = (Button) findViewById(R.id.btnChangepasscode);
        this.prefs = AppPreferences.getInstance(this);
        this.changeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Length is checked after trimming, so " 12 " counts as 2 characters and fails,
                // while five or more characters pass.
                if (ChangePasscode.this.newPasscodeField.getText().toString().trim().length() < 4) {
                    ChangePasscode.this.newPasscodeField.setFocusable(true);
                    ChangePasscode.this.newPasscodeField.requestFocus();
                    ChangePasscode.this.newPasscodeField.setText("");
                    ChangePasscode.this.newPasscodeField.setError("Enter new 4 digit passcode");
                } else if (ChangePasscode.this.confirmPasscodeField.getText().toString().trim().length() < 4) {
                    ChangePasscode.this.confirmPasscodeField.setFocusable(true);
                    ChangePasscode.this.confirmPasscodeField.requestFocus();
                    ChangePasscode.this.confirmPasscodeField.setText("");
                    ChangePasscode.this.confirmPasscodeField.setError("Re-enter new 4 digit passcode");
                } else if (!ChangePasscode.this.newPasscodeField.getText().toString().trim().equals(ChangePasscode.this.confirmPasscodeField.getText().toString().trim())) {
                    ChangePasscode.this.confirmPasscodeField.setFocusable(true);
                    ChangePasscode.this.confirmPasscodeField.requestFocus();
                    ChangePasscode.this.confirmPasscodeField.setError("Passcode and confirm passcode not match");
                    ChangePasscode.this.confirmPasscodeField.setText("");
                } else {
                    // The trimmed text is what gets stored, so surrounding spaces are never part
                    // of the passcode.
                    ChangePasscode.this.prefs.putString(AppPreferences.passcodeKey, ChangePasscode.this.newPasscodeField.getText().toString().trim());
                    Toast.makeText(ChangePasscode.this, "Your passcode successfully changed", Toast.LENGTH_SHORT).show();
                    // CLEAR_TOP removes any activities above an existing NewPassCode in the task.
                    ChangePasscode.this.startActivity(new Intent(ChangePasscode.this.getApplicationContext(), NewPassCode.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    ChangePasscode.this.finish();
                }
            }
        });
        // The toolbar is set up through helpers on PermissionActivity.
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        setActionBarTitle("Reset Passcode");
    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }
}
