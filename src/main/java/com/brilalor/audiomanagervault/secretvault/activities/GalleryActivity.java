/*
 * Lists the device's image folders from a media-store scan and lets the user pick images in one
 * folder to hide. The scan runs off the main thread and fills the static folderList, and only then
 * are both adapters created. The folder list and the image grid share this activity's imageItems
 * and selectedCount. Screen state lives in view visibility (folder list, cover layout holding the
 * image grid, preview container), and onBackPressed unwinds those layers in reverse. The title and
 * the select-all control follow selectedCount through updateSelectionState, which each selection
 * change calls.
 */
package com.brilalor.audiomanagervault.secretvault.activities;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.brilalor.audiomanagervault.secretvault.customeview.ImagePreviewLayout;
import com.brilalor.audiomanagervault.secretvault.data.model.ImageModel;
import com.brilalor.audiomanagervault.secretvault.folders.VaultFileUtils;
import com.brilalor.audiomanagervault.secretvault.ui.AppStorage;
import com.brilalor.audiomanagervault.secretvault.ui.InfoDialog;
import com.brilalor.audiomanagervault.secretvault.ui.PermissionActivity;
import com.brilalor.audiomanagervault.secretvault.ui2.FolderInfo;
import com.brilalor.audiomanagervault.secretvault.ui2.GridSpacingDecoration;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the device's image folders from the media store. Tapping one opens a grid of its images,
 * where items can be selected and hidden into the vault's images folder. The scan runs in
 * ImageFolderScanTask, the info dialog closes through InfoDialogCloser, and a cell's tap and long
 * press run in ImageAdapter's SelectionToggle and PreviewOpener.
 */
public class GalleryActivity extends PermissionActivity implements View.OnClickListener {

