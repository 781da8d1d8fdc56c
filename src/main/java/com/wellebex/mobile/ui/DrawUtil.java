/*
 * Three paint routines, called by Box and CBox from dispatchDraw, share one layout. box gives the
 * view's rectangle less the room from shadowRoom, and shape turns that rectangle into a rounded
 * path when radii are set. Box.applyBox feeds the same shadowRoom into the padding, so the painted
 * boxes and the placement of children agree.
 */
package com.wellebex.mobile.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

import com.wellebex.mobile.render.Background;
import com.wellebex.mobile.render.Background9;
import com.wellebex.mobile.render.Border;
import com.wellebex.mobile.render.Insets;
import com.wellebex.mobile.render.Shadow;

/**
 * Paints a component's style boxes. The box is the view's visible area (scroll offset included)
 * less the room the shadow takes, which components add to their padding the same way. radii are
 * {rx, ry} of the top-left, top-right, bottom-right and bottom-left corners. A null style, image or
 * colour paints nothing; bitmaps are shared and never recycled here.
 */
public final class DrawUtil {
	/**
	 * Room the shadow needs on each side (left, top, right, bottom): half the blur radius plus the
	 * offset, only on the side the offset points to, as the components compute their padding.
	 */
	static int[] shadowRoom(Shadow shadow) {
		int[] room = new int[4];
		if (shadow != null) {
			// Example: radius 8 with offset (3, -2) gives half 4, a right room of 7 and a top room
			// of 6, with left and bottom at 0. No blur, or a zero offset on an axis, adds no room
			// on that axis.
			float half = shadow.getRadius() / 2;
			if (half > 0) {
				float x = shadow.getOffsetX();
				float y = shadow.getOffsetY();
				if (x > 0) {
					room[2] = Math.round(half + x);
				} else if (x < 0) {
					room[0] = Math.round(half - x);
				}
				if (y > 0) {
					room[3] = Math.round(half + y);
				} else if (y < 0) {
					room[1] = Math.round(half - y);
				}
			}
		}
		return room;
	}

	private static RectF box(View view, Shadow shadow) {
		int[] room = shadowRoom(shadow);
		float left = view.getScrollX();
		float top = view.getScrollY();
		// The scroll offset is added because the canvas is shifted by the scroll; this keeps the
		// boxes over the visible area rather than moving with scrolled content.
		return new RectF(left + room[0], top + room[1], left + view.getWidth() - room[2],
				top + view.getHeight() - room[3]);
	}

	private static Path shape(RectF rect, float[][] radius) {
		Path path = new Path();
		float[] r = new float[8];
		for (int i = 0; i < 4; i++) {
			// Negative radii become 0, which drawBorder relies on when a border is wider than its
			// corner. radius must have four rows of two values.
			r[2 * i] = Math.max(0, radius[i][0]);
			r[2 * i + 1] = Math.max(0, radius[i][1]);
		}
		path.addRoundRect(rect, r, Path.Direction.CW);
		return path;
	}

