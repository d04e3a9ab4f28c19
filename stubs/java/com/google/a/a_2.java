// Stand-in for ZXing's shrunk BarcodeFormat; names match com.google.zxing.BarcodeFormat.
package com.google.a;

public enum a_2 { QR_CODE }
