// Stand-in for ZXing's shrunk bit matrix: wraps com.google.zxing.common.BitMatrix.
package com.google.a.a;

import com.google.zxing.common.BitMatrix;

public final class b_2 {
    private final BitMatrix real;

    public b_2(BitMatrix real) {
        this.real = real;
    }

    /** Whether the module at (x, y) is black. */
    public boolean a(int x, int y) {
        return real.get(x, y);
    }

    /** The matrix width; reads only. */
    public int c() {
        return real.getWidth();
    }
}
