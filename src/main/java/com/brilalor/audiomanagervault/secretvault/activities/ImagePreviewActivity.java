/*
 * Shows vault images in a swipeable pager and runs delete, rotate, share and unhide actions on
 * whichever image is in view. onCreate reads the image list and start index from the launching
 * intent, builds ImagePagerAdapter over that list, and keeps currentPosition in step with the
 * selected page so every action in onClick targets it. Delete and unhide work off the main thread,
 * then drop the entry, step back one page and refresh the adapter, or finish the activity when the
 * list becomes empty. Share writes a temporary copy and opens a chooser under request code 102,
 * and onActivityResult removes that copy when the chooser returns.
 */
package com.brilalor.audiomanagervault.secretvault.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.brilalor.audiomanagervault.secretvault.R;
import com.brilalor.audiomanagervault.secretvault.adapters.ImagePagerAdapter;
import com.brilalor.audiomanagervault.secretvault.folders.VaultFileUtils;
import com.brilalor.audiomanagervault.secretvault.model.StoredFile;
import com.brilalor.audiomanagervault.secretvault.ui.AppStorage;
import com.brilalor.audiomanagervault.secretvault.ui.InfoDialog;
import com.brilalor.audiomanagervault.secretvault.ui.PermissionActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

import pinchzoom.PinchZoomTouchListener;

public class ImagePreviewActivity extends PermissionActivity implements View.OnClickListener  {
    ViewPager pager;
    ProgressDialog progressDialog;
    /**
     * The same list object is handed to the adapter, so removals and edits here change what the
     * pager draws once refresh is called.
     */
    ArrayList<StoredFile> images;
    /**
     * Index into images of the page being shown. onCreate sets it first, the page listener updates
     * it, and the delete and unhide paths step it back after a removal.
     */
    int currentPosition = 0;
    Toolbar toolbar;
    /**
     * Set by the share action and read again in onActivityResult, so it must not be reassigned
     * while the chooser is open.
     */
    File sharedFile;

    PinchZoomTouchListener.OnSingleTapListener visibilityToggler;
    ImagePagerAdapter pagerAdapter;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 102 is the request code passed to startActivityForResult by the share action, so only
        // the return from the share chooser takes this branch, whatever resultCode is.
        if (requestCode == 102) {
            // The share chooser has returned: remove the temporary decrypted copy.
            sharedFile.delete();
            MediaScannerConnection.scanFile(ImagePreviewActivity.this, new String[]{sharedFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String s, Uri uri) {
                }
            });
            // Undoes the exiting = true set when the share started, now that control is back in
            // this activity.
            exiting = false;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {
        // Finishes directly rather than going through the superclass's back handling.
        finish();
        return;
    }

