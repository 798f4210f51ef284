/*
 * Draws one drawable, a bubble image at first, at a position that a single-finger drag moves, and
 * lets callers grow, shrink or mirror it on each axis. onTouchEvent adds pointer deltas to mPosX
 * and mPosY. onDraw translates by the position plus a flip offset, then scales by signed per-axis
 * factors. The scale and flip methods share the flip flags: while an axis is flipped its factor is
 * negative, so the scale methods reverse the sign of their step to change the size the intended
 * way.
 */
package com.fennora.john.comicbubble.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fennora.john.comicbubble.R;

/**
 * Class for resize and drag our speech bubbles.
 */
public class IvDragResize extends View {

    /**
     * Set on up and cancel. A later move without a new down would look up this id.
     */
    private static final int INVALID_POINTER_ID = -1;
    /**
     * Step added to or taken from a factor on each scale call, for example 1.0 becomes 1.1.
     */
    private static final float TO_SCALE = 0.1f;
    private float scaleFactor;
    private Drawable mImage;
    /**
     * Top-left corner of the unflipped drawable in view pixels. These fields are public, so code
     * outside the class can place the bubble directly.
     */
    public float mPosX = 100;
    public float mPosY = 120;
    private float mLastTouchX;
    private float mLastTouchY;
    private int mActivePointerId = INVALID_POINTER_ID;
    /**
     * Per-axis scale factors. The sign is negative while that axis is flipped.
     */
    private float mScaleFactorHeight = 1;
    private float mScaleFactorWidth = 1;
    private boolean isFlippedHorizontal;
    private boolean isFlippedVertical;
    /**
     * Extra shift added to the translation so that a mirrored image covers the same area it did
     * before the flip.
     */
    private float flipOffsetHorizontal = 0;
    private float flipOffsetVertical = 0;


    public IvDragResize(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setImage(getResources().getDrawable(R.drawable.bubble_1));
    }

    public IvDragResize(Context context) {
        this(context, null, 0);
        setImage(getResources().getDrawable(R.drawable.bubble_1));
    }

    public IvDragResize(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setImage(getResources().getDrawable(R.drawable.bubble_1));
    }

    /**
     * Set the image.
     * @param image
     */
    public void setImage(Drawable image) {
        this.mImage = image;
        // Bounds start at the origin with the intrinsic size. onDraw places the image by
        // transforming the canvas, and the flip offsets are computed from this intrinsic size.
        mImage.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        final int action = event.getAction();
        // Masking removes the pointer-index bits, so multi-touch actions still match these cases.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                final float x = event.getX();
                final float y = event.getY();
                mLastTouchX = x;
                mLastTouchY = y;
                // The finger is tracked by id rather than index, because indexes shift when other
                // fingers go down or up.
                mActivePointerId = event.getPointerId(0);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // The index is looked up again on each move, since the tracked id's index can
                // change between events.
                final int pointerIndex = event.findPointerIndex(mActivePointerId);
                final float x = event.getX(pointerIndex);
                final float y = event.getY(pointerIndex);

                // The delta is measured from the previous event, not from the down point. A finger
                // at 50 that moves to 58 and then 61 adds 8 and then 3.
                final float dx = x - mLastTouchX;
                final float dy = y - mLastTouchY;

                mPosX += dx;
                mPosY += dy;

                invalidate();

                mLastTouchX = x;
                mLastTouchY = y;

                break;
            }
            case MotionEvent.ACTION_UP: {
                mActivePointerId = INVALID_POINTER_ID;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                mActivePointerId = INVALID_POINTER_ID;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == mActivePointerId) {
                    // When the tracked finger lifts, tracking moves to another pointer: index 1 if
                    // index 0 lifted, otherwise index 0. The last touch is reset to that pointer
                    // so the bubble does not jump.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    mLastTouchX = event.getX(newPointerIndex);
                    mLastTouchY = event.getY(newPointerIndex);
                    mActivePointerId = event.getPointerId(newPointerIndex);
                }
                break;
            }
        }
        // Every event is consumed, so the rest of the gesture keeps arriving at this view.
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Save and restore keep this translate and scale from affecting anything drawn later on
        // the canvas.
        canvas.save();

        // Translation happens before scaling, so the offsets and position are in unscaled view
        // pixels. A negative scale draws the image to the left of or above the origin, and the
        // offset moves it back.
        canvas.translate(flipOffsetHorizontal + mPosX, flipOffsetVertical + mPosY);
        canvas.scale(mScaleFactorWidth, mScaleFactorHeight);

        mImage.draw(canvas);
        canvas.restore();
    }

    public void scalePositiveWidth() {

        // When flipped, the step is negative so the size still grows: -1.0 plus -0.1 gives -1.1.
        // There is no upper limit.
        scaleFactor = TO_SCALE;
        if (isFlippedHorizontal) {
            scaleFactor *= -1;
        }
        mScaleFactorWidth = mScaleFactorWidth + scaleFactor;

        invalidate();
    }

    public void scaleNegativeWidth() {

        scaleFactor = TO_SCALE;
        if (isFlippedHorizontal) {
            scaleFactor *= -1;
        }
        // The size stops one step above zero, so the bubble neither vanishes nor turns over.
        if (Math.abs(mScaleFactorWidth) > 1.5f * TO_SCALE) {
            // Example: 0.2 passes the 0.15 test and becomes 0.1. At 0.1 the test fails, so 0.1 is
            // the floor. Flipped, -0.2 minus -0.1 gives -0.1.
            mScaleFactorWidth = mScaleFactorWidth - scaleFactor;
        }

        invalidate();
    }

    public void scalePositiveHeight() {

        scaleFactor = TO_SCALE;
        if (isFlippedVertical) {
            scaleFactor *= -1;
        }
        mScaleFactorHeight = mScaleFactorHeight + scaleFactor;

        invalidate();
    }

    public void scaleNegativeHeight() {

        scaleFactor = TO_SCALE;
        if (isFlippedVertical) {
            scaleFactor *= -1;
        }
        // The size stops one step above zero, so the bubble neither vanishes nor turns over.
        if (Math.abs(mScaleFactorHeight) > 1.5f * TO_SCALE) {
            // Same floor as for width: a magnitude of 0.1 is the smallest reached.
            mScaleFactorHeight = mScaleFactorHeight - scaleFactor;
        }

        invalidate();
    }

    public void flipHorizontal() {

        // Negating the factor mirrors the drawable about x=0. The offset then shifts it right by
        // its scaled width, so it mirrors in place.
        mScaleFactorWidth = mScaleFactorWidth * -1;

        // The flag still holds the state before this flip, so true here means the image is being
        // unflipped.
        if(isFlippedHorizontal) {

            flipOffsetHorizontal = 0;

        } else {

            // Example: a factor of 1.2 and an intrinsic width of 200 give an offset of 240.
            flipOffsetHorizontal = Math.abs(mScaleFactorWidth) * mImage.getIntrinsicWidth();
        }

        isFlippedHorizontal = !isFlippedHorizontal;
        invalidate();
    }

    public void flipVertical() {

        // Mirrors about y=0. The offset then moves the image down by its scaled height, as in
        // flipHorizontal.
        mScaleFactorHeight = mScaleFactorHeight * -1;

        if(isFlippedVertical) {

            flipOffsetVertical = 0;

        } else {

            flipOffsetVertical = Math.abs(mScaleFactorHeight) * mImage.getIntrinsicHeight();
        }

        // The flag is toggled last because the branch above reads the old value.
        isFlippedVertical = !isFlippedVertical;
        invalidate();
    }
}
