/*
 * setHeightRatio stores a ratio and asks for a new layout only when the value changes. onMeasure
 * then derives the height from the width. While the ratio is zero or below, measuring falls back
 * to ImageViewTouch, the zoomable base.
 */
package com.malinskiy.android.xkcd.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * A zoomable image view whose height is its width times the ratio given, like
 * DynamicHeightImageView.
 */
public class DynamicHeightPhotoView extends ImageViewTouch {
    /**
     * This field starts at zero, so the zoomable view keeps its own measuring until a ratio is
     * set.
     */
    private float heightRatio;

    public DynamicHeightPhotoView(Context context, AttributeSet attrs) {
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
            // The width comes from the spec's size whatever its mode. For example, width 1080 and
            // ratio 0.5 give 540.
            setMeasuredDimension(width, (int) (width * heightRatio));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
