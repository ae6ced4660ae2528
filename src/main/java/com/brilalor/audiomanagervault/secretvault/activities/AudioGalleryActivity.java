/*
 * Lists the device's audio files grouped by parent folder, lets the user open a folder, select
 * files and hide them through VaultFileUtils. onCreate starts an AsyncTask: it clears the static
 * folders list on the UI thread, fills it from a MediaStore query on a background thread, then
 * attaches both adapters when it finishes. Tapping a folder copies that folder's files into
 * currentAudios, which AudioAdapter shares, and shows the audio list over the folder list. Row
 * taps and the select-all button change each file's selected flag and selectedCount, which
 * together set the title and the select-all label. Back presses step out in order: preview, then
 * selection, then folder, then the screen.
 */
package com.brilalor.audiomanagervault.secretvault.activities;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.brilalor.audiomanagervault.secretvault.R;
import com.brilalor.audiomanagervault.secretvault.admanager.googleads.AdManager;
import com.brilalor.audiomanagervault.secretvault.data.model.ImageModel;
import com.brilalor.audiomanagervault.secretvault.customeview.AudioPreviewDialog;
import com.brilalor.audiomanagervault.secretvault.customeview.EmptyRecyclerView;
import com.brilalor.audiomanagervault.secretvault.folders.AppPreferences;
import com.brilalor.audiomanagervault.secretvault.folders.VaultFileUtils;
import com.brilalor.audiomanagervault.secretvault.ui2.FolderInfo;
import com.brilalor.audiomanagervault.secretvault.ui2.SpacingDecoration;
import com.brilalor.audiomanagervault.secretvault.ui.AppStorage;
import com.brilalor.audiomanagervault.secretvault.ui.InfoDialog;
import com.brilalor.audiomanagervault.secretvault.ui.PermissionActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Which list is showing is given by coverLayout visibility and inFolder, and selectedCount follows
 * the number of selected flags in currentAudios.
 */
public class AudioGalleryActivity extends PermissionActivity implements View.OnClickListener {
    AudioAdapter audioAdapter;
    FolderAdapter folderAdapter;
    ArrayList<ImageModel> currentAudios;
    /**
     * Index into folders of the folder that is open, read by onBackPressed and the hide action to
     * walk that folder's files; being static, it is shared by every instance of this screen.
     */
    static int selectedFolder;
    int selectedCount = 0;
    AppPreferences preferences;
    AudioPreviewDialog previewDialog;
    boolean inFolder;
    RelativeLayout coverLayout;
    LinearLayout hideButton;
    LinearLayout selectForHideButton;
    LinearLayout bottomMenu;
    TextView emptyView;
    String folderName;
    Toolbar toolbar;
    EmptyRecyclerView folderList;
    EmptyRecyclerView audioList;
    ImageView selectAllIcon;
    TextView selectAllText;
    RelativeLayout previewHelper;
    final String rootTitle = "Audios";
    String currentPath = null;
    /**
     * dataColumnIndex, folderFound and folderIndex are scratch values for the loading loop only;
     * folderFound and folderIndex carry the match result out of the inner search loop.
     */
    int dataColumnIndex;
    boolean folderFound;
    int folderIndex = 0;
    /**
     * Newest first, and files are appended in cursor order, so each folder's list ends up newest
     * first as well.
     */
    String sortOrder = MediaStore.Audio.Media.DATE_ADDED + " DESC";
    ArrayList<ImageModel> selectedAudios;
    String[] projection = { MediaStore.Audio.Media.DATA, MediaStore.Audio.Media._ID };
    Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    /**
     * Static, so it outlives the activity and is shared with other code; it is cleared in
     * onPreExecute and rebuilt on each load.
     */
    public static ArrayList<FolderInfo> folders = new ArrayList<FolderInfo>();

    /**
     * Shows the rows of an ImageModel list and toggles selection on tap; it keeps the list it was
     * given, so changes to currentAudios followed by notifyDataSetChanged refresh it.
     */
    final class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.AudioViewHolder> {
        ArrayList<ImageModel> audios;

        final class AudioViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            ImageView iconView;
            TextView sizeView;
            RelativeLayout rowLayout;

