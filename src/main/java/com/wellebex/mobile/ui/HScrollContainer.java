/*
 * A horizontally scrolling container that holds one horizontal Box and takes its look and size
 * from the render state of its bound Element. bindElement sets up the view in this order: bind the
 * view, create the Box in initComponent, pull the style in applyStyle, then call onload. Style
 * values become padding, margins and gravity, along with the fields that draw uses. onMeasure
 * turns pixel or percent lengths into exact sizes relative to the parent view. Touches either
 * report edge swipes to the element or snap to whole pages. With autoscroll set, touches are
 * ignored and a SpanScrollThread runs on its own thread until releaseResouces stops and joins it.
 */
package com.wellebex.mobile.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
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
import com.wellebex.mobile.tool.SpanScrollThread;

public class HScrollContainer extends HorizontalScrollView implements Container {
	private static final String TAG = "HScrollContainer";
	/**
	 * The container's only direct child, created lazily in initComponent. Every add, remove and
	 * contains call goes to it, so initComponent must have run before addComponent or
	 * containComponent, which use it without a null check.
	 */
	protected Box contentView;
	protected Element element;
	// 底板颜色
	protected Background background = null;
	protected Background9 background9 = null;
	// 内边距
	protected Insets padding = null;
	// 外边距
	protected Insets margin = new Insets(0, 0, 0, 0);
	protected Border border = null;// 边框
	protected float[][] bRadiuss = null;
	protected Shadow boxShadow = null;
	protected Font font = null;
	protected HexColor fontColor = null;
	protected Length width = null;
	protected Length height = null;
	/**
	 * Set in onMeasure to the final pixel size, including the shadow room. Paging uses realWidth
	 * as the page width, and child views read it through getRealWidth.
	 */
	protected int realWidth = 0;
	protected int realHeight = 0;

	protected int align = -1;
	protected int valign = -1;
	protected int visibility = 1;
	/**
	 * The X of the last ACTION_DOWN seen in onInterceptTouchEvent. It is the reference point for
	 * both the 50 px edge-swipe threshold and the paging distance.
	 */
	private float downPos = 0;
	/**
	 * Lets onleft or onright fire only once per gesture. It is cleared after firing and set again
	 * on ACTION_UP.
	 */
	private boolean scrollFlag = true;
	private boolean autoscroll = false;
	private Handler handler = null;
	/**
	 * Extra pixels the box shadow needs beyond the box. They are recomputed on every applyStyle
	 * and added to explicit sizes in onMeasure.
	 */
	private int addwidth = 0;
	private int addheight = 0;

	public int getRealWidth() {
		return realWidth;
	}

	public int getRealHeight() {
		return realHeight;
	}

	public Box getContentView() {
		return contentView;
	}

