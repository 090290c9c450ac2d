/*
 * Binds the three views of CompareFaceResultActivity to its fields. inject finds each id in source
 * through the Finder, which fails when a required view is absent, then casts it and stores it on
 * the target. reset clears the same fields to null.
 */
package com.galrorio.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.xiaoqiao.theworldofface.R;

public class CompareFaceResultActivity$$ViewInjector<T extends com.galrorio.ui.CompareFaceResultActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.sharetoface, "field 'sharetoface'");
    target.sharetoface = (Button) finder.castView(view, R.id.sharetoface, "field 'sharetoface'");
    view = (View) finder.findRequiredView(source, R.id.faceimg, "field 'faceimg'");
    target.faceimg = (ImageView) finder.castView(view, R.id.faceimg, "field 'faceimg'");
    view = (View) finder.findRequiredView(source, R.id.imagelayout, "field 'imagelayout'");
    target.imagelayout = (RelativeLayout) finder.castView(view, R.id.imagelayout, "field 'imagelayout'");
  }

  /**
   * Clears exactly the fields that inject set, so the two methods must change together when a view
   * is added or removed.
   */
  @Override public void reset(T target) {
    target.sharetoface = null;
    target.faceimg = null;
    target.imagelayout = null;
  }
}
