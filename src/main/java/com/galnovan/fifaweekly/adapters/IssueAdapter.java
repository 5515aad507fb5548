/*
 * Shows every issue from DataManager's issue map as a cover row, capped at Config.MAX_ITEM_COUNT,
 * followed by one footer row when at least one issue exists. Each cover row loads its image
 * through the image loader. While loading, a progress bar takes the title's place; on failure a
 * no-connection view appears; and on success a parallax rescale matrix is applied to the bitmap.
 * Row taps go through BaseAdapter's click routing, while the bookmark icon opens the drawer for
 * that issue and shows whether it has a favourite article.
 */
package com.galnovan.fifaweekly.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnovan.fifaweekly.App;
import com.galnovan.fifaweekly.Config;
import com.galnovan.fifaweekly.R;
import com.galnovan.fifaweekly.activities.HomeActivity;
import com.galnovan.fifaweekly.helper.Helper;
import com.galnovan.fifaweekly.helper.ImageLoaderHelper;
import com.galnovan.fifaweekly.models.Issue;
import com.galnovan.fifaweekly.utils.DataManager;
import com.galnovan.fifaweekly.utils.ParallaxTransformationUtil;
import com.galnovan.fifaweekly.widgets.viewholders.BaseViewHolder;
import com.galnovan.fifaweekly.widgets.viewholders.IssueEmptyViewHolder;
import com.galnovan.fifaweekly.widgets.viewholders.IssueViewHolder;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;

public class IssueAdapter extends BaseAdapter<Issue>
{

	private static final String LOG_TAG = IssueAdapter.class.getSimpleName();
	private static int TYPE_ISSUE = 1;
	private static int TYPE_FOOTER = 2;
	private Context context;

	public IssueAdapter(Context context) {
		this.context = context;
		loadIssues();
	}

	/**
	 * Appends the map's values in HashMap iteration order, which is not defined, and does not
	 * clear earlier items. Each addItem sends its own insertion notice.
	 */
	public void loadIssues() {
		HashMap<String, Issue> issueHashMap = DataManager.INSTANCE.getIssueHashMap();
		if (issueHashMap.size() > 0) {
			for (Issue issue : issueHashMap.values()) {
				addItem(issue);
			}
		}
	}

	@Override
	public int getItemViewType(int position) {

		// With 5 issues and a cap of 3, issues fill positions 0 to 2 and position 3 is the footer.
		return (position == getIssueCount() ? TYPE_FOOTER : TYPE_ISSUE);
	}

	@Override
	public int getItemCount() {

		// The footer adds one row only when the list is not empty, so no issues gives zero rows
		// and no lone footer.
		return (getItems().size() != 0 ? getIssueCount() + 1 : 0);
	}

	private int getIssueCount() {

		return Math.min(getItems().size(), Config.MAX_ITEM_COUNT);
	}

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		BaseViewHolder holder;
		// Only cover rows are registered for clicks, and the footer holder gets no listener.
		if (viewType == TYPE_ISSUE) {
			View view = LayoutInflater.from(context).inflate(R.layout.item_issue, viewGroup, false);
			holder = new IssueViewHolder(view);
			prepareItemOnClick(holder);
		} else {
			View view = LayoutInflater.from(context).inflate(R.layout.item_issue_empty, viewGroup, false);
			holder = new IssueEmptyViewHolder(view);
		}
		return holder;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void onBindViewHolder(BaseViewHolder baseViewHolder, final int position) {
		// The footer position binds nothing.
		if (position < getIssueCount()) {
			final Issue item = getItem(position);

			final IssueViewHolder issueViewHolder = (IssueViewHolder) baseViewHolder;

			//Removing the error view if data is being fetched or if the image exists
			issueViewHolder.noConnectionView.setVisibility(View.GONE);

			//Setting text with appropriate size
			setAppropriateTextSize(issueViewHolder.titleTextView, R.dimen.issue_title_size);
			setAppropriateTextSize(issueViewHolder.subTitleTextView, R.dimen.issue_subtitle_size);

			issueViewHolder.rootView.setLayoutParams(issueViewHolder.rootLayoutParams);
			issueViewHolder.titleTextView.setText(item.getCover().getMainContent().getHeadline().toUpperCase());
			issueViewHolder.subTitleTextView.setText(item.getCover().getMainContent().getSubHeadline());

			issueViewHolder.sideMenuImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This uses the position captured at this bind, not a live adapter position.
					HomeActivity.openDrawer(getItem(position));
				}
			});
			if (DataManager.INSTANCE.hasFavouriteArticle(item)) {
				issueViewHolder.sideMenuImageView.setImageResource(R.drawable.ic_bookmark_selected);
			} else {
				issueViewHolder.sideMenuImageView.setImageResource(R.drawable.ic_bookmark);
			}

			// The cover URL is picked from the asset's URL map by the current screen size code.
			ImageLoaderHelper.INSTANCE.displayImage(item.getCover().getAsset().getUrls().get(App.getScreenSizeCode()),
					issueViewHolder.coverImageView, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							handleImageLoadingProgress(issueViewHolder, true);
							issueViewHolder.noConnectionView.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							handleImageLoadingProgress(issueViewHolder, false);
							issueViewHolder.noConnectionView.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
							handleImageLoadingProgress(issueViewHolder, false);
							issueViewHolder.noConnectionView.setVisibility(View.GONE);
							//Rescaling the downloaded image
							Matrix matrix = ParallaxTransformationUtil
									.rescaleDownloadedImage(issueViewHolder.coverImageView, bitmap, position);
							issueViewHolder.coverImageView.setImageMatrix(matrix);
							issueViewHolder.coverImageView.invalidate();

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
		}

	}

	@Override
	public void onViewRecycled(BaseViewHolder holder) {
		// Clearing the drawable stops a recycled cover row from showing the previous issue's cover
		// until its new image loads. Footer holders have no cover and are skipped.
		super.onViewRecycled(holder);
		if (holder instanceof IssueViewHolder) {
			IssueViewHolder issueViewHolder = (IssueViewHolder) holder;
			issueViewHolder.coverImageView.setImageDrawable(null);
		}
	}

	private void handleImageLoadingProgress(IssueViewHolder issueViewHolder, boolean isProgressVisible) {
		if (isProgressVisible) {
			// The old image is cleared only when loading starts, so a finished or failed load
			// keeps whatever the loader set.
			issueViewHolder.coverImageView.setImageDrawable(null);
		}
		issueViewHolder.loaderProgressBar.setVisibility(isProgressVisible ? View.VISIBLE : View.GONE);
		// The title block and the progress bar are always shown opposite each other.
		issueViewHolder.titleContainer.setVisibility(isProgressVisible ? View.GONE : View.VISIBLE);
	}

	private void setAppropriateTextSize(TextView textView, int sizeResourceId) {
		// COMPLEX_UNIT_PX applies the dimension as raw pixels, so the text view does not scale it
		// again.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getDimension(sizeResourceId));
	}
}
