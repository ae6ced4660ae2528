/*
 * Lets the user browse device audio by folder and pick tracks to move into the vault's audio
 * folder. On create, a LoadingTask queries audio through MediaQuery and builds one AudioFolder per
 * cursor row for FolderListAdapter. Tapping a folder runs a second task that refills the shared
 * audios list from that folder and swaps the folder list for the audio list. Selection lives in
 * each ImageModel's selected flag, and selectedCount is a running total that row clicks, the
 * select-all button and back handling keep in step and show in the title. Back leaves selection
 * first, then the audio list, then the screen.
 */
package com.brilalor.audiomanagervault.secretvault.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.brilalor.audiomanagervault.secretvault.R;
import com.brilalor.audiomanagervault.secretvault.customeview.AudioPreviewDialog;
import com.brilalor.audiomanagervault.secretvault.customeview.EmptyRecyclerView;
import com.brilalor.audiomanagervault.secretvault.data.model.ImageModel;
import com.brilalor.audiomanagervault.secretvault.folders.LoadingTask;
import com.brilalor.audiomanagervault.secretvault.folders.MediaQuery;
import com.brilalor.audiomanagervault.secretvault.folders.VaultFileUtils;
import com.brilalor.audiomanagervault.secretvault.ui.AppStorage;
import com.brilalor.audiomanagervault.secretvault.ui.InfoDialog;
import com.brilalor.audiomanagervault.secretvault.ui.PermissionActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * One activity holds two screens, the folder list and one folder's audio list, and switches
 * between them by toggling audioLayout and folderRecycler visibility.
 */
public class MusicPickerrActivy extends PermissionActivity implements View.OnClickListener {


    LinearLayout hideSelectedButton;

    LinearLayout selectForHideButton;

    LinearLayout bottomMenu;

    RelativeLayout audioLayout;

    EmptyRecyclerView folderRecycler;

    EmptyRecyclerView audioRecycler;

    AudioPreviewDialog previewDialog;

    /**
     * Rebuilt each time the hide dialog opens, so it holds only the models whose selected flag was
     * set at that moment.
     */
    ArrayList<ImageModel> selectedAudios;

    /**
     * The same list object is handed to AudioListAdapter, so the folder task's clear and add calls
     * show up in the audio list without a new adapter.
     */
    ArrayList<ImageModel> audios;

    ImageView selectAllIcon;
    TextView selectAllLabel;

    TextView emptyView;

    Toolbar toolbar;


    LinearLayoutManager folderLayoutManager;

    /**
     * Set once a folder's audio has loaded and cleared when back leaves the audio list; the
     * options menu reads it to show the info item.
     */
    boolean audioLoaded = false;
    /**
     * Must match the number of models in audios with selected set; row clicks clamp it to
     * 0..audios.size().
     */
    int selectedCount = 0;

    ArrayList<AudioFolder> folders;

    /**
     * Absolute path of the folder whose audio is shown; the title falls back to its last segment
     * when nothing is selected.
     */
    String currentFolder;

    String folderTitle = "Audios";

