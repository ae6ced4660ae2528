/*
 * Shows a rating dialog whose layout holds a title, a RatingBar and three buttons, and passes each
 * choice to a RatingListener. All views are looked up in onCreate, so they stay null until the
 * dialog is first shown. The public listener field must be set before any button is tapped,
 * because onClick calls it without a null check. The positive button sends the current star rating
 * and is switched on or off as the rating moves to or from zero.
 */
package com.brilalor.audiomanagervault.secretvault.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brilalor.audiomanagervault.secretvault.R;

public final class RatingDialog extends AlertDialog implements
        View.OnClickListener {


    // Data

    public RatingListener listener;
    TextView titleView;
    Button positiveButton;
    public Button negativeButton;
    Button thirdButton;
    AlertDialog dialog;
    RatingBar ratingBar;
    Context context;

    public RatingDialog(Context context) {
        // Applies the InfoStyle theme to the dialog.
        super(context, R.style.InfoStyle);
        this.context = context;

    }

    /**
     * Before onCreate the button is null and the exception is swallowed, so calling this before
     * show() has no effect.
     */
    public void hideThirdButton() {
        try {
            thirdButton.setVisibility(View.GONE);
        } catch (Throwable t) {
            // the button does not exist before onCreate
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnIswiftPositive:
                // Passes the RatingBar's current float value to the listener. Nothing here
                // dismisses the dialog.
                listener.onRate(ratingBar.getRating());
                return;


            case R.id.btnIswiftNegative:
                listener.onNegativeClick();
                break;

            case R.id.btnIswiftThird:
                listener.onThirdClick();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background lets the layout's own background show. Clearing both
        // flags lets the window take focus and the input method.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        this.setContentView(R.layout.ratedailog_layout);

        titleView = findViewById(R.id.tvISwiftDailogTitle);
        positiveButton = findViewById(R.id.btnIswiftPositive);
        negativeButton = findViewById(R.id.btnIswiftNegative);
        thirdButton = findViewById(R.id.btnIswiftThird);
        thirdButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        dialog = this;
        ratingBar = findViewById(R.id.rb);
        // Only a change to the rating runs this check, so the first state of the positive button
        // comes from the layout.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (ratingBar.getRating() == 0) {
                    positiveButton.setAlpha(0.5f);
                    positiveButton.setEnabled(false);
                } else {
                    positiveButton.setAlpha(1.0f);
                    positiveButton.setEnabled(true);
                }
            }
        });
    }


    public interface RatingListener {
        void onRate(float rate);

        void onNegativeClick();

        void onThirdClick();
    }
}
