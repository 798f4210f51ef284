/*
 * Replacement for the colour-picker library that MainActivity uses and that no registry here
 * serves: written from MainActivity's calls alone. See README.md.
 */
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
