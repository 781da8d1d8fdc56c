/*
 * Implements a 3x3 pattern lock that is also an Embed bound to a document Element, which supplies
 * its settings, styles and callback scripts. Touches hit-test the nine circles built in onLayout
 * and append their numbers to numLine, which onDraw and drawLines render as a path. On release the
 * sequence is joined into key, onComplete checks it and may run the element's oncomplete or
 * errcomplete script, and repair clears the drawing after a delay. In setting mode a first pattern
 * is stored and a second one must match it, while tip text and a small preview grid are drawn
 * above the shifted circles. The call order bindElement, initComponent, applyStyle fills the style
 * fields that onMeasure then uses to size the view, and isContinue gates touch input between a
 * release and the next reset.
 */
package com.wellebex.mobile.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TableLayout;

import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.embed.Embed;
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

/**
 * Draws the nine large circles, the lines between the touched ones and, in setting mode, a tip
 * line and a preview grid; it turns a finished gesture into a key string and hands it to the bound
 * element's scripts.
 */
public class GestureLockView extends View implements Embed{
    String TAG = "GestureLockView";
    boolean DEBUG = true;
        
    private Paint paintNormal;

    private Paint paintLine, paintInnerCircle;

    private Paint paintInTouch, paintInnerCircleII;

    private Paint tipPaint;    

    /**
     * Nine large circles, created once in onLayout; index and number are both row * 3 + column, so
     * 0 is top left and 8 is bottom right.
     */
    private Circle[] circles;

    /**
     * Last touch position; while input is open, drawLines extends the path from the last touched
     * circle to this point.
     */
    private int eventX;

    private int eventY;
    

    /**
     * True while a gesture may be drawn. ACTION_UP sets it false and repair sets it true again, so
     * touches in between are ignored and onDraw stops changing the paint colours.
     */
    private boolean isContinue = true;

    /**
     * Numbers of the touched circles in touch order; onTouchEvent adds a number only if it is not
     * already present, so each circle appears at most once.
     */
    private List<Integer> numLine = new ArrayList<Integer>();

    private Path path = new Path();

    /**
     * key holds the latest gesture as numbers joined by "|"; keyset holds the first gesture
     * entered in setting mode, which later gestures are compared with.
     */
    private String key, keyset;
    
    /**
     * Pattern for Vibrator.vibrate with repeat -1: wait 50 ms, then vibrate 50 ms, played once per
     * hit.
     */
    private long[] vibratePattern = new long[]{50,50};

    private Vibrator vibrator;
    
    // 未打勾时外圆的颜色

    private int OUT_CYCLE_NORMAL = Color.rgb(108, 119, 138);

    // 打勾时的颜色

    private int OUT_CYCLE_ONTOUCH = Color.rgb(21, 54, 103);

    // 打勾时中心圆的颜色

    private int INNER_CYCLE_ONTOUCH = Color.rgb(2, 210, 255);

    // 连线颜色

    private int LINE_COLOR = Color.argb(127, 6, 112, 154);
    
    // 错误连线颜色
    
    private int ERROR_COLOR = Color.argb(127, 255, 0, 0);

    // 是否出现错误

    private boolean showError = false;
    
    /**
     * Text drawn in normal mode when not empty; initComponent sets it to "" when the attribute is
     * absent.
     */
    private String errormsg = null;
    
    /**
     * Minimum number of circles a gesture needs. With 0 the check in onComplete can never fail,
     * and drawText shows no minimum message.
     */
    private int minpwd = 0;
    
    /**
     * Mismatches allowed in setting mode before errcomplete runs; initComponent caps it at 10, and
     * onComplete decrements it on each counted mismatch.
     */
    private int maxerr;
    
    /**
     * Delay in milliseconds before repair resets the view in setting mode; normal mode always uses
     * 500 ms.
     */
    private int timeout = 500;
    
    /**
     * Counts onDraw calls; only the first call (value 0) shifts the circles down, so the shift is
     * applied once.
     */
    private int adjustCount = 0;
    
    /**
     * Small preview grid at the top right, built with the same numbering as circles so index i
     * mirrors circle i.
     */
    private Circle[] tipCircles;  
    
    /**
     * Set once the first gesture is stored in setting mode; from then on touches no longer light
     * the preview grid.
     */
    private boolean isSetted = false;  
    
    private String tips;  
    
    /**
     * "setting" or "normal" after initComponent, or null when the attribute is missing; null
     * behaves like normal, as every check compares against "setting".
     */
    private String gesLockType;     
    
