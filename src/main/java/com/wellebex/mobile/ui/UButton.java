/*
 * Renders a single-line Android button from a bound DOM element. bindElement links the element to
 * the view, then applyStyle reads the element's attributes and computed RenderState into fields
 * that drive padding, gravity, layout params, text and font; onMeasure, onDraw and draw use those
 * fields for sizing and for painting backgrounds, borders, shadows and a numeric badge.
 * refreshStyle is a lighter re-read used when touch state changes, and updateComponent reposts
 * applyStyle on the handler. onTouchEvent turns touches into element.onclick calls, with hover and
 * focus flags, a 200 ms repeat guard, a slop check that cancels a dragged-off press, and cooldown
 * or countdown attributes that freeze the button while a CountdownChronometer shows the remaining
 * seconds. A waittime attribute runs a one-time countdown that clicks the element when it ends.
 */
package com.wellebex.mobile.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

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
import com.wellebex.mobile.tool.CountdownChronometer;

import java.util.IllegalFormatException;

/**
 * Implements Component so parent and child components can read realWidth and realHeight for
 * percent sizing. Most style fields are filled only by applyStyle or refreshStyle and stay null
 * until an element is bound.
 */
public class UButton extends android.widget.Button implements Component {
    private static final String TAG = "Label";
    protected Element element;
    protected final static boolean DEBUG = false;
    protected Background background = null;
    protected Background9 background9 = null;
    /**
     * Decoded from the numbg drawable when a non-empty badge first appears, reused while it is not
     * recycled, and recycled in releaseResouces.
     */
    protected Bitmap badgeBitmap = null;
    protected String badge = null;
    protected Insets padding = null;
    /**
     * Starts as zero insets and is replaced by the render state's margins on each applyStyle;
     * onMeasure subtracts it when it works out a percent size.
     */
    protected Insets margin = new Insets(0, 0, 0, 0);
    protected Border border = null;
    // 圆角边框
    protected float[][] bRadiuss = null;
    protected Shadow boxShadow = null;
    protected Font font = null;
    protected HexColor fontColor = null;
    protected Length width = null;
    protected Length height = null;
    /**
     * Last size the view measured itself at; children with percent sizes read it through
     * getRealWidth and getRealHeight.
     */
    protected int realWidth = 0;
    protected int realHeight = 0;
    /**
     * For align, valign and textAlign, the values 0, 1 and 2 select start, center and end; any
     * other value, including the initial -1, leaves the matching gravity untouched.
     */
    protected int align = -1;
    protected int valign = -1;
    /**
     * 1 means visible; applyStyle maps every other value to View.GONE.
     */
    protected int visibility = 1;
    protected int textAlign = -1;
    protected Context context;


    /**
     * Used only by updateComponent to post style updates; with a null handler those updates are
     * dropped.
     */
    private Handler handler = null;
    /**
     * Time of the last ACTION_UP handled with a bound element, from System.currentTimeMillis; a
     * click within 200 ms of it is ignored, and the initial 0 lets the first click through.
     */
    private long lastUpdate = 0;
    /**
     * Read from the "disable" attribute; when true, onTouchEvent consumes every event without
     * reacting to it.
     */
    private boolean disabled = false;
    /**
     * True while a cooldown or countdown chronometer runs; it blocks touches and keeps applyStyle
     * from overwriting the counting text.
     */
    private boolean isFreezeFlag = false;
    /**
     * Cleared when a move leaves the slop area so the following ACTION_UP skips the click. That
     * UP, or a move back inside, sets it to true again.
     */
    private boolean handleRequest = true;
    /**
     * Label text captured before a freeze, so the chronometer can append the seconds to it and
     * restore it at the end.
     */
    private CharSequence originalText = null;
    /**
     * Extra width and height the box shadow needs beyond the content, in pixels; onMeasure adds
     * them to the measured size.
     */
    private int addwidth = 0;
    private int addheight = 0;
    /**
     * Guards the waittime countdown so it starts once per view, however often applyStyle runs.
     */
    private boolean hasShowWait = false;
    /**
     * Seconds, taken from the "waittime" attribute; a value of 0 or less never starts the
     * countdown.
     */
    private int waittime = 0;
    /**
     * When true, the waittime countdown shows the built-in format text instead of the value
     * attribute.
     */
    private boolean showwait;
    /**
     * Distance a touch may stray past the bounds before a press counts as dragged off, scaled for
     * the screen density by ViewConfiguration.
     */
    private int mTouchSlop;

