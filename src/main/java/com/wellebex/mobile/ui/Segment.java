/*
 * Lays out one equal-width TextView per option child and keeps the chosen one marked from the
 * element's value attribute. applyStyle rebuilds those views, reads the render state into fields
 * and applies the box. showChosen repaints the marks after every style pass, tap and clear.
 * onMeasure turns the style's width and height into exact sizes using the parent's recorded real
 * size. Backgrounds are drawn before the segments and the border after them, and updates from
 * other threads arrive through updateComponent, which posts to the handler.
 */
package com.wellebex.mobile.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.render.Background;
import com.wellebex.mobile.render.Background9;
import com.wellebex.mobile.render.Border;
import com.wellebex.mobile.render.Font;
import com.wellebex.mobile.render.HexColor;
import com.wellebex.mobile.render.Insets;
import com.wellebex.mobile.render.Length;
import com.wellebex.mobile.render.RenderState;
import com.wellebex.mobile.render.Shadow;

/**
 * The view of {@code <segment>}: its {@code <option>} children side by side, one of them chosen.
 * A tap makes that option's value the element's value attribute, which submit sends, and runs the
 * element's onchange script. The chosen segment is filled with the text colour and shows white
 * text; the others show the text colour on the segment's own background.
 */
public class Segment extends LinearLayout implements Component {
	protected Element element;
	protected Background background = null;
	protected Background9 background9 = null;
	protected Border border = null;
	/**
	 * Per-corner radii passed to every DrawUtil call, so the background, shadow and border share
	 * the same rounding.
	 */
	protected float[][] bRadiuss = null;
	protected Shadow boxShadow = null;
	protected Font font = null;
	protected HexColor fontColor = null;
	/**
	 * Starts at zeros so onMeasure can subtract it before any style has been read.
	 */
	protected Insets margin = new Insets(0, 0, 0, 0);
	protected Length width = null;
	protected Length height = null;
	/**
	 * The size set by the last onMeasure, which children sizing by percentage read through
	 * getRealWidth and getRealHeight.
	 */
	protected int realWidth = 0;
	protected int realHeight = 0;
	/** Room for the box shadow, added to the measured size as in the other components. */
	private int addwidth = 0;
	private int addheight = 0;
	private Handler handler;

	public Segment(Context context, Handler handler) {
		super(context);
		this.handler = handler;
		setOrientation(LinearLayout.HORIZONTAL);
		// LinearLayout skips onDraw by default, and without this the backgrounds would never be
		// painted.
		setWillNotDraw(false);
	}

	@Override
	public void bindElement(Element element) {
		this.element = element;
		this.element.bindView(this);
		initComponent(getContext());
		applyStyle();
		// onload runs last, after the segments exist and the style has been applied.
		this.element.onload();
	}

	@Override
	public void unbindElement() {
		element = null;
		releaseResouces();
	}

	@Override
	public void initComponent(Context context) {
	}

	@Override
	public void destoryComponent() {
	}

	@Override
	public void updateComponent() {
		if (handler != null && element != null) {
			handler.post(new Runnable() {
				public void run() {
					applyStyle();
					invalidate();
				}
			});
		}
	}

