/*
 * Shows the audio files stored in the vault's audio folder as a list, newest first, and lets the
 * user play, delete, share or unhide them. loadAudioFiles rebuilds the shared audioFiles list from
 * disk on create, on resume and after each delete or unhide, and the inner adapter reads that same
 * list by position. A plain tap opens an AudioPlayerView at that row, while a long press, the
 * options menu item or select-all switches to selection mode. In selection mode taps toggle each
 * entry's selected flag and selectedCount, and the bottom menu acts on the flagged entries. The
 * menu-item fields must be set by onCreateOptionsMenu before selection mode or the player can be
 * toggled.
 */
package com.brilalor.audiomanagervault.secretvault.activities;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.brilalor.audiomanagervault.secretvault.R;
import com.brilalor.audiomanagervault.secretvault.admanager.googleads.AdManager;
import com.brilalor.audiomanagervault.secretvault.folders.VaultFileUtils;
import com.brilalor.audiomanagervault.secretvault.model.MediaFileInfo;
import com.brilalor.audiomanagervault.secretvault.model.StoredFile;
import com.brilalor.audiomanagervault.secretvault.ui.AppStorage;
import com.brilalor.audiomanagervault.secretvault.ui.AudioPlayerView;
import com.brilalor.audiomanagervault.secretvault.ui.InfoDialog;
import com.brilalor.audiomanagervault.secretvault.ui.PermissionActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class HiddenAudioActivity extends PermissionActivity implements View.OnClickListener {

    /**
     * Rebuilt from AppStorage.getAudioFolder() on every call to loadAudioFiles, so it always
     * points at the current audio folder.
     */
    public static File audioDirectory;
    FrameLayout playerContainer;
    ImageView selectAllIcon;
    TextView selectAllLabel;
    AudioPlayerView audioPlayer;
    AudioPlayerView.PlayerListener playerCloseListener;
    TextView hideAudioButton;
    /**
     * Number of entries flagged as selected. The tap handlers keep it between zero and
     * audioFiles.size(). Exit, resume, select-all clearing and the share return all reset it to
     * zero.
     */
    int selectedCount;
    /**
     * Backing list for the adapter, which reads it directly in getCount and getView. Any change to
     * it needs audioAdapter.notifyDataSetChanged() before the rows update.
     */
    public ArrayList<MediaFileInfo> audioFiles;
    public ArrayList<StoredFile> hiddenFiles;
    AudioListAdapter audioAdapter;
    ListView audioListView;
    RelativeLayout emptyLayout;
    Toolbar toolbar;
    /**
     * When true, a tap toggles the row's selection instead of opening the player. A long press
     * only starts selection while it is false.
     */
    Boolean selectionMode = false;
    /**
     * True while no player is open. A long press can start selection only while it is true.
     */
    Boolean playerHidden = true;
    MenuItem addMenuItem;
    MenuItem optionsMenuItem;
    LinearLayout bottomMenu;
    AdView adView;
    /**
     * Temporary copies made for the last share. They are deleted when the chooser returns with
     * request code 200.
     */
    ArrayList<File> sharedFiles = new ArrayList<>();

    /**
     * Restored when selection mode ends. During selection the title shows selected/total instead,
     * such as "2/5".
     */
    String title = "Music";


    /**
     * Hides the bottom menu, brings back the add and options items, and clears every selected flag
     * and the count. A throwable from clearing the flags or refreshing the adapter is printed, and
     * the back icon is still restored afterwards.
     */
    private void exitSelectionMode() {
        addMenuItem.setVisible(true);
        optionsMenuItem.setVisible(true);
        bottomMenu.setVisibility(View.GONE);
        selectionMode = false;
        selectedCount = 0;
        setActionBarTitle(title);
        selectAllLabel.setText("Select");
        Glide.with(HiddenAudioActivity.this).load(R.drawable.ic_select_all).into(selectAllIcon);
        try {
            for (MediaFileInfo info : audioFiles) {
                info.selected = false;
            }
            audioAdapter.notifyDataSetChanged();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        setNavigationIconRes(R.drawable.back_btn);
    }

    /**
     * Only swaps the toolbar and bottom menu into selection layout. It leaves selectionMode and
     * selectedCount alone, so callers set those themselves.
     */
    void enterSelectionMode() {
        addMenuItem.setVisible(false);
        optionsMenuItem.setVisible(false);
        bottomMenu.setVisibility(View.VISIBLE);
        setNavigationIconRes(R.drawable.cross);
        selectAllLabel.setText("Select");
        Glide.with(this).load(R.drawable.ic_deselect_all).into(selectAllIcon);
    }

    /**
     * Brings back the menu items and releases the player, but does not hide playerContainer.
     * Callers hide the container themselves, and onBackPressed and onDestroy wrap this call in a
     * catch.
     */
    void closePlayer() {
        optionsMenuItem.setVisible(true);
        addMenuItem.setVisible(true);
        audioPlayer.release();
        playerHidden = true;
    }

    /**
     * Each file found in the folder becomes an unselected entry holding the File, its name as
     * title and its absolute path. dateAdded and lastModified are not filled here.
     */
    private void loadAudioFiles() {
        // Clearing first keeps repeated loads from resume, delete and unhide from duplicating
        // entries.
        if (audioFiles.size() > 0) {
            audioFiles.clear();
        }
        audioDirectory = new File(AppStorage.getAudioFolder().getAbsolutePath());
        // If the folder is not a directory, the list stays empty and the empty layout is shown
        // below.
        if (audioDirectory.isDirectory()) {
            for (int i = 0; i < audioDirectory.listFiles().length; i++) {
                MediaFileInfo info = new MediaFileInfo();
                info.file = audioDirectory.listFiles()[i];
                info.title = audioDirectory.listFiles()[i].getName();
                info.path = audioDirectory.listFiles()[i].getAbsolutePath();
                info.selected = false;
                audioFiles.add(info);
            }
            // Newest files first
            Collections.sort(audioFiles, new Comparator() {

                // Orders by lastModified, largest first. A file modified at 2000 ms against one at
                // 1000 ms returns -1, so the 2000 ms file comes first, and equal times return 0.
                public final int compare(Object obj, Object obj2) {
                    MediaFileInfo first = (MediaFileInfo) obj;
                    MediaFileInfo second = (MediaFileInfo) obj2;
                    if (first.file.lastModified() > second.file.lastModified()) {
                        return -1;
                    }
                    if (first.file.lastModified() < second.file.lastModified()) {
                        return 1;
                    }
                    return 0;
                }
            });
        }
        if (audioFiles != null && audioFiles.size() > 0) {
            // A fresh adapter is attached on each non-empty load. An empty result only shows the
            // empty layout.
            audioAdapter = new AudioListAdapter(getApplicationContext());
            audioListView.setAdapter(audioAdapter);
            emptyLayout.setVisibility(View.GONE);
            return;
        }
        emptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Request code 200 is the share chooser started in onClick. On return, each temporary copy is
     * deleted and its path rescanned, and the selection is then cleared.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 200) {
            exiting = false;
            for (int index = 0; index < sharedFiles.size(); index++) {
                sharedFiles.get(index).delete();
                // Rescanning the deleted path lets the media index drop the removed copy. The
                // completion callback does nothing.
                MediaScannerConnection.scanFile(this, new String[]{sharedFiles.get(index).getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public final void onScanCompleted(String path, Uri uri) {
                    }
                });
            }
            if (sharedFiles.size() > 0) {
                sharedFiles.clear();
            }
            selectedCount = 0;
            // Selection mode stays on with nothing selected, so the bottom menu stays visible and
            // the title reads, for example, "0/7".
            selectionMode = true;
            for (MediaFileInfo info : audioFiles) {
                info.selected = false;
            }
            audioAdapter.notifyDataSetChanged();
            setActionBarTitle(selectedCount + "/" + audioFiles.size());
        }
    }

    /**
     * Visibility decides what Back does, not the flags. An open player closes first, then an open
     * selection, and only then does the activity finish.
     */
    public void onBackPressed() {
        if (playerContainer.getVisibility() == View.VISIBLE) {
            playerContainer.setVisibility(View.GONE);
            playerHidden = true;
            try {
                closePlayer();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if (bottomMenu.getVisibility() == View.VISIBLE) {
            exitSelectionMode();
        } else {
            finish();
        }
    }

    /**
     * Handles the four bottom-menu actions by view id. Delete, share and unhide each need
     * selectedCount above zero and show a toast otherwise. Select-all needs a non-empty list.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llDEleteAPhoto:
                if (selectedCount > 0) {
                    final InfoDialog infoDialog = new InfoDialog(this);
                    infoDialog.show();
                    infoDialog.setTitle("Delete");
                    infoDialog.setMessageText("Audio file will delete for permanently.\nDo you want to delete audio file?");
                    infoDialog.setOkText("Delete");
                    infoDialog.setDefaultCancelText();
                    infoDialog.listener = new InfoDialog.ButtonListener() {
                        public void onOk() {
                            // Deletes only the files on disk. The list is then rebuilt from the
                            // folder, and this happens before exitSelectionMode so the reset runs
                            // over the fresh entries.
                            for (int i = audioFiles.size() - 1; i >= 0; i--) {
                                if (audioFiles.get(i).selected) {
                                    audioFiles.get(i).file.delete();
                                }
                            }
                            loadAudioFiles();
                            exitSelectionMode();
                            infoDialog.dismiss();
                        }

                        public void onCancel() {
                            infoDialog.dismiss();
                        }
                    };
                    return;
                }
                showToast("Please select audio first");
                return;
            case R.id.llSelectAllPhoto:
                if (audioFiles.size() > 0) {
                    // Toggles select-all. With 3 of 5 selected, all 5 become selected, the title
                    // shows "5/5" and the label reads "Unselect". With 5 of 5, all are cleared and
                    // the title shows "0/5".
                    if (selectedCount >= audioFiles.size()) {
                        for (MediaFileInfo info : audioFiles) {
                            info.selected = false;
                        }
                        selectionMode = true;
                        selectedCount = 0;
                        Glide.with(HiddenAudioActivity.this).load(R.drawable.ic_deselect_all).into(selectAllIcon);
                        selectAllLabel.setText("Select");
                    } else {
                        for (MediaFileInfo info : audioFiles) {
                            info.selected = true;
                        }
                        selectedCount = audioFiles.size();
                        selectionMode = true;
                        Glide.with(HiddenAudioActivity.this).load(R.drawable.ic_select_all).into(selectAllIcon);
                        selectAllLabel.setText("Unselect");
                    }
                    setActionBarTitle(selectedCount + "/" + audioFiles.size());
                    audioAdapter.notifyDataSetChanged();
                    return;
                }
                showToast("Please select item first.");
                return;
            case R.id.llSharePhoto:
                // The temp folder and the previous copy list are cleared first, so only this
                // share's copies are sent and later deleted.
                AppStorage.clearShareTemp();
                if (sharedFiles.size() > 0) {
                    sharedFiles.clear();
                }
                if (selectedCount > 0) {
                    exiting = false;
                    ArrayList<Uri> uris = new ArrayList<>();
                    // Walks the list backwards, so the Uri list comes out in the reverse of the
                    // on-screen order.
                    for (int i = audioFiles.size() - 1; i >= 0; i--) {
                        if (audioFiles.get(i).selected) {
                            String authority = getApplicationContext().getPackageName() + ".provider";
                            String name = audioFiles.get(i).file.getName();
                            // Strip the vault extension so the shared copy has its original name
                            if (name.contains(AppStorage.encryptedSuffix)) {
                                // Only the part from the last dot onward is cut, so song.mp3.bin
                                // would become song.mp3.
                                name = name.substring(0, name.lastIndexOf("."));
                            }
                            File file = new File(AppStorage.shareTempDir.getAbsolutePath() + "/" + name);
                            // If a copy fails, the error is printed and that file is left out of
                            // the share. The other selected files are still sent.
                            try {
                                AppStorage.copyFile(audioFiles.get(i).file.getAbsolutePath(), file.getAbsolutePath());
                                MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                    public final void onScanCompleted(String path, Uri uri) {
                                    }
                                });
                                sharedFiles.add(file);
                                // The authority is the package name plus ".provider".
                                // FileProvider.getUriForFile throws IllegalArgumentException
                                // unless a provider with that authority has a path that covers
                                // shareTempDir.
                                uris.add(FileProvider.getUriForFile(getApplicationContext(), authority, file));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Shared from " + getResources().getString(R.string.app_name));
                    intent.setType("audio/*");
                    // These let the receiving app open the content Uris.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    // exiting is set false above and true just before launching. The chooser uses
                    // request code 200, which onActivityResult checks for.
                    exiting = true;
                    startActivityForResult(Intent.createChooser(intent, "Share with"), 200);
                    return;
                }
                showToast("Please select audio first");
                return;
            case R.id.llUnhidesPhoto:
                if (selectedCount > 0) {
                    // Opens a folder picker that starts at AppStorage.getFolderPlusDir(). Only
                    // after a destination is chosen are the selected entries collected and passed
                    // to VaultFileUtils.unhideFiles.
                    VaultFileUtils.showPathPicker(this, "Unhide Music", "Do you want to unhide music? ", AppStorage.getFolderPlusDir().getAbsolutePath(), "Unhide", new InfoDialog.MessageListener() {
                        @Override
                        public final void onMessage(final String destination) {
                            // hiddenFiles is reused as the batch handed to
                            // VaultFileUtils.unhideFiles, with the chosen destination; it is cleared
                            // first so earlier batches are not moved again. selected is cleared
                            // before the copy, so every StoredFile carries selected = false.
                            hiddenFiles.clear();
                            for (int i = 0; i < audioFiles.size(); i++) {
                                if ((audioFiles.get(i)).selected) {
                                    (audioFiles.get(i)).selected = false;
                                    StoredFile storedFile = new StoredFile();
                                    storedFile.file = (audioFiles.get(i)).file;
                                    storedFile.title = (audioFiles.get(i)).title;
                                    storedFile.path = (audioFiles.get(i)).path;
                                    storedFile.selected = (audioFiles.get(i)).selected;
                                    storedFile.dateAdded = (audioFiles.get(i)).dateAdded;
                                    storedFile.lastModified = (audioFiles.get(i)).lastModified;
                                    hiddenFiles.add(storedFile);
                                }
                            }
                            VaultFileUtils.unhideFiles(HiddenAudioActivity.this, destination, hiddenFiles, new VaultFileUtils.CompletionListener() {
                                @Override
                                public final void onComplete() {
                                    // The completion callback reloads from disk, so entries moved
                                    // out of the folder drop from the list before the selection
                                    // resets.
                                    loadAudioFiles();
                                    exitSelectionMode();
                                }
                            });
                        }
                    });
                    return;
                }
                showToast("Please select audio first");
                return;
            default:
                return;
        }
    }

    /**
     * Finds the views, wires the list's tap and long-press handlers, loads the files and starts
     * the banner ad.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Replaces the VM policy with one built with no detections enabled.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        setContentView(R.layout.activity_audio_hide);

        toolbar = findViewById(R.id.toolbar);
        audioListView = findViewById(R.id.listview);
        emptyLayout = findViewById(R.id.lout_no_files);
        bottomMenu = findViewById(R.id.llBottomMenu);
        selectAllIcon = findViewById(R.id.ivSelectAll);
        selectAllLabel = findViewById(R.id.tvSelectAll);
        playerContainer = findViewById(R.id.fmPLayerLayout);
        // Shared by every AudioPlayerView created on tap. Closing from the player hides its
        // container and releases it.
        playerCloseListener = new AudioPlayerView.PlayerListener() {
            public final void onClose() {
                playerContainer.setVisibility(View.GONE);
                closePlayer();
            }
        };
        setupToolbar(toolbar);
        setActionBarTitle(this.title);

        hiddenFiles = new ArrayList<>();
        audioFiles = new ArrayList<>();
        // Created before the first load because loadAudioFiles only makes an adapter when files
        // exist. Without it, the later notifyDataSetChanged calls would have no adapter on an
        // empty folder.
        audioAdapter = new AudioListAdapter(getApplicationContext());
        this.loadAudioFiles();
        this.audioListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
                // Outside selection mode, a tap opens the player at that position. Any earlier
                // player is released first, and its view is removed before the new one is added.
                if (!selectionMode) {
                    playerContainer.setVisibility(View.VISIBLE);
                    optionsMenuItem.setVisible(false);
                    addMenuItem.setVisible(false);
                    if (audioPlayer != null) {
                        audioPlayer.release();
                    }
                    playerContainer.removeAllViews();
                    audioPlayer = new AudioPlayerView(HiddenAudioActivity.this, audioFiles, position, playerCloseListener);
                    playerContainer.addView(audioPlayer);
                    playerHidden = false;
                    return;
                } else if (audioFiles.get(position).selected) {
                    audioFiles.get(position).selected = false;
                    selectedCount--;
                    if (selectedCount < 0) {
                        selectedCount = 0;
                    }
                } else {
                    audioFiles.get(position).selected = true;
                    selectedCount++;
                    if (selectedCount > audioFiles.size()) {
                        selectedCount = audioFiles.size();
                    }
                }
                audioAdapter.notifyDataSetChanged();
                // The selection layout is shown only once something is selected. Dropping to zero
                // keeps selection mode on with a title such as "0/4".
                if (selectedCount > 0) {
                    setActionBarTitle(selectedCount + "/" + audioFiles.size());
                    enterSelectionMode();
                } else {
                    setActionBarTitle(selectedCount + "/" + audioFiles.size());
                }
                if (selectedCount < audioFiles.size()) {
                    Glide.with(HiddenAudioActivity.this).load(R.drawable.ic_deselect_all).into(selectAllIcon);
                    selectAllLabel.setText("Select");
                    return;
                }
                Glide.with(HiddenAudioActivity.this).load(R.drawable.ic_select_all).into(selectAllIcon);
                selectAllLabel.setText("Unselect");
            }
        });
        this.audioListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            // Toggles the pressed row and turns on selection mode, but only while no player is
            // open and selection is off. It returns true every time, so the long press is consumed
            // and the tap handler does not also run.
            public final boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
                if (playerHidden && !selectionMode) {
                    selectionMode = true;
                    if (audioFiles.get(position).selected) {
                        audioFiles.get(position).selected = false;
                        selectedCount--;
                        if (selectedCount < 0) {
                            selectedCount = 0;
                        }
                    } else {
                        audioFiles.get(position).selected = true;
                        selectedCount++;
                        if (selectedCount > audioFiles.size()) {
                            selectedCount = audioFiles.size();
                        }
                    }
                    audioAdapter.notifyDataSetChanged();
                    if (selectedCount > 0) {
                        setActionBarTitle(selectedCount + "/" + audioFiles.size());
                        enterSelectionMode();
                    } else {
                        setActionBarTitle(selectedCount + "/" + audioFiles.size());
                    }
                    if (selectedCount < audioFiles.size()) {
                        Glide.with(HiddenAudioActivity.this).load(R.drawable.ic_deselect_all).into(selectAllIcon);
                        selectAllLabel.setText("Select");
                    } else {
                        Glide.with(HiddenAudioActivity.this).load(R.drawable.ic_select_all).into(selectAllIcon);
                        selectAllLabel.setText("Unselect");
                    }
                }
                return true;
            }
        });
        hideAudioButton = findViewById(R.id.btnHideAudio);
        // The click listener is attached in a posted Runnable, so it is set on a later pass of the
        // UI thread rather than during onCreate.
        hideAudioButton.post(new Runnable() {
            public void run() {
                hideAudioButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ExitActivity.prepareNavigation();
                        HiddenAudioActivity.this.startActivity(new Intent(HiddenAudioActivity.this, AudioGalleryActivity.class));
                    }
                });
            }
        });

        adView = findViewById(R.id.adView3);
        AdManager.loadBannerAd(adView);
    }

    /**
     * Keeps the add and options items for the show and hide calls in the selection and player
     * methods, and hides the grid/list item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.abc, menu);
        addMenuItem = menu.findItem(R.id.item_hide_add);
        optionsMenuItem = menu.findItem(R.id.item_options);
        menu.findItem(R.id.item_grid_list).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    public void onDestroy() {
        super.onDestroy();
        try {
            playerContainer.setVisibility(View.GONE);
            closePlayer();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Home behaves like Back. Options enters selection with nothing selected, or shows a toast on
     * an empty list. Add opens the audio gallery.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (menuItem.getItemId() == R.id.item_options) {
            if (audioFiles.size() > 0) {
                enterSelectionMode();
                selectedCount = 0;
                selectionMode = true;
                setActionBarTitle(selectedCount + "/" + audioFiles.size());
            } else {
                showToast("There are no audio files ");
            }
            return true;
        } else if (menuItem.getItemId() == R.id.item_hide_add) {
            startActivity(new Intent(this, AudioGalleryActivity.class));
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * Reloads from disk every time the activity returns, such as after hiding new files in the
     * gallery. The count resets to match the freshly loaded entries, which all start unselected.
     * selectionMode and the bottom menu are left as they were.
     */
    public void onResume() {
        super.onResume();
        loadAudioFiles();
        try {
            selectedCount = 0;
            for (MediaFileInfo info : audioFiles) {
                info.selected = false;
            }
            audioAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses audioFiles as its data in place of ArrayAdapter's own storage. getCount returns its
     * size, getView reads entries by position, and getItem and getItemId return fixed values.
     */
    public final class AudioListAdapter extends ArrayAdapter {

        AudioListAdapter(Context context) {
            super(context, 0);
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            return audioFiles.size();
        }

        public View getView(int position, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call, and the passed-in view is not reused.
            View rowView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_audiorow, viewGroup, false);
            TextView titleView = rowView.findViewById(R.id.txtaudio);
            String fileName = audioFiles.get(position).title;
            // The title shown is the text after the last slash and before the last dot, so
            // song.mp3 displays as song and song.mp3.bin as song.mp3.
            String baseName = fileName.substring(fileName.lastIndexOf("/") + 1);
            titleView.setText(baseName.substring(0, baseName.lastIndexOf(".")));
            RelativeLayout overlayLayout = rowView.findViewById(R.id.layoverlay);
            RelativeLayout rowLayout = rowView.findViewById(R.id.ll);
            // The overlay is shown only for selected rows.
            int visibility = View.VISIBLE;
            if ((audioFiles.get(position)).selected) {
                rowLayout.setBackgroundColor(getResources().getColor(R.color.rOverlay));
            } else {
                visibility = View.INVISIBLE;
                rowLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
            overlayLayout.setVisibility(visibility);
            TextView durationView = rowView.findViewById(R.id.tvAudioDuration);
            TextView sizeView = rowView.findViewById(R.id.tvAudiosize);
            // The duration field is always hidden, and only the size, formatted from the file path
            // by VaultFileUtils.formatFileSize, is filled in.
            durationView.setVisibility(View.GONE);
            sizeView.setText(VaultFileUtils.formatFileSize(HiddenAudioActivity.this.audioFiles.get(position).path));
            return rowView;
        }
    }
}
