/*
 * Binds VideoFolder entries to rows of the video_folder_raw_item layout. Each row shows the folder
 * name, a count label and a thumbnail view fed from the entry's thumbnailPath. Tapping a row
 * starts VideoListActivity for result with request code 1. The folder's absolute path goes under
 * the VideoFolderActivity extra, which that activity reads as the directory to list.
 */
package com.brilalor.audiomanagervault.secretvault.vidgallary;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brilalor.audiomanagervault.secretvault.R;

import java.util.ArrayList;

public final class FolderAdapter extends RecyclerView.Adapter {
    VideoFolderActivity activity;
    /**
     * The same list object that VideoFolderActivity's task built; the constructor stores the
     * reference without copying it.
     */
    ArrayList<VideoFolder> folders;

    public final int getItemCount() {
        return folders.size();
    }

    /**
     * Inflates a row without attaching it to parent and wraps it in a FolderItemHolder.
     */
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FolderAdapter.FolderItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.video_folder_raw_item, parent, false));
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder itemHolder, int position) {
        final FolderItemHolder holder = (FolderAdapter.FolderItemHolder) itemHolder;
        Glide
                .with(activity)
                .load(folders.get(position).thumbnailPath)
                .placeholder(R.drawable.ic_video_holder)
                .centerCrop()
                .into(holder.thumbView);
        holder.nameText.setText(folders.get(position).folderName);
        // videoCount is text, so the singular label is chosen by comparing it with "1": "1" gives
        // "1 Video" and "7" gives "7 Videos".
        if (folders.get(position).videoCount.equals("1")) {
            holder.countText.setText(folders.get(position).videoCount + " Video");
        } else {
            holder.countText.setText(folders.get(position).videoCount + " Videos");
        }
        // The listener captures the position from bind time, so it opens whichever folder sat at
        // that index when the row was bound.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                Intent intent = new Intent(activity, VideoListActivity.class);
                intent.putExtra("VideoFolderActivity", folders.get(position).folderAbsolutePath);
                activity.startActivityForResult(intent, 1);
            }
        });
    }

    public FolderAdapter(VideoFolderActivity activity, ArrayList<VideoFolder> folders) {
        this.activity = activity;
        this.folders = folders;
    }


    public final class FolderItemHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        TextView nameText;
        TextView countText;
        ImageView thumbView;

        public FolderItemHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.rlVideoFolderItemView);
            nameText = view.findViewById(R.id.tvVideoFolderName);
            countText = view.findViewById(R.id.tvTotalVideo);
            thumbView = view.findViewById(R.id.ivVideoFolderThumb);
        }
    }
}
