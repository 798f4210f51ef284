/*
 * Checks the editor once a 640 by 480 photo is shown: adding bubbles, selecting them through the
 * two icon lists, resizing and mirroring the selected shape, dragging, text size, the font and
 * colour dialogs, the tabs, removal, cancel and the back question. JUnit runs Screen's launch
 * before chooseAPhoto, so every test starts from a fresh activity with the photo already picked.
 * Shape geometry is read from pixels through Screen.drawn, not from view fields, so the checks
 * hold however the bubble view scales or flips its drawable. Selection is read from colour
 * filters: the accent colour marks the selected icon, white the others.
 */
package com.fennora.john.comicbubble;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fennora.john.comicbubble.utils.FontCache;
import com.fennora.john.comicbubble.views.IvDragResize;
import com.flask.colorpicker.ColorPickerView;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class EditorTest extends Screen {

    /**
     * The six bubble option buttons; the size and mirror test clicks them all before any bubble
     * exists, so each must do nothing harmful while nothing is selected.
     */
    private static final int[] BUBBLE_OPTIONS = {R.id.iv_bubble_increase_height, R.id.iv_bubble_decrease_height,
            R.id.iv_bubble_increase_width, R.id.iv_bubble_decrease_width,
            R.id.iv_bubble_horizontal_mirror_effect, R.id.iv_bubble_vertical_mirror_effect};

    /**
     * rl_root_image, the layout each added bubble is appended to as its last child.
     */
    private ViewGroup root;
    /**
     * rv_bubble_text holds one icon per added bubble; rv_bubbles holds the shape previews.
     */
    private RecyclerView bubbleTexts, bubbles;

    @Before
    public void chooseAPhoto() throws Exception {
        chooseImage(640, 480);
        root = view(R.id.rl_root_image);
        bubbleTexts = view(R.id.rv_bubble_text);
        bubbles = view(R.id.rv_bubbles);
    }

    /**
     * A bubble layout keeps its shape view at child 0 and its EditText at child 1; this helper and
     * text below both rely on that order.
     */
    private static View shape(RelativeLayout bubble) {
        return bubble.getChildAt(0);
    }

    private static EditText text(RelativeLayout bubble) {
        return (EditText) bubble.getChildAt(1);
    }

    /**
     * The filter a highlighted or plain icon is expected to carry: the resource colour drawn
     * SRC_ATOP, so it tints only the icon's opaque pixels.
     */
    private PorterDuffColorFilter highlight(int color) {
        return new PorterDuffColorFilter(ContextCompat.getColor(activity, color), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Depth-first search that returns the first view of the given type, the starting view
     * included, or null when none matches; it reaches the colour picker, which has no id to look
     * up.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aNewBubbleIsLaidOverThePictureListedAndSelected() {
        // Counted first, so the check does not depend on how many children the root starts with.
        int children = root.getChildCount();
        RelativeLayout bubble = addBubble();
        assertEquals(children + 1, root.getChildCount());
        assertEquals(1, bubbleTexts.getAdapter().getItemCount());
        EditText text = text(bubble);
        assertEquals(activity.getString(R.string.hint), text.getHint().toString());
        assertSame(FontCache.getDefault(activity), text.getTypeface());
        assertEquals(ContextCompat.getColor(activity, R.color.colorAccent), text.getCurrentTextColor());
        float size = text.getTextSize();
        // No tap on the bubble is needed: a new bubble is already selected, so the size button
        // changes its text at once, by one pixel.
        click(R.id.iv_text_size_increase);
        assertEquals(size + 1, text.getTextSize(), 0.01);
    }

    @Test
    public void tappingABubblesIconSelectsAndRaisesIt() {
        RelativeLayout first = addBubble();
        // The second bubble is added last, so it lies on top and becomes the selected one.
        click(R.id.ll_new_bubble_text);
        RelativeLayout second = (RelativeLayout) root.getChildAt(root.getChildCount() - 1);
        // Giving the second bubble shape 1 highlights preview 1, so the white filter checked below
        // proves the highlight moves away on reselection.
        item(bubbles, 1).performClick();
        View firstIcon = item(bubbleTexts, 0);
        // Selecting the first bubble through its icon must raise its layout to the top of the root
        // and move the accent highlight to its icon.
        firstIcon.performClick();
        idle();
        assertSame(first, root.getChildAt(root.getChildCount() - 1));
        assertEquals(highlight(R.color.colorAccent), ((ImageView) firstIcon).getColorFilter());
        assertEquals(highlight(R.color.white), ((ImageView) item(bubbleTexts, 1)).getColorFilter());
        assertEquals(highlight(R.color.white), ((ImageView) item(bubbles, 1)).getColorFilter());

        // After the switch the size button must reach only the first bubble; the second keeps its
        // size.
        float firstSize = text(first).getTextSize(), secondSize = text(second).getTextSize();
        click(R.id.iv_text_size_increase);
        assertEquals(firstSize + 1, text(first).getTextSize(), 0.01);
        assertEquals(secondSize, text(second).getTextSize(), 0.01);
    }

    @Test
    public void aPreviewGivesTheSelectedBubbleTheShapeAtTheSameIndex() {
        ImageView preview = (ImageView) item(bubbles, 8);
        // With no bubble selected, a preview tap neither changes anything nor highlights the
        // preview.
        preview.performClick();
        assertNull(preview.getColorFilter());

        View shape = shape(addBubble());
        // With a bubble selected, preview 8 gives it that shape; the drawn bounds must match the
        // drawable's intrinsic size within 4 px.
        item(bubbles, 8).performClick();
        idle();
        Rect drawn = drawn(shape);
        // Index 8 of the full list is bubble_6.
        assertEquals(activity.getResources().getDrawable(R.drawable.bubble_6).getIntrinsicWidth(), drawn.width(), 4);
        assertEquals(activity.getResources().getDrawable(R.drawable.bubble_6).getIntrinsicHeight(), drawn.height(), 4);
        assertEquals(highlight(R.color.colorAccent), preview.getColorFilter());
    }

    @Test
    public void sizeAndMirrorChangeOnlyTheSelectedBubble() {
        // Clicking every option while no bubble exists must not throw.
        for (int id : BUBBLE_OPTIONS) {
            click(id);
        }
        View shape = shape(addBubble());
        Rect before = drawn(shape);

        // One step up in height and one down in width scale by 1.1 and 0.9: a 200 px tall shape
        // would draw 220 px tall, within 2 px.
        click(R.id.iv_bubble_increase_height);
        click(R.id.iv_bubble_decrease_width);
        Rect scaled = drawn(shape);
        assertEquals(before.height() * 1.1, scaled.height(), 2);
        assertEquals(before.width() * 0.9, scaled.width(), 2);
        // The opposite steps must restore the exact bounds, so a step and its counterpart cancel
        // without drift.
        click(R.id.iv_bubble_decrease_height);
        click(R.id.iv_bubble_increase_width);
        assertEquals(before, drawn(shape));

        // Only the top left quarter is opaque, so a mirror in place shows where that quarter lands.
        Bitmap quarter = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // Clipping to 100 by 50 of the 200 by 100 bitmap makes only the top left quarter opaque.
        Canvas canvas = new Canvas(quarter);
        canvas.clipRect(0, 0, 100, 50);
        canvas.drawColor(Color.BLACK);
        ((IvDragResize) shape).setImage(new BitmapDrawable(activity.getResources(), quarter));
        before = drawn(shape);
        // A horizontal mirror in place moves the quarter to the right half. Screen.drawn keeps the
        // last opaque column as right, so a quarter over columns 0 to 99 gives right 99 and its
        // mirror left 100, hence the 1 px tolerance.
        click(R.id.iv_bubble_horizontal_mirror_effect);
        Rect mirrored = drawn(shape);
        assertEquals(before.right, mirrored.left, 1);
        assertEquals(before.top, mirrored.top);
        assertEquals(before.width(), mirrored.width(), 1);
        // Mirroring twice must give back the first bounds exactly.
        click(R.id.iv_bubble_horizontal_mirror_effect);
        assertEquals(before, drawn(shape));
        // The vertical mirror keeps the left edge and moves the top down to where the bottom was.
        click(R.id.iv_bubble_vertical_mirror_effect);
        mirrored = drawn(shape);
        assertEquals(before.left, mirrored.left);
        assertEquals(before.bottom, mirrored.top, 1);
        click(R.id.iv_bubble_vertical_mirror_effect);
        assertEquals(before, drawn(shape));

        // Shrinking stops at the smallest step: the bubble neither vanishes nor turns over.
        for (int i = 0; i < 12; i++) {
            // Twelve rounds of both shrink steps push the shape down to its lower bound.
            click(R.id.iv_bubble_decrease_width);
            click(R.id.iv_bubble_decrease_height);
        }
        Rect smallest = drawn(shape);
        // The top left corner stays fixed while shrinking, and some area is always left.
        assertEquals(before.left, smallest.left);
        assertEquals(before.top, smallest.top);
        assertTrue(smallest.width() > 0 && smallest.height() > 0);
        // From the smallest size one step up must grow both sides again.
        click(R.id.iv_bubble_increase_width);
        click(R.id.iv_bubble_increase_height);
        Rect grown = drawn(shape);
        assertTrue(grown.width() > smallest.width() && grown.height() > smallest.height());
    }

    @Test
    public void theBubbleItsTextAndTheOptionsBoxFollowTheFinger() {
        RelativeLayout bubble = addBubble();
        Rect before = drawn(shape(bubble));
        // Drags from (150, 150) to (180, 170) in the shape's own coordinates; its drawing must
        // move by the same 30 right and 20 down.
        touch(shape(bubble), 150, 150, 180, 170);
        Rect moved = drawn(shape(bubble));
        assertEquals(before.left + 30, moved.left);
        assertEquals(before.top + 20, moved.top);

        // The text and the options box move as views, so their x and y are compared instead,
        // within half a pixel since positions are floats.
        for (View view : new View[]{text(bubble), view(R.id.ll_options_box)}) {
            float x = view.getX(), y = view.getY();
            // At the box's right end, where no icon takes the touch.
            touch(view, 300, 10, 330, 30);
            assertEquals(x + 30, view.getX(), 0.5);
            assertEquals(y + 20, view.getY(), 0.5);
        }
    }

    @Test
    public void textSizeGrowsAndShrinksByOnePixel() {
        EditText text = text(addBubble());
        // Switches to the text tab before the size buttons are used.
        click(R.id.iv_icon_tab_text);
        // An exact 30 px start makes the steps plain: up to 31, then two steps down to 29.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
        click(R.id.iv_text_size_increase);
        assertEquals(31, text.getTextSize(), 0.01);
        click(R.id.iv_text_size_decrease);
        click(R.id.iv_text_size_decrease);
        assertEquals(29, text.getTextSize(), 0.01);
    }

    @Test
    public void theFontDialogListsEveryFontAndAppliesTheTappedOne() {
        EditText text = text(addBubble());
        click(R.id.iv_text_font);
        RecyclerView fonts = dialog().findViewById(R.id.rv_fonts);
        // The dialog lists 13 fonts; tapping item 11 must apply the very typeface FontCache holds
        // for the twelfth font name and close the dialog.
        assertEquals(13, fonts.getAdapter().getItemCount());
        item(fonts, 11).performClick();
        idle();
        assertNotNull(text.getTypeface());
        assertSame(FontCache.get(FontCache.getFonts().get(11), activity), text.getTypeface());
        assertFalse(dialog().isShowing());
        // FontCache returns null for a font path it cannot load.
        assertNull(FontCache.get("fonts/none.ttf", activity));
    }

    @Test
    public void theColourPickerGivesTheTextTheChosenColourOnlyOnOk() {
        EditText text = text(addBubble());
        click(R.id.iv_text_color);
        // The picker sits inside the dialog's window, so it is found by type from the decor view.
        ColorPickerView picker = find(dialog().getWindow().getDecorView(), ColorPickerView.class);
        // The petal at the right, angle 0, is hue 0 at the accent's full lightness.
        touch(picker, picker.getWidth() - 2, picker.getHeight() / 2f, picker.getWidth() - 2, picker.getHeight() / 2f);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Color.RED, text.getCurrentTextColor());
        assertEquals(Color.RED, text.getCurrentHintTextColor());

        click(R.id.iv_text_color);
        picker = find(dialog().getWindow().getDecorView(), ColorPickerView.class);
        // The left edge is at angle 180, a petal opposite the first; Cancel must leave the text
        // red.
        touch(picker, 2, picker.getHeight() / 2f, 2, picker.getHeight() / 2f);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Color.RED, text.getCurrentTextColor());
    }

    @Test
    public void theTabsSwapTheirPanelsAndMarkers() {
        // Each side has its panel, its header marker and the other tab's footer marker; each tab
        // click must show one side and hide the other.
        int[] bubbleSide = {R.id.ll_bubble_options, R.id.v_header_tab_bubble, R.id.v_footer_tab_text};
        int[] textSide = {R.id.ll_text_options, R.id.v_header_tab_text, R.id.v_footer_tab_bubble};
        click(R.id.iv_icon_tab_text);
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, view(bubbleSide[i]).getVisibility());
            assertEquals(View.VISIBLE, view(textSide[i]).getVisibility());
        }
        click(R.id.iv_icon_tab_bubble);
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, view(bubbleSide[i]).getVisibility());
            assertEquals(View.GONE, view(textSide[i]).getVisibility());
        }
    }

    @Test
    public void removingTakesTheSelectedBubbleAwayAndLeavesNoneSelected() {
        RelativeLayout bubble = addBubble();
        EditText text = text(bubble);
        float size = text.getTextSize();
        click(R.id.ll_remove_bubble_text);
        // The removed bubble's layout is emptied and its icon leaves the list.
        assertEquals(0, bubble.getChildCount());
        assertEquals(0, bubbleTexts.getAdapter().getItemCount());
        // Nothing is selected after removal, so the size button leaves the removed text unchanged.
        click(R.id.iv_text_size_increase);
        assertEquals(size, text.getTextSize(), 0.01);
    }

    @Test
    public void cancelClearsEverythingAndBringsTheChooserBack() {
        RelativeLayout bubble = addBubble();
        // Cancel must clear the photo and every bubble, hide the editor controls and show the
        // animated chooser again.
        click(R.id.iv_icon_cancel);
        assertNull(((ImageView) view(R.id.iv_base_image)).getDrawable());
        assertEquals(0, bubble.getChildCount());
        assertEquals(0, bubbleTexts.getAdapter().getItemCount());
        for (int id : new int[]{R.id.iv_icon_tick, R.id.iv_icon_cancel, R.id.ll_options_box, R.id.iv_watermark}) {
            assertEquals(View.GONE, view(id).getVisibility());
        }
        View chooser = view(R.id.iv_select_image);
        assertEquals(View.VISIBLE, chooser.getVisibility());
        assertNotNull(chooser.getAnimation());
    }

    @Test
    public void backAsksBeforeLeaving() {
        // The first answer, negative, must close the question and keep the activity; the second,
        // positive, must finish it.
        activity.onBackPressed();
        idle();
        // dialog returns the latest dialog, which here is the leave question just shown.
        AlertDialog question = (AlertDialog) dialog();
        assertTrue(question.isShowing());
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(question.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        idle();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
