package com.fennora.john.comicbubble.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.Random;

/**
 * Helpers for the gallery, the screen, images and e-mail.
 */

public class Utils {

    /**
     * One shared generator, so repeated calls draw from a single sequence rather than a new seed
     * each time.
     */
    private static Random random = new Random();

    /**
     * Returns a random int from min to max, both included.
     */
    public static int getRandInt(int min, int max) {
        // max must not be below min: a bound of zero or less makes nextInt throw
        // IllegalArgumentException. Example: 3 to 5 gives nextInt(3) + 3, so 3, 4 or 5.
        return random.nextInt(max - min + 1) + min;
    }

    /**
     * Opens the system's image picker; the picked image's URI comes back to onActivityResult
     * under requestCode.
     */
    public static void openGallery(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns the file path behind a picked image: a file URI's own path, or for a content URI
     * the MediaStore DATA column.
     */
    public static String getPath(Context context, Uri uri) {
        // A file URI, or any other non-content scheme, is read directly from its path without a
        // query.
        if (!"content".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Stays null when the query gives no cursor or no row.
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Throws IllegalArgumentException if the provider has no DATA column.
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Decodes the image with the largest power-of-two sample size that keeps it at least
     * reqWidth by reqHeight, so a large photo is never loaded whole.
     */
    public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the bounds.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Both required sizes must be above zero for this loop to end. Example: 1280x1880 for
        // 320x470 halves to 640x940, allowing 2 and then 4; at 8, 160 < 320, so it stops at 4 and
        // decodes 320x470.
        int inSampleSize = 1;
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;
        while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2;
        }

        options.inSampleSize = inSampleSize;
        // Must be reset, or the second decode also returns only bounds and a null bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static int getScreenWidthPx(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightPx(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Registers a saved JPEG in MediaStore's images table through the media scanner, which reads
     * its path, type and time taken, so that the gallery lists it.
     */
    public static void addImageToGallery(String filePath, Context context) {
        // The scan runs asynchronously and no callback is given, so the gallery may list the file
        // only after this returns.
        MediaScannerConnection.scanFile(context, new String[]{filePath}, new String[]{"image/jpeg"}, null);
    }

    /**
     * Starts an e-mail to the developer.
     */
    public static void sendEmail(Context context) {
        // With no app to handle mailto, startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", Constants.DEVELOPER_EMAIL, null));
        context.startActivity(intent);
    }
}
