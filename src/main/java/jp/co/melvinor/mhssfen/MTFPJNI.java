package jp.co.melvinor.mhssfen;

/**
 * The calls into the native engine and the constants both sides share.
 */
public class MTFPJNI {
    /** Request code of the achievements screen; distinct from sign-in (9003) and saved games (9009). */
    public static final int REQUEST_ACHIEVEMENTS = 9001;

    /** Device orientations as MTFPActivity.getScreenOrientation reports them. */
    public static final int DeviceLandscapeLeft = 3;
    public static final int DeviceLandscapeRight = 4;

    public static native void notifyEvent(MTFPEvent event);
}
