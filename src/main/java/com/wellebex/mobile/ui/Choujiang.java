/*
 * Draws a lottery wheel as an Android view: a scaled background bitmap, with a pointer bitmap on
 * top that is rotated to the current angle, and a background thread that advances that angle.
 * applyStyle reads the url, disable, timeout and speed attributes and the layout style from the
 * bound element. onMeasure turns the styled width and height into the pixel size that onDraw
 * scales to. startLottery lets run() call requestResult, which fetches a target degree and result
 * text. run() speeds the pointer up, holds it, slows it after stopLottery or the timeout, then
 * settles on that degree, writes the result attribute and checks the children's angle ranges.
 */
package com.wellebex.mobile.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TableLayout;

import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.dom.Node;
import com.wellebex.mobile.embed.Embed;
import com.wellebex.mobile.jfm.R;
import com.wellebex.mobile.net.NetClient;
import com.wellebex.mobile.net.Request;
import com.wellebex.mobile.net.RequestListener;
import com.wellebex.mobile.render.Background;
import com.wellebex.mobile.render.Background9;
import com.wellebex.mobile.render.Border;
import com.wellebex.mobile.render.Font;
import com.wellebex.mobile.render.HexColor;
import com.wellebex.mobile.render.Insets;
import com.wellebex.mobile.render.Length;
import com.wellebex.mobile.render.RenderState;
import com.wellebex.mobile.render.Shadow;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 转盘类
 * @className Choujiang
 * @package com.wellebex.mobile.ui
 */
public class Choujiang extends View implements Component,Runnable,Embed,LotteryInterface{

	/**
	 * Set by bindElement and cleared by unbindElement; applyStyle, requestResult and
	 * fireResultInRange all read their settings and targets from it.
	 */
	protected Element element;
	
	private Context context;
	
	protected Background background = null;

	protected Background9 background9 = null;
	
	protected Insets padding = null;
	
	protected float[][] bRadiuss = null;
	
	/**
	 * Starts as zero insets so onMeasure can subtract margins before any style is applied; only
	 * the non-FrameLayout branch of applyStyle replaces it, and releaseResouces sets it to null.
	 */
	protected Insets margin = new Insets(0, 0, 0, 0);

	protected Border border = null;

	protected Shadow boxShadow = null;

	protected Font font = null;

	protected HexColor fontColor = null;

	protected Length width = null;

	protected Length height = null;

	/**
	 * Pixel size found by onMeasure; onDraw scales both bitmaps to it, and child views read it
	 * through getRealWidth for percentage sizing.
	 */
	protected int realWidth = 0;
	
	protected int realHeight = 0;

	/**
	 * 0, 1 and 2 select left, centre and right gravity in applyStyle; any other value, such as the
	 * default -1, keeps the layout's horizontal gravity.
	 */
	protected int align = -1;
	
	/**
	 * 0, 1 and 2 select top, centre and bottom gravity in applyStyle; other values keep the
	 * layout's vertical gravity.
	 */
	protected int valign = -1;

	/**
	 * 1 makes the view VISIBLE in applyStyle; any other value makes it GONE.
	 */
	protected int visibility = 1;

	//主线程ui刷新handle
	private Handler handler = null;
//height和width需要添加的shadow部分
	private int addwidth = 0;
	
	/**
	 * applyStyle sets this and addwidth from the box shadow, and onMeasure adds them to the
	 * measured size so the shadow has room.
	 */
	private int addheight = 0;
	//指针当前角度
	private int angle = 0;
	//转盘状态
	private volatile boolean disable = true;
	//转盘速度
	private int speed = 30;
	//超时时间
	private int timeout = 10;
	//每次刷新转过的角度
	private int step = 0;
	//转盘结果
	private static volatile int degree = 0;
	//抽奖结果
	private static volatile String result;
	//http请求数据流
	private InputStream input;
	//抽奖结果请求地址
	private String url;
	//网络请求
	private NetClient netClient ;
	
	/**
	 * Runs run() on this view. Only the constructor that takes a Handler starts it, and that
	 * constructor also stores the handler updateComponent needs.
	 */
	Thread spinThread = new Thread(this);
	
