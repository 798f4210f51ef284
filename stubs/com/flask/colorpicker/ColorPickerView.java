/*
 * Replacement for the colour-picker library that MainActivity uses and that no registry here
 * serves: written from MainActivity's calls alone. See README.md.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A flower of density petals around the hue wheel, at the lightness that the slider sets; a tap
 * selects the petal nearest to it and the centre shows the selected colour.
 */
public class ColorPickerView extends View {

    public enum WHEEL_TYPE { FLOWER }

    private final int density;
    private final OnColorSelectedListener onColorSelectedListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectedColor;
    private float lightness;

    public ColorPickerView(Context context, int density, int initialColor,
                           OnColorSelectedListener onColorSelectedListener) {
        super(context);
        this.density = density;
        this.onColorSelectedListener = onColorSelectedListener;
        selectedColor = initialColor;
        lightness = hsv(initialColor)[2];
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public float getLightness() {
        return lightness;
    }

    /**
     * Keeps the selected hue and saturation and gives it the new lightness, like the petals.
     */
    public void setLightness(float lightness) {
        this.lightness = lightness;
        float[] hsv = hsv(selectedColor);
        hsv[2] = lightness;
        selectedColor = Color.HSVToColor(hsv);
        invalidate();
    }

    private int petalColor(int index) {
        return Color.HSVToColor(new float[]{360f * index / density, 1f, lightness});
    }

    private static float[] hsv(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        float petal = radius / 5;
        for (int i = 0; i < density; i++) {
            double angle = 2 * Math.PI * i / density;
            paint.setColor(petalColor(i));
            canvas.drawCircle(cx + (float) Math.cos(angle) * (radius - petal),
                    cy + (float) Math.sin(angle) * (radius - petal), petal, paint);
        }
        paint.setColor(selectedColor);
        canvas.drawCircle(cx, cy, petal * 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            double degrees = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
            int index = (int) Math.round((degrees + 360) * density / 360) % density;
            selectedColor = petalColor(index);
            onColorSelectedListener.onColorSelected(selectedColor);
            invalidate();
        }
        return true;
    }
}
