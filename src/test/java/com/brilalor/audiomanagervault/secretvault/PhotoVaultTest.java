/*
 * Tests the hidden-photo list, the image viewer it opens and the gallery that hides device images,
 * all under Robolectric with a media store provider that records its cursors. Every test file
 * holds its own name as its content, so after a move, share or unhide the content shows which file
 * landed where and that its bytes are unchanged. Rows are reached through a forced RecyclerView
 * layout. Selections and actions are driven by clicks on rows and bottom-menu items, and results
 * are read from the file system, the action bar title, toasts and started intents.
 */
package com.brilalor.audiomanagervault.secretvault;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brilalor.audiomanagervault.secretvault.activities.GalleryActivity;
import com.brilalor.audiomanagervault.secretvault.activities.HidePhotoVideoActivity;
import com.brilalor.audiomanagervault.secretvault.activities.ImagePreviewActivity;
import com.brilalor.audiomanagervault.secretvault.model.StoredFile;
import com.brilalor.audiomanagervault.secretvault.ui.AppStorage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import devicestubs.MediaStoreProvider;

/** The hidden photos list and viewer, and picking device photos to hide. */
public class PhotoVaultTest extends VaultTestBase {

    /** The media store, keeping the cursors it hands out, so a test can see that they are closed. */
    public static class CursorKeepingMediaStore extends MediaStoreProvider {
        /**
         * Static so the test can read what the provider instance built by Robolectric served. It
         * outlives a single test, which is why setup clears it.
         */
        static final ArrayList<Cursor> served = new ArrayList<>();

