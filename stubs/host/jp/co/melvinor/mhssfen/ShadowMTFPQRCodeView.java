package jp.co.melvinor.mhssfen;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the native game engine's QR callbacks: a Robolectric shadow of MTFPQRCodeView whose
 * native onCompleteDecode and onCancelDecode keep what they receive and log it.
 */
@Implements(MTFPQRCodeView.class)
public class ShadowMTFPQRCodeView extends ShadowViewGroup {
    /** Each decoded payload, in order. */
    public static final List<byte[]> decoded = new ArrayList<>();
    public static int cancelCount;

    @Implementation
    protected static void onCompleteDecode(byte[] data, int size) {
        decoded.add(Arrays.copyOf(data, size));
        Log.i("Engine", "onCompleteDecode " + Arrays.toString(Arrays.copyOf(data, size)));
    }

    @Implementation
    protected static void onCancelDecode() {
        cancelCount++;
        Log.i("Engine", "onCancelDecode");
    }
}
