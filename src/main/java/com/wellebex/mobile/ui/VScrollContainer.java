/*
 * Wraps a single Box in a ScrollView and forwards every component call to that Box, so a div's
 * children lay out inside it. bindElement creates the Box, styles both views from the element's
 * render state and then fires onload. Box.applyBox and Box.measure turn the style into extra room
 * and measure specs, and the sizes they return are kept as the real width and height. draw paints
 * the style boxes itself before the children. Touches are intercepted for scrolling only while the
 * Box is taller than the inner height.
 */
package com.wellebex.mobile.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.render.Background;
import com.wellebex.mobile.render.Background9;
import com.wellebex.mobile.render.Border;
import com.wellebex.mobile.render.Length;
import com.wellebex.mobile.render.RenderState;
import com.wellebex.mobile.render.Shadow;

/**
 * The view of a div: a vertical scroller around a Box that holds the child components. Without a
 * styled width it fills its parent's inner width; without a height it wraps its content. It
 * scrolls (and takes touches from its children) only when the content is taller than itself.
 */
public class VScrollContainer extends ScrollView implements Container {
	/**
	 * The width onMeasure uses when the style gives none, so an unstyled div takes the full inner
	 * width of its parent.
	 */
	private static final Length FULL = new Length("100%");
	protected Box contentView;
	protected Element element;
	protected Background background = null;
	protected Background9 background9 = null;
	protected Border border = null;
	protected float[][] bRadiuss = null;
	protected Shadow boxShadow = null;
	protected Length width = null;
	protected Length height = null;
	/**
	 * The sizes Box.measure returned at the last onMeasure, reported by getRealWidth and
	 * getRealHeight; 0 before the first measure.
	 */
	protected int realWidth = 0;
	protected int realHeight = 0;
	/**
	 * The extra room Box.applyBox reported in applyStyle, handed back to Box.measure on each
	 * measure.
	 */
	private int addwidth = 0;
	private int addheight = 0;
	private Handler handler;

	public VScrollContainer(Context context, Handler handler) {
		super(context);
		this.handler = handler;
		setBackgroundColor(Color.TRANSPARENT);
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
		// Creates the Box only once; a later call keeps the existing Box and its children.
		if (contentView == null) {
			contentView = new Box(context, handler);
			addView(contentView);
		}
	}

	@Override
	public void destoryComponent() {
		if (contentView != null) {
			contentView.removeAllViews();
			contentView.releaseResouces();
		}
		contentView = null;
	}

	@Override
	public void updateComponent() {
		if (handler != null && element != null) {
			// The style work is posted to the handler, so updateComponent may be called from any
			// thread; nothing is posted while unbound or without a handler.
			handler.post(new Runnable() {
				@Override
				public void run() {
					applyStyle();
					invalidate();
					if (contentView != null) {
						contentView.invalidate();
					}
				}
			});
		}
	}

	@Override
	public void bindElement(Element element) {
		// Order matters: the element learns its view first, the Box must exist before applyStyle
		// writes align into it, and onload runs only once the view is styled.
		this.element = element;
		this.element.bindView(this);
		initComponent(getContext());
		applyStyle();
		this.element.onload();
	}

	@Override
	public void unbindElement() {
		// The element is dropped first, so an updateComponent already posted finds it null in
		// applyStyle and changes no style.
		this.element = null;
		if (contentView != null) {
			contentView.unbindElement();
		}
		releaseResouces();
		removeAllViews();
		contentView = null;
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
		element.refreshRenderState();
		RenderState renderState = element.getRenderState();
		width = renderState.getWidth();
		height = renderState.getHeight();
		background = renderState.getBackground();
		background9 = renderState.getBackground9();
		border = renderState.getBorder();
		bRadiuss = renderState.getBorderRadius();
		boxShadow = renderState.getBoxShadow();
		// applyBox returns the extra width at index 0 and the extra height at index 1.
		int[] room = Box.applyBox(this, renderState);
		addwidth = room[0];
		addheight = room[1];
		// The div's align and valign go to the Box, which lays out the children; the Box then
		// styles itself without an element of its own.
		contentView.align = renderState.getAlign();
		contentView.valign = renderState.getVAlign();
		contentView.applyStyleWithoutElement();
		renderState.release();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Box.measure returns the real width and height at indexes 0 and 1 and the specs for
		// ScrollView at 2 and 3; a null height lets the content decide.
		int[] size = Box.measure(element, width != null ? width : FULL, height, addwidth, addheight,
				widthMeasureSpec, heightMeasureSpec);
		realWidth = size[0];
		realHeight = size[1];
		super.onMeasure(size[2], size[3]);
	}

	/** Style boxes at the visible area, then the children; no default background. */
	@Override
	public void draw(Canvas canvas) {
		DrawUtil.drawBackground9(this, background9, canvas, bRadiuss, boxShadow);
		DrawUtil.drawBackground(this, background, canvas, bRadiuss, boxShadow);
		DrawUtil.drawBorder(this, border, canvas, bRadiuss, boxShadow);
		// The border is drawn before the children here, so content that overlaps the border paints
		// over it.
		dispatchDraw(canvas);
	}

	private boolean scrollable() {
		// Example: a div 400 px tall with 10 px padding top and bottom has 380 px inside, so
		// content 390 px tall scrolls and content 380 px tall does not.
		return contentView != null && contentView.getMeasuredHeight() > getHeight()
				- getPaddingTop() - getPaddingBottom();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When the content fits, touches are never intercepted, so the children receive all of
		// them, drags included.
		return scrollable() && super.onInterceptTouchEvent(ev);
	}

	@Override
	public void releaseResouces() {
		// Only the style references are dropped; the Box and its views are left to unbindElement.
		background = null;
		background9 = null;
		border = null;
		bRadiuss = null;
		boxShadow = null;
		width = null;
		height = null;
	}

	@Override
	public void addComponent(Component component) {
		// Both addComponent methods need initComponent or bindElement to have run first, while the
		// remove and contain methods do nothing without a Box.
		contentView.addComponent(component);
	}

	@Override
	public void addComponent(Component component, int index) {
		contentView.addComponent(component, index);
	}

	@Override
	public void removeComponent(Component component) {
		if (contentView != null) {
			contentView.removeComponent(component);
		}
	}

	@Override
	public void removeAllComponent() {
		if (contentView != null) {
			contentView.removeAllComponent();
		}
	}

	@Override
	public boolean containComponent(Component component) {
		return contentView != null && contentView.containComponent(component);
	}
}
