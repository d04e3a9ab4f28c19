// Stand-in for ZXing's shrunk RGB luminance source: wraps com.google.zxing.RGBLuminanceSource.
package com.google.a;

import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;

public final class k {
    /** The ZXing source this one hands on to. */
    public final LuminanceSource real;

    public k(int width, int height, int[] pixels) {
        real = new RGBLuminanceSource(width, height, pixels);
    }
}