	/**
	 * Empties the value at once and unmarks the segments on the handler's thread (reset calls no
	 * updateView after this).
	 */
	public void clear() {
		if (element != null) {
			// The value is set directly, so a submit that follows already sends it empty; the
			// marks catch up when the posted task runs.
			element.setAttribute("value", "");
		}
		handler.post(new Runnable() {
			public void run() {
				showChosen();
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

	/** Rebuilds one segment per option, then applies the render state as Box.applyBox does. */
	@Override
	public void applyStyle() {
		if (element == null) {
			return;
		}
		// Every segment is thrown away and made again on each pass, so nothing set on the old
		// TextViews survives; showChosen below restores the marks.
		removeAllViews();
		for (Element option : Select.options(element)) {
			TextView item = new TextView(getContext());
			item.setGravity(Gravity.CENTER);
			// The tag holds the option value that showChosen and the click listener compare and
			// store, so the label shown can differ from the value kept.
			item.setTag(Select.optionValue(option));
			item.setText(Select.label(option));
			item.setOnClickListener(onItemClick);
			// Width 0 with weight 1 gives each segment an equal share of the row.
			addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}

		element.refreshRenderState();
		RenderState renderState = element.getRenderState();
		width = renderState.getWidth();
		height = renderState.getHeight();
		font = renderState.getFont();
		fontColor = renderState.getColor();
		background = renderState.getBackground();
		background9 = renderState.getBackground9();
		border = renderState.getBorder();
		bRadiuss = renderState.getBorderRadius();
		boxShadow = renderState.getBoxShadow();
		// Margins come from the style only where applyBox sets layout params (not in a FrameLayout).
		if (!(getParent() instanceof FrameLayout)) {
			margin = renderState.getMarginInsets();
		}
		// applyBox returns the shadow room as width, then height, which onMeasure adds to the
		// style size.
		int[] room = Box.applyBox(this, renderState);
		addwidth = room[0];
		addheight = room[1];

		for (int i = 0; i < getChildCount(); i++) {
			TextView item = (TextView) getChildAt(i);
			if (font != null) {
				item.setTextSize(font.fontSize);
				// Bold is faked on the paint, and italic replaces the typeface; since each segment
				// is new, an earlier style never needs undoing.
				if (font.fontStyle == Font.BOLD) {
					item.getPaint().setFakeBoldText(true);
				} else if (font.fontStyle == Font.ITALIC) {
					item.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
				}
			}
		}
		// The marks are set after fontColor is read, so they use the current text colour.
		showChosen();
		renderState.release();
	}

	/** Marks the segment whose option value equals the value attribute. */
	private void showChosen() {
		if (element == null) {
			return;
		}
		String value = element.getAttribute("value");
		// The colour is black when the style gives none.
		int color = fontColor != null ? fontColor.getRGB() : Color.BLACK;
		for (int i = 0; i < getChildCount(); i++) {
			TextView item = (TextView) getChildAt(i);
			// An empty or unmatched value leaves every segment unmarked, and a null value matches
			// none either, since a tag is never null.
			boolean chosen = item.getTag().equals(value);
			item.setSelected(chosen);
			item.setBackgroundColor(chosen ? color : Color.TRANSPARENT);
			item.setTextColor(chosen ? Color.WHITE : color);
		}
	}

	private final OnClickListener onItemClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A disable attribute of "true", in any case, blocks changes; any other value, or
			// none, allows them.
			if (element == null || Boolean.parseBoolean(element.getAttribute("disable"))) {
				return;
			}
			// The value is stored first so the marks and the onchange script both see the new
			// choice.
			element.setAttribute("value", (String) v.getTag());
			showChosen();
			Select.onchange(element);
		}
	};

	/**
	 * Same sizing as UButton: a px width or height is exact, a percentage is taken of the parent's
	 * real size less this view's margins and the parent's padding and border; the shadow room is
	 * added on top.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Every size taken from the style is forced with EXACTLY; without a style size the
		// parent's spec passes through unchanged.
		int specMode = MeasureSpec.EXACTLY;
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		realWidth = measuredWidth;
		realHeight = measuredHeight;
		Insets paPadding = null;
		Insets paBorder = null;
		Component parentView = null;
		// The parent's padding and border are read only when there is a parent element, and the
		// percentage branch also needs that parent's view to be a Component.
		if (element != null && element.getParentElement() != null) {
			RenderState paRenderState = element.getParentElement().getRenderState();
			paPadding = paRenderState.getPaddingInsets();
			paBorder = paRenderState.getBorder().insets;
			if (element.getParentElement().getView() instanceof Component) {
				parentView = (Component) element.getParentElement().getView();
			}
		}
		if (width != null) {
			if (width.lengthType == Length.PERCENT && parentView != null) {
				// For example, a parent real width of 400, margins of 10 each, padding of 5 each,
				// border of 1 each and width 50% give (400 - 20 - 10 - 2) * 0.5 = 184.
				measuredWidth = (int) ((parentView.getRealWidth() - margin.left - margin.right - paPadding.left
						- paPadding.right - paBorder.left - paBorder.right) * (width.value / 100.0));
			} else if (width.lengthType == Length.PIXELS) {
				measuredWidth = width.value;
			}
			// The shadow room is added to any style size, so the view ends up addwidth wider than
			// the style value.
			realWidth = measuredWidth + addwidth;
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(realWidth, specMode);
		}
		if (height != null) {
			if (height.lengthType == Length.PERCENT && parentView != null) {
				measuredHeight = (int) ((parentView.getRealHeight() - margin.top - margin.bottom - paPadding.top
						- paPadding.bottom - paBorder.top - paBorder.bottom) * (height.value / 100.0));
			} else if (height.lengthType == Length.PIXELS) {
				measuredHeight = height.value;
			}
			realHeight = measuredHeight + addheight;
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(realHeight, specMode);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radii and shadow are passed so that both backgrounds follow the rounded shape
		// beneath the segments.
		DrawUtil.drawBackground9(this, background9, canvas, bRadiuss, boxShadow);
		DrawUtil.drawBackground(this, background, canvas, bRadiuss, boxShadow);
		super.onDraw(canvas);
	}

	/** The border goes over the segments. */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		DrawUtil.drawBorder(this, border, canvas, bRadiuss, boxShadow);
	}

	@Override
	public void releaseResouces() {
		// The margin goes back to zeros rather than null, as at construction.
		margin = new Insets(0, 0, 0, 0);
		border = null;
		font = null;
		fontColor = null;
		width = null;
		height = null;
	}

	@Override
	public Element getBindedElement() {
		return element;
	}
}
