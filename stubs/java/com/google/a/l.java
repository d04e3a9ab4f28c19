// Stand-in for ZXing's shrunk Reader interface.
package com.google.a;

import com.google.zxing.ReaderException;
import java.util.Map;

public interface l {
    /** Decodes the bitmap with the given hints; throws when no code is found or it is unreadable. */
    n a(c bitmap, Map<e, ?> hints) throws ReaderException;
}
