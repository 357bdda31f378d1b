// Stand-in for jwenfeng's PullToRefreshLayout library (com.jwenfeng.library:pulltorefresh), not
// served by any registry: the listener a pull calls.
package com.jwenfeng.library.pulltorefresh;

public interface BaseRefreshListener {
    void refresh();

    void loadMore();
}
