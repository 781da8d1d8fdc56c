/*
 * Draws a circular progress indicator: a background ring, a progress arc that starts at the top,
 * and optional centred text showing either the percentage or a fixed string. applyStyle reads the
 * ring colors, the value, the text settings and the sizes from the bound element's attributes. It
 * then reads layout values from the element's render state and turns padding, border and box
 * shadow into view padding plus extra size in addwidth and addheight. onMeasure combines the
 * Length width and height (percent of parent or pixels) with that extra size to build the measure
 * specs. Progress changes through synchronized setters that call postInvalidate, or steps up
 * gradually in run, and updateComponent posts a restyle and redraw through the handler.
 */
package com.wellebex.mobile.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TableLayout;

import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.embed.Embed;
import com.wellebex.mobile.render.Background;
import com.wellebex.mobile.render.Background9;
import com.wellebex.mobile.render.Border;
import com.wellebex.mobile.render.Font;
import com.wellebex.mobile.render.HexColor;
import com.wellebex.mobile.render.Insets;
import com.wellebex.mobile.render.Length;
import com.wellebex.mobile.render.RenderState;
import com.wellebex.mobile.render.Shadow;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Circular progress bar component bound to a DOM element.
 */
public class RoundProgressBar extends View implements Component, Runnable, Embed {
	private static final String TAG = "RoundProgressBar";

	/** Color of the background ring */
	private int roundColor;
	/** Color of the progress arc */
	private int roundProgressColor;
	/** Color of the percentage text */
	private int textColor;
	/** Whether the text in the middle is drawn */
	private boolean textIsDisplayable;
	/** Size of the text in the middle */
	private float textSize;
	/** Width of the ring */
	private float roundWidth;
	/** Maximum progress */
	private float max = 100.0F;
	/** Current progress */
	private float progress;
	/** Drawing style, STROKE or FILL */
	private int style;
	/**
	 * One Paint is reused for the ring, the text and the arc, so onDraw sets style, color and
	 * stroke width before each shape; the order of those calls decides what each shape looks like.
	 */
	private Paint paint;
	protected Element element;
	protected Background background = null;
	protected Background9 background9 = null;
	protected Insets padding = null;
	protected float[][] bRadiuss = null;
	protected Insets margin = new Insets(0, 0, 0, 0);
	protected Border border = null;
	protected Shadow boxShadow = null;
	/** Font */
	protected Font font = null;
	/** Font color */
	protected HexColor fontColor = null;
	/** Width */
	protected Length width = null;
	/** Height */
	protected Length height = null;

	/**
	 * Size from the last onMeasure, including addwidth or addheight when a Length is set; other
	 * components read it through getRealWidth, as this class does with its parent when sizing by
	 * percent.
	 */
	protected int realWidth = 0;
	protected int realHeight = 0;
	/** Horizontal alignment */
	protected int align = -1;
	/** Vertical alignment */
	protected int valign = -1;
	/**
	 * 1 means visible; applyStyle maps any other value to View.GONE.
	 */
	protected int visibility = 1;
	/** Handler of the main thread */
	private Handler handler = null;
	/**
	 * Horizontal and vertical space taken by the box shadow, computed in applyStyle and added to
	 * the measured size so the content area keeps its requested size.
	 */
	private int addwidth = 0;
	private int addheight = 0;
	/** Text shown instead of the percentage, if set */
	private String completevalue;

	/**
	 * Values for style; style is never assigned in this class, so it keeps the int default 0,
	 * which is STROKE.
	 */
	public static final int STROKE = 0;
	public static final int FILL = 1;

	/**
	 * Thread whose body is run(); constructing it does not start it.
	 */
	Thread t = new Thread(this);

	private Context context;

	public RoundProgressBar(Context context) {
		super(context);
		paint = new Paint();
	}

