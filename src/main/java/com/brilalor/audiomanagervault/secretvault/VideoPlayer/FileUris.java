package com.brilalor.audiomanagervault.secretvault.VideoPlayer;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Content Uris for the player's files, served by the app's FileProvider (authority
 * "<package>.provider").
 */
public final class FileUris {

    public static Uri getUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }
}