    @Override
    public void onClick(View view) {
        // Each case matches a clickable action view by its id, and all cases act on
        // images.get(currentPosition).
        int idd = view.getId();
        switch (idd) {
            case R.id.llDEleteA:
                // Nothing is deleted until the user confirms with onOk, and onCancel only closes
                // the dialog.
                final InfoDialog dialog1=new InfoDialog(this);
                dialog1.show();
                dialog1.setTitle("Delete");
                dialog1.setMessageText("Image will delete for permanently.\nDo you want to delete image?");
                dialog1.setOkText("Delete");
                dialog1.setDefaultCancelText();
                dialog1.listener=new InfoDialog.ButtonListener() {
                    @Override
                    public void onOk() {
                        dialog1.dismiss();
                        // The image shown now is the one deleted, even if the page changes while
                        // the task runs.
                        final int deletePosition = currentPosition;

                        new AsyncTask<Void, Void, Void>() {
                            protected void onPreExecute() {
                                super.onPreExecute();
                            }

                            protected Void doInBackground(Void... voids) {
                                // The file is removed on a worker thread, and the list entry stays
                                // until onPostExecute runs back on the main thread.
                                images.get(deletePosition).file.delete();
                                return null;
                            }

                            protected void onPostExecute(Void result) {
                                super.onPostExecute(result);
                                MediaScannerConnection.scanFile(ImagePreviewActivity.this, new String[]{images.get(deletePosition).file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String s, Uri uri) {
                                    }
                                });
                                // Removed only after the scan call above, which still needs the
                                // file at deletePosition.
                                images.remove(deletePosition);
                                if (images.size() > 0) {
                                    // Steps back to the previous image. Deleting index 2 of 5
                                    // leaves 4 images and shows index 1 as "2/4", while deleting
                                    // index 0 clamps to 0 so the next image takes the first slot.
                                    currentPosition--;
                                    if (currentPosition < 0) {
                                        currentPosition = 0;
                                    }
                                    setActionBarTitle((currentPosition + 1) + "/" + images.size());
                                    pagerAdapter.refresh();
                                    // The pager would stay on the old index; show the page
                                    // currentPosition names, so the next action hits that image.
                                    pager.setCurrentItem(currentPosition);
                                    return;
                                }
                                ImagePreviewActivity.this.finish();
                            }
                        }.execute(new Void[0]);


                    }

                    @Override
                    public void onCancel() {

                        dialog1.dismiss();
                    }
                };
                break;
            case R.id.llRotates:
                // Each tap turns the stored angle a quarter turn, 0 to 90 to 180 to 270 and back
                // to 0. The angle is kept in the entry's progress field, and any nonzero value
                // outside 90, 180 and 270 is left unchanged.
                float rotation = 0;
                if (images.get(currentPosition).progress != 0) {
                    if (images.get(currentPosition).progress == 90) {
                        rotation = 180;
                        images.get(currentPosition).progress = rotation;
                    } else if (images.get(currentPosition).progress == 180) {
                        rotation = 270;
                        images.get(currentPosition).progress = rotation;
                    }
                    else if (images.get(currentPosition).progress == 270) {
                        rotation = 0;
                        images.get(currentPosition).progress = rotation;
                    }
                } else {
                    rotation = 90;
                    images.get(currentPosition).progress = rotation;
                }

                // The entry's isPlaying flag is set before refresh so that the adapter redraws the
                // page from the updated fields.
                images.get(currentPosition).isPlaying = true;
                pagerAdapter.refresh();
                break;
            case R.id.llShareA:
                try {
                    // Clears earlier share copies so the temp directory holds only the file being
                    // shared now.
                    AppStorage.clearShareTemp();
                    String fileName = images.get(currentPosition).file.getName();
                    exiting = true;


                    // When the vault suffix is in the name, everything from the last dot on is
                    // dropped, so a file stored as a name plus ".suffix" is shared under the name
                    // it had before.
                    if (fileName.contains(AppStorage.encryptedSuffix)) {
                        fileName = fileName.substring(0, fileName.lastIndexOf("."));
                    }
                    sharedFile = new File(AppStorage.shareTempDir.getAbsolutePath() + "/" + fileName);

                    // An IOException from the copy skips the chooser and is caught below, which
                    // resets exiting and shows a toast.
                    AppStorage.copyFile(this.images.get(this.currentPosition).file.getAbsolutePath(), this.sharedFile.getAbsolutePath());
                    MediaScannerConnection.scanFile(ImagePreviewActivity.this, new String[]{sharedFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String s, Uri uri) {
                        }
                    });
                    // The authority is the package name plus ".provider", and it has to match a
                    // FileProvider declared for this app, or getUriForFile throws.
                    Uri uri = FileProvider.getUriForFile(ImagePreviewActivity.this, getPackageName() + ".provider", this.sharedFile);


                    Intent intent = new Intent();

                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    // The read grant lets the receiving app open the content URI without storage
                    // permission of its own.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Code 102 sends the return to onActivityResult, which deletes sharedFile.
                    startActivityForResult(Intent.createChooser(intent, "Share with"), 102);
                }
                catch (IOException e){
                    e.printStackTrace();
                    exiting = false;
                    showToast("Something went wrong");
                }

