/*
 * setHeightRatio stores a ratio and asks for a new layout only when the value changes. onMeasure
 * then sizes the view from the width alone. While the ratio is zero or negative, normal ImageView
 * measuring applies.
 */
package com.malinskiy.android.xkcd.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height is its width times the ratio given, so that a card keeps the shape of
 * its image before the image has loaded.
 */
public class DynamicHeightImageView extends ImageView {
    /**
     * This field starts at zero, so the default measuring holds until a ratio is set.
     */
    private float heightRatio;

    public DynamicHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeightRatio(float ratio) {
        if (ratio != heightRatio) {
            heightRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (heightRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // For example, width 400 and ratio 0.75 measure 400 by 300. The cast truncates, so
            // ratio 0.7499 gives 299.
            setMeasuredDimension(width, (int) (width * heightRatio));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
