/*
 * Gates entry to the vault behind a numeric passcode, with an optional fingerprint scan running
 * alongside it. onCreate reads the stored passcode and, when fingerprint use is enabled on API 23
 * or higher, starts a scan through FingerprintAuthenticator, which reports back through the
 * FingerprintListener methods here. A correct passcode and a recognized fingerprint lead to the
 * same navigation: ChangeDirActivity when the vault path exists, otherwise HomeActivity. The scan
 * is cancelled in onPause and started again in onResume, and the helper's cancellationSignal shows
 * whether a scan is already running.
 */
package com.brilalor.audiomanagervault.secretvault.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brilalor.audiomanagervault.secretvault.MyApplication;
import com.brilalor.audiomanagervault.secretvault.R;
import com.brilalor.audiomanagervault.secretvault.fingerprint.FingerprintAuthenticator;
import com.brilalor.audiomanagervault.secretvault.fingerprint.FingerprintListener;
import com.brilalor.audiomanagervault.secretvault.folders.AppPreferences;
import com.brilalor.audiomanagervault.secretvault.passcodeview.PasscodeView;
import com.brilalor.audiomanagervault.secretvault.ui.BaseActivity;

import java.io.File;

public class NewPassCode extends BaseActivity implements FingerprintListener {

    ImageView fingerprintImage;
    TextView forgetPasscodeView;

    TextView tipView;
    /**
     * Ends the session and closes every activity in this task instead of returning to a previous
     * screen.
     */
    @Override
    public void onBackPressed() {

        getApplicationContext();
        ExitActivity.clearSession();
        this.finishAffinity();
    }

    public void onClose(View view){
            onBackPressed();
    }



    /**
     * Passcode read from preferences when the screen is created; null or empty means none has been
     * set yet.
     */
    private String savedPasscode;

    /**
     * Stays null unless fingerprint use was enabled at creation on API 23 or higher; onResume
     * checks for null before using it.
     */
    private FingerprintAuthenticator fingerprintHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before setContentView, which is why it and the
        // fullscreen flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newpasscode);

        appPreferences.putBoolean(AppPreferences.dialogTooltipKey,true);
        savedPasscode = appPreferences.getString(AppPreferences.passcodeKey);
        // Fingerprint scanning needs API 23 or higher and the user's opt-in; otherwise the
        // app-wide fingerprint flag is turned off.
        if(Build.VERSION.SDK_INT > 22  && appPreferences.getBoolean(AppPreferences.useFingerprintKey, false)) {
            this.fingerprintHelper = FingerprintAuthenticator.create(this, this);
            FingerprintAuthenticator helper = this.fingerprintHelper;
            // restart a scan that is still running
            if (helper.cancellationSignal != null) {
                helper.cancel();
            }
            if (helper.isFingerprintReady(helper.context)) {
                FingerprintManager manager = (FingerprintManager) helper.context.getSystemService("fingerprint");
                // A null CryptoObject means the cipher could not be initialised; this is reported
                // as failure code 111, which onFailure below does not react to.
                FingerprintManager.CryptoObject cryptoObject = helper.initCipher() ? new FingerprintManager.CryptoObject(helper.cipher) : null;
                if (cryptoObject == null) {
                    helper.listener.onFailure(111);
                } else {
                    // The new CancellationSignal is kept on the helper so onPause can cancel this
                    // scan and onResume can tell that a scan is already running.
                    helper.cancellationSignal = new CancellationSignal();
                    manager.authenticate(cryptoObject, helper.cancellationSignal, 0, helper.new FingerprintCallback(), null);
                }
            }
        }else{
            MyApplication.fingerprintEnabled =false;
        }



        PasscodeView passcodeView = findViewById(R.id.passcodeView);

        tipView = passcodeView.findViewById(R.id.tv_input_tip);

        fingerprintImage = passcodeView.findViewById(R.id.fingureImage);

        passcodeView.findViewById(R.id.cross).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        forgetPasscodeView = passcodeView.findViewById(R.id.tvForgetPasscode);
        // With no stored passcode the view starts in type 0, the setup mode handled in
        // onPasscodeEntered.
        if(savedPasscode == null || savedPasscode.length() == 0) {
            passcodeView.passcodeType = 0;
        }
        // Hides the fingerprint icon on every device below API 23, where no scan is ever started.
        if((Build.MANUFACTURER.equalsIgnoreCase("Xiaomi") && Build.VERSION.SDK_INT < 23)|| Build.VERSION.SDK_INT < 23)
            fingerprintImage.setVisibility(View.GONE);






