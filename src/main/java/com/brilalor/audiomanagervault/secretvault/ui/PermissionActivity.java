/*
 * Gives its subclasses a toolbar-based action bar with an up arrow, title and custom up icon, plus
 * a shared date formatter. setupToolbar must run first: setActionBarTitle and setNavigationIconRes
 * do nothing while getSupportActionBar returns null.
 */
package com.brilalor.audiomanagervault.secretvault.ui;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base of the screens that install their own Toolbar as the action bar.
 */
public class PermissionActivity extends BaseActivity {

    public PermissionActivity() {
        super();
    }

    public void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Shows the up arrow; the subclass handles the press as android.R.id.home.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public void setNavigationIconRes(int resId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(resId);
        }
    }

    /**
     * Builds a new SimpleDateFormat on each call, since that class is not thread-safe; the output
     * is day, abbreviated month and year, then a 12-hour time with an AM/PM marker, in the
     * device's default locale and time zone.
     */
    public static String formatDate(long time) {
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(new Date(time));
    }
}