	/**
	 * Only this constructor stores a handler and context; updateComponent does nothing when
	 * handler is null.
	 */
	public RoundProgressBar(Context context, Handler handler) {
		super(context);
		this.handler = handler;
		this.context = context;
		paint = new Paint();
		Log.e(TAG, "RoundProgressBar create");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The mode is taken from the EXACTLY constant itself, so it is EXACTLY and every spec
		// rebuilt below forces its size.
		int specMode = View.MeasureSpec.getMode(MeasureSpec.EXACTLY);
		int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);
		// Starts from the incoming spec sizes; these stay the reported size when no Length is set.
		this.realWidth = widthSpecSize;
		this.realHeight = heightSpecSize;
		widthSpecSize += addwidth;
		heightSpecSize += addheight;
		RenderState parentState = null;
		Insets parentPadding = null;
		Insets parentBorder = null;
		// Parent insets are fetched only when a parent element exists; the percent branches
		// subtract them only then.
		if (element != null && element.getParentElement() != null) {
			parentState = element.getParentElement().getRenderState();
			parentPadding = parentState.getPaddingInsets();
			parentBorder = parentState.getBorder().insets;
		}
		if (width != null) {
			// percentage of the parent's width
			if (width.lengthType == Length.PERCENT) {
				// Percent sizes need an element with a parent whose view is a Component. Example:
				// parent realWidth 400, margins 10 and 10, parent padding 5 and 5, no border,
				// width 50%: (400 - 30) * 0.5 = 185, then addwidth is added.
				Component parentView = (Component) element.getParentElement().getView();
				if (parentState != null) {
					widthSpecSize = (int) ((parentView.getRealWidth() - this.margin.left - this.margin.right
							- parentPadding.left - parentPadding.right - parentBorder.left - parentBorder.right) * (width.value / 100.0));
				} else {
					widthSpecSize = (int) (parentView.getRealWidth() * (width.value / 100.0));
				}
			}
			// fixed width
			if (width.lengthType == Length.PIXELS) {
				widthSpecSize = width.value;
			}
			// Shadow space is added on top of the requested size because applyStyle puts the same
			// amount into padding.
			widthSpecSize += addwidth;
			this.realWidth = widthSpecSize;
			widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(widthSpecSize, specMode);
		}

		if (height != null) {
			if (height.lengthType == Length.PERCENT) {
				Component parentView = (Component) element.getParentElement().getView();
				if (parentState != null)
					heightSpecSize = (int) ((parentView.getRealHeight() - this.margin.top - this.margin.bottom
							- parentPadding.top - parentPadding.bottom - parentBorder.top - parentBorder.bottom) * (height.value / 100.0));
				else {
					heightSpecSize = (int) (parentView.getRealHeight() * (height.value / 100.0));
				}
			}
			// fixed height
			if (height.lengthType == Length.PIXELS) {
				heightSpecSize = height.value;
			}
			heightSpecSize += addheight;
			this.realHeight = heightSpecSize;
			heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(heightSpecSize, specMode);
		}
		// Hands the rebuilt EXACTLY specs to View, which then uses those sizes as the measured
		// dimensions.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Log.e(TAG, "RoundProgressBar measure");
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A size of 0 means unset; the default is cached in the field, so later width changes keep
		// the first value. Integer division: width 200 gives text 40 and ring width 20.
		if (textSize == 0.0f) {
			textSize = this.getWidth() / 5;
		}
		if (roundWidth == 0.0f) {
			roundWidth = this.getWidth() / 10;
		}
		// The centre uses only the width for both axes, so the circle assumes a square view. With
		// width 200 and ring width 20, radius = 100 - 10 = 90, so the stroke's outer edge touches
		// the view edge.
		int centre = this.getWidth() / 2;
		int radius = (int) (centre - roundWidth / 2);// radius of the ring

		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setAntiAlias(true);

		canvas.drawCircle(centre, centre, radius, paint);

