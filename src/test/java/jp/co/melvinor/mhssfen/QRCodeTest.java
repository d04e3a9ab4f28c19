/*
 * Checks the QR view of BootActivity in both directions. Encoding turns bytes into a preview
 * bitmap that both MTFPQRCodeView.decode and a separate zxing reader read back. Scanning feeds
 * camera preview frames until one carries byte data, which is then handed to the engine and
 * recorded in the shadow's decoded list. setUp registers a front camera at index 0 and a back
 * camera at 1, boots the activity and keeps its qrCodeView. scan() opens the camera path that the
 * scan, touch and orientation tests continue, reading the camera in use from the view's private
 * camera field.
 */
package jp.co.melvinor.mhssfen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.*;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QRCodeTest {
    /**
     * Holds control bytes, a newline and bytes from 0x7f to 0xff, so encode and decode must keep
     * every byte value, not just text.
     */
    static final byte[] DATA = {0, 1, 'Q', 'R', '\n', 0x7f, (byte) 0x80, (byte) 0xff, 'z', 9};
    /** Digits only: encoded in numeric mode, so a decode has no byte segments. */
    static final byte[] DIGITS = {'2', '0', '2', '6'};
    BootActivity boot;
    MTFPQRCodeView qr;
    /**
     * Kept as a field so orient() can change the back camera's sensor orientation and register it
     * again.
     */
    Camera.CameraInfo info = new Camera.CameraInfo();

    @Before
    public void setUp() {
        // The shadow's decoded list, its cancel count and the camera registry are static, so each
        // test clears them before booting.
        ShadowMTFPQRCodeView.decoded.clear();
        ShadowMTFPQRCodeView.cancelCount = 0;
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Front camera at 0 and back camera at 1. scan() expects index 1 to be opened, so the view
        // must pick the back camera rather than the first one.
        ShadowCamera.addCameraInfo(0, front);
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(1, info);
        boot = Robolectric.buildActivity(BootActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        qr = boot.qrCodeView;
        assertNotNull(qr);
    }

    boolean shown(int id) {
        return qr.findViewById(id).getVisibility() == View.VISIBLE;
    }

    Camera camera() {
        return ReflectionHelpers.getField(qr, "camera");
    }

    @Test
    public void encodeShowsImageThatDecodesToTheBytes() throws Exception {
        // Modes 0 to 3 are expected to give error correction levels L, M, Q and H; for example,
        // mode 2 takes "LMQH".substring(2, 3), which is Q.
        for (int mode = 0; mode < 4; mode++) {
            qr.startEncode(DATA, mode, 0, 0, 1000, 1000);
            assertTrue(shown(R.id.qr_output));
            assertFalse(shown(R.id.qr_input));
            ImageView iv = qr.findViewById(R.id.output_preview);
            Bitmap bmp = ((BitmapDrawable) iv.getDrawable()).getBitmap();
            assertArrayEquals("mode " + mode, DATA, MTFPQRCodeView.decode(bmp));
            int w = bmp.getWidth(), h = bmp.getHeight();
            int[] px = new int[w * h];
            bmp.getPixels(px, 0, w, 0, 0, w, h);
            // The pixels are decoded a second time with zxing directly, so the level read from the
            // image does not depend on the view's own decode.
            Result r = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))));
            assertEquals("LMQH".substring(mode, mode + 1), r.getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL));
        }
        qr.startEncode(DIGITS, 0, 0, 0, 1000, 1000);
        assertNull(MTFPQRCodeView.decode(((BitmapDrawable) ((ImageView) qr.findViewById(R.id.output_preview)).getDrawable()).getBitmap()));
        // A plain white bitmap holds no code, and decode is expected to give null rather than
        // throw.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.RGB_565);
        blank.eraseColor(Color.WHITE);
        assertNull(MTFPQRCodeView.decode(blank));
    }

    /** Starts a scan; returns its camera after checking the preview is shown. */
    Camera scan() {
        qr.startDecode(100, 100, 600, 400);
        assertTrue(shown(R.id.qr_input));
        assertFalse(shown(R.id.qr_output));
        Camera c = camera();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        return c;
    }

    /** Luminance (Y) plane of w x h holding a QR code of data, or blank when data is null. */
    static byte[] frame(int w, int h, byte[] data) throws Exception {
        // One byte per pixel, filled with 255 so everything outside the code is white.
        byte[] y = new byte[w * h];
        java.util.Arrays.fill(y, (byte) 255);
        if (data != null) {
            // ISO-8859-1 maps each byte to one character from 0 to 255, so the code carries the
            // bytes unchanged. The code is h by h and drawn at the left of the frame, which
            // assumes w is at least h.
            BitMatrix m = new QRCodeWriter().encode(new String(data, StandardCharsets.ISO_8859_1),
                    BarcodeFormat.QR_CODE, h, h, Map.of(EncodeHintType.CHARACTER_SET, "ISO-8859-1"));
            for (int i = 0; i < h; i++) {
                for (int j = 0; j < h; j++) {
                    // BitMatrix.get takes x then y, so module (i, j) goes to row j, column i of
                    // the plane.
                    if (m.get(i, j)) y[j * w + i] = 0;
                }
            }
        }
        return y;
    }

    @Test
    public void cameraScanDeliversCodeToEngine() throws Exception {
        Camera c = scan();
        Camera.Size s = c.getParameters().getPreviewSize();
        // A blank frame and a numeric-only code each follow a successful autofocus, yet neither
        // reaches the engine: the camera stays open and unchanged, and the preview stays shown.
        for (byte[] none : new byte[][] {null, DIGITS}) {
            qr.onAutoFocus(true, c);
            shadowOf(c).invokePreviewCallback(frame(s.width, s.height, none));
        }
        assertTrue(ShadowMTFPQRCodeView.decoded.isEmpty());
        assertSame(c, camera());
        assertTrue(shown(R.id.qr_input));
        qr.onAutoFocus(true, c);
        // The first frame with byte data is delivered exactly once, after which the camera is
        // released and the preview hidden.
        shadowOf(c).invokePreviewCallback(frame(s.width, s.height, DATA));
        assertEquals(1, ShadowMTFPQRCodeView.decoded.size());
        assertArrayEquals(DATA, ShadowMTFPQRCodeView.decoded.get(0));
        assertTrue(shadowOf(c).isReleased());
        assertFalse(shown(R.id.qr_input));
    }

    @Test
    public void touchOnInputCancelsScan() {
        Camera c = scan();
        // Lets layout run, so the content view has a position in the window for the touch.
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        boot.findViewById(android.R.id.content).getLocationInWindow(at);
        // A press one pixel inside the content's top-left corner is expected to cancel the scan
        // once, release the camera and hide both views.
        boot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
        assertEquals(1, ShadowMTFPQRCodeView.cancelCount);
        assertTrue(shadowOf(c).isReleased());
        assertFalse(shown(R.id.qr_input));
        assertFalse(shown(R.id.qr_output));
    }

    /** Display orientation set for a side with this sensor orientation (the shadow overwrites the sensor's). */
    int orient(Camera c, int sensor, int side) {
        info.orientation = sensor;
        ShadowCamera.addCameraInfo(1, info);
        qr.setOrientation(side);
        return shadowOf(c).getDisplayOrientation();
    }

    @Test
    public void orientationFollowsLandscapeSide() {
        Camera c = scan();
        // The expected values fit (sensor + 270) mod 360 for the left side and (sensor + 90) mod
        // 360 for the right; for example, 90 + 270 = 360 gives 0. A side value of 1 with sensor 90
        // expects 90.
        assertEquals(270, orient(c, 0, MTFPJNI.DeviceLandscapeLeft));
        assertEquals(0, orient(c, 90, MTFPJNI.DeviceLandscapeLeft));
        assertEquals(0, orient(c, 270, MTFPJNI.DeviceLandscapeRight));
        assertEquals(90, orient(c, 0, MTFPJNI.DeviceLandscapeRight));
        assertEquals(90, orient(c, 90, 1));
    }
}
