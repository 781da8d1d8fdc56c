/*
 * Draws a pie chart with a colour legend from the child elements of a bound DOM element.
 * bindElement runs initComponent, which turns each child's value, color and name attributes into
 * slice angles, colours and captions, then applyStyle copies visibility and size from the
 * element's render state. onMeasure sizes the view from those lengths and records realWidth and
 * realHeight, which onDraw uses to size the pie and place the legend to its right. The slice
 * arrays are null until initComponent runs, so onDraw needs a bound element.
 */
package com.wellebex.mobile.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;

import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.dom.Node;
import com.wellebex.mobile.embed.Embed;
import com.wellebex.mobile.render.Length;
import com.wellebex.mobile.render.RenderState;
import com.wellebex.mobile.tool.ActivityStore;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("WrongCall") 
public class Pie extends View implements Embed {
	private final boolean DEBUG = false;
	private static final String TAG = "Pie";

	private Handler handler = null;
	protected Element element;

	protected Length width = null;
	protected Length height = null;
	protected int realWidth = 0,realHeight = 0;
	/**
	 * 1 means shown; applyStyle hides the view with View.GONE for any other value.
	 */
	protected int visibility = 1;
	private static final String DEFAULT_COLOR_STRING = "black";
	private static final String DEFAULT_SHADECOLOR_STRING = "black";
	/**
	 * Fallback palette, picked cyclically by the child's position when a child has no color
	 * attribute.
	 */
	private String[] defalutColors =new String[]{"#ba435f", "#f27f2f", "#f7a832", "#ffd62e", "#bad143" ,
			"#74b94e","#3eb096","#588f96","#4c708f","#4d9dd4","#6a83c4","#9284c6"};
    /**
     * Side of the square pie area, recomputed on every draw.
     */
    int areaWidth;
    int areaHight;
    /**
     * Parallel arrays filled by initComponent, one entry per slice with a positive value; percent
     * holds degrees, not percentages.
     */
    int[] colors;
    int areaX = 5;
    int areaY = 5;
    String [] captions;
    
    
    double [] percent;
    /** A single parsed slice of the pie. */
    private class PieItem{
    	
    	private int color = Color.WHITE;
    	private int shadecolor = Color.WHITE;
    	private double value;
    	private String caption;
    	
    }
	/**
	 * The handler is the thread updateComponent posts style refreshes to.
	 */
	public Pie(Context context, Handler h) {
		super(context);
		handler = h;
		this.setBackgroundColor(Color.TRANSPARENT);
	}

	public int getRealWidth() {
		return realWidth;
	}

	public int getRealHeight() {
		return realHeight;
	}

	/**
	 * All needed values are copied out of the render state before release is called on it; without
	 * an element nothing changes.
	 */
	public void applyStyle() {
		if (element != null) {
			element.refreshRenderState();
			RenderState s = element.getRenderState();
			visibility = s.getVisibility();
			width = s.getWidth();
			height = s.getHeight();
			if (visibility == 1) {
				setVisibility(View.VISIBLE);
			} else {
				setVisibility(View.GONE);
			}
			s.release();
		}
	}

	/**
	 * Runs applyStyle later on the handler's thread; without a handler or element it does nothing.
	 */
	public void updateComponent() {
		if (handler != null && element != null) {
			handler.post(new Runnable() {
				public void run() {
					applyStyle();
				}
			});
		}
	}