    /**
     * Keeps the handler for updateComponent and sets up a single-line button that is focusable in
     * touch mode, so the requestFocus calls in onTouchEvent take effect. No element is bound until
     * bindElement.
     */
    public UButton(Context context, Handler handler) {
        super(context);
        this.handler = handler;
        setSingleLine();
        setFocusable(true);
        setFocusableInTouchMode(true);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.context= context;
    }


    protected boolean isDisabled() {
        return disabled;
    }

    /**
     * Order matters: the element is stored and linked to this view before applyStyle reads its
     * attributes, and onload runs after the first styling. originalText is taken after applyStyle,
     * so it holds the value attribute's text.
     */
    public void bindElement(Element element) {
        this.element = element;
        this.element.bindView(this);
        this.initComponent(getContext());
        this.applyStyle();
        this.element.onload();
        isFreezeFlag = false;
        originalText = this.getText();

        // A countdown attribute in seconds freezes the button right away; countdown="5" gives 5000
        // ms, and 0 or an unreadable value leaves the button unfrozen.
        long freezetime = doFrezeCheck("countdown");
        if (freezetime > 0) {
            isFreezeFlag = true;
            startFreezeTime(freezetime);
        }
    }

    /**
     * Drops the element before freeing the style fields and recycling the badge bitmap, so later
     * updateComponent calls post nothing.
     */
    public void unbindElement() {
        element = null;
        this.releaseResouces();
    }

    /**
     * Resets the click timestamp so the first tap after binding is never swallowed by the 200 ms
     * guard.
     */
    public void initComponent(Context context) {
        lastUpdate = 0;
    }

    public void destoryComponent() {

    }

    /**
     * Runs applyStyle and a redraw on the handler's thread rather than the caller's; nothing is
     * posted when no handler or no element is present.
     */
    public void updateComponent() {
        if (handler != null && element != null) {
            handler.post(new Runnable() {
                public void run() {
                    applyStyle();
                    invalidate();
                }

            });
        }
    }

    public int getRealWidth() {
        return realWidth;
    }

    public int getRealHeight() {
        return realHeight;
    }


    /**
     * 倒计时的显示
     *
     * @param freezingTime
     * @throws NumberFormatException
     */
    public void startFreezeTime(long freezingTime) throws NumberFormatException {
        // Ticks every 1000 ms and truncates to whole seconds, so 4300 ms left shows originalText
        // followed by "(4)". onFinish restores the captured text and clears isFreezeFlag, which
        // lets touches through again.
        new CountdownChronometer(freezingTime, 1000) {
            public void onTick(long millisUntilFinished) {
                int seconds = (int) (millisUntilFinished / 1000);
                UButton.this.setText(originalText + "(" + (seconds) + ")");
            }

            public void onFinish() {
                if (ActivityStore.debugon) {
                    Log.d("计时", "done");
                }
                UButton.this.setText(originalText);
                this.cancel();
                isFreezeFlag = false;
            }
        }.start();

    }

    /**
     * 倒计时的方法
     *
     * @param lastTime
     * @param value        显示文本
     * @throws NumberFormatException
     */
    public void startNaviTime(long lastTime, final String value)
            throws NumberFormatException {
        // Shows the starting value at once, before the first tick, then updates it each second.
        // When the time runs out it shows the format with 0 and fires the element's onclick, as a
        // press would.
        setFormatTime(value, lastTime);
        new CountdownChronometer(lastTime, 1000) {
            public void onTick(long millisUntilFinished) {
                setFormatTime(value, millisUntilFinished);
            }

            public void onFinish() {
                setFormatTime(value, 0);
                if (UButton.this != null && UButton.this.element != null) {
                    UButton.this.element.onclick();
                }
            }
        }.start();

    }

