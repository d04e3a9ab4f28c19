/*
 * Shows a full-screen layer that either scans a QR code with the back camera or displays a
 * generated one, and reports results to native code. For scanning, startDecode opens the camera,
 * sizes the preview and registers for surface events. surfaceCreated then attaches the preview and
 * starts a timer that requests autofocus. Each onAutoFocus grabs one preview frame and decodes it.
 * A result is passed to onCompleteDecode and scanning is torn down with endDecode. startEncode
 * renders given bytes as a QR bitmap instead. Positions and sizes from callers are in a 1136×640
 * design space and are multiplied by scale. A press outside the preview cancels, which also
 * notifies native code.
 */
package jp.co.melvinor.mhssfen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class MTFPQRCodeView extends RelativeLayout implements Camera.AutoFocusCallback, SurfaceHolder.Callback, View.OnTouchListener {
    /**
     * Set in startDecode and read by the preview callback as the frame's dimensions.
     */
    private Camera.Size previewSize;

	private Activity activity;
	private View layout;
	private RelativeLayout inputLayout;
	private Camera camera;
	private SurfaceView previewView;
	private Timer decodeTimer;
	private RelativeLayout outputLayout;
	
	/**
	 * The smaller of the two axis ratios between the callback view and the design size. For
	 * example, a 2272×1280 view gives min(2.0, 2.0) = 2.0, and a 1136×1280 view gives min(1.0,
	 * 2.0) = 1.0.
	 */
	private float scale = 1.0f;
    private final float designWidth = 1136.0f;
    private final float designHeight = 640.0f;
	
	/**
	 * Implemented in native code: called with the decoded bytes and their length, or when the user
	 * cancels.
	 */
	public native static void onCompleteDecode(byte[] data, int size);
	public native static void onCancelDecode();
	
	private byte[] frameData = null;
	
	public MTFPQRCodeView(Context context, View callbackView) {
		super(context);
		activity 	= (Activity)context;

        // Reads the callback view's size at construction time, so that view must already be laid
        // out.
        scale = Math.min(callbackView.getWidth()/designWidth, callbackView.getHeight()/designHeight);
		this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		// レイアウトデータをロード
		try {
			LayoutInflater inflater = activity.getLayoutInflater();
			layout = inflater.inflate(R.layout.qrcode, this, false);
			inputLayout = (RelativeLayout)layout.findViewById(R.id.qr_input);
			outputLayout = (RelativeLayout)layout.findViewById(R.id.qr_output);
		} catch(Exception e) {
			Log.e("MTFPQRCodeView","Layout Error!.");
			e.printStackTrace();
		}
		
		// Presses on the input layer outside the preview reach onTouch and cancel.
		inputLayout.setOnTouchListener(this);
		
		// レイアウトデータを親にセットする
		addView(layout);
	}

	/**
	 * Returns the index of the first back-facing camera, or 0 when none is found.
	 */
	private int getBackCameraId() {
        for(int i=0, l=Camera.getNumberOfCameras(); i<l; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if(info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return 0;
    }
    /**
     * Only the two landscape values are mapped; any other value leaves the display orientation as
     * it was.
     */
    public void setOrientation(int deviceOrientation) {
    	if (deviceOrientation == MTFPJNI.DeviceLandscapeLeft) {
    		applyDisplayOrientation(0);
    	} else if (deviceOrientation == MTFPJNI.DeviceLandscapeRight) {
    		applyDisplayOrientation(180);
    	}
    }
	/**
	 * Skipped when no camera is open. For example, a sensor orientation of 90 gives (90 − 90 + 0 +
	 * 360) % 360 = 0 for degrees 0 and 180 for degrees 180. The added 360 keeps the sum
	 * non-negative when the sensor orientation is 0.
	 */
	private void applyDisplayOrientation(int degrees) {
        if (camera != null) {
            try {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(getBackCameraId(), info);
                int result = (info.orientation - 90 + degrees + 360) % 360;
                camera.setDisplayOrientation(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
	/**
	 * Detaches the listeners and stops the timer before releasing the camera, so that no further
	 * autofocus is scheduled against it.
	 */
	public void endDecode() {
		if (previewView != null) {
            previewView.setOnTouchListener(null);
			previewView.getHolder().removeCallback(this);
        }
    	if (decodeTimer != null) {
    		decodeTimer.cancel();
    		decodeTimer = null;
    	}	
		// Holds the same lock as the timer task, so the camera is not released in the middle of
		// its autofocus call.
		synchronized (this) {
			if (camera != null) {
				camera.release();
				camera = null;
			}
		}
    	inputLayout.setVisibility(GONE);
	}
	public void endEncode() {
		outputLayout.setVisibility(GONE);
	}
	/**
	 * Tears down both modes before telling native code the operation was cancelled.
	 */
	public void cancel() {
		endDecode();
		endEncode();
		MTFPQRCodeView.onCancelDecode();
	}
	
	 /**
	  * Returns the first BYTE_SEGMENTS entry of a QR result, or null when nothing is found, the
	  * result has no byte segments or decoding throws.
	  */
	 public static byte[] decode(Bitmap bitmap) {
		int width 		= bitmap.getWidth();
		int height 		= bitmap.getHeight();
		int[] pixels 	= new int[width * height];
		// Copies the bitmap's ARGB pixels row by row into a width×height array for the luminance
		// source.
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));

		Reader reader = new QRCodeReader();
		Result result = null;
		try {
			Hashtable<DecodeHintType,Object> hin	= new Hashtable<DecodeHintType, Object>();
			// Restricts the reader to QR codes and asks it to spend more time searching.
			hin.put(DecodeHintType.POSSIBLE_FORMATS, BarcodeFormat.QR_CODE);
			hin.put(DecodeHintType.TRY_HARDER, true);
			result = reader.decode(binaryBitmap,hin);
		} catch(Exception e) {
			e.printStackTrace();
		}
		if(result != null) {
			ArrayList<byte[]> bs = (ArrayList<byte[]>)result.getResultMetadata().get(ResultMetadataType.BYTE_SEGMENTS);
			// A code of numeric or alphanumeric segments alone has no byte segments.
			return (bs != null ? bs.get(0) : null);
		} else {
			return(null);
		}
	 }
	
	 /**
	  * Decodes a camera preview frame. The luminance source reads the first width×height bytes as
	  * the luminance plane, which is how the camera's default NV21 preview layout begins. It
	  * returns the first byte segment or null, just as the bitmap version does.
	  */
	 public static byte[] decode(byte[] buff, int width, int height) {
		PlanarYUVLuminanceSource source		= new PlanarYUVLuminanceSource(buff, width, height, 0, 0, width, height, false);
		BinaryBitmap binaryBitmap 	= new BinaryBitmap(new HybridBinarizer(source));

		Reader reader = new QRCodeReader();
		Result result = null;
		try {
			Hashtable<DecodeHintType,Object> hin	= new Hashtable<DecodeHintType, Object>();
					hin.put(DecodeHintType.POSSIBLE_FORMATS, BarcodeFormat.QR_CODE);
				    hin.put(DecodeHintType.TRY_HARDER, true);
			result = reader.decode(binaryBitmap,hin);
		} catch(Exception e) {
			e.printStackTrace();
		}
		if(result != null) {
			ArrayList<byte[]> bs = (ArrayList<byte[]>)result.getResultMetadata().get(ResultMetadataType.BYTE_SEGMENTS);
			// A code of numeric or alphanumeric segments alone has no byte segments.
			return (bs != null ? bs.get(0) : null);
		} else {
			return(null);
		}
	}
	
	public void startDecode(int x, int y, int width, int height) {
    	// Offsets and sizes are converted from design units to pixels; for example, x = 100 at
    	// scale 1.5 gives px = 150.
    	int px = (int)(x * scale);
    	int py = (int)(y * scale);
        width = (int)(width * scale);
        height = (int)(height * scale);
    	int cameraId = getBackCameraId();
        try {
            // If the camera cannot be opened it stays null, and the layout is still shown without
            // a preview.
            camera = Camera.open(cameraId);
        } catch(Exception e) {
            camera = null;
        }
        setOrientation(((MTFPActivity)activity).getScreenOrientation());
        previewView = (SurfaceView)layout.findViewById(R.id.input_preview);
		previewView.setOnTouchListener(this);
		SurfaceHolder holder = previewView.getHolder();
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            // Takes the first size the camera lists as supported.
            previewSize = params.getSupportedPreviewSizes().get(0);
            params.setPreviewSize(previewSize.width, previewSize.height);
            camera.setParameters(params);
            // Keeps the preview's aspect ratio at the requested height. For example, a 1920×1080
            // preview at height 300 gives a width of 1920 × 300 / 1080 = 533.
            holder.setFixedSize(previewSize.width * height / previewSize.height, height);
            RelativeLayout previewLayout = (RelativeLayout)layout.findViewById(R.id.input_preview_container);
            // A positive offset becomes left or top padding of twice its size, a negative one
            // becomes right or bottom padding. For example, px = −30 gives a right padding of 60.
            previewLayout.setPadding((px>0?px*2:0), (py>0?py*2:0), (px<0?px*-2:0), (py<0?py*-2:0));
        }
        holder.setFormat(PixelFormat.TRANSLUCENT);
		// Registered last, so surface events find the camera and previewSize already set.
		holder.addCallback(this);
        inputLayout.setVisibility(VISIBLE);
		outputLayout.setVisibility(GONE);
	}
	public void startEncode(byte[] bytes, int mode, int x, int y, int width, int height) {
	    int px = (int)(x * scale);
		int py = (int)(y * scale);
		width  = (int)(width * scale);
		height = (int)(height * scale);
		outputLayout.setPadding((px>0?px*2:0), (py>0?py*2:0), (px<0?px*-2:0), (py<0?py*-2:0));
	    final Hashtable<EncodeHintType, Object> hintMap = new Hashtable<EncodeHintType, Object>();
		// Modes 0 to 3 select error-correction levels L, M, Q and H; any other value sets no
		// level.
		hintMap.put(EncodeHintType.MARGIN, 1); // 周囲のマージンを1に設定
		switch(mode) {
		case 0: { hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L); } break;
		case 1: { hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M); } break;
		case 2: { hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.Q); } break;
		case 3: { hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H); } break;
		}
		// The bytes go in as ISO-8859-1 text, one character each, so the code holds them unchanged.
		hintMap.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
	    QRCodeWriter qrCodeWriter = new QRCodeWriter();
	    BitMatrix devBitMatrix = null;
	    try {
	    	// If encoding throws, the matrix stays null, and the output layer is still made
	    	// visible below without a new image.
	    	devBitMatrix = qrCodeWriter.encode(new String(bytes, StandardCharsets.ISO_8859_1), BarcodeFormat.QR_CODE, width, height, hintMap);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    if (devBitMatrix != null) {
		    Bitmap outputBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		    // Copies the matrix into the bitmap one pixel at a time, set modules black and the
		    // rest white.
		    for (int positionX = 0; positionX < width; ++positionX) {
			    for (int positionY = 0; positionY < height; ++positionY) {
			    	outputBmp.setPixel(positionX, positionY, devBitMatrix.get(positionX, positionY) ? Color.BLACK : Color.WHITE);
			    }
		    }
		    ImageView outputView = (ImageView)layout.findViewById(R.id.output_preview);
		    outputView.setImageBitmap(outputBmp);
	    }
	    inputLayout.setVisibility(GONE);
	    outputLayout.setVisibility(VISIBLE);
	}
	@Override
	public void onAutoFocus(boolean result, Camera camera) {
		if (this.camera != null) {
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] bytes, Camera c) {
					// Runs for one frame only. When nothing decodes, the next timer tick triggers
					// another autofocus and another attempt.
					byte[] _bytes = decode(bytes, previewSize.width, previewSize.height);
					if(_bytes != null) {
						onCompleteDecode(_bytes, _bytes.length);
						endDecode();
					}
				}
			});
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches on the preview are consumed so they do not cancel; a press anywhere else on the
		// input layer cancels.
		if (v == previewView) return true;	
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			this.cancel();
		}
		return false;
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.d("QRCodeReader", "[QR] surfaceChanged");
        if (camera != null) {
            // Preview starts only once the surface has its size, and is skipped if the camera
            // failed to open.
            camera.startPreview();
        }
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d("QRCodeReader", "[QR] surfaceCreated");
        try {
        	// With no open camera this call throws, and the catch leaves no timer running.
        	camera.setPreviewDisplay(holder);
        	decodeTimer = new Timer();
        	// First autofocus runs after 1 second, then every 4 seconds on the timer's own thread.
        	decodeTimer.schedule(
    			new TimerTask() {
    				@Override
    				public void run() {
    					// endDecode may release the camera on another thread at any time.
    					synchronized (MTFPQRCodeView.this) {
    						if (camera != null) {
    							camera.autoFocus(MTFPQRCodeView.this);
    						}
    					}
    				}
    			},
    			1000,
    			4000
        	);
        } catch (Exception e) {
        	e.printStackTrace();
        }
		
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d("QRCodeReader", "[QR] surfaceDestroyed");
		// Stops the timer and the preview but keeps the camera open; only endDecode releases it.
		if (decodeTimer != null) {
    		decodeTimer.cancel();
    		decodeTimer = null;
    	}
		if (camera != null) {
			camera.stopPreview();
		}
	}
}