        @Override
        public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            served.add(cursor);
            return cursor;
        }
    }

    @Before
    public void runTasksInPlace() {
        // The screens' AsyncTasks run where they are started; their results arrive on the next idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CursorKeepingMediaStore.served.clear();
        // Registers the provider under MediaStore.AUTHORITY, so the screens' media store queries
        // reach it.
        Robolectric.setupContentProvider(CursorKeepingMediaStore.class, MediaStore.AUTHORITY);
    }

    /** A file holding its own name, with the given age. */
    private static File file(File folder, String name, long modifiedSeconds) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        Files.write(file.toPath(), name.getBytes());
        // setLastModified takes milliseconds, hence the factor of 1000. The gallery lists images
        // newest first by this time.
        file.setLastModified(modifiedSeconds * 1000);
        return file;
    }

    private static File vaultImage(String name) throws IOException {
        // Places the file in whichever images folder is current, real or fake. Its content is the
        // name with the suffix, which later checks compare against.
        return file(AppStorage.getImagesFolder(), name + AppStorage.encryptedSuffix, 1000);
    }

    private static HidePhotoVideoActivity openVault() {
        // The "Type" extra set to "Image" opens the photo list, whose title is then "Image".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HidePhotoVideoActivity.class).putExtra("Type", "Image");
        return Robolectric.buildActivity(HidePhotoVideoActivity.class, intent).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String title(Activity activity) {
        return ((AppCompatActivity) activity).getSupportActionBar().getTitle().toString();
    }

    /** Lays the list out and returns the row at the position, with its bound listeners. */
    private static View row(RecyclerView list, int position) {
        // Rows are only bound after a measure and layout, here 480 by 4000 pixels. A position that
        // does not fit yields no view holder, and reading its itemView fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The vault list's row of the given stored file. */
    private static View row(HidePhotoVideoActivity screen, File file) {
        // The index in mediaItems is used as the adapter position, so this relies on the list
        // showing mediaItems in the same order.
        for (int i = 0; i < screen.mediaItems.size(); i++) {
            if (screen.mediaItems.get(i).file.equals(file)) {
                return row((RecyclerView) screen.findViewById(R.id.gridview), i);
            }
        }
        throw new AssertionError("no row " + file);
    }

    private static View folderRow(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Lays the list out again for each row it checks; this is fine for the few folders the
            // tests create.
            if (text(row(list, i), R.id.tvImageFolderName).equals(name)) {
                return row(list, i);
            }
        }
        throw new AssertionError("no folder " + name);
    }

    private static void confirmLatestDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btnInfoOk).performClick();
        idle(100);
    }

    /** Types the folder into the latest unhide dialog and confirms it. */
    private static void unhideTo(File folder) {
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edtff)).setText(folder.getAbsolutePath());
        confirmLatestDialog();
    }

    /** The chooser the activity started: checks the sent URIs and the copies in the share folder. */
    private static Intent checkShared(Activity screen, String... names) throws IOException {
        Intent chooser = nextStarted(screen);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        ArrayList<Uri> streams = Intent.ACTION_SEND_MULTIPLE.equals(send.getAction())
                ? send.getParcelableArrayListExtra(Intent.EXTRA_STREAM)
                : new ArrayList<>(Arrays.asList((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertEquals(names.length, streams.size());
        for (int i = 0; i < names.length; i++) {
            assertEquals(screen.getPackageName() + ".provider", streams.get(i).getAuthority());
            File copy = new File(AppStorage.shareTempDir, names[i]);
            assertEquals(names[i] + AppStorage.encryptedSuffix, new String(Files.readAllBytes(copy.toPath())));
        }
        return chooser;
    }

    @Test
    public void vaultListKeepsLayoutSelectsAndDeletes() throws Exception {
        File a = vaultImage("a.jpg");
        File b = vaultImage("b.jpg");
        File c = vaultImage("c.png");
        HidePhotoVideoActivity screen = openVault();
        RecyclerView list = screen.findViewById(R.id.gridview);
        assertEquals(3, list.getAdapter().getItemCount());
        // The list starts in linear layout; item_grid_list switches it to a grid, and reopening
        // the screen keeps the grid, so the choice is stored.
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        shadowOf(screen).clickMenuItem(R.id.item_grid_list);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        screen = openVault();
        list = screen.findViewById(R.id.gridview);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);

        // A long press consumes the press (no click to toggle it back) and starts selecting.
        assertTrue(row(screen, a).performLongClick());
        // The title shows selected over total, here one of three.
        assertEquals("1/3", title(screen));
        View bottomMenu = screen.findViewById(R.id.llBottomMenu);
        assertEquals(View.VISIBLE, bottomMenu.getVisibility());
        // Select all selects every row and changes its label to "Unselect"; a second press clears
        // the whole selection.
        screen.findViewById(R.id.llSelectAllPhoto).performClick();
        assertEquals("3/3", title(screen));
        assertEquals("Unselect", screen.selectAllText.getText().toString());
        screen.findViewById(R.id.llSelectAllPhoto).performClick();
        assertEquals("0/3", title(screen));
        // In selection mode a plain click toggles a row, so b and c are selected here.
        row(screen, b).performClick();
        row(screen, c).performClick();
        screen.findViewById(R.id.llDEleteAPhoto).performClick();
        confirmLatestDialog();
        // Only a survives the delete. Selection mode ends, the bottom menu hides and the title
        // goes back to "Image".
        assertTrue(a.exists());
        assertFalse(b.exists());
        assertFalse(c.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, bottomMenu.getVisibility());
        assertEquals("Image", title(screen));
    }

    @Test
    public void vaultSharesAndUnhidesTheSelection() throws Exception {
        File a = vaultImage("a.jpg");
        File b = vaultImage("b.jpg");
        HidePhotoVideoActivity screen = openVault();
        shadowOf(screen).clickMenuItem(R.id.item_options);
        // item_options enters selection with nothing selected, and sharing then only shows a
        // toast.
        assertEquals("0/2", title(screen));
        screen.findViewById(R.id.llSharePhoto).performClick();
        assertEquals("Please select item first.", ShadowToast.getTextOfLatestToast());

        row(screen, a).performClick();
        screen.findViewById(R.id.llSharePhoto).performClick();
        Intent chooser = checkShared(screen, "a.jpg");
        // The chooser's result removes the share copy, while the vault file stays.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, null);
        assertFalse(new File(AppStorage.shareTempDir, "a.jpg").exists());
        assertTrue(a.exists());

        row(screen, a).performClick();
        screen.findViewById(R.id.llUnhidesPhoto).performClick();
        File restored = new File(Environment.getExternalStorageDirectory(), "Restored");
        unhideTo(restored);
        // Unhiding moves the file out of the vault into the typed folder without the suffix. Its
        // content is unchanged and b stays hidden.
        assertFalse(a.exists());
        assertTrue(b.exists());
        assertEquals("a.jpg" + AppStorage.encryptedSuffix, new String(Files.readAllBytes(new File(restored, "a.jpg").toPath())));
        assertEquals(1, screen.mediaItems.size());
    }

    @Test
    public void vaultUnhidesAFileWhoseNameHasNoExtension() throws Exception {
        File notes = vaultImage("notes");
        HidePhotoVideoActivity screen = openVault();
        row(screen, notes).performLongClick();
        screen.findViewById(R.id.llUnhidesPhoto).performClick();
        File restored = new File(Environment.getExternalStorageDirectory(), "Restored");
        unhideTo(restored);
        assertFalse(notes.exists());
        // A name with no extension still comes back as the bare name once the suffix is removed.
        assertEquals("notes" + AppStorage.encryptedSuffix, new String(Files.readAllBytes(new File(restored, "notes").toPath())));
        assertEquals(0, screen.mediaItems.size());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void viewerActsOnTheImageShown() throws Exception {
        vaultImage("a.jpg");
        vaultImage("b.jpg");
        vaultImage("c.jpg");
        HidePhotoVideoActivity screen = openVault();
        row((RecyclerView) screen.findViewById(R.id.gridview), 0).performClick();
        Intent open = nextStarted(screen);
        assertEquals(ImagePreviewActivity.class.getName(), open.getComponent().getClassName());
        // The list is read back from the intent, and later checks expect the viewer's changes to
        // show on it, so the viewer works on these same objects.
        ArrayList<StoredFile> images = (ArrayList<StoredFile>) open.getBundleExtra("ArrYBundle").getSerializable("ArrayParcel");
        ImagePreviewActivity viewer = Robolectric.buildActivity(ImagePreviewActivity.class, open).setup().get();
        ViewPager pager = viewer.findViewById(R.id.pager);
        // The title tracks the pager: the page index plus one, over the count.
        assertEquals("1/3", title(viewer));
        pager.setCurrentItem(1);
        assertEquals("2/3", title(viewer));

        viewer.findViewById(R.id.llRotates).performClick();
        viewer.findViewById(R.id.llRotates).performClick();
        // Two rotate presses leave 180 in progress and set isPlaying on the image shown.
        assertEquals(180f, images.get(1).progress, 0f);
        assertTrue(images.get(1).isPlaying);

        // Deleting the second image steps back to the first, and the pager shows that one.
        File second = images.get(1).file;
        viewer.findViewById(R.id.llDEleteA).performClick();
        confirmLatestDialog();
        assertFalse(second.exists());
        assertEquals("1/2", title(viewer));
        // Deleting the second image steps back to page 0, and the title drops to 1/2.
        assertEquals(0, pager.getCurrentItem());
        String shown = images.get(0).file.getName().replace(AppStorage.encryptedSuffix, "");
        viewer.findViewById(R.id.llShareA).performClick();
        Intent chooser = checkShared(viewer, shown);
        shadowOf(viewer).receiveResult(chooser, Activity.RESULT_OK, null);
        assertFalse(new File(AppStorage.shareTempDir, shown).exists());

        // After the delete, page 1 holds the last of the two remaining images.
        pager.setCurrentItem(1);
        File last = images.get(1).file;
        String lastName = last.getName().replace(AppStorage.encryptedSuffix, "");
        viewer.findViewById(R.id.llUnhides).performClick();
        File restored = new File(Environment.getExternalStorageDirectory(), "Restored");
        unhideTo(restored);
        assertFalse(last.exists());
        assertTrue(new File(restored, lastName).exists());
        assertEquals("1/1", title(viewer));
        // After the unhide, one image is left, the title reads 1/1 and the images folder holds one
        // file.
        assertEquals(1, AppStorage.getImagesFolder().list().length);
    }

    @Test
    public void galleryHidesSelectedDeviceImages() throws Exception {
        // Three camera images 3000, 2000 and 1000 seconds old and one image in Pictures/Shots give
        // two folders in the gallery.
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        File a = file(camera, "a.jpg", 3000);
        File b = file(camera, "b.jpg", 2000);
        File c = file(camera, "c.jpg", 1000);
        file(new File(Environment.getExternalStorageDirectory(), "Pictures/Shots"), "d.png", 4000);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        RecyclerView folders = gallery.findViewById(R.id.rvFolders);
        assertEquals(2, folders.getAdapter().getItemCount());
        // The scan closes the media store's cursor.
        assertFalse(CursorKeepingMediaStore.served.isEmpty());
        for (Cursor cursor : CursorKeepingMediaStore.served) {
            assertTrue(cursor.isClosed());
        }
        // The count label is singular for one image and plural otherwise.
        assertEquals("1 Image", text(folderRow(folders, "Shots"), R.id.tvTotalImage));
        assertEquals("3 Images", text(folderRow(folders, "Camera"), R.id.tvTotalImage));
        folderRow(folders, "Camera").performClick();
        assertEquals("Camera", title(gallery));

        gallery.findViewById(R.id.llHideSelectedPhoto).performClick();
        assertEquals("No images selected", ShadowToast.getTextOfLatestToast());
        // Hiding with nothing selected shows a toast and moves nothing.
        assertEquals(0, AppStorage.imagesDir.list().length);

        // A long press previews the image without selecting it; the close label hides the preview.
        RecyclerView images = gallery.findViewById(R.id.rvFolderImages);
        View preview = gallery.findViewById(R.id.preview_helper);
        assertTrue(row(images, 0).performLongClick());
        assertEquals(View.VISIBLE, preview.getVisibility());
        preview.findViewById(R.id.ttclose).performClick();
        assertEquals(View.GONE, preview.getVisibility());
        assertEquals("Camera", title(gallery));

        // Newest first: a, b, c.
        row(images, 0).performClick();
        // Newest first, so rows 0 and 2 are a and c; two of the folder's three images are
        // selected.
        row(images, 2).performClick();
        assertEquals("2/3", title(gallery));
        gallery.findViewById(R.id.llHideSelectedPhoto).performClick();
        confirmLatestDialog();
        String[] hidden = AppStorage.imagesDir.list();
        Arrays.sort(hidden);
        // Each hidden file takes its device name with ".jPlus" appended, and its content is
        // unchanged.
        assertArrayEquals(new String[]{"a.jpg.jPlus", "c.jpg.jPlus"}, hidden);
        assertEquals("a.jpg", new String(Files.readAllBytes(new File(AppStorage.imagesDir, hidden[0]).toPath())));
        assertFalse(a.exists());
        assertFalse(c.exists());
        // The gallery finishes once the hide is done.
        assertTrue(gallery.isFinishing());

        // With the fake passcode in force the image lands in the decoy folder.
        MyApplication.isFakeMode = true;
        gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        folderRow((RecyclerView) gallery.findViewById(R.id.rvFolders), "Camera").performClick();
        // Only b is left in Camera, so it is at row 0. In fake mode it goes to fakeImagesDir, and
        // the real folder still holds its two files.
        row((RecyclerView) gallery.findViewById(R.id.rvFolderImages), 0).performClick();
        gallery.findViewById(R.id.llHideSelectedPhoto).performClick();
        confirmLatestDialog();
        assertTrue(new File(AppStorage.fakeImagesDir, "b.jpg.jPlus").exists());
        assertFalse(b.exists());
        assertEquals(2, AppStorage.imagesDir.list().length);
    }
}
