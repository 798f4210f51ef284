/*
 * Holds shared static values: store and contact links, an integer range from 1 to 6 with a
 * selected value of 2 inside it, and two request codes.
 */
package com.fennora.john.comicbubble.utils;

/**
 * Constants class.
 */

public class Constants {

    public static final String URL_PRO_VERSION= "";
    public static final String URL_DEVELOPER = "https://play.google.com/store/apps/developer?id=Example+Developer";
    public static final String URL_RATE_GOOGLE_PLAY_APP = "https://play.google.com/store/apps/details?id=com.fennora.john.comicbubble";
    public static final String DEVELOPER_EMAIL = "developer@mail.example";
    public static final int MAX_INT = 6;
    public static final int MIN_INT = 1;
    public static final int SELECTED_RANDOM_INT = 2;
    /**
     * The two request codes have different values, 1 and 2, so code that compares against them can
     * tell them apart.
     */
    public static final int SAVE_IMAGE_REQUEST_CODE = 1;
    public static final int PICK_IMAGE_REQUEST_CODE = 2;
}
