/*
 * Lists the device's videos grouped by their parent folder and lets the user pick videos from one
 * folder and hide them in the app's video store. onCreate queries MediaStore for every external
 * video, newest first. A background task then groups the rows into the static folders list, and
 * its completion attaches both adapters. Tapping a folder copies that folder's ImageModel
 * references into videos, which the grid adapter shows. Selection lives in each model's selected
 * flag and is counted in selectedCount. Back presses unwind the preview, then the selection, then
 * the folder grid, and only then finish the activity.
 */
package com.brilalor.audiomanagervault.secretvault.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.brilalor.audiomanagervault.secretvault.R;
import com.brilalor.audiomanagervault.secretvault.admanager.googleads.AdManager;
import com.brilalor.audiomanagervault.secretvault.customeview.EmptyRecyclerView;
import com.brilalor.audiomanagervault.secretvault.data.model.ImageModel;
import com.brilalor.audiomanagervault.secretvault.folders.AppPreferences;
import com.brilalor.audiomanagervault.secretvault.folders.VaultFileUtils;
import com.brilalor.audiomanagervault.secretvault.ui2.FolderInfo;
import com.brilalor.audiomanagervault.secretvault.ui2.GridSpacingDecoration;
import com.brilalor.audiomanagervault.secretvault.ui.AppStorage;
import com.brilalor.audiomanagervault.secretvault.ui.InfoDialog;
import com.brilalor.audiomanagervault.secretvault.ui.PermissionActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * One layout holds two views: the folder list, and imageCoverLayout with the video grid and bottom
 * menu. Their visibility is swapped by folder taps and back presses.
 */
