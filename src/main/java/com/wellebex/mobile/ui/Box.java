/*
 * The static helpers are shared with CBox: resolve turns a style length into pixels, measure
 * builds the specs for onMeasure, and applyBox sets visibility, padding and layout params. A bound
 * Box follows bindElement, which binds the view, applies the style and then fires onload.
 * applyStyle copies the render state into fields that onMeasure and dispatchDraw read later.
 * realWidth and realHeight, set in onMeasure, are what descendants with percentage lengths measure
 * against.
 */
package com.wellebex.mobile.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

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
 * A vertical LinearLayout container. Unbound, it is the content box of the scroll containers,
 * which set align and valign and call applyStyleWithoutElement. Bound to an element, it is a
 * component of its own, sized and painted from the element's style.
 */
public class Box extends LinearLayout implements Container {
	protected Element element;
	protected Handler handler;
	protected Background background = null;
	protected Background9 background9 = null;
	protected Border border = null;
	protected float[][] bRadiuss = null;
	protected Shadow boxShadow = null;
	protected Font font = null;
	protected HexColor fontColor = null;
	protected Length width = null;
	protected Length height = null;
	protected int realWidth = 0;
	protected int realHeight = 0;
	/** -1 leaves that axis alone; 0, 1, 2 are start, centre, end. */
	protected int align = -1;
	protected int valign = -1;
	protected int visibility = 1;
	/** Shadow room added to a styled width and height. */
	protected int addwidth = 0;
	protected int addheight = 0;

	public Box(Context context, Handler handler) {
		super(context);
		this.handler = handler;
		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Pixels for a style length of the element: px as they are, a percentage of the real size of
	 * the nearest ancestor that has a component view, less the element's margins and that
	 * ancestor's padding and border. -1 when there is no length or no such ancestor.
	 */
	static int resolve(Element element, Length length, boolean horizontal) {
		if (element == null || length == null) {
			return -1;
		}
		if (length.lengthType == Length.PIXELS) {
			return length.value;
		}
		// Any length type other than PIXELS is read as a percentage. Ancestors whose view is not a
		// Component are skipped.
		Element parent = element.getParentElement();
		while (parent != null && !(parent.getView() instanceof Component)) {
			parent = parent.getParentElement();
		}
		if (parent == null) {
			return -1;
		}
		Component parentView = (Component) parent.getView();
		RenderState parentState = parent.getRenderState();
		Insets m = element.getRenderState().getMarginInsets();
		Insets p = parentState.getPaddingInsets();
		Insets b = parentState.getBorder().insets;
		// Example: an ancestor real width of 400, margins 10 + 10, padding 5 + 5 and border 1 + 1
		// give 368, so 50% is 184. A negative inner size gives a negative result, which measure
		// treats as unset.
		int inner = horizontal
				? parentView.getRealWidth() - m.left - m.right - p.left - p.right - b.left - b.right
				: parentView.getRealHeight() - m.top - m.bottom - p.top - p.bottom - b.top - b.bottom;
		return (int) Math.round(inner * (length.value / 100.0));
	}

	/**
	 * Sizing for onMeasure: the real size is the size offered; a styled width or height (plus the
	 * shadow room) replaces it as an exact size. Returns {realWidth, realHeight, widthMeasureSpec,
	 * heightMeasureSpec}.
	 */
	static int[] measure(Element element, Length width, Length height, int addwidth, int addheight,
			int widthMeasureSpec, int heightMeasureSpec) {
		// The unstyled fallback keeps the offered specs untouched, so their mode still reaches the
		// layout; only a resolved length forces EXACTLY.
		int[] size = { MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec),
				widthMeasureSpec, heightMeasureSpec };
		int w = resolve(element, width, true);
		if (w >= 0) {
			// Example: a resolved 184 with 6 px of shadow room gives an exact 190.
			size[0] = w + addwidth;
			size[2] = MeasureSpec.makeMeasureSpec(size[0], MeasureSpec.EXACTLY);
		}
		int h = resolve(element, height, false);
		if (h >= 0) {
			size[1] = h + addheight;
			size[3] = MeasureSpec.makeMeasureSpec(size[1], MeasureSpec.EXACTLY);
		}
		return size;
	}

