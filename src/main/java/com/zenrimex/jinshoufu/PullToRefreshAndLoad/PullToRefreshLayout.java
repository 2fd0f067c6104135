/*
 * RelativeLayout holding a header text above one content child and a footer below it, all shifted
 * by pullDownY or pullUpY in onLayout. dispatchTouchEvent turns vertical drags into these offsets
 * when the content is at its top or bottom. It steps the state from INIT to ready, then to
 * refreshing or loading on release, and calls the listener. The caller must then call
 * refreshFinish or loadmoreFinish. That shows a result text and, after RESULT_DELAY, hideRunnable
 * resets the offsets and returns to INIT.
 */
package com.zenrimex.jinshoufu.PullToRefreshAndLoad;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载控件：头部（刷新）、内容（XML中声明的唯一子控件，须实现Pullable）、尾部（加载更多）
 */
public class PullToRefreshLayout extends RelativeLayout {

	// 刷新、加载结果
	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	// 状态
	private static final int INIT = 0;
	/**
	 * DONE means a result text is showing and the reset is pending; no new pull starts in it.
	 */
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	private static final int DONE = 5;

	// 手指移动距离与控件移动距离的比例（阻力）
	private static final float RADIO = 2f;
	// 头部、尾部高度（dp）
	private static final int HEAD_HEIGHT_DP = 60;
	// 结果显示时长
	private static final long RESULT_DELAY = 1000;

	private int state = INIT;
	private OnRefreshListener mListener;

	/**
	 * Y of the previous event; each move uses the difference from it.
	 */
	private float lastY;
	// 下拉距离（>=0）
	private float pullDownY = 0;
	// 上拉距离（<=0）
	private float pullUpY = 0;
	// 多点触控时忽略
	private boolean ignore = false;
	// 已向子控件发送取消事件
	private boolean cancelSent = false;

