/*
 * A view embedded in a DOM element that styles itself from the element's render state and starts
 * barcode or card-number scans, writing each result back into the element. bindElement drives
 * setup: it binds the view, inflates the two tap targets in initComponent, then calls applyStyle.
 * Each scan registers this view as a result listener on the hosting HSBrowser and starts an
 * activity for result. onRcvResult stores the scanned value, runs the element's script handler and
 * unregisters the listener. applyStyle builds padding from the CSS padding, the border and the
 * shadow extents, and onMeasure adds those shadow extents to the CSS width and height.
 */
package com.wellebex.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.embed.Embed;
import com.wellebex.mobile.hsbrowser.HSBrowser;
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
import com.wellebex.mobile.tool.Encrypt3Des;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.ArrayList;

/**
 * 条形码及信用卡号扫描控件
 */
public class ScanView extends LinearLayout implements Embed, HSBrowser.OnRcvResultListener{

	private static final String TAG = "ScanView";

	/**
	 * Sent to the card scanner activity under its app token extra on every card scan.
	 */
	private static final String MY_CARDIO_APP_TOKEN = "YOUR_CARDIO_APP_TOKEN";
	
	/**
	 * Stays null until bindElement runs and becomes null again in unbindElement; applyStyle and
	 * updateComponent do nothing while it is null.
	 */
	protected Element element;
	
	protected Background background = null;
	protected Background9 background9 = null;
	private Handler handler = null;
	protected Insets padding = null;
	protected Insets margin = new Insets(0, 0, 0, 0);
	protected Border border = null;
	protected float[][] bRadiuss = null;
	protected Shadow boxShadow = null;
	protected Font font = null;
	
	protected HexColor fontColor = null;
	
	
	protected Length width = null;
	protected Length height = null;
	
	protected Length length = null;
	
	/**
	 * Size recorded by the last onMeasure and returned by getRealWidth/getRealHeight, for example
	 * to a child that sizes itself as a percentage of this view.
	 */
	protected int realWidth = 0;
	protected int realHeight = 0;
	
	/**
	 * Render-state alignment: 0, 1 and 2 set left/top, centre and right/bottom gravity in
	 * applyStyle; -1 or any other value leaves that axis of the gravity unchanged.
	 */
	protected int align = -1;
	protected int valign = -1;
	
	/**
	 * applyStyle shows the view only when this is 1 and sets it to GONE for every other value.
	 */
	protected int visibility = 1;
	
	private View scanview_barcode;
	private View scanview_card;
	
	/**
	 * Width and height the box shadow adds around the content; applyStyle resets and recomputes
	 * them on each call, and onMeasure adds them to the measured size.
	 */
	private int addwidth = 0;
	private int addheight = 0;
	
	/**
	 * Request codes passed to startActivityForResult and matched in onRcvResult, so the two values
	 * must stay distinct.
	 */
	public final int SCANVIEWBARCODE = 65457;//条形码扫描
	public final int SCANVIEWCARD = 65458;//信用卡号扫描
	private Context context;
	
