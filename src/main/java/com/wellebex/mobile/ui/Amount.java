/*
 * Amount entry widget bound to a document element. A UNumber input sits above a single-line
 * TextView, which shows the entered value converted by ChangeRMB.doChangeRMB, or a default text
 * when the input is empty. bindElement must run first: it stores the element, builds both children
 * through initComponent, and then applyStyle reads the range, maxlen and min attributes and the
 * render state. As the user types, the inner watcher enforces maxlen or the max bound by removing
 * the character just put in and showing a toast, then refreshes the converted text. onMeasure
 * resolves percentage or pixel widths against the parent element.
 */
package com.wellebex.mobile.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.jfm.R;
import com.wellebex.mobile.render.Border;
import com.wellebex.mobile.render.Font;
import com.wellebex.mobile.render.HexColor;
import com.wellebex.mobile.render.Insets;
import com.wellebex.mobile.render.Length;
import com.wellebex.mobile.render.RenderState;
import com.wellebex.mobile.tool.ChangeRMB;
import com.wellebex.mobile.tool.CommTool;

public class Amount extends Box implements Container {

	private static final String TAG = "Amount";
	private TextView amount ;
	private UNumber number ;
	
	protected Border border = null;
	protected Insets padding = null;
	protected Insets margin = new Insets(0,0,0,0);
	protected Font font = null;
	protected HexColor fontColor = null;
	protected Length width = null;
	protected int realWidth = 0;
	protected int realHeight = 0;
	
	protected int align = -1;
	protected int valign = -1;
	protected int visibility = 1;
	/**
	 * 0 means left, 1 centre and 2 right for the converted text; any other value leaves its
	 * gravity unchanged.
	 */
	protected int textAlign = -1;
	
	protected Element element;
	/**
	 * Limits the digits before any decimal point. Only values above 1 take effect, and -1 means no
	 * limit.
	 */
	public int maxlen = -1;
	/**
	 * -1 means unbounded, so a literal bound of -1 is treated the same way. When maxequ is true,
	 * the bound itself is accepted; maxStr keeps the bound as text for the toast.
	 */
	public double max = -1;
	public boolean maxequ = true;
	public String maxStr ;
	/**
	 * Filled by applyStyle but not checked in this class; check() delegates to number.
	 */
	public double min = -1;
	public String minstr;
	public boolean minequ = true;
	
	private Handler handler = null;
	
	public Amount(Context context, Handler handler) {
		super(context, handler);
		this.handler = handler;
		this.context = context;
		setBackgroundColor(Color.TRANSPARENT);
		// Right alignment is the default, and applyStyle never changes textAlign.
		textAlign = 2;
	}
	
	@Override
	public int getRealWidth() {
		return realWidth;
	}

	@Override
	public int getRealHeight() {
		return realHeight;
	}
	
	public UNumber getInput(){
		return number;
	}

	@Override
	public void initComponent(Context context) {

		number = new UNumber(context,this,handler);
		number.bindElement(element);		
		// The watcher reads maxlen and max as set by applyStyle, so limits apply only after
		// bindElement.
		number.addTextChangedListener(new textWatcher());
		addView(number);


		amount = new TextView(context);
		amount.setText(CommTool.getText(R.string.amountDefaultValue));
		amount.setSingleLine(true);
		amount.setEllipsize(TextUtils.TruncateAt.END);
		addView(amount);
	}

