/*
 * Scrollable vertical container whose components all live in one Box child, since a ScrollView
 * holds a single direct child. bindElement creates that Box through initComponent, then applies
 * padding and background from the element's render state; the add, remove and contain calls all
 * delegate to the Box. onMeasure sizes the container to the parent component's real size, and
 * updateComponent restyles and repaints both views on the Handler's thread.
 */
package com.wellebex.mobile.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.jfm.R;
import com.wellebex.mobile.render.Background;
import com.wellebex.mobile.render.Background9;
import com.wellebex.mobile.render.Font;
import com.wellebex.mobile.render.HexColor;
import com.wellebex.mobile.render.Insets;
import com.wellebex.mobile.render.RenderState;

public class VContainer extends ScrollView implements Container {
	private Element element;
	private Background background = null;
	private Background9 background9 = null;
	private Insets padding = null;
	private Font font = null;
	private HexColor fontColor = null;
	/**
	 * Created by initComponent; addComponent and containComponent use it without a null check, so
	 * they need bindElement to have run first.
	 */
	private Box contentView;
	private int realWidth = 0;
	private int realHeight = 0;
	private Handler handler = null;

	public VContainer(Context context, Handler handler) {
		super(context);
		this.handler = handler;
		this.setBackgroundColor(getResources().getColor(R.color.transparent));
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
		// The null check keeps repeated binds from adding a second Box to the ScrollView.
		if (contentView == null) {
			contentView = new Box(context, handler);
			this.addView(contentView);
		}
	}

	@Override
	public void destoryComponent() {
		if (contentView != null) {
			contentView.releaseResouces();
		}
		contentView = null;
	}

	@Override
	public void updateComponent() {
		if (handler != null && element != null) {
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
		this.element = element;
		this.element.bindView(this);
		initComponent(getContext());
		applyStyle();
		this.element.onload();
	}

	@Override
	public void unbindElement() {
		// The element is cleared first so a pending posted update no longer restyles, then the Box
		// is unbound and all child views are removed.
		this.element = null;
		if (contentView != null) {
			contentView.unbindElement();
		}
		releaseResouces();
		this.removeAllViews();
		this.removeAllViewsInLayout();
	}

	@Override
	public void addComponent(Component component) {
		contentView.addView((View) component);
	}

	@Override
	public void addComponent(Component component, int index) {
		contentView.addView((View) component, index);
	}

	@Override
	public void applyStyle() {
		if (element != null) {
			element.refreshRenderState();
			RenderState renderState = element.getRenderState();

			this.font = renderState.getFont();
			this.fontColor = renderState.getColor();

			this.background = renderState.getBackground();
			this.background9 = renderState.getBackground9();
			this.padding = renderState.getPaddingInsets();

			int paddingleft = 0;
			int paddingtop = 0;
			int paddingright = 0;
			int paddingbottom = 0;
			if (padding != null) {
				paddingleft = padding.left;
				paddingtop = padding.top;
				paddingright = padding.right;
				paddingbottom = padding.bottom;
			}
			setPadding(paddingleft, paddingtop, paddingright, paddingbottom);
			renderState.release();
		}
	}

	
	/**
	 * Returning false from both touch handlers means this view never intercepts or consumes
	 * touches, so events go only to its children.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int parentMode = MeasureSpec.getMode(MeasureSpec.EXACTLY);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// 尺寸取父组件的实际尺寸
		Component parentView = (Component) this.element.getParentElement()
				.getView();
		width = parentView.getRealWidth();
		realWidth = width;
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, parentMode);

		height = parentView.getRealHeight();
		realHeight = height;
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, parentMode);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Overrides draw rather than onDraw and calls dispatchDraw directly, so only the custom
	 * backgrounds and the children are painted.
	 */
	@Override
	public void draw(Canvas canvas) {
		DrawUtil.drawBackground9(this, background9, canvas, null, null);
		DrawUtil.drawBackground(this, background, canvas, null, null);
		this.dispatchDraw(canvas);
	}

	@Override
	public void releaseResouces() {
		this.padding = null;
		this.font = null;
		this.fontColor = null;
	}

	@Override
	public void removeComponent(Component component) {
		if (contentView != null) {
			contentView.removeView((View) component);
		}
	}

	@Override
	public void removeAllComponent() {
		if (contentView != null) {
			contentView.removeAllViews();
		}
	}

	@Override
	public boolean containComponent(Component component) {
		return contentView.indexOfChild((View) component) >= 0;
	}

	@Override
	public Element getBindedElement() {
		return element;
	}
}
