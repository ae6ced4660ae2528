/*
 * Builds a fixed tree of hidden directories on external storage and hands them out to the rest of
 * the app. initFolders must run before any getter, because every directory field stays null until
 * it assigns it. Two parallel trees, settings and fake settings, each hold images, audio and video
 * folders, and the getters pick a tree by reading MyApplication.isFakeMode at each call.
 * moveRecursively and moveWithSuffix copy a file or directory tree into a target folder, add
 * encryptedSuffix to each file name and delete the source files.
 */
package com.brilalor.audiomanagervault.secretvault.ui;

import android.os.Environment;

import com.brilalor.audiomanagervault.secretvault.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AppStorage {

    /**
     * moveWithSuffix adds this to every file it writes, and AudioPlayerView cuts it off track
     * titles before showing them.
     */
    public static String encryptedSuffix = ".jPlus"; // appended to moved files
    public static String imagesFolderName = "images";
    public static String audioFolderName = "audio";
    public static String videoFolderName = "video";
    /**
     * Stays null until initFolders assigns it, and settingsPath is built from it.
     */
    public static String settingsName;

    public static String fakeSettingsName;
    /**
     * This field and the other File fields below stay null until initFolders runs, except
     * folderPlusDir, which only getFolderPlusDir sets.
     */
    public static File imagesDir;
    public static File audioDir;
    public static File videoDir;
    public static File fakeImagesDir;
    public static File fakeAudioDir;
    public static File fakeVideoDir;
    public static File settingsDir;
    public static File fakeSettingsDir;
    public static File shareTempDir;
    public static File dbDir;
    public static File folderPlusDir;
    public static String folderPlusName = "FolderPlus";
    public static File filesDir;
    private static String settingsPath;

    private static String fakeSettingsPath;

    // init all folders
    public static void initFolders() {

        // These names must be set before they are used to build settingsPath and fakeSettingsPath
        // further down.
        settingsName = "SampleAudioSettings";
        fakeSettingsName = "FakeSampleAudioSettings";

        // File.mkdir creates only one level, so each parent in this method is created before its
        // child, and reordering these blocks would leave children uncreated.
        File rootDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.AudioManagerPlusJJ");
        if (!rootDir.exists()) {
            rootDir.mkdir();
        }

        File zzDir = new File(rootDir.getAbsolutePath() + "/.zz");
        if (!zzDir.exists()) {
            zzDir.mkdir();
        }

        // The chain .a/.b/.c/.d/.e is nested five deep, and none of these directories is kept in a
        // field.
        File aDir = new File(rootDir.getAbsolutePath() + "/.a");
        if (!aDir.exists()) {
            aDir.mkdir();
        }

        File bDir = new File(aDir.getAbsolutePath() + "/.b");
        if (!bDir.exists()) {
            bDir.mkdir();
        }

        File cDir = new File(bDir.getAbsolutePath() + "/.c");
        if (!cDir.exists()) {
            cDir.mkdir();
        }

        File dDir = new File(cDir.getAbsolutePath() + "/.d");
        if (!dDir.exists()) {
            dDir.mkdir();
        }

        File eDir = new File(dDir.getAbsolutePath() + "/.e");
        if (!eDir.exists()) {
            eDir.mkdir();
        }
        // Each of .aa, .0, .1, .2 and .bb gets a child with the same name, such as .aa/.aa, and
        // none of them is stored after this method.
        File xxDir = new File(rootDir.getAbsolutePath() + "/.aa");
        if (!xxDir.exists()) {
            xxDir.mkdir();
        }

        File xxeDir = new File(xxDir.getAbsolutePath() + "/.aa");
        if (!xxeDir.exists()) {
            xxeDir.mkdir();
        }

        File x0Dir = new File(rootDir.getAbsolutePath() + "/.0");
        if (!x0Dir.exists()) {
            x0Dir.mkdir();
        }

        File x0compy_Dir = new File(x0Dir.getAbsolutePath() + "/.0");
        if (!x0compy_Dir.exists()) {
            x0compy_Dir.mkdir();
        }

        File x1Dir = new File(rootDir.getAbsolutePath() + "/.1");
        if (!x1Dir.exists()) {
            x1Dir.mkdir();
        }

        File x1eDir = new File(x1Dir.getAbsolutePath() + "/.1");
        if (!x1eDir.exists()) {
            x1eDir.mkdir();
        }

        File x2Dir = new File(rootDir.getAbsolutePath() + "/.2");
        if (!x2Dir.exists()) {
            x2Dir.mkdir();
        }

        File x2compyDir = new File(x2Dir.getAbsolutePath() + "/.2");
        if (!x2compyDir.exists()) {
            x2compyDir.mkdir();
        }

        File uuDir = new File(rootDir.getAbsolutePath() + "/.bb");
        if (!uuDir.exists()) {
            uuDir.mkdir();
        }

        File uueDir = new File(uuDir.getAbsolutePath() + "/.bb");
        if (!uueDir.exists()) {
            uueDir.mkdir();
        }
        // Everything the app reads later is rooted under .zz/.files: both settings trees, the
        // share temp folder and DB.
        filesDir = new File(zzDir.getAbsolutePath() + File.separator + ".files");

        if (!filesDir.exists()) {
            filesDir.mkdir();
        }

        // For example, this path ends in /.AudioManagerPlusJJ/.zz/.files/SampleAudioSettings.
        settingsPath = filesDir.getAbsolutePath() + File.separator + settingsName;
        settingsDir = new File(settingsPath);
        if (!settingsDir.exists()) {
            settingsDir.mkdir();
        }

        fakeSettingsPath = filesDir.getAbsolutePath() + File.separator + fakeSettingsName;
        fakeSettingsDir = new File(fakeSettingsPath);
        if (!fakeSettingsDir.exists()) {
            fakeSettingsDir.mkdir();
        }

        shareTempDir = new File(filesDir.getAbsolutePath() + "/.tmpShare");
        if (!shareTempDir.exists()) {
            shareTempDir.mkdir();
        }

        // The real and fake trees use the same three subfolder names, so the same relative layout
        // exists in both.
        imagesDir = new File(settingsDir.getAbsolutePath() + "/" + imagesFolderName);
        if (!imagesDir.exists()) {
            imagesDir.mkdir();
        }

        audioDir = new File(settingsDir.getAbsolutePath() + "/" + audioFolderName);
        if (!audioDir.exists()) {
            audioDir.mkdir();
        }
        videoDir = new File(settingsDir.getAbsolutePath() + "/" + videoFolderName);
        if (!videoDir.exists()) {
            videoDir.mkdir();
        }

        fakeImagesDir = new File(fakeSettingsDir.getAbsolutePath() + "/" + imagesFolderName);
        if (!fakeImagesDir.exists()) {
            fakeImagesDir.mkdir();
        }

        fakeAudioDir = new File(fakeSettingsDir.getAbsolutePath() + "/" + audioFolderName);
        if (!fakeAudioDir.exists()) {
            fakeAudioDir.mkdir();
        }
        fakeVideoDir = new File(fakeSettingsDir.getAbsolutePath() + "/" + videoFolderName);
        if (!fakeVideoDir.exists()) {
            fakeVideoDir.mkdir();
        }

        dbDir = new File(filesDir.getAbsolutePath() + "/DB");
        if (!dbDir.exists()) {
            dbDir.mkdir();
        }
    }

    //// start file operations
    public static void moveRecursively(String oldDirPath, String newDirPath) {
        // Mirrors the source into newDirPath under its own name. For example, moving /x/album into
        // /y creates /y/album, then /x/album/song.mp3 becomes /y/album/song.mp3.jPlus and the
        // original is deleted. Subdirectories recurse in the same way. Source directories
        // themselves are left in place, and any exception is rethrown wrapped in a
        // RuntimeException.
        try {
            File oldFileOrDir = new File(oldDirPath);
            File newDir = new File(newDirPath);
            // The target keeps the source's name, so the source is placed inside newDir, not
            // renamed to it.
            File newFileOrDir = new File(newDir.getAbsolutePath() + File.separator + oldFileOrDir.getName());
            if (oldFileOrDir.isDirectory()) {
                if (!newFileOrDir.exists()) {
                    newFileOrDir.mkdir();
                }
                File[] listOfFiles = oldFileOrDir.listFiles();
                for (int i = 0; i < listOfFiles.length; i++) {
                    moveRecursively(listOfFiles[i].getAbsolutePath(), newFileOrDir.getAbsolutePath());
                }
            } else if (oldFileOrDir.exists()) {
                moveWithSuffix(oldFileOrDir.getAbsolutePath(), newFileOrDir.getPath());
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the fake tree's images folder while fake mode is on, or the real one otherwise.
     */
    public static File getImagesFolder() {
        if (MyApplication.isFakeMode) {
            return fakeImagesDir;
        }
        return imagesDir;
    }

    // copy original File
    public static void copyFile(String oldPath, String newPath) throws IOException {
        // Copies the bytes in 1024-byte chunks, with no suffix, and keeps the original.
        // FileOutputStream truncates an existing file at newPath.
        InputStream in = new FileInputStream(oldPath);
        OutputStream out = null;

        try {
            out = new FileOutputStream(newPath);
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.close();
            in.close();
        } finally {
            in.close();
            if (out != null) out.close();
        }
    }

    public static File getAudioFolder() {
        if (MyApplication.isFakeMode) {
            return fakeAudioDir;
        }
        return audioDir;
    }


    // copies the file to the new path with the suffix appended, then deletes the original
    private static void moveWithSuffix(String oldPath, String newPath) throws IOException {
        // The output name is newPath plus the suffix, so ".../song.mp3" becomes
        // ".../song.mp3.jPlus". The bytes are copied as they are.
        InputStream in = new FileInputStream(oldPath);
        OutputStream out = null;

        try {
            out = new FileOutputStream(newPath + encryptedSuffix);
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            // The source is deleted only after the loop has written every byte it read.
            File oldFile = new File(oldPath);
            oldFile.delete();
            out.close();
            in.close();
        } finally {
            in.close();
            if (out != null) out.close();
        }
    }

    //// end file operations

    //// start folder getters
    public static File getVideoFolder() {
        if (MyApplication.isFakeMode) {
            return fakeVideoDir;
        }
        return videoDir;
    }

    /**
     * Unlike the media getters, this does not depend on fake mode.
     */
    public static File getFilesDir() {
        return filesDir;
    }

    /**
     * Chooses between the two settings roots in the same way as the media getters.
     */
    public static File getSettingsFolder() {
        if (MyApplication.isFakeMode) {
            return fakeSettingsDir;
        }
        return settingsDir;
    }

    /**
     * Deletes only the direct children of the temp folder. File.delete fails on a non-empty
     * subdirectory, so such a subdirectory remains. If initFolders has not run, the exception from
     * the null field is caught and printed.
     */
    public static void clearShareTemp() {
        try {
            if (shareTempDir.isDirectory()) {
                File[] listOfFiles = shareTempDir.listFiles();
                for (File file : listOfFiles) {
                    file.delete();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static String getFilesPath() {
        return filesDir.getAbsolutePath();
    }
    /// end folder getters

    public static File getFolderPlusDir() {
        String sdcardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        folderPlusDir = new File(sdcardRoot + "/" + folderPlusName);
        if (!folderPlusDir.exists()) {
            folderPlusDir.mkdir();
        }
        return folderPlusDir;
    }
}
