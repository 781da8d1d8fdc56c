/*
 * Implements a horizontally paging carousel: a FrameLayout holding a horizontal Box of pages, with
 * a row of small indicator buttons overlaid at the bottom centre. applyStyle reads the bound
 * Element's render state into the style fields and starts a main-looper timer that advances one
 * page every `time` seconds. onMeasure sizes the view from those fields and the parent's real
 * size. Both the timer and touch drags move contentView's horizontal scroll in steps of realWidth
 * through a Scroller, which computeScroll replays frame by frame. curNum is shared by the timer
 * and touch paths and picks the white indicator; initComponent must run before addComponent, since
 * it creates contentView, viewList and bottomBar.
 */
package com.wellebex.mobile.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.jfm.R;
import com.wellebex.mobile.render.Background;
import com.wellebex.mobile.render.Background9;
import com.wellebex.mobile.render.Border;
import com.wellebex.mobile.render.Font;
import com.wellebex.mobile.render.HexColor;
import com.wellebex.mobile.render.Insets;
import com.wellebex.mobile.render.Length;
import com.wellebex.mobile.render.RenderState;
import com.wellebex.mobile.render.Shadow;
import com.wellebex.mobile.tool.ActivityStore;

import java.util.ArrayList;
import java.util.List;

public class HsHorizotalContainer extends FrameLayout implements Container {
	private static final String TAG = "HsHorizotalContainer";
	/** Keeps a list of all the sub-view of the current view group. */
	private List<View> viewList;

	protected Element element;

	/**
	 * Horizontal Box with one child per page; paging scrolls this view, not the container itself.
	 */
	protected Box contentView;

	/** Defines the element background of the view group. */
	protected Background background = null;
	/** Defines the element background9 of the view group. */
	protected Background9 background9 = null;
	/** Defines the padding of the view group. */
	protected Insets padding = null;
	/** Defines the margin of the view group. */
	protected Insets margin = new Insets(0, 0, 0, 0);
	/** Defines the border of the view group. */
	protected Border border = null;
	/** The radiuses of the four border corners. */
	protected float[][] bRadiuss = null;
	protected Shadow boxShadow = null;
	/** Defines the font of the view group. */
	protected Font font = null;
	/** Defines the font color of the view group. */
	protected HexColor fontColor = null;
	/** Defines the wdith of the view group. */
	protected Length width = null;
	/** Defines the height of the view group. */
	protected Length height = null;

	/** The measured width of the view group. */
	protected int realWidth = 0;
	/** The measured height of the view group. */
	protected int realHeight = 0;
	/** Defines the container alignment of the view group. */
	protected int align = -1;
	/** Defines the vertical alignment of the view group. */
	protected int valign = -1;
	/** Defines the visibility of the view group. */
	protected int visibility = 1;

	/**
	 * Passed on to the inner Box; updateComponent posts restyling through it.
	 */
	private Handler handler = null;

	/**
	 * Extra width and height reserved for the box shadow; applyStyle recomputes them on every call
	 * and onMeasure adds them to the measured size.
	 */
	private int addwidth = 0;

	private int addheight = 0;

	// 记录每次按下的位置
	private float lastX;
	private float lastY;
	private float downPos = 0;

	// 记录当前显示的图片索引
	private int curNum = 0;
	private Scroller mScroller;// 控制滑动效果
	private int mTouchSlop;// 系统认为滑动最小距离
	private LinearLayout bottomBar;

	/**
	 * releaseResouces clears this flag, after which countRunnable neither advances nor reposts
	 * itself.
	 */
	private boolean isAutoRun = true;
	/**
	 * Read by smoothScrollTo; the timer sets 3000 for a normal step and 500 for the wrap back to
	 * page 0, and touch snaps use 500.
	 */
	private int duration = 3000;// 滚动一屏的时间(ms)

	/**
	 * Can be overridden by the element's "time" attribute; a value of 0 or less means the timer is
	 * never created.
	 */
	private int time = 8;// 滚动间隔的时间(s)

