/*
 * Adds two controls to ListView: a header that grows as the user drags down from the top, and a
 * footer that can be tapped or dragged up to load more. dispatchTouchEvent tracks one gesture at a
 * time in pulling and resizes either the header's inner view or the footer's bottom margin. On
 * release it calls startRefresh or startLoadMore, or springs back. The refreshing and loading
 * flags stay set until the caller calls stopRefresh or stopLoadMore, and while set they block a
 * new pull of the same kind. Listener callbacks run inside the touch or click handling, after the
 * flag is already set.
 */
package com.renbetor.tax.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renbetor.tax.R;

/**
 * 可下拉刷新、点击（或上拉）加载更多的ListView。
 * 头部(xlistview_header)始终是列表第0项，所以调用者的位置要减一；
 * 尾部(xlistview_footer)只在setPullLoadEnable(true)后显示。
 */
public class XListView extends ListView {

	/** 刷新和加载更多的回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * A 300-pixel drag therefore grows the header or footer by 200 pixels.
	 */
	private static final float PULL_RATIO = 1.5f; // 手指移动距离与头尾伸缩距离之比
	/**
	 * init converts this to pixels; at density 2 it becomes 100 px.
	 */
	private static final int LOAD_DISTANCE = 50; // 上拉超过该距离(dp)松开即加载更多
	/**
	 * These states are shared by header and footer. Normal shows the plain hint, ready means that
	 * letting go would trigger, and loading shows the progress bar.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	/**
	 * Which end the current gesture drags. It is chosen once per gesture, after the finger passes
	 * the touch slop, and reset on down and release.
	 */
	private static final int PULL_NONE = 0;
	private static final int PULL_HEADER = 1;
	private static final int PULL_FOOTER = 2;

	private IXListViewListener listener;
	private int touchSlop;
	private float anchorY; // 拉动的起点
	private int pulling = PULL_NONE;

	// 头部
	private View header;
	private View headerVisible; // 头部可见部分，高度随下拉变化
	private View headerContent;
	private ImageView headerArrow;
	private ProgressBar headerProgress;
	private TextView headerHint;
	private TextView headerTime;
	/**
	 * Read from the content's layout height, so the header layout is expected to give the content
	 * a fixed size.
	 */
	private int headerHeight; // 拉过这个高度松开才刷新
	/**
	 * -1 matches no state, so the first setHeaderState call in init updates all header views.
	 */
	private int headerState = -1;
	private boolean pullRefreshEnable = true;
	private boolean refreshing = false;

	// 尾部
	private View footer;
	private View footerContent;
	private ProgressBar footerProgress;
	private TextView footerHint;
	private int loadDistance;
	private boolean pullLoadEnable = false;
	private boolean loading = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		loadDistance = (int) (LOAD_DISTANCE * getResources().getDisplayMetrics().density);
		// Turns off the platform's overscroll effect, so only the header and footer show the
		// stretch.
		setOverScrollMode(OVER_SCROLL_NEVER);
		LayoutInflater inflater = LayoutInflater.from(context);

		// 头部可见部分高度为0时看不见，下拉时变高（ListView把高度0的项按内容量，所以不直接改头部的高度）
		header = inflater.inflate(R.layout.xlistview_header, null);
		header.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerVisible = (View) headerContent.getParent();
		headerArrow = (ImageView) header.findViewById(R.id.xlistview_header_arrow);
		headerProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		headerHeight = headerContent.getLayoutParams().height;
		setHeaderState(STATE_NORMAL);
		// Added as not selectable, so it never becomes a clickable item. Because it takes position
		// 0, data positions are shifted by one.
		addHeaderView(header, null, false);

