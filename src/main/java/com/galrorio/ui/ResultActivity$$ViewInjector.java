/*
 * Binds the three annotated view fields of a ResultActivity to views found by id in the given
 * source, and nulls them again on reset; a view missing from the layout makes findRequiredView
 * fail, naming the field.
 */
package com.galrorio.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.xiaoqiao.theworldofface.R;

public class ResultActivity$$ViewInjector<T extends ResultActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tocompany, "field 'tocompany'");
    target.tocompany = finder.castView(view, R.id.tocompany, "field 'tocompany'");
    view = finder.findRequiredView(source, R.id.facetextlike, "field 'facetextlike'");
    target.facetextlike = finder.castView(view, R.id.facetextlike, "field 'facetextlike'");
    view = finder.findRequiredView(source, R.id.faceimglike, "field 'faceimglike'");
    target.faceimglike = finder.castView(view, R.id.faceimglike, "field 'faceimglike'");
  }

  /**
   * Clears each field set by inject, so the target stops holding the views.
   */
  @Override public void reset(T target) {
    target.tocompany = null;
    target.facetextlike = null;
    target.faceimglike = null;
  }
}
