/*
 * Slider2 shows an element as a seek bar whose integer progress stands for the element's minvalue,
 * maxvalue and step attributes. When the user drags, the new value is written back to the
 * element's "value" attribute and its onchange script runs. A button in a row above the bar serves
 * as the visible thumb: it is moved by that row's left padding and labelled with a percentage.
 * applyStyle copies the render state (size, padding, border, radius and shadow) into fields that
 * onDraw and onMeasure use. bindElement must run first, because applyStyle needs the views that
 * initComponent inflates.
 */
package com.wellebex.mobile.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.jfm.R;
import com.wellebex.mobile.render.Background;
import com.wellebex.mobile.render.Background9;
import com.wellebex.mobile.render.Border;
import com.wellebex.mobile.render.Insets;
import com.wellebex.mobile.render.Length;
import com.wellebex.mobile.render.RenderState;
import com.wellebex.mobile.render.Shadow;
import com.wellebex.mobile.tool.ActivityStore;

public class Slider2 extends LinearLayout implements Component {

	private static final String TAG = "Slider2";
	private LayoutInflater inflater;
	private Context context;
	protected Element element;
	protected Background background = null;
	protected Background9 background9 = null;
	protected Insets padding = null;
	protected Insets margin = new Insets(0, 0, 0, 0);
	protected Border border = null;
	protected float[][] bRadiuss = null;
	protected Shadow boxShadow = null;
	protected Length width = null;
	protected Length height = null;
	/**
	 * onMeasure sets these to the final measured size, and getRealWidth and getRealHeight report
	 * them.
	 */
	protected int realWidth = 0, realHeight = 0;
	protected boolean draw = true;
	private SeekBar seekBar;
	/**
	 * Defaults apply until all three attributes parse. A value is minValue + step * progress.
	 */
	private int minValue = 0, maxValue = 100, step = 5;
	private Handler handler = null;
	/**
	 * Shadow extents that applyStyle adds to the padding; onMeasure adds them again to the
	 * measured size.
	 */
	private int addwidth = 0;
	private int addheight = 0;
	private android.widget.Button bubble;
	private LinearLayout bubbleRow;
   private LinearLayout layoutRoot;
	/**
	 * The handler is where updateComponent and clear post their UI work. Views are inflated later,
	 * in initComponent.
	 */
	public Slider2(Context context, Handler handler) {
		super(context);
		this.handler = handler;
		inflater = (LayoutInflater)(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		setBackgroundColor(Color.TRANSPARENT);

		// Being focusable lets onFocusChanged fire, which forwards focus and blur to the element
		// and restyles the view.
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/**
	 * The view must be inflated before applyStyle, which uses seekBar, bubbleRow and bubble.
	 * onload runs after styling.
	 */
	@Override
	public void bindElement(Element ele) {

		this.element = ele;
		this.element.bindView(this);
		initComponent(getContext());
		applyStyle();
		this.element.onload();
	}

	@Override
	public void unbindElement() {
		draw = false;
		if (element != null)
			this.element.onunload();
		element = null;
		releaseResouces();
	}

	@Override
	public void initComponent(Context context) {
		this.context = context;
		
		// Inflating with this as root attaches the layout's children to this view, so the lookups
		// below find them through the returned view.
		View layoutview = inflater.inflate(R.layout.seekbar, this);
		seekBar = (SeekBar) layoutview.findViewById(R.id.seek);
		bubbleRow = (LinearLayout) layoutview.findViewById(R.id.seek_lin);
		bubble = (android.widget.Button) layoutview.findViewById(R.id.seek_bt);
		layoutRoot=(LinearLayout) layoutview.findViewById(R.id.seek_linii);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekbar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekbar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
				// Only user drags map progress back to a value, so setProgress calls from
				// applyStyle and clear do not rewrite the attribute. Example with min 0, max 33,
				// step 5: progress 7 gives 35, which is clamped to 33.
				if (fromUser) {
					int val = (minValue + (step * progress));
					if (val > maxValue) {
						val = maxValue;
					}
					element.setAttribute("value", String.valueOf(val));
					if(ActivityStore.debugon){
						Log.v("Slider Value change", String.valueOf(val));
					}
					int marginLeft = ActivityStore.dip2px(30);
					Log.e("****","marginLeft = "+marginLeft);
					// The left padding is bar width * progress / max (integer division), plus 30
					// dp, minus 0.68 of the bubble width. With width 600, progress 10 and max 20
					// the first term is 300.
					bubbleRow.setPadding((int) (seekbar.getWidth() * seekbar.getProgress() / seekbar.getMax()+marginLeft-bubble.getWidth()*0.68), 0, 0, 0);
					// Integer percent: progress 7 of max 20 gives 35%.
					bubble.setText((seekbar.getProgress()*100/seekbar.getMax()) + "%");
				}

				// This runs for every progress change, including programmatic ones, so onchange
				// also fires after applyStyle or clear moves the bar.
				if (element.getAttribute("onchange") != null) {
					element.ownerDocument.scriptExecutor.execute(element, element.getAttribute("onchange"));
				}
			}
		});

	}

	@Override
	public void destoryComponent() {

	}

	@Override
	public void updateComponent() {
		// The restyle is posted to the handler's thread. Nothing happens before binding or without
		// a handler.
		if (handler != null && element != null) {
			handler.post(new Runnable() {

				@Override
				public void run() {

					applyStyle();

					Slider2.this.invalidate();
				}
			});

		}

	}

	public void clear() {
		// The attribute is reset right away, while the bar is reset later on the handler's thread;
		// that reset is not from the user, so only onchange reacts to it.
		element.setAttribute("value", String.valueOf(minValue));
		handler.post(new Runnable() {

			@Override
			public void run() {
				seekBar.setProgress(0);
			}
		});
		
	}

	@Override
	public int getRealWidth() {
		return realWidth;
	}

	@Override
	public int getRealHeight() {
		return realHeight;
	}

	/**
	 * For a string starting with "img/", every "img/" in it is removed so the rest can be looked
	 * up as a drawable resource name. Null passes through.
	 */
	private String cutString(String str) {
		String tmp = str;
		if (str != null) {
			if (str.startsWith("img/")) {
				tmp = str.replace("img/", "");
			}
		}
		return tmp;
	}

	/**
	 * seekbarFlag limits the image setup to the first applyStyle call. stepCounts is the bar's
	 * maximum progress.
	 */
	private boolean seekbarFlag = true;
	private int stepCounts;
	private ViewTreeObserver.OnPreDrawListener preDrawListener;

	@Override
	public void applyStyle() {
		if (element == null) {
			return;
		}
		// When disabled, this listener consumes every touch, so the bar ignores drags.
		if(Boolean.parseBoolean(element.getAttribute("disable"))) {
			seekBar.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}
		
		String attmaxvalue = element.getAttribute("maxvalue");
		String attminivalue = element.getAttribute("minvalue");
		String attstep = element.getAttribute("step");
		// All three attributes must be present, or the previous range is kept. Each is parsed as a
		// double and truncated, so "2.9" gives 2; one bad number resets all three to the defaults.
		if (attmaxvalue != null && attminivalue != null && attstep != null) {
			try {
				maxValue = (int) Double.valueOf(attmaxvalue).doubleValue();
				minValue = (int) Double.valueOf(attminivalue).doubleValue();
				step = (int) Double.valueOf(attstep).doubleValue();
				// A step of at least 1 keeps the division and modulo below from hitting zero.
				if(step < 1){
					step = 1;
				}
			} catch (NumberFormatException e) {
				maxValue = 100;
				minValue = 0;
				step = 5;
			}
		}
		
		if (seekbarFlag) {
			seekbarFlag = false;
			
			String minImage = element.getAttribute("minimage");
			String maxImage = element.getAttribute("maximage");
			String thumbImage = element.getAttribute("thumbimage");
			
			minImage = cutString(minImage);
			maxImage = cutString(maxImage);
			thumbImage = cutString(thumbImage);
			
			if(thumbImage != null){
				// getIdentifier returns 0 for an unknown name, and a background resource of 0
				// removes the bubble's background.
				int thumbResid = context.getResources().getIdentifier(thumbImage, "drawable",
						context.getPackageName());
				if(thumbResid != 0){
					bubble.setBackgroundResource(thumbResid);
				}else{
					bubble.setBackgroundResource(0);
				}
			}else{
				bubble.setBackgroundResource(0);
			}
			
			// The bar is re-skinned only when both images resolve. This assumes the current
			// progress drawable is a LayerDrawable.
			if (minImage != null && maxImage != null) {
				int fgResid = context.getResources().getIdentifier(minImage, "drawable",
						context.getPackageName());
				int bkResid = context.getResources().getIdentifier(maxImage, "drawable",
						context.getPackageName());
				if(fgResid != 0 && bkResid != 0){
					LayerDrawable mLayerDrawable = (LayerDrawable) seekBar.getProgressDrawable();
					Drawable[] mDrawables = new Drawable[mLayerDrawable.getNumberOfLayers()];
					int j = 0;
					for (int i = 0; i < mLayerDrawable.getNumberOfLayers(); i++) {
						switch (mLayerDrawable.getId(i)) {
						case android.R.id.background:
							mDrawables[i] = getResources().getDrawable(bkResid);
							break;
						case android.R.id.progress:
							// The fill image is wrapped in a left-anchored horizontal ClipDrawable
							// with the old level, so it still shows the current fraction of
							// progress.
							ClipDrawable mClipDrawable = (ClipDrawable) mLayerDrawable.getDrawable(i);
							Drawable mDrawable = getResources().getDrawable(fgResid);
							ClipDrawable newCDrawable = new ClipDrawable(mDrawable, Gravity.LEFT,
									ClipDrawable.HORIZONTAL);
							newCDrawable.setLevel(mClipDrawable.getLevel());
							mDrawables[i] = newCDrawable;
							break;
						case android.R.id.secondaryProgress:
							mDrawables[i] = getResources().getDrawable(bkResid);
							break;
						// A layer with an unrecognised id gets the track image, and j keeps its
						// index. If every layer is recognised, j stays 0 and layer 0 is the one
						// hidden below.
						default:
							mDrawables[i] = getResources().getDrawable(bkResid);
							j = i;
							break;
						}
					}
					mLayerDrawable = new LayerDrawable(mDrawables);
					// The recorded layer is made fully transparent.
					mLayerDrawable.getDrawable(j).setAlpha(0);
					seekBar.setProgressDrawable(mLayerDrawable);
				}
			}
		}

		// stepCounts is (max - min) / step rounded up. For 0..33 step 5 that is 6 remainder 3, so
		// 7; for 0..100 step 5 it is exactly 20.
		if ((maxValue - minValue) % step != 0) {
			stepCounts = ((maxValue - minValue) / step) + 1;
		} else {
			stepCounts = (maxValue - minValue) / step;
		}
		// At least one position, so the percentages below never divide by a zero maximum when
		// minvalue equals (or passes) maxvalue.
		if (stepCounts < 1) {
			stepCounts = 1;
		}
		
		// The native thumb is dropped; the button inside bubbleRow serves as the visible indicator.
		seekBar.setThumb(null);
		seekBar.setThumbOffset(0);
		// Progress then runs from 0 to stepCounts.
		seekBar.setMax(stepCounts);

		String value = element.getAttribute("value");

		int localValue = 0;

		// A missing or empty value leaves progress as it is. An unparseable one counts as 0.
		if (value != null && !"".equals(value)) {
			try {
				localValue = (int) Double.valueOf(value).doubleValue();
			} catch (NumberFormatException e) {

			}

			// Progress rounds up to the next step. Value 12 with min 0 and step 5 gives 2
			// remainder 2, so 3.
			int progress = ((localValue - minValue) / step);
			if ((localValue - minValue) % step != 0) {
				progress = progress + 1;
			}

			seekBar.setProgress(progress);
		}

		ViewTreeObserver vto = seekBar.getViewTreeObserver();
		// Each applyStyle call replaces the listener of the last, so one is registered. It
		// repositions the bubble before every frame and returns true so drawing continues; the
		// text is set only when it changes, since every setText asks for a new layout.
		if (preDrawListener != null) {
			vto.removeOnPreDrawListener(preDrawListener);
		}
		vto.addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				   int marginLeft = ActivityStore.dip2px(30);
				   // Same bubble position formula as in the change listener.
				   bubbleRow.setPadding((int) (seekBar.getWidth() * seekBar.getProgress() / seekBar.getMax()+marginLeft-bubble.getWidth()*0.68), 0, 0, 0);
				String text = (seekBar.getProgress() * 100 / seekBar.getMax() + "%");
				if (!text.contentEquals(bubble.getText())) {
					bubble.setText(text);
				}
                bubble.setVisibility(View.VISIBLE);
				Rect bounds = new Rect();
				Paint textPaint = bubble.getPaint();
				// Passing length - 1 as the end measures the text without its trailing "%". Half
				// of the spare bubble height becomes top padding, so the digits sit roughly
				// centred.
				textPaint.getTextBounds(text, 0, text.length()-1, bounds);
				bubble.setPadding(0, (bubble.getHeight()-bounds.height())/2, 0, 0);
				return true;
			}
		});

		// The render state is refreshed before it is read in either branch below.
		element.refreshRenderState();
		// Inside a FrameLayout only the internal padding is applied from the render state.
		// Otherwise the view also gets wrap-content layout params with the element's margins and
		// minimum sizes.
		if (this.getParent() != null && this.getParent() instanceof FrameLayout) {
			RenderState renderState = element.getRenderState();
			this.width = renderState.getWidth();
			this.height = renderState.getHeight();
			this.background = renderState.getBackground();
			this.background9 = renderState.getBackground9();
			this.border = renderState.getBorder();

			padding = renderState.getPaddingInsets();
			margin = renderState.getMarginInsets();
			this.bRadiuss = renderState.getBorderRadius();
			this.boxShadow = renderState.getBoxShadow();

			int paddingleft = 0;
			int paddingtop = 0;
			int paddingright = 0;
			int paddingbottom = 0;
			addwidth = 0;
			addheight = 0;
			if (padding != null) {
				paddingleft += padding.left;
				paddingtop += padding.top;
				paddingright += padding.right;
				paddingbottom += padding.bottom;
			}

			if (border != null) {
				paddingleft += border.insets.left;
				paddingtop += border.insets.top;
				paddingright += border.insets.right;
				paddingbottom += border.insets.bottom;
			}

			// 阴影边还得加上，模糊的半径的一半，偏移得估量着
			if (boxShadow != null) {
				// Example: radius 8 and offset y 3 give half 4 and bottomadd 7. An offset y of -3
				// gives topadd 7 instead, and a zero offset adds nothing on that axis.
				float halfradius = boxShadow.getRadius() / 2.0f;
				if (halfradius > 0.0f) {
					float shadowoffsetx = boxShadow.getOffsetX();
					float shadowoffsety = boxShadow.getOffsetY();
					int topadd = 0;
					int rightadd = 0;
					int bottomadd = 0;
					int leftadd = 0;

					if (shadowoffsety > 0) {
						if (halfradius + shadowoffsety > 0) {
							bottomadd = Math.round(halfradius + shadowoffsety);
						} else {
							bottomadd = 0;
						}
					} else if (shadowoffsety == 0) {

					} else {
						if (halfradius - shadowoffsety > 0) {
							topadd = Math.round(halfradius - shadowoffsety);
						} else {
							topadd = 0;
						}
					}

					if (shadowoffsetx > 0) {
						if (halfradius + shadowoffsetx > 0) {
							rightadd = Math.round(halfradius + shadowoffsetx);
						} else {
							rightadd = 0;
						}
					} else if (shadowoffsetx == 0) {

					} else {
						if (halfradius - shadowoffsetx > 0) {
							leftadd = Math.round(halfradius - shadowoffsetx);
						} else {
							leftadd = 0;
						}
					}

					// These totals are kept for onMeasure, which enlarges the measured size by the
					// same amount the padding grew.
					addwidth = leftadd + rightadd;
					addheight = topadd + bottomadd;
					paddingleft += leftadd;
					paddingtop += topadd;
					paddingright += rightadd;
					paddingbottom += bottomadd;
				}
			}

			setPadding(paddingleft, paddingtop, paddingright, paddingbottom);
			// The render state is released only after its values have been copied into fields.
			renderState.release();

		} else {
			RenderState renderState = element.getRenderState();
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// The element's CSS-like margins become real layout margins, because the parent here
			// is not a FrameLayout.
			lp.topMargin = renderState.getMarginInsets().top;
			lp.rightMargin = renderState.getMarginInsets().right;
			lp.leftMargin = renderState.getMarginInsets().left;
			lp.bottomMargin = renderState.getMarginInsets().bottom;

			this.setLayoutParams(lp);

			this.width = renderState.getWidth();
			if (this.width != null) {
				this.setMinimumWidth(width.value);
			}
			this.height = renderState.getHeight();
			if (this.height != null) {
				this.setMinimumHeight(height.value);
			}
			if (this.width != null && this.height != null) {
				// With both sizes given, the bar's height is a quarter of the element height;
				// otherwise it wraps its content.
				seekBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						(height.value / 4)));
			} else {
				seekBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}

			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg3);
			bitmap.getWidth();
			bitmap.getHeight();

			 
			this.padding = renderState.getPaddingInsets();
			this.margin = renderState.getMarginInsets();
			this.background = renderState.getBackground();
			this.background9 = renderState.getBackground9();
			this.border = renderState.getBorder();
			this.bRadiuss = renderState.getBorderRadius();
			this.boxShadow = renderState.getBoxShadow();

			int paddingleft = 0;
			int paddingtop = 0;
			int paddingright = 0;
			int paddingbottom = 0;

			addwidth = 0;
			addheight = 0;

			if (padding != null) {
				paddingleft += padding.left;
				paddingtop += padding.top;
				paddingright += padding.right;
				paddingbottom += padding.bottom;
			}

			if (border != null) {
				paddingleft += border.insets.left;
				paddingtop += border.insets.top;
				paddingright += border.insets.right;
				paddingbottom += border.insets.bottom;
			}

			// 阴影边还得加上，模糊的半径的一半，偏移得估量着
			if (boxShadow != null) {
				// Same shadow-to-padding rule as in the FrameLayout branch.
				float halfradius = boxShadow.getRadius() / 2.0f;
				if (halfradius > 0.0f) {
					float shadowoffsetx = boxShadow.getOffsetX();
					float shadowoffsety = boxShadow.getOffsetY();
					int topadd = 0;
					int rightadd = 0;
					int bottomadd = 0;
					int leftadd = 0;

					if (shadowoffsety > 0) {
						if (halfradius + shadowoffsety > 0) {
							bottomadd = Math.round(halfradius + shadowoffsety);
						} else {
							bottomadd = 0;
						}
					} else if (shadowoffsety == 0) {

					} else {
						if (halfradius - shadowoffsety > 0) {
							topadd = Math.round(halfradius - shadowoffsety);
						} else {
							topadd = 0;
						}
					}

					if (shadowoffsetx > 0) {
						if (halfradius + shadowoffsetx > 0) {
							rightadd = Math.round(halfradius + shadowoffsetx);
						} else {
							rightadd = 0;
						}
					} else if (shadowoffsetx == 0) {

					} else {
						if (halfradius - shadowoffsetx > 0) {
							leftadd = Math.round(halfradius - shadowoffsetx);
						} else {
							leftadd = 0;
						}
					}

					addwidth = leftadd + rightadd;
					addheight = topadd + bottomadd;
					paddingleft += leftadd;
					paddingtop += topadd;
					paddingright += rightadd;
					paddingbottom += bottomadd;
				}
			}
			Log.e(TAG, "paddingleft2:" + paddingleft);
			// Padding, border and shadow together push the inflated bar and bubble inward from the
			// drawn frame.
			setPadding(paddingleft, paddingtop, paddingright, paddingbottom);
			renderState.release();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Backgrounds are painted first, the nine-patch before the plain one. The border is
		// painted in onDraw, which View runs before its children are drawn, so the bar and bubble
		// appear on top of it.
		DrawUtil.drawBackground9(this, this.background9, canvas, this.bRadiuss, this.boxShadow);
		DrawUtil.drawBackground(this, this.background, canvas, this.bRadiuss, this.boxShadow);

		super.onDraw(canvas);

		DrawUtil.drawBorder(this, this.border, canvas, this.bRadiuss, this.boxShadow);

	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		// The element is told first, and then restyled, so any focus-dependent style is read
		// again.
		if (gainFocus) {
			element.onfocus();
			this.applyStyle();
		} else {
			element.onblur();
			this.applyStyle();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Mode from EXACTLY is EXACTLY, so every spec rebuilt below is exact.
		int specMode = MeasureSpec.getMode(MeasureSpec.EXACTLY);
		int specSizew = MeasureSpec.getSize(widthMeasureSpec);
		int specSizeh = MeasureSpec.getSize(heightMeasureSpec);

		// 这里应该是实际视图宽度
		realWidth = specSizew;
		realHeight = specSizeh;

		// The shadow extents widen the size taken from the parent's spec. The branches below may
		// replace this size and then add the extents again.
		specSizew += addwidth;
		specSizeh += addheight;

		Insets paPInsets = null;
		Insets paBInsets = null;
		RenderState paRenderState = null;

		// The parent's padding and border insets are subtracted when a size is a percentage. This
		// reads getBorder().insets without a null check.
		if (element != null && element.getParentElement() != null) {
			paRenderState = element.getParentElement().getRenderState();

			paPInsets = paRenderState.getPaddingInsets();
			paBInsets = paRenderState.getBorder().insets;
		}

		if (width != null) {
			// length type 2: percentage of the parent's size
			if (width.lengthType == Length.PERCENT) {
				Component parentView = (Component) element.getParentElement().getView();
				if (paRenderState != null) {
					// Example: parent real width 400, own margins 10 and 10, parent padding 5 and
					// 5, no border, 50% gives 370 * 0.5 = 185, before addwidth.
					specSizew = (int) ((parentView.getRealWidth() - this.margin.left - this.margin.right - paPInsets.left
							- paPInsets.right - paBInsets.left - paBInsets.right) * (width.value / 100.0));
				} else {
					specSizew = (int) (parentView.getRealWidth() * (width.value / 100.0));
				}

			}
			// length type 1: absolute size
			if (width.lengthType == Length.PIXELS) {
				// A pixel length replaces the parent's size outright.
				specSizew = width.value;
			}
			specSizew += addwidth;
			realWidth = specSizew;
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(specSizew, specMode);
		}

		if (height != null) {
			if (height.lengthType == Length.PERCENT) {
				Component parentView = (Component) element.getParentElement().getView();
				if (paRenderState != null) {
					specSizeh = (int) ((parentView.getRealHeight()- this.margin.top - this.margin.bottom - paPInsets.top
							- paPInsets.bottom - paBInsets.top - paBInsets.bottom) * (height.value / 100.0));
				} else {
					specSizeh = (int) (parentView.getRealHeight() * (height.value / 100.0));
				}
			}
			if (height.lengthType == Length.PIXELS) {
				specSizeh = height.value;
			}
			specSizeh += addheight;
			realHeight = specSizeh;
			// The adjusted height is kept in realHeight and passed on as an exact spec.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(specSizeh, specMode);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void releaseResouces() {
		margin = null;
		padding = null;
		border = null;
		width = null;
		height = null;
	}

	@Override
	public Element getBindedElement() {
		return element;
	}

}