	/**
	 * Children whose value is missing, empty, unparsable or not above zero are left out, so they
	 * add nothing to the total and draw nothing; every child is cast to Element.
	 */
	public void initComponent(Context context) {
		List<Node> items = element.getChildNodes();
		ArrayList<PieItem> pieItems = new ArrayList<PieItem>(5);
		double totalvalue = 0;
		for(int i = 0,len = items.size(); i < len; i++){
			Element item = (Element) items.get(i);
			PieItem pieItem = new PieItem();
			String valueString = item.getAttribute("value");
			if(valueString == null || "".equals(valueString)){
				continue;	
			}
			String captionstring = item.getAttribute("name");
			String colorstring = item.getAttribute("color");
			String shadecolorstring = item.getAttribute("shadecolor");
			
			int colorSize = defalutColors.length;
	    	if (colorstring == null || colorstring.equals("")) {
	    		// Indexed by child position, skipped children included, so child 13 with the
	    		// 12-colour palette gets the second colour.
	    		colorstring = defalutColors[i % colorSize];
	    	}

	    	try{
				pieItem.color = Color.parseColor(colorstring);
	    	}catch (IllegalArgumentException ill) {
				ill.printStackTrace();
				// An unparsable colour falls back to black.
				pieItem.color = Color.parseColor(DEFAULT_COLOR_STRING);
		    }

	    	if(shadecolorstring != null){
	    		try{
	    			pieItem.shadecolor = Color.parseColor(shadecolorstring);
	    		}catch(IllegalArgumentException ill){
	    			ill.printStackTrace();
	    			pieItem.shadecolor = Color.parseColor(DEFAULT_SHADECOLOR_STRING);
	    		}
	    	}
	    	else pieItem.shadecolor = Color.parseColor(DEFAULT_SHADECOLOR_STRING);
	    	if(captionstring != null){
	    		pieItem.caption = captionstring;
	    	}
            
	    	try{
				pieItem.value = Double.parseDouble(valueString);
	    	}catch (NumberFormatException ae) {
				ae.printStackTrace();
				continue;
			}
			
			// Zero and negative values are dropped here.
			if(pieItem.value > Double.parseDouble("0")){
				totalvalue += pieItem.value;
				pieItems.add(pieItem);
			}
			
		}
		
		
		int len = pieItems.size();
		double [] percents = new double[len];
		int[] colors = new int[len];
		String[] captions = new String[len];
		
		// The degrees so far, fractions kept, so the last slice takes exactly what remains.
		double percent = 0;
		int maxpercent = 0;
		for(int i = 0; i < len; i++){
            
			if(i != len-1){
				// Share of 360 degrees; values 1,1,2 give a total of 4, so 90 and 90, and the last
				// slice then gets 360 - 180 = 180.
				percents[i] = ((360 * pieItems.get(i).value)/totalvalue);
				// Raised to at least one degree so tiny values stay visible.
				if(percents[i] < 1) percents[i] = 1;
				// Tracks the largest slice before the last one, starting at index 0.
				if(percents[i] > percents[maxpercent]) maxpercent = i;
				percent += percents[i];
			}else{
				
				// With a single slice nothing came before, so it gets all 360 degrees.
				percents[i] = 360 - percent;
				if(percents[i] < 1) percents[i] = 1;
				percent += percents[i];
    		    // Minimum-degree slices can push the total past 360; the excess comes off the
    		    // largest earlier slice. Values 1000,1,1,1 give 358.92,1,1,1 with total 361.92,
    		    // so the first becomes 357.
    		    if(percent > 360 && percents.length > 0){
    		    	percents[maxpercent] -= percent - 360;
    		    }
			}
			
			colors[i] = pieItems.get(i).color;
			captions[i] = pieItems.get(i).caption;
		}
		// The fields are assigned only after the arrays are complete, since onDraw reads them.
		this.colors = colors;
		this.percent = percents;
		this.captions = captions;

	}

	/**
	 * Order: the old element is unbound first (firing its onunload), then the new one gets this
	 * view, slices are parsed, style applied, and onload fires last.
	 */
	public void bindElement(Element ele) {
		unbindElement();
		element = ele;
		element.bindView(this);
		this.initComponent(this.getContext());
		this.applyStyle();
		
		element.onload();
	}

	/**
	 * With the lengths cleared, onMeasure falls back to the sizes in the measure specs.
	 */
	public void releaseResouces() {
		width = null;
		height = null;
		
	}

	/**
	 * onunload fires before the reference is dropped.
	 */
	public void unbindElement() {
		if (element != null) {
			element.onunload();
		}
		element = null;
	}

	public void destoryComponent() {
		
	}