    /**
     * Cleared by initComponent when maxerr ends up at 0 or below, so errcomplete is then never
     * run.
     */
    private boolean errControl = true;
   
    /**
     * Selects the tip drawTips shows; holds one of the ssmm_ values below.
     */
    private int tipCount = 0;
    
    private boolean result;
    
    /**
     * Height of the tip text's first glyph, written by drawTips and used by onDraw to move the
     * circles down.
     */
    private int tipHeight;
    
   private Element element;

    /**
     * Values of tipCount; drawTips maps each one to a string resource.
     */
    private static final int ssmm_before = 0x00;

    private static final int ssmm_paining = 0x01;

    private static final int ssmm_relase_success = 0x02;

    private static final int ssmm_again = 0x03;

    private static final int ssmm_relase_err_minpwd = 0x04;

    private static final int ssmm_relase_err_unlikeness = 0x05;
    
    protected Background background =null;
   
    protected Background9 background9=null;
   
    protected Insets margin = new Insets(0,0,0,0);
    
    protected Insets padding = null;
    
    protected Border border = null;
    
    protected Length width = null;
    
    protected Length height = null;
    
    protected HexColor fontcolor = null;
    
    protected int realWidth = 0;
    
    protected int realHeight = 0;
    
    protected int visibility = 1;
    
    /**
     * Extra width and height taken by the box shadow, computed in applyStyle and added in
     * onMeasure.
     */
    private int addwidth = 0;
    private int addheight = 0;
    
    protected Shadow boxShadow = null;
    
    protected Font font = null;
    
    protected HexColor fontColor = null;
    
    protected int align = -1;
    
    protected int valign = -1;
    
    protected float[][] bRadiuss = null;
   
    private  Handler handler;
    
    /**
     * Without a handler, updateComponent does nothing for views made by this constructor or the
     * two below.
     */
    public GestureLockView(Context context) {
        super(context);
        this.init(context);
    }
    
