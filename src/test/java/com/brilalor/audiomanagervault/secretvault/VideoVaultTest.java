/*
 * Robolectric tests of the video vault. They go from the hidden-video list into the player and
 * check its controls, gestures, moving on to the next video, resuming, audio tracks, scaling and a
 * file that cannot be opened. They also check the device-video pickers, which move the selected
 * files into the vault folder. Helpers write small video files, register their durations with
 * ShadowMediaPlayer, lay out lists so that their rows exist, hand the player its surface and send
 * synthetic drags. The TrackedMediaPlayer shadow reads track lists and picture sizes from static
 * maps that setUp empties. AsyncTasks run inline, so folder scans finish within setup().
 */
package com.brilalor.audiomanagervault.secretvault;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brilalor.audiomanagervault.secretvault.VideoPlayer.PlayerPrefs;
import com.brilalor.audiomanagervault.secretvault.activities.DemoVideoView;
import com.brilalor.audiomanagervault.secretvault.activities.HidePhotoVideoActivity;
import com.brilalor.audiomanagervault.secretvault.activities.VidGalleryActivity;
import com.brilalor.audiomanagervault.secretvault.activities.VideoPlayerActivity;
import com.brilalor.audiomanagervault.secretvault.ui.AppStorage;
import com.brilalor.audiomanagervault.secretvault.vidgallary.VideoFolderActivity;
import com.brilalor.audiomanagervault.secretvault.vidgallary.VideoListActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import devicestubs.MediaStoreProvider;

/** Hidden videos and their player, and picking device videos to hide. */
@Config(shadows = VideoVaultTest.TrackedMediaPlayer.class)
public class VideoVaultTest extends VaultTestBase {

    /**
     * Robolectric's media player, also told each file's tracks and picture size, as the device's
     * player reads them from the file; it keeps the track the app selects.
     */
    @Implements(MediaPlayer.class)
    public static class TrackedMediaPlayer extends ShadowMediaPlayer {
        /**
         * Keyed by the DataSource of the file path, the key the player's data source produces; a
         * test fills it before the player opens the file.
         */
        static final Map<DataSource, MediaPlayer.TrackInfo[]> tracks = new HashMap<>();
        /**
         * Each entry is {width, height} in pixels.
         */
        static final Map<DataSource, int[]> sizes = new HashMap<>();
        /**
         * Stays -1 until the app selects a track; tests read it through Shadow.extract on the
         * app's MediaPlayer.
         */
        int selectedTrack = -1;

        @Implementation
        protected int getVideoWidth() {
            // A file with no registered size reports 0x0.
            int[] size = sizes.get(getDataSource());
            return size == null ? 0 : size[0];
        }

        @Implementation
        protected int getVideoHeight() {
            int[] size = sizes.get(getDataSource());
            return size == null ? 0 : size[1];
        }

        @Implementation
        protected MediaPlayer.TrackInfo[] getTrackInfo() {
            // A file with no registered tracks reports an empty array, so the app sees no tracks
            // at all.
            MediaPlayer.TrackInfo[] known = tracks.get(getDataSource());
            return known == null ? new MediaPlayer.TrackInfo[0] : known;
        }

        @Implementation
        protected void selectTrack(int index) {
            // Only records the index; playback itself is not changed.
            selectedTrack = index;
        }
    }

