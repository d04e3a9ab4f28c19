// Stand-in for ZXing's shrunk EncodeHintType; names match com.google.zxing.EncodeHintType.
package com.google.a;

public enum f { MARGIN, ERROR_CORRECTION }
