// Stand-in for the pull-to-refresh library com.jwenfeng.library.pulltorefresh, which no registry serves:
// the listener that PullToRefreshLayout calls on a pull down (refresh) and a pull up (loadMore).
package com.jwenfeng.library.pulltorefresh;

public interface BaseRefreshListener {
    void refresh();

    void loadMore();
}