                break;
            case R.id.llUnhides:
                // The picker offers AppStorage.getFolderPlusDir as the starting folder and passes
                // the chosen directory path back as the message string.
                VaultFileUtils.showPathPicker(ImagePreviewActivity.this, "Unhide Image", "Do you want to unhide image? ", AppStorage.getFolderPlusDir().getAbsolutePath(), "Unhide", new InfoDialog.MessageListener() {
                    @Override
                    public void onMessage(String message) {
                        // The path is taken when the user confirms, so it names the image in view
                        // at that moment.
                        new UnhideTask(message).execute(new String[]{images.get(currentPosition).file.getAbsolutePath()});
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_viewimages);
        this.toolbar = findViewById(R.id.toolbar);
        this.pager = findViewById(R.id.pager);
        setupToolbar(this.toolbar);
        this.images = new ArrayList<>();
        // The launcher has to supply this bundle with both keys; onCreate reads them without a
        // null check.
        Bundle bundleExtra = getIntent().getBundleExtra("ArrYBundle");
        this.currentPosition = bundleExtra.getInt("CurrentPosition");
        // Replaces the empty list created just above with the one passed in through the bundle.
        this.images = (ArrayList) bundleExtra.getSerializable("ArrayParcel");
        setActionBarTitle((this.currentPosition + 1) + "/" + this.images.size());
        // Tapping the image toggles the toolbar and the bottom action bar.
        this.visibilityToggler = new PinchZoomTouchListener.OnSingleTapListener() {


            public void onSingleTap() {
                if (toolbar.getVisibility() == View.VISIBLE) {
                    toolbar.setVisibility(View.GONE);
                    findViewById(R.id.llBottomm).setVisibility(View.GONE);
                    return;
                }
                toolbar.setVisibility(View.VISIBLE);
                findViewById(R.id.llBottomm).setVisibility(View.VISIBLE);
            }
        };
        this.pagerAdapter = new ImagePagerAdapter(this, this.images, this.visibilityToggler);
        this.pager.setAdapter(this.pagerAdapter);
        // Opens on the image the launcher selected instead of the first page.
        this.pager.setCurrentItem(this.currentPosition);
        this.pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the shared index and the "n/total" title in line with swiping.
                currentPosition = position;
                setActionBarTitle((currentPosition + 1) + "/" + images.size());
            }
        });
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the toolbar's up arrow is handled here, and it behaves like back; all other items
        // go to the superclass.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Moves the current vault image into a chosen folder on a background thread, shows a
     * percentage dialog while it runs, and updates the pager afterwards.
     */
    final class UnhideTask extends AsyncTask<String, String, String> {

        String destinationDir;

        UnhideTask(String destinationDir) {
            this.destinationDir = destinationDir;
        }


        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is stored in the activity's field so that onProgressUpdate and
            // onPostExecute can reach it, and it cannot be cancelled while the copy runs.
            progressDialog = new ProgressDialog(ImagePreviewActivity.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Unhide image");
            progressDialog.setMessage("Unhiding image. Please wait...");
            progressDialog.show();
        }

        /**
         * Returns null on success or the exception's text on failure, which onPostExecute uses to
         * choose its branch.
         */
        protected String doInBackground(String... strings) {

            return unhideFile(strings);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Progress arrives as a decimal string from publishProgress and is turned back into
            // the 0–100 bar value.
            progressDialog.setProgress(Integer.parseInt(values[0]));
        }

        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // A failed copy returns its error, and the image stays in the vault and the pager.
            if (s != null) {
                showToast("Something went wrong");
                return;
            }
            // Removes the entry at currentPosition as it stands when the task ends, then applies
            // the same step-back and finish rules as delete.
            images.remove(currentPosition);
            if (images.size() > 0) {
                currentPosition--;
                if (currentPosition < 0) {
                    currentPosition = 0;
                }
                setActionBarTitle((currentPosition + 1) + "/" + images.size());
                pagerAdapter.refresh();
                pager.setCurrentItem(currentPosition);
                return;
            }
            ImagePreviewActivity.this.finish();
        }

        private String unhideFile(String... strings) {
            String source = strings[0];
            // Takes the part after the last slash as the bare file name to build the output name
            // from.
            String strName = source.substring(source.lastIndexOf("/") + 1);
            String strsource = source.substring(0, source.lastIndexOf("/") + 1);
            InputStream input = null;
            OutputStream output = null;
            try {
                File destinationDirPath = new File(destinationDir);
                if (!destinationDirPath.exists()) {
                    destinationDirPath.mkdirs();
                }

                File sourceFile = new File(strings[0]);
                // The total byte count is read before copying and is the denominator for the
                // progress percentage.
                long totalLength = sourceFile.length();


                input = new FileInputStream(strings[0]);

                if (strName.contains(AppStorage.encryptedSuffix)) {
                    strName = strName.substring(0, strName.lastIndexOf("."));
                }

                // Splits off the real extension once the vault suffix is gone; a name with no dot
                // has none. Only the last occurrence is cut, so "a.jpg.jpg" keeps "a.jpg".
                String newFileNameWithPostFix = strName.contains(".") ? strName.substring(strName.lastIndexOf(".")) : "";
                String newFileName = strName.substring(0, strName.length() - newFileNameWithPostFix.length());
                File outputFile = null;

                // Avoid overwriting an existing file by appending a timestamp.
                if (new File(destinationDirPath.getAbsolutePath() + "/" + newFileName + newFileNameWithPostFix).exists()) {
                    // Uses the current time in milliseconds as the suffix, so an existing "a.jpg"
                    // makes the new file "a_<millis>.jpg" and the file already there is kept.
                    outputFile = new File(destinationDirPath.getAbsolutePath() + "/" + newFileName + "_" + new Date().getTime() + newFileNameWithPostFix);
                } else {
                    outputFile = new File(destinationDirPath.getAbsolutePath() + "/" + newFileName + newFileNameWithPostFix);
                }

                output = new FileOutputStream(outputFile);
                byte[] buffer = new byte[1024];
                int progress = 0;
                int len = 0;
                long readBytesSoFar = 0;
                // Copies 1024 bytes at a time and publishes the running percentage after each
                // read.
                while ((len = input.read(buffer)) != -1) {
                    readBytesSoFar += len;
                    // Percent of bytes copied so far: with 512 of 2048 bytes read this gives 25. A
                    // zero-length source reads -1 at once, so it never reaches this division.
                    progress = (int) ((readBytesSoFar * 100) / totalLength);
                    publishProgress(progress + "");
                    output.write(buffer, 0, len);
                }

                input.close();
                output.flush();
                output.close();
                // The vault copy is deleted only after the output stream has been flushed and
                // closed, so a failed copy never reaches this line and the original stays.
                new File(strings[0]).delete();

                // Scans the source path after it has been deleted, so the media scanner sees that
                // the vault file is gone.
                MediaScannerConnection.scanFile(ImagePreviewActivity.this, new String[]{strings[0]}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String s, Uri uri) {
                    }
                });

            } catch (Exception e5) {
                // A failure yields the error's text, so onPostExecute keeps the entry.
                try {
                    if (input != null) {
                        input.close();
                    }
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Returns the exception's string form instead of throwing, so an error in any
                // step, from opening the source to writing, ends in the toast branch of
                // onPostExecute.
                return String.valueOf(e5);
            }
            // A null return tells onPostExecute that the copy finished and the source was deleted.
            return null;
        }
    }


}
