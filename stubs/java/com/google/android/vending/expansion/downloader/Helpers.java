// Stand-in for the expansion downloader library: expansion file names and checks, state texts, progress formatting.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {
    /** "main." or "patch." + version + "." + package name + ".obb". */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int version) {
        return (mainFile ? "main." : "patch.") + version + "." + c.getPackageName() + ".obb";
    }

    /**
     * True if the file is in Android/obb/&lt;package&gt; on external storage with exactly size
     * bytes; a file of another size is deleted when deleteOnMismatch.
     */
    public static boolean doesFileExist(Context c, String fileName, long size, boolean deleteOnMismatch) {
        File f = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/" + c.getPackageName() + "/" + fileName);
        if (!f.exists()) {
            return false;
        }
        if (f.length() == size) {
            return true;
        }
        if (deleteOnMismatch) {
            f.delete();
        }
        return false;
    }

    public static int getDownloaderStringResourceIDFromState(int state) {
        switch (state) {
            case 1: return R.string.state_idle;
            case 2: return R.string.state_fetching_url;
            case 3: return R.string.state_connecting;
            case 4: return R.string.state_downloading;
            case 5: return R.string.state_completed;
            case 6: return R.string.state_paused_network_unavailable;
            case 7: return R.string.state_paused_by_request;
            case 8: case 9: return R.string.state_paused_wifi_disabled;
            case 10: case 11: return R.string.state_paused_wifi_unavailable;
            case 12: return R.string.state_paused_roaming;
            case 13: return R.string.state_paused_network_setup_failure;
            case 14: return R.string.state_paused_sdcard_unavailable;
            case 15: return R.string.state_failed_unlicensed;
            case 16: return R.string.state_failed_fetching_url;
            case 17: return R.string.state_failed_sdcard_full;
            case 18: return R.string.state_failed_cancelled;
            case 19: return R.string.state_failed;
            default: return R.string.state_unknown;
        }
    }

    /** A speed in bytes per ms as KB/s, e.g. "12.50". */
    public static String getSpeedString(float bytesPerMs) {
        return String.format("%.2f", bytesPerMs * 1000 / 1024);
    }

    /** Milliseconds as "H:MM:SS". */
    public static String getTimeRemaining(long ms) {
        long s = ms / 1000;
        return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    /** "x.xxMB / y.yyMB". */
    public static String getDownloadProgressString(long progress, long total) {
        return String.format("%.2fMB / %.2fMB", progress / 1048576.0, total / 1048576.0);
    }
}