    /**
     * The remaining whole seconds are the only format argument. "跳转  %1$d" with 3000 ms gives "跳转
     * 3"; a format without a specifier, or text that is no format (a lone "%"), is shown
     * unchanged, and no text as nothing.
     */
    public void setFormatTime(String formatValue, long millisUntilFinished) {
        int seconds = (int) (millisUntilFinished / 1000);
        String timeFormat = formatValue == null ? "" : formatValue;
        String sFinaltime = timeFormat;
        try {
            sFinaltime = String.format(timeFormat, seconds);
        } catch (IllegalFormatException e) {
        }
        setText(sFinaltime);
        if (ActivityStore.debugon) {
            Log.w("startNaviTime", String.valueOf(seconds));
        }
    }

    /**
     * Reads the element's attributes and its refreshed RenderState into the style fields and
     * applies them to the view. Both branches below do the same padding, gravity and font work;
     * only the non-FrameLayout branch replaces the layout params and applies align, valign and
     * margins. It runs on bind and through updateComponent, so every step has to hold up when
     * repeated.
     */
    public void applyStyle() {
        if (element != null) {
            // Boolean.parseBoolean gives false for a missing or non-"true" value, so buttons are
            // enabled by default.
            disabled = Boolean.parseBoolean(element.getAttribute("disable"));
            String attrvalue = element.getAttribute("value");
            String attrtip = element.getAttribute("tip");

            try {
                // A non-numeric waittime is ignored and the previous value kept; a value of 0 or
                // less is logged but still stored, and the countdown below then never starts.
                if (TextUtils.isEmpty(element.getAttribute("waittime")) == false) {
                    waittime = Integer.parseInt(element
                            .getAttribute("waittime"));
                    if (waittime <= 0) {
                        Log.e("Label", "waittime不可以小于等于0");
                    }
                }
            } catch (NumberFormatException ne) {
                if (ActivityStore.debugon) {
                    ne.printStackTrace();
                }
            }

            if (TextUtils.isEmpty(element.getAttribute("showwait")) == false) {
                showwait = Boolean.parseBoolean(element.getAttribute("showwait"));
            }

            // While frozen, the text carries the countdown suffix, so the value attribute must not
            // overwrite it.
            if (attrvalue != null && !isFreezeFlag) {
                setText(attrvalue);
            }

            if (attrtip != null) {
                setHint(attrtip);
            }
            badge = element.getAttribute("badge");

            // The bitmap is decoded only for a non-empty badge; draw later skips any badge that is
            // not a positive integer.
            if (badge != null && badge.length() > 0) {
                if (badgeBitmap == null || badgeBitmap.isRecycled()) {
                    badgeBitmap = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.numbg);
                }
            }

            // The render state is refreshed before either branch reads it, and each branch
            // releases it at its end.
            element.refreshRenderState();
            // Inside a FrameLayout the parent's layout params are kept, so align, valign and
            // margins are not applied; the margins are read for a percent size only.
            if (getParent() != null && (getParent() instanceof FrameLayout)) {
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
                margin = renderState.getMarginInsets();
                textAlign = renderState.getTextAlign();
                bRadiuss = renderState.getBorderRadius();
                boxShadow = renderState.getBoxShadow();

                if (visibility == 1) {
                    this.setVisibility(View.VISIBLE);
                } else {
                    this.setVisibility(View.GONE);
                }
                int newTGravity = this.getGravity();

                // For textAlign 0 the first step replaces the vertical bits with CENTER_VERTICAL
                // and the second replaces the horizontal bits with LEFT, giving CENTER_VERTICAL |
                // LEFT. A value of 2 gives CENTER_VERTICAL | RIGHT, and 1 centers both ways.
                if (textAlign == 0) {
                    newTGravity = (newTGravity & Gravity.HORIZONTAL_GRAVITY_MASK)
                            | Gravity.CENTER_VERTICAL;
                    newTGravity = (newTGravity & Gravity.VERTICAL_GRAVITY_MASK)
                            | Gravity.LEFT;
                    setGravity(newTGravity);
                } else if (textAlign == 1) {
                    setGravity(Gravity.CENTER);
                } else if (textAlign == 2) {
                    newTGravity = (newTGravity & Gravity.HORIZONTAL_GRAVITY_MASK)
                            | Gravity.CENTER_VERTICAL;
                    newTGravity = (newTGravity & Gravity.VERTICAL_GRAVITY_MASK)
                            | Gravity.RIGHT;
                    setGravity(newTGravity);
                }

                int paddingleft = 0;
                int paddingtop = 0;
                int paddingright = 0;
                int paddingbottom = 0;

                // Total padding is the style padding plus the border width plus the shadow room,
                // so the text sits inside the painted border and shadow. addwidth and addheight
                // reset to 0 so a removed shadow stops enlarging the view.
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

                // Half the blur radius plus the offset gives the room on the side the shadow falls
                // toward; the opposite side gets none. E.g. radius 8 with offset x -2 and y 3
                // gives radius 4, bottom round(7)=7 and left round(6)=6, so addwidth is 6 and
                // addheight is 7. A zero offset on an axis adds nothing on that axis.
                if (boxShadow != null) {
                    float radius = boxShadow.getRadius() / 2;
                    if (radius > 0) {
                        float x = boxShadow.getOffsetX();
                        float y = boxShadow.getOffsetY();
                        int top = 0;
                        int right = 0;
                        int bottom = 0;
                        int left = 0;
                        if (y > 0) {
                            if (radius + y > 0) {
                                bottom = Math.round(radius + y);
                            }
                        } else if (y != 0) {
                            if (radius - y > 0) {
                                top = Math.round(radius - y);
                            }
                        }
                        if (x > 0) {
                            if (radius + x > 0) {
                                right = Math.round(radius + x);
                            }
                        } else if (x != 0) {
                            if (radius - x > 0) {
                                left = Math.round(radius - x);
                            }
                        }

                        addwidth = left + right;
                        addheight = top + bottom;

                        paddingleft = paddingleft + left;
                        paddingtop = paddingtop + top;
                        paddingright = paddingright + right;
                        paddingbottom = paddingbottom + bottom;
                    }
                }
                this.setPadding(paddingleft, paddingtop, paddingright,
                        paddingbottom);

                // Bold uses the paint's fake bold, while italic switches to the default typeface
                // in italic.
                if (font != null) {
                    setTextSize(font.fontSize);
                    if (font.fontStyle == Font.BOLD) {
                        this.getPaint().setFakeBoldText(true);
                    } else if (font.fontStyle == Font.ITALIC) {
                        setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
                    }
                }
                if (fontColor != null) {
                    setTextColor(fontColor.getRGB());
                }

                renderState.release();
            } else {
                // Fresh WRAP_CONTENT params replace whatever the parent set, so each applyStyle
                // resets gravity and margins before they are worked out again below.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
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
                bRadiuss = renderState.getBorderRadius();
                boxShadow = renderState.getBoxShadow();
                textAlign = renderState.getTextAlign();

                if (visibility == 1) {
                    this.setVisibility(View.VISIBLE);
                } else {
                    this.setVisibility(View.GONE);
                }
                int newTGravity = this.getGravity();

                if (textAlign == 0) {
                    newTGravity = (newTGravity & Gravity.HORIZONTAL_GRAVITY_MASK)
                            | Gravity.CENTER_VERTICAL;
                    newTGravity = (newTGravity & Gravity.VERTICAL_GRAVITY_MASK)
                            | Gravity.LEFT;
                    setGravity(newTGravity);
                } else if (textAlign == 1) {
                    setGravity(Gravity.CENTER);
                } else if (textAlign == 2) {
                    newTGravity = (newTGravity & Gravity.HORIZONTAL_GRAVITY_MASK)
                            | Gravity.CENTER_VERTICAL;
                    newTGravity = (newTGravity & Gravity.VERTICAL_GRAVITY_MASK)
                            | Gravity.RIGHT;
                    setGravity(newTGravity);
                }

                // align sets only the horizontal bits and valign only the vertical, each keeping
                // the other; align 2 with valign 0 gives RIGHT | TOP. These go to lp.gravity,
                // which places the button within its parent, unlike setGravity above, which places
                // the text within the button.
                int newGravity = lp.gravity;

                if (align == 0) {
                    newGravity = (newGravity & Gravity.VERTICAL_GRAVITY_MASK)
                            | Gravity.LEFT;
                } else if (align == 1) {
                    newGravity = (newGravity & Gravity.VERTICAL_GRAVITY_MASK)
                            | Gravity.CENTER_HORIZONTAL;
                } else if (align == 2) {
                    newGravity = (newGravity & Gravity.VERTICAL_GRAVITY_MASK)
                            | Gravity.RIGHT;
                }

                if (valign == 0) {
                    newGravity = (newGravity & Gravity.HORIZONTAL_GRAVITY_MASK)
                            | Gravity.TOP;
                } else if (valign == 1) {
                    newGravity = (newGravity & Gravity.HORIZONTAL_GRAVITY_MASK)
                            | Gravity.CENTER_VERTICAL;
                } else if (valign == 2) {
                    newGravity = (newGravity & Gravity.HORIZONTAL_GRAVITY_MASK)
                            | Gravity.BOTTOM;
                }
                lp.gravity = newGravity;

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
                    float radius = boxShadow.getRadius() / 2;
                    if (radius > 0) {
                        float x = boxShadow.getOffsetX();
                        float y = boxShadow.getOffsetY();
                        int top = 0;
                        int right = 0;
                        int bottom = 0;
                        int left = 0;
                        if (y > 0) {
                            if (radius + y > 0) {
                                bottom = Math.round(radius + y);
                            }
                        } else if (y != 0) {
                            if (radius - y > 0) {
                                top = Math.round(radius - y);
                            }
                        }
                        if (x > 0) {
                            if (radius + x > 0) {
                                right = Math.round(radius + x);
                            }
                        } else if (x != 0) {
                            if (radius - x > 0) {
                                left = Math.round(radius - x);
                            }
                        }

                        addwidth = left + right;
                        addheight = top + bottom;

                        paddingleft = paddingleft + left;
                        paddingtop = paddingtop + top;
                        paddingright = paddingright + right;
                        paddingbottom = paddingbottom + bottom;
                    }
                }
                this.setPadding(paddingleft, paddingtop, paddingright,
                        paddingbottom);

                // Margins go only into these params; with a null margin the params keep zero
                // margins.
                if (margin != null) {
                    lp.leftMargin = margin.left;
                    lp.topMargin = margin.top;
                    lp.rightMargin = margin.right;
                    lp.bottomMargin = margin.bottom;
                }

                if (font != null) {
                    setTextSize(font.fontSize);
                    if (font.fontStyle == Font.BOLD) {
                        this.getPaint().setFakeBoldText(true);
                    } else if (font.fontStyle == Font.ITALIC) {
                        setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
                    }
                }
                if (fontColor != null) {
                    setTextColor(fontColor.getRGB());
                }

                renderState.release();
            }

