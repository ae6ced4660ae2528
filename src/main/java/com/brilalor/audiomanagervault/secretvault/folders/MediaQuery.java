/*
 * Builds two MediaStore Files queries for audio, both sorted newest first by date_added. One lists
 * the folders that hold audio, and the other lists the audio files directly inside one folder. The
 * URI, projections and folder selection come from MediaStoreContract. The caller owns the returned
 * Cursor, which ContentResolver.query may return as null.
 */
package com.brilalor.audiomanagervault.secretvault.folders;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public final class MediaQuery {

    /**
     * The default projection's COUNT(_data), together with the GROUP BY that the selection string
     * slips in, gives one row per parent folder with its audio file count. No selection arguments
     * are needed.
     */
    public static final Cursor queryAudioFolders(Context context) {
        ContentResolver resolver = context.getContentResolver();
        MediaStoreContract.FilesUri contract = MediaStoreContract.FilesUri.instance;
        Uri uri = contract.getFilesUri();

        MediaStoreContract.Projections projector = MediaStoreContract.Projections.instance;
        String[] projection = projector.getDefaultProjection();
        MediaStoreContract.AudioSelection audioSelection = MediaStoreContract.AudioSelection.instance;
        return resolver.query(uri, projection, audioSelection.getSelection(), null, "date_added DESC");
    }

    public static final Cursor queryFolderAudio(Context context, String folderPath) {
        // The trailing slash keeps "/music" from matching files under "/music2".
        folderPath = folderPath + '/';
        Log.i("pathaa",folderPath);
        ContentResolver resolver = context.getContentResolver();
        MediaStoreContract.FilesUri contract = MediaStoreContract.FilesUri.instance;
        Uri uri = contract.getFilesUri();
        MediaStoreContract.Projections projector = MediaStoreContract.Projections.instance;
        String[] projection = projector.getDetailProjection();

        String selection = "_data LIKE ? AND _data NOT LIKE ?  AND (mime_type LIKE ? " +
                "OR mime_type LIKE ?)";
        // For folderPath "/sdcard/Music", the first pattern matches "/sdcard/Music/a.mp3" and also
        // "/sdcard/Music/sub/b.mp3". The NOT LIKE "/sdcard/Music/%/%" then drops the nested file,
        // so only direct children remain. The mime type must start with "audio" or equal
        // application/ogg.
        String[] selectionArgs = {folderPath + '%', folderPath + "%/%", "audio%","application/ogg"};
        return resolver.query(uri, projection, selection, selectionArgs, "date_added DESC");
    }
}