	private TextView headView;
	private TextView footView;
	private View pullableView;

	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Puts both offsets back to zero and restores the initial texts.
	 */
	private final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			pullDownY = 0;
			pullUpY = 0;
			changeState(INIT);
			requestLayout();
		}
	};

	public interface OnRefreshListener {
		/**
		 * 刷新操作
		 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/**
		 * 加载操作
		 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	public PullToRefreshLayout(Context context) {
		super(context);
		initView(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		int height = headHeight();
		headView = new TextView(context);
		headView.setGravity(Gravity.CENTER);
		headView.setTextColor(Color.GRAY);
		headView.setTextSize(14);
		headView.setText("下拉刷新");
		footView = new TextView(context);
		footView.setGravity(Gravity.CENTER);
		footView.setTextColor(Color.GRAY);
		footView.setTextSize(14);
		footView.setText("上拉加载更多");
		// The header goes to index 0 and the footer is appended. Children inflated from XML come
		// after the footer, which onFinishInflate corrects.
		addView(headView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, height));
		addView(footView, new LayoutParams(LayoutParams.MATCH_PARENT, height));
	}

	private int headHeight() {
		return (int) (HEAD_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 尾部放到最后
		if (footView.getParent() == this && indexOfChild(footView) != getChildCount() - 1) {
			removeView(footView);
			addView(footView, new LayoutParams(LayoutParams.MATCH_PARENT, headHeight()));
		}
	}

	private View getPullableView() {
		// Re-searches when the cached view was removed; takes the first child that is neither
		// header nor footer.
		if (pullableView == null || pullableView.getParent() != this) {
			pullableView = null;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child != headView && child != footView) {
					pullableView = child;
					break;
				}
			}
		}
		return pullableView;
	}

	private boolean canPullDown() {
		View v = getPullableView();
		if (v == null) {
			// With no content, pulls are always allowed.
			return true;
		}
		if (v instanceof Pullable) {
			return ((Pullable) v).canPullDown();
		}
		// A plain view counts as at its top when it cannot scroll up any further.
		return !v.canScrollVertically(-1);
	}

	private boolean canPullUp() {
		View v = getPullableView();
		if (v == null) {
			return true;
		}
		if (v instanceof Pullable) {
			return ((Pullable) v).canPullUp();
		}
		return !v.canScrollVertically(1);
	}

	private float refreshDist() {
		// The trigger distance is the header's measured height, or 60 dp before the first measure.
		int h = headView.getMeasuredHeight();
		return h > 0 ? h : headHeight();
	}

	private float loadmoreDist() {
		int h = footView.getMeasuredHeight();
		return h > 0 ? h : headHeight();
	}

	private void changeState(int to) {
		state = to;
		switch (state) {
		case INIT:
			headView.setText("下拉刷新");
			footView.setText("上拉加载更多");
			break;
		case RELEASE_TO_REFRESH:
			headView.setText("释放立即刷新");
			break;
		case REFRESHING:
			headView.setText("正在刷新...");
			break;
		case RELEASE_TO_LOAD:
			footView.setText("释放立即加载");
			break;
		case LOADING:
			footView.setText("正在加载...");
			break;
		default:
			break;
		}
	}

	/**
	 * 完成刷新操作，显示刷新结果
	 *
	 * @param refreshResult
	 *            SUCCEED 成功，FAIL 失败
	 */
	public void refreshFinish(int refreshResult) {
		// Outside REFRESHING the call has no effect, so a repeated or late call changes nothing.
		if (state != REFRESHING) {
			return;
		}
		headView.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
		// DONE is set directly rather than through changeState so the result text stays.
		state = DONE;
		// Clearing first leaves only one pending reset after back-to-back finishes.
		handler.removeCallbacks(hideRunnable);
		handler.postDelayed(hideRunnable, RESULT_DELAY);
	}

	/**
	 * 完成加载操作，显示加载结果
	 *
	 * @param loadResult
	 *            SUCCEED 成功，FAIL 失败
	 */
	public void loadmoreFinish(int loadResult) {
		if (state != LOADING) {
			return;
		}
		footView.setText(loadResult == SUCCEED ? "加载成功" : "加载失败");
		state = DONE;
		handler.removeCallbacks(hideRunnable);
		handler.postDelayed(hideRunnable, RESULT_DELAY);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Each new gesture clears the multi-touch and cancel flags.
			lastY = ev.getY();
			ignore = false;
			cancelSent = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// 多点触控时不处理拉动
			ignore = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (ignore) {
				break;
			}
			float y = ev.getY();
			// RADIO of 2 halves finger travel, so 100 px of finger movement moves the content 50
			// px.
			float dy = (y - lastY) / RADIO;
			lastY = y;
			// A pull already under way continues in either finger direction. A new pull down needs
			// a downward move, no active pull up, an idle or ready state, and content at its top.
			// While REFRESHING the offset moves but the state does not change.
			if (pullDownY > 0 || (dy > 0 && pullUpY == 0
					&& (state == INIT || state == RELEASE_TO_REFRESH) && canPullDown())) {
				// 下拉
				pullDownY = Math.max(0, Math.min(pullDownY + dy, Math.max(getMeasuredHeight(), refreshDist() * 4)));
				if (state == INIT || state == RELEASE_TO_REFRESH) {
					// Crossing the trigger distance switches the label in both directions.
					changeState(pullDownY >= refreshDist() ? RELEASE_TO_REFRESH : INIT);
				}
			} else if (pullUpY < 0 || (dy < 0 && pullDownY == 0
					&& (state == INIT || state == RELEASE_TO_LOAD) && canPullUp())) {
				// 上拉
				pullUpY = Math.min(0, Math.max(pullUpY + dy, -Math.max(getMeasuredHeight(), loadmoreDist() * 4)));
				if (state == INIT || state == RELEASE_TO_LOAD) {
					changeState(-pullUpY >= loadmoreDist() ? RELEASE_TO_LOAD : INIT);
				}
			}
			if (pullDownY > 0 || pullUpY < 0) {
				requestLayout();
				// 拉动时不让子控件处理（避免误点条目）
				if (!cancelSent) {
					cancelSent = true;
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// 取消时不触发刷新、加载
			if (state == RELEASE_TO_REFRESH || state == RELEASE_TO_LOAD) {
				changeState(INIT);
			}
			release();
			if (cancelSent) {
				cancelSent = false;
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			release();
			// Children already received a cancel, so the up is not forwarded to them.
			if (cancelSent) {
				cancelSent = false;
				return true;
			}
			break;
		default:
			break;
		}
		super.dispatchTouchEvent(ev);
		// Always returns true so this layout receives the whole gesture even when no child handles
		// the down.
		return true;
	}

	private void release() {
		if (state == RELEASE_TO_REFRESH) {
			changeState(REFRESHING);
			// Pins the offset at exactly the trigger distance so the header shows in full while
			// refreshing.
			pullDownY = refreshDist();
			requestLayout();
			if (mListener != null) {
				mListener.onRefresh(this);
			}
		} else if (state == RELEASE_TO_LOAD) {
			changeState(LOADING);
			pullUpY = -loadmoreDist();
			requestLayout();
			if (mListener != null) {
				mListener.onLoadMore(this);
			}
		} else if (state == REFRESHING) {
			// Dragging further during a refresh snaps back to the pinned distance on release.
			if (pullDownY > refreshDist()) {
				pullDownY = refreshDist();
			}
			requestLayout();
		} else if (state == LOADING) {
			if (-pullUpY > loadmoreDist()) {
				pullUpY = -loadmoreDist();
			}
			requestLayout();
		} else if (state == INIT) {
			// 未达到刷新/加载距离，回到原位
			if (pullDownY != 0 || pullUpY != 0) {
				pullDownY = 0;
				pullUpY = 0;
				requestLayout();
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View content = getPullableView();
		int width = r - l;
		// Only one offset is non-zero, so the sum is the signed shift: positive reveals the
		// header, negative the footer.
		int offset = (int) (pullDownY + pullUpY);
		int contentHeight = content != null ? content.getMeasuredHeight() : 0;
		// The header sits just above the content's top and the footer just below its bottom, so at
		// offset 0 both lie outside a content area that fills the layout.
		headView.layout(0, offset - headView.getMeasuredHeight(), width, offset);
		if (content != null) {
			content.layout(0, offset, width, offset + contentHeight);
		}
		footView.layout(0, offset + contentHeight, width, offset + contentHeight + footView.getMeasuredHeight());
		// 其它子控件（若有）按内容位置排列
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != headView && child != footView && child != content && child.getVisibility() != GONE) {
				// Extra children are placed at the left with their measured size, ignoring
				// RelativeLayout rules.
				child.layout(0, offset, child.getMeasuredWidth(), offset + child.getMeasuredHeight());
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A detach while a result shows resets at once, with the pending runnable removed so it
		// cannot run twice. REFRESHING and LOADING keep their state.
		if (state == DONE) {
			handler.removeCallbacks(hideRunnable);
			hideRunnable.run();
		}
	}
}