		// 尾部：点击加载更多
		footer = inflater.inflate(R.layout.xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		OnClickListener loadMore = new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		};
		// Both the footer and its content get the listener, so a tap on either one starts loading.
		footer.setOnClickListener(loadMore);
		footerContent.setOnClickListener(loadMore);
		addFooterView(footer, null, false);
		// Starts hidden: the content is GONE until the caller enables loading.
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		// While a load runs, enabling again keeps the footer's loading look instead of resetting
		// it to normal.
		if (enable && !loading)
			setFooterState(STATE_NORMAL);
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderState(STATE_NORMAL);
		// Closes the header, which the release left open at headerHeight while refreshing.
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		setFooterState(STATE_NORMAL);
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	/*
	 * 在这里而不是onTouchEvent里处理拉动，子项（如尾部）接住按下事件时也能拉。
	 * 一旦开始拉动，就给列表本身发一个取消事件，本次手势不再点击或滚动列表。
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			anchorY = ev.getY();
			pulling = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// The distance is measured from anchorY, which is set on down and moved forward while
			// the list has not yet reached an end.
			float distance = ev.getY() - anchorY;
			if (pulling == PULL_NONE) {
				// The first end that can be pulled after the finger passes touchSlop wins. For
				// example, with a slop of 8 and the list at its top, a 9 px drag down picks the
				// header.
				if (distance > touchSlop && canPullHeader())
					pulling = PULL_HEADER;
				else if (distance < -touchSlop && canPullFooter())
					pulling = PULL_FOOTER;
				else if (!canPullHeader() && !canPullFooter())
					anchorY = ev.getY(); // 还没到顶或到底，从到达处开始算
				// cancelSuper runs once, at the move that starts the pull, so the list drops any
				// pressed row or scroll in progress.
				if (pulling != PULL_NONE)
					cancelSuper(ev);
			}
			if (pulling == PULL_HEADER) {
				// Negative values clamp to 0, so dragging back above the start hides the header
				// without ending the pull.
				setHeaderHeight((int) (distance / PULL_RATIO));
				setHeaderState(getVisibleHeight() > headerHeight ? STATE_READY : STATE_NORMAL);
				// Returning without calling super keeps the list from scrolling while the header
				// is pulled.
				return true;
			}
			if (pulling == PULL_FOOTER) {
				// An upward drag gives a negative distance, so it is negated; moving up 150 px
				// gives a margin of 100.
				setFooterMargin((int) (-distance / PULL_RATIO));
				setFooterState(getFooterMargin() > loadDistance ? STATE_READY : STATE_NORMAL);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Gestures that never started a pull reach the list unchanged, so taps and scrolls
			// work as usual.
			if (pulling == PULL_NONE)
				break;
			// A system cancel springs back without triggering, even when the drag has passed the
			// threshold.
			boolean released = ev.getActionMasked() == MotionEvent.ACTION_UP;
			if (pulling == PULL_HEADER) {
				if (released && getVisibleHeight() > headerHeight)
					startRefresh();
				else
					setHeaderState(STATE_NORMAL);
				// While refreshing, the header stays open at exactly its content height; otherwise
				// it closes to 0.
				setHeaderHeight(refreshing ? headerHeight : 0);
			} else {
				// The threshold is checked before the margin is reset, because getFooterMargin
				// returns 0 afterwards.
				boolean ready = released && getFooterMargin() > loadDistance;
				setFooterMargin(0);
				if (ready)
					startLoadMore();
				else if (!loading)
					setFooterState(STATE_NORMAL);
			}
			pulling = PULL_NONE;
			// Consumes the release, because the list was already sent a cancel for this gesture.
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void cancelSuper(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		// A copy is changed so the caller's event keeps its own action. recycle returns the copy
		// to the pool once it has been dispatched.
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
	}

	// 列表在顶部（头部所在的第0项可见）才能下拉
	private boolean canPullHeader() {
		// Comparing the first child's top with the list padding means a partly scrolled first row
		// does not count as the top. An empty list can always be pulled.
		return pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	// 尾部可见才能上拉
	private boolean canPullFooter() {
		// getCount includes the footer, so the last position is the footer itself, and it must be
		// on screen. With no children, nothing can be pulled up.
		return pullLoadEnable && !loading && getChildCount() > 0
				&& getLastVisiblePosition() == getCount() - 1;
	}

	private void startRefresh() {
		refreshing = true;
		setHeaderState(STATE_LOADING);
		if (listener != null)
			listener.onRefresh();
	}

	private void startLoadMore() {
		// Taps reach here without canPullFooter, so this check is what makes a second tap during a
		// load do nothing.
		if (!pullLoadEnable || loading)
			return;
		loading = true;
		setFooterState(STATE_LOADING);
		if (listener != null)
			listener.onLoadMore();
	}

	private int getVisibleHeight() {
		// Read from the layout params rather than the measured height, so the value changes as
		// soon as setHeaderHeight runs, before the next layout pass.
		return headerVisible.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerVisible.getLayoutParams();
		lp.height = Math.max(height, 0);
		headerVisible.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		// Skips unchanged states, which would otherwise redo the same view updates on every move
		// event.
		if (state == headerState)
			return;
		headerState = state;
		headerArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		// The arrow turns half a circle once letting go would refresh.
		headerArrow.setRotation(state == STATE_READY ? 180 : 0);
		headerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		if (state == STATE_READY)
			headerHint.setText(R.string.xlistview_header_hint_ready);
		else if (state == STATE_LOADING)
			headerHint.setText(R.string.xlistview_header_hint_loading);
		else
			headerHint.setText(R.string.xlistview_header_hint_normal);
	}

	private int getFooterMargin() {
		// The cast assumes footerContent sits inside a LinearLayout in the footer layout, since
		// the params type follows the parent.
		return ((LinearLayout.LayoutParams) footerContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
		lp.bottomMargin = Math.max(margin, 0);
		footerContent.setLayoutParams(lp);
	}

	private void setFooterState(int state) {
		// Unlike the header, there is no same-state check, so the footer views are updated on
		// every call.
		footerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		footerHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		footerHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}
}
