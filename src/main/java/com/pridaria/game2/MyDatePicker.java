/*
 * A DatePicker placed by its centre point and scaled to a third of a given view height.
 * setViewDimensions must run before layout, because onSizeChanged reads viewH to compute the
 * scale. Both setTranslationCentre and onSizeChanged subtract half the unscaled size from the
 * offset; since scaling pivots on the view centre, that centre lands on the offset.
 */
package com.pridaria.game2;

import android.content.Context;
import android.widget.DatePicker;

public class MyDatePicker extends DatePicker {

    public int viewW = 0;
    public int viewH = 0;
    public int offsetX = 0;
    public int offsetY = 0;
    public int w = 0;
    public int h = 0;

    public MyDatePicker(Context context) {
        super(context);
    }

    /**
     * Uses w and h from the last onSizeChanged. Before the first layout they are 0, so the
     * translation equals the offset until onSizeChanged recomputes it.
     */
    public void setTranslationCentre(int _XPos, int _YPos) {
        offsetX = _XPos;
        offsetY = _YPos;
        super.setTranslationX(offsetX - (w / 2));
        super.setTranslationY(offsetY - (h / 2));
    }

    public void setViewDimensions(int _ViewWidth, int _ViewHeight) {
        viewW = _ViewWidth;
        viewH = _ViewHeight;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.w = super.getWidth();
        this.h = super.getHeight();

        // Scale the picker to a third of the view height.
        float desiredH = viewH * 0.33f;
        // Example: viewH 1920 gives desiredH 633.6, and a picker 400 px tall gets scale 1.584. A
        // viewH of 0 gives scale 0, which hides the picker.
        float scale = desiredH / this.h;
        super.setScaleX(scale);
        super.setScaleY(scale);

        super.setTranslationX(offsetX - (this.w / 2));
        super.setTranslationY(offsetY - (this.h / 2));
    }

    @Override
    public void init(int year,
                     int monthOfYear,
                     int dayOfMonth,
                     OnDateChangedListener onDateChangedListener) {
        super.init(year, monthOfYear, dayOfMonth, onDateChangedListener);
    }

}
