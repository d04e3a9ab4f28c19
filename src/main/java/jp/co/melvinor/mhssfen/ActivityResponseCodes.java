package jp.co.melvinor.mhssfen;

import android.app.Activity;

/**
 * Names of the activity result codes that sign-in and the Games screens return.
 */
final class ActivityResponseCodes {
    /** Games result codes 10001 to 10008, in order. */
    private static final String[] GAMES_RESULTS = {
        "RESULT_RECONNECT_REQUIRED", "RESULT_SIGN_IN_FAILED", "RESULT_LICENSE_FAILED",
        "RESULT_APP_MISCONFIGURED", "RESULT_LEFT_ROOM", "RESULT_NETWORK_FAILURE",
        "RESULT_SEND_REQUEST_FAILED", "RESULT_INVALID_ROOM",
    };

    /**
     * Any other code is given as its number.
     */
    static String toText(int code) {
        if (code == Activity.RESULT_OK) {
            return "RESULT_OK";
        }
        if (code == Activity.RESULT_CANCELED) {
            return "RESULT_CANCELED";
        }
        if (code >= 10001 && code <= 10008) {
            return GAMES_RESULTS[code - 10001];
        }
        return String.valueOf(code);
    }
}