            // Starts the waittime countdown once, e.g. waittime 3 counts 3000 ms. With showwait
            // the built-in format text is shown; otherwise the value attribute is used as the
            // format.
            if (waittime > 0 && !hasShowWait) {
                if (showwait) {
                    startNaviTime(waittime * 1000, "跳转  %1$d");
                } else {
                    startNaviTime(waittime * 1000, attrvalue);
                }
                hasShowWait = true;
            }

        }
    }

    /**
     * Lighter form of applyStyle for touch-state changes. It re-reads only size, background,
     * border, radii and shadow and recomputes addwidth and addheight, leaving text, gravity,
     * padding, font and layout params as they are. Both branches do the same work.
     */
    public void refreshStyle() {
        if (element != null) {
            element.refreshRenderState();
            if (getParent() != null && (getParent() instanceof FrameLayout)) {
                RenderState renderState = element.getRenderState();
                width = renderState.getWidth();
                height = renderState.getHeight();
                background = renderState.getBackground();
                background9 = renderState.getBackground9();
                border = renderState.getBorder();
                bRadiuss = renderState.getBorderRadius();
                boxShadow = renderState.getBoxShadow();

                if (boxShadow != null) {
                    float radius = boxShadow.getRadius() / 2;
                    if (radius > 0) {
                        float x = boxShadow.getOffsetX();
                        float y = boxShadow.getOffsetY();
                        int top = 0;
                        int right = 0;
                        int bottom = 0;
                        int left = 0;
                        if (y > 0) {
                            if (radius + y > 0) {
                                bottom = Math.round(radius + y);
                            }
                        } else if (y != 0) {
                            if (radius - y > 0) {
                                top = Math.round(radius - y);
                            }
                        }
                        if (x > 0) {
                            if (radius + x > 0) {
                                right = Math.round(radius + x);
                            }
                        } else if (x != 0) {
                            if (radius - x > 0) {
                                left = Math.round(radius - x);
                            }
                        }

                        addwidth = left + right;
                        addheight = top + bottom;

                    }
                }

                renderState.release();
            } else {
                RenderState renderState = element.getRenderState();
                width = renderState.getWidth();
                height = renderState.getHeight();
                background = renderState.getBackground();
                background9 = renderState.getBackground9();
                border = renderState.getBorder();
                bRadiuss = renderState.getBorderRadius();
                boxShadow = renderState.getBoxShadow();

                if (boxShadow != null) {
                    float radius = boxShadow.getRadius() / 2;
                    if (radius > 0) {
                        float x = boxShadow.getOffsetX();
                        float y = boxShadow.getOffsetY();
                        int top = 0;
                        int right = 0;
                        int bottom = 0;
                        int left = 0;
                        if (y > 0) {
                            if (radius + y > 0) {
                                bottom = Math.round(radius + y);
                            }
                        } else if (y != 0) {
                            if (radius - y > 0) {
                                top = Math.round(radius - y);
                            }
                        }
                        if (x > 0) {
                            if (radius + x > 0) {
                                right = Math.round(radius + x);
                            }
                        } else if (x != 0) {
                            if (radius - x > 0) {
                                left = Math.round(radius - x);
                            }
                        }

                        addwidth = left + right;
                        addheight = top + bottom;

                    }
                }

                renderState.release();
            }
        }
    }

    /**
     * Returns the named attribute in milliseconds, e.g. "3" gives 3000. It returns 0 when the name
     * is neither cooldown nor countdown (ignoring case), when the attribute is missing, or when it
     * is not a whole number. The name is lowercased before the lookup, so "CountDown" reads the
     * countdown attribute. It dereferences the bound element.
     */
    public long doFrezeCheck(String propertyString) {
        long freezingTime = 0;
        if (propertyString.equalsIgnoreCase("cooldown")) {
            propertyString = propertyString.toLowerCase();
            if (this.element.getAttribute(propertyString) != null) {
                String freezingTimeStr = this.element
                        .getAttribute(propertyString);
                try {
                    freezingTime = Long.parseLong(freezingTimeStr) * 1000;
                } catch (NumberFormatException e) {
                }
            }
        }
        if (propertyString.equalsIgnoreCase("countdown")) {
            propertyString = propertyString.toLowerCase();
            if (this.element.getAttribute(propertyString) != null) {
                String freezingTimeStr = this.element
                        .getAttribute(propertyString);
                try {
                    freezingTime = Long.parseLong(freezingTimeStr) * 1000;
                } catch (NumberFormatException e) {
                }
            }
        }
        return freezingTime;
    }

    /**
     * Returns true for every event, disabled or not, so this view keeps the whole gesture. The
     * click itself is delivered through element.onclick on ACTION_UP.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!disabled) {
            requestFocus();
            requestFocusFromTouch();
            // Both attributes are read on every event, so a change to them takes effect on the
            // next touch; the freeze check applies only when one of them is positive.
            long cooldowntime = doFrezeCheck("cooldown");
            long countdowntime = doFrezeCheck("countdown");

            if (cooldowntime > 0 || countdowntime > 0) {
                if (isFreezeFlag) {
                    return true;
                }
            }
            super.onTouchEvent(event);
            int eventAction = event.getAction();
            switch (eventAction) {
                case MotionEvent.ACTION_DOWN:
                    // The text is captured on press so the cooldown chronometer can restore it.
                    // The timer starts on DOWN, but the freeze flag is set only on UP, so this
                    // gesture's own UP still clicks.
                    originalText = this.getText();
                    if (cooldowntime > 0) {
                        startFreezeTime(cooldowntime);
                    }
                    if (element != null) {
                        element.hover = true;
                        element.focus = false;
                    }
                    refreshStyle();
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    if (element != null) {
                        element.hover = false;
                    }
                    refreshStyle();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (element != null) {
                        element.hover = false;
                        element.focus = false;
                    }
                    refreshStyle();
                    break;
                // A press dragged past the slop skips the click and only resets handleRequest.
                // Otherwise onclick fires unless the previous handled UP was within 200 ms.
                // lastUpdate moves on every such UP, even a suppressed one, so taps 150 ms apart
                // keep being ignored after the first.
                case MotionEvent.ACTION_UP:

                    if (cooldowntime > 0) {
                        isFreezeFlag = true;
                    }

                    if (handleRequest) {
                        long curTime = System.currentTimeMillis();
                        if ((curTime - lastUpdate) > 200) {
                            if (element != null) {
                                element.onclick();
                            }
                        }

                        if (element != null) {
                            element.hover = false;
                            element.focus = true;
                            lastUpdate = curTime;
                            refreshStyle();
                        }

                        break;
                    }
                    handleRequest = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    if (element != null) {
                        boolean outsideSlop = false;
                        int slop = mTouchSlop;
                        // The view bounds are widened by the touch slop on each side. With slop 16
                        // and width 100, x below -16 or at 116 and above sets outsideSlop.
                        if ((x < (0 - slop) || x >= (getWidth() + slop))
                                || (y < (0 - slop) || y >= (getHeight() + slop))) {
                            outsideSlop = true;
                        }

                        // Leaving the area drops hover and cancels the click; coming back inside
                        // allows the click again, but hover stays false until the next press.
                        if (outsideSlop) {
                            handleRequest = false;
                            element.hover = false;
                            this.refreshStyle();
                        } else {
                            handleRequest = true;
                        }
                    }
                    break;
            }
        }

        return true;
    }

    /**
     * Sizes the view from the element's width and height: percent sizes take a share of the parent
     * component's realWidth or realHeight, pixel sizes are used as they are, and the shadow room
     * is added on top. The result goes to the superclass as an EXACTLY spec. Without a width or
     * height, the incoming spec passes through unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The mode of the EXACTLY constant is EXACTLY itself, so the forced sizes are exact.
        int specMode = MeasureSpec.getMode(MeasureSpec.EXACTLY);

        int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        // Recorded before the styled size is worked out, so realWidth and realHeight hold the
        // offered size unless a width or height replaces it below.
        this.realWidth = measuredWidth;
        this.realHeight = measuredHeight;

        measuredWidth = measuredWidth + addwidth;
        measuredHeight = measuredHeight + addheight;

        RenderState paRenderState = null;
        Insets paPaddingInsets = null;
        Insets paBorderInsets = null;
        // Only a bound element with a parent element supplies the parent's padding and border
        // insets used by the percent formula.
        if (element != null) {
            if (element.getParentElement() != null) {
                paRenderState = element.getParentElement().getRenderState();
                paPaddingInsets = paRenderState.getPaddingInsets();
                paBorderInsets = paRenderState.getBorder().insets;
            }
        }

        if (width != null) {
            // The parent's content width is its realWidth less this button's margins and the
            // parent's padding and border. E.g. 400 less 10+10 margin, 5+5 padding and 1+1 border
            // is 368, and 50% of that gives 184, to which addwidth is then added. The int cast
            // truncates.
            if (width.lengthType == Length.PERCENT) {
                Component parentView = (Component) element.getParentElement()
                        .getView();

                if (paRenderState != null) {
                    measuredWidth = (int) ((parentView.getRealWidth()
                            - margin.left
                            - margin.right
                            - paPaddingInsets.left
                            - paPaddingInsets.right
                            - paBorderInsets.left - paBorderInsets.right) * (width.value / 100.0));
                } else {
                    measuredWidth = (int) (parentView.getRealWidth() * (width.value / 100.0));
                }
            }
            if (width.lengthType == Length.PIXELS) {
                measuredWidth = width.value;
            }

            measuredWidth = measuredWidth + addwidth;
            realWidth = measuredWidth;

            widthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth,
                    specMode);
        }
        // Same rule vertically, using the parent's realHeight and the top and bottom insets.
        if (height != null) {
            if (height.lengthType == Length.PERCENT) {
                Component parentView = (Component) element.getParentElement()
                        .getView();
                if (paRenderState != null) {
                    measuredHeight = (int) ((parentView.getRealHeight()
                            - margin.top
                            - margin.bottom
                            - paPaddingInsets.top
                            - paPaddingInsets.bottom
                            - paBorderInsets.top - paBorderInsets.bottom) * (height.value / 100.0));
                } else {
                    measuredHeight = (int) (parentView.getRealHeight() * (height.value / 100.0));
                }
            }
            if (height.lengthType == Length.PIXELS) {
                measuredHeight = height.value;
            }
            measuredHeight = measuredHeight + addheight;
            realHeight = measuredHeight;

            heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight,
                    specMode);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * Paints the view by calling onDraw directly, without the superclass draw pass, then overlays
     * the badge. The numbg bitmap goes at the top-right corner of the scrolled view, with the
     * badge text centered on it in white bold. A badge that is not a positive integer, or any
     * other exception while drawing it, leaves no badge.
     */
    @Override
    @SuppressLint("WrongCall")
    public void draw(Canvas canvas) {
        // 底色，背景色绘制
        onDraw(canvas);
        try {
            if (badge != null && badge.length() > 0
                    && Integer.valueOf(badge) > 0) {
                Paint paint = new Paint();

                float top = 0;
                float left = 0;

                left = getScrollX() + getMeasuredWidth()
                        - badgeBitmap.getWidth();
                top = getScrollY();
                canvas.drawBitmap(badgeBitmap, left, top, paint);

                // The paint's default text size is treated as dp and converted to pixels.
                paint.setTextSize(ActivityStore.convertDp2Pixels(paint
                        .getTextSize()));
                float twidth = paint.measureText(badge);// 得到总体长度
                // The width of "1" is used as the text height when centering vertically.
                // Horizontally, a 40 px bitmap with 14 px wide text puts the text 13 px in from
                // the bitmap's left edge.
                float theight = paint.measureText("1");

                paint.setColor(Color.WHITE);
                paint.setAntiAlias(true);
                paint.setFakeBoldText(true);
                canvas.drawText(badge, (badgeBitmap.getWidth() - twidth) / 2
                        + left, top + badgeBitmap.getHeight()
                        - (badgeBitmap.getHeight() - theight) / 2, paint);
            }
        } catch (Exception ne) {

        }
    }

    /**
     * Layers from back to front: the nine-patch background, the plain background, the button's
     * text via the superclass, then the border on top. Each layer receives the corner radii and
     * the shadow.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        DrawUtil.drawBackground9(this, background9, canvas, bRadiuss, boxShadow);
        DrawUtil.drawBackground(this, background, canvas, bRadiuss, boxShadow);
        super.onDraw(canvas);
        DrawUtil.drawBorder(this, border, canvas, bRadiuss, boxShadow);
    }

    /**
     * Nulls the size, inset, font and badge fields and recycles the badge bitmap; applyStyle
     * decodes a new bitmap if a badge appears again.
     */
    public void releaseResouces() {
        margin = null;
        padding = null;
        border = null;
        font = null;
        fontColor = null;
        width = null;
        height = null;
        badge = null;
        if (badgeBitmap != null) {
            badgeBitmap.recycle();
            badgeBitmap = null;
        }

    }

    public Element getBindedElement() {
        return element;
    }
}
