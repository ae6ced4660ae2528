/*
 * Starts the app's launcher activity under Robolectric, follows the chain of activities each
 * screen starts, and prints the class and visible texts of the screen where the chain stops. The
 * media store provider and keystore provider are registered first, because building an activity
 * runs its lifecycle at once. The launcher intent is resolved through the package manager and made
 * explicit, so that launch can load the activity class from the intent's component.
 */
package com.brilalor.audiomanagervault.secretvault;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import devicestubs.AndroidKeyStoreProvider;
import devicestubs.MediaStoreProvider;

/**
 * Starts the app as the launcher would: the manifest's MAIN/LAUNCHER intent, under Robolectric,
 * with the phone's stand-ins from stubs/ registered; follows the screens it opens and prints the
 * one it reaches. Not part of the test run: README names the command that runs it.
 */
public class StartApp extends VaultTestBase {

    @Test
    public void start() throws Exception {
        // Done before the first activity is built, since setup() runs that screen's creation
        // straight away.
        registerPhoneStandIns();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // If the manifest declares no launcher activity, the list is empty and get(0) throws; if
        // it declares several, the first match is used.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // Makes the intent explicit; without a component, launch's getComponent() would return
        // null.
        launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        Activity screen = launch(launcher);
        // Allows at most five further screens, so at most six are built; a screen that starts
        // nothing ends the loop early.
        for (int hops = 0; hops < 5; hops++) {
            // Runs the main looper's tasks due within three seconds, so that a start posted with a
            // delay has happened before it is checked.
            idle(3000);
            Intent next = nextStarted(screen);
            if (next == null) {
                break;
            }
            screen = launch(next);
        }
        System.out.println("Reached: " + screen.getClass().getName());
        printTexts(screen.getWindow().getDecorView(), "  ");
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws Exception {
        System.out.println("Screen: " + intent.getComponent().getClassName());
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible before returning
        // it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void printTexts(View view, String indent) {
        // Views that are INVISIBLE or GONE are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextView subclasses too, so they are printed under their own
        // simple class name.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The indent is passed on unchanged, so nested texts print at the same depth as
                // their parents.
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static void registerPhoneStandIns() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        AndroidKeyStoreProvider.register();
    }
}