	@Override
	public void updateComponent() {
		// Runs applyStyle on the handler's thread. It does nothing before bindElement or when
		// there is no handler.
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
	public void bindElement(Element element) {
		this.element = element;
		this.element.bindView(this);
		// Order matters: element is set before initComponent so number binds to it, and both
		// children exist before applyStyle touches them. A second call adds a second pair of
		// children.
		this.initComponent(this.getContext());
		applyStyle();
	}

	public void clear(){
		if(number != null){
			number.clear();
		}
	}
	
	public boolean check(){
		if(number != null){
			return number.check();
		}
		return true;
	}
	
	@Override
	public void applyStyle() {
		if(element != null){
			String range = element.getAttribute("range");
			if(range != null && range.length() > 0){
				// Limits are reset so a range replaces any earlier maxlen. A malformed range
				// leaves max and min at -1, meaning no bound.
				maxlen = -1;
				max = -1;
				min = -1;
				String[] bounds = range.trim().split(",");
				// Each side needs at least two characters. e.g. "[0,100)" gives minmark "[",
				// minstr "0", maxStr "100" and maxmark ")", so min is 0 inclusive and max is 100
				// exclusive; "-" or "+" as a bound gives -1, an open side.
				if(bounds.length == 2 && bounds[0].length() > 1 && bounds[1].length() > 1){
					try {
						String minmark = bounds[0].substring(0, 1);
						String maxmark = bounds[1].substring(bounds[1].length()-1);
						minstr = bounds[0].substring(1);
						maxStr = bounds[1].substring(0,bounds[1].length()-1);
						if(("[".equals(minmark) || "(".equals(minmark)) &&  ( "]".equals(maxmark)|| ")".equals(maxmark))){
							double min = "-".equals(minstr)?-1:Double.parseDouble(minstr);
							double max = "+".equals(maxStr)?-1:Double.parseDouble(maxStr);
							this.max = max;
							this.min = min;
							if("[".equals(minmark)){
								minequ = true;
							}else{
								minequ = false;
							}
							if("]".equals(maxmark)){
								maxequ = true;
							}else{
								maxequ = false;
							}
						}
						
					} catch (Exception e) {
						
					}
				}
			}else{
				// Without a range, max is off, and maxlen and min come from their own attributes.
				// A missing attribute keeps the previous value; an unparsable one gives -1.
				max = -1;
				minequ = false;
				maxequ = false;
				
				String attrmaxlen = element.getAttribute("maxlen");
				if(attrmaxlen != null){
					try {
						maxlen = Integer.parseInt(attrmaxlen);
					} catch (Exception e) {
						maxlen = -1;
					}
				}

				minstr = element.getAttribute("min");
				if(minstr != null){
					try {
						min = Double.parseDouble(minstr);
					} catch (Exception e) {
						min = -1;
					}
				}				
			}
			
			number.applyStyle();

			// Inside a FrameLayout, only visibility, size, border, padding and margin are read,
			// and only padding is applied. Otherwise the view gets wrap-content LinearLayout
			// params and the converted-text view is styled.
			if (this.getParent() != null && this.getParent() instanceof FrameLayout) {
				RenderState renderState = element.getRenderState();
				visibility = renderState.getVisibility();
				width = renderState.getWidth();
				height = renderState.getHeight();
				border = renderState.getBorder();
				padding = renderState.getPaddingInsets();
				margin = renderState.getMarginInsets();
				
				if (visibility == 1) {
					this.setVisibility(View.VISIBLE);
				} else {
					this.setVisibility(View.GONE);
				}
				
				if (padding != null) {
					this.setPadding(padding.left, padding.top, padding.right, padding.bottom);
				}
 
			}else{
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,  
						LinearLayout.LayoutParams.WRAP_CONTENT);
				this.setLayoutParams(lp);
				
				RenderState renderState = element.getRenderState();
				visibility = renderState.getVisibility();
				width = renderState.getWidth();
				margin = renderState.getMarginInsets();
				font = renderState.getFont();
				padding = renderState.getPaddingInsets();
				fontColor = renderState.getColor();
				
				
				if(visibility == 1){
					this.setVisibility(View.VISIBLE);
				}else{
					this.setVisibility(View.GONE);
				}

				if (textAlign == 0) {
					amount.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				} else if (textAlign == 1) {
					amount.setGravity(Gravity.CENTER);
				} else if (textAlign == 2) {
					amount.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				}

				if (fontColor != null) {
					amount.setTextColor(fontColor.getRGB());
				}
				if (font != null) {
					// The converted text is shown 2 units smaller than the element's font, or at
					// 10 when there is no font.
					amount.setTextSize(font.fontSize-2);
				} else {
					amount.setTextSize(10);
				}
				
				int space = 0;
				try{
					// "spacing" becomes the top padding of the converted text; a missing or
					// non-numeric value makes Integer.valueOf throw, which gives 0.
					space = Integer.valueOf(element.getAttribute("spacing"));
				}catch(Exception e){
					space = 0;
				}

				if (padding != null) {
					amount.setPadding(padding.left, space,padding.right, 0);
				}else{
					amount.setPadding(0, space, 0, 0);
				}

				// lp is the instance already set on this view, so its margins are changed in
				// place.
				if (margin != null) {
					lp.leftMargin = margin.left;
					lp.topMargin = margin.top;
					lp.rightMargin = margin.right;
					lp.bottomMargin = margin.bottom;
				}
			}
 
			
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Never intercepts, so touches reach the UNumber child first.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// Returns true so that events the children leave unhandled are still consumed here.
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Percentage widths are resolved against the parent's content width;
		// the resulting width is always measured with MeasureSpec.EXACTLY.
		
		int specMode = View.MeasureSpec.getMode(View.MeasureSpec.EXACTLY);
		// realWidth and realHeight default to the sizes the parent offers.
		int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		int measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
		
		realWidth = measuredWidth;
		realHeight = measuredHeight;
		
		RenderState paRenderState = null;
		Insets paPaddingInsets = null;
		Insets paBorderInsets = null;
		
		if(this.element != null && this.element.getParentElement() != null){
			paRenderState = (this.element.getParentElement()).getRenderState();
			paPaddingInsets = paRenderState.getPaddingInsets();
			paBorderInsets = paRenderState.getBorder().insets;
		}
		
		// Re-calculate the measured width for percentage.
		if (width != null) {
			// e.g. a parent real width of 400, margins 10+10, parent padding 5+5, parent border
			// 1+1 and width 50% give (400-32)*0.5 = 184.
			if (width.lengthType == Length.PERCENT) {
				Component parentView = (Component) element.getParentElement().getView();
				if(paRenderState != null){
					measuredWidth = (int)((parentView.getRealWidth() 
							- margin.left - margin.right 
							- paPaddingInsets.left - paPaddingInsets.right
							- paBorderInsets.left - paBorderInsets.right) * (width.value / 100.0));
				}else
					measuredWidth = (int) (parentView.getRealWidth() * (width.value / 100.0));
			}
			if (width.lengthType == Length.PIXELS) {
				measuredWidth = width.value;
			}
			// Pixel widths are used directly; the result is exposed through getRealWidth.
			realWidth = measuredWidth;

			widthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, specMode);
		}
		// The converted-text view takes this view's width, so its end ellipsis shortens long text.
		if(realWidth != 0){
			amount.setWidth(realWidth);
		}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void releaseResouces() {
		// Clears the style fields; applyStyle fills them again.
		margin = null;
		padding = null;
		border = null;
		font = null;
		fontColor = null;
		width = null;
		height = null;
	}
	
	public void moveCursonToEnd(){
		if(number.getText() != null){
			// Places the cursor after the last character, so typing continues at the end after a
			// cut.
			Selection.setSelection(number.getText(),number.getText().length());
		}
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
	public Element getBindedElement() {
		return element;
	}
	/**
	 * The constructor's context, used for the toast strings.
	 */
	private Context context;
	class textWatcher implements TextWatcher{

		/**
		 * s without the last character this change put in (with none put in, its last one), so a
		 * digit typed in the middle past a limit is the one taken out again.
		 */
		private CharSequence withoutInsert(CharSequence s, int start, int count) {
			// e.g. "192345" with start 1 and count 1 gives end 2 and keeps "1" plus "2345". A
			// deletion (count 0) drops the last character.
			int end = count > 0 ? start + count : s.length();
			return TextUtils.concat(s.subSequence(0, end - 1), s.subSequence(end, s.length()));
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

	

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(element != null){
				// maxlen takes precedence: when it is above 1, max is never checked. With maxlen
				// 5, "123456" is cut back to "12345", and "192345" (9 typed second) too. With a
				// decimal point, only the digits before it are limited.
				if(maxlen > 1){
					if(s.toString().indexOf(".") == -1){
						if(s.toString().length() > maxlen){
 							Toast.makeText(context, context.getResources().getString(R.string.inputmaxlen, maxlen),Toast.LENGTH_SHORT).show();
							// This setText calls onTextChanged again with the shortened text,
							// which then passes the check.
							number.setText(withoutInsert(s, start, count));
							moveCursonToEnd();
						}
					}else if(s.toString().indexOf(".") > maxlen ){
						Toast.makeText(context, context.getResources().getString(R.string.inputmaxlen, maxlen),Toast.LENGTH_SHORT).show();
						number.setText(withoutInsert(s, start, count));
						moveCursonToEnd();
					}
				}else if(max != -1){
					try {
						// Text that does not parse, such as "" or ".", throws and is let through
						// unchecked.
						double val = Double.parseDouble(s.toString());
						// With max 100, the inclusive form accepts "100" and cuts "1000"; the
						// exclusive form cuts "100" as well.
						if(maxequ){
							if( val > max ){
								Toast.makeText(context, context.getResources().getString(R.string.inputmaxequ) +maxStr,Toast.LENGTH_SHORT).show();
								number.setText(withoutInsert(s, start, count));
								moveCursonToEnd();
							}
						}else if(val >= max ){
							Toast.makeText(context, context.getResources().getString(R.string.inputmaxnoequ)  +maxStr,Toast.LENGTH_SHORT).show();
							number.setText(withoutInsert(s, start, count));
							moveCursonToEnd();
						}
					} catch (Exception e) {
					}
				}
			}
			// Reads number rather than s, so after a cut the conversion uses the shortened text.
			String value = number.getText().toString();
			if(value != null && value.length() >0){
				try {
					// A failed conversion is printed and the previous converted text stays.
					amount.setText(ChangeRMB.doChangeRMB(value));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				amount.setText(CommTool.getText(R.string.amountDefaultValue));				
			}
		}
	}

}