	/**
	 * Applies the box part of a style to a view: visibility, padding (style padding, border and
	 * shadow room) and, unless a FrameLayout places the view, new LinearLayout params with the
	 * margins and the align / valign gravity. Returns the shadow room as {width, height}.
	 */
	static int[] applyBox(View view, RenderState renderState) {
		view.setVisibility(renderState.getVisibility() == 1 ? View.VISIBLE : View.GONE);
		// The padding adds the border width and the shadow room to the style padding, so children
		// start inside the border and inside DrawUtil's shrunken box.
		int[] room = DrawUtil.shadowRoom(renderState.getBoxShadow());
		Insets p = renderState.getPaddingInsets();
		Insets b = renderState.getBorder().insets;
		view.setPadding(p.left + b.left + room[0], p.top + b.top + room[1],
				p.right + b.right + room[2], p.bottom + b.bottom + room[3]);
		// A view inside a FrameLayout keeps the layout params it already has.
		if (!(view.getParent() instanceof FrameLayout)) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			Insets m = renderState.getMarginInsets();
			lp.setMargins(m.left, m.top, m.right, m.bottom);
			int gravity = horizontalGravity(renderState.getAlign())
					| verticalGravity(renderState.getVAlign());
			// -1 is LinearLayout's default gravity, so when align and valign are both unset the
			// parent's gravity stays in charge.
			lp.gravity = gravity == 0 ? -1 : gravity;
			view.setLayoutParams(lp);
		}
		return new int[] { room[0] + room[2], room[1] + room[3] };
	}

	private static int horizontalGravity(int align) {
		return align == 0 ? Gravity.LEFT : align == 1 ? Gravity.CENTER_HORIZONTAL
				: align == 2 ? Gravity.RIGHT : 0;
	}

	private static int verticalGravity(int valign) {
		return valign == 0 ? Gravity.TOP : valign == 1 ? Gravity.CENTER_VERTICAL
				: valign == 2 ? Gravity.BOTTOM : 0;
	}

	/** Places the children by align and valign; -1 leaves that axis as it is. */
	public void applyStyleWithoutElement() {
		// Only the axes that are set change, so a scroll container that sets just align keeps its
		// vertical gravity.
		if (align != -1) {
			setHorizontalGravity(horizontalGravity(align));
		}
		if (valign != -1) {
			setVerticalGravity(verticalGravity(valign));
		}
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
	public void initComponent(Context context) {
	}

	@Override
	public void destoryComponent() {
	}

	@Override
	public void updateComponent() {
		// Runs on the handler, so any thread may call it; with no handler or no element nothing
		// happens.
		if (handler != null && element != null) {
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
	public void bindElement(Element element) {
		this.element = element;
		// bindView comes first so the element already reports this view while its style is applied
		// and while onload runs.
		this.element.bindView(this);
		initComponent(getContext());
		applyStyle();
		this.element.onload();
	}

	@Override
	public void unbindElement() {
		this.element = null;
		releaseResouces();
	}

	@Override
	public Element getBindedElement() {
		return element;
	}

	@Override
	public void applyStyle() {
		if (element == null) {
			return;
		}
		// The render state is refreshed before any read and released at the end; nothing may read
		// it after release.
		element.refreshRenderState();
		RenderState renderState = element.getRenderState();
		visibility = renderState.getVisibility();
		width = renderState.getWidth();
		height = renderState.getHeight();
		font = renderState.getFont();
		fontColor = renderState.getColor();
		background = renderState.getBackground();
		background9 = renderState.getBackground9();
		border = renderState.getBorder();
		bRadiuss = renderState.getBorderRadius();
		boxShadow = renderState.getBoxShadow();
		align = renderState.getAlign();
		valign = renderState.getVAlign();
		int[] room = applyBox(this, renderState);
		addwidth = room[0];
		addheight = room[1];
		// The box's own align also places its children, as the containers do with their content.
		applyStyleWithoutElement();
		renderState.release();
	}

	/** Sized by measure; without a bound element the offered sizes are kept. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// realWidth and realHeight are stored before super.onMeasure measures the children, so a
		// child resolving a percentage against this box sees the new size.
		int[] size = measure(element, width, height, addwidth, addheight, widthMeasureSpec,
				heightMeasureSpec);
		realWidth = size[0];
		realHeight = size[1];
		super.onMeasure(size[2], size[3]);
	}

	/** Style boxes under the children; dispatchDraw runs even when the layout skips draw(). */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The order sets the stacking: the nine-slice image first, then the colour and image, then
		// the border, and the children last on top.
		DrawUtil.drawBackground9(this, background9, canvas, bRadiuss, boxShadow);
		DrawUtil.drawBackground(this, background, canvas, bRadiuss, boxShadow);
		DrawUtil.drawBorder(this, border, canvas, bRadiuss, boxShadow);
		super.dispatchDraw(canvas);
	}

	@Override
	public void releaseResouces() {
		// Drops only the style objects; align, valign and the shadow room keep their last values
		// until the next applyStyle.
		background = null;
		background9 = null;
		border = null;
		bRadiuss = null;
		boxShadow = null;
		font = null;
		fontColor = null;
		width = null;
		height = null;
	}

	@Override
	public void addComponent(Component component) {
		// Components are added as direct child views, so a component that is not a View fails the
		// cast.
		addView((View) component);
	}

	@Override
	public void addComponent(Component component, int index) {
		addView((View) component, index);
	}

	@Override
	public void removeComponent(Component component) {
		removeView((View) component);
	}

	@Override
	public void removeAllComponent() {
		removeAllViews();
	}

	@Override
	public boolean containComponent(Component component) {
		// indexOfChild gives -1 for a view that is not a direct child.
		return indexOfChild((View) component) >= 0;
	}
}
