/*
 * Lists the video files of one directory in a grid and lets the user select some or all of them.
 * The selection is passed to VaultFileUtils.hideFiles with the app's video folder as the target.
 * The directory path arrives in the intent extra keyed VideoFolderActivity; LoadVideosTask scans
 * that directory into videos, and onPostExecute hands the list to a VideoListAdapter.
 * selectedCount is shared with that adapter, which changes it on taps and then calls
 * updateSelectionUi, so it must stay equal to the number of entries whose selected flag is set.
 * Back with a selection clears it; back with none returns to VideoFolderActivity.
 */
package com.brilalor.audiomanagervault.secretvault.vidgallary;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brilalor.audiomanagervault.secretvault.R;
import com.brilalor.audiomanagervault.secretvault.data.model.ImageModel;
import com.brilalor.audiomanagervault.secretvault.folders.AppPreferences;
import com.brilalor.audiomanagervault.secretvault.folders.VaultFileUtils;
import com.brilalor.audiomanagervault.secretvault.ui.AppStorage;
import com.brilalor.audiomanagervault.secretvault.ui.InfoDialog;
import com.brilalor.audiomanagervault.secretvault.ui.PermissionActivity;
import com.brilalor.audiomanagervault.secretvault.ui2.GridSpacingDecoration;

import java.io.File;
import java.util.ArrayList;

public class  VideoListActivity extends PermissionActivity implements View.OnClickListener {


    RecyclerView videoList;
    Toolbar toolbar;
    /**
     * Number of entries in videos with selected set. This class and VideoListAdapter keep it
     * within 0..videos.size(), and it decides between a counter title and the folder name.
     */
    int selectedCount;
    /**
     * Raw listFiles result of the last scan, read only inside LoadVideosTask.
     */
    File files[];
    /**
     * Folder name set by LoadVideosTask, restored as the title whenever the selection becomes
     * empty.
     */
    String title;
    VideoListAdapter adapter;
    /**
     * Null until onPreExecute first creates it. The same list object is handed to the adapter, so
     * the selected flags set here are what the grid renders.
     */
    ArrayList<ImageModel> videos;
    private String folderPath;
    /**
     * Dismissed in onDestroy when not null; no code in this class assigns it.
     */
    androidx.appcompat.app.AlertDialog dialog;
    RelativeLayout audioLayout;
    LinearLayout bottomMenu;
    ImageView selectAllIcon;
    TextView selectAllText;
    LinearLayout hideSelectedButton;
    LinearLayout selectForHideButton;

    /**
     * Puts the select-all control back to its "Select" label and the ic_deselect_all drawable.
     */
    private void setDeselectedState() {
        Glide
                .with(this)
                .load(R.drawable.ic_deselect_all)
                .into(selectAllIcon);
        selectAllText.setText("Select");
    }

    /**
     * Called by the adapter after each tap and by onBackPressed. With 3 of 12 selected the title
     * reads "3/12"; at zero it falls back to title. The control switches to "Unselect" only on an
     * exact match with videos.size(), so the counter must never exceed the size.
     */
    public final void updateSelectionUi() {
        setActionBarTitle(selectedCount > 0 ? selectedCount + "/" + videos.size() : this.title);
        if(selectedCount == videos.size()){
            Glide
                    .with(this)
                    .load(R.drawable.ic_select_all)
                    .into(selectAllIcon);
            selectAllText.setText("Unselect");
        }else{
            setDeselectedState();
        }
        this.invalidateOptionsMenu();
    }