	/**
	 * The handler is later used to post updateComponent work, and it is handed to the content Box
	 * and to the auto-scroll runnable.
	 */
	public HScrollContainer(Context context, Handler handler) {
		super(context);
		this.handler = handler;
		this.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	public void initComponent(Context context) {
		if (element != null) {
			if (element.getAttribute("pagingenabled") != null) {
				this.pagingenabled = Boolean.parseBoolean(element
						.getAttribute("pagingenabled"));
			}
			// parseBoolean returns false for a missing attribute, so autoscroll turns off when the
			// attribute is removed. pagingenabled, by contrast, keeps its last value unless the
			// attribute is present.
			if (Boolean.parseBoolean(element.getAttribute("autoscroll"))) {
				this.autoscroll = true;
			} else {
				this.autoscroll = false;
				// Turning autoscroll off stops the runnable and drops it, so turning it on again
				// lets applyStyle start a new one.
				if (countThread != null) {
					countThread.stop();
					countThread = null;
				}
			}
		}
		// The Box is created only once, so repeated applyStyle calls reuse it. The container's own
		// params are set to LinearLayout params, which makes applyStyle take its full branch
		// unless a parent replaces them.
		if (contentView == null) {
			contentView = new Box(context, handler);
			contentView.setOrientation(LinearLayout.HORIZONTAL);
			this.addView(this.contentView);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			setLayoutParams(lp);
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
		// Style work is posted to the handler's thread. Nothing happens when there is no handler
		// or no bound element.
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
		this.initComponent(this.getContext());
		this.applyStyle();
		this.element.onload();
	}

	@Override
	public void unbindElement() {
		// The element is cleared first, so any later applyStyle or updateComponent becomes a
		// no-op. After that the content is unbound, the style fields are released, and the views
		// are removed.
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

	private Thread autoscrollThread;
	private SpanScrollThread countThread;

	@Override
	public void applyStyle() {
		// initComponent runs again here so that changes to the autoscroll and pagingenabled
		// attributes are picked up on each style refresh.
		if (element != null) {
			this.initComponent(this.getContext());
			// The countThread null check ensures only one auto-scroll runnable runs at a time,
			// however often applyStyle is called.
			if (autoscroll && countThread == null) {
				countThread = new SpanScrollThread(this, handler);
				countThread.setLive();
				autoscrollThread = new Thread(countThread);
				autoscrollThread.start();
			}
			this.element.refreshRenderState();
			// Only LinearLayout params can hold the gravity and margins. Under any other parent
			// the else branch applies the size, drawing and padding values only.
			if (this.getLayoutParams() instanceof LinearLayout.LayoutParams) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this
						.getLayoutParams();
				RenderState renderState = element.getRenderState();
				visibility = renderState.getVisibility();
				align = renderState.getAlign();
				valign = renderState.getVAlign();
				width = renderState.getWidth();
				height = renderState.getHeight();
				padding = renderState.getPaddingInsets();
				margin = renderState.getMarginInsets();
				font = renderState.getFont();
				fontColor = renderState.getColor();

				background = renderState.getBackground();
				background9 = renderState.getBackground9();
				border = renderState.getBorder();
				bRadiuss = renderState.getBorderRadius();
				boxShadow = renderState.getBoxShadow();
				// visibility
				if (visibility == 1)
					this.setVisibility(View.VISIBLE);
				else
					this.setVisibility(View.GONE);

				// align
				int newGravity = lp.gravity;
				// The vertical mask keeps the vertical gravity bits while the horizontal part is set
				// to LEFT, CENTER_HORIZONTAL or RIGHT. Any other align value leaves
				// the gravity unchanged.
				if (align == 0)
					newGravity = ((newGravity & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.LEFT);
				else if (align == 1)
					newGravity = ((newGravity & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.CENTER_HORIZONTAL);
				else if (align == 2)
					newGravity = ((newGravity & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.RIGHT);
				// The horizontal mask keeps the horizontal bits while the vertical part is set to
				// TOP, CENTER_VERTICAL or BOTTOM.
				if (valign == 0)
					newGravity = ((newGravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
				else if (valign == 1)
					newGravity = ((newGravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.CENTER_VERTICAL);
				else if (valign == 2)
					newGravity = ((newGravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.BOTTOM);
				// For example, align 1 and valign 2 applied to a gravity of TOP|LEFT give
				// CENTER_HORIZONTAL|BOTTOM.
				lp.gravity = newGravity;

				// 设置内边距

				int paddingleft = 0;
				int paddingtop = 0;
				int paddingright = 0;
				int paddingbottom = 0;
				// Padding is the sum of the style padding, the border insets and the shadow room.
				// This keeps the children inside the border and clear of the drawn shadow.
				addwidth = 0;
				addheight = 0;

				if (padding != null) {
					paddingleft = padding.left;
					paddingtop = padding.top;
					paddingright = padding.right;
					paddingbottom = padding.bottom;
				}
				if (border != null) {
					paddingleft = paddingleft + border.insets.left;
					paddingtop = paddingtop + border.insets.top;
					paddingright = paddingright + border.insets.right;
					paddingbottom = paddingbottom + border.insets.bottom;
				}

				if (boxShadow != null) {
					// Example: radius 10 gives halfradius 5. An offsetY of 3 gives bottomadd =
					// round(5+3) = 8, and an offsetX of -2 gives leftadd = round(5+2) = 7. So
					// addwidth is 7 and addheight is 8. A zero offset adds no room on either side
					// of that axis.
					float halfradius = boxShadow.getRadius() / 2;
					if (halfradius > 0) {
						float shadowoffsetx = boxShadow.getOffsetX();
						float shadowoffsety = boxShadow.getOffsetY();
						int topadd = 0;
						int rightadd = 0;
						int bottomadd = 0;
						int leftadd = 0;
						if (shadowoffsety > 0) {
							if (halfradius + shadowoffsety > 0) {
								bottomadd = Math
										.round(halfradius + shadowoffsety);
							}
						} else if (shadowoffsety == 0) {
						} else {
							if (halfradius - shadowoffsety > 0) {
								topadd = Math
										.round(halfradius - shadowoffsety);
							}
						}
						if (shadowoffsetx > 0) {
							if (halfradius + shadowoffsetx > 0) {
								rightadd = Math
										.round(halfradius + shadowoffsetx);
							}
						} else if (shadowoffsetx == 0) {
						} else {
							if (halfradius - shadowoffsetx > 0) {
								leftadd = Math.round(halfradius - shadowoffsetx);
							}
						}
						this.addwidth = leftadd + rightadd;
						this.addheight = topadd + bottomadd;

						paddingleft = paddingleft + leftadd;
						paddingtop = paddingtop + topadd;
						paddingright = paddingright + rightadd;
						paddingbottom = paddingbottom + bottomadd;
					}
				}

				// The padding is reapplied on every call, because addwidth and addheight were
				// reset above and it may have changed.
				this.setPadding(paddingleft, paddingtop, paddingright,
						paddingbottom);
				// Margins are copied only when present. Otherwise lp keeps the margins it already
				// had.
				if (margin != null) {
					lp.leftMargin = margin.left;
					lp.topMargin = margin.top;
					lp.rightMargin = margin.right;
					lp.bottomMargin = margin.bottom;
				}

				// align vertical align
				contentView.align = align;
				contentView.valign = valign;
				contentView.applyStyleWithoutElement();
				// The needed values are already copied into fields, so the render state is
				// released once reading is done.
				renderState.release();
			} else {
				// Align, valign and margin are not read in this branch. Gravity and margins are
				// left to the parent's params, and the alignment of contentView is not updated.
				RenderState renderState = element.getRenderState();
				visibility = renderState.getVisibility();
				width = renderState.getWidth();
				height = renderState.getHeight();
				// 设置 字体颜色
				font = renderState.getFont();
				fontColor = renderState.getColor();
				background = renderState.getBackground();
				background9 = renderState.getBackground9();
				border = renderState.getBorder();
				padding = renderState.getPaddingInsets();
				bRadiuss = renderState.getBorderRadius();
				boxShadow = renderState.getBoxShadow();
				// visibility
				if (visibility == 1)
					this.setVisibility(View.VISIBLE);
				else
					this.setVisibility(View.GONE);
				// 设置内边距

				int paddingleft = 0;
				int paddingtop = 0;
				int paddingright = 0;
				int paddingbottom = 0;
				addwidth = 0;
				addheight = 0;

				if (padding != null) {
					paddingleft = padding.left;
					paddingtop = padding.top;
					paddingright = padding.right;
					paddingbottom = padding.bottom;
				}
				if (border != null) {
					paddingleft = paddingleft + border.insets.left;
					paddingtop = paddingtop + border.insets.top;
					paddingright = paddingright + border.insets.right;
					paddingbottom = paddingbottom + border.insets.bottom;
				}

				if (boxShadow != null) {
					float halfradius = boxShadow.getRadius() / 2;
					if (halfradius > 0) {
						float shadowoffsetx = boxShadow.getOffsetX();
						float shadowoffsety = boxShadow.getOffsetY();
						int topadd = 0;
						int rightadd = 0;
						int bottomadd = 0;
						int leftadd = 0;
						if (shadowoffsety > 0) {
							if (halfradius + shadowoffsety > 0) {
								bottomadd = Math
										.round(halfradius + shadowoffsety);
							}
						} else if (shadowoffsety == 0) {
						} else {
							if (halfradius - shadowoffsety > 0) {
								topadd = Math
										.round(halfradius - shadowoffsety);
							}
						}
						if (shadowoffsetx > 0) {
							if (halfradius + shadowoffsetx > 0) {
								rightadd = Math
										.round(halfradius + shadowoffsetx);
							}
						} else if (shadowoffsetx == 0) {
						} else {
							if (halfradius - shadowoffsetx > 0) {
								leftadd = Math.round(halfradius - shadowoffsetx);
							}
						}
						this.addwidth = leftadd + rightadd;
						this.addheight = topadd + bottomadd;

						paddingleft = paddingleft + leftadd;
						paddingtop = paddingtop + topadd;
						paddingright = paddingright + rightadd;
						paddingbottom = paddingbottom + bottomadd;
					}
				}
				this.setPadding(paddingleft, paddingtop, paddingright,
						paddingbottom);
			}
		}

	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getMode of the EXACTLY constant yields EXACTLY, so every spec this method builds is an
		// exact size.
		int specMode = MeasureSpec.getMode(MeasureSpec.EXACTLY);
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

		realWidth = measuredWidth;
		realHeight = measuredHeight;

		RenderState paRenderState = null;
		Insets paPaddingInsets = null;
		Insets paBorderInsets = null;

		// 判断当前节点是否是hsml根节点，是根节点自适应width and height
		if (this.element != null && !"hsml".equals(this.element.nodeName)
				&& this.element.getParentElement() != null) {
			paRenderState = this.element.getParentElement().getRenderState();
			paPaddingInsets = paRenderState.getPaddingInsets();
			paBorderInsets = paRenderState.getBorder().insets;
		}

		if (width != null) {
			// 2: percentage
			if (width.lengthType == Length.PERCENT) {
				Component parentView = ((Component) this.element
						.getParentElement().getView());
				if (paRenderState != null) {
					measuredWidth = (int) Math
							.round((parentView.getRealWidth() - margin.left
									- margin.right - paPaddingInsets.left
									- paPaddingInsets.right
									- paBorderInsets.left - paBorderInsets.right)
									* (width.value / 100.0));
				} else {
					measuredWidth = (int) Math.round(parentView.getRealWidth()
							* (width.value / 100.0));
				}
			}
			// 1: pixel
			if (width.lengthType == Length.PIXELS) {
				measuredWidth = width.value;
			}
			// Shadow room is added to any explicit width, so the set length describes the box
			// without its shadow.
			measuredWidth += addwidth;
			realWidth = measuredWidth;
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth,
					specMode);
		} else {
			// With no width set, the container fills the parent's content width plus the shadow
			// room. At the root, the incoming spec is kept.
			if (paRenderState != null) {
				realWidth = ((Component) this.element.getParentElement()
						.getView()).getRealWidth()
						+ addwidth
						- margin.left
						- margin.right
						- paPaddingInsets.left
						- paPaddingInsets.right
						- paBorderInsets.left - paBorderInsets.right;

				widthMeasureSpec = MeasureSpec.makeMeasureSpec(realWidth,
						specMode);
			}
		}
		// Unlike width, a missing height leaves the incoming spec unchanged, so the height then
		// comes from the parent's measure.
		if (height != null) {
			if (height.lengthType == Length.PERCENT) {
				Component parentView = ((Component) this.element
						.getParentElement().getView());
				if (paRenderState != null) {
					measuredHeight = (int) Math
							.round((parentView.getRealHeight() - margin.top
									- margin.bottom - paPaddingInsets.top
									- paPaddingInsets.bottom
									- paBorderInsets.top - paBorderInsets.bottom)
									* (height.value / 100.0));
				} else {
					measuredHeight = (int) Math
							.round(parentView.getRealHeight()
									* (height.value / 100.0));
				}
			}
			if (height.lengthType == Length.PIXELS) {
				measuredHeight = height.value;
			}

			measuredHeight += addheight;
			realHeight = measuredHeight;
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight,
					specMode);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void draw(Canvas canvas) {
		DrawUtil.drawBackground9(this, background9, canvas, bRadiuss,
				boxShadow);
		DrawUtil.drawBackground(this, background, canvas, bRadiuss, boxShadow);
		DrawUtil.drawBorder(this, border, canvas, bRadiuss, boxShadow);
		dispatchDraw(canvas);
	}

	private float downX;
	private float upX;

	private int childNum;
	private boolean pagingenabled = false;
	private int curNum = 0;
	/**
	 * Snaps to a whole page after a swipe. Example: realWidth 300, curNum 1, downPos 250, upX 50.
	 * The distance of 200 is more than 150 and the swipe went left, so curNum becomes 2 if the
	 * element has more than 2 children, and the view scrolls to 600. Shorter swipes return to
	 * curNum*realWidth. curNum stays within 0 to childNum-1. The Handler is bound to the looper of
	 * the thread that builds the view.
	 */
	private Handler scrollhandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			childNum = HScrollContainer.this.element.getChildNodes().size();
			if (Math.abs(upX - downPos) > realWidth / 2) {
				if (upX > downPos) {
					curNum--;
					if (curNum < 0)
						curNum = 0;
					HScrollContainer.this.smoothScrollTo(
							(curNum) * realWidth, 0);
				} else {
					if (childNum != 0) {
						curNum++;
						if (curNum >= childNum) {
							curNum--;
						}
					}
					HScrollContainer.this.smoothScrollTo(
							(curNum) * realWidth, 0);
				}
			} else {
				HScrollContainer.this.smoothScrollTo(
						(curNum) * realWidth, 0);
			}
			return true;
		}
	});

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		// With autoscroll on or no element bound, the event never reaches the scroll view and
		// false is returned.
		if (!autoscroll && element != null) {
			super.onTouchEvent(event);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				break;
			case MotionEvent.ACTION_UP:
				scrollFlag = true;
				upX = event.getX();
				// The page snap runs 10 ms later through scrollhandler, not inline in the touch
				// handler.
				if (pagingenabled) {
					scrollhandler.sendMessageDelayed(
							scrollhandler.obtainMessage(), 10);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!scrollFlag) {
					break;
				}
				// At the right end of a scrolled view, a finger that moves more than 50 px left of
				// the down point fires onright once. At the left edge, moving 50 px right fires
				// onleft once.
				if (getScrollX() + getWidth() >= computeHorizontalScrollRange()
						&& getScrollX() > 0) {
					if (event.getX() < downPos - 50) {
						element.onright();
						scrollFlag = false;
					}
					break;
				} else if (getScrollX() <= 0
						&& event.getX() > downPos + 50) {
					element.onleft();
					scrollFlag = false;
				}

				break;
			default:
				break;
			}
			// Content no wider than the view: the event is claimed only if the element declares
			// onleft. With no history it is claimed. Mostly horizontal movement is not claimed.
			// Otherwise it is claimed only while there is still room to scroll right.
			if (getMeasuredWidth() >= computeHorizontalScrollRange()) {
				if (element.getAttribute("onleft") != null) {
					handled = true;
				} else {
					handled = false;
				}
			} else if (event.getHistorySize() < 1) {
				handled = true;
			} else {
				if (Math.abs(event.getX()
						- event.getHistoricalX(event.getHistorySize() - 1)) > Math
						.abs(event.getY()
								- event.getHistoricalY(event.getHistorySize() - 1))) {
					handled = false;
				} else {
					if (getMeasuredWidth() + computeHorizontalScrollOffset() < computeHorizontalScrollRange()) {
						handled = true;
					}
				}
			}
		}
		return handled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The down position is always recorded here for onTouchEvent's thresholds. Interception is
		// left to the scroll view only when the content overflows the width, and autoscroll
		// disables it entirely.
		boolean intercept = false;
		if (!autoscroll) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				downPos = ev.getX();
			}
			if (getMeasuredWidth() < computeHorizontalScrollRange()) {
				intercept = super.onInterceptTouchEvent(ev);
			}
		}
		return intercept;
	}

	@Override
	public void releaseResouces() {
		this.margin = null;
		this.padding = null;
		this.border = null;
		this.font = null;
		this.fontColor = null;
		this.width = null;
		this.height = null;
		if (countThread != null) {
			if (autoscrollThread != null) {
				countThread.stop();
				try {
					autoscrollThread.join();
				} catch (InterruptedException e) {

				}
				countThread = null;
				autoscrollThread = null;
			}
		}
	}

	@Override
	public void removeComponent(Component component) {
		if (contentView != null)
			contentView.removeView((View) component);
	}

	@Override
	public void removeAllComponent() {
		if (contentView != null)
			contentView.removeAllViews();

	}

	@Override
	public boolean containComponent(Component component) {
		return contentView.indexOfChild((View) component) >= 0;
	}

	@Override
	public Element getBindedElement() {
		return this.element;
	}
}
