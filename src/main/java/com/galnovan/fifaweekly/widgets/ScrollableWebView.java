/*
 * WebView that tells a listener when scrolling reaches or leaves the bottom of the content, and
 * reports taps that moved less than a small distance as clicks. onScrollChanged compares the
 * scroll offset with the scaled content height. onTouchEvent keeps the down position to tell taps
 * from drags and then always passes the event to WebView, so its own scrolling still works.
 */
package com.galnovan.fifaweekly.widgets;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class ScrollableWebView extends WebView {
    /**
     * A margin in raw pixels, not scaled by density, within which the view counts as at the
     * bottom.
     */
    private final int   THRESHOLD           = 20;

    private boolean                     isBottomReached = false;
    private OnScrollBottomReachedListener scrollBottomReachedListener;
    private OnWebClickListener          onWebClickListener;

    private boolean                     isMovementHappened;
    private PointF                      onDownCoordinates;
    /**
     * 10 dp converted to pixels; at density 2.0 this gives 20 px.
     */
    private final float MOVE_THRESHOLD_DP = (10 * getResources().getDisplayMetrics().density);

    public ScrollableWebView(Context context) {
        super(context);
    }

    public ScrollableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollableWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (scrollBottomReachedListener != null) {
            if (contentIsEnded(t)) {
                // Fires onBottomReached once per arrival at the bottom; the flag stops repeats
                // while the view stays there.
                if (!isBottomReached) {
                    scrollBottomReachedListener.onBottomReached();
                    isBottomReached = true;
                }
            } else {
                // Both branches call onMoveAwayFromBottom, so it fires on every scroll change away
                // from the bottom; only the first call resets the flag.
                if (isBottomReached) {
                    scrollBottomReachedListener.onMoveAwayFromBottom();
                    isBottomReached = false;
                } else {
                    scrollBottomReachedListener.onMoveAwayFromBottom();
                }
            }
        }
    }

    /**
     * Scales the content height into view pixels and compares it with the offset. For example, a
     * content height of 1000 at scale 1.5 gives 1500; with a view height of 800, the cutoff is
     * 1500 - 800 - 20 = 680, so an offset of 680 or more counts as the end.
     */
    public boolean contentIsEnded(int verticalScrollOffset) {
        // getting whole content height
        int contentHeight = (int) Math.floor(getContentHeight() * getScale());
        // getting webview height
        int webViewHeight = getHeight();
        // lets take cut-off value,
        int cutOffVal = contentHeight - webViewHeight - THRESHOLD;
        return verticalScrollOffset >= cutOffVal;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isMovementHappened = false;
                onDownCoordinates = new PointF(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // A move beyond the threshold on either axis, measured from the down point, marks
                // the gesture as a drag for the rest of the touch.
                if (Math.abs(event.getX() - onDownCoordinates.x) > MOVE_THRESHOLD_DP
                        || Math.abs(event.getY() - onDownCoordinates.y) > MOVE_THRESHOLD_DP) {
                    isMovementHappened = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Reports a click but does not consume the event, since super still receives it
                // below.
                if (!isMovementHappened && onWebClickListener != null) {
                    onWebClickListener.onClickHappened();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setScrollBottomReachedListener(OnScrollBottomReachedListener scrollBottomReachedListener) {
        this.scrollBottomReachedListener = scrollBottomReachedListener;
    }

    public void setOnWebClickListener(OnWebClickListener onWebClickListener) {
        this.onWebClickListener = onWebClickListener;
    }

    public interface OnScrollBottomReachedListener {
        void onBottomReached();
        void onMoveAwayFromBottom();
    }

    public interface OnWebClickListener {
        void onClickHappened();
    }
}
