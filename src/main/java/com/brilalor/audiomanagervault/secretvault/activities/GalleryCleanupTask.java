package com.brilalor.audiomanagervault.secretvault.activities;

import android.os.AsyncTask;

import com.brilalor.audiomanagervault.secretvault.MyApplication;
import com.brilalor.audiomanagervault.secretvault.ui.AppStorage;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class GalleryCleanupTask extends AsyncTask {




        GalleryCleanupTask(PermissionActivity activity) {
        super();
        this.activity = activity;
            }

        final PermissionActivity activity;

private static Void copyToGalleryVault(Void... params)
        {
        Intrinsics.checkNotNullParameter(params, "p0");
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

        return copyToGalleryVault((Void[]) params);
        }

@Override
public final void onPostExecute(Object result) {
        super.onPostExecute((Void) result);
        this.activity.new FakeGalleryVaultTask().execute(new Void[0]);
        }
        }
