/*
 * Fills the three view fields of a list row holder with the views found by id in the row, and sets
 * them back to null on reset.
 */
package com.galrorio.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.xiaoqiao.theworldofface.R;

public class WhoLikeActivity$ViewHolder$$ViewInjector<T extends WhoLikeActivity.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup here is required. A row layout that lacks one of these ids makes inject fail
    // with the quoted field name, and a view of another type fails in castView.
    view = finder.findRequiredView(source, R.id.pictureLayout, "field 'pictureLayout'");
    target.pictureLayout = (RelativeLayout) finder.castView(view, R.id.pictureLayout, "field 'pictureLayout'");
    view = finder.findRequiredView(source, R.id.picture, "field 'picture'");
    target.picture = (ImageView) finder.castView(view, R.id.picture, "field 'picture'");
    view = finder.findRequiredView(source, R.id.detialtextview, "field 'detialtextview'");
    target.detialtextview = (TextView) finder.castView(view, R.id.detialtextview, "field 'detialtextview'");
  }

  /**
   * Drops the references so the holder no longer keeps the row's views.
   */
  @Override public void reset(T target) {
    target.pictureLayout = null;
    target.picture = null;
    target.detialtextview = null;
  }
}
