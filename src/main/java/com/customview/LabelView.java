package com.customview;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrorio.model.TagItem;

/**
 * A label on a picture: a dot at the point and the text beside it.
 */
public class LabelView extends LinearLayout {
    private final View dot;
    private final TextView text;
    private final int dotSize;

    public LabelView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        dotSize = (int) (8 * density);
        GradientDrawable round = new GradientDrawable();
        round.setShape(GradientDrawable.OVAL);
        round.setColor(Color.WHITE);
        dot = new View(context);
        dot.setBackground(round);
        addView(dot, new LayoutParams(dotSize, dotSize));
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(0x99000000);
        bubble.setCornerRadius(10 * density);
        text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setTextSize(12);
        text.setBackground(bubble);
        text.setPadding(dotSize, dotSize / 4, dotSize, dotSize / 4);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = textParams.rightMargin = dotSize / 2;
        addView(text, textParams);
    }

    public void init(TagItem tagItem) {
        text.setText(tagItem.getTrueName());
    }

    /**
     * Adds this label to parent with its dot at (x, y); left puts the text right of the dot,
     * otherwise left of it.
     */
    public void draw(ViewGroup parent, int x, int y, boolean left) {
        if (!left) {
            removeView(dot);
            addView(dot);
        }
        measure(0, 0);
        MarginLayoutParams params = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = left ? x - dotSize / 2 : x - getMeasuredWidth() + dotSize / 2;
        params.topMargin = y - getMeasuredHeight() / 2;
        parent.addView(this, params);
    }

    /**
     * The dot pulses a few times.
     */
    public void wave() {
        ObjectAnimator pulse = ObjectAnimator.ofPropertyValuesHolder(dot,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.8f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.8f, 1f));
        pulse.setDuration(800);
        pulse.setRepeatCount(2);
        pulse.start();
    }
}