    public void onBackPressed() {
        // With nothing selected, back opens a fresh VideoFolderActivity and finishes. Otherwise
        // the first back press only clears the selection and stays on this screen.
        if (selectedCount == 0) {
            startActivity(new Intent(this, VideoFolderActivity.class));
            finish();
            return;
        }
        // Flags are cleared in the model before the counter is zeroed, so updateSelectionUi sees a
        // consistent state.
        for (ImageModel imageModel : videos) {
            imageModel.selected = false;
        }
        adapter.notifyDataSetChanged();
        selectedCount = 0;
        updateSelectionUi();
        setDeselectedState();
    }

    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.llHideSelectedPhoto:
                // The selected entries are copied into selectedVideos before the dialog opens.
                // selectedCount is zeroed only once the user confirms, so a cancel keeps the
                // selection and its count together.
                if(selectedCount > 0){
                    selectedVideos = new ArrayList<>();
                    selectedVideos.clear();
                    for (ImageModel imageModel : videos)
                        if (imageModel.selected)
                            selectedVideos.add(imageModel);
                    final InfoDialog infoDialog = new InfoDialog(this);
                    infoDialog.show();
                    infoDialog.setTitle("Hide Video");
                    infoDialog.setMessageText("Do you want to hide selected Video");
                    infoDialog.setOkText("Hide");
                    infoDialog.listener = new InfoDialog.ButtonListener() {
                        public final void onOk() {
                            infoDialog.dismiss();
                            selectedCount = 0;
                            // The target is AppStorage.getVideoFolder. The activity finishes only
                            // when VaultFileUtils reports completion through the listener, not
                            // when the dialog closes.
                            String absolutePath = AppStorage.getVideoFolder().getAbsolutePath();
                            VaultFileUtils.hideFiles(selectedVideos, absolutePath, VideoListActivity.this, new VaultFileUtils.CompletionListener() {
                                public final void onComplete() {
                                    finish();
                                }
                            });
                        }

                        public final void onCancel() {
                            infoDialog.dismiss();
                        }
                    };
                }
                else{
                    showToast("No audio selected");
                }
                break;
            case R.id.llSelectForHide:
                if (adapter != null && videos.size() > 0) {
                   // Works as a toggle. When every video is selected (>= also covers a counter
                   // above the size), all flags are cleared and the folder title is restored.
                   // Otherwise all flags are set and the counter becomes the full size, so 12
                   // videos show "12/12".
                   if(selectedCount >= videos.size()){
                       for (final ImageModel imageModel : videos) {
                           imageModel.selected = false;
                       }
                       selectedCount = 0;
                       setActionBarTitle(title);
                       Glide
                               .with(this)
                               .load(R.drawable.ic_deselect_all)
                               .into(selectAllIcon);
                       selectAllText.setText("Select");
                   }else{
                       for (final ImageModel imageModel : videos) {
                           imageModel.selected = true;
                       }
                       selectedCount = videos.size();
                       Glide
                               .with(this)
                               .load(R.drawable.ic_select_all)
                               .into(selectAllIcon);
                       selectAllText.setText("Unselect");
                       setActionBarTitle(selectedCount + "/" + videos.size());
                   }
                    adapter.notifyDataSetChanged();
                }
                else{
                    showToast("There is no audios");
                }
                break;
        }
    }

    /**
     * Views and click listeners are bound before LoadVideosTask starts, because its onPostExecute
     * uses videoList.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.folder_images_activity);
        videoList = findViewById(R.id.rvVideos);
        toolbar = findViewById(R.id.toolbar);
        hideSelectedButton = findViewById(R.id.llHideSelectedPhoto);
        selectForHideButton = findViewById(R.id.llSelectForHide);
        audioLayout = findViewById(R.id.rlAudioLayout);
        bottomMenu = findViewById(R.id.llBottomMenu);
        selectAllIcon = findViewById(R.id.ivall);
        selectAllText = findViewById(R.id.tvall);
        hideSelectedButton.setOnClickListener(this);
        selectForHideButton.setOnClickListener(this);
        setupToolbar(toolbar);
        appPreferences = AppPreferences.getInstance(this);
        videoList.setLayoutManager(new GridLayoutManager(this, 3));
        // The launching intent must carry extras with a VideoFolderActivity path, because
        // getExtras() is dereferenced directly; FolderAdapter supplies the folder's absolute path
        // here. The full path serves as the title until the task replaces it with the folder name.
        folderPath = getIntent().getExtras().getString("VideoFolderActivity");
        setActionBarTitle(folderPath);
        new LoadVideosTask().execute();
        selectedCount = 0;
        invalidateOptionsMenu();
        // The quick_video preference defaults to true, is switched to false on the first opening
        // of this screen, and is left alone afterwards.
        if (appPreferences.getBoolean("quick_video", true)) {
            appPreferences.putBoolean("quick_video", false);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image_picker_menu, menu);
        // From image_picker_menu, only the info item stays visible; the done item is hidden.
        menu.findItem(R.id.item_hide_image_done).setVisible(false);
        menu.findItem(R.id.item_hide_image_info).setVisible(true);
        return true;
    }

    public void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // Every branch ends in the superclass handler; home and info do their own work first.
        if (menuItem.getItemId() == R.id.item_hide_image_done) {
            return super.onOptionsItemSelected(menuItem);
        } else if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (menuItem.getItemId() == R.id.item_hide_image_info) {
            // The info item opens a one-button dialog. It explains that a long press opens a
            // preview, which VideoListAdapter handles by starting DemoVideoView.
            final InfoDialog previewDialog = new InfoDialog(this);
            previewDialog.show();
            previewDialog.setTitle("Video Preview");
            previewDialog.setMessageText("If you want to see quick video preview, then long press on video file.");
            previewDialog.setOkText("Got It");
            previewDialog.hideCancelButtonQuietly();
            previewDialog.listener = new InfoDialog.ButtonListener() {
                public final void onOk() {
                    previewDialog.dismiss();
                }

                public final void onCancel() {
                    previewDialog.dismiss();
                }
            };
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public void onPause() {
        super.onPause();
    }

    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    public void onResume() {
        super.onResume();
    }

    final class LoadVideosTask extends AsyncTask<Void, Void, Void> {
        private LoadVideosTask() {
        }

        public final Void doInBackground(Void[] params) {
            // Runs off the UI thread. A path that is not a directory leaves videos empty, and the
            // grid then stays without an adapter.
            File file = new File(folderPath);
            title = file.getName();
            if (file.isDirectory()) {
                files = file.listFiles();
                // Walks listFiles from the last element down, so grid order is the reverse of
                // listing order. Files under 1024 bytes, and names without an all-lower or
                // all-upper listed suffix, are dropped.
                for (int i = files.length - 1; i >= 0; i--) {
                    String path = files[i].getAbsoluteFile().toString();
                    int sizeInKb = (int) (files[i].length() / 1024);
                    // Files smaller than 1 KB are skipped.
                    if (sizeInKb != 0) {
                        if (path.endsWith("3gp") || path.endsWith("3GP") || path.endsWith("flv") || path.endsWith("FLV") ||
                                path.endsWith("mov") || path.endsWith("MOV") ||path.endsWith("mpeg") ||
                                path.endsWith("MPEG") || path.endsWith("mp4") || path.endsWith("MP4") ||
                                path.endsWith("mkv") || path.endsWith("MKV") ||path.endsWith("webm") ||
                                path.endsWith("WEBM") || path.endsWith("avi") || path.endsWith("AVI")){
                            // Each entry gets id 0, the bare file name and the absolute path. The
                            // adapter uses the path for thumbnails and the long-press preview.
                            videos.add(new ImageModel(Long.valueOf(0), files[i].getName(), files[i].getAbsolutePath()));
                        }
                    }
                }
                return null;
            }
            return null;
        }

        public final void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The folder name found in the background becomes the title here, on the UI thread.
            setActionBarTitle(title);
            // With no videos, no adapter is attached and no empty-state message is shown.
            if (videos.size() > 0) {
                videoList.setLayoutManager(new GridLayoutManager(VideoListActivity.this, 3));
                adapter = new VideoListAdapter(VideoListActivity.this, videos);
                videoList.addItemDecoration(new GridSpacingDecoration(10));
                videoList.setAdapter(adapter);
            }
        }

        protected final void onPreExecute() {
            super.onPreExecute();
            // The list is created only when absent, so a second run on the same activity would
            // append to the existing entries.
            if (videos == null) {
                videos = new ArrayList<>();
            }
        }
    }
    /**
     * Snapshot of the selected entries handed to VaultFileUtils, rebuilt each time the hide button
     * is pressed with a selection.
     */
    ArrayList<ImageModel> selectedVideos;
}