    /**
     * Created once in onCreate and never replaced; folder clicks reuse it after refilling audios.
     */
    MusicPickerrActivy.AudioListAdapter audioAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_pickerr_acctivityt);
        emptyView = findViewById(R.id.empViewTv);
        folderRecycler = findViewById(R.id.rvAudioFolders);
        audioRecycler = findViewById(R.id.rvAudioList);
        toolbar = findViewById(R.id.tbMusic);
        hideSelectedButton = findViewById(R.id.llHideSelectedPhoto);
        selectForHideButton = findViewById(R.id.llSelectForHide);
        audioLayout = findViewById(R.id.rlAudioLayout);
        bottomMenu = findViewById(R.id.llBottomMenu);
        selectAllIcon = findViewById(R.id.ivall);
        selectAllLabel = findViewById(R.id.tvall);
        hideSelectedButton.setOnClickListener(this);
        selectForHideButton.setOnClickListener(this);
        folders = new ArrayList<>();
        audios = new ArrayList<>();

        folderLayoutManager = new LinearLayoutManager(this);
        folderRecycler.setLayoutManager(folderLayoutManager);
        audioRecycler.setLayoutManager(new LinearLayoutManager(this));
        folderRecycler.setHasFixedSize(true);
        audioRecycler.setHasFixedSize(true);
        // Only the folder list gets the empty view, so a folder with no playable audio shows an
        // empty audio list instead.
        folderRecycler.setEmptyView(emptyView);

        setupToolbar(toolbar);
        setActionBarTitle(folderTitle);

        // The adapter shares the activity's audios list, which is still empty at this point.
        audioAdapter = new MusicPickerrActivy.AudioListAdapter(audios);
        audioRecycler.setAdapter(audioAdapter);

        folders.clear();

        // runTask fills folders from the cursor, and onComplete installs FolderListAdapter over
        // that same list.
        new LoadingTask(MusicPickerrActivy.this, new LoadingTask.LoadingCallback() {
            @Override
            public void runTask() {
                // Each row stands for one folder: its DATA column is a sample file path, and
                // the extra dataCount column carries that folder's audio count.
                try (Cursor cursor = MediaQuery.queryAudioFolders(MusicPickerrActivy.this)) {
                    cursor.moveToFirst();

                    do {
                        int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        String path = cursor.getString(index);
                        // The folder label is the sample file's parent directory name, so
                        // "/sdcard/Music/a.mp3" gives "Music".
                        String folderName = new File(path).getParentFile().getName();
                        int dataColumn = cursor.getColumnIndex("dataCount");
                        int dataCount = cursor.getInt(dataColumn);

                        AudioFolder folder = new AudioFolder(folderName, dataCount, path);
                        folders.add(folder);
                    }
                    while (cursor.moveToNext());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }


            @Override
            public void onComplete() {


                folderRecycler.setAdapter(new MusicPickerrActivy.FolderListAdapter(folders));


            }
        }).execute();

        // The same dialog is reused for every long-press preview.
        previewDialog = new AudioPreviewDialog(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.hide_media_menu, menu);
        // The info item appears only while a folder's audio list is shown.
        if (audioLoaded) {
            menu.findItem(R.id.menu_hide_media_info).setVisible(true);
        } else {
            menu.findItem(R.id.menu_hide_media_info).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Shows a one-button help dialog; the cancel handler is set too but its button is hidden.
        if (item.getItemId() == R.id.menu_hide_media_info) {
            final InfoDialog dialog = new InfoDialog(MusicPickerrActivy.this);
            dialog.show();
            dialog.setTitle("Audio Preview");
            dialog.setMessageText("Click on audio to hide audio.\n\nLong click on audio for preview.");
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
        // Returns true for every item, including ones handled by neither branch.
        return true;
    }


    @Override
    public void onBackPressed() {
        // First back press with a selection only clears it, keeps the audio list open and restores
        // the folder name as title.
        if (selectedCount != 0) {
            selectedCount = 0;
            if (audioAdapter != null) {
                for (ImageModel image : audios) {
                    image.selected = false;
                }
                // Views are dropped so rows rebind with the cleared selected flags.
                MusicPickerrActivy.this.audioRecycler.removeAllViews();
                MusicPickerrActivy.this.audioRecycler.invalidate();
                this.audioAdapter.notifyDataSetChanged();
                getDelegate().invalidateOptionsMenu();
                setActionBarTitle(new File(currentFolder).getName());
                showSelectButton();
            }
        } else if (audioLayout.getVisibility() == View.VISIBLE) {
            // Second stage: leaves the audio list and returns to the folder list with the default
            // title.
            MusicPickerrActivy.this.audioLoaded = false;
            getDelegate().invalidateOptionsMenu();
            audioLayout.setVisibility(View.GONE);
            folderRecycler.setVisibility(View.VISIBLE);
            showSelectButton();
            getDelegate().invalidateOptionsMenu();
            setActionBarTitle(folderTitle);
        } else {
            // Last stage: with no selection and the folder list shown, reopens HiddenAudioActivity
            // with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen.
            startActivity(new Intent(getApplicationContext(), HiddenAudioActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llHideSelectedPhoto:
                // The hide dialog opens only when at least one audio is selected.
                if (selectedCount > 0) {
                    showHideConfirmDialog();
                } else {
                    showToast("No audio selected");
                }
                break;
            case R.id.llSelectForHide:
                if (audios.size() > 0) {
                    // Acts as a toggle: if everything is already selected (count at or above size)
                    // all flags are cleared, otherwise all are set, so 5 of 5 selected becomes 0
                    // and 3 of 5 becomes 5.
                    if (selectedCount >= audios.size()) {
                        for (ImageModel img : audios) {
                            img.selected = false;
                        }
                        selectedCount = 0;
                        setActionBarTitle(new File(currentFolder).getName());
                        Glide.with(this).load(Integer.valueOf(R.drawable.ic_deselect_all)).into(selectAllIcon);
                        selectAllLabel.setText("Select");
                    } else {
                        for (ImageModel img : audios) {
                            img.selected = true;
                        }
                        selectedCount = audios.size();
                        Glide.with(this).load(Integer.valueOf(R.drawable.ic_select_all)).into(selectAllIcon);
                        selectAllLabel.setText("Unselect");
                        // With 5 audios the title reads "5/5".
                        setActionBarTitle(selectedCount + "/" + audios.size());
                    }
                    audioAdapter.notifyDataSetChanged();
                } else {
                    showToast("There is no audios");
                }
                break;
        }
    }

    /**
     * Resets the select-all control to its "Select" label with the ic_deselect_all drawable, used
     * whenever not every audio is selected.
     */
    final void showSelectButton() {
        Glide.with(this).load(Integer.valueOf(R.drawable.ic_deselect_all)).into(selectAllIcon);
        selectAllLabel.setText("Select");
    }

    private void showHideConfirmDialog() {
        // Gathers the currently selected models in list order for the hide call below.
        selectedAudios = new ArrayList<>();
        selectedAudios.clear();
        for (ImageModel image : audios) {
            if (image.selected) {
                selectedAudios.add(image);
            }
        }


        final InfoDialog dialog = new InfoDialog(this);
        dialog.show();
        dialog.setTitle("Hide Audio");
        dialog.setMessageText("Do you want to hide selected audios");
        dialog.setOkText("Hide");
        dialog.listener = new InfoDialog.ButtonListener() {

            @Override
            public void onOk() {
                dialog.dismiss();
                // Target folder comes from AppStorage, so every hidden audio goes to the one vault
                // audio folder.
                String folderPath = AppStorage.getAudioFolder().getAbsolutePath();

                // Passes the selected models, target path and this activity to
                // VaultFileUtils.hideFiles; HiddenAudioActivity opens only from its completion
                // callback.
                VaultFileUtils.hideFiles(selectedAudios, folderPath, MusicPickerrActivy.this, new VaultFileUtils.CompletionListener() {
                    @Override
                    public void onComplete() {
                        MusicPickerrActivy.this.startActivity(new Intent(MusicPickerrActivy.this.getApplicationContext(),
                                HiddenAudioActivity.class));

                    }
                });


            }


            @Override
            public void onCancel() {
                dialog.dismiss();

            }

        };
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * One folder-list row: the directory name, a sample file path inside it and the audio count
     * read from the query.
     */
    final class AudioFolder {
        String name;
        String path;
        int audioCount;

        public AudioFolder(String name, int audioCount, String path) {
            this.name = name;
            this.audioCount = audioCount;
            this.path = path;

        }
    }

    /**
     * Rows for one folder's audio; clicks flip selection and keep selectedCount and the title in
     * step, long clicks open a preview.
     */
    final class AudioListAdapter extends RecyclerView.Adapter {

        ArrayList<ImageModel> audios;

        public AudioListAdapter(ArrayList<ImageModel> audios) {
            this.audios = audios;
        }

        @Override
        public final int getItemCount() {
            return audios.size();
        }


        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder audioViewHolder, final int position) {
            MusicPickerrActivy.AudioListAdapter.AudioViewHolder holder = (MusicPickerrActivy.AudioListAdapter.AudioViewHolder) audioViewHolder;
            // Shows the text after the last slash, so "/sdcard/Music/song.mp3" displays
            // "song.mp3".
            String name = audios.get(position).path.substring(audios.get(position).path.lastIndexOf("/") + 1);
            holder.nameView.setText(name);
            // The second text view shows the file size from VaultFileUtils.formatFileSize, not a
            // count.
            holder.sizeView.setText(VaultFileUtils.formatFileSize(audios.get(position).path));
            // Selected rows get a solid overlay colour; others get the ripple drawable back, which
            // matters because rows are recycled.
            if (audios.get(position).selected) {
                holder.rowLayout.setBackgroundColor(ContextCompat.getColor(MusicPickerrActivy.this, R.color.rOverlay));
            } else {
                holder.rowLayout.setBackground(ContextCompat.getDrawable(MusicPickerrActivy.this, R.drawable.ripple));
            }


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The count is adjusted before the flag flips, using the old flag value, and
                    // clamped so it stays within 0..audios.size().
                    if (audios.get(position).selected) {
                        selectedCount--;
                        if (selectedCount < 0) {
                            selectedCount = 0;
                        }
                    } else {
                        selectedCount++;
                        if (selectedCount > audios.size()) {
                            selectedCount = audios.size();
                        }
                    }
                    // The position captured at bind time picks the model to flip.
                    audios.get(position).selected = !audios.get(position).selected;
                    getDelegate().invalidateOptionsMenu();
                    AudioListAdapter.this.notifyDataSetChanged();
                    // Title shows progress such as "2/5" while anything is selected and the folder
                    // name otherwise.
                    if (selectedCount > 0) {
                        setActionBarTitle(selectedCount + "/" + audios.size());
                    } else {
                        setActionBarTitle(new File(currentFolder).getName());
                    }

                    // Selecting the last row switches the select-all control to "Unselect" so the
                    // next press clears all.
                    if (selectedCount == audios.size()) {
                        Glide.with(MusicPickerrActivy.this).load(Integer.valueOf(R.drawable.ic_select_all)).into(selectAllIcon);
                        selectAllLabel.setText("Unselect");
                    } else {
                        showSelectButton();
                    }
                }

            });

            // Long click opens the preview dialog and starts playback of that row's file;
            // returning true keeps it from also counting as a click.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    previewDialog.show();
                    previewDialog.startPlayback(audios.get(position).path);
                    return true;
                }
            });
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.audio_raw, null);
            return new MusicPickerrActivy.AudioListAdapter.AudioViewHolder(view);
        }

        public final class AudioViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            TextView sizeView;
            ImageView thumbnail;
            RelativeLayout rowLayout;

            public AudioViewHolder(View view) {
                super(view);
                nameView = (TextView) view.findViewById(R.id.tvAudioFolderName);
                sizeView = (TextView) view.findViewById(R.id.tvAudioCount);
                thumbnail = (ImageView) view.findViewById(R.id.ivAudio);
                rowLayout = (RelativeLayout) view.findViewById(R.id.rlrawmain);
            }
        }
    }

    /**
     * Rows for the folder list; a click loads that folder's audio into the shared audios list and
     * switches to the audio screen.
     */
    final class FolderListAdapter extends RecyclerView.Adapter {
        ArrayList<AudioFolder> folders;

        public FolderListAdapter(ArrayList<AudioFolder> folders) {
            this.folders = folders;
        }

        @Override
        public final int getItemCount() {
            return folders.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.audio_folder_raw, null);
            return new MusicPickerrActivy.FolderListAdapter.FolderViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder folderViewHolder, final int position) {
            MusicPickerrActivy.FolderListAdapter.FolderViewHolder holder = (MusicPickerrActivy.FolderListAdapter.FolderViewHolder) folderViewHolder;
            // Builds "1 Audio" for a count of 1 and "3 Audios" for 3; the text is set though the
            // view is hidden.
            String count = folders.get(position).audioCount == 1 ? "" + folders.get(position).audioCount + " Audio" : "" + folders.get(position).audioCount + " Audios";
            holder.countView.setVisibility(View.GONE);
            holder.countView.setText(count);
            holder.nameView.setText(folders.get(position).name);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String path = folders.get(position).path;
                    // Selection is reset before loading so the count starts at zero for the new
                    // folder.
                    selectedCount = 0;
                    // The folder is derived from the stored sample file, so "/sdcard/Music/a.mp3"
                    // gives "/sdcard/Music".
                    currentFolder = new File(path).getParentFile().getAbsolutePath();
                    new LoadingTask(MusicPickerrActivy.this, new LoadingTask.LoadingCallback() {
                        @Override
                        public void runTask() {
                            // audios is cleared before rows are read, so a folder with no rows
                            // leaves an empty list.
                            try (Cursor cursor = MediaQuery.queryFolderAudio(MusicPickerrActivy.this, currentFolder)) {
                                audios.clear();
                                if (cursor.getCount() > 0) {
                                    cursor.moveToFirst();
                                    do {
                                        int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                                        String file = cursor.getString(index);
                                        // Keeps the leading slash, so "/sdcard/Music/a.mp3" gives
                                        // "/a.mp3".
                                        String name = file.substring(file.lastIndexOf("/"));
                                        int sizeColumn = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                                        long sizeValue = cursor.getLong(sizeColumn);
                                        // The size test uses the file's length on disk, not the
                                        // MediaStore SIZE value.
                                        float size = new File(file).length();
                                        // empty files are skipped
                                        if (size <= 0) {
                                            continue;
                                        }
                                        ImageModel image = new ImageModel();
                                        image.name = name;
                                        image.path = file;
                                        // The MediaStore size is stored in imageIdObject.
                                        image.imageIdObject = sizeValue;
                                        image.selected = false;
                                        audios.add(image);
                                    }
                                    while (cursor.moveToNext());
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }


                        @Override
                        public void onComplete() {
                            audioLoaded = true;
                            getDelegate().invalidateOptionsMenu();
                            // Clears the quick_audio preference the first time any folder loads.
                            if (appPreferences.getBoolean("quick_audio", true)) {
                                MusicPickerrActivy.this.appPreferences.putBoolean("quick_audio", false);
                            }
                            // Old row views are dropped so the reused adapter rebinds every row
                            // for the new folder.
                            audioRecycler.invalidate();
                            audioRecycler.removeAllViews();
                            setActionBarTitle(new File(path).getParentFile().getName());
                            audioAdapter.notifyDataSetChanged();
                            audioLayout.setVisibility(View.VISIBLE);
                            folderRecycler.setVisibility(View.GONE);
                            // The hide/select bottom bar is shown only when the folder produced at
                            // least one non-empty file.
                            if (audios.size() > 0) {
                                bottomMenu.setVisibility(View.VISIBLE);
                            } else {
                                bottomMenu.setVisibility(View.GONE);
                            }

                        }
                    }).execute();

                }
            });
        }

        public final class FolderViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            TextView countView;

            public FolderViewHolder(View view) {
                super(view);
                nameView = (TextView) view.findViewById(R.id.tvAudioFolderName);
                countView = (TextView) view.findViewById(R.id.tvAudioCount);
            }
        }
    }
}
