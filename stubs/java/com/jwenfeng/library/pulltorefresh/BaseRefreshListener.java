// Stand-in for jwenfeng's PullToRefreshLayout library, not served by any registry: the listener a
// pull calls.
package com.jwenfeng.library.pulltorefresh;

public interface BaseRefreshListener {
    void refresh();

    void loadMore();
}
