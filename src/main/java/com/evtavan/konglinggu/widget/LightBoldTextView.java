/*
 * Draws its text semi-bold by stroking the glyph outlines as well as filling them, using a stroke
 * width of 1.2 px set at construction.
 */
package com.evtavan.konglinggu.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class LightBoldTextView extends AppCompatTextView {
    public LightBoldTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LightBoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBoldWeight(1.2f);
    }

    private void setBoldWeight(float strokeWidth) {
        Paint textPaint = this.getPaint();
        // FILL_AND_STROKE widens every glyph by the stroke width, which thickens the text without
        // changing the typeface.
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth(strokeWidth);
    }
}