		Log.e("log", centre + "");
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		// Pattern ".00" has no required integer digit: progress 37 of 100 gives "37.00", progress
		// 0 gives ".00".
		String percent = new DecimalFormat(".00").format(progress / max * 100);
		if (textIsDisplayable) {
			// A non-empty completevalue replaces the percentage text.
			if (completevalue != null && !("").equals(completevalue)) {
				float textWidth = paint.measureText(completevalue);
				// x centres the measured text; y puts the baseline half a text size below the
				// centre, which roughly centres the glyphs vertically.
				canvas.drawText(completevalue, centre - textWidth / 2, centre + textSize / 2, paint);
			} else {
				float textWidth = paint.measureText(percent + "%");
				canvas.drawText(percent + "%", centre - textWidth / 2, centre + textSize / 2, paint);
			}
		}

		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundProgressColor);
		// Same radius as the background ring, so the arc is drawn over it.
		RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);

		switch (style) {
		case STROKE: {
			paint.setStyle(Paint.Style.STROKE);
			// -90 degrees is the top; the sweep is proportional, e.g. 25 of 100 sweeps 90 degrees
			// clockwise to the right side.
			canvas.drawArc(oval, -90, 360 * progress / max, false, paint);
			break;
		}
		case FILL: {
			// FILL draws a pie wedge through the centre; nothing is drawn at zero progress.
			paint.setStyle(Paint.Style.FILL_AND_STROKE);

			if (progress != 0)
				canvas.drawArc(oval, -90, 360 * progress / max, true, paint);

			break;
		}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public int getRealWidth() {
		return realWidth;
	}

	@Override
	public int getRealHeight() {
		return realHeight;
	}

	@Override
	public void applyStyle() {
		// Without a bound element nothing is applied.
		if (element != null) {
			try {
				String strAttr = element.getAttribute("roundColor");
				// Each missing or empty attribute falls back to a default color.
				roundColor = (strAttr != null && !"".equals(strAttr)) ? HexColor.decode(strAttr).getRGB() : Color.rgb(237, 237, 237);
				strAttr = element.getAttribute("roundProgressColor");
				roundProgressColor = (strAttr != null && !"".equals(strAttr)) ? HexColor.decode(strAttr).getRGB() : Color.rgb(112, 173, 251);
				strAttr = element.getAttribute("textColor");
				textColor = (strAttr != null && !"".equals(strAttr)) ? HexColor.decode(strAttr).getRGB() : Color.RED;
				strAttr = element.getAttribute("value");
				// The value is assigned directly, bypassing setProgress's clamping and negative
				// check. A NumberFormatException here or below skips the remaining attribute
				// reads, but values already assigned stay.
				progress = (strAttr != null && !"".equals(strAttr)) ? Float.parseFloat(strAttr) : 0;
				strAttr = element.getAttribute("textIsDisplayable");
				// Defaults to true; Boolean.parseBoolean gives false for anything but "true",
				// ignoring case.
				textIsDisplayable = (strAttr != null && !"".equals(strAttr)) ? Boolean.parseBoolean(strAttr) : true;
				completevalue = element.getAttribute("completevalue");
				strAttr = element.getAttribute("textSize");
				if (strAttr != null && !"".equals(strAttr)) {
					// textSize and roundWidth change only when their attribute is present;
					// otherwise they keep their previous value, and 0 lets onDraw pick a default.
					textSize = Float.parseFloat(strAttr);
				}
				strAttr = element.getAttribute("roundWidth");
				if (strAttr != null && !"".equals(strAttr)) {
					roundWidth = Float.parseFloat(strAttr);
				}
			} catch (NumberFormatException nfe) {
				Log.e(TAG, "NumberFormatException-->" + nfe.getMessage());
			}
			// The render state is refreshed before it is read in either branch.
			element.refreshRenderState();
			// Inside a FrameLayout only padding and visibility are applied, and margins are read for
			// a percent size. Alignment, margins and layout params are handled in the other branch.
			if (this.getParent() != null && this.getParent() instanceof FrameLayout) {
				RenderState rs = element.getRenderState();
				this.visibility = rs.getVisibility();
				this.width = rs.getWidth();
				this.height = rs.getHeight();
				this.font = rs.getFont();
				this.fontColor = rs.getColor();
				this.background = rs.getBackground();
				this.background9 = rs.getBackground9();
				this.border = rs.getBorder();
				this.padding = rs.getPaddingInsets();
				this.margin = rs.getMarginInsets();
				this.bRadiuss = rs.getBorderRadius();
				this.boxShadow = rs.getBoxShadow();
				if (visibility == 1)
					setVisibility(View.VISIBLE);
				else
					setVisibility(View.GONE);
				// View padding is the element's padding plus its border insets plus the shadow
				// space; addwidth and addheight are reset so a removed shadow stops adding size.
				int paddingleft = 0;
				int paddingtop = 0;
				int paddingright = 0;
				int paddingbottom = 0;
				this.addwidth = 0;
				this.addheight = 0;
				if (padding != null) {
					paddingleft = padding.left;
					paddingtop = padding.top;
					paddingright = padding.right;
					paddingbottom = padding.bottom;
				}

				if (border != null) {
					paddingleft += border.insets.left;
					paddingtop += border.insets.top;
					paddingright += border.insets.right;
					paddingbottom += border.insets.bottom;
				}

				// extra space on the sides the shadow falls on
				if (this.boxShadow != null) {
					// Half the shadow radius plus the offset goes on the side the offset points
					// to. Example: radius 8 gives 4; offsetY 3 gives pb = 7; offsetX -2 gives pl =
					// 6; so addwidth 6 and addheight 7. A zero offset adds nothing on that axis.
					float radius = this.boxShadow.getRadius() / 2;
					if (radius > 0) {
						float offsetx = this.boxShadow.getOffsetX();
						float offsety = this.boxShadow.getOffsetY();
						int pl = 0;
						int pr = 0;
						int pt = 0;
						int pb = 0;
						if (offsety > 0) {
							if (radius + offsety > 0)
								pb = Math.round((radius + offsety));
						} else if (offsety != 0) {
							if (radius - offsety > 0)
								pt = Math.round((radius - offsety));
						}
						if (offsetx > 0) {
							if (radius + offsetx > 0)
								pr = Math.round((radius + offsetx));
						} else if (offsetx != 0) {
							if (radius - offsetx > 0)
								pl = Math.round((radius - offsetx));
						}
						this.addwidth = pl + pr;
						this.addheight = pt + pb;
						paddingleft += pl;
						paddingtop += pt;
						paddingright += pr;
						paddingbottom += pb;
					}
				}
				setPadding(paddingleft, paddingtop, paddingright, paddingbottom);
				// The render state is released only after every value has been copied into fields.
				rs.release();
			} else {
				// Each call installs fresh WRAP_CONTENT TableLayout params. Gravity and margins
				// are written into lp afterwards, and they end up in the params the view holds
				// because setLayoutParams keeps this same object.
				TableLayout.LayoutParams lp = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
				setLayoutParams(lp);
				RenderState rs = element.getRenderState();
				this.visibility = rs.getVisibility();
				this.align = rs.getAlign();
				this.valign = rs.getVAlign();
				this.width = rs.getWidth();
				this.height = rs.getHeight();
				this.padding = rs.getPaddingInsets();
				this.margin = rs.getMarginInsets();
				this.font = rs.getFont();
				this.fontColor = rs.getColor();
				this.background = rs.getBackground();
				this.background9 = rs.getBackground9();
				this.border = rs.getBorder();
				this.boxShadow = rs.getBoxShadow();
				if (visibility == 1)
					setVisibility(View.VISIBLE);
				else
					setVisibility(View.GONE);
				// Each mask keeps the gravity bits of the other axis, so each axis
				// is replaced without clearing the other. Left, centre and right map to Gravity
				// LEFT, CENTER_HORIZONTAL and RIGHT, and top, middle and bottom map to TOP,
				// CENTER_VERTICAL and BOTTOM.
				int newgravity = lp.gravity;
				if (align == 0)
					newgravity = (newgravity & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.LEFT;
				else if (align == 1)
					newgravity = (newgravity & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.CENTER_HORIZONTAL;
				else if (align == 2)
					newgravity = (newgravity & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.RIGHT;
				if (valign == 0) {
					newgravity = (newgravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP;
				} else if (valign == 1) {
					newgravity = (newgravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.CENTER_VERTICAL;
				} else if (valign == 2) {
					newgravity = (newgravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.BOTTOM;
				}
				lp.gravity = newgravity;
				int paddingleft = 0;
				int paddingtop = 0;
				int paddingright = 0;
				int paddingbottom = 0;
				this.addwidth = 0;
				this.addheight = 0;
				if (padding != null) {
					paddingleft = padding.left;
					paddingtop = padding.top;
					paddingright = padding.right;
					paddingbottom = padding.bottom;
				}

				if (border != null) {
					paddingleft += border.insets.left;
					paddingtop += border.insets.top;
					paddingright += border.insets.right;
					paddingbottom += border.insets.bottom;
				}

				// extra space on the sides the shadow falls on
				if (this.boxShadow != null) {
					float radius = this.boxShadow.getRadius() / 2;
					if (radius > 0) {
						float offsetx = this.boxShadow.getOffsetX();
						float offsety = this.boxShadow.getOffsetY();
						int pl = 0;
						int pr = 0;
						int pt = 0;
						int pb = 0;
						if (offsety > 0) {
							if (radius + offsety > 0)
								pb = Math.round((radius + offsety));
						} else if (offsety != 0) {
							if (radius - offsety > 0)
								pt = Math.round((radius - offsety));
						}
						if (offsetx > 0) {
							if (radius + offsetx > 0)
								pr = Math.round((radius + offsetx));
						} else if (offsetx != 0) {
							if (radius - offsetx > 0)
								pl = Math.round((radius - offsetx));
						}
						this.addwidth = pl + pr;
						this.addheight = pt + pb;
						paddingleft += pl;
						paddingtop += pt;
						paddingright += pr;
						paddingbottom += pb;
					}
				}
				setPadding(paddingleft, paddingtop, paddingright, paddingbottom);

				// Margins from the render state become layout margins only in this branch.
				if (margin != null) {
					lp.leftMargin = margin.left;
					lp.topMargin = margin.top;
					lp.rightMargin = margin.right;
					lp.bottomMargin = margin.bottom;
				}
				rs.release();
			}
		}
	}

	@Override
	public Element getBindedElement() {
		return this.element;
	}

	@Override
	public void updateComponent() {
		// Posting runs applyStyle and invalidate on the handler's thread. Nothing happens without
		// a handler or a bound element.
		if (handler != null) {
			if (element != null)
				handler.post(new Runnable() {
					@Override
					public void run() {
						applyStyle();
						invalidate();
					}
				});
		}
	}

	@Override
	public void initComponent(Context context) {

	}

	@Override
	public void bindElement(Element e) {
		// The view is bound to the element before applyStyle, which reads the element's render
		// state; onload comes last, after styling.
		this.element = e;
		this.element.bindView(this);

		initComponent(getContext());

		applyStyle();

		this.element.onload();
	}

	@Override
	public void unbindElement() {
		// With element null, applyStyle and updateComponent do nothing until bindElement is called
		// again.
		element = null;
		releaseResouces();
	}

	@Override
	public void releaseResouces() {
		margin = null;
		padding = null;
		border = null;
		font = null;
		fontColor = null;
		width = null;
		height = null;
	}

	@Override
	public void destoryComponent() {

	}

	private float realprogress;

	/** Animates the progress up to realprogress in steps of 4. */
	@Override
	public void run() {
		// i goes 0, 4, 8 and so on, with a 100 ms pause per step, until it reaches realprogress or
		// passes 100; the final call sets the exact value. For example, realprogress 10 shows 0,
		// 4, 8, then 10. A negative realprogress skips the loop, and then setProgress throws.
		float i = 0;
		while (i <= 100 && i < realprogress) {
			setProgress(i);
			i += 4;
			System.out.println(i);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
		}
		setProgress(realprogress);
	}

	@Override
	public ArrayList<Element> getEmbedParams() {
		// Always null; callers must handle a null list.
		return null;
	}

	/** Returns the maximum progress */
	public synchronized float getMax() {
		return max;
	}

	/** Sets the maximum progress; thread-safe */
	public synchronized void setMax(int max) {
		// Zero is accepted; onDraw divides by max.
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	/** Returns the current progress */
	public synchronized float getProgress() {
		return progress;
	}

	/** Sets the progress, clamped to max; thread-safe */
	public synchronized void setProgress(float progress) {
		// Negative values throw; values above max are clamped to max. The check below then always
		// holds, so every accepted call stores the value and calls postInvalidate, which can be
		// used from a thread other than the UI thread, such as the one running run().
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		if (progress > max) {
			progress = max;
		}
		if (progress <= max) {
			this.progress = progress;
			postInvalidate();
		}

	}

}
