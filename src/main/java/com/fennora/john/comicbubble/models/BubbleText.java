/*
 * Builds one speech bubble as a RelativeLayout holding a resizable bubble image with an EditText
 * laid over it. The editor's starting spot is taken from the image's position. Afterwards the
 * editor can be dragged on its own by touch, and releasing it gives it focus and the soft
 * keyboard. The public methods forward to the image for size, flip and picture changes, and to the
 * editor for text size, font and colour. Each bubble carries a random UUID string as its id.
 */
package com.fennora.john.comicbubble.models;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fennora.john.comicbubble.R;
import com.fennora.john.comicbubble.utils.FontCache;
import com.fennora.john.comicbubble.views.IvDragResize;

import java.util.UUID;

public class BubbleText {
    private IvDragResize ivBubble;
    private EditText etText;
    private Activity activity;
    private RelativeLayout rl;
    private int actualFont = 0;
    private String id;

    /**
     * Order matters here. The image must exist before setText, which reads its position, and it is
     * added first so that the editor, added later, is drawn above it.
     */
    public BubbleText(Activity activity) {
        this.activity = activity;
        id = UUID.randomUUID().toString();
        rl = createRlBubbleText();
        ivBubble = new IvDragResize(activity);
        rl.addView(ivBubble);
        setText();
        rl.addView(etText);
    }

    private void setText() {
        etText = createEtBubbleText(ivBubble);
        etText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);
        etText.setSingleLine(false);
        // New bubbles start with the cache's default font and the accent colour, which
        // setTextColor also applies to the hint.
        setFont(FontCache.getDefault(activity));
        setTextColor(activity.getResources().getColor(R.color.colorAccent));
    }

    public String getId() {
        return id;
    }

    public void bringToFront() {
        rl.bringToFront();
    }

    public void remove() { rl.removeAllViews(); }

    public RelativeLayout getRl() {
        return rl;
    }

    public void increaseHeightBubble() {
        ivBubble.scalePositiveHeight();
    }

    public void decreaseHeightBubble() {
        ivBubble.scaleNegativeHeight();
    }

    public void increaseWidthBubble() {
        ivBubble.scalePositiveWidth();
    }

    public void decreaseWidthBubble() {
        ivBubble.scaleNegativeWidth();
    }

    /**
     * The EditText is placed 30 px right of and 40 px below the image's mPosX/mPosY as they stand
     * now. For example, an image at (0, 0) puts the text at (30, 40).
     */
    private EditText createEtBubbleText(IvDragResize ivBubble) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        params.gravity = Gravity.CENTER;

        EditText et = new EditText(activity);
        et.setLayoutParams(params);
        et.setGravity(Gravity.CENTER);
        // A null background drops the EditText's default background, so only the bubble image
        // shows behind the text.
        et.setBackground(null);

        et.setX(ivBubble.mPosX + 30.0F);
        et.setY(ivBubble.mPosY + 40.0F);

        et.setHint(activity.getResources().getString(R.string.hint));

        et.setOnTouchListener(setDragMovementEt());

        return et;
    }

    private RelativeLayout createRlBubbleText() {
        RelativeLayout rl = new RelativeLayout(activity);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        rl.setLayoutParams(rlp);

        return rl;
    }

    /**
     * Drags the EditText with the finger. On down it records the gap between the view's position
     * and the raw touch point, and on each move it places the view at the raw point plus that gap.
     * For example, a view at x 100 touched at raw x 250 gives dX -150, so moving the finger to 300
     * puts the view at 150.
     */
    private View.OnTouchListener setDragMovementEt() {
        return new View.OnTouchListener() {
            public float dX;
            public float dY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean handled = true;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        dX = view.getX() - event.getRawX();
                        dY = view.getY() - event.getRawY();
                        break;

                    // Returning false on release lets the EditText's own touch handling run as
                    // well.
                    case MotionEvent.ACTION_UP:
                        // A tap without drag focuses the text and opens the keyboard
                        handled = false;
                        view.requestFocus();
                        InputMethodManager imm = (InputMethodManager) activity
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // A zero duration makes the view jump straight to the new point, so it
                        // tracks the finger without lag.
                        view.animate()
                                .x(event.getRawX() + dX)
                                .y(event.getRawY() + dY)
                                .setDuration(0)
                                .start();
                        break;
                    default:
                        handled = false;
                        break;
                }

                return handled;
            }
        };
    }

    public void flipHorizontal() {
        ivBubble.flipHorizontal();
    }

    public void flipVertical() {
        ivBubble.flipVertical();
    }

    public void removeEtCursor() {
        etText.setCursorVisible(false);
    }

    public void increaseTextSizeBubble() {
        // getTextSize is in pixels, so setting the size with COMPLEX_UNIT_PX steps it by exactly
        // one pixel, for example from 42 to 43.
        etText.setTextSize(TypedValue.COMPLEX_UNIT_PX, etText.getTextSize() + 1);
    }

    public void decreaseTextSizeBubble() {
        etText.setTextSize(TypedValue.COMPLEX_UNIT_PX, etText.getTextSize() - 1);
    }

    public void setFont(Typeface typeface) {
        etText.setTypeface(typeface);
    }

    public void setTextColor(int selectedColor) {
        // The hint takes the same colour, so an empty bubble previews the chosen colour.
        etText.setTextColor(selectedColor);
        etText.setHintTextColor(selectedColor);
    }

    public int getSelectedTextColor() {
        // Reads the colour back from the EditText rather than from a stored field, so it reflects
        // whatever was last set.
        return etText.getCurrentTextColor();
    }

    public void changeBubble(Drawable drawable) {
        ivBubble.setImage(drawable);
    }
}
