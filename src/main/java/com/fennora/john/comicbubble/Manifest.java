package com.fennora.john.comicbubble;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Permission name built from the application package; it must match the package id or the
         * C2D_MESSAGE check will not apply.
         */
        public static final String C2D_MESSAGE="com.fennora.john.comicbubble.permission.C2D_MESSAGE";
    }
}
