// Stand-in for ZXing's shrunk binary bitmap: wraps com.google.zxing.BinaryBitmap.
package com.google.a;

import com.google.zxing.BinaryBitmap;

public final class c {
    /** The ZXing bitmap this one hands on to. */
    public final BinaryBitmap real;

    public c(com.google.a.a.j binarizer) {
        real = new BinaryBitmap(binarizer.real);
    }
}