	/**
	 * Starts from the parent's offered sizes; a PERCENT length is taken from the parent view's
	 * recorded real size, so 50% of a 400-pixel parent gives 200, and a PIXELS length is used as
	 * is; the parent's view must be a Component.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int hSpecMode = MeasureSpec.getMode(MeasureSpec.EXACTLY);
		int hSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int vSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		realWidth = hSpecSize;
		realHeight = vSpecSize;
		if (width != null) {
			// percentage of the parent's size
			if (width.lengthType == Length.PERCENT) {
				Element parent = element.getParentElement();
				Component pCom = (Component) parent.getView();
				hSpecSize = (int)(pCom.getRealWidth() * ((double)width.value / 100));
			}
			if (width.lengthType == Length.PIXELS) {
				hSpecSize = width.value;
			}
			realWidth = hSpecSize;
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(hSpecSize, hSpecMode);
		}
		
		if (height != null) {
			// percentage of the parent's size
			if (height.lengthType == Length.PERCENT) {
				Element parent = element.getParentElement();
				Component pCom = (Component) parent.getView();
				vSpecSize = (int) (pCom.getRealHeight() * ((double)height.value / 100));
			}
			if (height.lengthType == Length.PIXELS) {
				vSpecSize = height.value;
			}
			realHeight = vSpecSize;
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(vSpecSize, hSpecMode);
		}
		
		setMeasuredDimension(hSpecSize, vSpecSize);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
	}
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The pie is a square on the smaller side minus 10, so a 300 by 200 view gives 190.
		areaWidth = realWidth > realHeight?realHeight-10:realWidth-10;
		areaHight = areaWidth;
		
		int hspace = 20;
		int vspace = 10;
		int w = 30;
		
	
		Paint textpaint = new Paint();
		float textsize = 15 *  ActivityStore.density;;
		textpaint.setTextSize(textsize);
		float texth = textpaint.getTextSize();
		
		Paint paintLine = new Paint();
		paintLine.setStyle(Paint.Style.STROKE);
		paintLine.setAntiAlias(true);
		paintLine.setColor(Color.WHITE);
		paintLine.setStrokeWidth(2.0f);

	    Paint paintFill = new Paint();
        paintFill.setStyle(Paint.Style.FILL);
        paintFill.setAntiAlias(true);
        paintFill.setStrokeWidth(1.0f);

		int startAngle = 0;  
		int viewx = getScrollX();
		int viewy = getScrollY();
		canvas.drawColor(Color.parseColor("#f5f5f5"));
		// Pie and legend positions include the current scroll offset.
		float x1 = areaX + viewx, y =areaY + viewy, x2 = areaWidth;
		float y2 = areaHight;
		float legendX = areaX + viewx + areaWidth + w;
		RectF rectF = new RectF(x1, y, x2, y2);
		// Slices follow each other from angle 0, each filled in its colour and then outlined in
		// white.
		for (int i = 0,len = percent.length  ; i < len; i++)
		{  
			paintFill.setColor(colors[i]);
		    canvas.drawArc(rectF, startAngle, (float) percent[i], true, paintFill);  
		    canvas.drawArc(rectF, startAngle, (float) percent[i], true, paintLine);
		    startAngle += percent[i];
		}
		
		float textwidth = 60;
		if(captions.length != 0 && captions[0]!=null)
			textwidth = textpaint.measureText(captions[0]);
		float w1 = vspace + textwidth + w;
		
		// legend: a colour box and the caption for each slice
		for (int i = 0,len = percent.length  ; i < len; i++)
		{
			paintFill.setColor(colors[i]);
		    float left= legendX;
		    float right= legendX + w;
		    // Legend rows are 20 pixels apart and start 20 from the top; with a text height of 30
		    // the tops are 20, 70, 120.
		    float top= (texth + hspace) * i + hspace;
		    float bottom= top + texth;
		    canvas.drawRect(left, top, right, bottom, paintFill);
		    float cx1 = legendX + w + hspace;
		    // Places the text baseline three quarters of the way down the colour box.
		    float cy1 = top+(texth/2)+texth/4;
		    textpaint.setTextAlign(Paint.Align.LEFT);
		    textpaint.setColor(Color.parseColor("#666666"));
		    textpaint.setAntiAlias(true);
		    // A slice without a name gets only its colour box.
		    if(captions[i]!=null)
				canvas.drawText(captions[i], cx1, cy1, textpaint);
		}
	}

	public Element getBindedElement() {
		return null;
	}
	public ArrayList<Element> getEmbedParams() {
		return null;
	}

}
