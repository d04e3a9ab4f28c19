// Stand-in for ZXing's shrunk QR code reader: hands on to com.google.zxing.qrcode.QRCodeReader.
package com.google.a.b;

import com.google.a.c;
import com.google.a.e;
import com.google.a.l;
import com.google.a.n;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.qrcode.QRCodeReader;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public final class a_2 implements l {
    private final QRCodeReader reader = new QRCodeReader();

    /** Decodes; a single format given for POSSIBLE_FORMATS becomes the one-element list ZXing expects. */
    @Override
    public n a(c bitmap, Map<e, ?> hints) throws ReaderException {
        Map<DecodeHintType, Object> h = new EnumMap<>(DecodeHintType.class);
        for (Map.Entry<e, ?> x : hints.entrySet()) {
            Object v = x.getValue();
            if (v instanceof com.google.a.a_2) {
                v = Collections.singletonList(BarcodeFormat.valueOf(((com.google.a.a_2) v).name()));
            }
            h.put(DecodeHintType.valueOf(x.getKey().name()), v);
        }
        return new n(reader.decode(bitmap.real, h));
    }
}
