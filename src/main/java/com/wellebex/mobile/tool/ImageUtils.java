/*
 * Image helpers that keep no state between calls. The degree from getBitmapDegree is in the form
 * rotateBitmapByDegree takes. getImageFrompath decodes in two passes through decode, reading the
 * bounds first and then the pixels. saveImage delegates to saveImageToSD. Only the intermediate
 * bitmap in getImageFrompath is ever recycled here.
 */
package com.wellebex.mobile.tool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Photo helpers: EXIF rotation, sized decoding of files and assets, watermarks and JPEG saving.
 */
public final class ImageUtils {

	/** The EXIF orientation as 0, 90, 180 or 270 degrees; 0 when it cannot be read. */
	public static int getBitmapDegree(String path) {
		try {
			// ExifInterface throws IOException when the file cannot be opened. That case gives 0,
			// as does any orientation other than the three plain rotations, including the flipped
			// ones.
			int orientation = new ExifInterface(path).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/** A new bitmap turned clockwise by degree; the source is left as it is. */
	public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
				true);
	}

	/**
	 * Decodes a file, or an asset when path starts with "assets://", subsampled by a power of two
	 * while the image stays at least width x height (0 = no bound on that side). With scale true
	 * (thumbnails) the result is then scaled down, keeping its aspect, to fit width x height.
	 * config null means the default. Returns null when the file cannot be read or decoded.
	 */
	public static Bitmap getImageFrompath(Context context, String path, int width, int height,
			Bitmap.Config config, boolean scale) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the dimensions, so no pixels are allocated. A stream that
			// is not an image leaves outWidth or outHeight at 0 or below, and the method returns
			// null.
			opts.inJustDecodeBounds = true;
			decode(context, path, opts);
			if (opts.outWidth <= 0 || opts.outHeight <= 0) {
				return null;
			}
			int sample = 1;
			// Doubles the sample while the next halving still meets every bound that is set; the
			// last clause ends the loop when both bounds are 0. Example: a 4000 x 3000 image with
			// width 1000 and height 0 goes 1, 2, 4, and stops because 4000 / 8 = 500 < 1000, so it
			// decodes at 1000 x 750.
			while ((width <= 0 || opts.outWidth / (sample * 2) >= width)
					&& (height <= 0 || opts.outHeight / (sample * 2) >= height)
					&& (width > 0 || height > 0)) {
				sample *= 2;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sample;
			if (config != null) {
				opts.inPreferredConfig = config;
			}
			Bitmap bitmap = decode(context, path, opts);
			if (bitmap == null || !scale) {
				return bitmap;
			}
			// Only ever shrinks: the ratio starts at 1 and takes the tighter bound. Example: a
			// 1000 x 750 decode with bounds 200 x 200 gives min(0.2, 0.267) = 0.2, so the result
			// is 200 x 150.
			float ratio = 1f;
			if (width > 0) {
				ratio = Math.min(ratio, (float) width / bitmap.getWidth());
			}
			if (height > 0) {
				ratio = Math.min(ratio, (float) height / bitmap.getHeight());
			}
			if (ratio >= 1f) {
				return bitmap;
			}
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
					Math.max(1, Math.round(bitmap.getWidth() * ratio)),
					Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
			// createScaledBitmap can return the same object, and that one must not be recycled.
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			return scaled;
		} catch (IOException e) {
			return null;
		}
	}

	private static Bitmap decode(Context context, String path, BitmapFactory.Options opts)
			throws IOException {
		InputStream in = FileUtils.getInputStream(context, path);
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
	}

	/** A new bitmap: src with mark drawn over it at (x, y). The inputs are left as they are. */
	public static Bitmap getWithWaterPrintedImage(Bitmap src, Bitmap mark, int x, int y) {
		// The output takes src's size, so any part of mark past its edges is cut off; ARGB_8888
		// keeps the alpha of both inputs.
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawBitmap(src, 0, 0, null);
		canvas.drawBitmap(mark, x, y, null);
		return out;
	}

	/** Saves the bitmap as a JPEG at full quality. */
	public static void saveImage(Context context, String path, Bitmap bitmap) throws IOException {
		saveImageToSD(context, path, bitmap, 100);
	}

	/** Saves the bitmap as a JPEG at quality (0-100), creating missing parent folders. */
	public static void saveImageToSD(Context context, String path, Bitmap bitmap, int quality)
			throws IOException {
		File file = new File(path);
		File dir = file.getParentFile();
		// isDirectory is checked first because mkdirs returns false for a folder that already
		// exists. A path with no parent folder skips this step.
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		OutputStream out = new FileOutputStream(file);
		try {
			// compress reports failure by returning false, not by throwing, so the false result is
			// turned into an IOException; the stream still closes in finally.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
				throw new IOException("cannot encode " + path);
			}
		} finally {
			out.close();
		}
	}

	/** The file path behind a gallery Uri (file or media content Uri); null if none is known. */
	public static String getPath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		// A content Uri is asked for the MediaStore DATA column. A null cursor means the provider
		// could not be queried, and an empty cursor also gives null.
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
