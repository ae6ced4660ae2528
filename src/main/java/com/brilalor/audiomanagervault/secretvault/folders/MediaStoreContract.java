/*
 * Holds the fixed MediaStore pieces that MediaQuery uses: the external Files content URI, two
 * column projections and the audio folder selection. Each nested class has a singleton instance,
 * but all its getters are static. The getters return the shared arrays and strings directly, so a
 * caller that changes an array changes it for every later query.
 */
package com.brilalor.audiomanagervault.secretvault.folders;

import android.net.Uri;
import android.provider.MediaStore;

public final class MediaStoreContract {

    public static final MediaStoreContract instance = new MediaStoreContract();
    private MediaStoreContract(){}

    public static final class Projections{
        public static final Projections instance = new Projections();
        private Projections(){}

        /**
         * COUNT(_data) AS dataCount only makes sense together with the GROUP BY in AudioSelection.
         * In each group the plain columns take their values from one row of that parent folder.
         */
        private static final String[] defaultProjection = {
                android.provider.BaseColumns._ID,
                "parent",
                android.provider.MediaStore.Files.FileColumns.DATA,
                android.provider.MediaStore.Files.FileColumns.DISPLAY_NAME,
                "COUNT(_data) AS dataCount",
        };

        /**
         * Per-file columns for listing one folder. TITLE comes from Images.Media, but it names a
         * column that the Files table shares.
         */
        private static final String[] DetailProjection = {
                android.provider.BaseColumns._ID,
                android.provider.MediaStore.Images.Media.TITLE,
                android.provider.MediaStore.Files.FileColumns.DISPLAY_NAME,
                android.provider.MediaStore.Files.FileColumns.SIZE,
                android.provider.MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.DURATION,
        };

        public static String[] getDefaultProjection() {
            return defaultProjection;
        }

        public static String[] getDetailProjection() {
            return DetailProjection;
        }
    }

    public static final class FilesUri {
        public static final FilesUri instance = new FilesUri();
        private FilesUri(){}
        /**
         * Points at the "external" volume only.
         */
        private final static Uri filesUri = android.provider.MediaStore.Files.
                getContentUri("external");

        public static Uri getFilesUri() {
            return filesUri;
        }
    }

    public static final class AudioSelection {
        public static final AudioSelection instance = new AudioSelection();
        private AudioSelection(){}
        // Closes the WHERE clause early so the query groups audio rows by parent folder.
        private static String selection = "media_type = 2) GROUP BY (parent";

        /**
         * media_type 2 matches MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO.
         */
        public static String getSelection() {
            return selection;
        }
    }
}
