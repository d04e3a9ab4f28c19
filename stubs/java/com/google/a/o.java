// Stand-in for ZXing's shrunk ResultMetadataType; names match com.google.zxing.ResultMetadataType.
package com.google.a;

public enum o { BYTE_SEGMENTS }