	/**
	 * 转盘是否停止转动的标志
	 */
	public volatile boolean stop;

	//转盘线程是否继续运行
	private volatile boolean isRunning = true;

	//定时器
	private Timer timer;
	
	/**
	 * @param context
	 */
	public Choujiang(Context context) {
		super(context);
		initFocusable();		
	}	

	public Choujiang(Context context,Handler handler){
		super(context);
		this.handler = handler;
		this.context = context;
		spinThread.start();
	}
	
	/**
	 * @param context
	 * @param attrs
	 */
	public Choujiang(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFocusable();
	}		

	/* (non-Javadoc)
	 * @see android.view.View#onMeasure(int, int)
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// specMode comes from the EXACTLY constant itself, not from either incoming spec, so every
		// spec rebuilt below is exact.
		int specMode = MeasureSpec.getMode(MeasureSpec.EXACTLY);
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		
		// Stores the sizes the parent offered first. They stay as realWidth and realHeight when no
		// styled width or height is set.
		realWidth = measuredWidth;
		realHeight = measuredHeight;
				
		
		measuredWidth = measuredWidth + addwidth;
		measuredHeight = measuredHeight + addheight;
		
		RenderState paRenderState = null;
		
		Insets paPaddingInsets = null;
		
		Insets paBorderInsets = null;
		
		if(this.element != null && this.element.getParentElement() != null){
			paRenderState = this.element.getParentElement().getRenderState();
			paPaddingInsets = paRenderState.getPaddingInsets();
			paBorderInsets = paRenderState.getBorder().insets;
		}
		
		if (this.width != null) {

			// lengthType 2 is a percentage of the parent's real width after this view's margins
			// and the parent's padding and border are removed. For example, a parent width of 400,
			// margins of 10 and 10, no parent padding or border, and a value of 50 give
			// (400-20)*0.5 = 190.
			if (this.width.lengthType == 2) {
				Component parentView = (Component) this.element
						.getParentElement().getView();
				if(paRenderState != null){
					int paddingWidthTotal = paPaddingInsets.left + paPaddingInsets.right;
					int borderWidthTotal = paBorderInsets.left + paBorderInsets.right;
					measuredWidth = (int) ((parentView.getRealWidth()-this.margin.left-this.margin.right-paddingWidthTotal-borderWidthTotal) * (this.width.value / 100.0));
				}else{
					measuredWidth = (int) (parentView.getRealWidth() * (this.width.value / 100.0));
				}
				
			}

			// lengthType 1 is a fixed pixel width taken as it is.
			if (this.width.lengthType == 1) {
				measuredWidth = this.width.value;
			}

			
			measuredWidth = measuredWidth + addwidth;
			
			this.realWidth = measuredWidth;
			
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth,
					specMode);

		}

		if (this.height != null) {

			// Same percentage rule as the width, using the parent's real height and the top and
			// bottom insets.
			if (this.height.lengthType == 2) {
				Component parentView = (Component) this.element
						.getParentElement().getView();
				if(paRenderState != null){
					int paddingHeightTotal = paPaddingInsets.top + paPaddingInsets.bottom;
					int borderHeightTotal = paBorderInsets.top + paBorderInsets.bottom;
					measuredHeight = (int) ((parentView.getRealHeight()-this.margin.top-this.margin.bottom-paddingHeightTotal-borderHeightTotal) * (this.height.value / 100.0));
				}else{
					measuredHeight = (int) (parentView.getRealHeight() * (this.height.value / 100.0));
				}
				
			}

			if (this.height.lengthType == 1) {
				measuredHeight = this.height.value;
			}
			

			
			measuredHeight = measuredHeight + addheight;
			
			this.realHeight = measuredHeight;
			
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight,
					specMode);
		}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas  ){
		super.onDraw(canvas);
		Matrix panMatrix = new Matrix();
		Matrix pointMatrix = new Matrix();
		Resources res = this.getContext().getResources();
		// Both bitmaps are decoded from resources on every draw, so their native sizes drive all
		// the scale factors below.
		Bitmap panpic = BitmapFactory.decodeResource(res , R.drawable.lottery_background);
		Bitmap pointPanpic = BitmapFactory.decodeResource(res, R.drawable.lottery_pointer);
		float panpicH = panpic.getHeight();
		float panPicW = panpic.getWidth();
		float pointH = pointPanpic.getHeight();
		float panScaleH = ScaleRate(this.realHeight,panpicH);
		float panScaleW = ScaleRate(this.realWidth,panPicW);
		// The pointer is scaled so its height is 0.35 of the scaled wheel height. For example, a
		// 500 px background drawn 250 px tall gives panScaleH 0.5; a 200 px pointer then gets
		// 500*0.35*0.5/200 = 0.875 and is drawn 175 px tall, which is 0.35 of 250.
		float pointerScale = ScaleRate(panpicH*0.35f*panScaleH,pointH);

		panMatrix.postScale(panScaleW, panScaleH);
		pointMatrix.postScale(pointerScale, pointerScale);
		canvas.translate(0,0);	
		canvas.drawBitmap(panpic,panMatrix,null);
		/**
		 * pointPanpic.getWidth()/2*pointerScale  为指针图片宽度的一半乘以缩放系数
		 * 指针初始位置居中绘制，宽度为panpic.getWidth()/2*panScale   高度为0.35*panpicH*panScale
		 * 指针图片pointPanpic.getWidth()/2，居中绘制。pointPanpic.getHeight() 为绘制高度。
		 * 以上两个值都要根据实际缩放系数计算
		 */
		canvas.translate((panPicW/2f )*panScaleW - ((pointPanpic.getWidth()/2) * pointerScale), 
				(panPicW/2f )*panScaleH -(pointH *pointerScale ));	
//		当前旋转角度和转轴
		canvas.rotate(angle, pointPanpic.getWidth()/2*pointerScale, pointPanpic.getHeight()*pointerScale);		
		// The rotation pivot is the pointer's bottom centre in scaled pixels, so the pointer
		// swings about its base by angle degrees.
		canvas.drawBitmap(pointPanpic,pointMatrix,null);	
	}

	/**
	* 求缩放系数
	* @param a 变化数
	* @param b 初始数
	* @return
	*/
	public float ScaleRate(float a,float b ){
		// Plain float division. For example, ScaleRate(250, 500) is 0.5, and a zero b gives an
		// infinite factor rather than an exception.
		return a / b; 
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	protected void initFocusable() {
		this.setFocusable(true);
	}

	/**
	 * Holds 0 until the first onMeasure has run.
	 */
	public int getRealWidth() {
		return this.realWidth;
	}

	public int getRealHeight() {
		return this.realHeight;
	}

	/**
	 * Does nothing without a bound element. Because parseBoolean treats a missing attribute as
	 * false, a missing disable attribute leaves the wheel enabled. timeout is in seconds and speed
	 * is the top step in degrees per tick.
	 */
	public void applyStyle() {
		if (this.element!= null ) {
			this.url = element.getAttribute("url");
			this.disable = Boolean.parseBoolean(this.element.getAttribute("disable"));	
			String stimeout = this.element.getAttribute("timeout");
			if(stimeout != null){
				this.timeout = Integer.parseInt(stimeout);
			}
			String speeds = this.element.getAttribute("speed");
			if(speeds != null){
				this.speed = Integer.parseInt(speeds);
			}
			this.element.refreshRenderState();
			// A FrameLayout parent keeps its own layout parameters. Every other parent gets
			// TableLayout parameters that carry gravity and margins.
			if (this.getParent() != null && (this.getParent() instanceof FrameLayout)) {
				RenderState renderState = element.getRenderState();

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

				
				// These visibility and padding rules match the other branch below. Padding is the
				// styled padding plus the border insets plus room for the shadow.
				if (this.visibility == 1) {
					this.setVisibility(View.VISIBLE);
				} else {
					this.setVisibility(View.GONE);
				}
				
				int paddingleft = 0;
				int paddingtop = 0;
				int paddingright = 0;
				int paddingbottom = 0;
				this.addwidth = 0;
				this.addheight = 0;
				if (this.padding != null) {
					paddingleft = padding.left;
					paddingtop = padding.top;
					paddingright = padding.right;
					paddingbottom = padding.bottom;
				}
				
				if (this.border != null) {
					paddingleft = paddingleft + this.border.insets.left;
					paddingtop = paddingtop + this.border.insets.top;
					paddingright = paddingright + this.border.insets.right;
					paddingbottom = paddingbottom + this.border.insets.bottom;
				}
				
				// The shadow extends by half its radius plus the offset on the side it is pushed
				// toward. For example, radius 8 and offsetY 3 give bottomadd = round(4+3) = 7, and
				// offsetY -3 gives topadd 7. A zero offset adds nothing on that axis.
				if (this.boxShadow != null) {
					float halfradius = this.boxShadow.getRadius() / 2f;
					if (halfradius > 0) {
						float shadowoffsetx = this.boxShadow.getOffsetX();
						float shadowoffsety = this.boxShadow.getOffsetY();
						int topadd = 0;
						int rightadd = 0;
						int bottomadd = 0;
						int leftadd = 0;

						if (shadowoffsety > 0) {
							if(halfradius + shadowoffsety > 0){
								bottomadd = Math.round(halfradius + shadowoffsety);
							}							
						} else if(shadowoffsety != 0){
							if (halfradius - shadowoffsety > 0) {
								topadd = Math.round(halfradius - shadowoffsety);
							}
						}

						if (shadowoffsetx > 0) {
							if(halfradius + shadowoffsetx > 0){
								rightadd = Math.round(halfradius + shadowoffsetx);
							}							
						} else if(shadowoffsetx != 0){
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

				this.setPadding(paddingleft, paddingtop,
						paddingright, paddingbottom);

				// Released only after every value the method needs has been copied out of the
				// render state.
				renderState.release();

			}else{
				// WRAP_CONTENT here is resized by onMeasure once a styled width or height applies.
				TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
						TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);

				this.setLayoutParams(lp);
				RenderState renderState = element.getRenderState();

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
				this.boxShadow = renderState.getBoxShadow();

				
				if (this.visibility == 1) {
					this.setVisibility(View.VISIBLE);
				} else {
					this.setVisibility(View.GONE);
				}
				
				// Each axis is replaced through its mask, so setting align keeps the vertical
				// gravity and setting valign keeps the horizontal gravity.
				int newGravity = lp.gravity;
				if (this.align == 0) {
					newGravity = (newGravity & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.LEFT;
				} else if (this.align == 1) {
					newGravity =(newGravity & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.CENTER_HORIZONTAL;
				} else if (this.align == 2) {
					newGravity =(newGravity & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.RIGHT;
				}

				if (this.valign == 0) {
					newGravity = (newGravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP;
				} else if (this.valign == 1) {
					newGravity = (newGravity & Gravity.HORIZONTAL_GRAVITY_MASK)| Gravity.CENTER_VERTICAL;
				} else if (this.valign == 2) {
					newGravity = (newGravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.BOTTOM;
				}

				lp.gravity = newGravity;

				int paddingleft = 0;
				int paddingtop = 0;
				int paddingright = 0;
				int paddingbottom = 0;
				this.addwidth = 0;
				this.addheight = 0;
				if (this.padding != null) {
					paddingleft = padding.left;
					paddingtop = padding.top;
					paddingright = padding.right;
					paddingbottom = padding.bottom;
				}
				
				if (this.border != null) {
					paddingleft = paddingleft + this.border.insets.left;
					paddingtop = paddingtop + this.border.insets.top;
					paddingright = paddingright + this.border.insets.right;
					paddingbottom = paddingbottom + this.border.insets.bottom;
				}
				
				if (this.boxShadow != null) {
					float halfradius = this.boxShadow.getRadius() / 2f;
					if (halfradius > 0) {
						float shadowoffsetx = this.boxShadow.getOffsetX();
						float shadowoffsety = this.boxShadow.getOffsetY();
						int topadd = 0;
						int rightadd = 0;
						int bottomadd = 0;
						int leftadd = 0;

						if (shadowoffsety > 0) {
							if(halfradius + shadowoffsety > 0){
								bottomadd = Math.round(halfradius + shadowoffsety);
							}							
						} else if(shadowoffsety != 0){
							if (halfradius - shadowoffsety > 0) {
								topadd = Math.round(halfradius - shadowoffsety);
							}
						}

						if (shadowoffsetx > 0) {
							if(halfradius + shadowoffsetx > 0){
								rightadd = Math.round(halfradius + shadowoffsetx);
							}							
						} else if(shadowoffsetx != 0){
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

				this.setPadding(paddingleft, paddingtop,
						paddingright, paddingbottom);

				// Margins are copied into the layout parameters only in this branch, where
				// TableLayout parameters are used.
				if (this.margin != null) {
					(lp).leftMargin = this.margin.left;
					(lp).topMargin = this.margin.top;
					(lp).rightMargin = this.margin.right;
					(lp).bottomMargin = this.margin.bottom;
				}
				
				renderState.release();

				
				
			}

		}
	}
	
	public Element getBindedElement() {
		return element;
	}

	/**
	 * Posts the work so applyStyle and invalidate run on the handler's thread. Without a handler
	 * or a bound element the call does nothing.
	 */
	public void updateComponent() {
		if(handler != null && this.element != null){
			this.handler.post(new Runnable(){
				public void run(){
					applyStyle();
					invalidate();
				}
			});
		}
	}
	
	/**
	 * Needs the element to be bound first, because the net client comes from its owner document's
	 * renderer context.
	 */
	public void initComponent(Context context) {
		this.netClient = this.element.ownerDocument.getRendererContext().getNetClient();
	}
	
	/**
	 * The order matters: initComponent and applyStyle both read the element, so it is assigned
	 * first, and onload runs only after styling.
	 */
	public void bindElement(Element element) {
		this.element = element;
		this.element.bindView(this);
		this.initComponent(this.getContext());
		this.applyStyle();
		this.element.onload();
	}

	/**
	 * The element is cleared before the style fields are released. A spin that is running checks
	 * for null before it reports a result.
	 */
	public void unbindElement() {
		this.element = null;
		this.releaseResouces();
	}

	public void releaseResouces() {
		this.margin = null;
		this.padding = null;
		this.border = null;
		this.font = null;
		this.fontColor = null;
		this.width = null;
		this.height = null;
	}
	
	public void destoryComponent() {
		// Thread.stop is unsupported on Android; the spin thread ends on these flags instead.
		disable = true;
		// disable ends any running spin at its next check, and isRunning lets the outer loop end
		// and the thread finish.
		isRunning = false;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		while(isRunning){
			// Each pass of the outer loop starts a new draw. newSpin makes requestResult and a new
			// Timer happen once per spin. stop and step are cleared so the next spin accelerates
			// from rest.
			boolean newSpin = true;
			stop = false;
			step = 0;
			// While enabled, each 50 ms tick adds step degrees to the angle. step climbs by 1 per
			// tick up to speed, holds there, and after the stop flag is set falls back to 6. With
			// the default speed of 30, spin-up takes 30 ticks (1.5 s) and covers 1+2+...+30 = 465
			// degrees.
			while(!disable){
				
				if(newSpin){
					requestResult();
					newSpin = false;
					timer = new Timer();
				}
				
				// Each tick schedules another task on this spin's timer. Each task sets stop once
				// timeout seconds pass, so the default of 10 waits 10000 ms.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						Choujiang.this.stop = true;
					}
					//设置定时器的超时时间
				}, timeout*1000);
				try{
					// Acceleration phase: step rises by 1 per tick until it equals speed.
					if(step < speed && !stop){
						step++;
						angle = angle + step;
					}else if(step == speed && !stop){
						angle = angle + step;
					}else if(stop){
						if(step > 6){
							step--;
							angle = angle + step;
						}else{
							// At the floor speed the pointer moves 6 degrees per tick, so a gap of
							// (0, 6] to the target is met once per turn. For example, with degree
							// 90 and angle 1524, 1524 % 360 = 84 and the gap is 6, so the pointer
							// snaps to 90. The gap is taken modulo 360, so a target of 0 is met
							// from 354 to 359.
							angle = angle + 6;
							//计算现在角度与期望角度之间的差值
							int gap = Math.floorMod(degree - angle, 360);
							//转换到抽奖结果的角度
							if(gap > 0 && gap <= 6){
								//修改转盘状态为停止状态
								this.disable = true;
								angle = degree;
								// A wheel whose element was unbound during the spin has no page to tell.
								if (element != null) {
									//传递获奖结果
									element.setAttribute("result", result);
									//传递中奖信息
									fireResultInRange(degree);
								}
								timer.cancel();
								// The spin is over: a start before the next tick must begin a new
								// spin with its own request and timer, not tick the cancelled one.
								postInvalidate();
								break;
							}
						}
					}
				// postInvalidate can be called from this thread; onDraw then runs on the UI thread
				// with the new angle.
				postInvalidate();
				// 设置转盘刷新时间间隔
				Thread.sleep(50);
				}catch (InterruptedException e) {
					// An interrupted sleep is only printed. The loop keeps running while disable
					// and isRunning allow it.
					e.printStackTrace();
				}
				
			}
			
		}
	}
	/**
	 * 发送请求获取抽奖结果数据
	 */
	public void requestResult() {
		try {
			// url comes from the element's url attribute and is resolved against the document's
			// own URI, so a relative path works.
			URI resultUri = URI.create(url);
			URI documentURI = element.ownerDocument.url;
			resultUri = documentURI.resolve(resultUri);
			Request request = new Request(resultUri);
			request.method = 0;
			request.contentType = 100;
			request.addListener(new RequestListener() {

				@Override
				public void onError(Object msg) {
					// On a failed request the element's onResult fires at once. degree and result
					// keep their earlier values, and those are static, so all wheels share them.
					element.onResult();
				}

				@Override
				public void onData(byte[] data) {
					String body = new String(data);
					System.out.println("&&&"+body);
					// The body is split on '=' into at least three parts. The first part is the
					// target degree and the third is the result text. For example, "90=a=prize"
					// gives degree 90 and result "prize"; the middle part is not used.
					String[] parts = (body.trim()).split("=");
					degree = Integer.parseInt(parts[0]);
					result = parts[2];
				}

				@Override
				public void onAfData(byte[] data) {
				}

				@Override
				public void onProgress(int bytes) {
				}
			});
			netClient.sendPacket(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public ArrayList<Element> getEmbedParams() {
		return null;
	}
	
	/**
	 * Each child element's angle attribute is read with its first and last characters removed,
	 * then split on a comma. For example, "(0,60)" gives bounds 0 and 60. The bounds are
	 * exclusive, so 30 fires onResult and 60 does not. onResult fires once for each range that
	 * matches.
	 */
	public void fireResultInRange(int value){
		//获取该element下的所有子节点
		ArrayList<Node> nodes = element.getChildNodes();
		if(nodes != null){
			for(Node node:nodes){
				//只处理元素节点（nodeType为1）
				if(node.nodeType == 1){
					String range = ((Element)node).getAttribute("angle");
					String[] bounds = range.substring(1, range.length()-1).split(",");
					int minAngle = Integer.parseInt(bounds[0]);
					int maxAngle = Integer.parseInt(bounds[1]);
					if(value > minAngle && value < maxAngle){
						//结果角度落在该子节点的角度范围内时触发onResult事件
						element.onResult();
					}
				}
			}
		}
	}

	/**
	 * The spin thread sees the change on its next check and starts a new spin with its own
	 * request.
	 */
	public void startLottery(){
		this.disable = false;
	}
	
	/**
	 * The wheel does not stop at once: it slows to 6 degrees per tick, then settles on the fetched
	 * degree.
	 */
	public void stopLottery(){
		this.stop = true;
	}
}
