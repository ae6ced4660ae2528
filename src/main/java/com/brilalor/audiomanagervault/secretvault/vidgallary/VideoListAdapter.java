/*
 * Renders each ImageModel in VideoListActivity's list as a grid cell, marking a selected entry
 * with a visible tick and a thumbnail at alpha 0.3. A tap flips the entry's selected flag, moves
 * the activity's selectedCount by one within 0..size, and has the activity refresh its title and
 * select-all control. A long press starts DemoVideoView with the file path under the path extra
 * and its parent directory under the VideoFolderActivity extra.
 */
package com.brilalor.audiomanagervault.secretvault.vidgallary;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brilalor.audiomanagervault.secretvault.R;
import com.brilalor.audiomanagervault.secretvault.activities.DemoVideoView;
import com.brilalor.audiomanagervault.secretvault.data.model.ImageModel;

import java.io.File;
import java.util.ArrayList;

public final class VideoListAdapter extends RecyclerView.Adapter  {
    VideoListActivity activity;
    /**
     * Shared with the activity. Its select-all and back handling change the same selected flags
     * that this adapter reads on bind.
     */
    ArrayList<ImageModel> videos;

    public final int getItemCount() {
        return videos.size();
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoListAdapter.VideoItemHolder(activity.getLayoutInflater().inflate(R.layout.video_list_raw, parent, false));
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder itemHolder, final int position) {
        final VideoItemHolder holder = (VideoListAdapter.VideoItemHolder) itemHolder;
        // Both states are set explicitly because holders are reused; without the else branch, a
        // recycled cell would keep a tick and the dimmed thumbnail.
        if (videos.get(position).selected) {
            holder.tickIcon.setVisibility(View.VISIBLE);
            holder.thumb.setAlpha(0.3f);
        } else {
            holder.tickIcon.setVisibility(View.GONE);
            holder.thumb.setAlpha(1f);
        }
                Glide
                .with(activity)
                .load(videos.get(position).path)
                .thumbnail(0.5f)
                .centerCrop()
                .placeholder(R.drawable.ic_video_holder)
                        .into(holder.thumb);
                holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        if (videos.get(position).selected) {
                            videos.get(position).selected = false;
                            // The counter is clamped after each step to stay within
                            // 0..videos.size(), so a decrement from 0 stays 0. This matters
                            // because updateSelectionUi compares the counter to the size for
                            // equality.
                            activity.selectedCount--;
                            if (activity.selectedCount < 0) {
                                activity.selectedCount = 0;
                            }
                        } else {
                            videos.get(position).selected = true;
                            activity.selectedCount++;
                            if (activity.selectedCount > videos.size()) {
                                activity.selectedCount = videos.size();
                            }

                        }
                        // The activity is refreshed only after both the flag and the counter have
                        // changed, so its title reads the new count.
                        activity.updateSelectionUi();
                        notifyItemChanged(position);
                    }
                });
        // Returning true consumes the long press, so the tap listener does not also toggle
        // selection.
        holder.mainLayout.setOnLongClickListener(new View.OnLongClickListener() {
            public final boolean onLongClick(View view) {
                // getParentFile() is dereferenced directly, so the stored path must have a parent
                // component; the absolute paths produced by the directory scan always do.
                activity.startActivity(new Intent(activity, DemoVideoView.class)
                        .putExtra("path", videos.get(position).path)
                        .putExtra("VideoFolderActivity", new File(videos.get(position).path).getParentFile().getAbsolutePath()));
                return true;
            }
        });
    }

    public VideoListAdapter(VideoListActivity activity, ArrayList<ImageModel> videos) {
        this.activity = activity;
        this.videos = videos;
    }

    final class VideoItemHolder extends RecyclerView.ViewHolder {
        ImageView thumb;
        ImageView tickIcon;
        RelativeLayout mainLayout;

        public VideoItemHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.ivVideoThumb);
            tickIcon = view.findViewById(R.id.ivTick);
            mainLayout = view.findViewById(R.id.rlVideoMain);
        }
    }
}
