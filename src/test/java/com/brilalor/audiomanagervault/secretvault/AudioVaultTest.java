/*
 * Robolectric tests that drive HiddenAudioActivity, AudioGalleryActivity and MusicPickerrActivy
 * against real files. Helpers write audio files into the vault or external storage with chosen
 * sizes and modification times, and register their durations with ShadowMediaPlayer. Each test
 * builds a screen, clicks its rows and buttons, and checks the list order, the player's state and
 * the files moved on disk. The setUp step registers a media store stub and makes AsyncTasks run
 * inline, so a screen's lists fill during setup or after the idle calls from VaultTestBase.
 */
package com.brilalor.audiomanagervault.secretvault;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brilalor.audiomanagervault.secretvault.activities.AudioGalleryActivity;
import com.brilalor.audiomanagervault.secretvault.activities.HiddenAudioActivity;
import com.brilalor.audiomanagervault.secretvault.activities.MusicPickerrActivy;
import com.brilalor.audiomanagervault.secretvault.customeview.AudioPreviewDialog;
import com.brilalor.audiomanagervault.secretvault.ui.AppStorage;
import com.brilalor.audiomanagervault.secretvault.ui.AudioPlayerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import devicestubs.MediaStoreProvider;

/** The hidden audio list with its inline player, and the two audio pickers. */
public class AudioVaultTest extends VaultTestBase {

