/*
 * Shared base of the screen tests: each test gets a freshly set up MainActivity, and each helper
 * that acts on it then runs the main looper for 100 ms so posted work and dialog changes finish
 * before the next assertion. Images enter the way the app takes them, as a JPEG file returned as
 * the gallery's result. drawn reads any view's bounds from its rendered pixels, which needs the
 * NATIVE graphics mode.
 */
package com.fennora.john.comicbubble;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fennora.john.comicbubble.activities.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the launched MainActivity as Android and a person would: clicks and touches, answers to
 * its permission requests and the gallery's result.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class Screen {
    protected MainActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected static void idle() {
        // Runs the tasks due within the next 100 ms on the paused main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    protected static Dialog dialog() {
        // Still returns a dialog after it is dismissed, which lets tests check isShowing.
        return ShadowDialog.getLatestDialog();
    }

    protected static void clickInDialog(int id) {
        dialog().findViewById(id).performClick();
        idle();
    }

    protected static void grant(Activity activity, String permission, int requestCode, int result) {
        // Calls the activity's callback as the system would answer; it does not change which
        // permissions the app holds.
        activity.onRequestPermissionsResult(requestCode, new String[]{permission}, new int[]{result});
        idle();
    }

    /** Writes a solid blue JPEG of the given size and returns it. */
    protected File jpeg(int width, int height) throws Exception {
        // Solid blue, quality 90, written to a new temporary file.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Picks the given image through icon_logo and the gallery, the READ permission held. */
    protected void pick(Uri image) {
        // Granting READ first makes the logo open the gallery at once instead of asking.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(R.id.icon_logo);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the recorded pick intent with RESULT_OK and the image URI as its data.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        idle();
    }

    protected void chooseImage(int width, int height) throws Exception {
        // A file URI, so Utils.getPath takes the URI's own path without a query.
        pick(Uri.fromFile(jpeg(width, height)));
    }

    /** The bitmap iv_base_image shows. */
    protected Bitmap shown() {
        return ((BitmapDrawable) ((ImageView) view(R.id.iv_base_image)).getDrawable()).getBitmap();
    }

    /** Adds a bubble with ll_new_bubble_text and returns its layout, the last child of rl_root_image. */
    protected RelativeLayout addBubble() {
        click(R.id.ll_new_bubble_text);
        ViewGroup root = view(R.id.rl_root_image);
        return (RelativeLayout) root.getChildAt(root.getChildCount() - 1);
    }

    protected static View item(RecyclerView list, int position) {
        // RecyclerView binds only visible positions and findViewHolderForAdapterPosition gives
        // null for others, so it scrolls and idles first.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static void touch(View view, float fromX, float fromY, float toX, float toY) {
        long time = SystemClock.uptimeMillis();
        // Down, one move and up, all at one time stamp, in the view's own coordinates since they
        // are dispatched to it directly.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }

    /** The bounds of what a view draws, found from its non-transparent pixels. */
    protected static Rect drawn(View view) {
        // Draws the view alone at its own size, so bounds are in its own coordinates.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Starts inverted, left at the width and right at 0, so union takes the opaque pixels;
        // with none it stays inverted with a negative width.
        Rect bounds = new Rect(bitmap.getWidth(), bitmap.getHeight(), 0, 0);
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Alpha above 128 leaves out faint edge pixels; right and bottom end up on the
                // last opaque column and row, not one past them.
                if (Color.alpha(bitmap.getPixel(x, y)) > 128) {
                    bounds.union(x, y);
                }
            }
        }
        return bounds;
    }
}