            public AudioViewHolder(View v) {
                super(v);
                this.nameView = (TextView) v.findViewById(R.id.tvAudioFolderName);
                this.sizeView = (TextView) v.findViewById(R.id.tvAudioCount);
                this.iconView = (ImageView) v.findViewById(R.id.ivAudio);
                this.rowLayout = (RelativeLayout) v.findViewById(R.id.rlrawmain);
            }
        }

        @Override
        public int getItemCount() {
            return this.audios.size();
        }

        /**
         * Stores the given list itself, not a copy.
         */
        AudioAdapter(ArrayList<ImageModel> audioPaths) {
            this.audios = audioPaths;
        }

        @Override
        public AudioViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new AudioViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.audio_raw, null));
        }

        @Override
        public void onBindViewHolder(AudioViewHolder viewHolder, final int position) {
            String mPath = this.audios.get(position).path;
            // Uses the text after the last slash as the shown name, so "/storage/Music/a.mp3"
            // shows "a.mp3"; with no slash, lastIndexOf gives -1 and the whole path is shown.
            String name = mPath.substring(mPath.lastIndexOf("/") + 1);
            viewHolder.nameView.setText(name);
            viewHolder.sizeView.setText(VaultFileUtils.formatFileSize(mPath));
            // Both branches set the background because recycled holders keep whatever the previous
            // row set.
            if (this.audios.get(position).selected) {
                viewHolder.rowLayout.setBackgroundColor(ContextCompat.getColor(AudioGalleryActivity.this, R.color.rOverlay));
            } else {
                viewHolder.rowLayout.setBackground(ContextCompat.getDrawable(AudioGalleryActivity.this, R.drawable.ripple));
            }
            // The listener uses the position captured at bind time; the notifyDataSetChanged below
            // rebinds every row, so listeners are replaced after each change.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ImageModel audio = AudioAdapter.this.audios.get(position);
                    if (AudioAdapter.this.audios.get(position).selected) {
                        AudioGalleryActivity.this.selectedCount--;
                        // Clamps keep selectedCount between 0 and the list size even if it has
                        // drifted from the actual flags.
                        if (AudioGalleryActivity.this.selectedCount < 0) {
                            AudioGalleryActivity.this.selectedCount = 0;
                        }
                        audio.selected = false;
                    } else {
                        audio.selected = true;
                        AudioGalleryActivity.this.selectedCount = AudioGalleryActivity.this.selectedCount + 1;
                        if (AudioGalleryActivity.this.selectedCount > AudioAdapter.this.audios.size()) {
                            AudioGalleryActivity.this.selectedCount = AudioAdapter.this.audios.size();
                        }
                    }
                    AudioGalleryActivity.this.getDelegate().invalidateOptionsMenu();
                    AudioAdapter.this.notifyDataSetChanged();
                    // With 3 of 10 selected the title reads "3/10"; at zero it falls back to the
                    // last path segment of folderName.
                    if (AudioGalleryActivity.this.selectedCount > 0) {
                        AudioGalleryActivity.this.setActionBarTitle(AudioGalleryActivity.this.selectedCount + "/" + AudioAdapter.this.audios.size());
                    } else {

                        File file = new File(AudioGalleryActivity.this.folderName);
                        AudioGalleryActivity.this.setActionBarTitle(file.getName());
                    }
                    // The button offers Unselect All only when every row is counted as selected.
                    if (AudioGalleryActivity.this.selectedCount == AudioAdapter.this.audios.size()) {
                        AudioGalleryActivity.this.showUnselectAll();
                    } else {
                        AudioGalleryActivity.this.showSelectAll();
                    }
                }
            });
            // Long press opens the preview dialog and plays that file; returning true consumes the
            // event so the click toggle does not also run.
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    previewDialog.show();
                    previewDialog.startPlayback(audios.get(position).path);
                    return true;
                }
            });
        }
    }

    /**
     * Has no list of its own; it reads the static folders list directly, so it must only be
     * attached after loading has filled it.
     */
    final class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

        final class FolderViewHolder extends RecyclerView.ViewHolder {
            TextView folderCountView;
            TextView folderNameView;

            FolderViewHolder(View v) {
                super(v);
                this.folderNameView = (TextView) v.findViewById(R.id.tvAudioFolderName);
                this.folderCountView = (TextView) v.findViewById(R.id.tvAudioCount);
            }
        }

        FolderAdapter() {
        }

        @Override
        public FolderViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new FolderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.audio_folder_raw, null));
        }

        @Override
        public void onBindViewHolder(FolderViewHolder viewHolder, final int position) {
            // The count view is hidden, so folder rows show only the name.
            viewHolder.folderCountView.setVisibility(View.GONE);
            viewHolder.folderNameView.setText(folders.get(position).name);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // After any folder tap the "quick_image" preference is false; it is written
                    // only when it was still true.
                    if (AudioGalleryActivity.this.preferences.getBoolean("quick_image", true)) {
                        AudioGalleryActivity.this.preferences.putBoolean("quick_image", false);
                    }

                    AudioGalleryActivity.this.inFolder = true;
                    AudioGalleryActivity.this.getDelegate().invalidateOptionsMenu();
                    // Opening a folder resets the counter to zero.
                    AudioGalleryActivity.this.selectedCount = 0;
                    AudioGalleryActivity.selectedFolder = position;
                    AudioGalleryActivity.this.setActionBarTitle(folders.get(position).name);
                    folderName = folders.get(position).name;
                    folderList.setVisibility(View.GONE);
                    coverLayout.setVisibility(View.VISIBLE);
                    // currentAudios is cleared and refilled in place instead of reassigned,
                    // because audioAdapter holds this same list object.
                    audioList.removeAllViews();
                    audioList.invalidate();
                    currentAudios.clear();
                    // addAll copies references, so currentAudios and the folder's files list share
                    // the same ImageModel objects and their selected flags.
                    currentAudios.addAll(folders.get(position).files);
                    audioAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return folders.size();
        }
    }

    /**
     * Sets the select-all button to offer selecting every row; Glide loads the drawable into the
     * icon.
     */
    final void showSelectAll() {
        Glide.with(this).load(Integer.valueOf(R.drawable.ic_select_all)).into(this.selectAllIcon);
        this.selectAllText.setText("Select All");
    }

    /**
     * Sets the select-all button to offer clearing the selection.
     */
    final void showUnselectAll() {
        Glide.with(this).load(Integer.valueOf(R.drawable.ic_deselect_all)).into(this.selectAllIcon);
        this.selectAllText.setText("Unselect All");
    }

    /**
     * Refreshes the menu, puts the folder name back in the title and picks the select-all label
     * from whether currentAudios is empty.
     */
    private void updateSelectionUi() {
        invalidateOptionsMenu();
        setActionBarTitle(this.folderName);
        if (currentAudios.size() == 0) {
            showUnselectAll();
        } else {
            showSelectAll();
        }
    }

    @Override
    public void onBackPressed() {

        // The checks run in a fixed order, so one press undoes only the innermost state: open
        // preview, then a selection, then an open folder.
        if (this.previewHelper.getVisibility() == View.VISIBLE) {
            this.previewHelper.setVisibility(View.GONE);
            this.previewHelper.removeAllViews();
        } else if (this.selectedCount != 0) {
            // Clearing flags on the open folder's files also clears them in currentAudios, since
            // both lists hold the same objects.
            for (ImageModel file : folders.get(selectedFolder).files) {
                file.selected = false;
            }
            this.selectedCount = 0;
            updateSelectionUi();
            audioAdapter.notifyDataSetChanged();
            showSelectAll();
        } else if (this.selectedCount != 0 || this.coverLayout.getVisibility() != View.VISIBLE) {
            finish();
        } else {
            // A folder is open with nothing selected: hide it, show the folder list again and
            // restore the root title.
            updateSelectionUi();
            this.coverLayout.setVisibility(View.GONE);
            setActionBarTitle("Audios");
            folderList.setVisibility(View.VISIBLE);
            this.inFolder = false;
            getDelegate().invalidateOptionsMenu();
            showSelectAll();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Collects the selected files of the open folder and asks for confirmation before
            // hiding them; with nothing selected it only shows a message.
            case R.id.llHideSelectedPhoto:
                if (this.selectedCount > 0) {
                    this.selectedAudios = new ArrayList<ImageModel>();
                    try {
                        this.selectedAudios.clear();
                    } catch (Throwable th) {
                    }
                    for (ImageModel file : folders.get(selectedFolder).files) {
                        if (file.selected) {
                            this.selectedAudios.add(file);
                        }
                    }
                    final InfoDialog dialog2 = new InfoDialog(this);
                    dialog2.show();
                    dialog2.setTitle("Hide Audio");
                    dialog2.setMessageText("Do you want to hide selected audios ?");
                    dialog2.setOkText("Hide");
                    dialog2.setCancelable(false);
                    dialog2.listener = new InfoDialog.ButtonListener() {
                        public void onOk() {
                            // On confirm, the counter is reset and the files go to hideFiles with
                            // the audio vault folder path; the screen closes only when the
                            // completion callback fires.
                            selectedCount = 0;
                            VaultFileUtils.hideFiles(AudioGalleryActivity.this.selectedAudios, AppStorage.getAudioFolder().getAbsolutePath(), AudioGalleryActivity.this, new VaultFileUtils.CompletionListener() {
                                @Override
                                public void onComplete() {
                                    AudioGalleryActivity.this.finish();
                                }
                            });
                            dialog2.dismiss();
                        }

                        public void onCancel() {
                            dialog2.dismiss();
                        }
                    };
                    return;
                }
                showToast("No audio selected");
                return;
            case R.id.llSelectForHide:
                // Toggles all rows: if fewer than all are selected, every row is selected (4 of 10
                // becomes 10, title "10/10"); otherwise every row is cleared and the title returns
                // to the folder name.
                if (currentAudios.size() > 0) {
                    if (this.selectedCount < currentAudios.size()) {
                        for (ImageModel file2 : currentAudios) {
                            file2.selected = true;
                        }
                        this.selectedCount = currentAudios.size();
                        Glide.with(this).load(Integer.valueOf(R.drawable.ic_deselect_all)).into(this.selectAllIcon);
                        this.selectAllText.setText("Unselect All");
                        setActionBarTitle(this.selectedCount + "/" + currentAudios.size());
                    } else {
                        for (ImageModel file3 : currentAudios) {
                            file3.selected = false;
                        }
                        this.selectedCount = 0;
                        setActionBarTitle(folderName);
                        Glide.with(this).load(Integer.valueOf(R.drawable.ic_select_all)).into(this.selectAllIcon);
                        this.selectAllText.setText("Select All");
                    }
                    audioAdapter.notifyDataSetChanged();
                    return;
                }
                showToast("There is no audios");
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_photo);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        this.preferences = AppPreferences.getInstance(this);
        this.previewDialog = new AudioPreviewDialog(this);
        // Created before the loader runs, so the adapter built in onPostExecute and the folder
        // taps work on one list object.
        this.currentAudios = new ArrayList<>();
        this.currentAudios.clear();
        this.emptyView = (TextView) findViewById(R.id.empView);
        this.toolbar = findViewById(R.id.toolbarImageSelection);
        this.folderList = (EmptyRecyclerView) findViewById(R.id.rvFolders);
        this.audioList = (EmptyRecyclerView) findViewById(R.id.rvFolderImages);
        this.previewHelper = (RelativeLayout) findViewById(R.id.preview_helper);
        this.coverLayout = (RelativeLayout) findViewById(R.id.rlImageCover);
        this.bottomMenu = (LinearLayout) findViewById(R.id.llBottomMenu);
        this.hideButton = (LinearLayout) findViewById(R.id.llHideSelectedPhoto);
        this.selectForHideButton = (LinearLayout) findViewById(R.id.llSelectForHide);
        this.selectAllIcon = (ImageView) findViewById(R.id.ivall);
        this.selectAllText = (TextView) findViewById(R.id.tvall);
        this.hideButton.setOnClickListener(this);
        this.selectForHideButton.setOnClickListener(this);
        this.emptyView.setText("No Audio Found");

        // Only the folder list gets the empty view, so "No Audio Found" reflects an empty folders
        // list.
        this.folderList.setEmptyView(this.emptyView);
        setupToolbar(this.toolbar);
        setActionBarTitle("Audios");
        this.folderList.setHasFixedSize(true);
        this.folderList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        this.audioList.setHasFixedSize(true);
        this.audioList.setLayoutManager(new LinearLayoutManager(this));
        this.audioList.addItemDecoration(new SpacingDecoration(6));
        // The query runs off the UI thread; onPreExecute clears folders on the UI thread before
        // doInBackground starts appending to it.
        new AsyncTask<Void, Void, Void>() {
            // Groups every audio file on external storage under its parent folder
            private Void loadAudios() {
                // Asks MediaStore for the path and id of every external audio item, newest first.
                Cursor cursor = getApplicationContext().getContentResolver().query(contentUri, projection, null, null, sortOrder);
                dataColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                while (cursor.moveToNext()) {
                    currentPath = cursor.getString(dataColumnIndex);
                    Long audioId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    String fileName = new File(currentPath).getName();
                    // Parent directory path and name become a new folder's key and label if no
                    // group matches.
                    String absolutePath = new File(currentPath).getParentFile().getAbsolutePath();
                    String name = new File(currentPath).getParentFile().getName();
                    try {
                        // The result is unused; the call throws when the path has no dot
                        // (lastIndexOf is -1), so the catch below skips such files.
                        currentPath.substring(currentPath.lastIndexOf("."));
                        // Linear search for a group whose path equals the text before the last
                        // slash, for example "/storage/Music" for "/storage/Music/a.mp3"; a match
                        // sets folderFound and folderIndex and stops, each miss sets folderFound
                        // to false.
                        for (int i = 0; i < folders.size(); i++) {
                            if (folders.get(i).path.equals(currentPath.substring(0, currentPath.lastIndexOf("/")))) {
                                folderFound = true;
                                folderIndex = i;
                                break;
                            }
                            folderFound = false;
                        }
                        // Appends by building a new list from the old files plus this one and
                        // assigning it back to the group.
                        if (folderFound) {
                            ArrayList<ImageModel> images = new ArrayList();
                            images.addAll(folders.get(folderIndex).files);
                            images.add(new ImageModel(audioId.longValue(), fileName, currentPath));
                            folders.get(folderIndex).files = images;
                        } else {
                            // No group matched, so a new FolderInfo is created holding just this
                            // file.
                            ArrayList<ImageModel> fileList = new ArrayList();
                            fileList.add(new ImageModel(audioId.longValue(), fileName, currentPath));
                            FolderInfo folder = new FolderInfo();
                            folder.name = name;
                            folder.files = fileList;
                            folder.path = absolutePath;
                            folders.add(folder);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Closed only after the loop ends; an exception thrown outside the per-row try
                // would leave it open.
                cursor.close();
                return null;
            }

            protected Void doInBackground(Void... paths) {
                return loadAudios();
            }

            protected void onPreExecute() {
                super.onPreExecute();
                folders.clear();
            }

            // Runs on the UI thread after loading, and only then builds the adapters, so
            // FolderAdapter reads a filled folders list; AudioAdapter starts empty until a folder
            // is tapped.
            protected void onPostExecute(Void images) {
                super.onPostExecute(images);
                try {
                    folderList.removeAllViews();
                    folderList.invalidate();
                    audioList.removeAllViews();
                    audioList.invalidate();
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                folderAdapter = new FolderAdapter();
                folderList.setAdapter(folderAdapter);
                audioAdapter = new AudioAdapter(currentAudios);
                audioList.setAdapter(audioAdapter);
            }
        }.execute(new Void[0]);

        AdManager.loadBannerAd((AdView) findViewById(R.id.photo));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The done item is always hidden; the info item shows only inside a folder, and each
        // invalidateOptionsMenu call rebuilds the menu so this check runs again.
        getMenuInflater().inflate(R.menu.image_picker_menu, menu);
        menu.findItem(R.id.item_hide_image_done).setVisible(false);
        if (this.inFolder) {
            menu.findItem(R.id.item_hide_image_info).setVisible(true);
        } else {
            menu.findItem(R.id.item_hide_image_info).setVisible(false);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home button behaves like the back key, then falls through to the superclass
        // handling.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // The first condition is always true when the second is, so this runs for the info item
        // only: a help dialog whose cancel button is hidden and whose OK closes it.
        if (id != R.id.item_hide_image_done && id == R.id.item_hide_image_info) {
            final InfoDialog dialog2 = new InfoDialog(this);
            dialog2.show();
            dialog2.setTitle("Image Preview");
            dialog2.setMessageText("Long Press on image for preview, you can zoom in and zoom out image");
            dialog2.setOkText("Got It");
            dialog2.hideCancelButtonQuietly();
            dialog2.listener = new InfoDialog.ButtonListener() {
                public void onOk() {
                    dialog2.dismiss();
                }

                public void onCancel() {
                    dialog2.dismiss();
                }
            };
        }
        return super.onOptionsItemSelected(item);
    }
}
