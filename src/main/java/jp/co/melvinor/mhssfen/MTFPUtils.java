/*
 * Holds static helpers for filesystem directories, input devices, memory, text measuring, storage
 * state and view visibility. Each method stands alone, and none keeps state between calls.
 * enumGamePadDevice reports each matching input device through an MTFPEvent passed to
 * MTFPJNI.notifyEvent, and setViewVisibility posts its change to the activity's UI thread.
 */
package jp.co.melvinor.mhssfen;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.InputDevice;
import android.view.View;

import java.io.File;

class MTFPUtils {
    /**
     * Returns false when the path already exists, even as a directory, and mkdir creates only the
     * last path element, so a missing parent also gives false.
     */
    static public boolean createDir(String dirPath) {
        File dir = new File(dirPath);
        if (dir.exists()) {
            return false;
        }
        return dir.mkdir();
    }
    
    /**
     * Same existence rule as createDir, but mkdirs also creates any missing parent directories.
     */
    static public boolean createDirRecursive(String dirPath) {
        File dir = new File(dirPath);
        if (dir.exists()) {
            return false;
        }
        return dir.mkdirs();
    }
    
    static public void enumGamePadDevice() {
        int[] deviceIds = InputDevice.getDeviceIds();
        for (int deviceId : deviceIds) {
            InputDevice device = InputDevice.getDevice(deviceId);
            if (device != null) {
                int sources = device.getSources();
                // A device counts as a gamepad only when it reports both the button and the
                // joystick source classes; each one gives an event with its id at index 0 and its
                // name at index 1.
                if (((sources & InputDevice.SOURCE_CLASS_BUTTON) != 0) &&
                    ((sources & InputDevice.SOURCE_CLASS_JOYSTICK) != 0)) {
                    MTFPEvent event = new MTFPEvent("UtilEnumInputDevice", 2);
                    event.setParameter(0, event.new IntParameter(deviceId));
                    event.setParameter(1, event.new StringParameter(device.getName()));
                    MTFPJNI.notifyEvent(event);
                }
            }
        }
    }

    /**
     * Returns the system's available memory in bytes as reported in ActivityManager.MemoryInfo.
     */
    static public long getAvailMemory(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }

    /**
     * Returns null when no device has that id.
     */
    static public String getInputDeviceName(int deviceId) {
        InputDevice device = InputDevice.getDevice(deviceId);
        if (device == null) {
            return null;
        }
        return device.getName();
    }

    /**
     * Writes the measured box into the caller's bounds; fontSize is in pixels, since
     * Paint.setTextSize takes pixels.
     */
    static public void getTextBounds(Rect bounds, String text, String fontFamily, int fontSize) {
        Paint paint = new Paint();
        
        paint.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
        paint.setTextSize(fontSize);
        paint.getTextBounds(text, 0, text.length(), bounds);
    }

    static public boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    static public boolean isInputDeviceAvailable(int deviceId) {
        return InputDevice.getDevice(deviceId) != null;
    }
    
    /**
     * Runs on the UI thread; false gives INVISIBLE, so the view still takes up layout space.
     */
    static public void setViewVisibility(Activity activity, final View view, final boolean visible) {
        activity.runOnUiThread(new Runnable() {
                public void run() {
                    int convertedVisibility = visible ? View.VISIBLE : View.INVISIBLE;
                    view.setVisibility(convertedVisibility);
                }
            });
    }
    
}
