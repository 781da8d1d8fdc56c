package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the simple-crop-image library's CropImage screen. Instead of letting the user drag
 * a crop box it takes the largest centred box of the asked aspect (extras "aspectX", "aspectY";
 * none keeps the whole image), writes the crop back over the file at extra "image-path" (PNG for
 * a .png name, else JPEG) and returns RESULT_OK with "image-path". An unreadable or unwritable
 * file gives RESULT_CANCELED.
 */
public class CropImage extends Activity {
	public static final String IMAGE_PATH = "image-path";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		String path = getIntent().getStringExtra(IMAGE_PATH);
		Bitmap src = path == null ? null : BitmapFactory.decodeFile(path);
		if (src != null) {
			// Only aspectX and aspectY shape the crop; the library's CropImage also reads outputX,
			// outputY and scale to resize the result, which this stub ignores.
			int aspectX = getIntent().getIntExtra("aspectX", 0);
			int aspectY = getIntent().getIntExtra("aspectY", 0);
			int w = src.getWidth();
			int h = src.getHeight();
			if (aspectX > 0 && aspectY > 0) {
				if ((long) w * aspectY > (long) h * aspectX) {
					w = h * aspectX / aspectY;
				} else {
					h = w * aspectY / aspectX;
				}
			}
			Bitmap crop = Bitmap.createBitmap(src, (src.getWidth() - w) / 2,
					(src.getHeight() - h) / 2, w, h);
			Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
					? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			try (FileOutputStream out = new FileOutputStream(path)) {
				crop.compress(format, 90, out);
				setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, path));
			} catch (IOException e) {
				// left RESULT_CANCELED
			}
		}
		finish();
	}
}
