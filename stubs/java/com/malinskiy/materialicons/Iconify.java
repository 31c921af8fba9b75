/*
 * Stand-in for the maker's material icon font library, which is not to be fetched. Its icons are
 * missing art, so each icon here is a placeholder: one solid shape from the font the system has,
 * drawn in the text's size and colour.
 */
package com.malinskiy.materialicons;

import android.widget.TextView;

public final class Iconify {

    public static void setIcon(TextView textView, IconValue value) {
        // No typeface is set here, unlike the library, which applies its icon font to the view.
        textView.setText(String.valueOf(value.character));
    }

    public enum IconValue {
        md_arrow_back('◀'),
        md_thumb_up('▲'),
        md_favorite('♥'),
        md_favorite_outline('♡');

        final char character;

        IconValue(char character) {
            this.character = character;
        }
    }
}
