/*
 * Shows the files kept in the vault's image or video folder in a RecyclerView, and lets the user
 * select some of them to unhide into a chosen folder, delete or share. The "Type" extra picks the
 * folder and media type in onCreate. onResume then calls reloadMedia, whose background task
 * rebuilds mediaItems from the folder listing and installs a new MediaGridAdapter. Selection lives
 * in each StoredFile's selected flag plus the static selectedCount, and the bottom menu's
 * visibility marks selection mode. Sharing copies files to a temp folder, which onActivityResult
 * empties on request code 102, and the grid or list choice is saved in preferences.
 */
package com.brilalor.audiomanagervault.secretvault.activities;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.brilalor.audiomanagervault.secretvault.R;
import com.brilalor.audiomanagervault.secretvault.adapters.MediaGridAdapter;
import com.brilalor.audiomanagervault.secretvault.admanager.googleads.AdManager;
import com.brilalor.audiomanagervault.secretvault.data.model.ImageModel;
import com.brilalor.audiomanagervault.secretvault.folders.AppPreferences;
import com.brilalor.audiomanagervault.secretvault.folders.VaultFileUtils;
import com.brilalor.audiomanagervault.secretvault.model.StoredFile;
import com.brilalor.audiomanagervault.secretvault.ui.AppStorage;
import com.brilalor.audiomanagervault.secretvault.ui.InfoDialog;
import com.brilalor.audiomanagervault.secretvault.ui.PermissionActivity;
import com.brilalor.audiomanagervault.secretvault.ui2.GridSpacingDecoration;
import com.brilalor.audiomanagervault.secretvault.ui2.SpacingDecoration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class HidePhotoVideoActivity extends PermissionActivity  

