/*
 * Renders a header bar for a bound DOM element: a centre label, a left image button, and on the
 * right either an image button or a text. bindElement stores the element and the network client,
 * builds the views in initComponent, then runs applyStyle. Each button image is fetched through
 * the network client. The response is decoded and scaled, then posted as a message to
 * refreshBtnBackgroundhandler, which stores it in backBtm under its code and rebuilds that
 * button's pressed/normal drawable. applyStyle copies render-state values into fields that
 * onMeasure and draw later read.
 */
package com.wellebex.mobile.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.StateSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellebex.mobile.css.CommImageStore;
import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.dom.StyledDocument;
import com.wellebex.mobile.dom.script.ScriptExecutor;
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
import com.wellebex.mobile.tool.ActivityStore;
import com.wellebex.mobile.tool.BackgroundUtils;
import com.wellebex.mobile.tool.Constant;

import java.net.URI;
import java.util.HashMap;

/**
 * Implements Container, but its only child is contentView, which holds the inflated header layout;
 * component children are not accepted.
 */
public class Headbar extends ScrollView implements Container {
	private static final String TAG = "Headbar";
	protected Background background = null;
	protected Background9 background9 = null;

	protected Insets padding = null;
	/**
	 * Starts as zero insets rather than null so onMeasure can subtract margins before the first
	 * applyStyle.
	 */
	protected Insets margin = new Insets(0, 0, 0, 0);
	protected Border border = null;
	protected float[][] bRadiuss = null;
	protected Shadow boxShadow = null;

	protected Font font = null;
	protected HexColor fontColor = null;
	
	protected Element element;
	
	protected Length width = null;
	protected Length height = null;

	/**
	 * Set in onMeasure and exposed through getRealWidth/getRealHeight, so child components can
	 * size percentage lengths against them.
	 */
	protected int realWidth = 0;
	protected int realHeight = 0;

	/**
	 * Stays -1 until the LinearLayout branch of applyStyle sets both to 1 and copies them into
	 * contentView.
	 */
	protected int align = -1;
	protected int valign = -1;

	/**
	 * Render-state visibility code: 1 shows the view, and any other value sets it to GONE.
	 */
	protected int visibility = 1;

	/**
	 * Single ScrollView child; created once in initComponent, with the header layout added inside
	 * it.
	 */
	protected Box contentView;
	public boolean scrollTop = true;
	public boolean scrollBottom = false;
	/**
	 * Thread handler supplied by the caller; updateComponent posts style refreshes to it and it is
	 * passed on to the Box.
	 */
	private Handler handler = null;
	
	private NetClient netClient;
	private ImageView btn_left,btn_right;
	private TextView tv_right;
	private RelativeLayout headerlayout;
	/**
	 * Extra space reserved for the box shadow, recomputed in applyStyle and added to the measured
	 * size in onMeasure.
	 */
	private int addwidth = 0;
	private int addheight = 0;
	
	/**
	 * Boolean.valueOf is true only for "true" in any case; a missing attribute gives false.
	 */
	private boolean eventPass = false;
	
	/**
	 * Becomes false only when the scrollable attribute is exactly "false".
	 */
	private boolean scrollable = true;
	/**
	 * Attribute names read from the bound element in initComponent.
	 */
	private final String imgleft = "imgleft";
	private final String imgright = "imgright";
	private final String imgleftfocus = "imgleftfocus";
	private final String imgrightfocus = "imgrightfocus";
	private final String onclickleft = "onclickleft";
	private final String onclickright = "onclickright";
	private final String label = "label";
	private final String textright = "textright";
	
	public Headbar(Context context, Handler handler) {
		super(context);
		this.handler = handler;
		// A transparent platform background leaves the painting to draw, which uses the CSS
		// background, border and shadow.
		this.setBackgroundColor(Color.TRANSPARENT);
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

		// The views are built only once, but the lookups, image loads and listener wiring below
		// run on every call.
		if (contentView == null) {
			contentView = new Box(context, handler);
			this.addView(this.contentView);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// LinearLayout params send applyStyle into its branch that sets margins and gravity,
			// unless a parent later replaces them.
			this.setLayoutParams(lp);
			
			//添加引用自定义顶部布局
			headerlayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.headerlayout, this, false);		
			// Inflated without attaching to this view and added to contentView instead, because a
			// ScrollView may hold only one direct child.
			this.contentView.addView(headerlayout);
								
		}		
	
		
		btn_left = (ImageView) headerlayout.findViewById(R.id.btn_left);
		btn_right = (ImageView) headerlayout.findViewById(R.id.btn_right);
		tv_right = (TextView) findViewById(R.id.tv_right);
		
