/*
 * Draws a lottery wheel as a wheel image scaled to the view, with a pointer image rotated by angle
 * around the wheel's centre. The constructor starts a worker thread that runs run() for the view's
 * life. startLottery clears disable, and the worker then requests a result over the network and
 * speeds the pointer up. After timeout seconds, or when stopLottery is called, it slows the
 * pointer and snaps it onto degree. It then writes result into the element and runs its onresult
 * script. bindElement must come first, because initComponent and applyStyle read the bound
 * element, and applyStyle fills the padding and shadow extras that onMeasure uses.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TableLayout;

import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.dom.StyledDocument;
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
 * Implements Runnable so the view itself is the body of the worker thread that the constructor
 * starts.
 */
public class Turntable extends View implements Runnable, Embed, LotteryInterface{
    protected Element element;
    protected Background background = null;
    protected Background9 background9 = null;
    protected Insets padding = null;
    protected float[][] bRadiuss = null;
    /**
     * Starts as zero insets so onMeasure can subtract margins before any style is applied. The
     * non-FrameLayout branch of applyStyle replaces it, and releaseResouces sets it to null.
     */
    protected Insets margin = new Insets(0, 0, 0, 0);
    protected Border border = null;
    protected Shadow boxShadow = null;
    protected Font font = null;
    protected HexColor fontColor = null;
    protected Length width = null;
    protected Length height = null;
    /**
     * Size from the last onMeasure, shadow extra included once a width or height style is set.
     * onDraw scales both images from these, and children read them through getRealWidth and
     * getRealHeight to resolve percentages.
     */
    protected int realWidth = 0;
    protected int realHeight = 0;
    /**
     * -1 means unset; only the values 0, 1 and 2 change the gravity in applyStyle.
     */
    protected int align = -1;
    protected int valign = -1;
    /**
     * 1 maps to View.VISIBLE; any other value maps to View.GONE.
     */
    protected int visibility = 1;
    
    private Handler handler = null;
    
    /**
     * Extra width and height that the box shadow needs beyond the content. applyStyle recomputes
     * them and onMeasure adds them to the measured size.
     */
    private int addwidth = 0;
    
    private int addheight = 0;
    
    /**
     * Only the worker thread increases it during a spin, so it grows past 360. It is reduced
     * modulo 360 only when compared with degree, and it is set to degree when the spin ends.
     */
    private int angle = 0;                   //旋转角度
    /**
     * Starts true, so the worker idles until startLottery clears it. The worker sets it back to
     * true once the pointer lands.
     */
    private volatile boolean disable = true;            //抽奖
    /**
     * Written by the request callbacks and read by the worker. Any value that arrives mid-spin is
     * the one the slow-down aims at.
     */
    private volatile int degree = 0;                     //中奖角度
    private NetClient netClient;           //网络
    /**
     * Top step in degrees per 50 ms tick; 30 gives 600 degrees per second at full speed.
     */
    private int speed = 30;                  //转动速度
    public volatile boolean stop;	               //是否停止旋转
    /**
     * Seconds from the start of a spin until stop is set.
     */
    private int timeout = 10;                 //终止转动时间
    private InputStream input;             //流文件
    private Timer timer;                      //定时
    private int step = 0;                     //每次刷新转过的角度
    private volatile String result;                   //中奖信息
	private volatile boolean isRunning = true;     //刷新线程是否继续运行

	private String url;   //存放sn码的主机地址
	private Context context;

    /**
     * 
     * 构造函数
     * @param context
     * @param handler
     */
    public Turntable(Context context,Handler handler) {
        super(context);
        this.handler = handler;
        this.context = context;
        // The worker starts before any element is bound and keeps looping until releaseResouces
        // clears isRunning.
        new Thread(this).start();
    }

