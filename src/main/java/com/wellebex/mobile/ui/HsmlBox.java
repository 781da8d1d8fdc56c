/*
 * Acts as the frame at the root of a page. bindElement loads the hsml backgrounds from the
 * element's render state, onMeasure records the size it is given for children that size by
 * percentage, and dispatchDraw paints the backgrounds before the children. updateComponent
 * re-reads the style on the handler's thread. To move a view, a caller sets the moved and overlay
 * views and then turns adjust on; getChildDrawingOrder then draws the moved view's top-level child
 * just after the overlay.
 */
package com.wellebex.mobile.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.render.Background;
import com.wellebex.mobile.render.Background9;
import com.wellebex.mobile.render.RenderState;

/**
 * The view of the hsml element: the page root inside a panel. It holds the body (which takes its
 * real size) and any other child of hsml, and paints the hsml background. For the moveView script
 * it can draw a moved child above a dimming overlay child.
 */
public class HsmlBox extends FrameLayout implements Container {
	/**
	 * Public so other code can read the bound element directly; it is null while unbound.
	 */
	public Element element;
	private Handler handler;
	private Background background = null;
	private Background9 background9 = null;
	/**
	 * The size the parent handed down at the last measure, returned by getRealWidth and
	 * getRealHeight to children that size by percentage.
	 */
	private int realWidth = 0;
	private int realHeight = 0;
	private boolean adjust = false;
	private View moveView;
	private View overlayView;

	public HsmlBox(Context context, Handler handler) {
		super(context);
		this.handler = handler;
	}

	/** While adjust is on and both views are set, the moved view is drawn (and touched) first. */
	public void setAdjustChildDrawOrder(boolean adjust) {
		this.adjust = adjust;
		// Without this flag Android never calls getChildDrawingOrder, so the reordering below
		// would have no effect.
		setChildrenDrawingOrderEnabled(adjust);
		invalidate();
	}

	public void setMoveView(View view) {
		this.moveView = view;
	}

	public void setOverlayView(View view) {
		this.overlayView = view;
	}

	public View getOverlayView() {
		return overlayView;
	}

	/** The index of the child that is or holds the moved view, -1 when none does. */
	private int moveChildIndex() {
		// Walks up from the moved view to the direct child of this box that holds it; the result
		// is -1 when the chain leaves the view tree or the view is detached.
		View v = moveView;
		while (v != null) {
			ViewParent parent = v.getParent();
			if (parent == this) {
				return indexOfChild(v);
			}
			v = parent instanceof View ? (View) parent : null;
		}
		return -1;
	}

	/** The normal order, except that the moved child comes right after the overlay. */
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		int moved = moveChildIndex();
		int overlay = overlayView == null ? -1 : indexOfChild(overlayView);
		// The order is left alone when adjust is off, when either view is not inside this box, or
		// when the moved child already comes after the overlay and so is already drawn above it.
		if (!adjust || moved < 0 || overlay < 0 || moved > overlay) {
			return i;
		}
		if (i < moved || i > overlay) {
			return i;
		}
		// Between moved and overlay each slot draws the next child, and the overlay's slot draws
		// the moved one: with moved 1 and overlay 3, the order is 0, 2, 3, 1, 4.
		return i == overlay ? moved : i + 1;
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
		// Without a handler or a bound element there is nothing to refresh, so the update is
		// dropped.
		if (handler != null && element != null) {
			// Posted so the style is re-read and the view redrawn on the handler's thread,
			// whichever thread called.
			handler.post(new Runnable() {
				@Override
				public void run() {
					applyStyle();
					invalidate();
				}
			});
		}
	}

	/** The panel fires the page's onhsmlload itself once every view exists, so no onload here. */
	@Override
	public void bindElement(Element element) {
		this.element = element;
		this.element.bindView(this);
		applyStyle();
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
		if (element != null) {
			element.refreshRenderState();
			RenderState renderState = element.getRenderState();
			background = renderState.getBackground();
			background9 = renderState.getBackground9();
			// Only the two backgrounds are kept; the render state is released once they are read.
			renderState.release();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Recorded before the superclass measures the children, so children measured in the same
		// pass already see this size.
		realWidth = MeasureSpec.getSize(widthMeasureSpec);
		realHeight = MeasureSpec.getSize(heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The nine-patch background goes down first and the plain one over it, both before the
		// children so they stay beneath them.
		DrawUtil.drawBackground9(this, background9, canvas, null, null);
		DrawUtil.drawBackground(this, background, canvas, null, null);
		super.dispatchDraw(canvas);
	}

	@Override
	public void releaseResouces() {
		background = null;
		background9 = null;
	}

	@Override
	public void addComponent(Component component) {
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
		return indexOfChild((View) component) >= 0;
	}
}
