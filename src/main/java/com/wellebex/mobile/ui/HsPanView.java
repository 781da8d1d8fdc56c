/*
 * Hosts a scrollable panel bound to a DOM Element: the ScrollView wraps a single Box, which starts
 * with a spacer and a drag-handle image, and the Container methods add components into that Box.
 * bindElement runs initComponent before applyStyle, which copies the element's render state into
 * padding, border, shadow, margins and gravity; onMeasure then sizes the panel from the stored
 * width and height against the parent element's view. Dragging the handle scrolls the Box's
 * content between 0 and endOriginY, and on release a Scroller, stepped by computeScroll, snaps it
 * to the nearer end. The two touch overrides let the ScrollView itself scroll only on mostly
 * vertical moves.
 */
package com.wellebex.mobile.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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

public class HsPanView extends ScrollView implements Container {
	/**
	 * The only direct child of this ScrollView; addComponent, removeComponent and the handle drag
	 * all act on it, and it stays null until initComponent runs.
	 */
	protected Box contentView;
	protected Element element;
	protected Background background = null;
	protected Background9 background9 = null;
	protected Insets padding = null;
	protected Insets margin = new Insets(0, 0, 0, 0);
	protected Border border = null;
	/**
	 * Corner radii from the render state, handed to every DrawUtil call in draw.
	 */
	protected float[][] bRadiuss = null;
	protected Shadow boxShadow = null;
	protected Font font = null;
	protected HexColor fontColor = null;
	protected Length width = null;
	protected Length height = null;
	protected int realWidth = 0;
	protected int realHeight = 0;
	protected int align = -1;
	protected int valign = -1;
	protected int visibility = 1;

	
	private static final String TAG = "HsPanView";
	private Handler handler = null;
	/**
	 * Extra width and height taken up by the box shadow, recomputed in applyStyle and added to the
	 * measured size in onMeasure.
	 */
	private int addwidth = 0;
	private int addheight = 0;
	private Scroller mScroller;
	private float mTouchStartX;
	private float mTouchStartY;
	private Context context;
	/**
	 * Lets setContentTop size the spacer and Box offset only on its first call; later calls only
	 * reset the top margin.
	 */
	private boolean isFirst = true;
	/**
	 * Requested top minus the handle image height, used for the spacer height, the Box's first top
	 * margin and the scroll range.
	 */
	private int topH;
	private ImageView ic_collapse;
	/**
	 * Finger Y at the last accepted handle move, so sub-threshold moves add up until they pass 15
	 * pixels.
	 */
	private float lastY;
	/**
	 * Largest scroll offset of the Box content, read from the element's attribute in applyStyle.
	 */
	private int endOriginY;

	/**
	 * The context field stays null until initComponent, so setContentTop must not run before it;
	 * the transparent background leaves the DrawUtil layers in draw visible.
	 */
	public HsPanView(Context context,Handler handler){
		super(context);
		this.handler = handler;
		setBackgroundColor(Color.TRANSPARENT);
		
	}

	public void fling(int velocityY) {   
        super.fling(velocityY);   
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
	 * Reads only the ic_collapse drawable's bounds (inJustDecodeBounds) to get its height without
	 * loading pixels. Example: top 300 with a 40-pixel image gives topH 260, used as both the
	 * Box's top margin and the spacer height.
	 */
	public void setContentTop(int top){
		if (contentView != null && contentView.getChildCount() > 0) {
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_collapse, op);
			
			int h = op.outHeight;
			topH = top - h;
			
			if(isFirst){
				((FrameLayout.LayoutParams) contentView.getLayoutParams()).topMargin = topH;
				// Child 0 is the spacer LinearLayout created in initComponent, whose height was
				// set from topH while topH was still 0.
				contentView.getChildAt(0).getLayoutParams().height = topH;
				isFirst = false;
				// The new margin and height only take effect after a layout pass, so requestLayout
				// is posted to run after the current work on the handler's thread.
				handler.post(new Runnable() {

					@Override
					// 更新ScrollView中内容的高度
					public void run() {
						contentView.requestLayout();
					}
				});
			}else{
				((FrameLayout.LayoutParams) contentView.getLayoutParams()).topMargin =0;
			}
		}
	}
	
