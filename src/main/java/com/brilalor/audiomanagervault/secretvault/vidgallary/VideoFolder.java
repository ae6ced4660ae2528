/*
 * Plain holder for one listed folder: its display name, two path strings, the video file used as
 * its thumbnail, and its video count kept as decimal text.
 */
package com.brilalor.audiomanagervault.secretvault.vidgallary;

public final class VideoFolder {
    public String folderName;
    public String folderFile;
    public String thumbnailPath;
    public String videoCount;
    public String folderAbsolutePath;

    /**
     * The argument order differs from the field order: the third argument is the absolute path and
     * the fourth is the thumbnail path.
     */
    public VideoFolder(String folderName, String folderFile, String folderAbsolutePath, String thumbnailPath, String videoCount) {
        this.folderName = folderName;
        this.folderFile = folderFile;
        this.thumbnailPath = thumbnailPath;
        this.videoCount = videoCount;
        this.folderAbsolutePath = folderAbsolutePath;
    }
}
