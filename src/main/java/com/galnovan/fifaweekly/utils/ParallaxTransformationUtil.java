package com.galnovan.fifaweekly.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

import com.galnovan.fifaweekly.App;
import com.galnovan.fifaweekly.R;

public class ParallaxTransformationUtil
{
	@SuppressWarnings("unused")
	private static final String LOG_TAG                     = ParallaxTransformationUtil.class.getSimpleName();
	/** Height of the ImageView on Y axis */
	private static       float  sViewHeight                 = 0;
	/** Scroll position of the RecyclerView in pixels */
	private static       float  sOverallScrollPositionInPixels = 0;
	/** Width of the ImageView on X axis */
	private static       float  sViewWidth                  = 0;

	/** Sets the overallScrollPositionInPixels to the given value
	 * @param overallScrollPositionInPixels new overallScrollPositionInPixels
	 */
	public static void setScrollDyToOverallPositionInPixels(float overallScrollPositionInPixels)
	{
		sOverallScrollPositionInPixels = overallScrollPositionInPixels;
	}

	/** @return Length of scrolling in pixels */
	public static float getScrollDyToOverallPositionInPixels()
	{
		return sOverallScrollPositionInPixels;
	}

	/** @param scrollDy added scroll position */
	public static void addScrollDyToOverall(float scrollDy)
	{
		sOverallScrollPositionInPixels += scrollDy;
	}


	/**
	 * Rescales the downloaded image to fit the view height and view width
	 * plus the necessary height for the parallax scrolling.<br>
	 * <p>
	 * Scales proportionally to fill the image into result height and width.
	 * </p>
	 */
	public static Matrix rescaleDownloadedImage(ImageView iv, Bitmap bitmap, int adapterPosition)
	{
		float imageWidth = bitmap.getWidth();
		float imageHeight = bitmap.getHeight();
		float issueHeight = App.getAppContext().getResources().getDimension(R.dimen.issue_height);
		// Sizes are taken from each laid-out view and reused for a view not laid out yet; until a
		// view has had a nonzero size the scale is 0.
		if (iv.getWidth() > 0)
		{
			sViewWidth = iv.getWidth();
		}
		if (iv.getHeight() > 0)
		{
			sViewHeight = iv.getHeight();
		}
		Matrix m = iv.getImageMatrix();

		float overdrawHeight = App.getAppContext().getResources().getDimension(R.dimen.issue_parallax_overdraw_height);
		float scaleX, scaleY, scale, dx, dy;
		scaleX = sViewWidth / imageWidth;
		// Extra overdraw height is added so the image is taller than the view and has room to
		// slide.
		scaleY = (sViewHeight + overdrawHeight) / imageHeight;

		// The larger scale is taken so the image covers both the width and the view height plus
		// overdraw.
		if (scaleX > scaleY)
		{
			//Scale according to width, correct centering position with offset dx based on scale;
			scale = scaleX;
			m.setScale(scale, scale);
			dx = (sViewWidth - imageWidth * scale) / 2;
			dy = (sViewHeight - imageHeight * scale) / 2;
			m.postTranslate(dx, dy);
		}
		else
		{
			//Scale according to height, correct centering position with offset dx based on scale;
			scale = scaleY;
			m.setScale(scale, scale);
			dx = (sViewWidth - imageWidth * scale) / 2;
			dy = (sViewHeight - imageHeight * scale) / 2;
			m.postTranslate(dx, dy);
		}

		// Next set the position of the image to parallax.
		// This with the overallScrollPositionInPixels eventually equals how much the image should be translated in Y axis.
		float imageDY = (sOverallScrollPositionInPixels -
				adapterPosition * issueHeight) * (overdrawHeight / 2.0f / issueHeight);

		float[] f = new float[9];
		m.getValues(f);
		// The Y translation replaces the centering dy from above.
		f[Matrix.MTRANS_Y] = imageDY;
		m.setValues(f);

		return m;
	}

	/**
	 * Handles scrolling for the picture to show parallax effect.
	 *
	 * @param imageContainer image view of the issue giving us the image to scroll
	 * @param position       position of the adapter of the view holder
	 */
	public static void verticalParallaxScrolling(ImageView imageContainer, int position)
	{
		// Get the object holding the image
		Matrix m = imageContainer.getImageMatrix();

		// Without a drawable there is nothing to move, so the matrix is left alone.
		if (imageContainer.getDrawable() != null)
		{
			float issueHeight = App.getAppContext().getResources().getDimension(R.dimen.issue_height);
			float overdrawHeightInLandscape = App.getAppContext().getResources().getDimension(R.dimen.issue_parallax_overdraw_height);

			float imageDY = (sOverallScrollPositionInPixels - position * issueHeight) *
					(overdrawHeightInLandscape / 2.0f / issueHeight);

			float[] f = new float[9];
			m.getValues(f);
			f[Matrix.MTRANS_Y] = imageDY;
			m.setValues(f);

			// Set the translation to the inside image
			imageContainer.setImageMatrix(m);
			// Forces a redraw because changing the matrix values alone may not trigger one.
			imageContainer.invalidate();
		}
	}
}
