/*
 * Backs a ViewPager of gallery pages, each with a locally stored image and a caption that hides
 * when tapped and shows again when the image is tapped. The constructor resolves every gallery id
 * to a full external storage path up front. Those paths are kept in a list that stays
 * index-aligned with the galleries, and instantiateItem reads both lists at the same position.
 */
package com.galnovan.fifaweekly.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovan.fifaweekly.App;
import com.galnovan.fifaweekly.R;
import com.galnovan.fifaweekly.helper.ImageLoaderHelper;
import com.galnovan.fifaweekly.helper.StorageHelper;
import com.galnovan.fifaweekly.models.Gallery;
import com.galnovan.fifaweekly.models.Issue;

import java.util.ArrayList;

public class GalleryAdapter extends PagerAdapter
{
	private LayoutInflater layoutInflater;
	private ArrayList<Gallery> galleryList;
	private ArrayList<String> imagePaths;

	public GalleryAdapter(ArrayList<Gallery> galleryList, Issue issue) {
		this.galleryList = galleryList;
		layoutInflater =
				(LayoutInflater) App.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A gallery whose image id does not resolve keeps its place with no path, so each page
		// finds its own image.
		imagePaths = new ArrayList<>();
		// For galleries A, B and C where only B has no path, the list becomes [pathA, null, pathC]
		// and page 1 shows no image.
		for (Gallery gallery : this.galleryList) {

			String imagePath = issue.getImagePathFromId(gallery.getId());
			if(imagePath != null)
			{
				String fullImagePath = StorageHelper.getExternalStorageFile(imagePath).getPath();
				imagePaths.add(fullImagePath);
			}
			else
			{
				imagePaths.add(null);
			}
		}
	}

	@Override
	public int getCount() {
		return galleryList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so the key and the view are
		// matched by identity.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		View itemView = layoutInflater.inflate(R.layout.fragment_gallery, container, false);

		final View captionContainerView = itemView.findViewById(R.id.galleryTextContainer);
		final TextView captionTextView = (TextView) itemView.findViewById(R.id.galleryTextView);

		String text = galleryList.get(position).getCaption();
		captionTextView.setText(text);
		captionTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				captionContainerView.setVisibility(View.GONE);
			}
		});
		ImageView imageView = (ImageView) itemView.findViewById(R.id.gallery_imageview);
		if (imagePaths.get(position) != null) {
			ImageLoaderHelper.INSTANCE.displayImageFromLocal("file://" + imagePaths.get(position), imageView);
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty caption keeps its container hidden, so no blank strip appears.
				if (!captionTextView.getText().toString().isEmpty()) {
					captionContainerView.setVisibility(View.VISIBLE);
				}
			}
		});
		container.addView(itemView);
		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The cast expects the root of the gallery layout to be a FrameLayout.
		container.removeView((FrameLayout) object);
	}
}