implements View.OnClickListener
{
	
    /**
     * Folder listed by the background task in reloadMedia. onPreExecute sets it on the UI thread
     * before doInBackground reads it, so it always matches requestedType at the time of the
     * reload.
     */
    String scanPath ;

    // Folder that is scanned for hidden files
    File folder;
    /**
     * True on API level 19 and newer, set once in onCreate.
     */
    boolean sdkFlag;
    // Type of the activity, may be Image or Video
    String requestedType;
    // Full path of the requested type folder
    String folderPath;
    // Media type shown: Image or Video
    String mediaType;
    // Adapter of the media list
    public MediaGridAdapter adapter;
    // Grid layout or list layout
    boolean gridMode;
   
    // Number of selected items
    public static int selectedCount;
    // Hidden files shown in the list
    public ArrayList<StoredFile> mediaItems;

    
    /**
     * Shown in place of the RecyclerView when a reload finds no files.
     */
    RelativeLayout noFilesLayout;
    
    /**
     * Its visibility doubles as the selection-mode flag: onBackPressed treats VISIBLE (0) as "in
     * selection mode", so enterSelectionMode and resetSelection must be the only places that
     * toggle it.
     */
    LinearLayout bottomMenu;

    
	Toolbar toolbar;
    /**
     * Scratch list for the unhide action, refilled from the selected flags each time the user
     * confirms.
     */
    ArrayList<StoredFile> selectedItems;
    TextView addButton;
    public TextView selectAllText;
    public ImageView selectAllIcon;

    /**
     * Assigned in onCreateOptionsMenu, so resetSelection and enterSelectionMode rely on the menu
     * having been created before they run.
     */
    MenuItem optionsItem, hideAddItem, gridListItem;

	LinearLayoutManager listLayoutManager;

	GridLayoutManager gridLayoutManager;
	 /**
	  * Temporary copies made by shareSelected, kept so onActivityResult can delete them once the
	  * share chooser returns.
	  */
	 ArrayList<File> sharedFiles = new ArrayList<>();
	GridSpacingDecoration gridDecoration;
	SpacingDecoration listDecoration;
	RecyclerView recyclerView;
	private ArrayList<ImageModel> imageModels = new ArrayList<>();
	 /**
	  * The empty requestedType lets the equalsIgnoreCase checks run when no "Type" extra is given.
	  * The default gridMode is replaced in onCreate by the saved preference.
	  */
	 public HidePhotoVideoActivity() {
			
			this.gridMode = true;
			this.scanPath = "";
			this.sdkFlag = false;
			this.requestedType = "";
		}


		/**
		 * Leaves selection mode. It restores the three toolbar items, hides the bottom menu with
		 * GONE (8), turns off the adapter's selection mode, zeroes selectedCount and puts the type
		 * name back as the title. It then clears every item's selected flag and switches the
		 * navigation icon back to the back arrow. Called by back handling and after unhide and
		 * delete finish.
		 */
		final void resetSelection() {
	        this.hideAddItem.setVisible(true);
	        this.optionsItem.setVisible(true);
	        this.gridListItem.setVisible(true);
	        this.bottomMenu.setVisibility(View.GONE);
	        this.adapter.selectionMode = false;
	        selectedCount = 0;
	        this.setActionBarTitle(this.requestedType);
	        final Iterator<StoredFile> iterator = this.mediaItems.iterator();
	        while (iterator.hasNext()) {
	            iterator.next().selected = Boolean.FALSE;
	        }
	        // Any Throwable from this adapter call is printed and swallowed, so the icon reset
	        // below still runs.
	        try {
	            this.adapter.notifyDataSetChanged();
	        }
	        catch (Throwable t) {
	            t.printStackTrace();
	        }
	        this.setNavigationIconRes(R.drawable.back_btn);
	    }
	    
	    /**
	     * Rebuilds mediaItems from the vault folder on a background thread and then refreshes the
	     * views. synchronized covers only the launch of the task, not the background work, so two
	     * quick calls can start two tasks that share the same list.
	     */
	    final synchronized void reloadMedia() {
	        new AsyncTask<Void, Void, Void>() {
	            // Filled off the UI thread and handed to mediaItems in onPostExecute, so the
	            // background work never touches the list the adapter and the UI thread read.
	            final ArrayList<StoredFile> found = new ArrayList<StoredFile>();

	            @Override
	            protected final Void doInBackground(final Void... array) {
	                // Uses the scanPath that onPreExecute just set on the UI thread for the
	                // current requestedType.
	                HidePhotoVideoActivity.this.folder = new File(HidePhotoVideoActivity.this.scanPath);
	                if (HidePhotoVideoActivity.this.folder.exists() && HidePhotoVideoActivity.this.folder.isDirectory()) {
	                    // Each entry becomes a StoredFile with its title and absolute path,
	                    // unselected. Entries are appended to found in the order listFiles
	                    // returns them.
	                    for (int i = 0; i < HidePhotoVideoActivity.this.folder.listFiles().length; ++i) {
	                        final StoredFile storedFile = new StoredFile();
	                        storedFile.file = HidePhotoVideoActivity.this.folder.listFiles()[i];
	                        storedFile.title = HidePhotoVideoActivity.this.folder.listFiles()[i].getName();
	                        storedFile.path = HidePhotoVideoActivity.this.folder.listFiles()[i].getAbsolutePath();
	                        storedFile.selected = Boolean.FALSE;
	                        // Takes the path from after the dot before its last one, for example
	                        // "mp4.jPlus" from "a.mp4.jPlus", which is then compared
	                        // case-insensitively with each known video extension joined with
	                        // AppStorage.encryptedSuffix.
	                        final String suffixedExtension = storedFile.path.substring(storedFile.path.lastIndexOf(".", storedFile.path.lastIndexOf(".") - 1) + 1);
	                        long position;
	                        // Only video files get a MediaStore id. The media store indexes the
	                        // suffixed files as plain files, not videos, so the files table is
	                        // asked: the path is matched against the _data column, and the _id of
	                        // the first row is kept in position. A file not indexed yet keeps 0.
	                        if (suffixedExtension.equalsIgnoreCase("mp4" + AppStorage.encryptedSuffix) || suffixedExtension.equalsIgnoreCase("3gp" + AppStorage.encryptedSuffix) || suffixedExtension.equalsIgnoreCase("mkv" + AppStorage.encryptedSuffix) || suffixedExtension.equalsIgnoreCase("wmv" + AppStorage.encryptedSuffix) || suffixedExtension.equalsIgnoreCase("flv" + AppStorage.encryptedSuffix) || suffixedExtension.equalsIgnoreCase("mov" + AppStorage.encryptedSuffix) || suffixedExtension.equalsIgnoreCase("mpeg" + AppStorage.encryptedSuffix) || suffixedExtension.equalsIgnoreCase("webm" + AppStorage.encryptedSuffix) || suffixedExtension.equalsIgnoreCase("avi" + AppStorage.encryptedSuffix)) {
	                            final String[] projection = { "_id" };
	                            final Cursor cursor = HidePhotoVideoActivity.this.getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, "_data LIKE ? ", new String[] { HidePhotoVideoActivity.this.folder.listFiles()[i].getAbsolutePath() }, null);
	                            position = cursor.moveToFirst() ? cursor.getLong(cursor.getColumnIndex("_id")) : 0L;
	                            cursor.close();
	                        }
	                        else {
	                            // Non-video entries always get position 0.
	                            position = 0L;
	                        }
	                        storedFile.position = position;
	                        found.add(storedFile);
	                    }
	                    Collections.sort(found, new Comparator<StoredFile>() {

	                    	@Override
	                    	final public int compare(final StoredFile storedFile, final StoredFile storedFile2) {
	                            if (storedFile.file.lastModified() > storedFile2.file.lastModified()) {
	                                return -1;
	                            }
	                            if (storedFile.file.lastModified() < storedFile2.file.lastModified()) {
	                                return 1;
	                            }
	                            return 0;
	                        }
	                    });
	                    // Reverses the newest-first order before the adapter is built, so the
	                    // oldest file is shown first.
	                    Collections.reverse(found);
	                }
	                return null;
	            }
	            
	            @Override
	            protected final void onPostExecute(final Void void1) {
	                super.onPostExecute(void1);
	                HidePhotoVideoActivity.this.mediaItems.addAll(found);
	                // With items, any old adapter is dropped and a new one is built over the same
	                // mediaItems list. The list is shown, and the empty layout is hidden with GONE
	                // (8).
	                if (HidePhotoVideoActivity.this.mediaItems != null && HidePhotoVideoActivity.this.mediaItems.size() > 0) {
	                    try {
	                    	HidePhotoVideoActivity.this.recyclerView.removeAllViews();
	                    	HidePhotoVideoActivity.this.recyclerView.invalidate();
	                        HidePhotoVideoActivity.this.adapter = null;
	                    }
	                    catch (Throwable t) {}
	                    HidePhotoVideoActivity.this.adapter = new MediaGridAdapter(HidePhotoVideoActivity.this, HidePhotoVideoActivity.this.mediaItems, HidePhotoVideoActivity.this.mediaType, HidePhotoVideoActivity.this.gridMode);
	                    HidePhotoVideoActivity.this.recyclerView.setAdapter(HidePhotoVideoActivity.this.adapter);
	                    HidePhotoVideoActivity.this.recyclerView.setVisibility(View.VISIBLE);
	                    HidePhotoVideoActivity.this.noFilesLayout.setVisibility(View.GONE);
	                    return;
	                }
	                // An empty or missing folder shows the "no files" layout and hides the
	                // RecyclerView.
	                HidePhotoVideoActivity.this.noFilesLayout.setVisibility(View.VISIBLE);
	                HidePhotoVideoActivity.this.recyclerView.setVisibility(View.GONE);
	            }
	            
	            @Override
	            protected final void onPreExecute() {
	                super.onPreExecute();
	               
	                // Runs on the UI thread, so the list is emptied before onPostExecute adds the
	                // new listing. Without this, every reload would append duplicates.
	                if (HidePhotoVideoActivity.this.mediaItems.size() > 0) {
	                	HidePhotoVideoActivity.this.mediaItems.clear();
	                }
	                // Any requestedType other than Image or Video leaves scanPath unchanged.
	                if (HidePhotoVideoActivity.this.requestedType.equalsIgnoreCase("Image")) {
	                    HidePhotoVideoActivity.this.scanPath = AppStorage.getImagesFolder().getAbsolutePath();
	                    return;
	                }
	                if (HidePhotoVideoActivity.this.requestedType.equalsIgnoreCase("Video")) {
	                    HidePhotoVideoActivity.this.scanPath = AppStorage.getVideoFolder().getAbsolutePath();
	                }
	            }
	        }.execute(new Void[0]);
	    }
		

		/**
		 * Copies every selected item into AppStorage.shareTempDir, turns each copy into a
		 * FileProvider content URI, and opens a share chooser with request code 102.
		 * onActivityResult uses that code to delete the copies. Files are shared from temporary
		 * copies rather than from the vault folder itself.
		 */
		private void shareSelected() throws IOException {

	        // Empty possible existing files inside shareTemp dir.
	        this.sharedFiles.clear();
	        // Clearing both the list and the temp directory first keeps copies from an earlier
	        // share out of this one.
	        AppStorage.clearShareTemp();

	        // Will hold URIs of the given files


	        ArrayList<Uri> uris = new ArrayList();

	        // Walks the list from the end, so URIs are added in reverse list order.
	        for (int i = this.mediaItems.size() - 1; i >= 0; i--) {
	            if (this.mediaItems.get(i).selected) {

	                String authority = getApplicationContext().getPackageName() + ".provider";
	                String fileName = this.mediaItems.get(i).file.getName();

	                // A vault name containing the encrypted suffix loses everything from its last
	                // dot. The copy therefore carries the name without that ending, and other apps
	                // see the plain media extension.
	                if (fileName.contains(AppStorage.encryptedSuffix)) {
	                    fileName = fileName.substring(0, fileName.lastIndexOf("."));
	                }

	                // Copy the chosen file into the share temp dir.
	                File toBeShared = new File(AppStorage.shareTempDir.getAbsolutePath() + "/" + fileName);

	                // Can throw IOException, which is passed up to onClick. onClick shows
	                // "Something went wrong" and the chooser is not opened.
	                AppStorage.copyFile(this.mediaItems.get(i).file.getAbsolutePath(), toBeShared.getAbsolutePath());

	                // Asks the media scanner to index the copy. The completion callback does
	                // nothing.
	                MediaScannerConnection.scanFile(this, new String[]{
	                                toBeShared.getAbsolutePath()},
	                        null, new MediaScannerConnection.OnScanCompletedListener() {
	                            @Override
	                            public void onScanCompleted(String path, Uri uri) {
	                            }
	                        });
	                // Create URI
	                Uri uriToImage = FileProvider.getUriForFile(HidePhotoVideoActivity.this, getPackageName() + ".provider", toBeShared);

	                // save for later deletion
	                sharedFiles.add(toBeShared);
	                uris.add(uriToImage);

	            }

	        }


	        Intent shareIntent = new Intent();
	        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
	        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Shared from " + this.getString(R.string.app_name));
	        String type = "*/*";
	        if (this.mediaType.equalsIgnoreCase("Image"))
	            type = "image/*";
	        else if (this.mediaType.equalsIgnoreCase("Video"))
	            type = "video/*";
	        shareIntent.setType(type);
	        // The grant flags let the receiving app open the content URIs in EXTRA_STREAM.
	        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

	        startActivityForResult(Intent.createChooser(shareIntent, "Share with"), 102);

	    }
		    
		   /**
		    * Switches the RecyclerView between grid and list to match gridMode. Old views and the
		    * adapter are removed first. gridMode is passed only to the MediaGridAdapter
		    * constructor, so a new adapter over mediaItems is built after each switch.
		    */
		   private void rebuildList() {
		        this.recyclerView.removeAllViews();
		        this.recyclerView.removeAllViewsInLayout();
		        this.recyclerView.setAdapter(null);
		        this.adapter = null;
		        if (this.gridMode) {
		            this.recyclerView.setLayoutManager(this.gridLayoutManager);
		            this.recyclerView.addItemDecoration(this.gridDecoration);
		        }
		        else {
		        	this.recyclerView.removeItemDecoration(this.gridDecoration);
		            this.recyclerView.setLayoutManager(this.listLayoutManager);
		        }
		        this.adapter = new MediaGridAdapter(this, this.mediaItems, this.mediaType, this.gridMode);
		        this.recyclerView.setAdapter(this.adapter);
		    }
		   
		   
	    /**
	     * Enters selection mode. It hides the toolbar items, shows the bottom menu with VISIBLE
	     * (0), shows the cross icon and resets the select-all control to its "Select" state.
	     * Callers must also zero selectedCount and set adapter.selectionMode, as
	     * onOptionsItemSelected does.
	     */
	    public final void enterSelectionMode() {
	        this.hideAddItem.setVisible(false);
	        this.optionsItem.setVisible(false);
	        this.gridListItem.setVisible(false);
	        this.bottomMenu.setVisibility(View.VISIBLE);
	        this.setNavigationIconRes(R.drawable.cross);
	        this.selectAllText.setText("Select");
	        Glide.with(this).load(R.drawable.ic_deselect_all).into(this.selectAllIcon);
	    }
		   
	    @Override
	    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        switch (requestCode) {
	            // Code 102 is the share chooser started by shareSelected. Whatever the result, the
	            // temp copies are deleted and rescanned so the media store drops them.
	            case 102: {
	                for (int i = 0; i < this.sharedFiles.size(); ++i) {
	                    this.sharedFiles.get(i).delete();
	                    MediaScannerConnection.scanFile(this, new String[] { this.sharedFiles.get(i).getAbsolutePath() }, null, new MediaScannerConnection.OnScanCompletedListener() {
	                        @Override
	                        public void onScanCompleted(final String s, final Uri uri) {
	                        }
	                    });
	                }
	                if (this.sharedFiles.size() > 0) {
	                    this.sharedFiles.clear();
	                }
	                // Clears all selected flags but keeps selection mode on. The user stays in the
	                // bottom-menu state with a title such as "0/5" for five items.
	                HidePhotoVideoActivity.selectedCount = 0;
	                this.adapter.selectionMode = true;
	                final Iterator<StoredFile> iterator = this.mediaItems.iterator();
	                while (iterator.hasNext()) {
	                    iterator.next().selected = Boolean.FALSE;
	                }
	                this.adapter.notifyDataSetChanged();
	                this.setActionBarTitle(HidePhotoVideoActivity.selectedCount + "/" + this.mediaItems.size());
	                // Set to TRUE just before sharing in onClick and reset here when the chooser
	                // returns.
	                this.exiting = false;
	                break;
	            }
	        }
	    }
		   
		   
	    @Override
	    public void onBackPressed() {
	        // A visible bottom menu (0) means selection mode, so back leaves selection mode
	        // instead of closing the activity.
	        if (this.bottomMenu.getVisibility() == View.VISIBLE) {
	        	resetSelection();
	            return;
	        }
	        this.finish();
	    }
		   
		   
	    @Override
	    public void onClick(final View view) {
	        final int id = view.getId();
	        // The select-all button toggles. If selectedCount already covers the whole list,
	        // everything is cleared; otherwise everything is selected. For example, with 3 of 5
	        // selected a tap selects all and the title becomes "5/5"; a second tap finds 5 >= 5
	        // and clears the selection back to "0/5".
	        if (id == R.id.llSelectAllPhoto) {
	            if (this.mediaItems.size() > 0) {
	                if (HidePhotoVideoActivity.selectedCount >= this.mediaItems.size()) {
	                    final Iterator<StoredFile> iterator = this.mediaItems.iterator();
	                    while (iterator.hasNext()) {
	                        iterator.next().selected = Boolean.FALSE;
	                    }
	                    this.adapter.selectionMode = true;
	                    HidePhotoVideoActivity.selectedCount = 0;
	                    Glide.with(this).load(R.drawable.ic_deselect_all).into(this.selectAllIcon);
	                    this.selectAllText.setText("Select");
	                }
	                else {
	                    final Iterator<StoredFile> iterator2 = this.mediaItems.iterator();
	                    while (iterator2.hasNext()) {
	                        iterator2.next().selected = Boolean.TRUE;
	                    }
	                    HidePhotoVideoActivity.selectedCount = this.mediaItems.size();
	                    this.adapter.selectionMode = true;
	                    Glide.with(this).load(R.drawable.ic_select_all).into(this.selectAllIcon);
	                    this.selectAllText.setText("Unselect");
	                }
	                this.setActionBarTitle(HidePhotoVideoActivity.selectedCount + "/" + this.mediaItems.size());
	                this.adapter.notifyDataSetChanged();
	                return;
	            }
	            this.showToast("Please select item first.");
	            return;
	        }
	        // Unhide asks for a destination folder, starting at AppStorage.getFolderPlusDir.
	        // Nothing happens until the user confirms in that dialog.
	        if (id == R.id.llUnhidesPhoto) {
	            if (HidePhotoVideoActivity.selectedCount > 0) {
	                final String itemsName = this.requestedType.equalsIgnoreCase("Image") ? "Images" : "videos";
	                final String message = "Do you want to unhide selected " + itemsName + " ?";
	                VaultFileUtils.showPathPicker(this, "Unhide " + itemsName, message, AppStorage.getFolderPlusDir().getAbsolutePath(), "Unhide", new InfoDialog.MessageListener() {
	                    @Override
	                    public final void onMessage(final String path) {
	                    	// Gathers the selected items into selectedItems and clears their flags
	                    	// before handing them to VaultFileUtils.unhideFiles with the chosen
	                    	// path.
	                    	HidePhotoVideoActivity.this.selectedItems.clear();
	                        for (int i = 0; i < HidePhotoVideoActivity.this.mediaItems.size(); ++i) {
	                            if (HidePhotoVideoActivity.this.mediaItems.get(i).selected) {
	                            	HidePhotoVideoActivity.this.mediaItems.get(i).selected = Boolean.FALSE;
	                            	HidePhotoVideoActivity.this.selectedItems.add(HidePhotoVideoActivity.this.mediaItems.get(i));
	                            }
	                        }
	                        VaultFileUtils.unhideFiles(HidePhotoVideoActivity.this, path, HidePhotoVideoActivity.this.selectedItems, new VaultFileUtils.CompletionListener() {
	                            @Override
	                            public final void onComplete() {
	                            	// Runs when VaultFileUtils.unhideFiles finishes: the folder is
	                            	// listed again and selection mode is left.
	                            	HidePhotoVideoActivity.this.reloadMedia();
	                            	resetSelection();
	                            }
	                        });
	                    }
	                });
	                return;
	            }
	            this.showToast("Please select item first.");
	            return;
	        }
	        // Delete shows a confirmation dialog and deletes nothing until onOk.
	        if (id == R.id.llDEleteAPhoto) {
	            if (HidePhotoVideoActivity.selectedCount > 0) {
	                final String itemsName = this.requestedType.equalsIgnoreCase("Image") ? "Images" : "videos";
	                final String message = "Selected " + itemsName + " will delete for permanently.\nDo you want to delete ?";
	                final InfoDialog infoDialog = new InfoDialog(this);
	                infoDialog.show();
	                infoDialog.setTitle("Delete");
	                infoDialog.setMessageText(message);
	                infoDialog.setOkText("Delete");
	                infoDialog.setCancelText(this.getString(R.string.cancel_btn_text));
	                infoDialog.listener = new InfoDialog.ButtonListener() {
	                    @Override
	                    public final void onCancel() {
	                        infoDialog.dismiss();
	                    }
	                    
	                    @Override
	                    public final void onOk() {


	                        // Deletes the selected files from disk only. mediaItems is not edited
	                        // here; reloadMedia rebuilds it from the folder afterwards.
	                        for (int i = HidePhotoVideoActivity.this.mediaItems.size() - 1; i >= 0; --i) {
	                            if (HidePhotoVideoActivity.this.mediaItems.get(i).selected) {
	                            	HidePhotoVideoActivity.this.mediaItems.get(i).file.delete();
	                            }
	                        }
	                        HidePhotoVideoActivity.this.reloadMedia();
	                        resetSelection();
	                        infoDialog.dismiss();

	                    }
	                };
	                return;
	            }
	            this.showToast("Please select item first.");
	            return;
	        }
	        // Share needs at least one selected item. Errors from copying are reported with a
	        // toast and nothing is shared.
	        if (id == R.id.llSharePhoto) {
	            try {
	                if (HidePhotoVideoActivity.selectedCount > 0) {
	                    this.exiting = Boolean.TRUE;
	                    this.shareSelected();
	                    return;
	                }
	                this.showToast("Please select item first.");
	                return;
	            }
	            catch (IOException ex) {
	                this.showToast("Something went wrong");
	                ex.printStackTrace();
	                return;
	            }
	        }
	    }
		   
	    @Override
	    public void onCreate(final Bundle bundle) {
	        super.onCreate(bundle);
	        // Installs a VM policy built with no detections, replacing any VM policy set before.
	        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
	        this.setContentView(R.layout.activity_vault);
	        this.selectAllIcon = this.findViewById(R.id.ivSelectAll);
	        this.selectAllText = this.findViewById(R.id.tvSelectAll);
	        this.recyclerView = this.findViewById(R.id.gridview);
	        this.noFilesLayout = this.findViewById(R.id.lout_no_files);
	        this.toolbar = this.findViewById(R.id.toolbar);
	        this.addButton = this.findViewById(R.id.btnAddHideFile);
	        this.bottomMenu = this.findViewById(R.id.llBottomMenu);
	        this.selectedItems = new ArrayList<StoredFile>();
	        this.mediaItems = new ArrayList<StoredFile>();
	        // The list was created on the line above, so it is always empty here.
	        if (this.mediaItems.size() > 0) {
	        	this.mediaItems.clear();
	        }

	        this.sdkFlag = (Build.VERSION.SDK_INT >= 19);
	        // The "Type" extra picks the vault folder. Any value other than Image or Video leaves
	        // folderPath and mediaType unset.
	        if (this.getIntent().hasExtra("Type")) {
	            this.requestedType = this.getIntent().getStringExtra("Type");
	        }
	        if (this.requestedType.equalsIgnoreCase("Image")) {
	            this.folderPath = AppStorage.getImagesFolder().getAbsolutePath();
	            this.mediaType = "Image";
	        }
	        else if (this.requestedType.equalsIgnoreCase("Video")) {
	            this.folderPath = AppStorage.getVideoFolder().getAbsolutePath();
	            this.mediaType = "Video";
	        }

	        this.gridLayoutManager = new GridLayoutManager(this, 3);
	        this.gridDecoration = new GridSpacingDecoration(10);
	        this.listLayoutManager = new LinearLayoutManager(this);
	        this.listDecoration = new SpacingDecoration(5);
	        // The saved layout flag defaults to false, so a first launch shows the list layout. It
	        // overrides the constructor's gridMode default.
	        if (this.appPreferences.getBoolean(AppPreferences.layoutManagerHelperKey, false)) {
	            this.recyclerView.setLayoutManager(this.gridLayoutManager);
	            this.recyclerView.addItemDecoration(this.gridDecoration);
	            this.gridMode = true;
	        }
	        else {
	            this.gridMode = false;
	            try {
	            	this.recyclerView.removeItemDecoration(this.gridDecoration);
	            }
	            catch (Throwable t) {
	                t.printStackTrace();
	            }
	            this.recyclerView.setLayoutManager(this.listLayoutManager);
	        }
	       
	        

	        // The first adapter wraps the still-empty mediaItems. onResume's reloadMedia fills the
	        // list and installs a new adapter.
	        this.adapter = new MediaGridAdapter(this, this.mediaItems, this.mediaType, this.gridMode);
	        this.recyclerView.setAdapter(this.adapter);
	       
	        this.setupToolbar(this.toolbar);
	        this.setActionBarTitle(this.requestedType);
	        
	        
	        
	        
	        // The add button opens the gallery picker that matches mediaType, GalleryActivity for
	        // images and VidGalleryActivity for videos.
	        addButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public final void onClick(final View view) {
	                if (HidePhotoVideoActivity.this.mediaType.equalsIgnoreCase("Image")) {
	                    HidePhotoVideoActivity.this.startActivity(new Intent(HidePhotoVideoActivity.this, GalleryActivity.class));
	                    return;
	                }
	                if (HidePhotoVideoActivity.this.mediaType.equalsIgnoreCase("Video")) {
	                    HidePhotoVideoActivity.this.startActivity(new Intent(HidePhotoVideoActivity.this, VidGalleryActivity.class));
	                }
	            }
	        });
	        
	        // adView is kept in a field so onDestroy can reach it.
	        adView = findViewById(R.id.adView2);
	        AdManager.loadBannerAd(adView);

	  
	        
	        
	    }
	    
	    @Override
	    public boolean onCreateOptionsMenu(final Menu menu) {
	        this.getMenuInflater().inflate(R.menu.abc, menu);
	        this.hideAddItem = menu.findItem(R.id.item_hide_add);
	        this.optionsItem = menu.findItem(R.id.item_options);
	        this.gridListItem = menu.findItem(R.id.item_grid_list);
	        MenuItem menuItem;
	        int drawable;
	        // The grid/list item shows the layout a tap would switch to: the list icon in grid
	        // mode, and the grid icon in list mode.
	        if (this.gridMode) {
	            menuItem = this.gridListItem;
	            drawable = R.drawable.ic_listview;
	        }
	        else {
	            menuItem = this.gridListItem;
	            drawable = R.drawable.ic_grid;
	        }
	        menuItem.setIcon(drawable);
	        return super.onCreateOptionsMenu(menu);
	    }
	    AdView adView;
	    
	    @Override
	    public void onDestroy() {
	        super.onDestroy();

	        // The ad view is touched only when onCreate has assigned it.
	        if(adView != null)
	            adView.destroy();
	    }

	    @Override
	    public boolean onOptionsItemSelected(final MenuItem menuItem) {
	        if (menuItem.getItemId() == R.id.item_grid_list) {


	            // The layout can only be switched while there are items. After rebuilding, the new
	            // mode is saved under AppPreferences.layoutManagerHelperKey so onCreate restores
	            // it next time.
	            if (this.mediaItems.size() > 0) {
	                MenuItem menuItem2;
	                int drawable;
	                if (this.gridMode) {
	                    this.gridMode = false;
	                    menuItem2 = this.gridListItem;
	                    drawable = R.drawable.ic_grid;
	                }
	                else {
	                    this.gridMode = true;
	                    menuItem2 = this.gridListItem;
	                    drawable = R.drawable.ic_listview;
	                }
	                menuItem2.setIcon(drawable);

	                this.rebuildList();

	                this.appPreferences.putBoolean(AppPreferences.layoutManagerHelperKey, this.gridMode);
	                return true;
	            }
	            this.showToast("There is nothing to manager layout");
	            return true;
	        }

	        // The toolbar's home arrow goes through onBackPressed, so in selection mode it leaves
	        // selection mode instead of closing.
	        if (menuItem.getItemId() == android.R.id.home) {
	            this.onBackPressed();
	            return true;
	        }


	        else if (menuItem.getItemId() == R.id.item_options){
	            // Starts selection mode with nothing selected, showing a title such as "0/12" for
	            // twelve items.
	            if (this.mediaItems.size() > 0) {
	                this.enterSelectionMode();
	                HidePhotoVideoActivity.selectedCount = 0;
	                this.adapter.selectionMode = true;
	                this.setActionBarTitle(HidePhotoVideoActivity.selectedCount + "/" + this.mediaItems.size());
	                return true;
	            }
	            this.showToast("There are no items");
	            return true;
	        }
	        else if (menuItem.getItemId() == R.id.item_hide_add) {
	            Intent intent = null;
	            if (this.mediaType.equalsIgnoreCase("Image")) {
	                intent = new Intent(this, GalleryActivity.class);
	            }
	            else {
	                // With a mediaType other than Image or Video, the tap is consumed and nothing
	                // is opened.
	                if (!this.mediaType.equalsIgnoreCase("Video")) {
	                    return true;
	                }
	                intent = new Intent(this, VidGalleryActivity.class);
	            }
	            this.startActivity(intent);
	            return true;
	        }
	        return super.onOptionsItemSelected(menuItem);
	    }
	    

	    @Override
	    public void onPause() {
	        super.onPause();
	    }
	    
	    @Override
	    public void onResume() {
	        super.onResume();
	        try {
	            // Reloading on every resume refreshes the list after onCreate and after returning
	            // from the gallery pickers. Any Throwable from starting the reload is ignored.
	            this.reloadMedia();
	        }
	        catch (Throwable t) {}
	    }

}
