/*
 * Loading indicator that draws the progressicon drawable through a pie-shaped clip. The sweep
 * grows by 10 degrees each frame, revealing the icon clockwise from the 3 o'clock direction before
 * starting again. Each draw schedules the next one with postInvalidateDelayed, every 20 ms, or
 * every 30 ms before Jelly Bean.
 */
package com.wellebex.mobile.ui.plus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.wellebex.mobile.jfm.R;
import com.wellebex.mobile.tool.ActivityStore;

public class MyProgress extends View {

	Drawable dbDrawable;
	private int angel = 0;
	private int width;
	private int delay = 20;

	public MyProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		dbDrawable = context.getResources().getDrawable(R.drawable.progressicon);
		angel = 0;
		// The icon is a square 100 dp on each side, placed at the current scroll origin.
		width = ActivityStore.dip2px(100);
		dbDrawable.setBounds(getScrollX(), getScrollY(), getScrollX() + width, getScrollY() + width);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			delay = 30;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public void draw(Canvas canvas) {
		// angel steps through 10, 20, up to 350, and 360 resets it to 0, so one full cycle is 36
		// frames (about 720 ms at 20 ms).
		angel += 10;
		if (angel >= 360) {
			angel = 0;
		}
		// save and restore keep the sector clip from affecting anything drawn after this view.
		canvas.save();
		getSectorClip(canvas, getScrollX() + width / 2, getScrollY() + width / 2, width / 2, 0, angel);
		dbDrawable.draw(canvas);
		super.draw(canvas);
		canvas.restore();
		postInvalidateDelayed(delay);
	}

	/**
	 * 扇形剪切板用于遮罩
	 * 
	 * @param canvas
	 * @param center_X
	 * @param center_Y
	 * @param r
	 * @param startAngle
	 * @param sweepAngle
	 */
	private void getSectorClip(Canvas canvas, float center_X, float center_Y, float r, float startAngle, float sweepAngle) {
		// The path is a triangle from the center to the circle points at startAngle and
		// sweepAngle, plus the arc from startAngle over sweepAngle. With startAngle 0 and a sweep
		// of 90, it covers the lower-right quarter of the circle.
		Path path = new Path();
		path.moveTo(center_X, center_Y);
		path.lineTo((float) (center_X + r * Math.cos(startAngle * Math.PI / 180)), (float) (center_Y + r * Math.sin(startAngle * Math.PI / 180)));
		path.lineTo((float) (center_X + r * Math.cos(sweepAngle * Math.PI / 180)), (float) (center_Y + r * Math.sin(sweepAngle * Math.PI / 180)));
		path.close();
		RectF rectF = new RectF(center_X - r, center_Y - r, center_X + r, center_Y + r);
		path.addArc(rectF, startAngle, sweepAngle);
		canvas.clipPath(path);
	}

}