    @Before
    public void setUpPhone() {
        // Registers the stub under MediaStore's authority, so the screens' media queries reach it
        // instead of an empty resolver.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // The screens' AsyncTasks run where they are started; their results arrive on the next idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A file with the given bytes and age, that Robolectric's media player plays for durationMs. */
    private static File audio(File folder, String name, byte[] bytes, long modifiedSeconds, int durationMs) throws IOException {
        // Creates the folder first, because the vault and device folders may not exist yet.
        folder.mkdirs();
        File file = new File(folder, name);
        Files.write(file.toPath(), bytes);
        // The time is given in seconds and stored in milliseconds; the tests pick small values
        // such as 1000 and 2000 only to fix the order of the files.
        file.setLastModified(modifiedSeconds * 1000);
        // Registers the duration, with no preparation delay, so that preparing this path succeeds
        // and getDuration returns durationMs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file;
    }

    private static File vaultAudio(String name, int size, long modifiedSeconds, int durationMs) throws IOException {
        // Every byte is the name's first character, so files with different first letters have
        // different content and byte comparisons can tell copies apart.
        byte[] bytes = new byte[size];
        Arrays.fill(bytes, (byte) name.charAt(0));
        return audio(AppStorage.getAudioFolder(), name + AppStorage.encryptedSuffix, bytes, modifiedSeconds, durationMs);
    }

    private static File deviceAudio(String folder, String name, long modifiedSeconds) throws IOException {
        // Uses a duration of 3,725,000 ms, which is 3725 s, or 1 h 2 min 5 s; that is the
        // "01:02:05" the preview and player assertions expect.
        return audio(new File(Environment.getExternalStorageDirectory(), folder), name, name.getBytes(), modifiedSeconds, 3_725_000);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String title(Activity activity) {
        return ((AppCompatActivity) activity).getSupportActionBar().getTitle().toString();
    }

    private static String row(ListView list, int position) {
        // Asks the adapter for a fresh row view, so no layout pass is needed to read the
        // ListView's text.
        return text(list.getAdapter().getView(position, null, list), R.id.txtaudio);
    }

    /** Lays the list out and returns the row at the position, with its bound listeners. */
    private static View row(RecyclerView list, int position) {
        // The RecyclerView creates view holders only during layout, so it is measured and laid out
        // at 480 by 1600 first; a position that does not fit would come back null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Lays the list out again for each position checked; when no row matches, the test
            // fails with the missing name.
            if (text(row(list, i), R.id.tvAudioFolderName).equals(name)) {
                return row(list, i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static void confirmLatestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicks OK on the most recent dialog, then idles so that the work the click starts can
        // finish before the assertions.
        dialog.findViewById(R.id.btnInfoOk).performClick();
        idle(100);
    }

    private static String[] vaultNames(File folder) {
        // File.list gives no fixed order, so the names are sorted before comparing them to an
        // array.
        String[] names = folder.list();
        Arrays.sort(names);
        return names;
    }

    @Test
    public void hiddenAudioListsNewestFirstAndPlaysInline() throws Exception {
        // The file with the later modification time must come first, whatever order the files were
        // written in.
        vaultAudio("older.mp3", 2048, 1000, 200_000);
        vaultAudio("newer.mp3", 1536, 2000, 3_725_000);
        HiddenAudioActivity screen = Robolectric.buildActivity(HiddenAudioActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("newer.mp3", row(list, 0));
        assertEquals("older.mp3", row(list, 1));
        // 1536 bytes is 1536 / 1024 = 1.5, so the size shows as "1.5 KB".
        assertEquals("1.5 KB", text(list.getAdapter().getView(0, null, list), R.id.tvAudiosize));

        list.performItemClick(null, 0, 0);
        ViewGroup player = screen.findViewById(R.id.fmPLayerLayout);
        assertEquals(View.VISIBLE, player.getVisibility());
        AudioPlayerView playerView = (AudioPlayerView) player.getChildAt(0);
        assertTrue(playerView.isPlaying());
        assertEquals("newer.mp3", text(player, R.id.tvSongName));
        // 3,725,000 ms is shown with hours; the 200,000 ms track below is 200 s and shows as
        // "03:20", without hours.
        assertEquals("01:02:05", text(player, R.id.tvEndTime));

        player.findViewById(R.id.ivPlayPause).performClick();
        assertFalse(playerView.isPlaying());
        player.findViewById(R.id.ivPlayPause).performClick();
        assertTrue(playerView.isPlaying());

        // Next moves from newer (row 0) to older (row 1); a second Next wraps back to the first
        // row, and Previous returns to older while play continues.
        player.findViewById(R.id.ivNext).performClick();
        assertEquals("older.mp3", text(player, R.id.tvSongName));
        assertEquals("03:20", text(player, R.id.tvEndTime));
        player.findViewById(R.id.ivNext).performClick();
        assertEquals("newer.mp3", text(player, R.id.tvSongName));
        player.findViewById(R.id.ivPrevious).performClick();
        assertEquals("older.mp3", text(player, R.id.tvSongName));
        assertTrue(playerView.isPlaying());

        SeekBar seekBar = player.findViewById(R.id.sbPlayer);
        SeekBar.OnSeekBarChangeListener seeker = shadowOf(seekBar).getOnSeekBarChangeListener();
        // Starting a drag pauses playback; stopping it seeks to the bar's progress, and 60,000 ms
        // reads back as 60 s and shows as "01:00".
        seeker.onStartTrackingTouch(seekBar);
        assertFalse(playerView.isPlaying());
        seekBar.setProgress(60_000);
        seeker.onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(playerView.isPlaying());
        assertEquals(60, playerView.mediaPlayer.getCurrentPosition() / 1000);
        assertEquals("01:00", text(player, R.id.tvStartTime));

        // Closing hides the player and releases the media player, which puts it in the END state.
        player.findViewById(R.id.tvClose).performClick();
        assertEquals(View.GONE, player.getVisibility());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playerView.mediaPlayer).getState());
    }

    @Test
    public void hiddenAudioPlayerClosesAndSeeksAfterATrackFailsToLoad() throws Exception {
        File broken = vaultAudio("broken.mp3", 100, 1000, 1000);
        // Makes setDataSource on this path throw, standing in for an unreadable file.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getAbsolutePath()), new IOException("corrupt"));
        // A call that a phone's media player refuses in its current state fails here too.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        // ASSERT makes any call that is invalid in the player's current state fail the test, so
        // the steps below also check that no such call is made.
        HiddenAudioActivity screen = Robolectric.buildActivity(HiddenAudioActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.listview);
        ViewGroup player = screen.findViewById(R.id.fmPLayerLayout);

        list.performItemClick(null, 0, 0);
        assertEquals("audio might be currepted", ShadowToast.getTextOfLatestToast());
        player.findViewById(R.id.tvClose).performClick();
        assertEquals(View.GONE, player.getVisibility());

        // Reopening the failed track and dragging the seek bar must neither throw nor start
        // playback.
        list.performItemClick(null, 0, 0);
        SeekBar seekBar = player.findViewById(R.id.sbPlayer);
        SeekBar.OnSeekBarChangeListener seeker = shadowOf(seekBar).getOnSeekBarChangeListener();
        seeker.onStartTrackingTouch(seekBar);
        seeker.onStopTrackingTouch(seekBar);
        assertFalse(((AudioPlayerView) player.getChildAt(0)).isPlaying());
    }

    @Test
    public void hiddenAudioSelectionDeletesSharesAndUnhides() throws Exception {
        // Modification times 1000, 2000 and 3000 order the list as c, b, a.
        File first = vaultAudio("a.mp3", 300, 1000, 1000);
        File second = vaultAudio("b.mp3", 200, 2000, 1000);
        File third = vaultAudio("c.mp3", 100, 3000, 1000);
        HiddenAudioActivity screen = Robolectric.buildActivity(HiddenAudioActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.listview);
        View bottomMenu = screen.findViewById(R.id.llBottomMenu);

        // A long press selects; delete removes only the selected file.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals("1/3", title(screen));
        assertEquals(View.VISIBLE, bottomMenu.getVisibility());
        screen.findViewById(R.id.llDEleteAPhoto).performClick();
        confirmLatestDialog();
        assertFalse(third.exists());
        assertTrue(second.exists());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, bottomMenu.getVisibility());

        // Share hands copies out through the FileProvider and drops them when the chooser returns.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        screen.findViewById(R.id.llSharePhoto).performClick();
        // The started intent is a chooser whose EXTRA_INTENT carries the actual send intent.
        Intent chooser = nextStarted(screen);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, streams.size());
        assertEquals(screen.getPackageName() + ".provider", streams.get(0).getAuthority());
        // The copy sits under the file's plain name, without the vault suffix, and its bytes must
        // match the vault file's.
        File copy = new File(AppStorage.shareTempDir, "b.mp3");
        assertArrayEquals(Files.readAllBytes(second.toPath()), Files.readAllBytes(copy.toPath()));
        // Returning from the chooser deletes the temporary copy but leaves the vault file in
        // place.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, null);
        assertFalse(copy.exists());
        assertTrue(second.exists());

        // Unhide copies the selected file to the chosen folder under its own name, out of the vault.
        byte[] content = Files.readAllBytes(first.toPath());
        // After the delete the list reads b, a, so position 1 is a.mp3.
        list.performItemClick(null, 1, 1);
        screen.findViewById(R.id.llUnhidesPhoto).performClick();
        File restored = new File(Environment.getExternalStorageDirectory(), "Restored");
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edtff)).setText(restored.getAbsolutePath());
        confirmLatestDialog();
        // The restored file drops the vault suffix and keeps the original bytes, and the vault
        // copy is then gone.
        assertArrayEquals(content, Files.readAllBytes(new File(restored, "a.mp3").toPath()));
        assertFalse(first.exists());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("b.mp3", row(list, 0));
    }

    @Test
    public void audioGalleryHidesSelectedFilesAndPreviewsOnLongPress() throws Exception {
        // Three device files in two folders give two folder rows; song1 has the later time, so it
        // lists first in Music.
        File song1 = deviceAudio("Music", "song1.mp3", 3000);
        File song2 = deviceAudio("Music", "song2.mp3", 2000);
        File talk = deviceAudio("Podcasts", "talk.mp3", 1000);
        AudioGalleryActivity gallery = Robolectric.buildActivity(AudioGalleryActivity.class).setup().get();
        idle(100);
        RecyclerView folders = gallery.findViewById(R.id.rvFolders);
        assertEquals(2, folders.getAdapter().getItemCount());
        row(folders, "Music").performClick();
        RecyclerView files = gallery.findViewById(R.id.rvFolderImages);
        assertEquals(2, files.getAdapter().getItemCount());
        assertEquals("song1.mp3", text(row(files, 0), R.id.tvAudioFolderName));

        // A long press previews a file instead of selecting it; row 1 is song2.mp3, shown with the
        // 01:02:05 duration.
        row(files, 1).performLongClick();
        AudioPreviewDialog preview = (AudioPreviewDialog) ShadowDialog.getLatestDialog();
        assertTrue(preview.mediaPlayer.isPlaying());
        assertEquals("song2.mp3", text(preview.getWindow().getDecorView(), R.id.ttsongname));
        assertEquals("01:02:05", text(preview.getWindow().getDecorView(), R.id.tvend));
        // A second preview on the same dialog ends the first one's player.
        MediaPlayer first = preview.mediaPlayer;
        row(files, 0).performLongClick();
        // The dialog ends the previous preview's player before starting the next one on the same
        // dialog.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals("song1.mp3", text(preview.getWindow().getDecorView(), R.id.ttsongname));
        preview.findViewById(R.id.ttcls).performClick();
        assertFalse(preview.isShowing());

        gallery.findViewById(R.id.llHideSelectedPhoto).performClick();
        // Hiding with nothing selected shows a toast and opens no confirmation dialog.
        assertEquals("No audio selected", ShadowToast.getTextOfLatestToast());
        row(files, 0).performClick();
        row(files, 1).performClick();
        assertEquals("2/2", title(gallery));
        gallery.findViewById(R.id.llHideSelectedPhoto).performClick();
        confirmLatestDialog();
        // Hidden files get the ".jPlus" suffix in the audio folder, the originals are deleted, the
        // other folder's file stays, and the gallery closes itself.
        assertArrayEquals(new String[]{"song1.mp3.jPlus", "song2.mp3.jPlus"}, vaultNames(AppStorage.getAudioFolder()));
        assertFalse(song1.exists());
        assertFalse(song2.exists());
        assertTrue(talk.exists());
        assertTrue(gallery.isFinishing());

        // A new vault screen reads the same folder, so it lists both hidden files.
        HiddenAudioActivity vault = Robolectric.buildActivity(HiddenAudioActivity.class).setup().get();
        assertEquals(2, ((ListView) vault.findViewById(R.id.listview)).getAdapter().getCount());
    }

    @Test
    public void musicPickerListsFoldersThroughMediaQueryAndHidesIntoTheDecoyVault() throws Exception {
        // In fake mode the hidden files must go to the decoy folder, not the real one.
        MyApplication.isFakeMode = true;
        File song1 = deviceAudio("Music", "song1.mp3", 3000);
        File song2 = deviceAudio("Music", "song2.mp3", 2000);
        deviceAudio("Podcasts", "talk.mp3", 1000);
        MusicPickerrActivy picker = Robolectric.buildActivity(MusicPickerrActivy.class).setup().get();
        idle(100);
        RecyclerView folders = picker.findViewById(R.id.rvAudioFolders);
        assertEquals(2, folders.getAdapter().getItemCount());
        // The folder row counts the files the media query returned for it: song1 and song2.
        assertEquals("2 Audios", text(row(folders, "Music"), R.id.tvAudioCount));
        row(folders, "Music").performClick();
        idle(100);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.rlAudioLayout).getVisibility());
        assertEquals(2, ((RecyclerView) picker.findViewById(R.id.rvAudioList)).getAdapter().getItemCount());

        // Select-for-hide selects every file in the open folder, hence "2/2".
        picker.findViewById(R.id.llSelectForHide).performClick();
        assertEquals("2/2", title(picker));
        picker.findViewById(R.id.llHideSelectedPhoto).performClick();
        confirmLatestDialog();
        assertArrayEquals(new String[]{"song1.mp3.jPlus", "song2.mp3.jPlus"}, vaultNames(AppStorage.fakeAudioDir));
        // The real audio folder stays empty, so the files went only to the decoy folder.
        assertEquals(0, AppStorage.audioDir.list().length);
        assertFalse(song1.exists());
        assertFalse(song2.exists());
        // After hiding, the picker opens the hidden audio list.
        assertEquals(HiddenAudioActivity.class.getName(), nextStarted(picker).getComponent().getClassName());
    }
}
