/*
 * Binds three views of the activity's layout into its fields, and clears them again. inject looks
 * up each id through the finder, which fails if a required view is missing, then casts the view to
 * the field's type. reset sets the same three fields back to null.
 */
package com.galrorio.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.github.jlmd.animatedcircleloadingview.AnimatedCircleLoadingView;
import com.xiaoqiao.theworldofface.R;

public class MainActivity_xm$$ViewInjector<T extends MainActivity_xm>
		implements butterknife.ButterKnife.Injector<T> {
	@Override public void inject(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = (View)finder.findRequiredView(source, R.id.circle_loading_view, "field 'circle_loading_view'");
		target.circle_loading_view = (AnimatedCircleLoadingView)finder.castView(view, R.id.circle_loading_view, "field 'circle_loading_view'");
		view = (View)finder.findRequiredView(source, R.id.showimage, "field 'showimage'");
		target.showimage = (ImageView)finder.castView(view, R.id.showimage, "field 'showimage'");
		view = (View)finder.findRequiredView(source, R.id.notetext, "field 'notetext'");
		target.notetext = (TextView)finder.castView(view, R.id.notetext, "field 'notetext'");
	}

	/**
	 * Clears exactly the fields that inject sets, so the activity holds no views after unbinding.
	 */
	@Override public void reset(T target) {
		target.circle_loading_view = null;
		target.showimage = null;
		target.notetext = null;
	}
}
