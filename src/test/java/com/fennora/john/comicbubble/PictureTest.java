/*
 * Covers how a photo comes in and a picture goes out: the read permission and gallery pick,
 * sampling to the screen, resolving a content URI's path, and saving through the tick dialog under
 * the write permission, then the greetings dialog and its buttons. Requests use code 2 for reading
 * and 1 for writing; Robolectric records the requests and the started activities, and the tests
 * answer them by hand through Screen.grant and receiveResult. Saved pictures are looked for in the
 * public ComicBubble directory, which save empties first so each count starts from zero.
 */
package com.fennora.john.comicbubble;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.fennora.john.comicbubble.utils.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PictureTest extends Screen {

    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * listFiles gives null while the directory does not exist yet; an empty array lets the counts
     * work before the first save.
     */
    private static File[] saved() {
        File[] files = Environment.getExternalStoragePublicDirectory("/ComicBubble").listFiles();
        return files == null ? new File[0] : files;
    }

    /** Chooses a photo, adds a bubble and saves through tick and the given button. */
    private File save(int button) throws Exception {
        // Earlier pictures are deleted so that one file found afterwards can only be this save's.
        for (File old : saved()) {
            old.delete();
        }
        chooseImage(640, 480);
        addBubble();
        click(R.id.iv_icon_tick);
        clickInDialog(button);
        // Tick and the chosen button must ask for WRITE under request code 1 rather than save at
        // once.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{WRITE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // A denial must write nothing; only the grant writes exactly one file.
        grant(activity, WRITE, 1, PackageManager.PERMISSION_DENIED);
        assertEquals(0, saved().length);
        grant(activity, WRITE, 1, PackageManager.PERMISSION_GRANTED);
        assertEquals(1, saved().length);
        return saved()[0];
    }

    @Test
    public void pickingAPhotoAsksForReadingThenShowsItSampledToTheScreen() throws Exception {
        ShadowActivity screen = shadowOf(activity);
        // Without READ held, the logo asks for it under request code 2 instead of opening the
        // gallery.
        click(R.id.icon_logo);
        assertEquals(2, screen.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{READ}, screen.getLastRequestedPermission().requestedPermissions);
        // Asked, not yet opened: the only start is the system's permission request.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, screen.getNextStartedActivityForResult().intent.getAction());

        // Once granted, the gallery opens under the same code 2, asking for any image type.
        grant(activity, READ, 2, PackageManager.PERMISSION_GRANTED);
        ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
        assertEquals(2, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // A cancelled pick must leave the chooser showing and the tick hidden.
        screen.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(View.VISIBLE, view(R.id.iv_select_image).getVisibility());
        assertEquals(View.GONE, view(R.id.iv_icon_tick).getVisibility());

        // Held already, the gallery opens at once. Four times the 320x470 screen: sampled by 4 it
        // is still as large as the screen.
        chooseImage(1280, 1880);
        // Traced through Utils.decodeSampledBitmapFromPath with a 320 by 470 request: halves 640
        // and 940 double the sample to 2, then 4, and stop there since 160 is below 320; 1280 / 4
        // and 1880 / 4 give 320 by 470.
        assertEquals(320, shown().getWidth());
        assertEquals(470, shown().getHeight());
        assertEquals(View.GONE, view(R.id.iv_select_image).getVisibility());
        for (int id : new int[]{R.id.iv_icon_tick, R.id.iv_icon_cancel, R.id.ll_options_box, R.id.iv_watermark}) {
            assertEquals(View.VISIBLE, view(id).getVisibility());
        }
    }

    @Test
    public void aGalleryPickIsReadFromTheMediaStoreRowsPath() throws Exception {
        // A MediaStore row for the picked image; its content URI can only be turned into a file
        // through the DATA column.
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "gallery.jpg");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri picked = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        Cursor cursor = activity.getContentResolver().query(picked, null, null, null, null);
        cursor.moveToFirst();
        // Reads back the DATA path the store gave the row and puts a real 200 by 100 JPEG there.
        File file = new File(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
        cursor.close();
        file.getParentFile().mkdirs();
        jpeg(200, 100).renameTo(file);

        // At 200 px wide the sampling loop stops at once (100 is below 320), so a 200 px bitmap
        // proves the file at that path was read.
        pick(picked);
        assertEquals(200, shown().getWidth());
    }

    @Test
    public void savingWritesThePictureWithItsBubblesAndOpensTheGreetings() throws Exception {
        File file = save(R.id.ll_save);
        // The name must be IMG_, eight digits, an underscore and six digits, ending in .jpg.
        assertTrue(file.getName().matches("IMG_\\d{8}_\\d{6}.*\\.jpg"));
        ImageView base = view(R.id.iv_base_image);
        Bitmap picture = BitmapFactory.decodeFile(file.getPath());
        // The saved picture takes the size of the base image view.
        assertEquals(base.getWidth(), picture.getWidth());
        assertEquals(base.getHeight(), picture.getHeight());
        // The photo is blue; the new bubble, white, is drawn over it from (100, 120) of rl_root_image.
        assertTrue(Color.red(picture.getPixel(5, 5)) < 50);
        // Subtracting the base view's offset turns a point in rl_root_image into picture
        // coordinates; high red and blue there mean white bubble.
        int bubble = picture.getPixel(200 - Math.round(base.getX()), 230 - Math.round(base.getY()));
        assertTrue(Color.red(bubble) > 200 && Color.blue(bubble) > 200);

        // The file must be handed to the media scanner with the JPEG type, as
        // Utils.addImageToGallery does.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedMimeTypes().contains("image/jpeg"));
        assertTrue(dialog().isShowing());
        assertNotNull(dialog().findViewById(R.id.ll_vote));
    }

    @Test
    public void savingAndSharingSendsTheSavedFileThroughAChooser() throws Exception {
        File file = save(R.id.ll_save_instagram);
        // The share button starts a chooser wrapping ACTION_SEND with the saved file as its
        // stream; the greetings dialog still shows.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(dialog().isShowing());
    }

    @Test
    public void theGreetingsButtonsOpenTheirPagesAndClosingItResetsTheEditor() throws Exception {
        save(R.id.ll_save);
        ShadowActivity screen = shadowOf(activity);
        // Clearing the recorded starts makes each getNextStartedActivity below return the intent
        // of the button just clicked.
        screen.clearNextStartedActivities();
        clickInDialog(R.id.ll_vote);
        assertEquals(Uri.parse(Constants.URL_RATE_GOOGLE_PLAY_APP), screen.getNextStartedActivity().getData());
        clickInDialog(R.id.ll_pro_version);
        assertEquals(Uri.parse(Constants.URL_DEVELOPER), screen.getNextStartedActivity().getData());
        clickInDialog(R.id.ll_more_apps);
        Intent more = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(Uri.parse(Constants.URL_DEVELOPER), more.getData());
        clickInDialog(R.id.ll_suggest);
        Intent mail = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(Constants.DEVELOPER_EMAIL, mail.getData().getSchemeSpecificPart());

        // Dismissing the greetings must reset the editor to its no-image state.
        dialog().dismiss();
        idle();
        assertFalse(dialog().isShowing());
        assertNull(((ImageView) view(R.id.iv_base_image)).getDrawable());
        assertEquals(View.VISIBLE, view(R.id.iv_select_image).getVisibility());
        assertEquals(View.GONE, view(R.id.iv_icon_tick).getVisibility());
        assertEquals(View.GONE, view(R.id.ll_options_box).getVisibility());
    }
}
