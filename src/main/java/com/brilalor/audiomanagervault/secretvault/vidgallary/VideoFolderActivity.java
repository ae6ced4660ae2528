/*
 * Builds the list of directories that hold videos and shows it in a RecyclerView, or shows a "No
 * Video Folder Found" message when no directory qualifies. onCreate starts LoadFoldersTask. The
 * task queries the MediaStore video table newest-first, scans the parent directory of each
 * returned video with summarizeVideos, and keeps a VideoFolder entry for every directory where a
 * video was counted. onPostExecute then hands the shared folders list to a new FolderAdapter and
 * dismisses the progress dialog that onPreExecute opened. Back navigation goes to
 * HidePhotoVideoActivity with the extra Type set to Video.
 */
package com.brilalor.audiomanagervault.secretvault.vidgallary;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilalor.audiomanagervault.secretvault.R;
import com.brilalor.audiomanagervault.secretvault.activities.HidePhotoVideoActivity;
import com.brilalor.audiomanagervault.secretvault.ui.PermissionActivity;

import java.io.File;
import java.util.ArrayList;

public class VideoFolderActivity extends PermissionActivity {

    /**
     * Set in onCreate to the most recently created instance and cleared when that instance is
     * destroyed.
     */
    public static VideoFolderActivity instance;
    FolderAdapter folderAdapter;
    /**
     * Written only by LoadFoldersTask, which replaces it with a new list in both onPreExecute and
     * doInBackground, so the adapter always receives the list built during the latest run.
     */
    ArrayList<VideoFolder> folders;
    RecyclerView folderList;
    Toolbar toolbar;
    TextView noFolderText;

    // Returns the path of the first video in the directory and the number of videos in it.
    private static ArrayList<String> summarizeVideos(File directory) {

        // Always holds exactly two strings in fixed positions that the caller reads by index: 0 is
        // the kept path (empty when nothing matched) and 1 is the count as decimal text.
        ArrayList<String> summary = new ArrayList<>();
        int videoCount = 0;
        String firstVideoPath = "";
        boolean foundFirst = false;
        File[] allFiles = directory.listFiles();
        // listFiles returns null for an unreadable path or a non-directory, and the summary is
        // then an empty path and "0". The loop walks the array from its last element, so the path
        // kept is the last match in listFiles order, which has no guaranteed sort.
        if (allFiles != null)
            for (int i = allFiles.length - 1; i >= 0; i--) {

                if (!allFiles[i].isDirectory()) {
                    String path = allFiles[i].toString();
                    // Integer division by 1024 turns any file under 1024 bytes into zero, so a
                    // 900-byte .mp4 is skipped while a 1024-byte one counts. Suffixes match only
                    // all-lower or all-upper case, so a name ending in "Mp4" is not counted.
                    if ((int) (allFiles[i].length() / 1024) != 0)
                        if (path.endsWith("mp4") || path.endsWith("MP4") || path.endsWith("3gp") || path.endsWith("3GP")
                                || path.endsWith("flv") || path.endsWith("FLV") | path.endsWith("mpeg") || path.endsWith("MPEG")
                                | path.endsWith("webm") || path.endsWith("WEBM") || path.endsWith("mkv") || path.endsWith("MKV")

                                | path.endsWith("mov") || path.endsWith("MOV")

                                | path.endsWith("avi") || path.endsWith("AVI")) {
                            // Only the first match sets the path; every later match only raises
                            // the count.
                            if (!foundFirst) {
                                firstVideoPath = path;
                                foundFirst = true;
                            }
                            videoCount++;
                        }
                }
            }
        summary.add(firstVideoPath);
        summary.add(String.valueOf(videoCount));
        return summary;
    }



    /**
     * Back always starts HidePhotoVideoActivity with Type=Video and finishes this screen, instead
     * of returning to whatever activity launched it.
     */
    public void onBackPressed() {
        Intent intent = new Intent(this, HidePhotoVideoActivity.class);
        intent.putExtra("Type", "Video");
        startActivity(intent);
        finish();
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.video_folder_list);
        instance = this;
        toolbar = findViewById(R.id.toolbar);
        folderList = findViewById(R.id.rvFolderList);
        noFolderText = findViewById(R.id.tvNoFolderFound);
        setupToolbar(toolbar);
        setActionBarTitle("Videos");
        // The task starts only after the views are bound, because its onPostExecute writes to
        // folderList and noFolderText.
        new LoadFoldersTask().execute();
    }

    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar home button is routed through onBackPressed, so it also opens
        // HidePhotoVideoActivity.
        if (menuItem.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(menuItem);
    }

    public void onResume() {
        super.onResume();
    }

    final class LoadFoldersTask extends AsyncTask<Void, Void, Void> {


        ProgressDialog progressDialog;

        private LoadFoldersTask() {
        }

        public final Void doInBackground(Void[] params) {
            folders = new ArrayList<>();
            // Each cursor row is one video, and rows come in date_modified DESC order. A
            // qualifying row scans its parent directory on disk and appends an entry, unless that
            // directory is already listed, so each directory is listed once.
            Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"bucket_id", "bucket_display_name", "_data"}, null, null, "date_modified DESC");
            if (cursor != null && cursor.moveToFirst()) {
                int nameColumn = cursor.getColumnIndex("bucket_display_name");
                int dataColumn = cursor.getColumnIndex("_data");
                do {
                    String bucketName = cursor.getString(nameColumn);
                    String dataPath = cursor.getString(dataColumn);
                    // Rows with a null or empty bucket_display_name are skipped before dataPath is
                    // turned into a File.
                    if (bucketName != null && bucketName.length() > 0) {
                        File videoFile = new File(dataPath);
                        File folder = new File(videoFile.getParent());
                        ArrayList<String> summary = summarizeVideos(folder);
                        String name = folder.getName();
                        String folderFile = folder.toString();
                        String thumbnailPath = summary.get(0);
                        String videoCount = summary.get(1);
                        // An entry is kept only when the disk scan found at least one file of 1 KB
                        // or more with a listed extension. Otherwise the summary is an empty path
                        // and "0".
                        boolean listed = false;
                        for (VideoFolder listedFolder : folders) {
                            listed |= listedFolder.folderAbsolutePath.equals(folder.getAbsolutePath());
                        }
                        if (!listed && !thumbnailPath.equals("") && !videoCount.equals("0")) {
                            folders.add(new VideoFolder(name, folderFile, folder.getAbsolutePath(), thumbnailPath, videoCount));
                        }
                    }
                } while (cursor.moveToNext());
                // The cursor is closed on both exits: here after iterating, and below when the
                // query returned no rows.
                cursor.close();
                return null;
            }
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }

        public final void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Both branches dismiss the dialog opened in onPreExecute. The non-empty branch also
            // builds a new adapter over folders on every run.
            if (folders.size() > 0) {
                noFolderText.setVisibility(View.GONE);
                folderList.setLayoutManager(new LinearLayoutManager(VideoFolderActivity.this));
                folderAdapter = new FolderAdapter(VideoFolderActivity.this, folders);
                folderList.setAdapter(folderAdapter);
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

            } else {
                noFolderText.setVisibility(View.VISIBLE);
                noFolderText.setText("No Video Folder Found ");
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }

        protected final void onPreExecute() {
            super.onPreExecute();
            // Resets folders on the UI thread before doInBackground begins.
            folders = new ArrayList<>();
            // A new dialog is created for every run and stays visible until onPostExecute
            // dismisses it.
            progressDialog = new ProgressDialog(VideoFolderActivity.this);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }
    }
}
