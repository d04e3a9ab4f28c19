// Stand-in for ZXing's shrunk QR code writer: hands on to com.google.zxing.qrcode.QRCodeWriter.
package com.google.a.b;

import com.google.a.f;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

public final class b_2 {
    /**
     * Encodes the bytes as an ISO-8859-1 string with that character set, so decoding gives them back
     * in BYTE_SEGMENTS (unless ZXing picks numeric or alphanumeric mode for them).
     */
    public com.google.a.a.b_2 a(byte[] bytes, com.google.a.a_2 format, int width, int height, Map<f, ?> hints)
            throws WriterException {
        Map<EncodeHintType, Object> h = new EnumMap<>(EncodeHintType.class);
        h.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
        for (Map.Entry<f, ?> x : hints.entrySet()) {
            Object v = x.getValue();
            if (v instanceof com.google.a.b.a.f) {
                v = ErrorCorrectionLevel.valueOf(((com.google.a.b.a.f) v).name());
            }
            h.put(EncodeHintType.valueOf(x.getKey().name()), v);
        }
        return new com.google.a.a.b_2(new QRCodeWriter().encode(new String(bytes, StandardCharsets.ISO_8859_1),
                BarcodeFormat.valueOf(format.name()), width, height, h));
    }
}
