/*
 * Shows a "Please wait" progress dialog around work supplied through LoadingCallback. onPreExecute
 * creates and shows the dialog. doInBackground posts runTask to the activity's UI thread and
 * returns at once. onPostExecute then calls onComplete and dismisses the dialog. The context must
 * be an Activity, because doInBackground casts it.
 */
package com.brilalor.audiomanagervault.secretvault.folders;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public final class LoadingTask extends AsyncTask<Object, Object, Object> {
    LoadingCallback callback;
    Context context;
    ProgressDialog dialog;

    public interface LoadingCallback {
        void runTask();

        void onComplete();
    }

    public LoadingTask(Context context, LoadingCallback loadingCallback) {
        this.context = context;
        this.callback = loadingCallback;
    }

    /**
     * runTask is not run on the worker thread; it is handed to runOnUiThread, so it executes on
     * the main thread.
     */
    @Override
    protected final Object doInBackground(Object[] params) {
        ((Activity) this.context).runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                LoadingTask.this.callback.runTask();
            }
        });
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);
        this.callback.onComplete();
        // dialog is always set here because AsyncTask runs onPreExecute before onPostExecute.
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }


    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        this.dialog = new ProgressDialog(this.context);
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        this.dialog.setMessage("Please wait");
        this.dialog.show();
    }
}
