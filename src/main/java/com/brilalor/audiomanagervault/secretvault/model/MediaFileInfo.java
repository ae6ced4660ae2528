/*
 * Mutable holder for one media file's title, path, timestamps, selection flag and File; any field
 * may be null.
 */
package com.brilalor.audiomanagervault.secretvault.model;

import java.io.File;

public final class MediaFileInfo {
    public String title;
    public String path;
    public Long dateAdded;
    public Long lastModified;
    public Boolean selected;
    public File file;
}
