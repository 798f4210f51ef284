/*
 * Loads typefaces from the app's assets by path and keeps each one in a static table, so later
 * calls with the same path reuse the loaded object. A load that fails returns null and is not
 * stored, so a later call tries again. getFonts builds the thirteen known paths once, in a fixed
 * order, and getDefault loads the first of them.
 */
package com.fennora.john.comicbubble.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Cache class for our fonts.
 */

public class FontCache {

    public static final String BANGERS_FONT_PATH = "fonts/Bangers.ttf";
    public static final String COMIC_NEUE_REGULAR_FONT_PATH = "fonts/ComicNeue-Regular.ttf";
    public static final String CHOLO_FONT_PATH = "fonts/CHOLO.ttf";
    public static final String DELIUS_REGULAR_FONT_PATH = "fonts/Delius-Regular.ttf";
    public static final String DUPUY_FONT_PATH = "fonts/Dupuy.ttf";
    public static final String EUPHOR_FONT_PATH = "fonts/euphoric.ttf";
    public static final String EUPHOR3D_FONT_PATH = "fonts/euphor3d.ttf";
    public static final String FOO_FONT_PATH = "fonts/foo.ttf";
    public static final String GOOD_TIMES_RG_FONT_PATH = "fonts/good-times-rg.ttf";
    public static final String KOMIKABG_FONT_PATH = "fonts/KOMIKABG.ttf";
    public static final String KOMIKAGL_FONT_PATH = "fonts/KOMIKAGL.ttf";
    public static final String SHOGUNS_FONT_PATH = "fonts/Shoguns_Clan.ttf";
    public static final String RODDY_FONT_PATH = "fonts/roddybold.ttf";

    /**
     * Keyed by asset path. It is static, so it is shared by every caller and every Context, and
     * entries are never removed.
     */
    private static Hashtable<String, Typeface> fontCache = new Hashtable<>();
    /**
     * Built on the first getFonts call. The same list instance is returned every time, so any
     * change a caller makes to it is seen by later callers.
     */
    private static List<String> listFonts = null;

    /**
     * Returns the typeface for the given asset path, loading and caching it on first use.
     * Returns null if the font cannot be loaded.
     */
    public static Typeface get(String font, Context context) {
        Typeface tf = fontCache.get(font);
        if (tf == null) {
            // Only a cache miss reaches this point. The Context is used here just to reach its
            // assets.
            try {
                tf = Typeface.createFromAsset(context.getAssets(), font);
            }
            catch (Exception e) {
                // Returns before the put below, so a failed path is not cached and each later call
                // retries the load.
                return null;
            }
            fontCache.put(font, tf);
        }
        return tf;
    }

    /**
     * Returns the list of available font asset paths.
     */
    public static List<String> getFonts() {
        if(listFonts == null) {
            listFonts = new ArrayList<>();
            listFonts.add(BANGERS_FONT_PATH);
            listFonts.add(COMIC_NEUE_REGULAR_FONT_PATH);
            listFonts.add(CHOLO_FONT_PATH);
            listFonts.add(DELIUS_REGULAR_FONT_PATH);
            listFonts.add(DUPUY_FONT_PATH);
            // The list order, not the field order, is what getFonts exposes. Here the 3D euphoric
            // font comes before the plain one.
            listFonts.add(EUPHOR3D_FONT_PATH);
            listFonts.add(EUPHOR_FONT_PATH);
            listFonts.add(FOO_FONT_PATH);
            listFonts.add(GOOD_TIMES_RG_FONT_PATH);
            listFonts.add(KOMIKABG_FONT_PATH);
            listFonts.add(KOMIKAGL_FONT_PATH);
            listFonts.add(SHOGUNS_FONT_PATH);
            listFonts.add(RODDY_FONT_PATH);
        }
        return listFonts;
    }

    /**
     * Returns the default typeface.
     */
    public static Typeface getDefault(Context context) {
        // Uses the path that is also the first list entry. The result is null if that asset cannot
        // be loaded.
        return FontCache.get(BANGERS_FONT_PATH, context);
    }
}