    /**
     * 
     * 用于渲染精确宽高
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // getMode applied to the EXACTLY constant yields EXACTLY, so both rebuilt specs below are
        // exact.
        int specMode = MeasureSpec.getMode(MeasureSpec.EXACTLY);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        //保存真实的宽高，扩展属性用
        realWidth = width;
        realHeight = height;
        width += addwidth;
        height += addheight;
        RenderState paRenderState = null;
        Insets paPaddingInsets = null;
        Insets paBorderInsets = null;
        // Parent insets are read only when the element has a parent; otherwise the percentage
        // branches use the parent's full real size.
        if (element != null && element.getParentElement() != null) {
            paRenderState = element.getParentElement().getRenderState();
            paPaddingInsets = paRenderState.getPaddingInsets();
            paBorderInsets = paRenderState.getBorder().insets;
        }
        if (this.width != null) {
            Component parentView = null;
            //百分比
            if (this.width.lengthType == 2) {
                parentView = (Component)element.getParentElement().getView();
                if (paRenderState != null) {
                    width = (int) ((parentView.getRealWidth() - margin.left  - margin.right -
                            paPaddingInsets.left - paPaddingInsets.right - paBorderInsets.left
                            - paBorderInsets.right) * (this.width.value / 100.0));
                }
                else {
                    width = (int) (parentView.getRealWidth() * (this.width.value / 100.0));
                }
            }

            //固定长度
            if (this.width.lengthType == 1) {
                width = this.width.value;
            }
            
            // The shadow extra is added here, so realWidth and the rebuilt spec both include it.
            width = width + addwidth;
            //保存真实的宽高，扩展属性用
            realWidth = width;
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, specMode);

        }
        if (this.height != null) {
            Component parentView = null;
            //百分比
            if (this.height.lengthType == 2) {
                parentView = (Component)element.getParentElement().getView();
                if (paRenderState != null) {
                    height = (int) ((parentView.getRealHeight() - margin.top  - margin.bottom - paPaddingInsets.top
                            - paPaddingInsets.bottom - paBorderInsets.top - paBorderInsets.bottom) * (this.height.value / 100.0));
                }
                else {
                    height = (int) (parentView.getRealHeight() * (this.height.value / 100.0));
                }
            }

            //固定长度
            if (this.height.lengthType == 1) {
                height = this.height.value;
            }
            
            height = height + addheight;
            //保存真实的宽高，扩展属性用
            realHeight = height;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, specMode);

        }
        // With exact specs, the default View measurement takes their sizes directly.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    /**
     * 
     * 用于渲染
     */
    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        Matrix panMatrix = new Matrix();  //转盘盘面矩阵
        Matrix pointMatrix = new Matrix();  //指针矩阵
        Resources res = this.getContext().getResources();
        // Both bitmaps are decoded from resources again on every draw.
        Bitmap panpic =BitmapFactory.decodeResource(res, R.drawable.lottery_background); //转盘盘面图片
        Bitmap pointPanpic =BitmapFactory.decodeResource(res,R.drawable.lottery_pointer);//指针图片
        
        float panpicH = panpic.getHeight();
        float panPicW = panpic.getWidth();
        float pointH = pointPanpic.getHeight();
        // Each axis gets its own scale, so the wheel image is stretched to fill the view even when
        // the aspect ratios differ.
        float panScaleH = ScaleRate(this.realHeight,panpicH);
        float panScaleW = ScaleRate(this.realWidth,panPicW);

        // Pointer height is set to 35% of the scaled wheel height. Example: wheel image height 300
        // in a view 600 tall gives panScaleH 2; a pointer image 105 high then gets scale 0.35 *
        // 300 * 2 / 105 = 2.
        float pointerScale = ScaleRate(0.35f*panpicH*panScaleH,pointH);
 
        panMatrix.postScale(panScaleW, panScaleH);		
        pointMatrix.postScale(pointerScale, pointerScale);  
   
        canvas.translate(0, 0); 					
        // The wheel never rotates; only the pointer's canvas is rotated below.
        canvas.drawBitmap(panpic, panMatrix, null);	
        