    /**
     * TrackInfo has no public constructor, so it is built by reflection from a type and a
     * MediaFormat; the language is what the track dialog shows, for example "eng" in "Track 1
     * (eng)".
     */
    private static MediaPlayer.TrackInfo track(int type, String mime, String language) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        format.setString(MediaFormat.KEY_LANGUAGE, language);
        return ReflectionHelpers.callConstructor(MediaPlayer.TrackInfo.class,
                ClassParameter.from(int.class, type), ClassParameter.from(MediaFormat.class, format));
    }

    @Before
    public void setUp() {
        // Runs each AsyncTask's background work on the calling thread, so scans complete inside
        // the code that starts them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The maps are static and would otherwise carry entries from one test into the next.
        TrackedMediaPlayer.tracks.clear();
        TrackedMediaPlayer.sizes.clear();
        grantStorage();
        // The phone's media store, which the vault list asks for each hidden video's id.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** A 2 KB file, told to Robolectric's player as a video of durationMs. */
    private static File video(File folder, String name, long modifiedSeconds, int durationMs) throws IOException {
        // Creates nested folders such as DCIM/Camera as needed.
        folder.mkdirs();
        File file = new File(folder, name);
        byte[] bytes = new byte[2048];
        // Fills the file with its name's first character, so files with different initials have
        // different contents.
        Arrays.fill(bytes, (byte) name.charAt(0));
        Files.write(file.toPath(), bytes);
        // Seconds become milliseconds: 1_000 gives 1,000,000 ms. The tests use these times to tell
        // newer from older files.
        file.setLastModified(modifiedSeconds * 1000);
        // With durationMs 0 no media info is registered, so Robolectric's player cannot open the
        // file; the broken-video test relies on this, and picker files that are never played pass
        // 0.
        if (durationMs > 0) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        }
        return file;
    }

    private static File deviceFolder(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    /** Lays the list out and returns the row at the position, with its bound listeners. */
    private static View row(RecyclerView list, int position) {
        // Rows exist only after measure and layout; a row that falls outside the 480x1600 area
        // gets no view holder, and itemView then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String title(AppCompatActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    private static void confirmLatestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // btnInfoOk is the confirm button of the app's info dialog; the idle afterwards runs the
        // work posted by the confirmation.
        dialog.findViewById(R.id.btnInfoOk).performClick();
        idle(100);
    }

    private static String[] names(File folder) {
        // The listing order is unspecified, so it is sorted; a missing folder returns null and
        // sort would throw.
        String[] names = folder.list();
        Arrays.sort(names);
        return names;
    }

    /** Positions move on with the clock while playing; a seek lands within a few hundred ms. */
    private static void assertAbout(int expected, int actual) {
        // Both directions are tolerated: an expected 3000 accepts anything from 2701 to 3299.
        assertTrue(expected + " ~ " + actual, Math.abs(expected - actual) < 300);
    }

    /** Opens the vault's video list and taps the video at the position: the player's intent. */
    private static Intent tapVaultVideo(int position) {
        // The "Type" extra set to "Video" opens the vault's video list; the idle lets the list
        // fill before the row is laid out.
        HidePhotoVideoActivity vault = Robolectric.buildActivity(HidePhotoVideoActivity.class,
                new Intent().putExtra("Type", "Video")).setup().get();
        idle(100);
        row((RecyclerView) vault.findViewById(R.id.gridview), position).performClick();
        Intent intent = nextStarted(vault);
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the player and gives it its surface, as the window does once laid out. */
    private static VideoPlayerActivity play(Intent intent) {
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        SurfaceView surface = player.findViewById(R.id.videoSurface);
        SurfaceHolder holder = surface.getHolder();
        // The callbacks are copied before they are called, so a callback that changes the list
        // does not break the loop. The fake holder never creates a surface itself, so each
        // callback is told directly.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        idle(10);
        return player;
    }

    /** A finger drag on the video from (x0,y0) through the points of xs/ys, then lifted. */
    private static void drag(View view, float x0, float y0, float[] xs, float[] ys) {
        // Every event shares the down time and comes 20 ms after the one before. For three points
        // the moves come at +20, +40 and +60 ms and the lift at +80 ms, at the last point. A
        // single point equal to the start acts as a tap.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 0; i < xs.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * (i + 1), MotionEvent.ACTION_MOVE, xs[i], ys[i], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * (xs.length + 1), MotionEvent.ACTION_UP,
                xs[xs.length - 1], ys[ys.length - 1], 0));
    }

    @Test
    public void hiddenVideosPlayWithControlsGesturesAndGoOnToTheNext() throws Exception {
        // Both are 10 s long; older is stamped 1,000 s and newer 2,000 s.
        File older = video(AppStorage.getVideoFolder(), "a.mp4" + AppStorage.encryptedSuffix, 1_000, 10_000);
        File newer = video(AppStorage.getVideoFolder(), "b.mp4" + AppStorage.encryptedSuffix, 2_000, 10_000);

        VideoPlayerActivity player = play(tapVaultVideo(0));
        String first = player.videoPath;
        // Either file may come first; the test does not fix the list's order.
        assertTrue(first.equals(older.getAbsolutePath()) || first.equals(newer.getAbsolutePath()));
        assertTrue(player.mediaPlayer.isPlaying());

        // a tap on the video shows the controls; the play button pauses and plays again
        View surface = player.findViewById(R.id.videoSurface);
        drag(surface, 100, 200, new float[]{100}, new float[]{200});
        idle(300);
        assertEquals(View.VISIBLE, player.findViewById(R.id.controllerBottomBar).getVisibility());
        TextView playButton = player.findViewById(R.id.controllerPlay);
        playButton.performClick();
        assertFalse(player.mediaPlayer.isPlaying());
        assertEquals("Play", playButton.getText().toString());
        playButton.performClick();
        assertTrue(player.mediaPlayer.isPlaying());
        // With no touch for 3.5 s, the controls hide again.
        idle(3500);
        assertEquals(View.GONE, player.findViewById(R.id.controllerBottomBar).getVisibility());

        // a swipe to the right seeks one second per step; one up the right half raises the volume
        int before = player.mediaPlayer.getCurrentPosition();
        // Three 80 px steps to the right should move playback about 3000 ms ahead; idle(0) runs
        // only the work due now.
        drag(surface, 40, 200, new float[]{120, 200, 280}, new float[]{200, 200, 200});
        idle(0);
        assertAbout(before + 3000, player.mediaPlayer.getCurrentPosition());
        AudioManager audio = (AudioManager) player.getSystemService(AudioManager.class);
        // Starting from a known volume of 2 makes a rise detectable.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        drag(surface, 250, 400, new float[]{250, 250}, new float[]{300, 150});
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        assertTrue(volume > 2);
        // The -1 default makes the check fail if no volume was saved.
        assertEquals(volume, PlayerPrefs.getInt(PlayerPrefs.volumeSuffix, -1));

        // at the end the next video of the list plays
        idle(10_000);
        assertEquals(1, player.currentIndex);
        // Whichever file played first, the other one must play second.
        assertEquals(first.equals(older.getAbsolutePath()) ? newer.getAbsolutePath() : older.getAbsolutePath(),
                player.videoPath);
        assertTrue(player.mediaPlayer.isPlaying());
    }

    @Test
    public void reopenedVideoOffersResumeAndTwoAudioTracksOfferTheTrackDialog() throws Exception {
        File clip = video(AppStorage.getVideoFolder(), "clip.mp4" + AppStorage.encryptedSuffix, 1_000, 60_000);
        // Indexes 0, 1 and 2 are one video track and two audio tracks. The dialog numbers only the
        // audio tracks, so its item 1 ("fra") is overall index 2.
        TrackedMediaPlayer.tracks.put(DataSource.toDataSource(clip.getAbsolutePath()), new MediaPlayer.TrackInfo[]{
                track(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO, "video/avc", "und"),
                track(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO, "audio/mp4a-latm", "eng"),
                track(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO, "audio/mp4a-latm", "fra")});

        Intent intent = tapVaultVideo(0);
        VideoPlayerActivity player = play(intent);
        // Five seconds of playback gives a position worth saving.
        idle(5000);
        // while locked, back does nothing; unlocked, it leaves and keeps the position
        TextView lock = player.findViewById(R.id.controllerLock);
        // The first tap locks; back is then ignored and the activity keeps running.
        lock.performClick();
        player.onBackPressed();
        assertFalse(player.isFinishing());
        lock.performClick();
        // Read before the unlocked back press, which is expected to keep this position.
        int stoppedAt = player.mediaPlayer.getCurrentPosition();
        player.onBackPressed();
        assertTrue(player.isFinishing());

        // The same intent opens the same file, so the player offers to resume; the positive button
        // should seek back to stoppedAt.
        player = play(intent);
        AlertDialog resume = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(resume.isShowing());
        resume.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertAbout(stoppedAt, player.mediaPlayer.getCurrentPosition());

        View trackButton = player.findViewById(R.id.controllerAudioTrack);
        assertEquals(View.VISIBLE, trackButton.getVisibility());
        trackButton.performClick();
        AlertDialog tracks = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[]{"Track 1 (eng)", "Track 2 (fra)"}, shadowOf(tracks).getItems());
        int beforeSwitch = player.mediaPlayer.getCurrentPosition();
        shadowOf(tracks).clickOnItem(1);
        idle(0);
        assertEquals(2, ((TrackedMediaPlayer) Shadow.extract(player.mediaPlayer)).selectedTrack);
        // After the switch the position is expected about 800 ms past where it was, within the 300
        // ms tolerance.
        assertAbout(beforeSwitch + 800, player.mediaPlayer.getCurrentPosition());
        assertFalse(tracks.isShowing());
    }

    @Test
    @Config(qualifiers = "w800dp-h360dp-land-xxhdpi")
    public void fitScreenKeepsTheVideoShapeOnAWideLandscapeScreen() throws Exception {
        File clip = video(AppStorage.getVideoFolder(), "wide.mp4" + AppStorage.encryptedSuffix, 1_000, 10_000);
        // 1920x1080 is a 16:9 picture.
        TrackedMediaPlayer.sizes.put(DataSource.toDataSource(clip.getAbsolutePath()), new int[]{1920, 1080});
        VideoPlayerActivity player = play(tapVaultVideo(0));
        TextView scale = player.findViewById(R.id.controllerScale);
        scale.performClick(); // Stretch
        scale.performClick(); // 100%
        scale.performClick(); // Fit Screen: the 2400x1080 screen's full height, at 16:9
        assertEquals("Fit Screen", scale.getText().toString());
        View surface = player.findViewById(R.id.videoSurface);
        // At xxhdpi (3x) an 800dp x 360dp screen is 2400x1080 px. Fit Screen uses the full 1080 px
        // height, and 1080 * 16 / 9 gives the 1920 px width.
        assertEquals(1080, surface.getLayoutParams().height);
        assertEquals(1920, surface.getLayoutParams().width);
    }

    @Test
    public void aVideoThePlayerCannotOpenIsReportedAndClosed() throws Exception {
        // Duration 0 registers no media info, so the player fails to open the file.
        video(AppStorage.getVideoFolder(), "broken.mp4" + AppStorage.encryptedSuffix, 1_000, 0);
        VideoPlayerActivity player = play(tapVaultVideo(0));
        assertEquals("Can't play this video", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }

    @Test
    public void videoPickerHidesTheSelectedVideosOfAFolderAndPreviewsOnLongPress() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Stamped 1,000, 2,000 and 3,000 s, so two.mp4 is newer than one.mp4.
        File one = video(deviceFolder("Movies"), "one.mp4", 1_000, 0);
        File two = video(deviceFolder("Movies"), "two.mp4", 2_000, 0);
        File camera = video(deviceFolder("DCIM/Camera"), "cam.mp4", 3_000, 0);

        VidGalleryActivity picker = Robolectric.buildActivity(VidGalleryActivity.class).setup().get();
        idle(100);
        RecyclerView folders = picker.findViewById(R.id.rvFolders);
        // Only folders that contain videos are listed, and the test pins Camera at position 0.
        assertEquals(2, folders.getAdapter().getItemCount());
        assertEquals("Camera", text(row(folders, 0), R.id.tvVideoFolderName));
        // The count is singular for one video and plural for two.
        assertEquals("1 Video", text(row(folders, 0), R.id.tvTotalVideo));
        View movies = row(folders, 1);
        assertEquals("2 Videos", text(movies, R.id.tvTotalVideo));
        movies.performClick();
        assertEquals("Movies", title(picker));

        RecyclerView videos = picker.findViewById(R.id.rvFolderImages);
        assertEquals(2, videos.getAdapter().getItemCount());
        // Row 0 previews two.mp4, the newer file, so the folder's videos are listed newest first.
        assertTrue(row(videos, 0).performLongClick());
        Intent preview = nextStarted(picker);
        assertEquals(DemoVideoView.class.getName(), preview.getComponent().getClassName());
        assertEquals(two.getAbsolutePath(), preview.getStringExtra("path"));
        DemoVideoView demo = Robolectric.buildActivity(DemoVideoView.class, preview).setup().get();
        assertEquals(two.getAbsolutePath(), shadowOf((VideoView) demo.findViewById(R.id.preview_vv)).getVideoPath());
        // Tapping rlbbtm closes the preview.
        demo.findViewById(R.id.rlbbtm).performClick();
        assertTrue(demo.isFinishing());

        row(videos, 0).performClick();
        row(videos, 1).performClick();
        // The title reads selected/total once something is selected.
        assertEquals("2/2", title(picker));
        picker.findViewById(R.id.llHideSelectedPhoto).performClick();
        confirmLatestDialog();

        // Both names go into the vault folder with the encrypted suffix appended, the originals
        // are gone, and the Camera file is left alone.
        assertArrayEquals(new String[]{"one.mp4" + AppStorage.encryptedSuffix, "two.mp4" + AppStorage.encryptedSuffix},
                names(AppStorage.getVideoFolder()));
        assertFalse(one.exists());
        assertFalse(two.exists());
        assertTrue(camera.exists());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void videoFolderScreenListsEachFolderOnceAndItsListHidesTheSelectedVideo() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        File one = video(deviceFolder("Movies"), "one.mp4", 1_000, 0);
        File two = video(deviceFolder("Movies"), "two.mp4", 2_000, 0);
        video(deviceFolder("Clips"), "clip.mp4", 3_000, 0);

        VideoFolderActivity folderScreen = Robolectric.buildActivity(VideoFolderActivity.class).setup().get();
        idle(100);
        RecyclerView folders = folderScreen.findViewById(R.id.rvFolderList);
        // Clips and Movies appear once each, although Movies holds two files.
        assertEquals(2, folders.getAdapter().getItemCount());
        View movies = row(folders, 1);
        assertEquals("Movies", text(movies, R.id.tvVideoFolderName));
        assertEquals("2 Videos", text(movies, R.id.tvTotalVideo));
        movies.performClick();
        Intent open = nextStarted(folderScreen);
        // The extra "VideoFolderActivity" carries the folder's absolute path to the list screen.
        assertEquals(deviceFolder("Movies").getAbsolutePath(), open.getStringExtra("VideoFolderActivity"));

        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class, open).setup().get();
        idle(100);
        assertEquals("Movies", title(list));
        RecyclerView videos = list.findViewById(R.id.rvVideos);
        assertEquals(2, videos.getAdapter().getItemCount());
        row(videos, 0).performClick();
        // One of the two videos is selected.
        assertEquals("1/2", title(list));
        list.findViewById(R.id.llHideSelectedPhoto).performClick();
        confirmLatestDialog();

        String[] hidden = names(AppStorage.getVideoFolder());
        assertEquals(1, hidden.length);
        // Which video gets hidden is not pinned, so the file kept is whichever one the vault name
        // does not start with.
        File kept = hidden[0].startsWith("one") ? two : one;
        // Removing the suffix gives the original name, and that file must be gone from Movies.
        assertFalse(new File(deviceFolder("Movies"), hidden[0].replace(AppStorage.encryptedSuffix, "")).exists());
        assertTrue(kept.exists());
        assertTrue(list.isFinishing());
    }

    @Test
    public void videoListIgnoresSelectAllBeforeItShowsAndKeepsTheSelectionWhenHidingIsCancelled() throws Exception {
        video(deviceFolder("Movies"), "one.mp4", 1_000, 0);
        video(deviceFolder("Movies"), "two.mp4", 2_000, 0);
        // Collects background tasks instead of running them, so the test decides when the scan
        // runs.
        ArrayList<Runnable> scans = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class,
                new Intent().putExtra("VideoFolderActivity", deviceFolder("Movies").getAbsolutePath())).setup().get();
        // the folder is scanned, but the grid has not been given the videos yet
        scans.get(0).run();
        // Later tasks run inline again.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Select-all is pressed before the scan's result reaches the grid. The title check below
        // shows it selected nothing, and idle(100) then delivers the result.
        list.findViewById(R.id.llSelectForHide).performClick();
        idle(100);
        RecyclerView videos = list.findViewById(R.id.rvVideos);
        assertEquals(2, videos.getAdapter().getItemCount());
        assertEquals("Movies", title(list));

        row(videos, 0).performClick();
        list.findViewById(R.id.llHideSelectedPhoto).performClick();
        // Cancelling the confirmation keeps the selection, so the title stays "1/2".
        ShadowDialog.getLatestDialog().findViewById(R.id.btnInfoCancel).performClick();
        assertEquals("1/2", title(list));
        list.findViewById(R.id.llHideSelectedPhoto).performClick();
        // The hide button opens the dialog again after a cancel.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        confirmLatestDialog();
        // Only the one selected video was moved into the vault.
        assertEquals(1, names(AppStorage.getVideoFolder()).length);
        assertTrue(list.isFinishing());
    }
}