		HashMap<String, String> attributes = element.attributes;
		TextView tvlabel = (TextView) headerlayout.findViewById(R.id.label);
		tvlabel.setText(attributes.get(label)+"");
		
		// Recreated on each call, so bitmaps from an earlier initComponent are dropped before the
		// new loads arrive.
		backBtm = new SparseArray<Bitmap>();
		//顶部bar左侧按钮
		URI leftImgNormal = BackgroundUtils.getBackgroundImage(TextUtils.isEmpty(attributes.get(imgleft))?"url(file:///img/ic_back@2x.png)":attributes.get(imgleft));
		// Right images have no default; the null checks below skip any attribute that gives no
		// URI.
		URI rightImgNormal =BackgroundUtils.getBackgroundImage(attributes.get(imgright));
		URI leftImgPressed = BackgroundUtils.getBackgroundImage(TextUtils.isEmpty(attributes.get(imgleftfocus))?"url(file:///img/ic_back@2x.png)":attributes.get(imgleftfocus));
		URI rightImgPressed =BackgroundUtils.getBackgroundImage(attributes.get(imgrightfocus));		
		String rightText = attributes.get(textright);		
		if(leftImgNormal != null){
			loadBackgroundImage(leftImgNormal,REFRESHBTNBACKGROUND_LEFT);
		}
		if(leftImgPressed != null){
			loadBackgroundImage(leftImgPressed,REFRESHBTNBACKGROUND_LEFT_PRESSED);
		}
		// textright takes precedence: the right image button is hidden, the text is shown, and no
		// right images are requested at all.
		if(!TextUtils.isEmpty(rightText)){//如果存在rightText属性，设置右侧文字
			btn_right.setVisibility(View.GONE);
			tv_right.setVisibility(View.VISIBLE);
			tv_right.setText(rightText);
		}else{//如果不存在rightText属性，先判断右侧的imgright属性是否存在
			if (rightImgNormal != null) {
				loadBackgroundImage(rightImgNormal, REFRESHBTNBACKGROUND_RIGHT);
			}
			if (rightImgPressed != null) {
				loadBackgroundImage(rightImgPressed, REFRESHBTNBACKGROUND_RIGHT_PRESSED);
			}
		}				
		