public class VidGalleryActivity extends PermissionActivity implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance. It is cleared before each scan, and its positions
     * are the indices stored in currentFolderIndex.
     */
    public static ArrayList<FolderInfo> folders = new ArrayList<>();
    public Context appContext;
    /**
     * Counts the selected flags in the open folder. Adapter clicks clamp it between zero and the
     * folder size.
     */
    public int selectedCount = 0;
    FolderListAdapter folderAdapter;
    VideoListAdapter videoAdapter;
    EmptyRecyclerView folderList;
    EmptyRecyclerView videoList;
    RelativeLayout previewHelper;
    RelativeLayout imageCoverLayout;
    LinearLayout bottomMenu;
    LinearLayout hideButton;
    LinearLayout selectButton;
    boolean showInfoItem;
    /**
     * Snapshot of the selected models, taken when Hide is tapped and read later by the dialog's OK
     * callback.
     */
    ArrayList<ImageModel> videosToHide;
    ArrayList<String> paths;
    /**
     * Scratch values of the grouping loop, rewritten for every cursor row.
     */
    boolean folderFound;
    int matchedFolderIndex = 0;
    /**
     * Static index into folders of the open folder. A folder tap sets it, and the back and hide
     * paths use it.
     */
    static int currentFolderIndex;
    /**
     * Newest first, so files inside a folder are ordered newest first, and folders are appended in
     * the order of their newest video.
     */
    String sortOrder = MediaStore.Video.Media.DATE_ADDED + " DESC";
    ImageView selectAllIcon;
    TextView selectAllText;
    Cursor cursor;
    int column_index_data;
    int column_index_folder_name;
    String currentPath = null;
    /**
     * DATA supplies the full file path, whose text up to the last "/" becomes the folder key. _ID
     * and BUCKET_DISPLAY_NAME go into each ImageModel.
     */
    String[] projection = {MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID};
    Toolbar toolbar;
    String folderTitle;
    /**
     * The grid adapter holds this exact list. Folder taps clear and refill it in place, so the
     * adapter needs only notifyDataSetChanged.
     */
    ArrayList<ImageModel> videos;
    LinearLayoutManager horizontalLayoutManager;
    AppPreferences prefs;

    private void showSelectAll() {
        Glide.with(this).load(R.drawable.ic_select_all).into(selectAllIcon);
        selectAllText.setText("Select All");
    }

    private void showUnselectAll() {
        Glide.with(this).load(R.drawable.ic_deselect_all).into(selectAllIcon);
        selectAllText.setText("Unselect All");
    }

    /**
     * With 3 of 10 selected the title reads "3/10". At zero it falls back to the folder title.
     * When every video is selected, the button switches to Unselect All; otherwise it shows Select
     * All.
     */
    public final void updateSelectionCount(int selection) {
        invalidateOptionsMenu();
        setActionBarTitle(selection > 0 ? selection + "/" + videos.size() : folderTitle);
        if (selection == videos.size()) {
            showUnselectAll();
        } else {
            showSelectAll();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);

        // 202 is the request code of the preview started by a long press. The result clears the
        // exiting flag that the long press set.
        if (requestCode == 202) {
            exiting = false;

        }
    }

    @Override
    public void onBackPressed() {
        // Each press undoes one layer: an open preview helper, then a selection, then the folder
        // grid. Only when none of these is showing does the activity finish.
        if (previewHelper.getVisibility() == View.VISIBLE) {
            previewHelper.setVisibility(View.GONE);
            previewHelper.removeAllViews();
        } else if (selectedCount != 0) {
            // The grid's list holds the same ImageModel objects as the folder, so clearing the
            // flags here also clears them in the grid.
            for (ImageModel model : folders.get(currentFolderIndex).files) {
                model.selected = false;
            }
            selectedCount = 0;
            updateSelectionCount(0);
            videoAdapter.notifyDataSetChanged();
            showSelectAll();
        } else if (selectedCount == 0 && imageCoverLayout.getVisibility() == View.VISIBLE) {
            updateSelectionCount(0);
            imageCoverLayout.setVisibility(View.GONE);
            setActionBarTitle("Videos");
            folderList.setVisibility(View.VISIBLE);
            showInfoItem = false;
            invalidateOptionsMenu();
            showSelectAll();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Collects the selected models from the open folder and asks for confirmation before
            // anything is moved.
            case R.id.llHideSelectedPhoto:
                if (selectedCount > 0) {
                    videosToHide = new ArrayList<>();
                    for (ImageModel f : folders.get(currentFolderIndex).files) {
                        if (f.selected) {
                            videosToHide.add(f);
                        }
                    }
                    final InfoDialog dialog = new InfoDialog(this);
                    dialog.show();
                    dialog.setTitle("Hide Video");
                    dialog.setMessageText("Do you want to hide selected video ?");
                    dialog.setOkText("Hide");
                    dialog.setCancelable(false);
                    dialog.listener = new InfoDialog.ButtonListener() {
                        @Override
                        public void onOk() {
                            // Resets the count, then hands the snapshot and the app's video folder
                            // path to hideFiles. The activity finishes when the completion
                            // callback fires.
                            selectedCount = 0;
                            String videoFolderTarget = AppStorage.getVideoFolder().getAbsolutePath();
                            VaultFileUtils.hideFiles(videosToHide, videoFolderTarget, VidGalleryActivity.this, new VaultFileUtils.CompletionListener() {
                                @Override
                                public void onComplete() {
                                    finish();
                                }
                            });
                            // The dialog is dismissed as soon as hiding starts, without waiting
                            // for the completion callback.
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }
                    };

                } else {
                    showToast("No videos selected");
                }
                break;
            // Toggles between all and none. For example, with 4 of 10 selected, a tap selects all
            // 10 and sets the title to "10/10"; a second tap clears them all and restores the
            // folder title.
            case R.id.llSelectForHide:
                if (videos.size() > 0) {
                    if (selectedCount >= videos.size()) {
                        for (ImageModel m : videos) {
                            m.selected = false;
                        }
                        selectedCount = 0;
                        setActionBarTitle(folderTitle);
                        Glide.with(this).load(R.drawable.ic_select_all).into(selectAllIcon);
                        selectAllText.setText("Select All");
                    } else {
                        for (ImageModel m : videos) {
                            m.selected = true;
                        }
                        selectedCount = videos.size();
                        Glide.with(this).load(R.drawable.ic_deselect_all).into(selectAllIcon);
                        selectAllText.setText("Unselect All");
                        setActionBarTitle(selectedCount + "/" + videos.size());
                    }
                    videoAdapter.notifyDataSetChanged();
                } else {
                    showToast("There is no audios");
                }
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_video);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        prefs = AppPreferences.getInstance(this);
        videos = new ArrayList<>();
        videos.clear();
        toolbar = findViewById(R.id.toolbarImageSelection);
        folderList = findViewById(R.id.rvFolders);
        videoList = findViewById(R.id.rvFolderImages);
        previewHelper = findViewById(R.id.preview_helper);
        imageCoverLayout = findViewById(R.id.rlImageCover);
        bottomMenu = findViewById(R.id.llBottomMenu);
        hideButton = findViewById(R.id.llHideSelectedPhoto);
        selectButton = findViewById(R.id.llSelectForHide);
        selectAllIcon = findViewById(R.id.ivall);
        selectAllText = findViewById(R.id.tvall);
        hideButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        TextView emptyView = findViewById(R.id.empView);
        emptyView.setText("No Videos Found");
        // The empty view is tied to the folder list, so it appears when the scan finds no folders.
        folderList.setEmptyView(emptyView);
        setupToolbar(toolbar);
        setActionBarTitle("Videos");
        paths = new ArrayList<>();
        appContext = getApplicationContext();
        horizontalLayoutManager = new LinearLayoutManager(this, LinearLayout.HORIZONTAL, false);
        folderList.setHasFixedSize(true);
        folderList.setLayoutManager(new LinearLayoutManager(this, LinearLayout.VERTICAL, false));
        videoList.setHasFixedSize(true);
        // Three-column grid for a folder's videos, with a spacing decoration of 6.
        videoList.setLayoutManager(new GridLayoutManager(this, 3));
        videoList.addItemDecoration(new GridSpacingDecoration(6));
        Uri videosUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // The cursor is kept in a field because the background task reads it after onCreate
        // returns, and closes it once read.
        cursor = getApplicationContext()
                .getContentResolver().query(videosUri, projection, null, null, sortOrder);
        // Column indexes are resolved once, before the background loop uses them.
        // getColumnIndexOrThrow throws if a column is missing.
        column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        column_index_folder_name = cursor
                .getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
        // onPreExecute clears folders on the main thread, doInBackground groups the cursor rows,
        // and onPostExecute builds the adapters. The adapters are created only here, so
        // videoAdapter stays null until the scan finishes.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                folders.clear();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Each row's folder key is its path up to the last "/". For example,
                // "/storage/emulated/0/DCIM/Camera/a.mp4" gives the key
                // "/storage/emulated/0/DCIM/Camera" and the name "Camera".
                while (cursor.moveToNext()) {
                    currentPath = cursor.getString(column_index_data);
                    Long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                    String name = cursor.getString(column_index_folder_name);
                    try {
                        // Throws for paths without an extension, so such files are skipped
                        currentPath.substring(currentPath.lastIndexOf("."));
                        // Linear search of the folders found so far. On a match it records the
                        // index and stops; each mismatch leaves folderFound false.
                        for (int i = 0; i < folders.size(); i++) {
                            if (folders.get(i).path.equals(currentPath.substring(0, currentPath.lastIndexOf("/")))) {
                                folderFound = true;
                                matchedFolderIndex = i;
                                break;
                            } else {
                                folderFound = false;
                            }
                        }
                        // Copies the folder's existing list, then appends the new model, so files
                        // keep the cursor's newest-first order.
                        if (folderFound) {
                            ArrayList<ImageModel> files = new ArrayList<>();
                            files.addAll(folders.get(matchedFolderIndex).files);
                            files.add(new ImageModel(id, name, currentPath));
                            folders.get(matchedFolderIndex).files = files;
                        } else {
                            ArrayList<ImageModel> files = new ArrayList<>();
                            files.add(new ImageModel(id, name, currentPath));
                            FolderInfo folderInfo = new FolderInfo();
                            // The folder's display name comes from the parent directory's name.
                            // The bucket display name is stored on each file instead.
                            folderInfo.name = new File(currentPath)
                                    .getParentFile().getName();
                            folderInfo.files = files;
                            folderInfo.path = currentPath.substring(0, currentPath.lastIndexOf("/"));
                            folders.add(folderInfo);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Closed only after every row has been read, since the loop reads this field
                // directly.
                cursor.close();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                try {
                    // Clears any stale child views before the fresh adapters are attached.
                    folderList.removeAllViews();
                    folderList.invalidate();
                    videoList.removeAllViews();
                    videoList.invalidate();
                } catch (Throwable ignored) {
                }
                folderAdapter = new FolderListAdapter();
                folderList.setAdapter(folderAdapter);
                // Receives videos by reference, so later folder taps change what this adapter
                // shows.
                videoAdapter = new VideoListAdapter(videos);
                videoList.setAdapter(videoAdapter);

            }
        }.execute();

        // Banner ad: the request is built first, then loaded into the view.
        AdView mAdView = findViewById(R.id.videoA);
        AdManager.buildAdRequest();
        AdManager.loadBannerAd(mAdView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.image_picker_menu, menu);
        // The done item is always hidden. The info item shows only while a folder's grid is open,
        // as tracked by showInfoItem.
        menu.findItem(R.id.item_hide_image_done).setVisible(false);
        if (showInfoItem) {
            menu.findItem(R.id.item_hide_image_info).setVisible(true);
        } else {
            menu.findItem(R.id.item_hide_image_info).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // Toolbar home acts like back, unwinding one layer. The call still falls through to super.
        if (i == android.R.id.home) {
            onBackPressed();
        }
        if (i == R.id.item_hide_image_done) {

        } else if (i == R.id.item_hide_image_info) {
            final InfoDialog dialog = new InfoDialog(this);
            dialog.show();
            dialog.setTitle("Image Preview");
            dialog.setMessageText("Long Press on image for preview, you can zoom in and zoom out image");
            dialog.setOkText("Got It");
            dialog.hideCancelButtonQuietly();
            dialog.listener = new InfoDialog.ButtonListener() {
                @Override
                public void onOk() {
                    dialog.dismiss();
                }

                @Override
                public void onCancel() {
                    dialog.dismiss();
                }
            };
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the static folders list directly, so notify calls must follow any change to it.
     */
    final class FolderListAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return folders.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.video_folder_raw_item, null);
            return new FolderItemViewHolder(item);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            FolderItemViewHolder holder = (FolderItemViewHolder) viewHolder;
            holder.nameText.setText(folders.get(position).name);
            String s;
            // For example, 1 gives "1 Video" and 5 gives "5 Videos".
            if (folders.get(position).files.size() == 1) {
                s = folders.get(position).files.size() + " Video";
            } else {
                s = folders.get(position).files.size() + " Videos";
            }
            holder.countText.setText(s);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // On the first folder tap, the "quick_image" preference flips from its default
                    // true to false.
                    if (prefs.getBoolean("quick_image", true)) {
                        prefs.putBoolean("quick_image", false);
                    }
                    showInfoItem = true;
                    invalidateOptionsMenu();
                    selectedCount = 0;
                    // position is captured at bind time and fixes which folder this row opens.
                    currentFolderIndex = position;
                    setActionBarTitle(folders.get(position).name);
                    folderTitle = folders.get(position).name;
                    folderList.setVisibility(View.GONE);
                    imageCoverLayout.setVisibility(View.VISIBLE);
                    videoList.removeAllViews();
                    videoList.invalidate();
                    // Refills the shared list in place with the folder's model references, then
                    // redraws the grid.
                    videos.clear();
                    videos.addAll(folders.get(position).files);
                    videoAdapter.notifyDataSetChanged();
                }
            });
        }

        final class FolderItemViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            RelativeLayout itemLayout;
            TextView nameText;
            TextView countText;

            FolderItemViewHolder(View v) {
                super(v);
                itemLayout = v.findViewById(R.id.rlVideoFolderItemView);
                nameText = v.findViewById(R.id.tvVideoFolderName);
                countText = v.findViewById(R.id.tvTotalVideo);
                thumbnail = v.findViewById(R.id.ivVideoFolderThumb);
            }
        }
    }

    /**
     * Shows one folder's videos and toggles their selection. It holds the same list object as the
     * activity's videos field.
     */
    final class VideoListAdapter extends RecyclerView.Adapter {

        ArrayList<ImageModel> items;

        VideoListAdapter(ArrayList<ImageModel> images) {
            items = images;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_video_raw, null);
            return new VideoItemViewHolder(item);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            VideoItemViewHolder holder = (VideoItemViewHolder) viewHolder;
            // Glide decodes a thumbnail from the file path and shows the placeholder until it is
            // ready.
            Glide.with(appContext).load(items.get(position).path).placeholder(R.drawable.ic_video_holder).into(holder.thumbnail);
            // A selected item is dimmed to alpha 0.2 and shows the tick; otherwise it is fully
            // opaque with no tick.
            if (items.get(position).selected) {
                holder.thumbnail.setAlpha(0.2f);
                holder.tickIcon.setVisibility(View.VISIBLE);
            } else {
                holder.thumbnail.setAlpha(1f);
                holder.tickIcon.setVisibility(View.GONE);
            }
            holder.container.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Flips the flag and moves the count by one, clamped to the range 0 to
                    // items.size(). The title is then updated and only this item is redrawn.
                    if (items.get(position).selected) {
                        items.get(position).selected = false;
                        selectedCount -= 1;
                        if (selectedCount < 0) {
                            selectedCount = 0;
                        }
                    } else {
                        items.get(position).selected = true;
                        selectedCount += 1;
                        if (selectedCount > items.size()) {
                            selectedCount = items.size();
                        }
                    }
                    updateSelectionCount(selectedCount);
                    notifyItemChanged(position);
                }
            });
            holder.container.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    // Sets exiting before opening the preview, and the 202 result clears it. The
                    // preview gets the file path and its parent directory.
                    exiting = true;
                    startActivityForResult(new Intent(VidGalleryActivity.this,
                            DemoVideoView.class)
                            .putExtra("path", videos.get(position).path)
                            .putExtra("VideoFolderActivity",
                                    new File(videos.get(position).path)
                                            .getParentFile().getAbsolutePath()), 202);
                    return true;
                }
            });
        }

        final class VideoItemViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            ImageView tickIcon;
            RelativeLayout container;

            VideoItemViewHolder(View v) {
                super(v);
                tickIcon = v.findViewById(R.id.ivSelecttick);
                container = v.findViewById(R.id.clMainRawFolder);
                thumbnail = v.findViewById(R.id.sivFolderImages);
                // The duration label in this item layout is always hidden here.
                v.findViewById(R.id.tvDuration).setVisibility(View.GONE);
            }
        }
    }
}
