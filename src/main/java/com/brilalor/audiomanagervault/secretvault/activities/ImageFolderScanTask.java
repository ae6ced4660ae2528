package com.brilalor.audiomanagervault.secretvault.activities;

import android.database.Cursor;
import android.os.AsyncTask;

import com.brilalor.audiomanagervault.secretvault.data.model.ImageModel;
import com.brilalor.audiomanagervault.secretvault.ui2.FolderInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * Scans the media store in the background and groups image files into folders in
 * GalleryActivity.folderList by parent directory.
 */
final class ImageFolderScanTask extends AsyncTask {
    final GalleryActivity activity;

    ImageFolderScanTask(GalleryActivity activity) {
        this.activity = activity;
    }

    private Void loadImages() {
        Cursor cursor = this.activity.getApplicationContext().getContentResolver().query(this.activity.contentUri, this.activity.projection, this.activity.selection, this.activity.selectionArgs, this.activity.sortOrder);
        // Both columns are required, so a missing column throws here instead of failing inside the
        // loop.
        this.activity.dataColumn = cursor.getColumnIndexOrThrow("_data");
        this.activity.bucketColumn = cursor.getColumnIndexOrThrow("bucket_display_name");

        while(cursor.moveToNext()) {
            this.activity.currentPath = cursor.getString(this.activity.dataColumn);
            Long id = cursor.getLong(cursor.getColumnIndex("_id"));
            String bucketName = cursor.getString(this.activity.bucketColumn);

            try {
                // A path with no dot throws here. The catch below then skips just that row and the
                // scan goes on.
                String extension = this.activity.currentPath.substring(this.activity.currentPath.lastIndexOf("."));

                // The folder key is the path up to the last slash. For example,
                // "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM".
                for(int i = 0; i < GalleryActivity.folderList.size(); ++i) {
                    if(GalleryActivity.folderList.get(i).path.equals(this.activity.currentPath.substring(0, this.activity.currentPath.lastIndexOf("/")))) {
                        this.activity.folderFound = true;
                        this.activity.folderIndex = i;
                        break;
                    }

                    this.activity.folderFound = false;
                }

                // Once a folder exists, any file in it is added, whatever its extension. Only a
                // new folder needs a png, jpeg, jpg or gif file.
                if(this.activity.folderFound) {
                    ArrayList images = new ArrayList();
                    // The folder gets a new list holding the old entries plus this one, not an
                    // in-place append.
                    images.addAll(GalleryActivity.folderList.get(this.activity.folderIndex).files);
                    images.add(new ImageModel(id, bucketName, this.activity.currentPath));
                    GalleryActivity.folderList.get(this.activity.folderIndex).files = images;
                } else if(extension.equalsIgnoreCase(".png") || extension.equalsIgnoreCase(".jpeg") || extension.equalsIgnoreCase(".jpg") || extension.equalsIgnoreCase(".gif")) {
                    ArrayList images = new ArrayList();
                    images.add(new ImageModel(id, bucketName, this.activity.currentPath));
                    FolderInfo folder = new FolderInfo();
                    folder.name = (new File(this.activity.currentPath)).getParentFile().getName();
                    folder.files = images;
                    folder.path = this.activity.currentPath.substring(0, this.activity.currentPath.lastIndexOf("/"));
                    GalleryActivity.folderList.add(folder);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();

        return null;
    }

    protected final Object doInBackground(Object[] params) {
        return this.loadImages();
    }

    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);

        try {
            // Old grid views are cleared before fresh adapters are attached, so stale cells are
            // not shown.
            this.activity.folderGrid.removeAllViews();
            this.activity.folderGrid.invalidate();
            this.activity.imageGrid.removeAllViews();
            this.activity.imageGrid.invalidate();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        this.activity.folderAdapter = this.activity.new FolderAdapter();
        this.activity.folderGrid.setAdapter(this.activity.folderAdapter);
        this.activity.imageAdapter = this.activity.new ImageAdapter(this.activity.imageItems);
        this.activity.imageGrid.setAdapter(this.activity.imageAdapter);
    }

    protected final void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before the scan, so every load starts from an empty folder list.
        GalleryActivity.folderList.clear();
    }
}