	/** The background colour (with the shadow under it), then the image as its repeat says. */
	public static void drawBackground(View view, Background background, Canvas canvas,
			float[][] radius, Shadow shadow) {
		if (background == null) {
			return;
		}
		RectF rect = box(view, shadow);
		if (rect.width() <= 0 || rect.height() <= 0) {
			return;
		}
		Path path = radius == null ? null : shape(rect, radius);
		if (background.backgroundColor != null) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(background.backgroundColor.getRGB());
			// The shadow layer is set only on the colour fill, so a background without a colour
			// draws no shadow.
			if (shadow != null && shadow.getRadius() > 0) {
				paint.setShadowLayer(shadow.getRadius() / 2, shadow.getOffsetX(),
						shadow.getOffsetY(), shadow.getColor());
			}
			if (path != null) {
				canvas.drawPath(path, paint);
			} else {
				canvas.drawRect(rect, paint);
			}
		}
		Bitmap image = background.image;
		if (image != null && !image.isRecycled()) {
			// 0 repeat, 1 no-repeat, 2 repeat-x, 3 repeat-y; tiles start at the box's top-left.
			int repeat = background.repeat;
			// Repeated axes fill the box; the other axes stop after one image. Example: a 300-wide
			// box with a 100-wide no-repeat image draws only 100 px, starting at the box's left.
			float right = repeat == 0 || repeat == 2 ? rect.right
					: Math.min(rect.right, rect.left + image.getWidth());
			float bottom = repeat == 0 || repeat == 3 ? rect.bottom
					: Math.min(rect.bottom, rect.top + image.getHeight());
			BitmapShader tiles = new BitmapShader(image, Shader.TileMode.REPEAT,
					Shader.TileMode.REPEAT);
			Matrix matrix = new Matrix();
			// Without this shift the tiles would line up with the canvas origin instead of with
			// the box.
			matrix.setTranslate(rect.left, rect.top);
			tiles.setLocalMatrix(matrix);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			paint.setShader(tiles);
			// save and restore keep the clip from reaching the border and the children drawn
			// afterwards.
			canvas.save();
			if (path != null) {
				canvas.clipPath(path);
			}
			canvas.drawRect(rect.left, rect.top, right, bottom, paint);
			canvas.restore();
		}
	}

	/**
	 * The nine-slice image over the whole box: corners as they are (shrunk when the box is smaller
	 * than two of them), edges stretched along their side, the centre both ways.
	 */
	public static void drawBackground9(View view, Background9 background9, Canvas canvas,
			float[][] radius, Shadow shadow) {
		if (background9 == null || background9.image == null || background9.image.isRecycled()) {
			return;
		}
		Bitmap image = background9.image;
		RectF rect = box(view, shadow);
		if (rect.width() <= 0 || rect.height() <= 0) {
			return;
		}
		Insets in = background9.insets;
		int w = image.getWidth();
		int h = image.getHeight();
		int[] sx = { 0, in.left, w - in.right, w };
		int[] sy = { 0, in.top, h - in.bottom, h };
		// The corners shrink by one factor when the box is narrower than both insets together;
		// Math.max(1, …) avoids dividing by zero when there are no insets. Example: insets of 10
		// and 10 in a 15-wide box give 0.75, so each corner is 7.5 wide and the middle column
		// vanishes.
		float fx = Math.min(1f, rect.width() / Math.max(1, in.left + in.right));
		float fy = Math.min(1f, rect.height() / Math.max(1, in.top + in.bottom));
		float[] dx = { rect.left, rect.left + in.left * fx, rect.right - in.right * fx, rect.right };
		float[] dy = { rect.top, rect.top + in.top * fy, rect.bottom - in.bottom * fy, rect.bottom };
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		canvas.save();
		if (radius != null) {
			canvas.clipPath(shape(rect, radius));
		}
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				// Slices of zero size, in the image or in the box, are skipped; this covers a 0
				// inset and a collapsed middle.
				if (sx[i + 1] > sx[i] && sy[j + 1] > sy[j] && dx[i + 1] > dx[i]
						&& dy[j + 1] > dy[j]) {
					canvas.drawBitmap(image, new Rect(sx[i], sy[j], sx[i + 1], sy[j + 1]),
							new RectF(dx[i], dy[j], dx[i + 1], dy[j + 1]), paint);
				}
			}
		}
		canvas.restore();
	}

	/** The border ring inside the box, each side as wide as its inset; black without a colour. */
	public static void drawBorder(View view, Border border, Canvas canvas, float[][] radius,
			Shadow shadow) {
		if (border == null) {
			return;
		}
		Insets in = border.insets;
		if (in.left <= 0 && in.top <= 0 && in.right <= 0 && in.bottom <= 0) {
			return;
		}
		RectF outer = box(view, shadow);
		RectF inner = new RectF(outer.left + in.left, outer.top + in.top, outer.right - in.right,
				outer.bottom - in.bottom);
		Path path = new Path();
		// Even-odd filling turns the inner shape into a hole, leaving only the ring. When the
		// borders meet or overlap, the inner shape is left out and the whole box is filled.
		path.setFillType(Path.FillType.EVEN_ODD);
		if (radius == null) {
			path.addRect(outer, Path.Direction.CW);
			if (inner.width() > 0 && inner.height() > 0) {
				path.addRect(inner, Path.Direction.CW);
			}
		} else {
			path.addPath(shape(outer, radius));
			if (inner.width() > 0 && inner.height() > 0) {
				// Inner corners shrink by the widths of the sides that meet there.
				int[] sideX = { in.left, in.right, in.right, in.left };
				int[] sideY = { in.top, in.top, in.bottom, in.bottom };
				float[][] innerRadius = new float[4][2];
				for (int i = 0; i < 4; i++) {
					innerRadius[i][0] = radius[i][0] - sideX[i];
					innerRadius[i][1] = radius[i][1] - sideY[i];
				}
				path.addPath(shape(inner, innerRadius));
			}
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(border.color != null ? border.color.getRGB() : Color.BLACK);
		canvas.drawPath(path, paint);
	}
}
