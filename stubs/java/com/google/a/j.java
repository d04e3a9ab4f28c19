// Stand-in for ZXing's shrunk planar YUV luminance source: wraps com.google.zxing.PlanarYUVLuminanceSource.
package com.google.a;

import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;

public final class j {
    /** The ZXing source this one hands on to. */
    public final LuminanceSource real;

    public j(byte[] yuv, int dataWidth, int dataHeight, int left, int top, int width, int height, boolean reverse) {
        real = new PlanarYUVLuminanceSource(yuv, dataWidth, dataHeight, left, top, width, height, reverse);
    }
}
