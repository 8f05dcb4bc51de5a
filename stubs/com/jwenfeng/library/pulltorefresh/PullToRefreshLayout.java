// Stand-in for the pull-to-refresh library com.jwenfeng.library.pulltorefresh, which no registry serves:
// a layout around one scrolling child that calls refresh() when the child, at its top, is pulled down
// and loadMore() when the child, at its end, is pulled up, until finishRefresh()/finishLoadMore().
package com.jwenfeng.library.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class PullToRefreshLayout extends FrameLayout {
    private final int pullDistance = (int) (60 * getResources().getDisplayMetrics().density);
    private BaseRefreshListener refreshListener;
    private float downY;
    private boolean busy;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshListener(BaseRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void finishRefresh() {
        busy = false;
    }

    public void finishLoadMore() {
        busy = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
            downY = ev.getY();
        float dy = ev.getY() - downY;
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && (dy > 0 && !getChildAt(0).canScrollVertically(-1) || dy < 0 && !getChildAt(0).canScrollVertically(1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
            downY = ev.getY();
        float dy = ev.getY() - downY;
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && refreshListener != null && !busy
                && Math.abs(dy) >= pullDistance) {
            busy = true;
            if (dy > 0)
                refreshListener.refresh();
            else
                refreshListener.loadMore();
        }
        return true;
    }
}
