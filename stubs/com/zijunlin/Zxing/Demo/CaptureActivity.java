package com.zijunlin.Zxing.Demo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.wellebex.mobile.hsbrowser.HSBrowserApplication;
import com.wellebex.mobile.tool.Constant;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the ZXing demo's CaptureActivity, the QR/barcode scan screen. A camera is a device
 * this machine lacks, so the frame it scans is the image file named by the system property
 * {@value #IMAGE_PROPERTY}; it is decoded with ZXing core. The text goes back the two ways the
 * callers expect: started with extra "ScanView", as RESULT_OK with extra "barcode"; otherwise as
 * message {@link Constant#SCAN_SUCCESS} to the ScriptExecutor the application holds. When no code
 * is found the screen closes with RESULT_CANCELED and sends nothing.
 */
public class CaptureActivity extends Activity {
	public static final String IMAGE_PROPERTY = "stub.capture.image";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = decode(System.getProperty(IMAGE_PROPERTY));
		if (text == null) {
			setResult(RESULT_CANCELED);
		} else if (getIntent().getBooleanExtra("ScanView", false)) {
			setResult(RESULT_OK, new Intent().putExtra("barcode", text));
		} else {
			((HSBrowserApplication) getApplication()).getScriptExecutor().getTranslateHander()
					.obtainMessage(Constant.SCAN_SUCCESS, text).sendToTarget();
		}
		finish();
	}

	/** The text of the code in the image file at path, or null when there is none. */
	private static String decode(String path) {
		Bitmap frame = path == null ? null : BitmapFactory.decodeFile(path);
		if (frame == null)
			return null;
		int w = frame.getWidth();
		int h = frame.getHeight();
		int[] pixels = new int[w * h];
		frame.getPixels(pixels, 0, w, 0, 0, w, h);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(w, h, pixels))), hints).getText();
		} catch (NotFoundException e) {
			return null;
		}
	}
}