	/**
	 * Starts a barcode scan as soon as the view is built, so the context must be an HSBrowser that
	 * is also an Activity, or the casts below throw ClassCastException.
	 */
	public ScanView(Context context, Handler handler) {
		super(context);
		this.handler = handler;
		this.context = context;
		setGravity(Gravity.CENTER);
		setOrientation(LinearLayout.HORIZONTAL);
		
		// Shared flag in ActivityStore, set before every scan launch and cleared in onRcvResult.
		ActivityStore.launchZxing = true;
		
		Intent intent = new Intent(this.context, CaptureActivity.class);
		intent.putExtra("ScanView", true);
		((HSBrowser)this.context).addOnRcvResultListener(this);
		((Activity)ScanView.this.context).startActivityForResult(intent, SCANVIEWBARCODE);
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
	public void applyStyle() {
		if(element != null) {
			
			// Boolean.parseBoolean returns true only for a case-insensitive "true", so a missing
			// attribute (null) leaves touch enabled; once added, the touch-swallowing listener is
			// never removed by this class.
			String disable = element.getAttribute("disable");
			boolean disableFlag = Boolean.parseBoolean(disable);
			if (disableFlag) {
				setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
			}
			
			// Refreshes the render state so the getters below read current styles.
			this.element.refreshRenderState();
			// In a FrameLayout parent the existing layout params are kept and only padding is set;
			// any other parent gets new LinearLayout params that carry the alignment gravity and
			// margins.
			if(this.getParent() != null && this.getParent() instanceof FrameLayout) {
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
				margin = renderState.getMarginInsets();
				bRadiuss = renderState.getBorderRadius();
				boxShadow = renderState.getBoxShadow();
				if(visibility == 1){
					this.setVisibility(View.VISIBLE);
				} else {
					this.setVisibility(View.GONE);
				}
			
				// Final padding is the CSS padding plus the border insets plus the shadow extents,
				// each added side by side.
				int paddingleft = 0;
				int paddingtop = 0;
				int paddingright = 0;
				int paddingbottom = 0;
				addwidth = 0;
				addheight = 0;
				if(padding != null) {
					paddingleft = padding.left;
					paddingtop = padding.top;
					paddingright = padding.right;
					paddingbottom = padding.bottom;
				}
				
				if(border != null) {
					paddingleft += border.insets.left;
					paddingtop += border.insets.top;
					paddingright += border.insets.right;
					paddingbottom += border.insets.bottom;
				}
				
				// Example: radius 10 and offsetY 4 give halfradius 5 and bottomadd round(9) = 9;
				// offsetY -4 gives topadd 9 instead; offsetY 0 adds to neither side. A radius of 0
				// or less skips the whole block.
				if(this.boxShadow != null) {
					float halfradius = this.boxShadow.getRadius() / 2;
					if(halfradius > 0){
						float shadowoffsetx = this.boxShadow.getOffsetX();
						float shadowoffsety = this.boxShadow.getOffsetY();
						int topadd = 0;
						int rightadd = 0;
						int bottomadd = 0;
						int leftadd = 0;

						// The shadow grows only on the side its offset points to, so the top and
						// bottom extents never both become non-zero, and neither do left and
						// right.
						if (shadowoffsety > 0) {
							if (halfradius + shadowoffsety > 0){
								bottomadd = Math.round(halfradius + shadowoffsety);
							}
						} else if (shadowoffsety != 0){
							if (halfradius - shadowoffsety > 0){
								topadd = Math.round(halfradius - shadowoffsety);
							}
						}
						
						if (shadowoffsetx > 0) {
							if (halfradius + shadowoffsetx > 0){
								rightadd = Math.round(halfradius + shadowoffsetx);
							}
						} else if (shadowoffsetx != 0){
							if (halfradius - shadowoffsetx > 0){
								leftadd = Math.round(halfradius - shadowoffsetx);
							}
						}
						
						// With leftadd 0 and rightadd 8, addwidth becomes 8; onMeasure adds it so
						// the content area is not shrunk by the shadow padding.
						addwidth = leftadd + rightadd;
						addheight = topadd + bottomadd;
						
						paddingleft += leftadd;
						paddingtop += topadd;
						paddingright += rightadd;
						paddingbottom += bottomadd;
					}
				}
				setPadding(paddingleft,
						paddingtop,
						paddingright,
						paddingbottom);
				// Called after the last getter on this render state; nothing reads from it
				// afterwards.
				renderState.release();
			} else {
				// New WRAP_CONTENT params replace any params the parent set before, on every
				// applyStyle call.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				this.setLayoutParams(lp);
				RenderState renderState = this.element.getRenderState();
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
				if(visibility == 1){
					this.setVisibility(View.VISIBLE);
				} else {
					this.setVisibility(View.GONE);
				}
				
				// Each axis clears only its own bits: align 1 keeps the vertical bits and sets
				// CENTER_HORIZONTAL, and valign 2 then keeps that horizontal part and sets BOTTOM.
				int newGravity = lp.gravity;
				if(align == 0) {
					newGravity &= Gravity.VERTICAL_GRAVITY_MASK;
					newGravity |= Gravity.LEFT;
				} else if (align == 1) {
					newGravity &= Gravity.VERTICAL_GRAVITY_MASK;
					newGravity |= Gravity.CENTER_HORIZONTAL;
				} else if (align == 2) {
					newGravity &= Gravity.VERTICAL_GRAVITY_MASK;
					newGravity |= Gravity.RIGHT;
				}
				
				if(valign == 0) {
					newGravity &= Gravity.HORIZONTAL_GRAVITY_MASK;
					newGravity |= Gravity.TOP;
				} else if (valign == 1) {
					newGravity &= Gravity.HORIZONTAL_GRAVITY_MASK;
					newGravity |= Gravity.CENTER_VERTICAL;
				} else if (valign == 2) {
					newGravity &= Gravity.HORIZONTAL_GRAVITY_MASK;
					newGravity |= Gravity.BOTTOM;
				}
				
				lp.gravity = newGravity;
				
				int paddingleft = 0;
				int paddingtop = 0;
				int paddingright = 0;
				int paddingbottom = 0;
				addwidth = 0;
				addheight = 0;
				if(padding != null) {
					paddingleft = padding.left;
					paddingtop = padding.top;
					paddingright = padding.right;
					paddingbottom = padding.bottom;
				}
				
				if(border != null) {
					paddingleft += border.insets.left;
					paddingtop += border.insets.top;
					paddingright += border.insets.right;
					paddingbottom += border.insets.bottom;
				}
				
				if(this.boxShadow != null) {
					float halfradius = this.boxShadow.getRadius() / 2;
					if(halfradius > 0){
						float shadowoffsetx = this.boxShadow.getOffsetX();
						float shadowoffsety = this.boxShadow.getOffsetY();
						int topadd = 0;
						int rightadd = 0;
						int bottomadd = 0;
						int leftadd = 0;

						if (shadowoffsety > 0) {
							if (halfradius + shadowoffsety > 0){
								bottomadd = Math.round(halfradius + shadowoffsety);
							}
						} else if (shadowoffsety != 0){
							if (halfradius - shadowoffsety > 0){
								topadd = Math.round(halfradius - shadowoffsety);
							}
						}
						
						if (shadowoffsetx > 0) {
							if (halfradius + shadowoffsetx > 0){
								rightadd = Math.round(halfradius + shadowoffsetx);
							}
						} else if (shadowoffsetx != 0){
							if (halfradius - shadowoffsetx > 0){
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
				setPadding(paddingleft,
						paddingtop,
						paddingright,
						paddingbottom);
				// Margins reach the parent only through these LinearLayout params; the FrameLayout
				// branch never sets them.
				if(null != margin) {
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
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// getMode applied to the EXACTLY constant itself yields EXACTLY, so every spec rebuilt
		// below is exact whatever mode the parent asked for.
		int specMode = MeasureSpec.getMode(MeasureSpec.EXACTLY);
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		// The parent's spec sizes are the starting point, and they stay in place when no CSS width
		// or height is set.
		realWidth = measuredWidth;
		realHeight = measuredHeight;
		measuredWidth += addwidth;
		measuredHeight += addheight;
		RenderState paRenderState = null;
		
		Insets paPaddingInsets = null;
		Insets paBorderInsets = null;

		// The parent's padding and border insets are read only when a parent element exists; they
		// are subtracted before a percentage is applied.
		if (element != null && element.getParentElement() != null) {
			paRenderState = element.getParentElement().getRenderState();
			paPaddingInsets = paRenderState.getPaddingInsets();
			paBorderInsets = paRenderState.getBorder().insets;
		}

		if(width != null) {//如果css里配置了宽度
			Component parentView = null;
			// 2: 百分比
			if (width.lengthType == Length.PERCENT) {
				// Example: parent real width 400, margins 10+10, parent padding 5+5, parent border
				// 1+1 and width 50% give (400-32)*0.5 = 184, and then addwidth is added.
				parentView = (Component)element.getParentElement().getView();
				if (paRenderState != null) {
					measuredWidth = (int)((parentView.getRealWidth() - margin.left - margin.right - paPaddingInsets.left - paPaddingInsets.right - paBorderInsets.left - paBorderInsets.right) * (width.value / 100d));
				} else {
					measuredWidth = (int)(parentView.getRealWidth() * (width.value / 100d));
				}
			}
			
			// 1: 像素
			if (width.lengthType == Length.PIXELS) {
				// A pixel length is used as given, with no insets subtracted.
				measuredWidth = width.value;
			}
			// The shadow extent is added after the CSS size, so realWidth includes it.
			measuredWidth += addwidth;
			realWidth = measuredWidth;
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, specMode);
		}

		if(height != null) {//如果css里配置了高度
			Component parentView = null;
			if (height.lengthType == Length.PERCENT) {
				parentView = (Component)element.getParentElement().getView();
				if (paRenderState != null) {
					measuredHeight = (int)((parentView.getRealHeight() - margin.top - margin.bottom - paPaddingInsets.top - paPaddingInsets.bottom - paBorderInsets.top - paBorderInsets.bottom) * (height.value / 100d));
				} else {
					measuredHeight = (int)(parentView.getRealHeight() * (height.value / 100d));
				}
			}
			
			if (height.lengthType == Length.PIXELS) {
				measuredHeight = height.value;
			}
			measuredHeight += addheight;
			realHeight = measuredHeight;
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, specMode);
		}
		
		// The parent LinearLayout measures the children against the exact specs built above.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	
	}
	
	
	@Override
	public Element getBindedElement() {
		return element;
	}
	
	@Override
	public void updateComponent() {
		// Restyling runs later on the handler's thread, and only when both a handler and an
		// element exist.
		if(handler != null && element != null){
			handler.post(new Runnable() {
				public void run() {
					applyStyle();
					ScanView.this.invalidate();
				}
			});
		}
	}
	
	@Override
	public void initComponent(Context context) {
		// The layout must contain the scanview_barcode and scanview_card views, because the
		// listeners below are attached to them without a null check.
		View contentView = LayoutInflater.from(context).inflate(R.layout.scanview, null);
		addView(contentView);
		scanview_barcode = contentView.findViewById(R.id.scanview_barcode);
		scanview_card = contentView.findViewById(R.id.scanview_card);
		scanview_barcode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityStore.launchZxing = true;
				
				Intent intent = new Intent(ScanView.this.context, CaptureActivity.class);
				intent.putExtra("ScanView", true);
				((HSBrowser)ScanView.this.context).addOnRcvResultListener(ScanView.this);
				((Activity)ScanView.this.context).startActivityForResult(intent, SCANVIEWBARCODE);
			}
		});
		scanview_card.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityStore.launchZxing = true;
				// The card scan does not require expiry, CVV or postal code, allows manual entry
				// and shows the card.io logo.
				Intent scanIntent = new Intent(ScanView.this.context, CardIOActivity.class);
				scanIntent.putExtra("io.card.payment.appToken", MY_CARDIO_APP_TOKEN);
				scanIntent.putExtra("io.card.payment.requireExpiry", false);
				
				scanIntent.putExtra("io.card.payment.requireCVV", false);
				
				scanIntent.putExtra("io.card.payment.requirePostalCode", false);
				
				scanIntent.putExtra("io.card.payment.useCardIOLogo", true);
				
				scanIntent.putExtra("io.card.payment.suppressManual", false);
				((HSBrowser)ScanView.this.context).addOnRcvResultListener(ScanView.this);
				((Activity)ScanView.this.context).startActivityForResult(scanIntent, SCANVIEWCARD);
			}
		});
		
	}
	