	/**
	 * Created at most once, on the main looper; destoryComponent removes its pending tick.
	 */
	private Handler countHandler = null;
	/**
	 * Refreshed from the element's child-node count on each timer tick and touch event, not from
	 * viewList.
	 */
	private int childNum;

	/**
	 * The scroller animates contentView's scroll; the touch slop is the drag threshold used by
	 * onInterceptTouchEvent.
	 */
	public HsHorizotalContainer(Context context, Handler handler) {
		super(context);
		this.handler = handler;
		setBackgroundColor(Color.TRANSPARENT);

		mScroller = new Scroller(context);
		// 系统认为滑动最小距离
		mTouchSlop = ViewConfiguration.get(getContext())
				.getScaledTouchSlop();
	}
	@Override
	public int getRealWidth() {
		return realWidth;
	}

	@Override
	public int getRealHeight() {
		return realHeight;
	}

	public Box getContentView() {
		return contentView;
	}

	@Override
	public void initComponent(Context context) {
		// bindElement calls this each time, so the guard keeps the page box and indicator bar from
		// being added twice.
		if (null == contentView) {
			contentView = new Box(context, handler);
			contentView.setOrientation(LinearLayout.HORIZONTAL);
			addView(contentView);
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// FrameLayout.LayoutParams is not a LinearLayout.LayoutParams, so later applyStyle
			// calls take the branch without gravity and margins unless the parent replaces these
			// params.
			this.setLayoutParams(flp);
			viewList = new ArrayList<View>();
			FrameLayout.LayoutParams vlp = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			contentView.setLayoutParams(vlp);
			
			
			// Added after contentView so FrameLayout draws the indicators on top of the pages.
			bottomBar = new LinearLayout(context);
			addView(bottomBar);
			
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.BOTTOM|Gravity.CENTER;
			// The bottom margin is 50 scaled by ActivityStore.RADIO_Y, lifting the bar off the
			// bottom edge.
			lp.bottomMargin = (int)(50*ActivityStore.RADIO_Y);
			bottomBar.setLayoutParams(lp);
		}
	}

	@Override
	public void destoryComponent() {
		// The timer is stopped first so that no pending tick runs against contentView after it is
		// nulled below.
		if (countHandler != null) {
			countHandler.removeCallbacks(countRunnable);
		}
		if (contentView != null) {
			contentView.removeAllViews();
			contentView.releaseResouces();
		}

		contentView = null;
		if (viewList != null) {
			viewList.clear();
		}

		viewList = null;
	}

	@Override
	public void updateComponent() {
		// Restyling and invalidation are posted to the handler's thread; nothing happens when no
		// element is bound.
		if (this.handler != null && this.element != null) {
			handler.post(new Runnable() {
				public void run() {
					applyStyle();
					invalidate();
					if (contentView != null)
						contentView.invalidate();
				}
			});
		}
	}

	@Override
	public void bindElement(Element element) {
		this.element = element;
		// Order matters: the view is registered on the element, applyStyle reads its render state,
		// initComponent builds the children, and only then does onload run.
		this.element.bindView(this);
		this.applyStyle();
		this.initComponent(getContext());
		this.element.onload();
	}

	@Override
	public void unbindElement() {
		// releaseResouces sets isAutoRun to false, so a tick still queued returns without
		// reposting.
		this.element = null;
		if (contentView != null) {
			contentView.unbindElement();
		}
		releaseResouces();
		removeAllViews();
		removeAllViewsInLayout();
	}

