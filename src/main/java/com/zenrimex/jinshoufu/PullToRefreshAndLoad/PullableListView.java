/*
 * Tells a pull layout, through the Pullable contract, whether this list is scrolled to its very
 * top or its very bottom, judged by the first and last visible children against the list's
 * padding.
 */
package com.zenrimex.jinshoufu.PullToRefreshAndLoad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的ListView
 */
public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		// 没有条目时可以下拉刷新
		if (getCount() == 0 || getChildCount() == 0) {
			return true;
		}
		// 第一个条目在顶部时可以下拉刷新
		View first = getChildAt(0);
		return getFirstVisiblePosition() == 0 && first.getTop() >= getPaddingTop();
	}

	@Override
	public boolean canPullUp() {
		// 没有条目时无可续加载，下拉刷新即可
		if (getCount() <= getHeaderViewsCount()) {
			return false;
		}
		// With rows in the adapter but no laid-out children, the edge cannot be measured, so a
		// pull-up is allowed.
		if (getChildCount() == 0) {
			return true;
		}
		// 最后一个条目完全显示时可以上拉加载
		if (getLastVisiblePosition() == getCount() - 1) {
			// The child index is the adapter position less the first visible position: last
			// visible 19 and first visible 12 give child 7.
			View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
			return last != null && last.getBottom() <= getHeight() - getPaddingBottom();
		}
		return false;
	}
}