    /**
     * Static, so every instance of the activity shares one list. The scan task clears it in
     * onPreExecute before refilling it, and FolderAdapter reads it directly for both its count and
     * its rows.
     */
    public static ArrayList<FolderInfo> folderList = new ArrayList<>();
    /**
     * Query arguments for the scan: with no selection, every image row in external storage is
     * read, newest first by date added.
     */
    Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media._ID};
    String selection = null;
    String[] selectionArgs = null;
    String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";
    /**
     * Column indexes resolved once per scan by ImageFolderScanTask, before its cursor loop.
     */
    int dataColumn;
    int bucketColumn;
    /**
     * Scratch state of the scan loop, written from the background thread: the row's path, whether
     * its parent folder is already in folderList, and that folder's index.
     */
    String currentPath = null;
    boolean folderFound;
    int folderIndex = 0;
    EmptyRecyclerView folderGrid;
    EmptyRecyclerView imageGrid;
    FolderAdapter folderAdapter;
    ImageAdapter imageAdapter;
    /**
     * The open folder's images. Both grid adapters keep this list object, so it is refilled in
     * place on a folder tap.
     */
    ArrayList<ImageModel> imageItems;
    RelativeLayout previewContainer;
    /**
     * Number of selected items in imageItems. SelectionToggle keeps it between 0 and
     * imageItems.size(), and it is set back to 0 when a folder is opened, a selection is cleared
     * or a hide is confirmed.
     */
    int selectedCount = 0;
    RelativeLayout imageCoverLayout;
    ImageView selectAllIcon;
    TextView selectAllText;
    Toolbar toolbar;
    String folderTitle;
    boolean showInfoItem;
    /**
     * Snapshot of the selected items taken when hide is pressed, so the dialog's OK acts on that
     * set.
     */
    ArrayList<ImageModel> imagesToHide;

    /**
     * Refreshes the menu and sets the title to count/total while anything is selected (3 of 12
     * selected shows "3/12"), or back to the folder name at zero. The Unselect All control appears
     * only when the count equals the list size.
     */
    static void updateSelectionState(GalleryActivity activity, int count) {
        activity.invalidateOptionsMenu();
        activity.setActionBarTitle(count > 0 ? count + "/" + activity.imageItems.size() : activity.folderTitle);
        if (count == activity.imageItems.size()) {
            activity.showUnselectAll();
        } else {
            activity.showSelectAll();
        }
    }

    private void showSelectAll() {
        Glide.with(this).load(R.drawable.ic_select_all).into(selectAllIcon);
        selectAllText.setText("Select All");
    }

    private void showUnselectAll() {
        Glide.with(this).load(R.drawable.ic_deselect_all).into(selectAllIcon);
        selectAllText.setText("Unselect All");
    }

    @Override
    public void onBackPressed() {
        // Back unwinds one layer at a time: an open preview first, then a selection, then the
        // image grid back to the folder list, and only then finishes.
        if (previewContainer.getVisibility() == View.VISIBLE) {
            previewContainer.setVisibility(View.GONE);
            previewContainer.removeAllViews();
        } else if (selectedCount != 0) {
            for (ImageModel model : imageItems) {
                model.selected = false;
            }
            selectedCount = 0;
            updateSelectionState(this, 0);
            imageAdapter.notifyDataSetChanged();
            showSelectAll();
        } else if (imageCoverLayout.getVisibility() == View.VISIBLE) {
            imageCoverLayout.setVisibility(View.GONE);
            setActionBarTitle("Images");
            folderGrid.setVisibility(View.VISIBLE);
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
            case R.id.llHideSelectedPhoto:
                if (selectedCount > 0) {
                    // Collects the selected models in list order. The dialog appears only when
                    // selectedCount is above zero; otherwise only a toast is shown.
                    imagesToHide = new ArrayList<>();
                    for (ImageModel model : imageItems) {
                        if (model.selected) {
                            imagesToHide.add(model);
                        }
                    }
                    InfoDialog dialog = new InfoDialog(this);
                    dialog.show();
                    dialog.setTitle("Hide Image");
                    dialog.setMessageText("Do you want to hide selected images ?");
                    dialog.setOkText("Hide");
                    dialog.setCancelable(false);
                    // The listener is set right after show() in the same main-thread call, before
                    // any button tap can be handled.
                    dialog.listener = new HideDialogListener(dialog);
                } else {
                    showToast("No images selected");
                }
                break;
            case R.id.llSelectForHide:
                // For an empty folder only a toast is shown, and selectedCount is left as it is.
                if (imageItems.size() > 0) {
                    // A full selection is the toggle point, so a second press clears everything.
                    if (selectedCount >= imageItems.size()) {
                        // A second press on a full selection clears every flag. Otherwise
                        // everything is selected and the count becomes the list size: with 12
                        // images the count is 12 and the title "12/12".
                        for (ImageModel model : imageItems) {
                            model.selected = false;
                        }
                        selectedCount = 0;
                    } else {
                        for (ImageModel model : imageItems) {
                            model.selected = true;
                        }
                        selectedCount = imageItems.size();
                    }
                    updateSelectionState(this, selectedCount);
                    imageAdapter.notifyDataSetChanged();
                } else {
                    showToast("There is no images");
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_photo);
        // Created before the scan starts so that ImageAdapter can be built around this same list
        // object in onPostExecute.
        imageItems = new ArrayList<>();
        toolbar = findViewById(R.id.toolbarImageSelection);
        folderGrid = findViewById(R.id.rvFolders);
        imageGrid = findViewById(R.id.rvFolderImages);
        previewContainer = findViewById(R.id.preview_helper);
        imageCoverLayout = findViewById(R.id.rlImageCover);
        selectAllIcon = findViewById(R.id.ivall);
        selectAllText = findViewById(R.id.tvall);
        findViewById(R.id.llHideSelectedPhoto).setOnClickListener(this);
        findViewById(R.id.llSelectForHide).setOnClickListener(this);
        TextView emptyView = findViewById(R.id.empView);
        emptyView.setText("No Images Found");
        folderGrid.setEmptyView(emptyView);
        setupToolbar(toolbar);
        setActionBarTitle("Images");
        folderGrid.setHasFixedSize(true);
        folderGrid.setLayoutManager(new LinearLayoutManager(this));
        imageGrid.setHasFixedSize(true);
        // Images show three to a row, while the folder list is a single column.
        imageGrid.setLayoutManager(new GridLayoutManager(this, 3));
        imageGrid.addItemDecoration(new GridSpacingDecoration(6));
        // The adapters are assigned only when this task's onPostExecute runs, so folderAdapter and
        // imageAdapter are null until the scan has finished.
        new ImageFolderScanTask(this).execute();

        AdManager.loadBannerAd((AdView) findViewById(R.id.photo));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image_picker_menu, menu);
        // The done item is always hidden. The info item is shown only while a folder's grid is open.
        menu.findItem(R.id.item_hide_image_done).setVisible(false);
        menu.findItem(R.id.item_hide_image_info).setVisible(showInfoItem);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow goes through the same layered back handling as the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Shows a one-button dialog explaining the long-press preview. The menu item is visible
        // only while a folder's grid is open.
        if (id == R.id.item_hide_image_info) {
            InfoDialog dialog = new InfoDialog(this);
            dialog.show();
            dialog.setTitle("Image Preview");
            dialog.setMessageText("Long Press on image for preview, you can zoom in and zoom out image");
            dialog.setOkText("Got It");
            dialog.hideCancelButtonQuietly();
            dialog.listener = new InfoDialogCloser(this, dialog);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Raw AsyncTask. doInBackground does the scan and writes folderList and the activity's scratch
     * fields; onPreExecute and onPostExecute run on the main thread before and after it.
     */
    static final class ImageFolderScanTask extends AsyncTask {
        final GalleryActivity activity;

        ImageFolderScanTask(GalleryActivity activity) {
            this.activity = activity;
        }

        /**
         * Walks every image row, groups the paths by parent directory into folderList, and returns
         * null.
         */
        private Void loadImages() {
            Cursor cursor = this.activity.getApplicationContext().getContentResolver().query(this.activity.contentUri, this.activity.projection, this.activity.selection, this.activity.selectionArgs, this.activity.sortOrder);
            // "_data" and "bucket_display_name" are the column names behind MediaStore's DATA and
            // BUCKET_DISPLAY_NAME, so these resolve two of the projected columns.
            this.activity.dataColumn = cursor.getColumnIndexOrThrow("_data");
            this.activity.bucketColumn = cursor.getColumnIndexOrThrow("bucket_display_name");

            while(cursor.moveToNext()) {
                this.activity.currentPath = cursor.getString(this.activity.dataColumn);
                Long id = cursor.getLong(cursor.getColumnIndex("_id"));
                String bucketName = cursor.getString(this.activity.bucketColumn);

                try {
                    // For "/sdcard/DCIM/a.jpg" this gives ".jpg", and the parent path used below
                    // is "/sdcard/DCIM". A path with no dot makes lastIndexOf return -1, so
                    // substring throws and the catch skips that row.
                    String extension = this.activity.currentPath.substring(this.activity.currentPath.lastIndexOf("."));

                    // Linear search for a folder whose path equals this row's parent directory. On
                    // a match, folderIndex is set and the loop stops.
                    for(int i = 0; i < GalleryActivity.folderList.size(); ++i) {
                        if(GalleryActivity.folderList.get(i).path.equals(this.activity.currentPath.substring(0, this.activity.currentPath.lastIndexOf("/")))) {
                            this.activity.folderFound = true;
                            this.activity.folderIndex = i;
                            break;
                        }

                        // Reset after each folder that does not match, so a pass with no match
                        // leaves folderFound false.
                        this.activity.folderFound = false;
                    }

                    // An existing folder takes the row whatever its extension; the extension
                    // filter below applies only to an image that would start a new folder.
                    if(this.activity.folderFound) {
                        ArrayList images = new ArrayList();
                        images.addAll(GalleryActivity.folderList.get(this.activity.folderIndex).files);
                        images.add(new ImageModel(id, bucketName, this.activity.currentPath));
                        // The folder's files list is replaced by a new list holding the old
                        // entries plus this one, rather than appended in place.
                        GalleryActivity.folderList.get(this.activity.folderIndex).files = images;
                    } else if(extension.equalsIgnoreCase(".png") || extension.equalsIgnoreCase(".jpeg") || extension.equalsIgnoreCase(".jpg") || extension.equalsIgnoreCase(".gif")) {
                        // A new folder starts only for .png, .jpeg, .jpg or .gif, compared without
                        // case. Because rows arrive newest first, folders are ordered by their
                        // newest image, and each folder's files are newest first.
                        ArrayList images = new ArrayList();
                        images.add(new ImageModel(id, bucketName, this.activity.currentPath));
                        FolderInfo folder = new FolderInfo();
                        // The label is the last directory name, such as "DCIM" for
                        // "/sdcard/DCIM/a.jpg", not the media store's bucket name.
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

            // Clears views left from an earlier adapter. Any error here is logged and ignored, so
            // the new adapters are still set below.
            try {
                this.activity.folderGrid.removeAllViews();
                this.activity.folderGrid.invalidate();
                this.activity.imageGrid.removeAllViews();
                this.activity.imageGrid.invalidate();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // The adapters are non-static inner classes, so they are created through the activity
            // instance and reach its fields directly.
            this.activity.folderAdapter = this.activity.new FolderAdapter();
            this.activity.folderGrid.setAdapter(this.activity.folderAdapter);
            // Given the activity's imageItems object itself, so a folder tap that refills that
            // list and calls notifyDataSetChanged updates this grid.
            this.activity.imageAdapter = this.activity.new ImageAdapter(this.activity.imageItems);
            this.activity.imageGrid.setAdapter(this.activity.imageAdapter);
        }

        protected final void onPreExecute() {
            super.onPreExecute();
            // Emptied on the main thread before the background scan starts, so a repeated scan
            // does not list folders twice.
            GalleryActivity.folderList.clear();
        }
    }

    /**
     * OK hides the collected images into the vault's images folder (the decoy one while the fake
     * passcode is in force) and finishes once the copy is done.
     */
    final class HideDialogListener implements InfoDialog.ButtonListener {
        final InfoDialog dialog;

        HideDialogListener(InfoDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onOk() {
            // The count is reset before the hide starts. The activity finishes through the finish
            // callback handed to hideFiles, not here.
            selectedCount = 0;
            VaultFileUtils.hideFiles(imagesToHide, AppStorage.getImagesFolder().getAbsolutePath(), GalleryActivity.this, GalleryActivity.this::finish);
            dialog.dismiss();
        }

        @Override
        public void onCancel() {
            dialog.dismiss();
        }
    }

    /**
     * Dismisses the info dialog from either button; it does nothing else.
     */
    final class InfoDialogCloser implements InfoDialog.ButtonListener {
        final GalleryActivity activity;
        final InfoDialog dialog;

        InfoDialogCloser(GalleryActivity activity, InfoDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }


        @Override
        public final void onOk() {
            this.dialog.dismiss();
        }

        @Override
        public final void onCancel() {
            this.dialog.dismiss();
        }
    }

    /**
     * One row per entry of folderList, showing its name and image count.
     */
    final class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return folderList.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_folder_raw_item, null);
            return new FolderViewHolder(item);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            FolderViewHolder holder = (FolderViewHolder) viewHolder;
            FolderInfo folder = folderList.get(position);
            holder.nameText.setText(folder.name);
            // Singular only for exactly one file: 1 gives "1 Image", 5 gives "5 Images".
            holder.countText.setText(folder.files.size() + (folder.files.size() == 1 ? " Image" : " Images"));
            // The position is captured at bind time. folderList changes only on a rescan, and
            // onPostExecute then sets a fresh adapter.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInfoItem = true;
                    invalidateOptionsMenu();
                    selectedCount = 0;
                    folderTitle = folderList.get(position).name;
                    setActionBarTitle(folderTitle);
                    folderGrid.setVisibility(View.GONE);
                    imageCoverLayout.setVisibility(View.VISIBLE);
                    // addAll copies references, so imageItems holds the same model objects as
                    // folderList, not copies.
                    imageItems.clear();
                    imageItems.addAll(folderList.get(position).files);
                    imageAdapter.notifyDataSetChanged();
                }
            });
        }

        final class FolderViewHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            TextView countText;

            FolderViewHolder(View v) {
                super(v);
                nameText = v.findViewById(R.id.tvImageFolderName);
                countText = v.findViewById(R.id.tvTotalImage);
            }
        }
    }

    /**
     * Works on the list given at construction, which is the activity's imageItems. The activity
     * reference is kept for Glide and for the selection state that the nested listeners update.
     */
    final class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<ImageModel> images;
        GalleryActivity activity;

        ImageAdapter(ArrayList<ImageModel> images) {
            this.images = images;
            this.activity = GalleryActivity.this;
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_image_raw, null);
            return new ImageViewHolder(item);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ImageViewHolder holder = (ImageViewHolder) viewHolder;
            Glide.with(activity).load(images.get(position).path).placeholder(R.drawable.ic_image_holder).into(holder.thumbnail);
            // Selected cells are dimmed to 0.2 alpha with the tick shown. Both branches set both
            // views because holders are recycled across positions.
            if (images.get(position).selected) {
                holder.thumbnail.setAlpha(0.2f);
                holder.tickIcon.setVisibility(View.VISIBLE);
            } else {
                holder.thumbnail.setAlpha(1f);
                holder.tickIcon.setVisibility(View.GONE);
            }
            // New listeners are made on every bind with the current position. A refill of the list
            // is always followed by notifyDataSetChanged, which rebinds them.
            holder.itemView.setOnClickListener(new SelectionToggle(this, position));
            holder.itemView.setOnLongClickListener(new PreviewOpener(this, position));
        }

        /**
         * Holds the adapter and position rather than the model, so it reads the model from the
         * list when tapped.
         */
        final class SelectionToggle implements View.OnClickListener {
            final ImageAdapter adapter;
            final int pos;

            SelectionToggle(ImageAdapter adapter, int pos) {
                this.adapter = adapter;
                this.pos = pos;
            }

            /**
             * Flips the model's flag and moves selectedCount by one, clamped to 0 and the list
             * size. It then refreshes the title and select-all control and redraws only this cell.
             */
            public void onClick(View v) {
                if (this.adapter.images.get(this.pos).selected) {
                    this.adapter.images.get(this.pos).selected = false;
                    adapter.activity.selectedCount--;
                    if (adapter.activity.selectedCount < 0) {
                        adapter.activity.selectedCount = 0;
                    }
                } else {
                    this.adapter.images.get(this.pos).selected = true;
                    adapter.activity.selectedCount++;
                    if (adapter.activity.selectedCount > this.adapter.images.size()) {
                        adapter.activity.selectedCount = this.adapter.images.size();
                    }
                }
                GalleryActivity.updateSelectionState(adapter.activity, adapter.activity.selectedCount);
                this.adapter.notifyItemChanged(this.pos);
            }
        }

        /**
         * A long press shows a zoomable preview of the cell's image in the activity's preview
         * container, replacing any preview already there.
         */
        final class PreviewOpener implements View.OnLongClickListener {
            final ImageAdapter adapter;
            final int pos;

            PreviewOpener(ImageAdapter adapter, int pos) {
                this.adapter = adapter;
                this.pos = pos;
            }

            @Override
            public boolean onLongClick(View v) {
                ImagePreviewLayout previewLayout = new ImagePreviewLayout(this.adapter.activity);
                previewLayout.setImagePreview(this.adapter.images.get(this.pos).path);
                ((TextView) previewLayout
                        .findViewById(R.id.ttclose))
                        .setOnClickListener(new PreviewCloser(this));
                this.adapter.activity.previewContainer.setVisibility(View.VISIBLE);
                this.adapter.activity.previewContainer.removeAllViews();
                this.adapter.activity.previewContainer.addView(previewLayout);
                // Returning true consumes the long press, so the cell's click listener does not
                // also toggle its selection.
                return true;
            }

            /**
             * The preview's close text hides and empties the container, the same as the first step
             * of onBackPressed.
             */
            final class PreviewCloser implements View.OnClickListener {
                final PreviewOpener listener;

                PreviewCloser(PreviewOpener listener) {
                    this.listener = listener;
                }

                public final void onClick(View v) {
                    this.listener.adapter.activity.previewContainer.setVisibility(View.GONE);
                    this.listener.adapter.activity.previewContainer.removeAllViews();
                }
            }
        }

        final class ImageViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            ImageView tickIcon;

            ImageViewHolder(View v) {
                super(v);
                thumbnail = v.findViewById(R.id.sivFolderImages);
                tickIcon = v.findViewById(R.id.ivSelecttick);
            }
        }
    }
}