	@Override
	public void addComponent(Component iComponent) {
		// Each page gets one 10 by 10 indicator button; the first is white, as page 0 shows first,
		// and the rest are grey.
		contentView.addView((View) iComponent);
		viewList.add((View) iComponent);
		android.widget.Button bottomButton = new android.widget.Button(getContext());
		bottomButton.setWidth(10);
		bottomButton.setHeight(10);
		if(bottomBar.getChildCount() == 0 ){
			bottomButton.setBackgroundResource(R.drawable.white);
		}else{
			bottomButton.setBackgroundResource(R.drawable.grey);
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(5,5,5,5);
		bottomButton.setLayoutParams(lp);
		bottomBar.addView(bottomButton);
	}

	@Override
	public void addComponent(Component iComponent, int position) {
		// Unlike the single-argument overload, this one adds no indicator button.
		contentView.addView((View) iComponent, position);
		viewList.add(position, (View) iComponent);
	}

	@Override
	public void applyStyle() {
		if (this.element != null) {
			String timestr = this.element.getAttribute("time");
			if (null != timestr) {
				try {
					// Text that does not parse leaves the previous interval in place.
					time = Integer.parseInt(timestr);
				} catch (Exception e) {

				}
			}
			// 计时器只创建并启动一次
			if (null == countHandler && time > 0) {
				// Created only once; later calls do not restart it, but countRunnable reads time
				// on each repost, so a changed interval applies from the next tick.
				countHandler = new Handler(Looper.getMainLooper());
				countHandler.postDelayed(countRunnable, time * 1000);
			}

			this.element.refreshRenderState();
			// With LinearLayout params the full style is applied, including alignment gravity and
			// margins; otherwise only visibility, size, visuals and padding are applied.
			if (this.getLayoutParams() instanceof LinearLayout.LayoutParams) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this
						.getLayoutParams();
				RenderState renderState = this.element.getRenderState();

				this.visibility = renderState.getVisibility();
				this.align = renderState.getAlign();
				this.valign = renderState.getVAlign();
				this.width = renderState.getWidth();
				this.height = renderState.getHeight();
				this.padding = renderState.getPaddingInsets();
				this.margin = renderState.getMarginInsets();
				this.font = renderState.getFont();
				this.fontColor = renderState.getColor();
				this.background = renderState.getBackground();
				this.background9 = renderState.getBackground9();
				this.border = renderState.getBorder();
				this.bRadiuss = renderState.getBorderRadius();
				this.boxShadow = renderState.getBoxShadow();

				if (this.visibility == 1) {
					this.setVisibility(VISIBLE);
				} else {
					this.setVisibility(GONE);
				}
				int newGravity = lp.gravity;

				// 设置控件在父容器中的对齐方式
				if (this.align == 0) {
					// Each alignment replaces only its own axis and keeps the other axis from the
					// existing gravity.
					newGravity = Gravity.LEFT | (Gravity.VERTICAL_GRAVITY_MASK & newGravity);
				} else if (this.align == 1) {
					newGravity = Gravity.CENTER_HORIZONTAL | (Gravity.VERTICAL_GRAVITY_MASK & newGravity);
				} else if (this.align == 2) {
					newGravity = Gravity.RIGHT | (Gravity.VERTICAL_GRAVITY_MASK & newGravity);
				}

				// Example: with existing gravity TOP|LEFT, align 2 gives RIGHT|TOP, and valign 1
				// then gives CENTER_VERTICAL|RIGHT.
				if (this.valign == 0) {
					newGravity = Gravity.TOP | (Gravity.HORIZONTAL_GRAVITY_MASK & newGravity);
				} else if (this.valign == 1) {
					newGravity = Gravity.CENTER_VERTICAL | (Gravity.HORIZONTAL_GRAVITY_MASK & newGravity);
				} else if (this.valign == 2) {
					newGravity = Gravity.BOTTOM | (Gravity.HORIZONTAL_GRAVITY_MASK & newGravity);
				}

				lp.gravity = newGravity;

				int paddingleft = 0;
				int paddingtop = 0;
				int paddingright = 0;
				int paddingbottom = 0;

				// Reset so that a shadow from an earlier style is not counted again.
				addwidth = 0;
				addheight = 0;

				if (this.padding != null) {
					paddingleft = this.padding.left;
					paddingtop = this.padding.top;
					paddingright = this.padding.right;
					paddingbottom = this.padding.bottom;
				}

				// Border widths are added to the padding so content starts inside the border.
				if (this.border != null) {
					paddingleft += this.border.insets.left;
					paddingtop += this.border.insets.top;
					paddingright += this.border.insets.right;
					paddingbottom += this.border.insets.bottom;
				}

				if (boxShadow != null) {
					// Only the side the shadow is offset toward grows. Example: radius 10, offsetY
					// 3 and offsetX -2 give halfradius 5, bottomadd 8 and leftadd 7, so addwidth
					// is 7 and addheight is 8; a zero offset adds nothing on that axis.
					float halfradius = boxShadow.getRadius() / 2;
					if (halfradius > 0) {
						float shadowoffsetx = boxShadow.getOffsetX();
						float shadowoffsety = boxShadow.getOffsetY();
						int topadd = 0;
						int rightadd = 0;
						int bottomadd = 0;
						int leftadd = 0;
						if (shadowoffsety > 0) {
							if (halfradius + shadowoffsety > 0)
								bottomadd = Math.round(halfradius
										+ shadowoffsety);
							else
								bottomadd = 0;
						} else if (shadowoffsety != 0) {
							if (halfradius - shadowoffsety > 0)
								topadd = Math.round(halfradius - shadowoffsety);
							else
								topadd = 0;
						}

						if (shadowoffsetx > 0) {
							if (halfradius + shadowoffsetx > 0)
								rightadd = Math.round(halfradius
										+ shadowoffsetx);
							else
								rightadd = 0;
						} else if (shadowoffsetx != 0) {
							if (halfradius - shadowoffsetx > 0)
								leftadd = Math.round(halfradius - shadowoffsetx);
							else
								leftadd = 0;
						}
						addwidth = leftadd + rightadd;
						addheight = topadd + bottomadd;
						paddingleft += leftadd;
						paddingtop += topadd;
						paddingright += rightadd;
						paddingbottom += bottomadd;
					}
				}
				this.setPadding(paddingleft, paddingtop, paddingright,
						paddingbottom);

				if (this.margin != null) {
					lp.leftMargin = this.margin.left;
					lp.topMargin = this.margin.top;
					lp.rightMargin = this.margin.right;
					lp.bottomMargin = this.margin.bottom;
				}
				
				// Alignment is handed to the inner box, which is then restyled without an element
				// of its own.
				contentView.align = align;
				contentView.valign = valign;
				
				contentView.applyStyleWithoutElement();
				
				// The render state is released only after every value has been copied out.
				renderState.release();
			} else {
				// Margin and alignment are not read here, so margin keeps its previous value for
				// onMeasure.
				RenderState renderState = this.element.getRenderState();

				this.visibility = renderState.getVisibility();
				this.width = renderState.getWidth();
				this.height = renderState.getHeight();
				this.font = renderState.getFont();
				this.fontColor = renderState.getColor();
				this.background = renderState.getBackground();
				this.background9 = renderState.getBackground9();
				this.border = renderState.getBorder();
				this.padding = renderState.getPaddingInsets();
				this.bRadiuss = renderState.getBorderRadius();
				this.boxShadow = renderState.getBoxShadow();

				if (this.visibility == 1) {
					this.setVisibility(VISIBLE);
				} else {
					this.setVisibility(GONE);
				}

				int paddingleft = 0;
				int paddingtop = 0;
				int paddingright = 0;
				int paddingbottom = 0;

				addwidth = 0;
				addheight = 0;

				if (this.padding != null) {
					paddingleft = this.padding.left;
					paddingtop = this.padding.top;
					paddingright = this.padding.right;
					paddingbottom = this.padding.bottom;
				}

				if (this.border != null) {
					paddingleft += this.border.insets.left;
					paddingtop += this.border.insets.top;
					paddingright += this.border.insets.right;
					paddingbottom += this.border.insets.bottom;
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
							if (halfradius + shadowoffsety > 0)
								bottomadd = Math.round(halfradius
										+ shadowoffsety);
							else
								bottomadd = 0;
						} else if (shadowoffsety != 0) {
							if (halfradius - shadowoffsety > 0)
								topadd = Math.round(halfradius - shadowoffsety);
							else
								topadd = 0;
						}

						if (shadowoffsetx > 0) {
							if (halfradius + shadowoffsetx > 0)
								rightadd = Math.round(halfradius
										+ shadowoffsetx);
							else
								rightadd = 0;
						} else if (shadowoffsetx != 0) {
							if (halfradius - shadowoffsetx > 0)
								leftadd = Math.round(halfradius - shadowoffsetx);
							else
								leftadd = 0;
						}
						addwidth = leftadd + rightadd;
						addheight = topadd + bottomadd;
						paddingleft += leftadd;
						paddingtop += topadd;
						paddingright += rightadd;
						paddingbottom += bottomadd;
					}
				}

				this.setPadding(paddingleft, paddingtop, paddingright,
						paddingbottom);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both axes are measured EXACTLY; by default the real size is the parent's spec size.
		int specMode = MeasureSpec.EXACTLY;
		int specWidth = MeasureSpec.getSize(widthMeasureSpec);
		int specHeight = MeasureSpec.getSize(heightMeasureSpec);
		this.realWidth = specWidth;
		this.realHeight = specHeight;

		// 父元素相关属性数据缓存对象
		RenderState paRenderState = null;
		// 父元素内边距数据
		Insets paPaddingInsets = null;
		// 父元素边框数据
		Insets paBorderInsets = null;

		if (null != this.element) {
			// The "hsml" root and elements without a parent have no parent insets to subtract.
			if (!"hsml".equals(this.element.nodeName)) {
				if (this.element.getParentElement() != null) {
					paRenderState = this.element.getParentElement()
							.getRenderState();

					paPaddingInsets = paRenderState.getPaddingInsets();
					paBorderInsets = paRenderState.getBorder().insets;
				}
			}
		}

		if (this.width != null) {
			if (this.width.lengthType == Length.PERCENT) {
				Component parentView = (Component) this.element.getParentElement()
						.getView();
				if (null != paRenderState) {
					// Example: parent realWidth 400, margins 10+10, parent padding 5+5, no border
					// and 50% give round(370 * 0.5) = 185, before addwidth.
					specWidth = (int) Math
							.round((parentView.getRealWidth() - this.margin.left - this.margin.right
									- paPaddingInsets.left
									- paPaddingInsets.right
									- paBorderInsets.left - paBorderInsets.right)
									* (this.width.value / 100.0));
				} else {
					specWidth = (int) Math.round((parentView.getRealWidth())
							* (this.width.value / 100.0));
				}
			}
			if (this.width.lengthType == Length.PIXELS) {
				specWidth = this.width.value;
			}
			// Shadow space is added after the percentage, so the shadow does not shrink the
			// content area.
			specWidth += addwidth;

			this.realWidth = specWidth;
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(specWidth, specMode);
		} else {
			// With no width set, the view fills the parent's real width less margins, parent
			// padding and parent border, plus shadow space. Height has no such fallback and keeps
			// the parent's spec.
			if (null != paRenderState) {
				// 获取父元素padding属性，获取padding的宽、高
				Component parentView = (Component) this.element.getParentElement()
						.getView();
				this.realWidth = (parentView.getRealWidth())
						+ addwidth
						- this.margin.left - this.margin.right
						- paPaddingInsets.left - paPaddingInsets.right
						- paBorderInsets.left - paBorderInsets.right;

				widthMeasureSpec = MeasureSpec.makeMeasureSpec(this.realWidth,
						specMode);
			}
		}

		if (this.height != null) {
			if (this.height.lengthType == Length.PERCENT) {
				Component parentView = (Component) this.element
						.getParentElement().getView();
				if (null != paRenderState) {
					specHeight = (int) Math
							.round((parentView.getRealHeight() - this.margin.top - this.margin.bottom
									- paPaddingInsets.top
									- paPaddingInsets.bottom
									- paBorderInsets.top - paBorderInsets.bottom)
									* (this.height.value / 100.0));
				} else {
					specHeight = (int) Math.round(parentView.getRealHeight()
							* (this.height.value / 100.0));
				}
			}
			if (this.height.lengthType == Length.PIXELS) {
				specHeight = this.height.value;
			}
			specHeight += addheight;
			this.realHeight = specHeight;
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(specHeight,
					specMode);
		}

		// FrameLayout lays out the children within the exact specs built above.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * super.draw is not called; the style-driven background9, background and border are painted
	 * first, then children via dispatchDraw.
	 */
	@Override
	public void draw(Canvas canvas) {
		// 背景的Gravity属性
		DrawUtil.drawBackground9(this, background9, canvas, bRadiuss,
				boxShadow);
		// BackGround实例、 background的Gravity属性
		DrawUtil.drawBackground(this, background, canvas, bRadiuss, boxShadow);
		DrawUtil.drawBorder(this, border, canvas, bRadiuss, boxShadow);

		dispatchDraw(canvas);
	}

	/**
	 * 释放所有资源
	 */
	@Override
	public void releaseResouces() {
		// Clearing isAutoRun ends the timer chain at its next tick.
		margin = null;
		padding = null;
		border = null;
		font = null;
		fontColor = null;
		width = null;
		height = null;
		isAutoRun = false;
	}

	@Override
	public void removeComponent(Component iComponent) {
		// Only the page is removed; viewList and the indicator buttons are left as they are.
		if (contentView != null) {
			contentView.removeView((View) iComponent);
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
		return (contentView.indexOfChild((View) component) >= 0);
	}

	@Override
	public Element getBindedElement() {
		return this.element;
	}
	/**  
	 * getX()指触摸点相对于其所在组件坐标系的坐标  
	 * getRawX()是触摸点相对于屏幕默认坐标系的坐标  
	 *   
	 * 关于滑动最小距离：  
	 * int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();  
	 * 系统定义了滑动最小距离，所以如果两个距离相大于该最小距离，则认为是有效滑动。  
	 */ 

	// 定时自动滚动到下一页
	private Runnable countRunnable = new Runnable(){
		// Example with 3 children: curNum goes 0, 1, 2, then back to 0 with a 500 ms scroll
		// instead of 3000 ms.
		public void run(){
			if(isAutoRun){
				duration = 3000;
				childNum = element.getChildNodes().size();
				if (childNum != 0) {// 防止子节点数为0出现/0错误
					curNum++;

					if (curNum >= childNum) {
						curNum = 0;
						duration = 500;
					}
				}
				// smoothScrollTo takes a distance, so the target offset minus the current scroll
				// is passed; for example realWidth 300, curNum 2 and scrollX 300 give 300.
				smoothScrollTo(curNum * realWidth - contentView.getScrollX());
				contentView.invalidate();
				for(int i = 0;i<bottomBar.getChildCount();i++){
					if(curNum==i){
						bottomBar.getChildAt(i).setBackgroundResource(R.drawable.white);
					}else{
						bottomBar.getChildAt(i).setBackgroundResource(R.drawable.grey);
					}
				}
				// Reposting keeps the chain going until isAutoRun is cleared or the callback is
				// removed.
				if (countHandler != null) {
					countHandler.postDelayed(countRunnable, time * 1000);
				}
			}
		}
	};
		
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		// postInvalidate queues a redraw through the view's message queue after the container
		// itself scrolls.
		postInvalidate();
	}

	@Override
	public void computeScroll() {
		// Called by the framework while drawing; each frame copies the Scroller position to
		// contentView, and invalidate asks for the next frame until the scroll finishes.
		if (!mScroller.isFinished()) {
			if (mScroller.computeScrollOffset()) {
				// 获得目前滚动到位置
				int oldX = contentView.getScrollX();
				int oldY = contentView.getScrollY();
				int x = mScroller.getCurrX();
				int y = mScroller.getCurrY();

				if (oldX != x || oldY != y) {
					if (null != contentView)
						contentView.scrollTo(x, y);
				}
				invalidate();
			}
		}
	}

	/**
	 * dx is a distance from the current scroll position, not a target; callers pass the target
	 * page offset minus getScrollX().
	 */
	private void smoothScrollTo(int dx) {
		// 记录当前位置
		int oldScrollX = contentView.getScrollX();
		mScroller.startScroll(oldScrollX, contentView.getScrollY(), dx,
				contentView.getScrollY(), duration);
		invalidate();
	}
	
	// ///////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 处理拦截触摸事件
	 * */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent evt) {
		// The gesture is claimed only once horizontal movement passes the touch slop and exceeds
		// vertical movement, so taps and vertical drags reach the children. The lastX stored on
		// DOWN is what onTouchEvent measures its first drag step against.
		boolean res = false;
		switch (evt.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			downPos = lastX = evt.getX();
			lastY = evt.getY();
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			float dx = evt.getX() - lastX;
			float dy = evt.getY() - lastY;
			float xDiff = Math.abs(dx);
			float yDiff = Math.abs(dy);
			if (xDiff > mTouchSlop && yDiff < xDiff) {
				res = true;
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			break;
		}
		}

		return res;
	}
	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		// Scroll range is 0 to realWidth times (pages - 1); for example 3 pages of width 300 give
		// 600. With no children the product is negative and is clamped to 0.
		childNum = element.getChildNodes().size();
		int max = realWidth * (childNum - 1);
		if (max < 0) {
			max = 0;
		}
		boolean res = false;
		switch (evt.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// A running snap or auto-scroll is stopped so the finger takes over at the current
			// position.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			lastX = evt.getX();
			lastY = evt.getY();
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			// dx is positive when the finger moves left, which increases the scroll; lastX
			// advances each move so every step is incremental.
			float dx = lastX - evt.getX();
			lastX = evt.getX();
			int lastScrollX = contentView.getScrollX();
			int scrollX = (int) (lastScrollX + dx);
			if (scrollX > max) {
				contentView.scrollTo(max, contentView.getScrollY());
				contentView.invalidate();
			} else if (scrollX < 0) {
				contentView.scrollTo(0, contentView.getScrollY());
				contentView.invalidate();
			} else {
				contentView.scrollTo(scrollX, contentView.getScrollY());
				contentView.invalidate();
			}
			res = true;
			break;
		}

