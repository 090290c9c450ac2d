/*
 * Copies the activity's list view and header image from its layout into the target's fields, and
 * sets both fields back to null on reset.
 */
package com.galrorio.ui;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.cjj.loadmore.RecyclerViewWithFooter;
import com.xiaoqiao.theworldofface.R;

public class WhoLikeActivity$$ViewInjector<T extends com.galrorio.ui.WhoLikeActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if the layout has no view with this
    // id. castView then converts the found view to the field's type.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerViewWithFooter) finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.picture, "field 'picture'");
    target.picture = (ImageView) finder.castView(view, R.id.picture, "field 'picture'");
  }

  @Override public void reset(T target) {
    target.mRecyclerView = null;
    target.picture = null;
  }
}