        passcodeView.listener = new PasscodeView.Listener() {
            @Override
            public void onWrongPasscode() {
                showToast("Wrong!!");

            }

            @Override
            public void onPasscodeEntered(String passcode) {


                // Type 0 saves the entry and type 1 compares it; any other type ignores the entry.
                // A saved or matched entry goes on to the navigation below.
                if (passcodeView.getPasscodeType() == 0) {
                    // first entry stores the passcode and switches the view to checking
                    appPreferences.putString(AppPreferences.passcodeKey,passcode);
                    for (int i = 0; i < passcode.length(); i++) {
                        char digit = passcode.charAt(i);
                        if (digit < '0' || digit > '9') {
                            throw new RuntimeException("must be number digit");
                        }
                    }
                    passcodeView.localPasscode = passcode;
                    passcodeView.passcodeType = 1;
                }else if (passcodeView.getPasscodeType() == 1)
                {
                    // The real passcode is checked before the fake one, so if both were equal the
                    // entry would count as the real one and isFakeMode would be false.
                    if((passcode.equals(appPreferences.getString(AppPreferences.passcodeKey)))){
                        MyApplication.isFakeMode=false;
                    }else if ((passcode.equals(appPreferences.getString(AppPreferences.fakePasscodeKey))))
                    {
                        MyApplication.isFakeMode=true;

                    }
                    else {
                        onWrongPasscode();
                        return;
                    }
                }
                else {
                    return;
                }

                // When the vault directory exists, the session is cleared and ChangeDirActivity
                // opens; otherwise HomeActivity opens with FROM_PASSCODE set to YES, marking that
                // it was reached from this screen.
                File file = new File(MyApplication.vaultPath);
                if (file.exists()) {

                    ExitActivity.clearSession();
                    Intent intent = new Intent(getApplicationContext(),ChangeDirActivity.class);
                    startActivity(intent);
                    finish();

                } else {
                    Intent homeIntent = new Intent(getApplicationContext(), HomeActivity.class);
                    homeIntent.putExtra("FROM_PASSCODE", "YES");
                    startActivityAndFinish(homeIntent, NewPassCode.this);
                }



            }
        };



        forgetPasscodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewPassCode.this, ForgetPasscodeActivity.class));
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels the scan under the same condition that started it in onCreate, so no scan is
        // left pending while the screen is paused.
        if(Build.VERSION.SDK_INT > 22  && appPreferences.getBoolean(AppPreferences.useFingerprintKey, false)) {
            fingerprintHelper.cancel();
        }
    }

    @Override
    public void onResume() {
        // On the first onResume after onCreate, the signal set there is still non-null, so the
        // check below does not start a second scan.
        super.onResume();
        // start again the scan that onPause cancelled
        if (fingerprintHelper != null && fingerprintHelper.cancellationSignal == null && fingerprintHelper.isFingerprintReady(this) && fingerprintHelper.initCipher()) {
            fingerprintHelper.cancellationSignal = new CancellationSignal();
            ((FingerprintManager) getSystemService("fingerprint")).authenticate(new FingerprintManager.CryptoObject(fingerprintHelper.cipher), fingerprintHelper.cancellationSignal, 0, fingerprintHelper.new FingerprintCallback(), null);
        }
    }



    @Override
    public void onAuthenticated() {
        // Brings the icon to full opacity and size over 500 ms, then navigates exactly as a
        // correct passcode does, leaving MyApplication.isFakeMode unchanged.
        fingerprintImage.animate().alpha(1).scaleX(1).scaleY(1).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);



                File file = new File(MyApplication.vaultPath);
                if (file.exists()) {

                    ExitActivity.clearSession();
                    Intent intent = new Intent(getApplicationContext(),ChangeDirActivity.class);
                    startActivity(intent);
                    finish();

                } else {
                    Intent homeIntent = new Intent(getApplicationContext(), HomeActivity.class);
                    homeIntent.putExtra("FROM_PASSCODE", "YES");
                    startActivityAndFinish(homeIntent, NewPassCode.this);
                }
            }
        }).start();

    }


    @Override
    public void onFailure(int errorCode) {
        // 100: the finger was not recognized
        if (errorCode == 100) {



            fingerprintImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.red_fingure));

            // Shakes the icon sideways with shrinking offsets, 25 then 15 then 6 pixels each way,
            // ending at 0, over one second.
            ObjectAnimator oa = ObjectAnimator.ofFloat(fingerprintImage, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).setDuration(1000);
            oa.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Once the shake ends, the normal finger icon replaces the red one.
                    fingerprintImage.setImageDrawable(ContextCompat.getDrawable(NewPassCode.this, R.drawable.setting_finger));

                    MyApplication.log("Fingerprint can not recognize");
                }
            });
            oa.start();
        }
    }

    @Override
    public void onHardwareMissing() {
        // Only clears the app-wide fingerprint flag; the stored preference is left as it is.
        MyApplication.fingerprintEnabled = false;
    }

    @Override
    public void onNoFingerprintEnrolled() {
        // Turns the stored preference off, so later onCreate and onPause calls skip fingerprint
        // handling.
        appPreferences.putBoolean(AppPreferences.useFingerprintKey, false);
    }


}
