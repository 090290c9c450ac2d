/*
 * Binds FunFragement's list and pull-to-refresh views from an inflated layout: inject looks up
 * each id in source and assigns the cast view to the target field, and reset clears both fields so
 * the views can be released.
 */
package com.galrorio.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.xiaoqiao.theworldofface.R;

public class FunFragement$$ViewInjector<T extends FunFragement> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.swiperefresh_layout, "field 'mySwipeRefreshLayout'");
    target.mySwipeRefreshLayout = finder.castView(view, R.id.swiperefresh_layout, "field 'mySwipeRefreshLayout'");
  }

  @Override public void reset(T target) {
    target.mRecyclerView = null;
    target.mySwipeRefreshLayout = null;
  }
}
