package com.brilalor.audiomanagervault.secretvault.passcodeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilalor.audiomanagervault.secretvault.R;

/**
 * The passcode screen's digit pad and entry display. A complete entry (four digits) is handed to
 * the listener, which decides whether it is right; the view itself rejects nothing.
 */
public class PasscodeView extends LinearLayout {

    /** Length of a passcode, the same four digits ChangePasscode asks for. */
    private static final int passcodeLength = 4;

    /** 0 = the entry sets a new passcode, 1 = the entry is checked. */
    public int passcodeType = 1;
    public String localPasscode;
    public Listener listener;

    private final StringBuilder entry = new StringBuilder();
    private final TextView tipView;
    private final TextView entryView;

    public interface Listener {
        void onWrongPasscode();

        void onPasscodeEntered(String passcode);
    }

    public PasscodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.passcode_view, this, true);
        tipView = findViewById(R.id.tv_input_tip);
        entryView = findViewById(R.id.tv_passcode);
        int[] digitIds = {R.id.number0, R.id.number1, R.id.number2, R.id.number3, R.id.number4,
                R.id.number5, R.id.number6, R.id.number7, R.id.number8, R.id.number9};
        for (int digit = 0; digit < digitIds.length; digit++) {
            final char key = (char) ('0' + digit);
            findViewById(digitIds[digit]).setOnClickListener(v -> addDigit(key));
        }
        findViewById(R.id.numberDelete).setOnClickListener(v -> {
            if (entry.length() > 0) {
                entry.deleteCharAt(entry.length() - 1);
                showEntry();
            }
        });
        showEntry();
    }

    public int getPasscodeType() {
        return passcodeType;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        showEntry();
    }

    private void addDigit(char digit) {
        entry.append(digit);
        if (entry.length() < passcodeLength) {
            showEntry();
            return;
        }
        String passcode = entry.toString();
        entry.setLength(0);
        showEntry();
        if (listener != null) {
            listener.onPasscodeEntered(passcode);
        }
        // the listener may have switched the type (a first entry sets the passcode)
        showEntry();
    }

    private void showEntry() {
        tipView.setText(passcodeType == 0 ? R.string.passcode_tip_set : R.string.passcode_tip_enter);
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < passcodeLength; i++) {
            dots.append(i < entry.length() ? '\u25CF' : '\u25CB');
        }
        entryView.setText(dots);
    }
}
