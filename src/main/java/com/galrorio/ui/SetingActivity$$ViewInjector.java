/*
 * Binds the layout's myface view to the target's myface field as a Button on inject, and sets that
 * field back to null on reset.
 */
package com.galrorio.ui;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.xiaoqiao.theworldofface.R;

public class SetingActivity$$ViewInjector<T extends com.galrorio.ui.SetingActivity> implements ButterKnife.Injector<T> {
  @Override
  public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing view raises an error naming field 'myface' instead of leaving the field null.
    view = (View) finder.findRequiredView(source, R.id.myface, "field 'myface'");
    target.myface = (Button) finder.castView(view, R.id.myface, "field 'myface'");
  }

  @Override
  public void reset(T target) {
    target.myface = null;
  }
}
