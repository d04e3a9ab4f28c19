package com.google.android.gms.games;

/** Stand-in for Play Games callback status codes. */
public final class GamesCallbackStatusCodes {
    public static final int OK = 0;

    private GamesCallbackStatusCodes() {
    }
}
