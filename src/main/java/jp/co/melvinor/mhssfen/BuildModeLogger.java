/*
 * Static wrappers over android.util.Log that skip null messages and gate output on MtBuildMode
 * flags: verbose and warning print only when developBuild is true.
 */
package jp.co.melvinor.mhssfen;

import android.util.Log;

class BuildModeLogger {
    public static void verbose(String tag, String msg) {
        if(MtBuildMode.developBuild && null != msg) {
            Log.v(tag, msg);
        }
    }

    public static void warning(String tag, String msg) {
        if(MtBuildMode.developBuild && null != msg) {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        // Gated on masterBuild, not developBuild, so errors and info still print whenever
        // masterBuild is false, even if developBuild is also false.
        if(!MtBuildMode.masterBuild && null != msg) {
            Log.e(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if(!MtBuildMode.masterBuild && null != msg) {
            Log.i(tag, msg);
        }
    }
}
