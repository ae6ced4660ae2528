/*
 * Lets the user toggle fingerprint unlock, open the passcode-change and security-question screens,
 * and store a fake passcode, all through the appPreferences inherited from BaseActivity. onCreate
 * binds each view once: the fingerprint switch writes every change straight to preferences, while
 * the fake passcode is written only by saveFakePasscode after its checks pass. The inherited
 * setupToolbar must run before setActionBarTitle, since the title is set on the action bar that
 * call installs.
 */
package com.brilalor.audiomanagervault.secretvault.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.brilalor.audiomanagervault.secretvault.R;
import com.brilalor.audiomanagervault.secretvault.folders.AppPreferences;
import com.brilalor.audiomanagervault.secretvault.ui.PermissionActivity;

/**
 * Vault settings, opened from Home: fingerprint unlock on/off, change passcode, the fake passcode
 * of the decoy vault and the security question.
 */
public class VaultSettingActivity extends PermissionActivity {
    CompoundButton fingerprintSwitch;
    EditText fakePasscodeField;
    EditText confirmFakePasscodeField;
    Button fakePasscodeButton;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vault_setting);
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        setActionBarTitle(getString(R.string.home_settings));

        this.fingerprintSwitch = (CompoundButton) findViewById(R.id.switchFingerprint);
        // A missing key reads as false, so fingerprint unlock starts off until the user turns it
        // on.
        this.fingerprintSwitch.setChecked(appPreferences.getBoolean(AppPreferences.useFingerprintKey, false));
        // The listener is attached after setChecked, so restoring the saved state does not write
        // it back to preferences.
        this.fingerprintSwitch.setOnCheckedChangeListener((button, checked) ->
                appPreferences.putBoolean(AppPreferences.useFingerprintKey, checked));

        findViewById(R.id.tvChangePasscode).setOnClickListener(view ->
                startActivity(new Intent(this, ChangePasscode.class)));
        findViewById(R.id.tvSecurityQuestion).setOnClickListener(view ->
                startActivity(new Intent(this, SecurityQuestionActivity.class).putExtra("FromSetting", true)));

        this.fakePasscodeField = (EditText) findViewById(R.id.edtFakePasscode);
        this.confirmFakePasscodeField = (EditText) findViewById(R.id.edtReenterFakePasscode);
        this.fakePasscodeButton = (Button) findViewById(R.id.btnFakePasscode);
        this.fakePasscodeButton.setOnClickListener(view -> saveFakePasscode());
    }

    // the same rules as ChangePasscode: four digits, entered twice alike
    private void saveFakePasscode() {
        // Both entries are trimmed before any check, so " 1234 " and "1234" count as the same
        // passcode.
        String passcode = this.fakePasscodeField.getText().toString().trim();
        String confirmation = this.confirmFakePasscodeField.getText().toString().trim();
        // The checks run in order and only the first failure is reported: a short first entry,
        // then a short confirmation, then a mismatch. Each failure clears the offending field and
        // focuses it. The length test is "at least four characters", so "1234" passes and "123"
        // fails.
        if (passcode.length() < 4) {
            this.fakePasscodeField.requestFocus();
            this.fakePasscodeField.setText("");
            this.fakePasscodeField.setError("Enter new 4 digit passcode");
        } else if (confirmation.length() < 4) {
            this.confirmFakePasscodeField.requestFocus();
            this.confirmFakePasscodeField.setText("");
            this.confirmFakePasscodeField.setError("Re-enter new 4 digit passcode");
        } else if (!passcode.equals(confirmation)) {
            this.confirmFakePasscodeField.requestFocus();
            this.confirmFakePasscodeField.setError("Passcode and confirm passcode not match");
            this.confirmFakePasscodeField.setText("");
        } else {
            // Saved only when both entries are long enough and equal; both fields are then emptied
            // so the passcode does not stay on screen.
            appPreferences.putString(AppPreferences.fakePasscodeKey, passcode);
            this.fakePasscodeField.setText("");
            this.confirmFakePasscodeField.setText("");
            showToast("Fake passcode set");
        }
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // The toolbar's up arrow closes this screen; the item is still passed on to the
            // superclass.
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