		// Taken from the owning StyledDocument and captured as final so the click listeners can
		// run scripts later.
		final ScriptExecutor scriptExecutor = ((StyledDocument)this.element.ownerDocument).scriptExecutor;
		final String btnLeftEveString =  attributes.get(onclickleft);
		if(!TextUtils.isEmpty(btnLeftEveString)){		
			// The left script is also copied to the open panel's root element as onbackkey, so the
			// back key runs it too; this happens only when the panel, its document and its root
			// element all exist.
			HSMLPanel openPanel = element.ownerDocument.getRendererContext().openPanel;
			if(null != openPanel && null != openPanel.getDocument()){
				Element hsml = openPanel.getDocument().documentElement;
				if(null != hsml){
					hsml.setAttribute("onbackkey", btnLeftEveString);
				}
			}			
			btn_left.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					scriptExecutor.execute(element, btnLeftEveString);				
				}
			});
		}
		final String btnRightEveString = attributes.get(onclickright);
		// The same script is wired to both the right image and the right text, so it fires for
		// whichever of the two is visible.
		if(!TextUtils.isEmpty(btnRightEveString)){
			btn_right.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					scriptExecutor.execute(element, btnRightEveString);					
				}
			});
			tv_right.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					scriptExecutor.execute(element, btnRightEveString);					
				}
			});
		}		
					
	}
	/**
	 * Holds the latest bitmap for each button state, keyed by the codes below; it is written only
	 * in refreshBtnBackgroundhandler.
	 */
	private SparseArray<Bitmap> backBtm;
	/**
	 * Carried in Message.arg1 so the handler knows which button and state a loaded bitmap belongs
	 * to.
	 */
	private static final int REFRESHBTNBACKGROUND_LEFT = 1;
	private static final int REFRESHBTNBACKGROUND_RIGHT = 2;
	private static final int REFRESHBTNBACKGROUND_LEFT_PRESSED = 3;
	private static final int REFRESHBTNBACKGROUND_RIGHT_PRESSED = 4;
	/**
	 * Loads asynchronously: the result arrives later as a handler message whose arg1 is
	 * updateBackgroundCode and whose obj is the bitmap. netClient must already be set by
	 * bindElement. Errors and progress are ignored, so a failed load leaves the button's drawable
	 * unchanged.
	 */
	public void loadBackgroundImage(final URI storeURI,final int updateBackgroundCode){
		try {
			// Obtained up front and captured, so the callback only has to fill in obj before
			// sending it.
			final Message messageRefreshBackground = Message.obtain();
			messageRefreshBackground.arg1 = updateBackgroundCode;			
			Request request = new Request(storeURI);	
			request.method = Constant.GET;
			request.contentType = Constant.IMAGE;
			request.addListener(new RequestListener() {
				
				@Override
				public void onProgress(int progress) {}
				
				@Override
				public void onError(Object errObj) { }
				
				@Override
				public void onData(byte[] rData) {
					try {						
						Bitmap desBtm = null;
						// The image cache is checked only once bytes arrive, so the request is
						// still sent. On a hit, the cached bitmap is posted and the new bytes are
						// not decoded.
						if(CommImageStore.containsImage(storeURI)){
							desBtm = CommImageStore.get(storeURI);
							messageRefreshBackground.obj = desBtm;						
							refreshBtnBackgroundhandler.sendMessage(messageRefreshBackground);
							return;
						}
						Bitmap image = BitmapFactory.decodeByteArray(rData,0,rData.length);
						// In non-standard mode, each axis longer than one pixel is scaled by
						// RADIO_X or RADIO_Y. For example, a 1×40 image keeps width 1 while its
						// height is scaled by RADIO_Y, so one-pixel strips stay one pixel thick.
						if(!ActivityStore.standard){
							Matrix matrix = new Matrix();
							int imagewidth=image.getWidth();
							int imageheight=image.getHeight();
							if(imagewidth==1&&imageheight==1){
								matrix.postScale(1, 1);
							}else if(imagewidth==1){
								matrix.postScale(1, ActivityStore.RADIO_Y);
							}else if(imageheight==1){
								matrix.postScale(ActivityStore.RADIO_X, 1);
							}else {
								matrix.postScale(ActivityStore.RADIO_X, ActivityStore.RADIO_Y);
							}
							// The final true enables bilinear filtering while scaling.
							desBtm = Bitmap.createBitmap(image, 0, 0, imagewidth,imageheight, matrix, true);						
							// An identity scale hands back image itself, which is then kept.
							if (desBtm != image) {
								image.recycle();
							}
							messageRefreshBackground.obj = desBtm;						
							refreshBtnBackgroundhandler.sendMessage(messageRefreshBackground);
						}else{
							desBtm = image;
							messageRefreshBackground.obj = desBtm;						
							refreshBtnBackgroundhandler.sendMessage(messageRefreshBackground);
						}
						// Cached under the same URI, so later loads of it take the early-return
						// path above.
						CommImageStore.put(storeURI, desBtm);
					} catch (Exception e) {
						e.printStackTrace();
					}
					rData = null;
				}
				
				@Override
				public void onAfData(byte[] rData) {
				}
			});
			
			netClient.sendPacket(request);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void destoryComponent() {
		if (this.contentView != null) {
			this.contentView.releaseResouces();
		}
		this.contentView = null;

	}

	@Override
	public void updateComponent() {
		// The style refresh runs on the handler's thread; nothing happens without a handler or a
		// bound element.
		if(handler != null){
			if (element != null) {
				handler.post(new Runnable() {
						@Override
						public void run() {
							applyStyle();
							Headbar.this.invalidate();
							if(contentView != null)
								contentView.invalidate();
						}
					});
				}
			}
	}

	@Override
	public void bindElement(Element element) {
		// The element and netClient are set first because initComponent reads the element's
		// attributes and loadBackgroundImage sends through netClient.
		this.element = element;
		this.netClient = element.ownerDocument.getRendererContext().getNetClient();
		this.element.bindView(this);
		this.initComponent(this.getContext());
		// Runs after initComponent because applyStyle configures contentView, which exists only
		// from then on.
		this.applyStyle();
		element.onload();
		
		if(element.getAttribute("scrollable") != null && "false".equals(element.getAttribute("scrollable"))){
			scrollable = false;
		}
		
	}

	@Override
	public void unbindElement() {
		if (element != null) {
			element.onunload();
		}
		this.element = null;
		if (contentView != null) {
			this.contentView.unbindElement();
		}
		this.releaseResouces();
		this.removeAllViews();
		this.removeAllViewsInLayout();
	}

	@Override
	public void addComponent(Component component) {		
	}

	@Override
	public void addComponent(Component component, int index) {
	}

	@Override
	public void applyStyle() {
		Log.w("TopBar", "----applyStyle----");
		if (this.element != null) {
			
			eventPass = Boolean.valueOf(element.getAttribute("eventpass"));

			// Refreshed before getRenderState so the values match the current attributes; each
			// branch releases the state once it has been read.
			element.refreshRenderState();
			if (this.getLayoutParams() instanceof LinearLayout.LayoutParams) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.getLayoutParams();
				RenderState renderState = this.element.getRenderState();
				visibility = renderState.getVisibility();
				align = 1;
				valign = 1;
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
				lp.gravity = Gravity.CENTER;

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

				// The shadow extends on the side its offset points to. For example, radius 6,
				// offsetY 2 and offsetX -3 give a half radius of 3, bottomadd round(3+2)=5 and
				// leftadd round(3+3)=6, so addwidth is 6 and addheight is 5. A zero offset adds
				// nothing on that axis.
				if (boxShadow != null) {
					float halfradius = boxShadow.getRadius() / 2;
					if (halfradius > 0) {
						float shadowoffsetx = boxShadow.getOffsetX();
						float shadowoffsety = boxShadow.getOffsetY();
						int topadd = 0, rightadd = 0, bottomadd = 0, leftadd = 0;
						if (shadowoffsety > 0) {
							if (halfradius + shadowoffsety > 0) {
								bottomadd = Math.round(halfradius + shadowoffsety);
							}
						} else if (shadowoffsety != 0) {
							if (halfradius - shadowoffsety > 0) {
								topadd = Math.round(halfradius - shadowoffsety);
							}
						}
						if (shadowoffsetx > 0) {
							if (halfradius + shadowoffsetx > 0) {
								rightadd = Math.round(halfradius + shadowoffsetx);
							}
						} else if (shadowoffsetx != 0) {
							if (halfradius - shadowoffsetx > 0) {
								leftadd = Math.round(halfradius - shadowoffsetx);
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
				// Alignment is copied before contentView applies its own style, so that style uses
				// the centred values.
				contentView.align = this.align;
				contentView.valign = this.valign;
				contentView.applyStyleWithoutElement();
				renderState.release();
			} else {
				// With non-LinearLayout params there are no margin fields to set, so the margin
				// field keeps its previous value here.
				RenderState renderState = this.element.getRenderState();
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
						int topadd = 0, rightadd = 0, bottomadd = 0, leftadd = 0;
						if (shadowoffsety > 0) {
							if (halfradius + shadowoffsety > 0) {
								bottomadd = Math.round(halfradius + shadowoffsety);
							}
						} else if (shadowoffsety != 0) {
							if (halfradius - shadowoffsety > 0) {
								topadd = Math.round(halfradius - shadowoffsety);
							}
						}
						if (shadowoffsetx > 0) {
							if (halfradius + shadowoffsetx > 0) {
								rightadd = Math.round(halfradius + shadowoffsetx);
							}
						} else if (shadowoffsetx != 0) {
							if (halfradius - shadowoffsetx > 0) {
								leftadd = Math.round(halfradius - shadowoffsetx);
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
				renderState.release();
			}

		}
	}
	
	@Override
	protected int computeVerticalScrollRange() {
		if (contentView != null) {
			if (padding != null) {
				return contentView.getMeasuredHeight() + padding.bottom + padding.top;
			} else {
				return super.computeVerticalScrollRange();
			}
		} else {
			return super.computeVerticalScrollRange();
		}
	}
	
	public int getChildHeight(){
		return computeVerticalScrollRange();
	}
	
		
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecMode = View.MeasureSpec.getMode(View.MeasureSpec.EXACTLY);
		int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);
		realWidth = widthSpecSize;
		realHeight = heightSpecSize;

		RenderState paRenderState = null;
		Insets paPaddingInsets = null;
		Insets paBorderInsets = null;

		if (!(element == null) && !"hsml".equals(element.nodeName) && element.getParentElement() != null) {
			paRenderState = element.getParentElement().getRenderState();
			paPaddingInsets = paRenderState.getPaddingInsets();
			paBorderInsets = paRenderState.getBorder().insets;
		}

		if (width != null) {

			// lengthType 2: percent of the parent, 1: absolute value
			if (width.lengthType == Length.PERCENT) {
				Component parentView = (Component) element.getParentElement().getView();

				if (paRenderState != null) {
					widthSpecSize = (int) Math.round((parentView.getRealWidth() - margin.left - margin.right - paPaddingInsets.left - paPaddingInsets.right - paBorderInsets.left - paBorderInsets.right)
							* (width.value / 100.0));
				} else {
					widthSpecSize = (int) Math.round(parentView.getRealWidth() * (width.value / 100.0));
				}
			}
			if (width.lengthType == Length.PIXELS) {
				widthSpecSize = width.value;
			}
			widthSpecSize += addwidth;
			realWidth = widthSpecSize;
			widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(widthSpecSize, widthSpecMode);
		} else {

			// With no CSS width, the header fills the parent's remaining inner width plus the
			// shadow space; with no parent insets, the incoming spec is kept.
			if (paRenderState != null) {
				widthSpecSize = ((Component) element.getParentElement().getView()).getRealWidth() + addwidth - margin.left - margin.right - paPaddingInsets.left - paPaddingInsets.right - paBorderInsets.left
						- paBorderInsets.right;
				realWidth = widthSpecSize;
				widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(widthSpecSize, widthSpecMode);
			}
		}
		// With no CSS height, the incoming height spec is passed through unchanged.
		if (height != null) {
			if (height.lengthType == Length.PERCENT) {
				Component parentView = (Component) element.getParentElement().getView();
				if (paRenderState != null) {
					heightSpecSize = (int) Math
							.round((parentView.getRealHeight() - margin.top - margin.bottom - paPaddingInsets.top - paPaddingInsets.bottom - paBorderInsets.top - paBorderInsets.bottom)
									* (height.value / 100.0));
				} else {
					heightSpecSize = (int) Math.round(parentView.getRealHeight() * (height.value / 100.0));
				}

			}
			if (height.lengthType == Length.PIXELS) {
				heightSpecSize = height.value;
			}
			heightSpecSize += addheight;
			realHeight = heightSpecSize;
			heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(heightSpecSize, widthSpecMode);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void draw(Canvas canvas) {
		DrawUtil.drawBackground9(this,background9,canvas,bRadiuss,boxShadow);
		DrawUtil.drawBackground(this,background,canvas,bRadiuss,boxShadow);
		DrawUtil.drawBorder(this,border,canvas,bRadiuss,boxShadow);
		super.dispatchDraw(canvas);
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
		if (contentView.indexOfChild((View) component) >= 0) {
			return true;
		} else {
			return false;
		}

	}
	
	

	@Override
	public Element getBindedElement() {		
		return this.element;
	}
	// Applies the loaded button images as pressed/normal state drawables
	private Handler refreshBtnBackgroundhandler = new Handler(){

		// Created without an explicit Looper, so messages run on the thread that constructed this
		// Headbar, the one that may touch btn_left and btn_right.
		@Override
		public void handleMessage(Message msg) {
			// Only one of the four codes together with a Bitmap payload is stored; other messages
			// still reach the rebuild below without changing backBtm.
			if((msg.arg1 == REFRESHBTNBACKGROUND_LEFT||msg.arg1 == REFRESHBTNBACKGROUND_RIGHT||msg.arg1 == REFRESHBTNBACKGROUND_LEFT_PRESSED||msg.arg1 == REFRESHBTNBACKGROUND_RIGHT_PRESSED)&&msg.obj instanceof Bitmap){
				backBtm.put(msg.arg1, (Bitmap)msg.obj);
			}
			if(msg.arg1 == REFRESHBTNBACKGROUND_LEFT||msg.arg1 == REFRESHBTNBACKGROUND_LEFT_PRESSED){
				// Rebuilt whenever either image of the pair arrives. The pressed entry comes first
				// because the wildcard matches every state, and the first match wins. Until both
				// images arrive, the missing entry wraps whatever backBtm holds for that code, or
				// null if nothing has arrived yet.
				StateListDrawable stateListDrawableLeft = new StateListDrawable();
				stateListDrawableLeft.addState(new int[] { android.R.attr.state_pressed },new BitmapDrawable(backBtm.get(REFRESHBTNBACKGROUND_LEFT_PRESSED)));
				stateListDrawableLeft.addState(StateSet.WILD_CARD,new BitmapDrawable(backBtm.get(REFRESHBTNBACKGROUND_LEFT)));
				btn_left.setImageDrawable(stateListDrawableLeft);
			}else if(msg.arg1 == REFRESHBTNBACKGROUND_RIGHT||msg.arg1 == REFRESHBTNBACKGROUND_RIGHT_PRESSED){
				StateListDrawable stateListDrawableRight = new StateListDrawable();
				stateListDrawableRight.addState(new int[] { android.R.attr.state_pressed },new BitmapDrawable(backBtm.get(REFRESHBTNBACKGROUND_RIGHT_PRESSED)));
				stateListDrawableRight.addState(StateSet.WILD_CARD,new BitmapDrawable(backBtm.get(REFRESHBTNBACKGROUND_RIGHT)));					
				btn_right.setImageDrawable(stateListDrawableRight);
			}		
		}
	
	};
}
