// Stand-in for the cjj loadmore library: the load-more callback.
package com.cjj.loadmore;

public interface OnLoadMoreListener {
    void onLoadMore();
}
