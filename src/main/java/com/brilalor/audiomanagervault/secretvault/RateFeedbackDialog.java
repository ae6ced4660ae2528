package com.brilalor.audiomanagervault.secretvault;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;

/**
 * Second step of a rating below five stars: shows the rating given and offers Feedback or Cancel,
 * which report to the listener. setRating works once show() has created the views.
 */
public class RateFeedbackDialog extends Dialog implements View.OnClickListener {

    public interface RateFeedbackListener {
        void onFeedback();

        void onCancel();
    }

    public RateFeedbackListener listener;
    RatingBar ratingBar;

    public RateFeedbackDialog(Context context) {
        super(context, R.style.InfoStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate_feedback_dialog);
        ratingBar = findViewById(R.id.rbRateFeedback);
        findViewById(R.id.btnRateFeedback).setOnClickListener(this);
        findViewById(R.id.btnRateFeedbackCancel).setOnClickListener(this);
    }

    public void setRating(float rating) {
        ratingBar.setRating(rating);
    }

    @Override
    public void onClick(View view) {
        if (listener == null) {
            dismiss();
        } else if (view.getId() == R.id.btnRateFeedback) {
            listener.onFeedback();
        } else {
            listener.onCancel();
        }
    }
}
