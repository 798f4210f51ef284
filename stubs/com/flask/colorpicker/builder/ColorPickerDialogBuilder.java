/*
 * Replacement for the colour-picker library that MainActivity uses and that no registry here
 * serves: written from MainActivity's calls alone. See README.md.
 */
package com.flask.colorpicker.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

/**
 * Builds an AlertDialog around a ColorPickerView and, when asked, a lightness slider under it.
 */
public class ColorPickerDialogBuilder {

    private static final int SLIDER_STEPS = 100;

    private final Context context;
    private final AlertDialog.Builder builder;
    private ColorPickerView colorPickerView;
    private int initialColor;
    private int density;
    private boolean showLightnessSlider;
    private OnColorSelectedListener onColorSelectedListener;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int initialColor) {
        this.initialColor = initialColor;
        return this;
    }

    /**
     * The flower is the only wheel this replacement draws.
     */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        // The wheel type argument is ignored here, unlike the colour-picker library, which draws
        // either its flower or its circle wheel according to this value.
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder showLightnessSlider(boolean showLightnessSlider) {
        this.showLightnessSlider = showLightnessSlider;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener onColorSelectedListener) {
        this.onColorSelectedListener = onColorSelectedListener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(String text, final ColorPickerClickListener onClickListener) {
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int selectedColor = colorPickerView.getSelectedColor();
                onClickListener.onClick(dialog, selectedColor, new Integer[]{selectedColor});
            }
        });
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener onClickListener) {
        builder.setNegativeButton(text, onClickListener);
        return this;
    }

    public AlertDialog build() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        colorPickerView = new ColorPickerView(context, density, initialColor, onColorSelectedListener);
        int height = Math.round(240 * context.getResources().getDisplayMetrics().density);
        layout.addView(colorPickerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        if (showLightnessSlider) {
            SeekBar slider = new SeekBar(context);
            slider.setMax(SLIDER_STEPS);
            slider.setProgress(Math.round(colorPickerView.getLightness() * SLIDER_STEPS));
            slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    colorPickerView.setLightness((float) progress / SLIDER_STEPS);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });
            layout.addView(slider);
        }
        builder.setView(layout);
        return builder.create();
    }
}
