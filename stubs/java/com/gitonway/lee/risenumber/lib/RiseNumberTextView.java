// Stand-in for the RiseNumberTextView library: a TextView that counts up to a number.
package com.gitonway.lee.risenumber.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RiseNumberTextView extends TextView {
    private long duration = 1500;
    private int number;

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public RiseNumberTextView withNumber(int number) {
        this.number = number;
        return this;
    }

    public void start() {
        ValueAnimator animator = ValueAnimator.ofInt(0, number).setDuration(duration);
        animator.addUpdateListener(a -> setText(String.valueOf(a.getAnimatedValue())));
        animator.start();
    }
}
