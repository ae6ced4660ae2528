/*
 * Shows the photos or videos of HidePhotoVideoActivity in a RecyclerView as a grid or a list,
 * chosen once by gridMode. Binding loads each thumbnail with Glide and draws the item as selected
 * or not from its selected flag. A tap opens the image preview or the video player with the whole
 * list and the tapped index; while selectionMode is on, a tap toggles that item instead. A long
 * press turns selectionMode on. Toggling writes to the activity's mediaItems, keeps the activity's
 * static selectedCount in step, updates the action bar title and the select-all control, and makes
 * the activity's adapter rebind every row.
 */
package com.brilalor.audiomanagervault.secretvault.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brilalor.audiomanagervault.secretvault.R;
import com.brilalor.audiomanagervault.secretvault.activities.HidePhotoVideoActivity;
import com.brilalor.audiomanagervault.secretvault.activities.ImagePreviewActivity;
import com.brilalor.audiomanagervault.secretvault.activities.VideoPlayerActivity;
import com.brilalor.audiomanagervault.secretvault.model.StoredFile;
import com.brilalor.audiomanagervault.secretvault.ui.AppStorage;

import java.util.ArrayList;

public final class MediaGridAdapter extends RecyclerView.Adapter
{

	/** Adapter to present the media items in a grid */
	ArrayList<StoredFile> items;
	String mediaType;
	public boolean selectionMode = false;
	/**
	 * Fixed for the adapter's life. It picks the row layout in onCreateViewHolder and, in
	 * onBindViewHolder, the selection background and whether names are shown.
	 */
	Boolean gridMode;
	HidePhotoVideoActivity activity;

	/**
	 * Default constructor
	 * 
	 * @param activity the current activity that is presenting the grid
	 * @param mediaList the files to be shown in the grid
	 * @param mediaType the type of media file, either Image or Video
	 * @param gridMode mode of presentation, Grid or List. True for grid and False for list
	 */
	public MediaGridAdapter(HidePhotoVideoActivity activity, ArrayList<StoredFile> mediaList, String mediaType, Boolean gridMode)
	{
		this.activity = activity;
		items = mediaList;
		this.mediaType = mediaType;
		this.gridMode = gridMode;
	}

	@Override
	public int getItemCount()
	{
		return items.size();
	}

