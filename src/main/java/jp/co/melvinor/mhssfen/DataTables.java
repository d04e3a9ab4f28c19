/*
 * Holds eight private static 20-byte arrays and publishes one of them as defaultBuffer for other
 * code to read.
 */
package jp.co.melvinor.mhssfen;

public class DataTables {
    // 20-byte tables; only the last one is exposed through defaultBuffer

    private static final byte[] bufferOne = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0,
    };

    /**
     * Each table's reference is fixed when the class initializes, but its elements stay writable.
     */
    private static final byte[] bufferTwo = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0,
    };

    private static final byte[] bufferThree = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0,
    };

    private static final byte[] bufferFour = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0,
    };

    private static final byte[] bufferFive = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0,
    };

    private static final byte[] bufferSix = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0,
    };

    private static final byte[] bufferSeven = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0,
    };

    private static final byte[] bufferEight = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0,
    };


    /**
     * This is the same array object as bufferEight, not a copy; final fixes only the reference, so
     * a write into its elements changes what every reader sees.
     */
    public static final byte[] defaultBuffer = bufferEight;
}
