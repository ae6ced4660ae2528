/*
 * Moves the contents of the GalleryVaultPlus folder under MyApplication.vaultPath into
 * AppStorage's files path on a background thread, then starts the activity's FakeGalleryVaultTask
 * from onPostExecute on the main thread. AppStorage.initFolders runs before the target path is
 * read. Any Throwable from the move is printed and swallowed, so doInBackground always returns
 * normally and the follow-up task starts whether or not the move succeeded.
 */
package com.brilalor.audiomanagervault.secretvault.activities;

import android.os.AsyncTask;

import com.brilalor.audiomanagervault.secretvault.MyApplication;
import com.brilalor.audiomanagervault.secretvault.ui.AppStorage;

import java.io.File;

public final class GalleryVaultTask extends AsyncTask {




        /**
         * Keeps the activity so that onPostExecute can start the next task on it once the move
         * ends.
         */
        GalleryVaultTask(PermissionActivity activity) {
        super();
        this.activity = activity;
            }

        final PermissionActivity activity;

private static Void copyToGalleryVault(Void... params)
        {
        AppStorage.initFolders();
        String sourcePath=MyApplication.vaultPath+ File.separator+"GalleryVaultPlus";
        String targetPath =   AppStorage.getFilesPath();

        try {
        AppStorage.moveRecursively(sourcePath,targetPath);
        }catch (Throwable er)
        {
        er.printStackTrace();

        }
        return null;



        }



@Override
public final Object doInBackground(Object[] params) {

        // The params are not read; the cast only matches the helper's Void varargs signature.
        return copyToGalleryVault((Void[]) params);
        }

@Override
public final void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Runs only after doInBackground returns, so the fake gallery task never overlaps the
        // move.
        this.activity.new FakeGalleryVaultTask().execute(new Void[0]);
        }
        }
