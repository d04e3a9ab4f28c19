// Stand-in for ZXing's shrunk DecodeHintType; names match com.google.zxing.DecodeHintType.
package com.google.a;

public enum e { POSSIBLE_FORMATS, TRY_HARDER }
