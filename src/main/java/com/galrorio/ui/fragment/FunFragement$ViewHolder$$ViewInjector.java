/*
 * Binds the five views of one FunFragement list row to a ViewHolder, called from the holder's
 * constructor with the row view as source. Each field is found by id and cast to its declared
 * type; reset nulls all five.
 */
package com.galrorio.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.xiaoqiao.theworldofface.R;

public class FunFragement$ViewHolder$$ViewInjector<T extends FunFragement.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, with the quoted field name in its message, when the row layout lacks
    // an id, so every id here must exist in the row layout.
    view = finder.findRequiredView(source, R.id.picture, "field 'picture'");
    target.picture = finder.castView(view, R.id.picture, "field 'picture'");
    view = finder.findRequiredView(source, R.id.fun_title, "field 'funTitle'");
    target.funTitle = finder.castView(view, R.id.fun_title, "field 'funTitle'");
    view = finder.findRequiredView(source, R.id.fun_item_content, "field 'funItemContent'");
    target.funItemContent = finder.castView(view, R.id.fun_item_content, "field 'funItemContent'");
    view = finder.findRequiredView(source, R.id.pictureLayout, "field 'pictureLayout'");
    target.pictureLayout = finder.castView(view, R.id.pictureLayout, "field 'pictureLayout'");
    view = finder.findRequiredView(source, R.id.card, "field 'card'");
    target.card = finder.castView(view, R.id.card, "field 'card'");
  }

  @Override public void reset(T target) {
    target.picture = null;
    target.funTitle = null;
    target.funItemContent = null;
    target.pictureLayout = null;
    target.card = null;
  }
}
