// Stand-in for ZXing's shrunk hybrid binarizer: wraps com.google.zxing.common.HybridBinarizer.
package com.google.a.a;

import com.google.a.k;
import com.google.zxing.Binarizer;
import com.google.zxing.common.HybridBinarizer;

public final class j {
    /** The ZXing binarizer this one hands on to. */
    public final Binarizer real;

    public j(k source) {
        real = new HybridBinarizer(source.real);
    }

    public j(com.google.a.j source) {
        real = new HybridBinarizer(source.real);
    }
}
