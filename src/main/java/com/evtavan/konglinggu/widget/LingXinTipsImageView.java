/*
 * Tints its image with a translucent grey at construction, with no extra attributes needed.
 */
package com.evtavan.konglinggu.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class LingXinTipsImageView extends AppCompatImageView {


    public LingXinTipsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTint();
    }

    private void applyTint() {
        // The ARGB value has alpha 0x99, so the tint is partly transparent.
        int color = Color.parseColor("#99666666");
        setColorFilter(color);
    }
}