    /**
     * Only this constructor keeps a handler. updateComponent posts to it.
     */
    public GestureLockView(Context context, Handler handler) {
        super(context);
        this.handler = handler;
        this.init(context);
    }

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public GestureLockView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        this.init(context);

    }
    
    public void setKey(String key) {
        this.key = key;
    }
    
    /**
     * Creates the paints once; their colours are set in onDraw just before they are used, and the
     * vibrator is fetched for touch feedback.
     */
    private void init(Context context) {
        
        paintNormal = new Paint();
        paintNormal.setAntiAlias(true);
        paintNormal.setStrokeWidth(3);
        paintNormal.setStyle(Paint.Style.STROKE);

        paintInTouch = new Paint();
        paintInTouch.setAntiAlias(true);
        paintInTouch.setStrokeWidth(3);
        paintInTouch.setStyle(Paint.Style.STROKE);
        
        paintLine = new Paint();
        paintLine.setAntiAlias(true);
        // The connecting line is much thicker than the circle outlines so it stays visible under
        // them.
        paintLine.setStrokeWidth(20);
        paintLine.setStyle(Paint.Style.STROKE);
        
        paintInnerCircle = new Paint();
        paintInnerCircle.setAntiAlias(true);
        paintInnerCircle.setStrokeWidth(3);
        paintInnerCircle.setStyle(Paint.Style.FILL);
        
        paintInnerCircleII = new Paint();
        paintInnerCircleII.setAntiAlias(true);
        paintInnerCircleII.setStrokeWidth(9);
        paintInnerCircleII.setStyle(Paint.Style.FILL);
        
        tipPaint = new Paint();
        tipPaint.setAntiAlias(true);
        tipPaint.setStyle(Paint.Style.FILL);
        
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Builds both grids on the first layout with a nonzero width, and keeps them for later layouts
     * even if the width changes.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        
        super.onLayout(changed, left, top, right, bottom);
        int r = 0;
        if(circles == null) {
            // Each circle gets a cell of 2r, so three cells fill the width. Example: width 600
            // gives r = 100, centres at 100, 300 and 500, and a drawn radius of 60.
            r = getWidth() / 6;
            if(r > 0) {
                circles = new Circle[9];
                for(int i = 0; i < 3; i++) {
                    for(int j = 0; j < 3; j++) {
                        Circle myCircle = new Circle();
                        myCircle.setOx(j * 2 * r + r);
                        myCircle.setOy(i * 2 * r + r);
                        myCircle.setNum(i * 3 + j);
                        myCircle.setR(r * 0.6f);
                        circles[i * 3 + j] = myCircle;
                    }
                }
            } 
        }
        if(tipCircles == null) {
            // Integer steps for width 600: 600/6 = 100, /2 = 50, /6 = 8, *3 = 24, /2 = 12, so the
            // preview cells are 24 px wide.
            r = getWidth() / 6 / 2 / 6 * 3 / 2; 
            if(r > 0) {
                tipCircles = new Circle[9];
                for(int i = 0; i < 3; i++) {
                    for(int j = 0; j < 3; j++) {
                        Circle myCircle = new Circle();
                        // Places the preview grid against the right edge: with r = 12 and width
                        // 600, columns 0, 1 and 2 sit at x = 540, 564 and 588.
                        myCircle.setOx(getWidth() - (2 * (2 - j) * r + r));
                        myCircle.setOy(i * 2 * r + r);
                        myCircle.setNum(i * 3 + j);
                        myCircle.setR(r * 0.6f);
                        tipCircles[i * 3 + j] = myCircle;
                    }
                }
            } 
        } 
    }

    /**
     * Draws in layers: the line first so circles cover it, then the text (which also sets
     * tipHeight), then the preview grid and the large circles.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        
        super.onDraw(canvas);
        
        // 画线
        
        drawLines(canvas);
        
        // 画提示文字
        
        drawText(canvas);
        
        // 画小圆
        
        if("setting".equals(gesLockType)) {
            // Preview dots are blue for circles touched during the first gesture and grey
            // otherwise.
            for(int i = 0; i < tipCircles.length; i++) {
                
                if(tipCircles[i].isInTouch()) {
                    tipPaint.setColor(Color.rgb(51, 158, 226));
                } else {
                    tipPaint.setColor(Color.rgb(153, 153, 153));
                }
                canvas.drawCircle(tipCircles[i].getOx(), tipCircles[i].getOy(), tipCircles[i].getR(), tipPaint);
            }
        }
        
        // 画大圆
        
        for(int i = 0; i < circles.length; i++) {
            
            // Colours are refreshed only while input is open; after release the paints keep the
            // colours from the last open frame.
            if(isContinue) {
            
                if(circles[i].isInTouch()) {
                    
                    paintInTouch.setColor(this.getResources().getColor(R.color.circleoutblue));
                    paintLine.setColor(LINE_COLOR);
                    paintInnerCircle.setColor(this.getResources().getColor(R.color.circleinnerblue));
                    paintInnerCircleII.setColor(this.getResources().getColor(R.color.share_text));
                    
                } else {

                    paintNormal.setColor(OUT_CYCLE_NORMAL);
                    paintLine.setColor(LINE_COLOR);
                    paintInnerCircle.setColor(INNER_CYCLE_ONTOUCH);
                    
                }
            }
            
            // Runs only on the first draw, after drawText has set tipHeight, and moves every
            // circle down by three tip heights to leave room for the tip and preview grid.
            if(adjustCount <= 0) {
                
                // 将所有的圆点往下偏移
                
                if("setting".equals(gesLockType)) {
                    // This changes the stored centres, so hit tests and lines use the shifted
                    // positions from then on.
                    circles[i].setOy(circles[i].getOy() + tipHeight * 3);
                }
            }

            // A touched circle is drawn as three layers: an outline at r, a fill at 7/8 r and a
            // centre dot at r/3. With r = 60 these are 60, 52.5 and 20.
            if(circles[i].isInTouch()) {
                canvas.drawCircle(circles[i].getOx(), circles[i].getOy(), circles[i].getR(), paintInTouch);
                canvas.drawCircle(circles[i].getOx(), circles[i].getOy(), circles[i].getR() * 7f / 8f, paintInnerCircleII);
                canvas.drawCircle(circles[i].getOx(), circles[i].getOy(), circles[i].getR() / 3, paintInnerCircle);
            } else {
                canvas.drawCircle(circles[i].getOx(), circles[i].getOy(), circles[i].getR(), paintNormal);
            }
        
        }
        adjustCount ++ ;
    }
    
    /**
     * Rebuilds the path each frame from numLine; when numLine is empty an empty path is drawn.
     */
    public void drawLines(Canvas canvas) {
        
        path.reset();
        if(numLine != null && numLine.size() > 0) {
            
            for(int i = 0; i < numLine.size(); i++) {
                
                int n = numLine.get(i);
                float ox = circles[n].getOx();
                float oy = circles[n].getOy();
                
                if(i == 0) {
                    path.moveTo(ox, oy);
                } else {
                    path.lineTo(ox, oy);
                }
            }
            
            // While the finger is down the path ends at the touch point; after release it ends at
            // the last circle's centre, adding no visible segment.
            if(isContinue) {
                path.lineTo(eventX, eventY);                
            } else {
                path.lineTo(circles[numLine.get(numLine.size() - 1)].getOx(), circles[numLine.get(numLine.size() - 1)].getOy());
            }            
        }
        
        canvas.drawPath(path, paintLine);
    }
    
    /**
     * Setting mode shows only the tips; normal mode may show the minimum-count message and
     * errormsg, both centred near the top.
     */
    private void drawText(Canvas canvas) {
        
        if("setting".equals(gesLockType)) {
            
            // 提示设置手势密文字
            
            drawTips(canvas);
            
        } else {
            // 手势密码最少点错误提示
            
            if (this.showError && minpwd != 0) {
    
                Paint textP = new Paint();
                textP.setColor(Color.RED);
                textP.setTextSize(30);
                
                if(font != null) {
                    textP.setTextSize(ActivityStore.dip2px(font.fontSize));
                }
                
                // The message includes the minpwd value.
                String error = "手势密码少于" + minpwd + "个节点";
                
                float x = (getWidth() - textP.measureText(error) )/2;
                
                Rect rect = new Rect();
                // Only the first character is measured, so the baseline sits one glyph height
                // below the top edge.
                textP.getTextBounds(error, 0, 1, rect);
                
                float y = rect.height();
                
                canvas.drawText(error, x, y, textP);
            }
            
            // 正常错误提示
            
            if (this.errormsg != null && this.errormsg.length() > 0) {
    
                Paint textP = new Paint();
                textP.setColor(Color.RED);
                textP.setTextSize(30);
                
                if(font != null) {
                    textP.setTextSize(ActivityStore.dip2px(font.fontSize));
                }
                
                float x = (getWidth() - textP.measureText(errormsg) )/2;
                
                Rect rect = new Rect();
                textP.getTextBounds(errormsg, 0, 1, rect);
                
                float y = rect.height();
                
                canvas.drawText(errormsg, x, y, textP);
            }
        }
        
    }
    
    /**
     * Chooses the tip text from tipCount, centres it, and records its height for onDraw's circle
     * shift.
     */
    private void drawTips(Canvas canvas) {
        
        Paint textP = new Paint();
        textP.setColor(Color.WHITE);
        textP.setTextSize(25);       
        
        if(font != null) {
            textP.setTextSize(ActivityStore.dip2px(font.fontSize));
        }
        
        // There is no default branch, so an unknown tipCount keeps the previous tips text.
        switch(tipCount) {        
            case ssmm_before:
                this.tips = this.getResources().getString(R.string.ssmm_before);
                // The resource text contains a "%minpwd" placeholder that is replaced with the
                // configured minimum.
                this.tips = this.tips.replace("%minpwd", minpwd + "");
                break;
            case ssmm_paining:
                this.tips = this.getResources().getString(R.string.ssmm_paining);
                break;
            case ssmm_relase_success:
                this.tips = this.getResources().getString(R.string.ssmm_relase_success);
                break;
            case ssmm_again:
                this.tips = this.getResources().getString(R.string.ssmm_again);
                break;
            case ssmm_relase_err_minpwd:
                this.tips = this.getResources().getString(R.string.ssmm_relase_err_minpwd);
                this.tips = this.tips.replace("%minpwd", minpwd + "");
                break;
            case ssmm_relase_err_unlikeness:
                this.tips = this.getResources().getString(R.string.ssmm_relase_err_unlikeness);
                textP.setColor(Color.RED);
                break;                            
        }
        
        float x = (getWidth() - textP.measureText(tips) )/2;
        
        // Text wider than the view minus two margins is drawn from x = 0 instead. For width 600
        // the threshold is 600/6/2*3/2 = 75.
        if(x < getWidth() / 6 / 2 * 3 / 2) {   // 文字太长时，不居中，和圆点对齐
            x = 0;
        }
        
        Rect rect = new Rect();
        textP.getTextBounds(tips, 0, 1, rect);
        
        float y = rect.height();
        tipHeight = (int) y;
        // Drawn at twice the glyph height so there is a gap above the text.
        canvas.drawText(tips, x, y * 2, textP);
        
        // Runs on every draw while the mismatch tip is current, so each redraw in that state, such
        // as the one repair posts, vibrates again.
        if(tipCount == ssmm_relase_err_unlikeness) {
            vibrator.vibrate(500);
        }
    }
    
    /**
     * Input is processed only while isContinue is true, but the event is consumed either way.
     */
    @Override
    public boolean onTouchEvent(android.view.MotionEvent event){
        
        if(isContinue){
            
            switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    
                    eventX = (int)event.getX();
                    eventY = (int)event.getY();
                    
                    // Every circle containing the point is checked on each move. Feedback
                    // vibration fires on each event inside a circle, even one already in numLine.
                    for(int i = 0; i < circles.length; i++) {
                        if(circles[i].isPointIn(eventX, eventY)) {
                            tipCount = ssmm_paining;
                            circles[i].setInTouch(true);
                            
                            // The preview grid mirrors only the first gesture in setting mode.
                            if(!isSetted) {
                                tipCircles[i].setInTouch(true);
                            }
                            
                            vibrator.vibrate(vibratePattern, -1);
                            if(!numLine.contains(circles[i].getNum())){
                                numLine.add(circles[i].getNum());
                            }
                        }
                    }
                   
                    break;
                // Release closes input and turns numLine into the key before onComplete checks it.
                case MotionEvent.ACTION_UP:
                    isContinue = false;
                    StringBuffer sb = new StringBuffer();
                    for(int i = 0; i < numLine.size(); i++) {
                        // Joins the numbers with "|" and no trailing separator: numLine [0, 4, 8]
                        // becomes "0|4|8".
                        sb.append(i == numLine.size() - 1 ? numLine.get(i) : String.valueOf(numLine.get(i)) + "|");
                    }
                    
                    this.key = sb.toString();
                    
                    this.onComplete();
                    
                    break;
                
            }
            
            // Redraws after down, move and up, so the line follows the finger.
            this.invalidate();
        }
        return true ;
    }
    
    /**
     * Checks the key against minpwd, then runs the script or setting-mode step. Every branch ends
     * in repair, which reopens input after the delay.
     */
    public void onComplete() {
        
        int repair_time = 500;
        
        if("setting".equals(gesLockType)) {
            repair_time = timeout;
        }        
        
        // 不满足最小点数个数
        
        if(this.key != null && this.minpwd > (this.key.length() + 1) / 2) {
            
            this.showError = true;
            tipCount = ssmm_relase_err_minpwd;
            
            if("setting".equals(gesLockType)) {
                // Clears the preview so a too-short first gesture does not remain shown; isSetted
                // stays false, so the next gesture is treated as the first again.
                for(int i = 0; i < tipCircles.length; i++) { 
                    tipCircles[i].setInTouch(false);
                }
            }
            
            this.repair(repair_time);
            
        } else {
        
            this.showError = false;
            
            // Without a bound element no script runs and setting-mode state is left unchanged;
            // only the reset below happens.
            if(element != null) {
                
                if("setting".equals(gesLockType)) {
                    
                    // First accepted gesture: store it, show the success tip, then switch to the
                    // "again" tip after the same delay repair uses.
                    if(!isSetted) {
                        
                        this.keyset = this.key;
                        
                        tipCount = ssmm_relase_success;
                        isSetted = true;
                        
                        this.postInvalidate();
                        
                        this.postDelayed(new Runnable() {
                            
                            @Override
                            public void run() {
                                tipCount = ssmm_again;
                                
                                GestureLockView.this.postInvalidate();
                                
                            }
                        }, repair_time);                   
                        
                        
                    } else {  
                        if(!this.key.equals(this.keyset)) {
                           // Post-decrement means the check uses the old value. With maxerr 3,
                           // mismatches 1 to 3 only count down, the fourth runs errcomplete, and
                           // later ones run it again since the value stays at or below 0.
                           if(errControl && maxerr-- <=0){
                               String errcomplete = element.getAttribute("errcomplete");
                               if(errcomplete != null) {
                                 element.ownerDocument.scriptExecutor.execute(element, errcomplete);
                               }
                           }
                           // keyset is kept after a mismatch, so the next gesture is again
                           // compared with the first one.
                           tipCount = ssmm_relase_err_unlikeness;
                        } else {
                            String oncomplete = element.getAttribute("oncomplete");
                            if(oncomplete != null) {
                                element.ownerDocument.scriptExecutor.execute(element, oncomplete);
                            }
                        }
                    }
                    
                } else {
                    // Normal mode does not compare the key here; any gesture that meets the
                    // minimum runs oncomplete, and the key remains readable through getKey.
                    String oncomplete = element.getAttribute("oncomplete");
                    if(oncomplete != null) {
                        element.ownerDocument.scriptExecutor.execute(element, oncomplete);
                    }
                }
            }
            
            this.repair(repair_time);
        }
        
    }
    
    /**
     * Runs on the UI thread, as the drawing that reads numLine and the circles does. Clearing
     * numLine and the touch flags and setting isContinue true reopens input.
     */
    private void repair(int repair_time) {
        
        // tipCount and the preview grid are not reset here, so the current tip and preview stay
        // until the next touch or setting step.
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                eventX = 0;
                eventY = 0;
                
                for(int i = 0; i < circles.length; i++){
                    circles[i].setInTouch(false);
                }
                if(numLine!=null){
                    numLine.clear();
                }
                path.reset();
                
                isContinue = true;
                
                GestureLockView.this.postInvalidate();
                
            }
        }, repair_time);
        
    }
    
    public String getKey()
    {
        return this.key;
    }
    
    @Override
    public int getRealWidth(){
        return realWidth;
    }
    
    @Override
    public int getRealHeight(){
        return realHeight;
    }
    
    /**
     * Reads the element's render state and turns it into visibility and padding. Under a
     * FrameLayout it leaves layout params alone; otherwise it installs new table layout params
     * with gravity and margins.
     */
    @Override
    public void applyStyle() {
        if(element != null){
            
            // Refreshed first so the getters below see the element's current style.
            this.element.refreshRenderState();
            if (this.getParent() != null && this.getParent() instanceof FrameLayout) {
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
                
                if(visibility == 1) {
                    this.setVisibility(View.VISIBLE);
                } else {
                    this.setVisibility(View.GONE);
                }
                
                // Padding is the sum of CSS-like padding, border insets and shadow extent, so
                // content stays inside the border and shadow.
                int paddingleft = 0;
                int paddingtop = 0;
                int paddingright = 0;
                int paddingbottom = 0;
                addwidth = 0 ;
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
                
                if(boxShadow != null) {
                    // Shadow space goes on the side the offset points to. For example, radius 10
                    // with offsetY 4 adds 9 at the bottom, offsetY -4 adds 9 at the top, and
                    // offset 0 adds nothing on that axis.
                    float halfradius = boxShadow.getRadius() / 2;                    
                    
                    if(halfradius > 0) {
                        float shadowoffsetx = boxShadow.getOffsetX();
                        float shadowoffsety = boxShadow.getOffsetY();
                        
                        int topadd = 0;
                        int rightadd = 0;
                        int bottomadd = 0;
                        int leftadd = 0;
                        
                        if(shadowoffsety > 0) {
                            if(halfradius + shadowoffsety > 0) {
                                bottomadd = Math.round(halfradius + shadowoffsety);
                            }
                        } else if(shadowoffsety != 0) {
                            if(halfradius - shadowoffsety > 0) {
                                topadd = Math.round(halfradius - shadowoffsety);
                            }
                        }
                        
                        if(shadowoffsetx > 0) {
                            if(halfradius + shadowoffsetx > 0) {
                                rightadd = Math.round(halfradius + shadowoffsetx);
                            }
                        } else if(shadowoffsetx != 0) {
                            if(halfradius - shadowoffsetx > 0) {
                                leftadd = Math.round(halfradius - shadowoffsetx);
                            }
                        }
                        
                        // Kept for onMeasure, which adds the same amounts to the measured size.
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
            } else {
                // Fresh wrap-content params are created on each call, and the gravity and margins
                // below are written into this object after it is set.
                TableLayout.LayoutParams lp = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                this.setLayoutParams(lp);
                RenderState renderState = element.getRenderState();
                
               
                // This branch does not copy the border radius, so bRadiuss keeps its earlier value
                // here.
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
                
                
                
                /****visibility方次设定****/
                if(visibility == 1) {
                    this.setVisibility(VISIBLE);
                } else {
                    this.setVisibility(GONE);
                }
                

                // 水平对齐：0 左，1 居中，2 右；垂直对齐：0 上，1 居中，2 下
                int newGravity = lp.gravity;
                // Each axis is replaced while the other axis's bits are kept. An align or valign
                // outside 0 to 2, such as the default -1, leaves that axis unchanged.
                if (align == 0)
                {
                    newGravity = newGravity & Gravity.VERTICAL_GRAVITY_MASK | Gravity.LEFT;
                }
                else if (align == 1)
                {
                    newGravity = newGravity & Gravity.VERTICAL_GRAVITY_MASK | Gravity.CENTER_HORIZONTAL;
                }
                else if (align == 2)
                {
                    newGravity = newGravity & Gravity.VERTICAL_GRAVITY_MASK | Gravity.RIGHT;
                }
                
                if (valign == 0)
                {
                    newGravity = newGravity & Gravity.HORIZONTAL_GRAVITY_MASK | Gravity.TOP;
                }
                else if (valign == 1)
                {
                    newGravity = newGravity & Gravity.HORIZONTAL_GRAVITY_MASK | Gravity.CENTER_VERTICAL;
                }
                else if (valign == 2)
                {
                    newGravity = newGravity & Gravity.HORIZONTAL_GRAVITY_MASK | Gravity.BOTTOM;
                }
                lp.gravity = newGravity;
                
                int paddingleft = 0;
                int paddingtop = 0;
                int paddingright = 0;
                int paddingbottom = 0;
                addwidth = 0 ;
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
                
                if(boxShadow != null) {
                    float halfradius = boxShadow.getRadius() / 2;                    
                    
                    if(halfradius > 0) {
                        float shadowoffsetx = boxShadow.getOffsetX();
                        float shadowoffsety = boxShadow.getOffsetY();
                        
                        int topadd = 0;
                        int rightadd = 0;
                        int bottomadd = 0;
                        int leftadd = 0;
                        
                        if(shadowoffsety > 0) {
                            if(halfradius + shadowoffsety > 0) {
                                bottomadd = Math.round(halfradius + shadowoffsety);
                            }
                        } else if(shadowoffsety != 0) {
                            if(halfradius - shadowoffsety > 0) {
                                topadd = Math.round(halfradius - shadowoffsety);
                            }
                        }
                        
                        if(shadowoffsetx > 0) {
                            if(halfradius + shadowoffsetx > 0) {
                                rightadd = Math.round(halfradius + shadowoffsetx);
                            }
                        } else if(shadowoffsetx != 0) {
                            if(halfradius - shadowoffsetx > 0) {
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
                
                // Margins are applied to the layout params only in this branch.
                if(margin != null) {                    
                    lp.leftMargin = margin.left;
                    lp.topMargin = margin.top;
                    lp.rightMargin = margin.right;
                    lp.bottomMargin = margin.bottom;
                }
                
                renderState.release();
            }
        }
        
    }
    
    /**
     * Returns null, not the element stored by bindElement.
     */
    @Override
    public Element getBindedElement() {
      return null;
    }

    /**
     * Starts from the parent's offered size and overrides it from width and height. Percent sizes
     * are taken from the parent's real size minus this view's margins and the parent's padding and
     * border.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {          
        
        // The mode is read from the EXACTLY constant itself, so it is always EXACTLY and every
        // spec built below is exact.
        int specMode = MeasureSpec.getMode(MeasureSpec.EXACTLY);
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        int computedWidth = parentWidth;
        int computedHeight = parentHeight;
        
     
        // When no width or height style is set, the real size is the offered size without shadow
        // space.
        realWidth = computedWidth;
        realHeight = computedHeight ;    
      
        computedWidth = computedWidth + addwidth;
        computedHeight = computedHeight + addheight;
       
        Component parentView;
        RenderState paRenderState = null;
        Insets paPaddingInsets = null;
        Insets paBorderInsets = null;
                
        // Parent padding and border are read only when the element has a parent element.
        if (element != null && element.getParentElement() != null)
        {
            paRenderState = this.element.getParentElement().getRenderState();
            paPaddingInsets = paRenderState.getPaddingInsets();
            paBorderInsets = paRenderState.getBorder().insets;
        }
        
        // lengthType：2 为百分比，1 为固定值
        
        if (this.width != null)
        {
            if (this.width.lengthType == Length.PERCENT)
            {
                parentView = (Component)element.getParentElement().getView();
                if (paRenderState != null)
                {
                    // Example: parent real width 1080, margins 20 and 20, parent padding 10 and
                    // 10, no border, 50%: (1080 - 60) * 0.5 = 510, before the shadow width is
                    // added.
                    computedWidth = (int)((parentView.getRealWidth() -  margin.left - margin.right - paPaddingInsets.left - paPaddingInsets.right 
                            - paBorderInsets.left - paBorderInsets.right)*(width.value / 100.0));
                }
                else
                {
                    computedWidth = (int)(parentView.getRealWidth() * (width.value / 100.0));
                }
            }            
            if (this.width.lengthType == Length.PIXELS)
            {
                computedWidth = width.value;
            }
            // The shadow space sits outside the styled size, and realWidth includes it.
            computedWidth += addwidth;
            realWidth = computedWidth;
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(computedWidth, specMode);
        }
        
      
        
        if(this.height != null)
        {            
            if (this.height.lengthType == Length.PERCENT)
            {
                parentView = (Component)element.getParentElement().getView();
                if (paRenderState != null)
                {
                    computedHeight = (int)((parentView.getRealHeight() - margin.top - margin.bottom - paPaddingInsets.top - paPaddingInsets.bottom 
                            - paBorderInsets.top - paBorderInsets.bottom)*(height.value / 100.0));
                }else{
                    computedHeight = (int)(parentView.getRealHeight() * (height.value / 100.0));
                }
            }
            if (this.height.lengthType == Length.PIXELS)
            {
                computedHeight = height.value;
            }
            computedHeight += addheight;
            realHeight = computedHeight;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(computedHeight, specMode);
        }
       
        
        // View's default measuring returns the spec size for an exact spec, so the computed values
        // become the measured size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);      
    }
   
    /**
     * Reapplies style and redraws on the handler's thread; without an element or handler nothing
     * happens.
     */
    @Override
    public void updateComponent() {
        if(element != null && handler != null) {
            handler.post(new Runnable() {                
                @Override
                public void run() {
                    applyStyle();
                    invalidate();
                }
            });
        }
    }
    
    /**
     * Reads the settings from element attributes; a value that does not parse is skipped and its
     * default stays (minpwd 0, maxerr 0, timeout 500 ms).
     */
    @Override
    public void initComponent(Context context) {
        try {
            if(element.getAttribute("minpwd") != null) {
                minpwd = Integer.parseInt(element.getAttribute("minpwd"));
            }
        } catch(Exception e) {
            
        }
        
        try {
            if(element.getAttribute("maxerr") != null) {
                maxerr = Integer.parseInt(element.getAttribute("maxerr"));
            } 
        } catch(Exception e) {
            
        }
        
        try {
            if(element.getAttribute("timeout") != null) {
                // The attribute is given in seconds: "2" becomes 2000 ms.
                timeout = Integer.parseInt(element.getAttribute("timeout")) * 1000;
            }
        } catch(Exception e) {
            
        }

        if(element.getAttribute("gesLockType") != null) {
            if("setting".equals(element.getAttribute("gesLockType"))) {
                gesLockType = "setting";
            } else {
                gesLockType = "normal";
            }
        }
        
        errormsg = (element.getAttribute("errormsg") == null ? "" : element.getAttribute("errormsg"));
        
        // Example: maxerr "15" becomes 10, while "0" or a missing value turns off error control
        // below.
        maxerr = (maxerr > 10 ? 10 : maxerr) ;
        
        if (maxerr <= 0) {
            errControl = false;
        }
    }

    /**
     * Order matters: the element must be stored before initComponent reads its attributes and
     * applyStyle reads its style, and onload runs last on a configured view.
     */
    @Override 
    public void bindElement(Element element) {           
        
        
        this.element = element;
        
        
        this.element.bindView(this);
        
        this.initComponent(this.getContext());
        
        this.applyStyle();
        
        this.element.onload();
      
    }
    
    /**
     * Drops the element and style references; afterwards applyStyle and updateComponent do nothing
     * and onComplete runs no scripts.
     */
    @Override
    public void releaseResouces(){
        element = null;
        margin = null;
        padding = null;
        border = null;
        font = null;
        fontColor = null;
        width = null;
        height = null;
    }

    @Override
    public void unbindElement(){
       this.releaseResouces();
    }

    @Override
    public void destoryComponent(){        
     
    }


    /**
     * One circle of a grid: integer centre, float radius, a touched flag and its number in the 0
     * to 8 numbering.
     */
    public class Circle {
        private int ox;

        private int oy;

        private float r;

        private boolean inTouch;

        private int num;
        
        public int getOx() {
            return ox;
        }
        
        public void setOx(int ox) {
            this.ox = ox;
        }
        
        public int getOy() {
            return oy;
        }
        
        public void setOy(int oy) {
            this.oy = oy;
        }
        
        public float getR() {
            return r;
        }
        
        public void setR(float r) {
            this.r = r;
        }
        
        public boolean isInTouch() {
            return inTouch;
        }
        
        public void setInTouch(boolean inTouch) {
            this.inTouch = inTouch;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }
        
        /**
         * Counts a point as inside only when its distance is strictly less than the radius.
         * Example: centre (100, 100), r = 60, point (150, 130) gives sqrt(3400) ≈ 58.3, which is
         * inside.
         */
        public boolean isPointIn(int ex, int ey){
            double s = Math.sqrt((ex - ox)*(ex - ox) + (ey - oy)*(ey - oy));
            return s < r;
        }
    }
    
    
    /**
     * Returns null; this view supplies no embed parameters.
     */
    @Override
    public ArrayList<Element> getEmbedParams() {
       
        return null;
    }
}
