/*
 * Binds MainActivity's floating button, recycler view and swipe-refresh layout from the source by
 * their ids, and clears those fields again on reset. Each findRequiredView call fails when its id
 * is absent, and the quoted field text is what the failure reports.
 */
package com.galrorio.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.xiaoqiao.theworldofface.R;

public class MainActivity$$ViewInjector<T extends MainActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fab, "field 'fab'");
    target.fab = finder.castView(view, R.id.fab, "field 'fab'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.swiperefresh_layout, "field 'mySwipeRefreshLayout'");
    target.mySwipeRefreshLayout = finder.castView(view, R.id.swiperefresh_layout, "field 'mySwipeRefreshLayout'");
  }

  /**
   * Nulls exactly the three fields inject set, so the target keeps no references to the old views.
   */
  @Override public void reset(T target) {
    target.fab = null;
    target.mRecyclerView = null;
    target.mySwipeRefreshLayout = null;
  }
}
