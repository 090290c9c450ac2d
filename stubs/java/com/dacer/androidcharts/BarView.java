// Stand-in for the AndroidCharts library: a bar chart with a label under each bar.
package com.dacer.androidcharts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class BarView extends View {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG), textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<String> bottomTexts = new ArrayList<>();
    private ArrayList<Integer> data = new ArrayList<>();
    private int max = 1;

    public BarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.rgb(0x33, 0xb5, 0xe5));
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setBottomTextList(ArrayList<String> bottomTexts) {
        this.bottomTexts = bottomTexts;
        invalidate();
    }

    public void setDataList(ArrayList<Integer> data, int max) {
        this.data = data;
        this.max = Math.max(max, 1);
        invalidate();
    }

    /**
     * Bars appear at full height at once and split the view's width; the AndroidCharts BarView
     * raises them in an animation and sizes its width from the bar count.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int n = Math.max(data.size(), bottomTexts.size());
        if (n == 0) return;
        float slot = (float) getWidth() / n, text = textPaint.getTextSize() * 1.5f, top = getHeight() - text;
        for (int i = 0; i < n; i++) {
            float cx = slot * i + slot / 2;
            if (i < data.size()) {
                float h = top * Math.min(data.get(i), max) / max;
                canvas.drawRect(cx - slot / 4, top - h, cx + slot / 4, top, barPaint);
            }
            if (i < bottomTexts.size()) canvas.drawText(bottomTexts.get(i), cx, getHeight() - text / 4, textPaint);
        }
    }
}
