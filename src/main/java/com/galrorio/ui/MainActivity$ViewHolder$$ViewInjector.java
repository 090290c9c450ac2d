/*
 * Fills a MainActivity.ViewHolder's picture container, main picture, like-candidate picture and
 * user name from its row view, and nulls them on reset. Lookups go by id and are required, so a
 * row layout lacking any of the four ids fails at inject. The quoted field text names the field in
 * that failure.
 */
package com.galrorio.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.xiaoqiao.theworldofface.R;

public class MainActivity$ViewHolder$$ViewInjector<T extends MainActivity.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pictureLayout, "field 'pictureLayout'");
    target.pictureLayout = finder.castView(view, R.id.pictureLayout, "field 'pictureLayout'");
    view = finder.findRequiredView(source, R.id.picture, "field 'picture'");
    target.picture = finder.castView(view, R.id.picture, "field 'picture'");
    view = finder.findRequiredView(source, R.id.picturelike, "field 'picturelike'");
    target.picturelike = finder.castView(view, R.id.picturelike, "field 'picturelike'");
    view = finder.findRequiredView(source, R.id.username, "field 'username'");
    target.username = finder.castView(view, R.id.username, "field 'username'");
  }

  /**
   * Releases the same four views set by inject.
   */
  @Override public void reset(T target) {
    target.pictureLayout = null;
    target.picture = null;
    target.picturelike = null;
    target.username = null;
  }
}
