/*
 * Shows a styled message dialog whose OK and Cancel buttons either dismiss it or report to a
 * ButtonListener. onCreate, which runs when the dialog is first shown, inflates the layout and
 * looks up every view. Every setter except hideCancelButtonQuietly dereferences those views
 * directly, so callers must call show() first or get a NullPointerException. With a listener set,
 * a button press does not dismiss the dialog; the listener has to do that itself.
 */
package com.brilalor.audiomanagervault.secretvault.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brilalor.audiomanagervault.secretvault.R;

/**
 * The app's message dialog: a title, a message, an optional content view and OK / Cancel buttons
 * that report to the listener. The setters work once show() has created the views.
 */
public class InfoDialog extends Dialog implements View.OnClickListener {

    /**
     * Receives the OK and Cancel presses; it must call dismiss() itself if the dialog should
     * close.
     */
    public interface ButtonListener {
        void onOk();

        void onCancel();
    }

    public interface MessageListener {
        void onMessage(String message);
    }

    /**
     * When null, either button only dismisses the dialog.
     */
    public ButtonListener listener;
    public TextView messageView;
    TextView titleView;
    FrameLayout contentView;
    Button okButton;
    Button cancelButton;

    public InfoDialog(Context context) {
        // Uses the InfoStyle theme for the dialog window.
        super(context, R.style.InfoStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_dialog);
        titleView = findViewById(R.id.tvInfoTitle);
        messageView = findViewById(R.id.tvInfoMessage);
        contentView = findViewById(R.id.flInfoContent);
        okButton = findViewById(R.id.btnInfoOk);
        cancelButton = findViewById(R.id.btnInfoCancel);
        // One handler serves both buttons; onClick tells them apart by view id.
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The listener check comes first, so with no listener even OK dismisses without any
        // callback.
        if (listener == null) {
            dismiss();
        } else if (view.getId() == R.id.btnInfoOk) {
            listener.onOk();
        } else {
            listener.onCancel();
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setMessageText(String message) {
        messageView.setText(message);
    }

    /**
     * Writes to the same view as setMessageText, but accepts a CharSequence so styled text keeps
     * its spans.
     */
    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setOkText(String text) {
        okButton.setText(text);
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    /**
     * Restores the string resource label after a setCancelText call.
     */
    public void setDefaultCancelText() {
        cancelButton.setText(R.string.cancel_btn_text);
    }

    public void hideCancelButton() {
        cancelButton.setVisibility(View.GONE);
    }

    /** As hideCancelButton, but does nothing when the views are not created yet. */
    public void hideCancelButtonQuietly() {
        // The null check covers the time before onCreate has looked the button up.
        if (cancelButton != null) {
            cancelButton.setVisibility(View.GONE);
        }
    }

    public void hideOkButton() {
        okButton.setVisibility(View.GONE);
    }

    public void setContent(View view) {
        // Earlier content is removed first, so the frame holds only the latest view, and it is
        // made visible.
        contentView.removeAllViews();
        contentView.addView(view);
        contentView.setVisibility(View.VISIBLE);
    }
}
