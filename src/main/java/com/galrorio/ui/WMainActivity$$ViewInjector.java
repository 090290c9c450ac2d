/*
 * Binds six views from WMainActivity's layout into its fields, and clears those fields again.
 * inject looks up each id in the source with findRequiredView, which fails with the quoted field
 * description if the view is absent. It then casts the view to the type of the target field. reset
 * sets the same six fields back to null.
 */
package com.galrorio.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.xiaoqiao.theworldofface.R;

public class WMainActivity$$ViewInjector<T extends WMainActivity> implements ButterKnife.Injector<T>{
  /**
   * Each pair of calls finds one required view by id and casts it into the matching activity
   * field, reusing the single view local for every lookup.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.navigation_view, "field 'navigation_view'");
    target.navigation_view = finder.castView(view, R.id.navigation_view, "field 'navigation_view'");
    view = finder.findRequiredView(source, R.id.mDrawerLayout, "field 'mDrawerLayout'");
    target.mDrawerLayout = finder.castView(view, R.id.mDrawerLayout, "field 'mDrawerLayout'");
    view = finder.findRequiredView(source, R.id.main_viewpager, "field 'main_viewpager'");
    target.main_viewpager = finder.castView(view, R.id.main_viewpager, "field 'main_viewpager'");
    view = finder.findRequiredView(source, R.id.ImageView1, "field 'ImageView1'");
    target.ImageView1 = finder.castView(view, R.id.ImageView1, "field 'ImageView1'");
    view = finder.findRequiredView(source, R.id.ImageView2, "field 'ImageView2'");
    target.ImageView2 = finder.castView(view, R.id.ImageView2, "field 'ImageView2'");
    view = finder.findRequiredView(source, R.id.ImageView3, "field 'ImageView3'");
    target.ImageView3 = finder.castView(view, R.id.ImageView3, "field 'ImageView3'");
  }

  /**
   * Sets only the six fields that inject assigns back to null; other fields of the activity are
   * left as they are.
   */
  @Override public void reset(T target) {
    target.navigation_view = null;
    target.mDrawerLayout = null;
    target.main_viewpager = null;
    target.ImageView1 = null;
    target.ImageView2 = null;
    target.ImageView3 = null;
  }
}
