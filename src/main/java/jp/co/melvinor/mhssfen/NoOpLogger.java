/*
 * Matches the verbose, warning and error signatures of BuildModeLogger but discards every call,
 * logging nothing.
 */
package jp.co.melvinor.mhssfen;

class NoOpLogger {
    public static void verbose(String tag, String msg) {
        return;
    }

    public static void warning(String tag, String msg) {
        return;
    }
    public static void error(String tag, String msg) {
        return;
    }
}