		case MotionEvent.ACTION_UP: {
			duration = 500;
			// Any nonzero offset from the current page moves one page in the drag direction,
			// clamped to valid pages. Example: curNum 1, realWidth 300, scrollX 320 gives offset
			// 20, curNum 2 of 3, and a 280 px snap.
			int pageOffset = contentView.getScrollX() - curNum * realWidth;
			if (Math.abs(pageOffset) > 0) {
				if (pageOffset > 0) {// 屏幕向左滑动了，移动图片至右边相邻位置，此时索引应+1
					if (childNum != 0) {// 防止子节点数为0出现/0错误
						curNum++;
						if (curNum >= childNum) {
							curNum--;
						}
					}
				}
				else {
					curNum--;
					if (curNum < 0) {
						curNum = 0;
					}
				}

				smoothScrollTo(curNum * realWidth - contentView.getScrollX());
				contentView.invalidate();
				
			} else {
				// With zero offset this animates a distance of 0, leaving contentView on its page.
				smoothScrollTo(-pageOffset);
				contentView.invalidate();
			}
			// The indicator update matches the one in countRunnable, so the button at curNum turns
			// white and the others grey.
			for(int i = 0;i<bottomBar.getChildCount();i++){
				if(curNum==i){
					bottomBar.getChildAt(i).setBackgroundResource(R.drawable.white);
				}else{
					bottomBar.getChildAt(i).setBackgroundResource(R.drawable.grey);
				}
			}
			res = true;
			break;
		}
		}

		return res;
	}
}
