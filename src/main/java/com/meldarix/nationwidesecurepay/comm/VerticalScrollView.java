/*
 * A ScrollView that scrolls only on vertical drags, can be switched off, and stores the current
 * time under g_user_input_time on every intercepted touch and every scroll change. It takes over a
 * touch only when the ScrollView itself would and YScrollDetector also judges the drag vertical,
 * so mostly horizontal drags stay with the child views. An optional ScrollViewListener is told of
 * each scroll change.
 */
package com.meldarix.nationwidesecurepay.comm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.meldarix.zjcore.util.GlobalDataHelper;

// 垂直滑动
public class VerticalScrollView extends ScrollView {
    private Context mContext;
    private boolean mCanScroll = true;
    private GestureDetector mGestureDetector;
    private ScrollViewListener mScrollViewListener;

    /**
     * This is the only constructor, so the view must be built with an AttributeSet, as when it is
     * inflated from XML.
     */
    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mGestureDetector = new GestureDetector(context, new YScrollDetector());
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        GlobalDataHelper.getInstance().put("g_user_input_time", System.currentTimeMillis());

        // Both conditions must hold: for a move with distanceX=12 and distanceY=4 the detector
        // returns false, so the event is left to the child.
        return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
    }


    // 允许滚动且为纵向滑动时返回true
    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return mCanScroll && Math.abs(distanceY) > Math.abs(distanceX);
        }
    }


    /**
     * Replacing the detector drops any gesture state it held; setScrollContainer follows the same
     * flag.
     */
    public void setCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
        mGestureDetector = new GestureDetector(mContext, new YScrollDetector());
        setScrollContainer(canScroll);
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // When scrolling is off, the superclass hook is skipped, but the time is still stored and
        // the listener is still called on every change.
        if (mCanScroll) {
            super.onScrollChanged(l, t, oldl, oldt);
        }
        GlobalDataHelper.getInstance().put("g_user_input_time", System.currentTimeMillis());
        if (mScrollViewListener != null) {
            mScrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    // ScrollViewListener 用于收听监控ScrollView
    public interface ScrollViewListener {
        void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        mScrollViewListener = scrollViewListener;
    }
}
