/*
 * Supplies the pages of the image preview pager, one page per StoredFile in the list handed in by
 * the preview activity. For each page, instantiateItem starts a Glide load of the file into the
 * page's image view, hides the page's spinner when the load ends either way, and adds a pinch-zoom
 * touch listener that passes single taps to the shared listener. The page view itself is the key
 * returned to the pager. Because getItemPosition reports every page as changed, refresh drops all
 * pages and rebuilds them from the current list.
 */
package com.brilalor.audiomanagervault.secretvault.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brilalor.audiomanagervault.secretvault.R;
import com.brilalor.audiomanagervault.secretvault.activities.ImagePreviewActivity;
import com.brilalor.audiomanagervault.secretvault.model.StoredFile;
import com.brilalor.audiomanagervault.secretvault.ui.RotateTransformation;

import java.util.ArrayList;

import pinchzoom.PinchZoomTouchListener;

public final class ImagePagerAdapter extends PagerAdapter
{

	/** Adapter that populates the images in the image preview ViewPager */
	ArrayList<StoredFile> items;
	private ImagePreviewActivity activity;
	PinchZoomTouchListener.OnSingleTapListener tapListener;

	/**
	 * Default constructor
	 * 
	 * @param activity the image preview activity
	 * @param preSelectedMediaList the list of image files
	 * @param tapListener the listener told about a single tap on any image
	 */
	public ImagePagerAdapter(ImagePreviewActivity activity, ArrayList<StoredFile> preSelectedMediaList, PinchZoomTouchListener.OnSingleTapListener tapListener)
	{
		this.activity = activity;
		items = preSelectedMediaList;
		this.tapListener = tapListener;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	/**
	 * Populates the image view items
	 * */
	@Override
	public Object instantiateItem(ViewGroup container, final int position)
	{
		final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without attaching, so the page can be added to the container explicitly just
		// before it is returned.
		final View parentView = inflater.inflate(R.layout.image_view_item, container, false);
		parentView.findViewById(R.id.lrlr);
		final ProgressBar progressBar = parentView.findViewById(R.id.pbGlide);
		final ImageView imageView = parentView.findViewById(R.id.gifImageIV);
		parentView.findViewById(R.id.rlImagec);

		// Loads a tenth-size thumbnail first, then the full image. Returning false from both
		// callbacks lets Glide still hand the drawable or the error to the image view.
		Glide.with(this.activity).load(items.get(position).file.getAbsolutePath()).listener(new RequestListener<Drawable>()
		{
			@Override
			public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
			{
				progressBar.setVisibility(View.GONE);
				return false;
			}

			@Override
			public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
			{
				progressBar.setVisibility(View.GONE);
				return false;
			}
		}).thumbnail(0.1f).into(imageView);

		// For a playing item, a second request goes into the same image view. Glide then drops the
		// first request for that target and shows the file rotated by the item's progress value.
		if (items.get(position).isPlaying)
		{

			Glide.with(this.activity).load(items.get(position).file.getAbsolutePath()).transform(
					new RotateTransformation(activity, items.get(position).progress)
			).listener(new RequestListener<Drawable>()
			{
				@Override
				public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
				{
					progressBar.setVisibility(View.GONE);
					return false;
				}

				@Override
				public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
				{
					progressBar.setVisibility(View.GONE);
					imageView.setVisibility(View.VISIBLE);
					return false;
				}
			}).thumbnail(0.1f).into(imageView);
		}
		imageView.setOnTouchListener(new PinchZoomTouchListener(container.getContext(), this.tapListener));
		container.addView(parentView);
		return parentView;
	}

	// Removes a page from the pager
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		// Relies on the page root from image_view_item being a RelativeLayout; any other root type
		// would make this cast throw.
		container.removeView((RelativeLayout) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// The identity test works because instantiateItem returns the page view itself as the key
		// object.
		return view == object;
	}
	
	// Redraws the pages after the list changed
	public void refresh() {
		notifyDataSetChanged();
	}

	// Reports every page as changed so the pager rebuilds it
	@Override
    public int getItemPosition(Object object) {
        // Together with refresh, this makes the pager destroy and re-create every page, so loads
        // and rotation are redone from the current item state.
        return POSITION_NONE;
    }

}
