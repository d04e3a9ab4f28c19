// Stand-in for ZXing's shrunk QR error correction level; names match com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.
package com.google.a.b.a;

public enum f { L, M, Q, H }
