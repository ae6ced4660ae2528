/*
 * Serializable mutable record of a stored file's path, title, timestamps, selection flag and File,
 * plus playback position, progress and a playing flag.
 */
package com.brilalor.audiomanagervault.secretvault.model;

import java.io.File;
import java.io.Serializable;

public final class StoredFile implements Serializable {

    public Long lastModified;
    public File file;
    public long position;
    public float progress;
    public boolean isPlaying;
    public String path;
    public Long dateAdded;
    public String title;
    public Boolean selected;

}
