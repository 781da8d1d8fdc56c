/*
 * A panel lays out as a FrameLayout whose only child is the content box made by initComponent.
 * addComponent and the other container calls forward to that box, so components never become
 * direct children of the panel. With an element bound, applyStyle uses Box.applyBox and onMeasure
 * uses Box.measure, so the sizing rules match Box. Without an element the style fields stay null
 * and the panel takes the size offered.
 */
package com.wellebex.mobile.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.render.Background;
import com.wellebex.mobile.render.Background9;
import com.wellebex.mobile.render.Border;
import com.wellebex.mobile.render.Length;
import com.wellebex.mobile.render.RenderState;
import com.wellebex.mobile.render.Shadow;

/**
 * The base of a page panel: a FrameLayout holding the page's HsmlBox (contentView) over a
 * background. The root and popup panels have no element and take the size offered; a panel
 * rendering an iframe is bound to it (element) and sized and painted from its style. The
 * container calls go to the content box.
 */
public class CBox extends FrameLayout implements Container {
	public HsmlBox contentView;
	public Element element;
	protected Background background = null;
	protected Background9 background9 = null;
	protected Border border = null;
	protected float[][] bRadiuss = null;
	protected Shadow boxShadow = null;
	protected Length width = null;
	protected Length height = null;
	protected int realWidth = 0;
	protected int realHeight = 0;
	private int addwidth = 0;
	private int addheight = 0;
	private Handler handler;

	public CBox(Context context, Handler handler) {
		super(context);
		this.handler = handler;
	}

	@Override
	public int getRealWidth() {
		return realWidth;
	}

	@Override
	public int getRealHeight() {
		return realHeight;
	}

	/** Creates the content box once; later renders reuse it. */
	@Override
	public void initComponent(Context context) {
		// The null check makes repeated binds reuse the content box and its children. MATCH_PARENT
		// fills the panel inside its padding.
		if (contentView == null) {
			contentView = new HsmlBox(context, handler);
			addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	public void destoryComponent() {
	}

	@Override
	public void updateComponent() {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Unlike Box, this posts even without an element, so the panel and its content
					// box are still redrawn; applyStyle does nothing in that case.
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
		this.element = element;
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

	/** An iframe panel paints its element's background in place of the popup backdrop. */
	@Override
	public void applyStyle() {
		if (element != null) {
			element.refreshRenderState();
			RenderState renderState = element.getRenderState();
			width = renderState.getWidth();
			height = renderState.getHeight();
			background = renderState.getBackground();
			background9 = renderState.getBackground9();
			border = renderState.getBorder();
			bRadiuss = renderState.getBorderRadius();
			boxShadow = renderState.getBoxShadow();
			int[] room = Box.applyBox(this, renderState);
			addwidth = room[0];
			addheight = room[1];
			renderState.release();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without an element resolve gives -1, so the offered specs pass through unchanged. The
		// real size is set before the children are measured, as in Box.
		int[] size = Box.measure(element, width, height, addwidth, addheight, widthMeasureSpec,
				heightMeasureSpec);
		realWidth = size[0];
		realHeight = size[1];
		super.onMeasure(size[2], size[3]);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Same stacking as Box: the nine-slice image, the colour and image, the border, then the
		// content box on top.
		DrawUtil.drawBackground9(this, background9, canvas, bRadiuss, boxShadow);
		DrawUtil.drawBackground(this, background, canvas, bRadiuss, boxShadow);
		DrawUtil.drawBorder(this, border, canvas, bRadiuss, boxShadow);
		super.dispatchDraw(canvas);
	}

	@Override
	public void releaseResouces() {
		background9 = null;
		border = null;
		bRadiuss = null;
		boxShadow = null;
		width = null;
		height = null;
	}

	@Override
	public void addComponent(Component component) {
		// Needs initComponent to have run first; unlike the removal calls, this one does not check
		// for a missing content box.
		contentView.addComponent(component);
	}

	@Override
	public void addComponent(Component component, int index) {
		contentView.addComponent(component, index);
	}

	@Override
	public void removeComponent(Component component) {
		// Removal and lookup on a panel without a content box do nothing or answer false.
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
