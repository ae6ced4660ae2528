/*
 * Hides and restores media files for a vault, and provides the dialogs that pick folders for it.
 * Hiding copies each chosen file into a target folder under a name ending in
 * AppStorage.encryptedSuffix, then scans the copy and removes the original's MediaStore entry.
 * Unhiding copies a stored file back out without that suffix, deletes the stored copy, drops its
 * MediaStore entry and scans the restored file. Both run as AsyncTasks that show a horizontal
 * ProgressDialog and call a CompletionListener on the UI thread when done. The folder chooser
 * keeps its state in static fields shared by showFolderChooser, listSubfolders and FolderAdapter,
 * so showFolderChooser must run before any row is tapped, and a second chooser opened over the
 * first takes over those fields.
 */
package com.brilalor.audiomanagervault.secretvault.folders;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brilalor.audiomanagervault.secretvault.R;
import com.brilalor.audiomanagervault.secretvault.ui2.SpacingDecoration;
import com.brilalor.audiomanagervault.secretvault.data.model.ImageModel;
import com.brilalor.audiomanagervault.secretvault.model.StoredFile;
import com.brilalor.audiomanagervault.secretvault.ui.AppStorage;
import com.brilalor.audiomanagervault.secretvault.ui.InfoDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public final class VaultFileUtils {
    /**
     * Rows of the open chooser. FolderAdapter receives this same list object, so clearing or
     * refilling it here changes what the adapter shows once it is notified.
     */
    static ArrayList<String> folderList = new ArrayList<>();
    /**
     * Path that Select hands back from showFolderChooser. It starts at the external storage root
     * and is replaced by each folder row the user taps.
     */
    public static String displayedPath = "";
    /**
     * Label showing the chooser's current folder. It is set in showFolderChooser and rewritten by
     * the adapter's parent row.
     */
    public static TextView folderPathView;
    static FolderAdapter folderAdapter;
    /**
     * Set true by every listSubfolders call and reset to false by showFolderChooser once its
     * adapter is built.
     */
    public static boolean browsing = false;
    static int pendingCount = 0;
    /**
     * Absolute path of the folder last listed by listSubfolders; the adapter's parent row climbs
     * from it.
     */
    static String currentDir;
    /**
     * Dialog used by HideFilesTask, which has no dialog field of its own: its onPreExecute creates
     * it and its background loop posts message changes to it. UnhideFilesTask uses its own field
     * of the same name instead.
     */
    private static ProgressDialog progressDialog;

    /**
     * Starts the restore on AsyncTask's default executor. As with any AsyncTask, it must be
     * started from the UI thread, because onPreExecute runs on the calling thread and builds a
     * dialog.
     */
    public static void unhideFiles(Activity activity, String targetDir, ArrayList<StoredFile> files, CompletionListener callback) {
        new UnhideFilesTask(activity, targetDir, files, callback).execute(new String[0]);
    }

    /**
     * Shows a non-cancelable notice whose text names AppStorage.getFilesDir() in bold colored type
     * before two string resources. Html.fromHtml turns the tags and br breaks into styled text.
     */
    public static void showProtectedFileWarning(Context context) {
        String message = "[1] Do not delete <b><font color=#02cfa4>" + AppStorage.getFilesDir() + "</font></b>, The storage path of protected file is in that located folder.<br><br>" + context.getString(R.string.alertMessage2) + "<br><br>" + context.getString(R.string.alertMessage3);
        Spanned messageHtml = Html.fromHtml(message);
        InfoDialog dialog = new InfoDialog(context);
        dialog.show();
        dialog.setCancelable(false);
        dialog.setOkText("Got it".toUpperCase());
        dialog.setTitle("Read carefully");
        dialog.setMessage(messageHtml);
        dialog.hideCancelButtonQuietly();

        // Both callbacks only dismiss the dialog; nothing else happens on close.
        dialog.listener = new InfoDialog.ButtonListener() {
            @Override
            public void onOk() {
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        };
    }


    /**
     * Opens a folder browser rooted at external storage and passes the chosen path to listener
     * when Select is pressed; Cancel only dismisses. Tapping a folder row descends into it and
     * makes it the chosen path, so the result is the last folder row tapped, or the root if none
     * was.
     */
    public static void showFolderChooser(Context context, final InfoDialog.MessageListener listener) {
        final InfoDialog dialog = new InfoDialog(context);
        dialog.show();
        // An error while hiding the message view is ignored, since the chooser shows a list
        // instead of a message.
        try {
            dialog.messageView.setVisibility(View.GONE);
        } catch (Throwable ignore) {
        }
        dialog.setTitle("Choose Folder");
        View view = LayoutInflater.from(context).inflate(R.layout.raw_folders_listing, null);
        folderPathView = view.findViewById(R.id.dddxx);
        RecyclerView folderRecycler = view.findViewById(R.id.rvFolders);
        folderRecycler.setLayoutManager(new LinearLayoutManager(context));
        folderRecycler.addItemDecoration(new SpacingDecoration(10));
        folderPathView.setText(Environment.getExternalStorageDirectory().getAbsolutePath());
        displayedPath = folderPathView.getText().toString().trim();
        try {
            folderRecycler.removeAllViewsInLayout();
            folderRecycler.removeAllViews();
        } catch (Throwable ignore) {
        }
        dialog.setOkText("Select");
        // The static list is emptied before refilling; otherwise rows from an earlier chooser
        // would stay at the top of this one.
        if (folderList.size() > 0) {
            folderList.clear();
        }
        folderList.addAll(listSubfolders(Environment.getExternalStorageDirectory().getAbsolutePath()));
        // Tapping a folder row reloads the shared list with that folder's subfolders and notifies
        // the adapter, so the same adapter instance shows the deeper level.
        folderAdapter = new FolderAdapter(context, folderList, new FolderSelectListener() {
            @Override
            public void onFolderSelected(String path) {
                displayedPath = new File(path).getAbsolutePath();
                folderPathView.setText(path);
                folderList.clear();
                folderList.addAll(listSubfolders(path));
                folderAdapter.notifyDataSetChanged();
            }
        });
        // listSubfolders has just set this true; it is reset now that the first listing is in
        // place.
        browsing = false;
        folderRecycler.setAdapter(folderAdapter);
        dialog.setContent(view);
        dialog.listener = new InfoDialog.ButtonListener() {
            @Override
            public void onOk() {
                dialog.dismiss();
                // The dialog is dismissed before the callback, and the listener gets displayedPath
                // as it stood when Select was pressed.
                listener.onMessage(displayedPath);
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        };
    }

    /**
     * Shows a dialog with a path field prefilled with defaultPath. OK returns the field's trimmed
     * text, whether the user typed it or the chooser filled it in.
     */
    public static void showPathPicker(Context context, String title, String message, String defaultPath, String buttonText, final InfoDialog.MessageListener listener) {
        final InfoDialog dialog = new InfoDialog(context);
        dialog.show();
        dialog.setOkText(buttonText);
        dialog.setTitle(title);
        dialog.setMessageText(message);

        View view = LayoutInflater.from(context).inflate(R.layout.folder_chooser_layout, null);
        TextView browseView = view.findViewById(R.id.tvBrowseFolder);
        final TextView pathView = view.findViewById(R.id.edtff);
        pathView.setText(defaultPath);
        // The browse link opens showFolderChooser over this dialog. Its Select writes the chosen
        // path into the field and leaves this dialog open.
        browseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFolderChooser(context, new InfoDialog.MessageListener() {
                    @Override
                    public void onMessage(String path) {
                        pathView.setText(path);
                    }
                });
            }
        });

        dialog.setContent(view);
        dialog.listener = new InfoDialog.ButtonListener() {
            @Override
            public void onOk() {
                dialog.dismiss();
                listener.onMessage(pathView.getText().toString().trim());
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        };
    }

    /**
     * Starts the hide task. The given list is the one the task clears in onPostExecute, so the
     * caller's list is empty by the time the listener fires.
     */
    public static void hideFiles(ArrayList<ImageModel> files, String targetDir, Activity activity, CompletionListener callback) {
        new HideFilesTask(files, targetDir, activity, callback).execute(new String[0]);
    }

    /**
     * Formats the file's length with up to two decimals, stepping by 1024. For example, 1536 bytes
     * gives "1.5 KB" and 5242880 gives "5 MB". Anything below 1 MiB stays in KB, so 512 bytes
     * gives "0.5 KB", and a missing file has length 0 and gives "0 KB". Separators follow the
     * default locale.
     */
    public static String formatFileSize(String path) {
        File file = new File(path);
        float length = file.length();
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(2);
        if (length < 1024 * 1024) {
            return decimalFormat.format((length / 1024)) + " KB";
        }

        if (length < 1024 * 1024 * 1024) {
            return decimalFormat.format((length / 1024 / 1024)) + " MB";
        }

        return decimalFormat.format((length / 1024 / 1024 / 1024)) + " GB";
    }

    /**
     * Deletes MediaStore rows whose _data column matches the file. It tries the canonical path
     * first, then the absolute path, but the second try runs only when nothing was deleted and the
     * two paths differ, as with a path that goes through a symbolic link. If canonicalizing
     * throws, the absolute path is used and only one try is made.
     */
    public static void removeFromMediaStore(Activity activity, File f) {
        String canonicalPath;
        try {
            canonicalPath = f.getCanonicalPath();
        } catch (Exception unused) {
            canonicalPath = f.getAbsolutePath();
        }
        Uri external = MediaStore.Files.getContentUri("external");
        int delete = activity.getContentResolver().delete(external, "_data=?", new String[]{canonicalPath});
        if (delete != 0 || f.getAbsolutePath().equals(canonicalPath)) {
            return;
        }
        activity.getContentResolver().delete(external, "_data=?", new String[]{f.getAbsolutePath()});
    }

    /**
     * Deletes a file or a directory tree depth first. A null or missing file returns false. For a
     * plain file, or for a directory that is empty or whose listing is null, the result is that of
     * its own delete. For a directory with entries, the result starts true and turns false when
     * any entry fails to go.
     */
    public static boolean deleteRecursively(File f) {
        boolean result = false;

        if (f != null && f.exists()) {
            if (f.isDirectory()) {
                File[] files = f.listFiles();
                if (files != null && files.length > 0) {
                    result = true;
                    for (File file : files) {
                        if (file.isDirectory()) {
                            // The subdirectory is emptied and removed by the recursive call, and
                            // its result is ANDed in, so a failure anywhere deeper makes the whole
                            // call return false.
                            result &= deleteRecursively(file);
                        }

                        // A subdirectory the call above removed is gone and counts as deleted.
                        if (file.exists() && !file.delete()) {
                            result = false;
                        }
                    }

                    f.delete();
                } else {
                    result = f.delete();
                }
            } else if (f.delete()) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Returns a placeholder row followed by the absolute paths of the non-hidden subdirectories of
     * directoryName; plain files and names starting with a dot are skipped. It also records the
     * folder as currentDir and sets browsing. A missing or unreadable folder yields only the
     * placeholder. The order is whatever File.listFiles returns, which is unsorted.
     */
    public static ArrayList<String> listSubfolders(final String directoryName) {

        browsing = true;
        ArrayList<String> items = new ArrayList<>();
        items.clear();
        // first row navigates to the parent folder
        items.add(". . . . . ");
        File f = new File(directoryName);
        currentDir = f.getAbsolutePath();
        File[] files = new File(directoryName).listFiles();
        // listFiles returns null for a path that is not a readable directory; the loop then lists
        // the folder a second time.
        if (files != null) {
            for (File file : new File(directoryName).listFiles())
                if (file.isDirectory())
                    if (!file.getName().startsWith("."))
                        items.add(file.getAbsolutePath());
        }
        return items;
    }


    public interface CompletionListener {
        void onComplete();
    }

    /**
     * Binds the chooser's rows. Row 0 is the placeholder from listSubfolders and acts as "go up";
     * each other row is an absolute folder path labelled by its last name component.
     */
    static final class FolderAdapter extends RecyclerView.Adapter {

        Context context;
        ArrayList<String> folders;
        FolderSelectListener listener;

        FolderAdapter(Context context, ArrayList<String> folders, FolderSelectListener listener) {
            this.context = context;
            this.folders = folders;
            this.listener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.raw_folder_list_item, null);
            return new FolderViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            FolderViewHolder viewHolder = (FolderViewHolder) holder;
            // For row 0 the placeholder has no separator, so getName returns it unchanged as the
            // label.
            viewHolder.label.setText(new File(folders.get(position)).getName());
            if (position == 0) {
                Glide.with(context).load(R.drawable.ic_chooser_back).into(viewHolder.icon);
            } else {
                Glide.with(context).load(R.drawable.ic_chooser).into(viewHolder.icon);
            }
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Going up happens only when currentDir has a parent whose listing is readable
                    // and not empty; otherwise the tap does nothing. The list is refilled in place
                    // and redrawn through the static folderAdapter, which is the instance
                    // showFolderChooser created.
                    if (position == 0) {
                        File source = new File(currentDir);
                        File parent = source.getParentFile();
                        if (parent != null && parent.listFiles() != null) {
                            if (parent.listFiles().length > 0) {
                                folderPathView.setText(parent.getAbsolutePath());
                                currentDir = parent.getAbsolutePath();
                                folders.clear();
                                folders.addAll(listSubfolders(parent.getAbsolutePath()));
                                folderAdapter.notifyDataSetChanged();
                            }
                        }
                        return;
                    }
                    // position was captured at bind time. Every reload calls notifyDataSetChanged,
                    // which rebinds the rows, so the captured position matches the current list.
                    listener.onFolderSelected(folders.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            return folders.size();
        }

        public final class FolderViewHolder extends RecyclerView.ViewHolder {

            ImageView icon;
            TextView label;

            public FolderViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.ivrer);
                label = itemView.findViewById(R.id.tttttv);
            }
        }
    }

    /**
     * Restores stored files to destDir one at a time on a background thread. A file whose copy
     * fails is skipped, and the rest still run.
     */
    static final class UnhideFilesTask extends AsyncTask {

        Activity activity;
        ArrayList<StoredFile> files;
        String destDir;
        CompletionListener callback;
        ProgressDialog progressDialog;
        int fileCount;
        String currentSource;
        /**
         * Running total across all files. It drives the percentage only in single-file mode, where
         * it covers just that one file.
         */
        long bytesCopied = 0;

        public UnhideFilesTask(Activity activity, String destDir, ArrayList<StoredFile> files, CompletionListener callback) {
            this.destDir = destDir;
            this.activity = activity;
            this.files = files;
            this.callback = callback;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return unhideInBackground();
        }

        private String unhideInBackground() {
            File destinationFile = null;
            for (int i = 0; i < files.size(); i++) {
                currentSource = files.get(i).path;
                long maxLen = 0;
                // Takes the name after the last '/', then cuts it at the first occurrence of the
                // encrypted suffix, so "clip.mp4" followed by the suffix gives back "clip.mp4".
                String fileName = currentSource.substring(currentSource.lastIndexOf("/") + 1);
                if (fileName.contains(AppStorage.encryptedSuffix)) {
                    fileName = fileName.substring(0, fileName.indexOf(AppStorage.encryptedSuffix));
                }
                final String msg = fileName;
                // The ProgressDialog must be touched on the UI thread, so the message change is
                // posted there from this background loop.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setMessage(msg);
                    }
                });
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    File destFolder = new File(destDir);
                    if (!destFolder.exists()) {
                        destFolder.mkdirs();
                    }

                    // The extension is taken from the last "." onward, and a name with no dot has
                    // none. For example, "a.mp3" gives ".mp3", and name is "a".
                    String extension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
                    String name = fileName.substring(0, fileName.length() - extension.length());
                    File ff = new File(destFolder.getAbsolutePath() + "/" + name + extension);

                    // On a name clash both files are kept by putting "_" and the current time in
                    // milliseconds before the extension, so "clip.mp4" becomes
                    // "clip_<millis>.mp4".
                    if (ff.exists()) {
                        destinationFile = new File(destFolder.getAbsolutePath() + "/" + name + "_" + new Date().getTime() + extension);
                    } else {
                        destinationFile = new File(destFolder.getAbsolutePath() + "/" + name + extension);
                    }

                    inputStream = new FileInputStream(new File(currentSource));
                    outputStream = new FileOutputStream(destinationFile);

                    byte[] buffer = new byte[1024];
                    int length;
                    maxLen = files.get(i).file.length();
                    // FileInputStream.read with a 1024-byte buffer returns at least one byte or
                    // -1, so this loop ends at end of file.
                    while ((length = inputStream.read(buffer)) > 0) {
                        bytesCopied += length;
                        // With one file the bar shows a percentage: 512 of 2048 bytes copied
                        // publishes 25. With several files it publishes the 0-based index of the
                        // file being copied, so for three files on a max of 3 the bar reads 0,
                        // then 1, then 2.
                        if (fileCount == 1) {
                            publishProgress(new String[]{(int) ((bytesCopied * 100) / maxLen) + ""});
                        } else {
                            publishProgress(new String[]{String.valueOf(i)});
                        }
                        outputStream.write(buffer, 0, length);
                    }
                    // The stored copy is deleted once every byte has been written, before the
                    // streams are closed.
                    new File(files.get(i).path).delete();
                    outputStream.close();
                    inputStream.close();
                } catch (Throwable t1) {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    t1.printStackTrace();
                    // The stored copy stays, and so does its MediaStore entry, whose removal
                    // would delete it.
                    continue;
                }

                Log.i("printStackTrace", currentSource);
                // The MediaStore cleanup and the scan run only for a file that was copied.
                removeFromMediaStore(activity, new File(currentSource));
                // Scanning adds the restored file to MediaStore. The completion callback is empty,
                // so the loop does not wait for the scan.
                MediaScannerConnection.scanFile(activity, new String[]{destinationFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Runs on the UI thread after the loop, so the listener fires only after every file
            // has been tried.
            progressDialog.dismiss();
            callback.onComplete();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Unhide ");
            progressDialog.setMessage("Please wait...");
            // Read on the UI thread before the background work starts, it sets the bar's scale:
            // 100 for one file's percentage, or else the file count.
            fileCount = files.size();
            if (fileCount == 1) {
                progressDialog.setMax(100);
            } else {
                progressDialog.setMax(fileCount);
            }
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            super.onProgressUpdate(values);
            // Each value arrives as a one-element String array from publishProgress and is parsed
            // back to an int.
            progressDialog.setProgress(Integer.parseInt(((String[]) values)[0]));
        }
    }

    public interface FolderSelectListener {
        void onFolderSelected(String folderPath);
    }


    /**
     * Copies each file into targetDir with AppStorage.encryptedSuffix appended and removes the
     * source's MediaStore entry, which on the device also deletes the source file. Progress modes match
     * UnhideFilesTask.
     */
    static final class HideFilesTask extends AsyncTask {

        String targetDir, sourcePath;
        private ArrayList<ImageModel> files;
        Activity activity;
        /**
         * Captured in the constructor. The loop calls files.get(i) this many times, so the list
         * must not shrink before the task finishes.
         */
        int count;
        CompletionListener callback;

        public HideFilesTask(ArrayList<ImageModel> files, String targetDir, Activity activity, CompletionListener callback) {
            this.files = files;
            this.count = files.size();
            this.targetDir = targetDir;
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return hideInBackground();
        }

        private String hideInBackground() {

            for (int i = 0; i < count; i++) {
                String sourcePath = files.get(i).path;
                this.sourcePath = files.get(i).path;
                // name and ext together rebuild fileName exactly; ext is split off only so that a
                // clash rename can go before it.
                String fileName = sourcePath.substring(sourcePath.lastIndexOf("/") + 1);
                final String finalFileName = fileName;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setMessage(finalFileName);
                    }
                });
                // result unused
                sourcePath.substring(0, sourcePath.lastIndexOf("/") + 1);
                // A file name without a dot has no extension, for example "notes" gives "".
                String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
                String name = fileName.substring(0, fileName.length() - ext.length());

                // The destination is "<targetDir>/<fileName><suffix>". On a clash the time in
                // milliseconds goes before the extension, so "clip.mp4" becomes
                // "clip_<millis>.mp4" followed by the suffix.
                String destinationPath = targetDir + "/" + name + ext + AppStorage.encryptedSuffix;
                if (new File(destinationPath).exists()) {
                    destinationPath = targetDir + "/" + name + "_" + new Date().getTime() + ext + AppStorage.encryptedSuffix;
                }

                OutputStream outputStream = null;
                InputStream inputStream = null;
                try {
                    File dir = new File(targetDir);

                    // mkdirs also creates any missing parent folders. Its result is not checked;
                    // if it fails, opening the output stream throws and this file is skipped.
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    long fileMaxLength = new File(files.get(i).path).length();

                    inputStream = new FileInputStream(files.get(i).path);
                    outputStream = new FileOutputStream(destinationPath);

                    byte[] buffer = new byte[1024];
                    int length;
                    long bytesCopied = 0;
                    // Reads until -1, so zero-length reads do not end the copy. An error in a
                    // chunk ends this file's copy, and the source is kept.
                    while ((length = inputStream.read(buffer)) != -1) {
                        try {
                            bytesCopied += length;
                            // Uses the same two progress modes as unhide, but bytesCopied here
                            // counts only the current file: in single mode, 1024 of 4096 bytes
                            // publishes 25.
                            if (files.size() == 1) {
                                publishProgress(new String[]{(int) ((bytesCopied * 100) / fileMaxLength) + ""});
                            } else {
                                Log.i("publishProgress", String.valueOf(i));
                                publishProgress(new String[]{String.valueOf(i)});
                            }
                            outputStream.write(buffer, 0, length);
                        } catch (Throwable e) {
                            throw e;
                        }

                    }

                    // The scan and the MediaStore removal run only after the copy completes and
                    // the streams close; an exception before this point skips both and leaves the
                    // source entry in place.
                    outputStream.flush();
                    outputStream.close();
                    inputStream.close();
                    MediaScannerConnection.scanFile(activity, new String[]{destinationPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });

                    VaultFileUtils.removeFromMediaStore(activity, new File(sourcePath));

                } catch (Throwable t) {
                    t.printStackTrace();
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Clears the caller's list, the same object passed to hideFiles, before the listener
            // runs.
            files.clear();
            progressDialog.dismiss();
            callback.onComplete();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Assigns the static dialog that hideInBackground posts its messages to.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Hide Video");
            progressDialog.setMessage("Please wait...");
            if (files.size() == 1) {
                progressDialog.setMax(100);
            } else {
                progressDialog.setMax(count);
            }
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            super.onProgressUpdate(values);
            // Each value arrives as a one-element String array from publishProgress and is parsed
            // back to an int.
            progressDialog.setProgress(Integer.parseInt(((String[]) values)[0]));
        }
    }
}
