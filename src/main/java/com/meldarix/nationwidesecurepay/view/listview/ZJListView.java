/*
 * Extends ListView with a pull-down header that refreshes and a footer that loads more, both
 * driven by onTouchEvent. The header is a 0-height container that grows with the finger; past the
 * height of its inner content it becomes READY, and release turns READY into LOADING and calls
 * onRefresh until the caller runs stopRefresh. The footer goes READY after enough upward pull at
 * the bottom or loads on click, then stays LOADING until the adapter reports a data change. The
 * list registers itself as its own scroll listener and forwards events to the caller's.
 */
package com.meldarix.nationwidesecurepay.view.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torterio.easyrecharge.pe.R;

// 下拉刷新、上拉加载更多的列表
public class ZJListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Finger movement is divided by this, so a 90-pixel drag moves the header or footer pull by 50
	 * pixels.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	private static final int STATE_NORMAL = 0;
	/**
	 * STATE_READY means release will start the refresh or load; STATE_LOADING blocks a second
	 * start.
	 */
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	private OnScrollListener mScrollListener;
	private ZJListViewListener mListener;

	/**
	 * Its height grows and shrinks with the pull, while mHeaderContent's layout height is the
	 * fixed threshold.
	 */
	private View mHeaderContainer;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private View mHeaderArrow;
	private View mHeaderProgress;
	private int mHeaderState = STATE_NORMAL;

	private LinearLayout mFooterView;
	private View mFooterContent;
	private View mFooterProgress;
	private TextView mFooterHint;
	private int mFooterState = STATE_NORMAL;
	private boolean mEnablePullLoad;
	private boolean mFooterAdded;

	/**
	 * -1 means no gesture is being tracked, so the next event sets the start point.
	 */
	private float mLastY = -1;
	/**
	 * Upward distance pulled while the last row is visible, reset on DOWN and release.
	 */
	private float mPullUp;
	/**
	 * Set once a move changed the header height, so the release is not taken as a tap on a row.
	 */
	private boolean mPulled;
	private ListAdapter mAdapter;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// 新数据到达，结束加载更多
			if (mFooterState == STATE_LOADING) {
				// Any data change ends a pending load more, so adapters must call
				// notifyDataSetChanged after loading.
				setFooterState(STATE_NORMAL);
			}
		}
	};

	public interface ZJListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public ZJListView(Context context) {
		super(context);
		initView(context);
	}

	public ZJListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ZJListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		// The superclass call registers this view, while the overridden setOnScrollListener below
		// only stores the caller's listener for forwarding.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		LinearLayout header = new LinearLayout(context);
		mHeaderContainer = inflater.inflate(R.layout.zjlistview_header, header, false);
		// The header starts at height 0, hidden until pulled.
		header.addView(mHeaderContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderContainer.findViewById(R.id.zjlistview_header_content);
		mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.zjlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.zjlistview_header_time);
		mHeaderArrow = mHeaderContainer.findViewById(R.id.zjlistview_header_arrow);
		mHeaderProgress = mHeaderContainer.findViewById(R.id.zjlistview_header_progressbar);
		addHeaderView(header, null, false);

		mFooterView = new LinearLayout(context);
		View footer = inflater.inflate(R.layout.zjlistview_footer, mFooterView, false);
		mFooterView.addView(footer);
		mFooterContent = footer.findViewById(R.id.zjlistview_footer_content);
		mFooterProgress = footer.findViewById(R.id.zjlistview_footer_progressbar);
		mFooterHint = (TextView) footer.findViewById(R.id.zjlistview_footer_hint_textview);
		// The footer is hidden until setPullLoadEnable(true).
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部栏只添加一次，且须在setAdapter之前
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		// The observer moves to the new adapter, so the old adapter's changes no longer end a
		// load.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		super.setAdapter(adapter);
	}

	public void setZJListViewListener(ZJListViewListener listener) {
		mListener = listener;
	}

	// 调用者的滚动监听与本控件自己的监听并存
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Resets the footer so a load cut short by disabling does not leave it stuck in LOADING.
		setFooterState(STATE_NORMAL);
		if (enable) {
			mFooterContent.setVisibility(View.VISIBLE);
			mFooterContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			mFooterContent.setVisibility(View.GONE);
			mFooterContent.setOnClickListener(null);
		}
	}

	public void stopRefresh() {
		if (mHeaderState == STATE_LOADING) {
			setHeaderState(STATE_NORMAL);
		}
		// Collapses the header even when no refresh was running.
		setHeaderHeight(0);
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private void startLoadMore() {
		// Ignores repeat triggers while loading and any trigger when loading is disabled.
		if (mFooterState == STATE_LOADING || !mEnablePullLoad) {
			return;
		}
		setFooterState(STATE_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private int headerHeight() {
		// Height the header content declares in its layout; it is both the READY threshold and the
		// height held during a refresh.
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		// Negative heights from upward drags are clamped to 0.
		lp.height = Math.max(0, height);
		mHeaderContainer.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		mHeaderState = state;
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mHeaderHint.setText(state == STATE_READY ? R.string.zjlistview_header_hint_ready
				: state == STATE_LOADING ? R.string.zjlistview_header_hint_loading : R.string.zjlistview_header_hint_normal);
	}

	private void setFooterState(int state) {
		mFooterState = state;
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mFooterHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mFooterHint.setText(state == STATE_READY ? R.string.zjlistview_footer_hint_ready : R.string.zjlistview_footer_hint_normal);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a gesture whose first seen event is not a DOWN.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			mPulled = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down the screen.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int visible = mHeaderContainer.getLayoutParams().height;
			// Only at the top of the list, while the header is showing or the drag is downward,
			// and not during a refresh.
			if (getFirstVisiblePosition() == 0 && (visible > 0 || deltaY > 0) && mHeaderState != STATE_LOADING) {
				// 下拉露出头部
				setHeaderHeight(visible + (int) (deltaY / OFFSET_RADIO));
				// READY once the container is taller than its content, for example 120 against a
				// content height of 100.
				setHeaderState(mHeaderContainer.getLayoutParams().height > headerHeight() ? STATE_READY : STATE_NORMAL);
				// Keeps the list at its first row while the header moves.
				setSelection(0);
				mPulled = true;
				// Consumes the move so the list itself does not scroll as well.
				return true;
			}
			if (mEnablePullLoad && mFooterState != STATE_LOADING && getLastVisiblePosition() == getCount() - 1) {
				// 在底部上拉
				mPullUp -= deltaY / OFFSET_RADIO;
				// Footer READY uses the header content height as its threshold.
				setFooterState(mPullUp > headerHeight() ? STATE_READY : STATE_NORMAL);
			}
			break;
		// UP, CANCEL and any other action end the gesture and settle both header and footer.
		default:
			mLastY = -1;
			mPullUp = 0;
			if (mHeaderState == STATE_READY) {
				setHeaderState(STATE_LOADING);
				// Holds the header open at its content height while the refresh runs.
				setHeaderHeight(headerHeight());
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (mHeaderState == STATE_NORMAL) {
				setHeaderHeight(0);
			}
			if (mFooterState == STATE_READY) {
				startLoadMore();
			}
			if (mPulled) {
				// 下拉不是点击：列表未见到移动，抬起时会当作点按当前行
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		// Every event except a consumed header drag still reaches ListView's own handling.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Passes scroll events on to the caller's listener, if one was set.
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