	// Creates the holder for a grid or list item
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		final GridItemHolder holder;
		final View rowView = LayoutInflater.from(parent.getContext())
				.inflate(gridMode ? R.layout.gridview_item : R.layout.gridview_item_list, null);
		holder = new GridItemHolder(rowView);
		return holder;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int i)
	{
		final GridItemHolder holder = (GridItemHolder) viewHolder;
		// The type is matched case-insensitively. For a type other than image or video no
		// thumbnail is loaded, yet a tap on the row still opens the video player.
		if (mediaType.equalsIgnoreCase("image"))
		{
			Glide.with(activity).load(items.get(i).path).placeholder(R.drawable.ic_image_holder).into(holder.thumbnail);
			holder.videoPlayIcon.setVisibility(View.GONE);
		}
		else if (mediaType.equalsIgnoreCase("video"))
		{
			// Only video rows use the progress callbacks. The holder already hides the bar, so
			// these calls keep it hidden after the load ends.
			holder.videoPlayIcon.setVisibility(View.VISIBLE);
			Glide.with(activity).load(items.get(i).path).listener(new RequestListener<Drawable>()
			{
				@Override
				public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
				{
					holder.progressBar.setVisibility(View.GONE);
					return false;
				}

				@Override
				public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
				{
					holder.progressBar.setVisibility(View.GONE);
					return false;
				}
			}).centerCrop().placeholder(R.drawable.ic_video_holder).into(holder.thumbnail);
		}
		// Rows are recycled, so both branches set alpha, background, tick and overlay explicitly.
		// Leaving one out would carry a previous item's look into this row.
		if (items.get(i).selected)
		{
			holder.thumbnail.setAlpha(0.4f);
			if (gridMode)
			{
				holder.background.setBackgroundResource(R.drawable.folder_main_bgpressed);
			}
			else
			{
				holder.background.setBackgroundColor(ContextCompat.getColor(activity, R.color.rOverlay));
			}
			holder.tickImage.setVisibility(View.VISIBLE);
			holder.overlay.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.thumbnail.setAlpha(1f);
			if (gridMode)
			{
				holder.background.setBackgroundResource(R.drawable.folder_main_bg);
			}
			else
			{
				holder.background.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
			}
			holder.tickImage.setVisibility(View.INVISIBLE);
			holder.overlay.setVisibility(View.INVISIBLE);

		}
		// The listeners capture the position i at bind time. The full rebind after each toggle
		// sets them again.
		holder.itemView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (!selectionMode)
				{
					if (mediaType.equalsIgnoreCase("Image"))
					{
						// Open image preview activity
						Intent imagePreviewIntent = new Intent(activity, ImagePreviewActivity.class);
						Bundle args = new Bundle();
						args.putInt("CurrentPosition", i);
						// The whole list and the tapped index go out under these keys, and the
						// receiving activity must read them back under the same names.
						args.putSerializable("ArrayParcel", items);
						imagePreviewIntent.putExtra("ArrYBundle", args);
						activity.startActivity(imagePreviewIntent);
					}
					else
					{
						// Open video player
						Intent intent = new Intent(activity, VideoPlayerActivity.class);
						Bundle videoPlayerBundle = new Bundle();
						videoPlayerBundle.putInt("video_index", i);
						videoPlayerBundle.putSerializable("video_list", items);
						intent.putExtra("video_info", videoPlayerBundle);
						activity.startActivity(intent);
					}
				}
				else
				{
					toggleSelection(i);
				}
			}
		});
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				if (!selectionMode)
				{
					selectionMode = true;
					toggleSelection(i);
				}
				// Consumes the press, so the click does not fire too and toggle the item back.
				return true;
			}
		});
		if (gridMode)
		{
			holder.nameText.setVisibility(View.GONE);
		}
		else
		{
			holder.nameText.setVisibility(View.VISIBLE);
		}
		// Strips every occurrence of AppStorage.settingsName from the stored title before showing
		// it.
		String name = items.get(i).title.replace(AppStorage.settingsName, "");
		holder.nameText.setText(name);
	}

	/**
	 * Works on the activity's mediaItems at the same index, so that list must hold the same items
	 * in the same order as this adapter's list.
	 */
	private void toggleSelection(int position)
	{
		// Toggle selection
		if (activity.mediaItems.get(position).selected)
		{
			activity.mediaItems.get(position).selected = false;
			// selectedCount is static and shared, so after each change it is clamped to the range
			// from 0 to the list size. For example, with 5 items and 4 selected, selecting one
			// more gives 5 and the title 5/5.
			HidePhotoVideoActivity.selectedCount--;
			if (HidePhotoVideoActivity.selectedCount < 0)
			{
				HidePhotoVideoActivity.selectedCount = 0;
			}
		}
		else
		{
			activity.mediaItems.get(position).selected = true;
			HidePhotoVideoActivity.selectedCount++;
			if (HidePhotoVideoActivity.selectedCount > activity.mediaItems.size())
			{
				HidePhotoVideoActivity.selectedCount = activity.mediaItems.size();
			}
		}
		// Selected item count
		if (HidePhotoVideoActivity.selectedCount > 0)
		{
			activity.setActionBarTitle(HidePhotoVideoActivity.selectedCount + "/" + activity.mediaItems.size());
			activity.enterSelectionMode();
		}
		else
		{
			activity.setActionBarTitle(HidePhotoVideoActivity.selectedCount + "/" + activity.mediaItems.size());
		}

		// Below the full count, the control offers Select with the deselect-all icon. Once the
		// count reaches the list size, for example 3/3, it switches to Unselect with the
		// select-all icon.
		if (HidePhotoVideoActivity.selectedCount < activity.mediaItems.size())
		{
			Glide.with(activity).load(R.drawable.ic_deselect_all).into(activity.selectAllIcon);
			activity.selectAllText.setText("Select");
		}
		else
		{
			Glide.with(activity).load(R.drawable.ic_select_all).into(activity.selectAllIcon);
			activity.selectAllText.setText("Unselect");
		}
		// Rebinding all rows applies the new selected flags and refreshes the captured click
		// positions.
		activity.adapter.notifyDataSetChanged();
	}

	/**
	 * Looks up the row's views once per inflated layout. Both layouts must contain all these ids,
	 * and the progress bar starts hidden.
	 */
	public final class GridItemHolder extends RecyclerView.ViewHolder
	{
		ImageView thumbnail, videoPlayIcon, overlay, tickImage;
		TextView nameText;
		ProgressBar progressBar;
		RelativeLayout background;

		public GridItemHolder(final View itemView)
		{
			super(itemView);
			thumbnail = itemView.findViewById(R.id.img_gridview_item);

			videoPlayIcon = itemView.findViewById(R.id.img_gridview_item_video_play);
			overlay = itemView.findViewById(R.id.rlOverlayOut);
			progressBar = itemView.findViewById(R.id.itemProgress);
			tickImage = itemView.findViewById(R.id.ivTickImage);
			progressBar.setVisibility(View.GONE);
			background = itemView.findViewById(R.id.ivBg);
			nameText = itemView.findViewById(R.id.tvPhotoVideoName);

		}
	}
}
