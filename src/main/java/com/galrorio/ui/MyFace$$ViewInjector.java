/*
 * Connects MyFace to its layout. inject finds the recycler view and the swipe-refresh layout by
 * id, casts each one and stores it in the activity's field. The string passed with each lookup
 * names the field it fills. reset sets both fields back to null.
 */
package com.galrorio.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.xiaoqiao.theworldofface.R;

public class MyFace$$ViewInjector<T extends MyFace> implements ButterKnife.Injector<T> {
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
