package com.torbero.seer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.torbero.seer.R;

/**
 * A list that loads more at its bottom: its footer button (or, with isAutoLoadOnBottom, the default,
 * scrolling to the end) calls the bottom listener, and the footer shows "loading" until
 * {@link #onBottomComplete()}. Only the bottom style is drawn; no screen uses the drop-down header.
 */
public class DropDownListView extends ListView implements AbsListView.OnScrollListener {
	private boolean isAutoLoadOnBottom;
	private boolean hasMore = true;
	private boolean isOnBottomLoading;
	private boolean noNetwork;
	private View.OnClickListener onBottomListener;
	private ProgressBar footerProgressBar;
	private Button footerButton;

	public DropDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.drop_down_list_attr);
		// Loads on reaching the bottom unless the layout sets this to false.
		isAutoLoadOnBottom = a.getBoolean(R.styleable.drop_down_list_attr_isAutoLoadOnBottom, true);
		a.recycle();
		View footer = LayoutInflater.from(context).inflate(R.layout.drop_down_list_footer, this, false);
		footerProgressBar = (ProgressBar) footer.findViewById(R.id.drop_down_list_footer_progress_bar);
		footerButton = (Button) footer.findViewById(R.id.drop_down_list_footer_button);
		footerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBottom();
			}
		});
		// No data and not selectable, so tapping the footer row does nothing; only its button
		// reacts.
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setOnBottomListener(View.OnClickListener onBottomListener) {
		this.onBottomListener = onBottomListener;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	/** Shows in the footer that the last load found no network. */
	public void setNoNetworkText() {
		noNetwork = true;
		footerButton.setText(R.string.drop_down_list_footer_no_network_text);
	}

	private void onBottom() {
		// One load at a time, and none once the listener has said there is no more.
		if (isOnBottomLoading || !hasMore || onBottomListener == null) {
			return;
		}
		isOnBottomLoading = true;
		// Cleared so the default text returns after this load unless setNoNetworkText is called
		// again before onBottomComplete.
		noNetwork = false;
		footerProgressBar.setVisibility(View.VISIBLE);
		footerButton.setText(R.string.drop_down_list_footer_loading_text);
		// Disabled so a second tap cannot start another load before onBottomComplete.
		footerButton.setEnabled(false);
		onBottomListener.onClick(footerButton);
	}

	public void onBottomComplete() {
		isOnBottomLoading = false;
		footerProgressBar.setVisibility(View.GONE);
		if (!hasMore) {
			footerButton.setText(R.string.drop_down_list_footer_no_more_text);
			footerButton.setEnabled(false);
		} else {
			// Keeps the no-network text set during this load instead of overwriting it.
			if (!noNetwork) {
				footerButton.setText(R.string.drop_down_list_footer_default_text);
			}
			footerButton.setEnabled(true);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer, so this fires only once scrolling stops with the footer
		// itself in view.
		if (isAutoLoadOnBottom && scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			onBottom();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
