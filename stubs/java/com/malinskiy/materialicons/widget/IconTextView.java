/*
 * Stand-in for the maker's material icon font library, which is not to be fetched: a TextView that
 * shows a placeholder icon (see Iconify) in its text size and colour.
 */
package com.malinskiy.materialicons.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class IconTextView extends TextView {
    public IconTextView(Context context, AttributeSet attrs) {
        // Text is shown as given, whereas the library's constructor turns {md_...} markers in the
        // text into icons.
        super(context, attrs);
    }
}
