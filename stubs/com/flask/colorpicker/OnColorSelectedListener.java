/*
 * Replacement for the colour-picker library that MainActivity uses and that no registry here
 * serves: written from MainActivity's calls alone. See README.md.
 */
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
