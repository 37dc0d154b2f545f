package com.torbero.seer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torbero.seer.R;

/**
 * Wraps a list, grid or ScrollView (its child, best with layout_height="match_parent"): pulled down
 * past its top it shows a header and, once released far enough, asks for a refresh; pulled up past
 * its end it shows a footer and asks for more. The header or footer stays until the matching
 * onHeaderRefreshComplete() or onFooterRefreshComplete().
 */
public class PullToRefreshTopic extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshTopic view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshTopic view);
	}

	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;

	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private View headerView;
	private ImageView headerImage;
	private ProgressBar headerProgress;
	private TextView headerText;
	private int headerHeight;
	private ImageView footerImage;
	private ProgressBar footerProgress;
	private TextView footerText;
	private int footerHeight;
	private AdapterView<?> adapterView;
	private ScrollView scrollView;
	private int headerState = PULL_TO_REFRESH;
	private int footerState = PULL_TO_REFRESH;
	private int pullState = PULL_NONE;
	/** Where the touch went down; the header's margin follows the distance from it. */
	private int downY;
	private int touchSlop;
	private OnHeaderRefreshListener onHeaderRefreshListener;
	private OnFooterRefreshListener onFooterRefreshListener;

	public PullToRefreshTopic(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Added in the constructor, before the layout's own children, so the header is always the
		// first child.
		headerView = LayoutInflater.from(context).inflate(R.layout.refresh_header, this, false);
		headerImage = (ImageView) headerView.findViewById(R.id.pull_to_refresh_image);
		headerProgress = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);
		headerText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
		// Measured now because the margin that hides it must be known before the first layout.
		headerHeight = measureHeight(headerView);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		// The negative margin places the header just above the visible area.
		params.topMargin = -headerHeight;
		addView(headerView, params);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The last list, grid or ScrollView child wins; with neither, no pull is ever detected.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof AdapterView<?>) {
				adapterView = (AdapterView<?>) child;
			} else if (child instanceof ScrollView) {
				scrollView = (ScrollView) child;
			}
		}
		View footerView = LayoutInflater.from(getContext()).inflate(
				scrollView != null ? R.layout.refresh_scroll_footer : R.layout.refresh_footer, this, false);
		footerImage = (ImageView) footerView.findViewById(R.id.pull_to_load_image);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.pull_to_load_progress);
		footerText = (TextView) footerView.findViewById(R.id.pull_to_load_text);
		footerHeight = measureHeight(footerView);
		// Added last, after the content; with match_parent content it sits just below the visible
		// area until the margin moves it up.
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
	}

	private static int measureHeight(View view) {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(unspecified, unspecified);
		return view.getMeasuredHeight();
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		onHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		onFooterRefreshListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// Raw screen Y, because moving the header margin shifts this view, and with it any
		// view-local Y.
		int y = (int) e.getRawY();
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			// Only the down is recorded here; onTouchEvent measures all later movement from it.
			downY = y;
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			// Returning true takes the rest of the gesture from the child and sends it to
			// onTouchEvent.
			return isRefreshViewScroll(y - downY);
		}
		return false;
	}

	/** Whether a move of dy from the touch-down pulls past the content's top or end. */
	private boolean isRefreshViewScroll(int dy) {
		// No new pull while a refresh runs, and moves within the touch slop stay with the child.
		if (headerState == REFRESHING || footerState == REFRESHING || Math.abs(dy) < touchSlop) {
			return false;
		}
		// An empty list never pulls.
		if (adapterView != null && adapterView.getChildCount() > 0) {
			View first = adapterView.getChildAt(0);
			View last = adapterView.getChildAt(adapterView.getChildCount() - 1);
			// Down only when the first item is at position 0 and fully shown below the top
			// padding.
			if (dy > 0 && adapterView.getFirstVisiblePosition() == 0
					&& first.getTop() >= adapterView.getPaddingTop()) {
				pullState = PULL_DOWN;
			} else if (dy < 0 && adapterView.getLastVisiblePosition() == adapterView.getCount() - 1
					&& last.getBottom() <= adapterView.getHeight() - adapterView.getPaddingBottom()) {
				pullState = PULL_UP;
			}
		} else if (scrollView != null && scrollView.getChildCount() > 0) {
			// The ScrollView's end is reached when its content height is no more than its height
			// plus scroll: 1000 px of content in a 600 px view reaches it at scroll 400.
			if (dy > 0 && scrollView.getScrollY() == 0) {
				pullState = PULL_DOWN;
			} else if (dy < 0 && scrollView.getChildAt(0).getMeasuredHeight()
					<= scrollView.getHeight() + scrollView.getScrollY()) {
				pullState = PULL_UP;
			}
		}
		return pullState != PULL_NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// The margin follows half the finger travel: a 120 px drag moves it 60 px.
		int distance = ((int) e.getRawY() - downY) / 2;
		switch (e.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (pullState == PULL_DOWN) {
				// Clamped at 0 so pushing back up does not hide the header further than its
				// resting place.
				setHeaderTopMargin(-headerHeight + Math.max(distance, 0));
				// Release arms the refresh once the header is fully revealed.
				setHeaderState(distance >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
			} else if (pullState == PULL_UP) {
				// A negative margin lifts header, content and footer together, showing the footer
				// at the bottom.
				setHeaderTopMargin(-headerHeight + Math.min(distance, 0));
				setFooterState(-distance >= footerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release short of the threshold only snaps back, without calling the listener.
			if (pullState == PULL_DOWN && headerState == RELEASE_TO_REFRESH) {
				setHeaderTopMargin(0);
				setHeaderState(REFRESHING);
				if (onHeaderRefreshListener != null) {
					onHeaderRefreshListener.onHeaderRefresh(this);
				}
			} else if (pullState == PULL_UP && footerState == RELEASE_TO_REFRESH) {
				// Leaves the footer fully in view while the load runs.
				setHeaderTopMargin(-headerHeight - footerHeight);
				setFooterState(REFRESHING);
				if (onFooterRefreshListener != null) {
					onFooterRefreshListener.onFooterRefresh(this);
				}
			} else if (pullState != PULL_NONE) {
				setHeaderTopMargin(-headerHeight);
			}
			// Reset so the next gesture is judged afresh by onInterceptTouchEvent.
			pullState = PULL_NONE;
			break;
		}
		// Always true so this view keeps getting the moves of a pull it has taken over.
		return true;
	}

	/**
	 * The listener's owner must call this; until then headerState stays REFRESHING and every new
	 * pull is refused.
	 */
	public void onHeaderRefreshComplete() {
		setHeaderTopMargin(-headerHeight);
		setHeaderState(PULL_TO_REFRESH);
	}

	/**
	 * Same rule for the footer: until this is called, footerState stays REFRESHING and no pull
	 * starts.
	 */
	public void onFooterRefreshComplete() {
		setHeaderTopMargin(-headerHeight);
		setFooterState(PULL_TO_REFRESH);
	}

	/** The header's top margin moves the header, the content and the footer together. */
	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) headerView.getLayoutParams();
		params.topMargin = topMargin;
		headerView.setLayoutParams(params);
	}

	private void setHeaderState(int state) {
		// Skipped when unchanged, so the images and text are not reset on every move.
		if (state == headerState) {
			return;
		}
		headerState = state;
		headerImage.setImageResource(state == RELEASE_TO_REFRESH
				? R.drawable.ic_pulltorefresh_arrow_up : R.drawable.ic_pulltorefresh_arrow);
		headerImage.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		headerProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		headerText.setText(state == REFRESHING ? R.string.pull_to_refresh_refreshing_label
				: state == RELEASE_TO_REFRESH ? R.string.pull_to_refresh_release_label
				: R.string.pull_to_refresh_pull_label);
	}

	private void setFooterState(int state) {
		if (state == footerState) {
			return;
		}
		footerState = state;
		// The footer's arrows are the reverse of the header's: up while pulling, down once release
		// would load.
		footerImage.setImageResource(state == RELEASE_TO_REFRESH
				? R.drawable.ic_pulltorefresh_arrow : R.drawable.ic_pulltorefresh_arrow_up);
		footerImage.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		footerProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		footerText.setText(state == REFRESHING ? R.string.pull_to_refresh_footer_refreshing_label
				: state == RELEASE_TO_REFRESH ? R.string.pull_to_refresh_footer_release_label
				: R.string.pull_to_refresh_footer_pull_label);
	}
}
