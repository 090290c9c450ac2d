/*
 * Fills the four view fields of a MyFace.ViewHolder from one row view. For each field, inject
 * finds the view by its id under the given source, casts it to the field's type and stores it in
 * the holder. Each lookup carries a description naming the field it fills. reset sets all four
 * fields back to null, undoing inject for that holder.
 */
package com.galrorio.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.xiaoqiao.theworldofface.R;

public class MyFace$ViewHolder$$ViewInjector<T extends MyFace.ViewHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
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

    @Override public void reset(T target) {
        target.pictureLayout = null;
        target.picture = null;
        target.picturelike = null;
        target.username = null;
    }
}