	/**
	 * The same string resource is passed as all three 3DES key parts; any exception is swallowed,
	 * so the caller then receives an empty string.
	 */
	private String hsDecrypt(String data){
		String retStr = "";
		try {
			String keyStr = context.getResources().getString(R.string.wellebex);
			retStr = Encrypt3Des.decrypt3DesEncode(data, keyStr, keyStr, keyStr);
		} catch (Exception e) {
		}
		return retStr;
	}
	
	@Override
	public void onRcvResult(int requestCode, int resultCode, Intent data){
		// Only the two scan request codes are handled; any other code just clears the flag and
		// unregisters.
		switch (requestCode){
			case SCANVIEWBARCODE://条形码扫描
				if(resultCode == Activity.RESULT_OK){
					// The barcode extra is decrypted before it becomes the element's value
					// attribute.
					String barcode = data.getStringExtra("barcode");
					element.setAttribute("value", hsDecrypt(barcode));
					String onbarcode = element.getAttribute("onbarcode");
					if(onbarcode != null && onbarcode.length() > 0) {
						element.ownerDocument.scriptExecutor.execute(element, onbarcode);
					}
				} else {
					// A barcode result other than RESULT_OK returns here, before the flag reset
					// and listener removal at the end of this method.
					return;
				}
				break;
			case SCANVIEWCARD: //信用卡号扫描
				// The card result's resultCode is not checked; the value is set only when the
				// scan-result extra is present.
				if (data != null && data.hasExtra("io.card.payment.scanResult")) {
					CreditCard scanResult = data.getParcelableExtra("io.card.payment.scanResult");
					// The card number in the scanner's formatted form becomes the element's value
					// attribute.
					element.setAttribute("value", scanResult.getFormattedCardNumber());
					String oncardnumber = element.getAttribute("oncardnumber");
					if(oncardnumber != null && oncardnumber.length() > 0) {
						element.ownerDocument.scriptExecutor.execute(element, oncardnumber);
					}
				}	
				break;
			default:
				break;
		}
		// Clearing the flag and removing the listener here keeps a later activity result from
		// reaching this view.
		ActivityStore.launchZxing = false;
		((HSBrowser)context).removeOnRcvResultListener(ScanView.this);
	}

	@Override
	public void bindElement(Element element) {
		// Setup order: the element must know its view, the view is inflated, styles are applied,
		// and only then does the element's onload run.
		this.element = element;
		this.element.bindView(this);
		this.element.refreshRenderState();
		initComponent(context);
		applyStyle();
		this.element.onload();
		
	}

	@Override
	public void releaseResouces() {
		// Clears cached style values; the next applyStyle fills them in again from the render
		// state.
		margin = null;
		padding = null;
		border = null;
		font = null;
		fontColor = null;
		width = null;
		height = null;
	}

	@Override
	public void unbindElement() {
		// onunload runs before the child views are removed and the element reference is dropped.
		if (element != null) {
			element.onunload();
		}
		removeAllViews();
		removeAllViewsInLayout();
		element = null;
		releaseResouces();
	}

	@Override
	public void destoryComponent() {
		
	}

	@Override
	public ArrayList<Element> getEmbedParams() {
		// This component passes no embed parameters, so callers always get null.
		return null;
	}
	
}