    /**
     * postInvalidate queues a redraw even when the scroll is set from a thread other than the UI
     * thread.
     */
    @Override   
    public void scrollTo(int x, int y) {   
        super.scrollTo(x, y);   
        postInvalidate();   
    } 
    
  
    /**
     * dy is relative, not a target: the ACTION_UP handler passes the distance still left to an
     * end, and the 500 ms animation is then stepped by computeScroll.
     */
    private void smoothScrollTo(int dy){   
       int duration=500;  
               
      int oldScrollY = contentView.getScrollY();   
           
      mScroller.startScroll(contentView.getScrollX(), oldScrollY, contentView.getScrollX(), dy, duration);   
          
      invalidate();   
    }   
        
    @Override   
    public void computeScroll() {   
        if (!mScroller.isFinished()) {   
            if (mScroller.computeScrollOffset()) {   
                   
                int oldX = contentView.getScrollX();   
                int oldY = contentView.getScrollY();   
                int x = mScroller.getCurrX();   
                int y = mScroller.getCurrY();   
                   
                if ( oldX != x || oldY != y) {   
                   
                    if(contentView != null){
	                    contentView.scrollTo(x, y);  
                    }
               
                }   
                   
                invalidate();   
            }   
        }   
    }  

	@Override
	public void initComponent(final Context context) {
		this.context = context;
		mScroller = new Scroller(context);   
		if(contentView == null) {
			contentView = new Box(context, handler);
			addView(contentView);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			setLayoutParams(lp);
			LinearLayout view = new LinearLayout(context);
			LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, topH);
			view.setLayoutParams(vlp);
			
			
			ic_collapse = new ImageView(context);
			ic_collapse.setBackgroundResource(R.drawable.ic_collapse);
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_collapse, op);
			int h = op.outHeight;
			int addH = (int) (5 * ActivityStore.RADIO_Y);
			LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, (h+addH));
			ic_collapse.setLayoutParams(clp);
			contentView.addView(view);
			contentView.addView(ic_collapse);

			// Returning true on every action means the handle consumes the whole gesture.
			ic_collapse.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					switch (event.getAction()) {

					case MotionEvent.ACTION_DOWN:
						// A new touch stops a running snap animation so the finger takes over from
						// the current offset.
						if (!mScroller.isFinished()) {
							mScroller.abortAnimation();
						}
						lastY = event.getY();
						break;

					case MotionEvent.ACTION_MOVE:
						// Positive when the finger moves up, which raises the scroll offset.
						float dy = lastY - event.getY();

						if (Math.abs(dy) > 15) {
							lastY = event.getY();

							final int lastScrollY= contentView.getScrollY(); 
							int scrollY = (int) (lastScrollY + dy);
							
							
							// Clamps to the range from 0 to endOriginY. Example: offset 100 and an
							// upward move of 20 gives 120, but with endOriginY 110 the content
							// stops at 110.
							if (scrollY > endOriginY) {
								contentView.scrollTo(contentView.getScrollX(), endOriginY);
								contentView.invalidate();	
								
							} else if (scrollY < 0) {
								contentView.scrollTo(contentView.getScrollX(), 0);
								contentView.invalidate();
								
							}else {
								contentView.scrollTo(contentView.getScrollX(), scrollY);
								
								contentView.invalidate();
								
							}
							
						}
						
						break;

					case MotionEvent.ACTION_UP:
						int finalSY =contentView.getScrollY();
					
						// Snaps to the nearer end, with endOriginY/2 using integer division.
						// Example with endOriginY 200: at 120 it scrolls by 80 to 200 and shows
						// ic_expansion; at 60 it scrolls by -60 to 0 and shows ic_collapse.
						if (finalSY >= (endOriginY/2) && finalSY <= endOriginY) {
							ic_collapse.setBackgroundResource(R.drawable.ic_expansion);
							smoothScrollTo(endOriginY-finalSY);
							contentView.invalidate();
						} else if (finalSY < (endOriginY/2)&& finalSY>=0) {
							ic_collapse.setBackgroundResource(R.drawable.ic_collapse);
							smoothScrollTo(-finalSY);
							contentView.invalidate();
						}
						break;

					default:
						break;
					}
					return true;
				}
			});
		}
		
	}

	@Override
	public void destoryComponent() {
		if(contentView != null) {
			contentView.releaseResouces();
		}
		contentView = null;
	}

	@Override
	public void updateComponent() {
		// Without a handler or a bound element there is nothing to post or style, so the update is
		// dropped.
		if (handler == null || element == null) {
			return;
		}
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

	public void bindElement(Element element) {
		// Order matters: initComponent must create the Box before applyStyle writes align and
		// valign into it, and onload fires only once styling is applied.
		this.element = element;
		this.element.bindView(this);
		initComponent(getContext());
		applyStyle();
		this.element.onload();
	}

	public void unbindElement() {
		if (element != null) {
			element.onunload();
		}
		element = null;
		if (contentView != null) {
			contentView.unbindElement();
		}

		releaseResouces();
		removeAllViews();
		removeAllViewsInLayout();

	}

	@Override
	public void addComponent(Component component) {
		// Components go into the Box rather than this ScrollView, so initComponent must have run
		// first.
		contentView.addView((View) component);
	}

	@Override
	public void addComponent(Component component, int index) {
		contentView.addView((View) component, index);
	}

	@Override
	public void applyStyle() {
		if (element == null) {
			return;
		}	
		// A missing or non-numeric attribute keeps the previous value, which starts at 0.
		try {
			// The attribute value is scaled by RADIO_Y like the other vertical sizes here; the
			// render state is refreshed afterwards.
			endOriginY = (int) (Integer.parseInt(element.getAttribute("endOriginY")) * ActivityStore.RADIO_Y);
		} catch (NumberFormatException e) {
		}
		element.refreshRenderState();
		
		// initComponent sets LinearLayout params, so this branch normally runs and can also update
		// gravity and margins, which exist only on that params type.
		if (this.getLayoutParams() instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.getLayoutParams();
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
			if (visibility == 1) {
				this.setVisibility(View.VISIBLE);
			} else {
				this.setVisibility(View.GONE);
			}

			int newGravity = lp.gravity;
			if (align == 0) {
				// The vertical mask keeps the vertical gravity bits, so align replaces only the horizontal
				// part.
				newGravity = (newGravity & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.LEFT;
			} else if (align == 1) {
				newGravity = (newGravity & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.CENTER_HORIZONTAL;
			} else if (align == 2) {
				newGravity = (newGravity & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.RIGHT;
			}

			if (valign == 0) {
				// The horizontal mask keeps the horizontal bits, so valign replaces only the vertical part.
				newGravity = (newGravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP;
			} else if (valign == 1) {
				newGravity = (newGravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.CENTER_VERTICAL;
			} else if (valign == 2) {
				newGravity = (newGravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.BOTTOM;
			}
			lp.gravity = newGravity;

			int paddingleft = 0;
			int paddingtop = 0;
			int paddingright = 0;
			int paddingbottom = 0;
			addwidth = 0;
			addheight = 0;
			// Effective padding adds CSS padding, border widths and shadow extent. Example:
			// padding 8 and border 2 on each side give 10 per side before the shadow.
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
			// Shadow space goes only to the side the offset points to, at half the blur radius
			// plus the offset's size. Example: radius 10, offsetY 4 adds 9 at the bottom; offsetX
			// -3 adds 8 at the left; a zero offset adds nothing on that axis.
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
						if ((halfradius + shadowoffsety) > 0) {
							bottomadd = Math.round(halfradius + shadowoffsety);
						} else {
							bottomadd = 0;
						}
					} else if (shadowoffsety != 0) {
						if ((halfradius - shadowoffsety) > 0) {
							topadd = Math.round(halfradius - shadowoffsety);
						} else {
							topadd = 0;
						}
					}
					if (shadowoffsetx > 0) {
						if ((halfradius + shadowoffsetx) > 0) {
							rightadd = Math.round(halfradius + shadowoffsetx);
						} else {
							rightadd = 0;
						}
					} else if (shadowoffsetx != 0) {
						if ((halfradius - shadowoffsetx) > 0) {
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
			this.setPadding(paddingleft, paddingtop, paddingright, paddingbottom);
			if (margin != null) {
				lp.leftMargin = margin.left;
				lp.topMargin = margin.top;
				lp.rightMargin = margin.right;
				lp.bottomMargin = margin.bottom;
			}

			// The Box gets the same alignment and then restyles itself without an element, keeping
			// its children positioned to match.
			contentView.align = this.align;
			contentView.valign = this.valign;
			contentView.applyStyleWithoutElement();
			renderState.release();
		}else{
			// With any other params type, the same padding, border and shadow are applied, but
			// gravity and margins are left alone and margin keeps its old value.
			RenderState renderState = element.getRenderState();
			visibility = renderState.getVisibility();
			width = renderState.getWidth();
			height = renderState.getHeight();
			font = renderState.getFont();
			fontColor = renderState.getColor();
			background = renderState.getBackground();
			background9 = renderState.getBackground9();
			border = renderState.getBorder();
			padding = renderState.getPaddingInsets();
			bRadiuss = renderState.getBorderRadius();
			boxShadow = renderState.getBoxShadow();
			if (visibility == 1) {
				this.setVisibility(View.VISIBLE);
			} else {
				this.setVisibility(View.GONE);
			}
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
				paddingleft += border.insets.left;
				paddingtop += border.insets.top;
				paddingright += border.insets.right;
				paddingbottom += border.insets.bottom;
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
						if ((halfradius + shadowoffsety) > 0) {
							bottomadd = Math.round(halfradius + shadowoffsety);
						} else {
							bottomadd = 0;
						}
					} else if (shadowoffsety != 0) {
						if ((halfradius - shadowoffsety) > 0) {
							topadd = Math.round(halfradius - shadowoffsety);
						} else {
							topadd = 0;
						}
					}
					if (shadowoffsetx > 0) {
						if ((halfradius + shadowoffsetx) > 0) {
							rightadd = Math.round(halfradius + shadowoffsetx);
						} else {
							rightadd = 0;
						}
					} else if (shadowoffsetx != 0) {
						if ((halfradius - shadowoffsetx) > 0) {
							leftadd = Math.round(halfradius - shadowoffsetx);
						} else {
							leftadd = 0;
						}
					}
					addwidth = leftadd + rightadd;
					addheight = topadd+bottomadd;
					paddingleft += leftadd;
					paddingtop += topadd;
					paddingright += rightadd;
					paddingbottom += bottomadd;
				}
			}
			this.setPadding(paddingleft, paddingtop, paddingright, paddingbottom);
			renderState.release();
		}
	}
	//解决滑动冲突
	private static final float TOUCH_SCOPE = 2.0f;	//判断竖向滑动时纵向位移与横向位移的比例
	/**
	 * Always returns false, so events still reach the children such as the handle. The down event
	 * is also fed to the ScrollView so it records its start state for the moves that onTouchEvent
	 * later passes on.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action){
		case MotionEvent.ACTION_DOWN:
			mTouchStartX = ev.getX();
            mTouchStartY = ev.getY();
            super.onTouchEvent(ev);//让ScrollView处理按下事件
			break;
		case MotionEvent.ACTION_MOVE:
			//竖向滑动
            float touchDistanceX = ev.getX() - mTouchStartX;
            float touchDistanceY = ev.getY() - mTouchStartY;
            if (Math.abs(touchDistanceY) >= TOUCH_SCOPE * Math.abs(touchDistanceX)) {
            }
			break;
		}
		return false;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			//竖向滑动
			float touchDistanceX = event.getX() - mTouchStartX;
			float touchDistanceY = event.getY() - mTouchStartY;
			if (Math.abs(touchDistanceY) >= TOUCH_SCOPE * Math.abs(touchDistanceX)) {
				result = super.onTouchEvent(event);	//纵向移动，交给ScrollView处理
			}
			break;
		default:
			super.onTouchEvent(event);
			break;
		}
		return result;
	}


	@Override
	protected int computeVerticalScrollRange() {
		// Counts the Box height, this view's padding and the topH offset; before applyStyle sets
		// padding, the ScrollView's own range is used.
		if (contentView != null && padding != null) {
			return contentView.getMeasuredHeight() + padding.bottom + padding.top + topH;
		}
		return super.computeVerticalScrollRange();
	}
	
	
	
	
	public int getChildHeight() {
		return computeVerticalScrollRange();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getMode is applied to the EXACTLY constant itself, so every rebuilt spec below is exact.
		int specMode = MeasureSpec.getMode(MeasureSpec.EXACTLY);
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		// The incoming spec sizes are the fallback when neither a width nor a parent render state
		// is known.
		realWidth = measuredWidth;//为下面提供默认宽度
		realHeight = measuredHeight;

		Insets paPaddingInsets = null;
		Insets paBorderInsets = null;
		RenderState paRenderState = null;
		if (element != null) {
			// The root "hsml" element and orphans have no parent insets, so percentages then use
			// the parent's full size.
			if (!"hsml".equals(element.nodeName)) {
				if(element.getParentElement() != null){
					paRenderState = element.getParentElement().getRenderState();
					paPaddingInsets = paRenderState.getPaddingInsets();
					paBorderInsets = paRenderState.getBorder().insets;
				}
			}
		}
		
		if (width != null) {
			if (width.lengthType == Length.PERCENT) {
				Component parentView = (Component) this.element.getParentElement().getView();
				if(paRenderState != null){
					
					// Percent widths use the parent's inner width minus own margins. Example:
					// parent 400, margins 10+10, parent padding 5+5, no border gives 370 at 50
					// percent, 185, before addwidth is added.
					measuredWidth = (int) Math.round((parentView.getRealWidth()-margin.left-margin.right-paPaddingInsets.left
							-paPaddingInsets.right - paBorderInsets.left
							-paBorderInsets.right )* (width.value / 100d));
				}else{
					measuredWidth = (int) Math.round(parentView.getRealWidth()
							* (width.value / 100d));
				
				}
				
			}
			if (width.lengthType == Length.PIXELS) {
				measuredWidth = width.value;
			}
			measuredWidth += addwidth;
			realWidth = measuredWidth;
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(realWidth, specMode);
		}else if(paRenderState != null){
			// With no width set, the panel fills the parent's inner width less its margins, plus
			// the shadow extent.
			measuredWidth = ((Component) this.element.getParentElement().getView()).getRealWidth()+addwidth-margin.left-margin.right-paPaddingInsets.left
					-paPaddingInsets.right - paBorderInsets.left
					-paBorderInsets.right ;
			realWidth = measuredWidth;
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(realWidth, specMode);
		}
		// No height fallback exists: without a height the incoming height spec is used unchanged.
		if (height != null) {
			if (height.lengthType == Length.PERCENT) {
				Component parentView = (Component)this.element.getParentElement().getView();
				if(paRenderState != null){
					measuredHeight = (int) Math.round((parentView.getRealHeight()-margin.top-margin.bottom-paPaddingInsets.top
							-paPaddingInsets.bottom - paBorderInsets.top
							-paBorderInsets.bottom )* (height.value / 100d));
				}else{
					measuredHeight = (int) Math.round(parentView.getRealHeight()
							* (height.value / 100d));
				}
			}
			if (height.lengthType == Length.PIXELS) {
				measuredHeight = height.value;
			}
			measuredHeight += addheight;
			realHeight = measuredHeight;
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(realHeight, specMode);
		}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public void draw(Canvas canvas) {
		DrawUtil.drawBackground9(this, background9, canvas, bRadiuss, boxShadow);
		DrawUtil.drawBackground(this, background, canvas, bRadiuss, boxShadow);
		DrawUtil.drawBorder(this, border, canvas, bRadiuss, boxShadow);
		dispatchDraw(canvas);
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
		// Asks only the Box, since components are never added to this ScrollView directly.
		return contentView.indexOfChild((View) component) >= 0;
	}

	@Override
	public Element getBindedElement() {
		return element;
	}

}