        // Moves the origin so the pointer's bottom centre sits at the wheel's centre. The vertical
        // term uses the wheel width with the height scale, so it lands on the centre when the
        // wheel image is square.
        canvas.translate((panPicW/2)*panScaleW-(pointPanpic.getWidth()/2)*pointerScale, (panPicW/2)*panScaleH-pointH*pointerScale);
        // The pivot is the pointer's bottom centre in the translated coordinates, so the pointer
        // swings around the wheel centre; angle 0 leaves it upright.
        canvas.rotate(angle, (pointPanpic.getWidth()/2)*pointerScale,pointPanpic.getHeight()*pointerScale);
        canvas.drawBitmap(pointPanpic, pointMatrix, null); 
    }
    
    //比例缩放
    public float ScaleRate(float f1,float f2) {
    	return f1/f2;
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
                      return super.onKeyDown(keyCode, event);
	}
    
	protected void initFocusable() {
		setFocusable(true);
	}
    
    
    /**
     * 
     * 获取渲染后的真实宽高
     */
    @Override
	public int getRealWidth() {
		return realWidth;
	}

	@Override
	public int getRealHeight() {
		return realHeight;
	}
    
    /**
     * 
     * 应用样式
     */
    @Override
    public void applyStyle() {
    	// Does nothing until an element is bound.
    	if (element != null) {
    		// Read on every style pass; requestResult resolves it against the document URL.
    		url = element.getAttribute("url");
    		
    		//设置终止转动的默认时间
            String stimeout = element.getAttribute("timeout");
            if (stimeout != null) {
            	// A non-integer attribute throws NumberFormatException, which this method does not
            	// catch; the same holds for speed.
            	timeout = Integer.parseInt(stimeout);
            }
            
            //设置转动的速度
            String speeds = element.getAttribute("speed");
            if (speeds != null) {
            	speed = Integer.parseInt(speeds);
            }
            // The render state is refreshed before it is read, so both branches see the current
            // computed style.
            element.refreshRenderState();

            // Under a FrameLayout, the existing layout params are kept, and align, valign and
            // margin are not applied. Under any other parent, new TableLayout params carry gravity
            // and margins.
            if (this.getParent() != null && this.getParent() instanceof FrameLayout) {
                //layout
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
                
                if(visibility == 1){
                    setVisibility(android.view.View.VISIBLE);
                }
                else{
                    setVisibility(android.view.View.GONE);
                }
                
                // Final padding is style padding, plus border insets, plus the shadow extents
                // computed below.
                int paddingleft = 0;
                int paddingtop = 0;
                int paddingright = 0;
                int paddingbottom = 0;
                // Reset on every pass so a removed shadow no longer enlarges the view.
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
                    // A shadow enlarges only the side it is offset towards, by half the blur
                    // radius plus the offset. Example: radius 8, offsetY 3 and offsetX -2 give
                    // bottom round(4 + 3) = 7 and left round(4 + 2) = 6, so addheight is 7 and
                    // addwidth is 6. A zero offset adds nothing on that axis.
                    float halfRadius = boxShadow.getRadius()/2;
                    if (halfRadius > 0) {
                        float shadowx = boxShadow.getOffsetX();
                        float shadowy = boxShadow.getOffsetY();
                        
                        int top = 0;
                        int right = 0;
                        int bottom = 0;
                        int left = 0;
                        
                        if (shadowy > 0) {
                            if (halfRadius + shadowy > 0) {
                                bottom = Math.round(halfRadius + shadowy);
                            }
                        }
                        else if (shadowy != 0) {
                            if (halfRadius - shadowy > 0) {
                                top = Math.round(halfRadius - shadowy);
                            }
                        }

                        if (shadowx > 0) {
                            if (halfRadius + shadowx > 0) {
                                right = Math.round(halfRadius + shadowx);
                            }
                        }
                        else if (shadowx != 0) {
                            if (halfRadius - shadowx > 0) {
                                left = Math.round(halfRadius - shadowx);
                            }
                        }
                        
                        addwidth = left + right;
                        addheight = top + bottom;
                        paddingleft += left;
                        paddingtop += top;
                        paddingright += right;
                        paddingbottom += bottom;
                    }
                }
                setPadding(paddingleft, paddingtop, paddingright, paddingbottom);
                
                // Released only after every value needed has been copied into fields.
                renderState.release();
            }
            else {
                //linearLayout
                TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
                this.setLayoutParams(lp);
                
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
                boxShadow = renderState.getBoxShadow();
                
                if(visibility == 1){
                    setVisibility(android.view.View.VISIBLE);
                }
                else{
                    setVisibility(android.view.View.GONE);
                }
                
                // Each mask keeps the other axis's bits, so align and valign can be set
                // independently.
                int gravity = lp.gravity;
                if (align == 0) {
                    gravity = (gravity & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.LEFT;
                }
                else if (align == 1) {
                    gravity = (gravity & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.CENTER_HORIZONTAL;
                }
                else if (align == 2) {
                    gravity = (gravity & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.RIGHT;
                }
                
                if (valign == 0) {
                    gravity = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP;
                }
                else if (valign == 1) {
                    gravity = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.CENTER_VERTICAL;
                }
                else if (valign == 2) {
                    gravity = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.BOTTOM;
                }
                lp.gravity = gravity;
                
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
                    float halfRadius = boxShadow.getRadius()/2;
                    if (halfRadius > 0) {
                        float shadowx = boxShadow.getOffsetX();
                        float shadowy = boxShadow.getOffsetY();
                        
                        int top = 0;
                        int right = 0;
                        int bottom = 0;
                        int left = 0;
                        
                        if (shadowy > 0) {
                            if (halfRadius + shadowy > 0) {
                                bottom = Math.round(halfRadius + shadowy);
                            }
                        }
                        else if (shadowy != 0) {
                            if (halfRadius - shadowy > 0) {
                                top = Math.round(halfRadius - shadowy);
                            }
                        }

                        if (shadowx > 0) {
                            if (halfRadius + shadowx > 0) {
                                right = Math.round(halfRadius + shadowx);
                            }
                        }
                        else if (shadowx != 0) {
                            if (halfRadius - shadowx > 0) {
                                left = Math.round(halfRadius - shadowx);
                            }
                        }
                        
                        addwidth = left + right;
                        addheight = top + bottom;
                        paddingleft += left;
                        paddingtop += top;
                        paddingright += right;
                        paddingbottom += bottom;
                    }
                }
                setPadding(paddingleft, paddingtop, paddingright, paddingbottom);
                
                // Margins go into the layout params and also stay in the field, where onMeasure
                // uses them for percentages.
                if (margin != null) {
                    lp.leftMargin = margin.left;
                    lp.topMargin = margin.top;
                    lp.rightMargin = margin.right;
                    lp.bottomMargin = margin.bottom;
                }
                
                renderState.release();
            }
        }
    }
    
    @Override
    public Element getBindedElement() {
        return element;
    }
    
    /**
     * 
     * 刷新组件
     */
	@Override
	public void updateComponent() {
        // Posts the work so applyStyle and invalidate run on the handler's thread. Without a
        // handler or an element, nothing happens.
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
	public void initComponent(Context context) {
        // Reads element, so it needs bindElement to have assigned it first.
        netClient = element.ownerDocument.getRendererContext().getNetClient();
	}

	/**
     * 元素与组件绑定，组件与元素互绑定
     */
	@Override
	public void bindElement(Element element) {
        // Order matters: the element is stored and bound back, the network client is fetched,
        // style is applied, and only then does the element's onload fire.
        this.element = element;
        this.element.bindView(this);
        initComponent(this.getContext());
        applyStyle();
        this.element.onload();
    }

	/**
     * 元素与组件解绑定，组件与元素互解绑定
     * 释放渲染信息
     */
	@Override
	public void unbindElement() {
        // releaseResouces clears isRunning, so the worker leaves its outer loop at the next check,
        // after any spin in progress ends.
        this.element = null;
        releaseResouces();
    }

	/**
     * 释放渲染信息
     */
	@Override
	public void releaseResouces() {
		this.margin = null;
		this.padding = null;
		this.border = null;
		this.font = null;
		this.fontColor = null;
		this.width = null;
		this.height = null;
		
		//结束线程方法
		isRunning = false;
	}

	/**
     * 当从其父组件中脱离时调用
     */
	@Override
	public void destoryComponent() {
        
	}

	/**
	 * 子线程刷新页面
	 */
	@Override
	public void run() {
		// The outer loop runs from construction until releaseResouces clears isRunning. Each pass
		// resets stop and step so the next spin starts from rest.
		while (isRunning) {
            // Set on every pass of the outer loop. While idle this pass repeats, so a stopLottery
            // call made before startLottery is cleared here.
            boolean newSpin = true;
            stop = false;
            step = 0;
            while (!disable) {
                // The request and the timer are made once per spin, because newSpin is reset only
                // when the outer loop starts again after a spin ends.
                if(newSpin){
                    requestResult();
                    newSpin = false;
                    timer = new Timer();
                }
                // Each tick schedules another task on the same timer. The first one fires timeout
                // seconds after the spin began, and timer.cancel drops the rest when the spin
                // ends.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        stop = true;
                    }
                }, timeout * 1000);   //timeout秒后开始减速停止
                try {
                    // Speed-up phase: one more degree per 50 ms tick until step reaches speed.
                    // With speed 30, this takes 30 ticks (1.5 s) and turns the pointer 1+2+...+30
                    // = 465 degrees.
                    if(step < speed && !stop){
                        step ++;
                        angle = angle + step;
                    }
                    else if (step == speed && !stop) {
                        angle = angle + step;
                    }
                    else if (stop) {
                        if(step > 6){
                            step --;
                            angle = angle + step;
                        }
                        else{
                            angle = angle + 6;
                            int gap;
                            // For a target below the pointer, a full turn is added so a pointer
                            // just below 360 still counts. For example, with degree 1 and angle %
                            // 360 = 357, gap = 4, which is accepted.
                            if(degree < angle % 360){
                                gap = 360 + degree - (angle % 360);
                            }else {
                                gap = degree - (angle % 360);
                            }
                            // A gap from 0 to 6 means the pointer has reached or passed degree
                            // within the last 6-degree move, so it snaps exactly onto degree.
                            if (gap >= 0 && gap <= 6) {
                                disable = true;
                                angle = degree;
                                if (element != null) {
                                    // The result attribute is set before onResult, so the onresult
                                    // script can read it.
                                    element.setAttribute("result", result);
                                }
                                onResult();
                                timer.cancel();
                                // The spin is over: a start before the next tick must begin a new
                                // spin with its own request and timer, not tick the cancelled one.
                                this.postInvalidate();
                                break;
                            }
                        }
                    }

                    // postInvalidate is used because this runs off the UI thread. The 50 ms sleep
                    // gives about 20 frames per second.
                    this.postInvalidate();
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // An interrupted sleep is only printed, and the loop carries on with the next
                    // tick.
                    e.printStackTrace();
                }
            }
        }
	}
	
	/**
	 * 通过网络解析码流文件
	 */
    public void requestResult() {
    	 try {
             // A relative url is resolved against the document URL. Any exception while building
             // or sending the request is printed, and the spin then uses whatever degree and
             // result were last set.
             URI resultUri = URI.create(url);
             URI documentURI = element.ownerDocument.url;
             resultUri = documentURI.resolve(resultUri);
             Request request = new Request(resultUri);
             request.method = 0;
             request.contentType = 100;
             request.addListener(new RequestListener() {
                 @Override
                 public void onAfData(byte[] data) {
                 }

                 @Override
                 public void onData(byte[] data) {
                     // Decoded with the platform default charset.
                     String body = new String(data);
                     // The body is split on '='. Example: "120=x=text" gives degree 120 and result
                     // "text"; the middle field is not read.
                     String[] parts = body.trim().split("=");
                     degree = Integer.parseInt(parts[0]);
                     result = parts[2];
                 }

                 @Override
                 public void onProgress(int position) {
                	
                 }

                 @Override
                 public void onError(Object error) {
                     //模拟转盘抽奖
                	 degree = Integer.parseInt(element.getAttribute("value"));
                	 result = "Sorry，你未中奖！";
                }
             });
             netClient.sendPacket(request);
        } catch (Exception e) {
        	System.out.println("++网络错误");
            e.printStackTrace();
        }
        
    }

    /**
     * 嵌入Embed接口
     */
	@Override
	public ArrayList<Element> getEmbedParams() {
		// No embed parameters are offered.
		return null;
	}

	@Override
	public void startLottery() {
		// The worker picks this up on its next outer-loop pass and starts a new spin.
		disable = false;
	}

	@Override
	public void stopLottery() {
		// Starts the slow-down early instead of waiting for the timer.
		stop = true;
	}
	
    /**
     * 中奖事件
     */
    public void onResult() {
        if (element != null) {
            // Called from run, so the script executes on the worker thread with this element as
            // its target.
            String events = element.getAttribute("onresult");
            if (events != null) {
                ((StyledDocument) element.ownerDocument).scriptExecutor.execute(element, events);
            }
        }
    }
}
