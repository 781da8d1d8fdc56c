/*
 * Edits one document element as an Android single-line text field, writing its text back to the
 * element's "value" attribute. Binding reads the element's attributes and render state to set the
 * keyboard type, length limits, hint, initial value, padding, gravity, font and layout margins.
 * Focus changes, touches and the Enter key call the element's focus, blur, click and hover hooks,
 * and losing focus runs the type checks (mobile, card, email, digital, custom regex), which show
 * an error dialog; check and checkValue run similar checks and return a boolean. onMeasure turns
 * pixel or percent sizes into exact sizes against the parent element and widens the view for a box
 * shadow. onDraw paints the backgrounds, a clear or microphone icon, the text and the border, in
 * that order.
 */
package com.wellebex.mobile.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.hsbrowser.Base;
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
import com.wellebex.mobile.tool.CommTool;
import com.wellebex.mobile.ui.plus.WellebexInfoDialog;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 
 * 功能描述：输入框。 input type 类型：normal, email, card, mobile, digital,numnormal（正常的数字的输入）
 * tip hint当输入框为空时显示的值. 
 * minlen 最小输入长度.
 * maxlen 最大输入长度
 * value 当输入框不为空时，值应不能小于最小输入长度 voice 是否支持语音识别
 */

public class Input extends EditText implements Component {
    private static final String TAG = "Input";

    /**
     * The bound document element; null before bindElement and after unbindElement, and applyStyle,
     * refreshStyle, check and the focus and touch handlers skip their element work while it is
     * null.
     */
    protected Element element;

    /**
     * Style values copied from the element's render state by applyStyle and refreshStyle; onDraw
     * passes the backgrounds, corner radii, shadow and border to DrawUtil on every draw.
     */
    protected Background background = null;

    protected Background9 background9 = null;

    /**
     * Padding from the render state; applyStyle widens its right side to leave room for the clear
     * or microphone icon before handing the totals to setPadding.
     */
    protected Insets padding = null;

    /**
     * Starts as zero insets, so the percent sizing in onMeasure can subtract margins even before a
     * style has been read.
     */
    protected Insets margin = new Insets(0, 0, 0, 0);

    protected Border border = null;

    protected float[][] bRadiuss = null;

    /**
     * Its radius and offsets decide addwidth and addheight, the extra room the shadow gets outside
     * the content.
     */
    protected Shadow boxShadow = null;

    protected Font font = null;

    protected HexColor fontColor = null;

    /**
     * Requested width from the render state; when null, onMeasure keeps the width from the
     * parent's measure spec, otherwise it resolves pixels or a percent of the parent.
     */
    protected Length width = null;

    protected Length height = null;

    /**
     * Width settled in onMeasure, including the shadow extra when a width is set; children read it
     * through getRealWidth, and onDraw uses it to place the icons.
     */
    protected int realWidth = 0;

    protected int realHeight = 0;

    /**
     * Horizontal placement inside a non-FrameLayout parent: 0 left, 1 center, 2 right; -1 until
     * applyStyle reads it, and any other value leaves the layout gravity as it was.
     */
    protected int align = -1;

    /**
     * Vertical placement inside a non-FrameLayout parent: 0 top, 1 center, 2 bottom; other values
     * leave the vertical gravity unchanged.
     */
    protected int valign = -1;

    /**
     * 1 makes the view VISIBLE; any other value hides it with GONE, so it takes no layout space.
     */
    protected int visibility = 1;

    /**
     * Text alignment inside the field: 0 left, 1 centered, 2 right, each also centered vertically;
     * other values keep the current gravity.
     */
    private int textAlign = -1;

    /**
     * -1 turns the minimum off; the blur check applies it only when above 1, while check and
     * checkValue apply any value other than -1.
     */
    public int minlen = -1;

    /**
     * -1 turns the maximum off; onTextChanged cuts text only when this is above 1, and checkValue
     * rejects an initial value longer than it.
     */
    public int maxlen = -1;

    /**
     * Used to post text and style changes to the thread that owns the view; clear needs it to be
     * non-null.
     */
    private Handler handler = null;

    /**
     * Overwritten each time a check compiles a regex, so it carries nothing from one call to the
     * next.
     */
    private Pattern pattern;

    private boolean voiceinputsupported = false;

    /**
     * Extra pixels the box shadow needs on the left plus the right; added to the measured width
     * and, in applyStyle, to the padding.
     */
    private int addwidth = 0;

    private int addheight = 0;
    /**
     * Used for the over-length toast, the input method service and the speech recognizer dialog.
     */
    private Context context;

    public Input(Context context, Handler handler) {
        super(context);
        // On API 11 and later the view draws in software, so DrawUtil gets a canvas that is not
        // hardware accelerated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        this.handler = handler;
        this.context = context;
        // Replaces the widget's default background, so only the backgrounds painted in onDraw
        // appear behind the text.
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    public void bindElement(Element element) {
        // Order matters: the element must be stored and linked before applyStyle reads its
        // attributes, and onload runs only after the style, value and limits are in place.
        this.element = element;
        this.element.bindView(this);
        this.initComponent(getContext());
        this.applyStyle();
        this.element.onload();
        this.setOnKeyListener(onKeyListener);
    }

    @Override
    public void unbindElement() {
        // The element is dropped first; releaseResouces then recycles the icon bitmaps, which
        // applyStyle reloads on a later bind.
        element = null;
        releaseResouces();
    }

    /**
     * Runs on blur: stores the value first, so the attribute holds the text even when it fails,
     * then shows an error dialog for the first rule that fails and stops there. Empty or null text
     * is stored as "" and not checked.
     */
    public void unFoucsCheck(String value) {
        if (value == null)
            value = "";
        element.setAttribute("value", value);
        if (value != null && value.length() > 0) {
            // Only applies when minlen is above 1; with minlen 6, "abc" shows the minimum-length
            // message followed by 6.
            if (minlen > 1 && value.length() < minlen) {
                WellebexInfoDialog.showErrorInfo(element, CommTool.getText(R.string.minlen) + minlen + "位", this);
                return;
            }

            String type = element.getAttribute("type");
            if (type != null) {
                if (type.equals("mobile")) {
                    // A mobile value must pass the library's global phone-number test and then
                    // also start with "1" and be exactly 11 characters; "1234567890" fails on
                    // length.
                    boolean isphone = PhoneNumberUtils.isGlobalPhoneNumber(value);
                    if (!isphone) {
                        WellebexInfoDialog.showErrorInfo(element, CommTool.getText(R.string.phoneAlertMsg), this);
                        return;
                    } else {
                        if (!value.startsWith("1") || value.length() != 11) {
                            WellebexInfoDialog.showErrorInfo(element, CommTool.getText(R.string.phoneAlertMsg), this);
                            return;
                        }
                    }
                } else if (type.equals("card")) {
                    // 检测身份证号
                    char[] arrs = value.toCharArray();
                    // A card value has 15 or 18 characters: 15 must all be digits, 18 may end in
                    // 'x' or 'X'.
                    if (arrs.length != 15 && arrs.length != 18) {
                        WellebexInfoDialog.showErrorInfo(element, CommTool.getText(R.string.cardAlertMsg), this);
                        return;
                    }

                    if (arrs.length == 15) {
                        for (char cc : arrs) {
                            if (!Character.isDigit(cc)) {
                                WellebexInfoDialog.showErrorInfo(element, CommTool.getText(R.string.cardAlertMsg), this);
                                return;
                            }
                        }
                    } else if (arrs.length == 18) {
                        for (int i = 0; i < arrs.length; i++) {
                            char c = arrs[i];
                            if (!Character.isDigit(c)) {
                                // A non-digit fails unless it is the last of 18 characters and is
                                // x or X; 17 digits followed by "X" passes, while an "X" at index
                                // 5 fails.
                                if (i < arrs.length - 1 || !(c == 'x' || c == 'X')) {
                                    WellebexInfoDialog.showErrorInfo(element, CommTool.getText(R.string.cardAlertMsg),
                                            this);
                                    return;
                                }
                            }
                        }
                    }
                } else if (type.equals("email")) {
                    // 检测Email
                    final String regex = "^(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w{2,3}){1,3})$";
                    pattern = Pattern.compile(regex);
                    if (!isValidInput(pattern, value)) {
                        WellebexInfoDialog.showErrorInfo(element, CommTool.getText(R.string.emailAlertMsg), this);
                        return;
                    }
                } else if (type.equals("digital")) {// 检测数字
                    // Anchored, so find must cover the whole text: "12.5" passes, while "12." and
                    // ".5" fail.
                    String regex = "^\\d+(\\.\\d+)?$";
                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(value);
                    if (!matcher.find()) {
                        WellebexInfoDialog.showErrorInfo(element, CommTool.getText(R.string.digitalMsg), this);
                        return;
                    }
                }
            }
            // A custom "regex" attribute is tried only after the type checks pass and must match
            // the whole value; a pattern with bad syntax is skipped without any message.
            String regex = element.getAttribute("regex");
            if (regex != null) {
                try {
                    pattern = Pattern.compile(regex);
                    if (!isValidInput(pattern, value)) {
                        WellebexInfoDialog.showErrorInfo(element, CommTool.getText(R.string.regexAlertMsg), this);
                    }
                } catch (final PatternSyntaxException e) {
                }

            }
        }
    }

    /**
     * Checks the current text rather than the attribute and shows nothing; returns true when no
     * element is bound or the text is empty, and does not apply maxlen.
     */
    public boolean check() {

        boolean result = true;
        if (element != null) {
            String value = this.getText().toString();
            if (value == null)
                value = "";
            if (value != null && value.length() > 0) {
                // Unlike the blur check, any minlen other than -1 counts here.
                if (minlen != -1 && value.length() < minlen) {
                    result = false;
                    return result;
                }

                String type = element.getAttribute("type");
                if (type != null) {
                    if (type.equals("mobile")) {
                        boolean isphone = PhoneNumberUtils.isGlobalPhoneNumber(value);
                        if (!isphone) {
                            result = false;
                            return result;
                        } else {
                            if (!value.startsWith("1") || value.length() != 11) {
                                result = false;
                                return result;
                            }
                        }
                    } else if (type.equals("card")) {
                        // 检测身份证号
                        char[] arrs = value.toCharArray();
                        if (arrs.length != 15 && arrs.length != 18) {
                            result = false;
                            return result;
                        }
                        if (arrs.length == 15) {
                            for (char cc : arrs) {
                                if (!Character.isDigit(cc)) {
                                    result = false;
                                    return result;
                                }
                            }
                        } else if (arrs.length == 18) {
                            for (int i = 0; i < arrs.length; i++) {
                                char c = arrs[i];
                                if (!Character.isDigit(c)) {
                                    if (i < arrs.length - 1 || !(c == 'x' || c == 'X')) {
                                        result = false;
                                        return result;
                                    }
                                }
                            }
                        }
                    } else if (type.equals("email")) {
                        // 检测Email
                        final String regex = "^(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w{2,3}){1,3})$";
                        pattern = Pattern.compile(regex);
                        if (!isValidInput(pattern, value)) {
                            result = false;
                            return result;
                        }
                    } else if (type.equals("digital")) {// 检测数字
                        // Here digital means digits only, so "12.5" fails, although the blur check
                        // accepts it.
                        char[] arrs = value.toCharArray();
                        for (char cc : arrs) {
                            if (!Character.isDigit(cc)) {
                                result = false;
                                return result;
                            }
                        }
                    }
                }

                // Bad regex syntax is ignored and leaves the result true.
                String regex = element.getAttribute("regex");
                if (regex != null) {
                    try {
                        pattern = Pattern.compile(regex);
                        if (!isValidInput(pattern, value)) {
                            result = false;
                        }
                    } catch (final PatternSyntaxException e) {
                    }

                }
            }
        }
        return result;
    }

    /**
     * Used by applyStyle to screen the initial value; adds the maxlen bound to the check rules and
     * reads the element without a null check, so it needs a bound element.
     */
    public boolean checkValue(String value) {
        boolean result = true;
        if (value != null && value.length() > 0) {
            // With minlen 4 and maxlen 8, "abc" and "abcdefghi" both fail, while "abcd" passes
            // this step.
            if ((minlen != -1 && value.length() < minlen) || (maxlen != -1 && value.length() > maxlen)) {
                result = false;
                return result;
            }
            String type = element.getAttribute("type");
            if (type != null) {
                if (type.equals("mobile")) {
                    boolean isphone = PhoneNumberUtils.isGlobalPhoneNumber(value);
                    if (!isphone) {
                        result = false;
                        return result;
                    } else {
                        if (!value.startsWith("1") || value.length() != 11) {
                            result = false;
                            return result;
                        }
                    }
                } else if (type.equals("card")) {
                    // 检测身份证号
                    char[] arrs = value.toCharArray();
                    if (arrs.length != 15 && arrs.length != 18) {
                        result = false;
                        return result;
                    }
                    if (arrs.length == 15) {
                        for (char cc : arrs) {
                            if (!Character.isDigit(cc)) {
                                result = false;
                                return result;
                            }
                        }
                    } else if (arrs.length == 18) {
                        for (int i = 0; i < arrs.length; i++) {
                            char c = arrs[i];
                            if (!Character.isDigit(c)) {
                                if (i < arrs.length - 1 || !(c == 'x' || c == 'X')) {
                                    result = false;
                                    return result;
                                }
                            }
                        }
                    }
                } else if (type.equals("email")) {
                    // 检测Email
                    final String regex = "^(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w{2,3}){1,3})$";
                    pattern = Pattern.compile(regex);
                    if (!isValidInput(pattern, value)) {
                        result = false;
                        return result;
                    }
                } else if (type.equals("digital")) {// 检测数字
                    char[] arrs = value.toCharArray();
                    for (char cc : arrs) {
                        if (!Character.isDigit(cc)) {
                            result = false;
                            return result;
                        }
                    }
                }
            }

            String regex = element.getAttribute("regex");
            if (regex != null) {
                try {
                    pattern = Pattern.compile(regex);
                    if (!isValidInput(pattern, value)) {
                        result = false;
                    }
                } catch (final PatternSyntaxException e) {
                }

            }
        }
        return result;
    }

    /**
     * matches() needs the whole string to fit the pattern, not just a part of it.
     */
    public boolean isValidInput(Pattern p, String textInput) {
        Matcher m = p.matcher(textInput);
        return m.matches();
    }

    @Override
    public void initComponent(Context context) {

    }

    @Override
    public void destoryComponent() {

    }

    /**
     * The attribute is cleared at once, but the text only when the posted task runs, so getText
     * may still return the old text just after this call.
     */
    public void clear() {
        if (element != null) {
            element.setAttribute("value", "");
        }
        handler.post(new Runnable() {
            public void run() {
                Input.this.setText("");
            }
        });
    }

    @Override
    public void updateComponent() {
        // Restyles and repaints through the handler, so callers on other threads can use it;
        // skipped while no element or handler is set.
        if (handler != null && element != null) {
            handler.post(new Runnable() {
                public void run() {
                    Input.this.applyStyle();
                    Input.this.invalidate();
                }
            });
        }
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
        // Reads the element's type, limits, hint, value, disable flag and render state, then
        // applies them; bindElement calls it, and updateComponent calls it again each time styles
        // change.
        if (element != null) {
            String type = element.getAttribute("type"); // input type 类型

            // A missing type keeps the previous input type and filters; setFilters replaces the
            // whole filter list, so card and mobile keep only their length filter.
            if (type != null) {
                if (type.equals("email")) {
                    setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                } else if (type.equals("card")) {
                    setInputType(InputType.TYPE_CLASS_TEXT);
                    setFilters(new InputFilter[] { new InputFilter.LengthFilter(18) });
                } else if (type.equals("mobile")) {
                    setInputType(InputType.TYPE_CLASS_PHONE);
                    setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
                } else if (type.equals("digital")) {
                    setInputType(InputType.TYPE_CLASS_PHONE);
                } else if (type.equals("numnormal")) {
                    // Text input first, then only the raw type changed to number, which asks for a
                    // numeric keyboard while keeping the key handling set for text.
                    setInputType(InputType.TYPE_CLASS_TEXT);
                    setRawInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    setInputType(InputType.TYPE_CLASS_TEXT); // 剩下的为正常文本
                }
            }

            // Reloads the icons when absent or recycled by releaseResouces.
            if (removeBitmap == null || removeBitmap.isRecycled()) {
                removeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.remove);
            }

            if (microphonebitmap == null || microphonebitmap.isRecycled()) {
                microphonebitmap = BitmapFactory.decodeResource(getResources(), R.drawable.microphone);
            }

            // parseBoolean is true only for "true" in any case; a missing attribute turns voice
            // input off.
            voiceinputsupported = Boolean.parseBoolean(element.getAttribute("voice"));

            String attrminlen = element.getAttribute("minlen");
            String attrmaxlen = element.getAttribute("maxlen");
            String attrtip = element.getAttribute("tip");

            // An unparsable number sets -1, turning the limit off; a missing attribute keeps the
            // value from an earlier call.
            if (attrminlen != null) {
                try {
                    minlen = Integer.parseInt(attrminlen);
                } catch (Exception e) {
                    minlen = -1;
                }
            }
            if (attrmaxlen != null) {
                try {
                    maxlen = Integer.parseInt(attrmaxlen);
                } catch (Exception e) {
                    maxlen = -1;
                }
            }
            if (attrtip != null) {
                setHint(attrtip);
            }
            String valueStr = element.getAttribute("value");// 初始值
            if (valueStr != null) {
                // An initial value that fails checkValue is dropped from both the element and the
                // field; a valid one is shown with the cursor after its last character.
                boolean valueflag = checkValue(valueStr);
                if (valueflag) {
                    setText(valueStr);
                    moveCursonToEnd();
                } else {
                    element.setAttribute("value", "");
                    setText("");
                }
            }

            String dis = element.getAttribute("disable"); // disable属性为true时不可编辑
            // A disabled field can neither be focused nor edited; it is re-enabled only when it is
            // currently off, so a normal restyle sets nothing.
            if (Boolean.parseBoolean(dis)) {
                setFocusable(false);
                setEnabled(false);
            } else {
                if (!isEnabled() || !isFocusable()) { // 避免每次都从新设置
                    setEnabled(true);
                    setFocusable(true);
                }
            }
            // The render state is refreshed before reading so that the values below reflect the
            // element's current attributes and states.
            element.refreshRenderState();
            // A FrameLayout parent positions the view itself, so this branch sets no layout
            // params, margins, align or valign; the margins are read for a percent size only.
            if (getParent() != null && getParent() instanceof FrameLayout) {// 父视图为FrameLayout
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
                    setVisibility(View.VISIBLE);
                } else {
                    setVisibility(View.GONE);
                }

                // For textAlign 0, the first step keeps the horizontal bits and sets
                // CENTER_VERTICAL, the second keeps the vertical bits and sets LEFT, giving
                // CENTER_VERTICAL | LEFT; 2 gives CENTER_VERTICAL | RIGHT the same way.
                int newTGravity = getGravity();
                if (textAlign == 0) {
                    newTGravity = (newTGravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.CENTER_VERTICAL;
                    newTGravity = (newTGravity & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.LEFT;
                    setGravity(newTGravity);
                } else if (textAlign == 1) {
                    setGravity(Gravity.CENTER);
                } else if (textAlign == 2) {
                    newTGravity = (newTGravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.CENTER_VERTICAL;
                    newTGravity = (newTGravity & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.RIGHT;
                    setGravity(newTGravity);
                }

                int paddingleft = 0;
                int paddingtop = 0;
                int paddingright = 0;
                int paddingbottom = 0;

                addwidth = 0;
                addheight = 0;

                // The right padding grows by the clear icon's width plus 8; with voice input it
                // then grows by the microphone width minus that, so in total by the microphone
                // width. With icons 30 and 40 wide: +38, then +2, total +40. Without padding
                // insets, no icon room is added.
                if (padding != null && removeBitmap != null) {
                    padding.right += (removeBitmap.getWidth() + 8);
                    if (voiceinputsupported && microphonebitmap != null && !microphonebitmap.isRecycled())
                        padding.right += (microphonebitmap.getWidth() - removeBitmap.getWidth() - 8);

                    paddingleft = padding.left;
                    paddingtop = padding.top;
                    paddingright = padding.right;
                    paddingbottom = padding.bottom;
                }
                // Border insets are added to the padding so the text stays inside the border that
                // onDraw paints.
                if (border != null) {
                    paddingleft += border.insets.left;
                    paddingtop += border.insets.top;
                    paddingright += border.insets.right;
                    paddingbottom += border.insets.bottom;
                }
                if (boxShadow != null) {
                    // Only the side the shadow falls toward gets room, sized half the radius plus
                    // the offset's size. Radius 6 with offsetY 2 gives bottom 5; offsetX -4 gives
                    // left round(3 + 4) = 7. A zero offset adds nothing on that axis.
                    float halfradius = boxShadow.getRadius() / 2.0f;
                    if (halfradius > 0) {
                        float shadowoffsetx = boxShadow.getOffsetX();
                        float shadowoffsety = boxShadow.getOffsetY();

                        int topadd = 0;
                        int rightadd = 0;
                        int bottomadd = 0;
                        int leftadd = 0;

                        if (shadowoffsety > 0) {
                            if ((halfradius + shadowoffsety) > 0) {
                                bottomadd = Math.round((halfradius + shadowoffsety));
                            } else {
                                bottomadd = 0;
                            }
                        } else if (shadowoffsety == 0) {

                        } else if ((halfradius - shadowoffsety) > 0) {
                            topadd = Math.round((halfradius - shadowoffsety));
                        } else {
                            topadd = 0;
                        }

                        if (shadowoffsetx > 0) {
                            if ((halfradius + shadowoffsetx) > 0) {
                                rightadd = Math.round((halfradius + shadowoffsetx));
                            } else {
                                rightadd = 0;
                            }
                        } else if (shadowoffsetx == 0) {

                        } else if ((halfradius - shadowoffsetx) > 0) {
                            leftadd = Math.round((halfradius - shadowoffsetx));
                        } else {
                            leftadd = 0;
                        }

                        // These totals feed onMeasure, which adds them to the measured size so the
                        // shadow has room outside the content.
                        addwidth = leftadd + rightadd;
                        addheight = topadd + bottomadd;
                        paddingleft += leftadd;
                        paddingtop += topadd;
                        paddingright += rightadd;
                        paddingbottom += bottomadd;
                    }
                }
                setPadding(paddingleft, paddingtop, paddingright, paddingbottom);
                if (font != null) {
                    setTextSize(font.fontSize);
                    // In this branch bold is drawn by the paint's fake-bold flag, and italic
                    // through the typeface.
                    if (font.fontStyle == Font.BOLD) {
                        getPaint().setFakeBoldText(true);
                    } else if (font.fontStyle == Font.ITALIC) {
                        setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
                    }
                }
                if (fontColor != null) {
                    setTextColor(fontColor.getRGB());
                }
                // Released only after every value needed has been read from it.
                renderState.release();
            } else {// 其他父视图
                // New wrap-content params are built on each call; the actual width and height are
                // fixed later in onMeasure.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                setLayoutParams(lp);
                RenderState renderState = element.getRenderState();
                visibility = renderState.getVisibility();
                align = renderState.getAlign();
                valign = renderState.getVAlign();
                textAlign = renderState.getTextAlign();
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
                    setVisibility(View.VISIBLE);
                } else {
                    setVisibility(View.GONE);
                }

                int newTGravity = getGravity();
                if (textAlign == 0) {
                    newTGravity = (newTGravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.CENTER_VERTICAL;
                    newTGravity = (newTGravity & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.LEFT;
                    setGravity(newTGravity);
                } else if (textAlign == 1) {
                    setGravity(Gravity.CENTER);
                } else if (textAlign == 2) {
                    newTGravity = (newTGravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.CENTER_VERTICAL;
                    newTGravity = (newTGravity & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.RIGHT;
                    setGravity(newTGravity);
                }

                // & binds tighter than |, so each step keeps the other axis's bits and sets its
                // own: align 2 with valign 0 gives RIGHT | TOP.
                int newGravity = lp.gravity;
                if (align == 0) {
                    newGravity = newGravity & Gravity.VERTICAL_GRAVITY_MASK | Gravity.LEFT;
                } else if (align == 1) {
                    newGravity = newGravity & Gravity.VERTICAL_GRAVITY_MASK | Gravity.CENTER_HORIZONTAL;
                } else if (align == 2) {
                    newGravity = newGravity & Gravity.VERTICAL_GRAVITY_MASK | Gravity.RIGHT;
                }

                if (valign == 0) {
                    newGravity = newGravity & Gravity.HORIZONTAL_GRAVITY_MASK | Gravity.TOP;
                } else if (valign == 1) {
                    newGravity = newGravity & Gravity.HORIZONTAL_GRAVITY_MASK | Gravity.CENTER_VERTICAL;
                } else if (valign == 2) {
                    newGravity = newGravity & Gravity.HORIZONTAL_GRAVITY_MASK | Gravity.BOTTOM;
                }
                lp.gravity = newGravity;

                int paddingleft = 0;
                int paddingtop = 0;
                int paddingright = 0;
                int paddingbottom = 0;

                addwidth = 0;
                addheight = 0;

                if (padding != null && removeBitmap != null) {
                    padding.right += (removeBitmap.getWidth() + 8);
                    if (voiceinputsupported && microphonebitmap != null && !microphonebitmap.isRecycled())
                        padding.right += (microphonebitmap.getWidth() - removeBitmap.getWidth() - 8);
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
                    float halfradius = boxShadow.getRadius() / 2.0f;
                    if (halfradius > 0) {
                        float shadowoffsetx = boxShadow.getOffsetX();
                        float shadowoffsety = boxShadow.getOffsetY();

                        int topadd = 0;
                        int rightadd = 0;
                        int bottomadd = 0;
                        int leftadd = 0;

                        if (shadowoffsety > 0) {
                            if ((halfradius + shadowoffsety) > 0) {
                                bottomadd = Math.round((halfradius + shadowoffsety));
                            } else {
                                bottomadd = 0;
                            }
                        } else if (shadowoffsety == 0) {

                        } else if ((halfradius - shadowoffsety) > 0) {
                            topadd = Math.round((halfradius - shadowoffsety));
                        } else {
                            topadd = 0;
                        }

                        if (shadowoffsetx > 0) {
                            if ((halfradius + shadowoffsetx) > 0) {
                                rightadd = Math.round((halfradius + shadowoffsetx));
                            } else {
                                rightadd = 0;
                            }
                        } else if (shadowoffsetx == 0) {

                        } else if ((halfradius - shadowoffsetx) > 0) {
                            leftadd = Math.round((halfradius - shadowoffsetx));
                        } else {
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

                setPadding(paddingleft, paddingtop, paddingright, paddingbottom);
                // Margins are copied into the LinearLayout params only in this branch.
                if (margin != null) {
                    lp.leftMargin = margin.left;
                    lp.topMargin = margin.top;
                    lp.rightMargin = margin.right;
                    lp.bottomMargin = margin.bottom;
                }
                if (font != null) {
                    setTextSize(font.fontSize);
                    // Here bold uses the bold typeface rather than the fake-bold flag.
                    if (font.fontStyle == Font.BOLD) {
                        setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    } else if (font.fontStyle == Font.ITALIC) {
                        setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
                    }
                }
                if (fontColor != null) {
                    setTextColor(fontColor.getRGB());
                }
                renderState.release();
            }

        }
    }

    /**
     * Re-reads size, backgrounds, border, radii and shadow, and recomputes the shadow extra,
     * without changing padding, fonts or gravity; called after focus and touch changes so later
     * measures and draws use the element's current styles.
     */
    public void refreshStyle() {
        if (element != null) {
            element.refreshRenderState();
            if (getParent() != null && getParent() instanceof FrameLayout) {// 父视图为FrameLayout
                RenderState renderState = element.getRenderState();
                width = renderState.getWidth();
                height = renderState.getHeight();
                background = renderState.getBackground();
                background9 = renderState.getBackground9();
                border = renderState.getBorder();
                bRadiuss = renderState.getBorderRadius();
                boxShadow = renderState.getBoxShadow();

                // Same shadow sums as applyStyle, but only addwidth and addheight change; the
                // padding stays as applyStyle set it.
                if (boxShadow != null) {
                    float halfradius = boxShadow.getRadius() / 2.0f;
                    if (halfradius > 0) {
                        float shadowoffsetx = boxShadow.getOffsetX();
                        float shadowoffsety = boxShadow.getOffsetY();

                        int topadd = 0;
                        int rightadd = 0;
                        int bottomadd = 0;
                        int leftadd = 0;

                        if (shadowoffsety > 0) {
                            if ((halfradius + shadowoffsety) > 0) {
                                bottomadd = Math.round((halfradius + shadowoffsety));
                            } else {
                                bottomadd = 0;
                            }
                        } else if (shadowoffsety == 0) {

                        } else if ((halfradius - shadowoffsety) > 0) {
                            topadd = Math.round((halfradius - shadowoffsety));
                        } else {
                            topadd = 0;
                        }

                        if (shadowoffsetx > 0) {
                            if ((halfradius + shadowoffsetx) > 0) {
                                rightadd = Math.round((halfradius + shadowoffsetx));
                            } else {
                                rightadd = 0;
                            }
                        } else if (shadowoffsetx == 0) {

                        } else if ((halfradius - shadowoffsetx) > 0) {
                            leftadd = Math.round((halfradius - shadowoffsetx));
                        } else {
                            leftadd = 0;
                        }

                        addwidth = leftadd + rightadd;
                        addheight = topadd + bottomadd;
                    }
                }
                // Both parent branches read the same values; the FrameLayout test has no effect in
                // this method.
                renderState.release();
            } else {// 其他父视图
                RenderState renderState = element.getRenderState();
                width = renderState.getWidth();
                height = renderState.getHeight();
                background = renderState.getBackground();
                background9 = renderState.getBackground9();
                border = renderState.getBorder();
                bRadiuss = renderState.getBorderRadius();
                boxShadow = renderState.getBoxShadow();

                if (boxShadow != null) {
                    float halfradius = boxShadow.getRadius() / 2.0f;
                    if (halfradius > 0) {
                        float shadowoffsetx = boxShadow.getOffsetX();
                        float shadowoffsety = boxShadow.getOffsetY();

                        int topadd = 0;
                        int rightadd = 0;
                        int bottomadd = 0;
                        int leftadd = 0;

                        if (shadowoffsety > 0) {
                            if ((halfradius + shadowoffsety) > 0) {
                                bottomadd = Math.round((halfradius + shadowoffsety));
                            } else {
                                bottomadd = 0;
                            }
                        } else if (shadowoffsety == 0) {

                        } else if ((halfradius - shadowoffsety) > 0) {
                            topadd = Math.round((halfradius - shadowoffsety));
                        } else {
                            topadd = 0;
                        }

                        if (shadowoffsetx > 0) {
                            if ((halfradius + shadowoffsetx) > 0) {
                                rightadd = Math.round((halfradius + shadowoffsetx));
                            } else {
                                rightadd = 0;
                            }
                        } else if (shadowoffsetx == 0) {

                        } else if ((halfradius - shadowoffsetx) > 0) {
                            leftadd = Math.round((halfradius - shadowoffsetx));
                        } else {
                            leftadd = 0;
                        }

                        addwidth = leftadd + rightadd;
                        addheight = topadd + bottomadd;
                    }
                }
                renderState.release();
            }
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {

        // Text over maxlen shows a toast and keeps the first maxlen characters: with maxlen 6,
        // pasting 8 keeps 6. The setText call runs this method again with exactly maxlen
        // characters, so it does not repeat.
        if (element != null && maxlen > 1 && text.length() > maxlen) {
            Toast.makeText(context, context.getResources().getString(R.string.inputmaxlen, maxlen), Toast.LENGTH_SHORT)
                    .show();
            this.setText(text.subSequence(0, maxlen));
            moveCursonToEnd();
        }
    }

    public void moveCursonToEnd() {
        if (getText() != null) {
            // Puts the caret after the last character, so typing continues at the end.
            Selection.setSelection(getText(), getText().length());
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Gaining focus marks this element as the document's last focused one before its onfocus
        // hook runs.
        if (focused) {
            if (element != null) {
                element.ownerDocument.setLastFocusElement(element);
                element.onfocus();
                refreshStyle();
            }
        } else {
            if (element != null) {// 取消焦点
                // On blur the current text is stored and checked before onblur runs, so blur
                // handlers read the latest value.
                String value = getText().toString();
                if (value == null)
                    value = "";
                element.setAttribute("value", value);
                unFoucsCheck(value);
                element.onblur();
                refreshStyle();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The base handler runs first to move the caret and handle selection; focus is requested
        // on every touch, and returning true keeps every touch event here.
        super.onTouchEvent(event);
        requestFocus();
        requestFocusFromTouch();

        int eventAction = event.getAction();
        switch (eventAction) {
        case MotionEvent.ACTION_DOWN:
            if (element != null) {
                // The hover flag lasts from press to release, and refreshStyle re-reads styles
                // that may depend on it.
                element.hover = true;
            }
            refreshStyle();
            break;
        case MotionEvent.ACTION_UP: {
            if (element != null) {
                // The icon hit areas are a strip as wide as the icon at the right edge, centered
                // vertically: with a 300 by 80 view and a 40 by 40 icon, x 260 to 300 and y 20 to
                // 60. The microphone needs empty text and the clear icon needs text, so one
                // release runs at most one of them.
                element.hover = false;
                // 点击语音图标时启动语音识别
                if (element.focus && this.getText().length() == 0 && voiceinputsupported
                        && microphonebitmap != null && !microphonebitmap.isRecycled()
                        && (event.getX() >= (this.getMeasuredWidth() - microphonebitmap.getWidth()))
                        && (event.getX() <= this.getMeasuredWidth())
                        && (event.getY() >= ((this.getMeasuredHeight() - microphonebitmap.getHeight()) / 2))
                        && (event.getY() <= ((this.getMeasuredHeight() + microphonebitmap.getHeight()) / 2))) {
                    voiceReconizer();
                }
                // 点击清除图标时清空输入
                if (element.focus && this.getText().length() != 0 && removeBitmap != null
                        && !removeBitmap.isRecycled()
                        && (event.getX() >= (this.getMeasuredWidth() - removeBitmap.getWidth()))
                        && (event.getX() <= this.getMeasuredWidth())
                        && (event.getY() >= ((this.getMeasuredHeight() - removeBitmap.getHeight()) / 2))
                        && (event.getY() <= ((this.getMeasuredHeight() + removeBitmap.getHeight()) / 2))) {
                    // Clears both the attribute and the field directly, unlike clear, which posts
                    // the text change.
                    element.setAttribute("value", "");
                    this.setText("");
                }
                // The click hook runs on every release, including taps on an icon.
                element.onclick();
            }
            refreshStyle();

            break;
        }
        }
        return true;
    }

    /******************************** 语音识别 start *****************************************/
    public void voiceReconizer() {
        // Each batch of results is appended at the caret's end and also kept in a buffer, which is
        // printed when recognition ends without an error.
        RecognizerDialogListener voicelistener = new RecognizerDialogListener() {

            StringBuffer totaltextbuffer = new StringBuffer();

            public void onResults(ArrayList<RecognizerResult> results, boolean islast) {
                StringBuilder builder = new StringBuilder();
                for (RecognizerResult recognizerResult : results) {
                    builder.append(recognizerResult.text);
                }
                Input.this.append(builder);
                Input.this.setSelection(Input.this.length());
                totaltextbuffer.append(builder);
            }

            public void onEnd(SpeechError error) {
                if (error != null) {
                    System.out.println("error code: " + error.getErrorCode() + "desc:" + error.getErrorDesc() + "type:"
                            + error.getErrorType());
                } else {
                    System.out.println("totaltextbuffer end : " + totaltextbuffer);
                }
            }
        };

        // The dialog is set up with this parameter string, the "sms" engine and a 16 kHz sample
        // rate, then shown; results arrive through the listener above.
        String param = "appid=YOUR_APP_ID";

        RecognizerDialog recognizerDialog = new RecognizerDialog(context, param);

        recognizerDialog.setEngine("sms", null, null);
        recognizerDialog.setSampleRate(SpeechConfig.RATE.rate16k); // 采样率设置

        recognizerDialog.setListener(voicelistener);

        recognizerDialog.show();
    }

    /******************************** 语音识别 end *****************************************/

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The mode is taken from the EXACTLY constant itself, so every spec rebuilt below is
        // exact.
        int specMode = android.view.View.MeasureSpec.getMode(android.view.View.MeasureSpec.EXACTLY);
        int measuredWidth = android.view.View.MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = android.view.View.MeasureSpec.getSize(heightMeasureSpec);

        // Without a set width or height, the real size is the spec size, before the shadow extra.
        realWidth = measuredWidth;
        realHeight = measuredHeight;

        measuredWidth += addwidth;
        measuredHeight += addheight;
        RenderState paRenderState = null;
        Insets paPaddingInsets = null;
        Insets paBorderInsets = null;
        // The parent's padding and border are subtracted only when the element has a parent
        // element.
        if (element != null && element.getParentElement() != null) {
            paRenderState = element.getParentElement().getRenderState();
            paPaddingInsets = paRenderState.getPaddingInsets();
            paBorderInsets = paRenderState.getBorder().insets;
        }

        if (width != null) {
            if (width.lengthType == Length.PERCENT) {// 百分比
                Component parentView = (Component) element.getParentElement().getView();
                if (paRenderState != null) {
                    // Percent of the parent's inner width: parent 400, margins 10 + 10, parent
                    // padding 5 + 5, border 1 + 1 leaves 368; at 50% that is 184, plus a 7-pixel
                    // shadow extra, 191.
                    measuredWidth = (int) ((parentView.getRealWidth() - margin.left - margin.right - paPaddingInsets.left
                            - paPaddingInsets.right - paBorderInsets.left - paBorderInsets.right) * (width.value / 100.0));
                } else {
                    measuredWidth = (int) (parentView.getRealWidth() * (width.value / 100.0));
                }
            } else if (width.lengthType == Length.PIXELS) {
                // A pixel length is used as given, then the shadow extra is added.
                measuredWidth = width.value;
            }
            measuredWidth += addwidth;
            // The final width, shadow included, is stored in realWidth for onDraw and for children
            // that size against this view.
            realWidth = measuredWidth;
            widthMeasureSpec = android.view.View.MeasureSpec.makeMeasureSpec(measuredWidth, specMode);
        }

        if (height != null) {
            if (height.lengthType == Length.PERCENT) {// 百分比
                Component parentView = (Component) element.getParentElement().getView();
                if (paRenderState != null) {
                    measuredHeight = (int) ((parentView.getRealHeight() - margin.top - margin.bottom
                            - paPaddingInsets.top - paPaddingInsets.bottom - paBorderInsets.top - paBorderInsets.bottom) * (height.value / 100.0));
                } else {
                    measuredHeight = (int) (parentView.getRealHeight() * (height.value / 100.0));
                }
            } else if (height.lengthType == Length.PIXELS) {
                measuredHeight = height.value;
            }
            measuredHeight += addheight;
            realHeight = measuredHeight;
            heightMeasureSpec = android.view.View.MeasureSpec.makeMeasureSpec(measuredHeight, specMode);
        }
        // The base measure gets the exact specs, so the text view adopts these sizes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // 加载清除X图片资源
    private Bitmap removeBitmap;

    // 加载语音输入
    private Bitmap microphonebitmap;

    @Override
    protected void onDraw(Canvas canvas) {

        // Backgrounds are painted first, before the icons and the text, and the border last, so it
        // lies above the text.
        DrawUtil.drawBackground9(this, background9, canvas, bRadiuss, boxShadow);
        DrawUtil.drawBackground(this, background, canvas, bRadiuss, boxShadow);
        // The clear icon is drawn 4 pixels in from realWidth's right edge and centered on the
        // height; scroll offsets are added because the canvas follows the text's scroll.
        if (element.focus && this.getText().length() > 0) { // 聚焦时，如果存在文本值，才加载
            int vieww = realWidth;
            int viewx = getScrollX();
            int viewy = getScrollY();
            // Integer division: a height of 81 with a 30-pixel icon puts the top at 25.
            float top = viewy + (getHeight() - removeBitmap.getHeight()) / 2;
            float left = viewx + vieww - 4 - removeBitmap.getWidth();
            canvas.drawBitmap(removeBitmap, left, top, null);
        }
        // The microphone is flush with the right edge and shows only while the field is empty and
        // voice input is on.
        if (this.getText().length() == 0 && voiceinputsupported && microphonebitmap != null) {// 没有输入值的时，加载语音输入

            int vieww = realWidth;
            int viewh = realHeight;
            int viewx = getScrollX();
            int viewy = getScrollY();
            float top = viewy + (viewh - microphonebitmap.getHeight()) / 2;
            float left = viewx + vieww - microphonebitmap.getWidth();
            canvas.drawBitmap(microphonebitmap, left, top, null);
        }
        // The text is drawn over the backgrounds and icons, and the border over the text.
        super.onDraw(canvas);
        DrawUtil.drawBorder(this, border, canvas, bRadiuss, boxShadow);
    }

    @Override
    public void releaseResouces() {
        // Drops the style values and recycles both icon bitmaps; applyStyle reloads the bitmaps if
        // the view is bound again.
        margin = null;
        padding = null;
        border = null;
        font = null;
        fontColor = null;
        width = null;
        height = null;
        if (microphonebitmap != null) {
            microphonebitmap.recycle();
            microphonebitmap = null;
        }
        if (removeBitmap != null) {
            removeBitmap.recycle();
            removeBitmap = null;
        }
    }

    /**
     * 功能描述: 键盘事件监听.
     */
    private OnKeyListener onKeyListener = new OnKeyListener() {
        // Enter, on both key down and key up, hides the soft keyboard and clears focus, which runs
        // the blur check and onblur; other keys go on to the default handling.
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean consumed = false;
            // 判断是否为回车键
            switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                InputMethodManager inputMethodManager = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager.isActive())
                    inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);

                // 将焦点去掉
                Input.this.clearFocus();
                // The field stays focusable in touch mode, so a later tap can focus it again.
                Input.this.setFocusableInTouchMode(true);
                consumed = true;
                break;
            }
            return consumed;
        }
    };

    /**
     * 根据密码强度值返回对应的强度描述
     * 
     * @param strength
     *            密码强度
     * @return 强度描述，强度为0时返回空字符串
     */
    public static final String getStrengthWord(double strength) {
        // Needs Base.activity to be set, since the four words come from its resources.
        String weak = Base.activity.getResources().getString(R.string.pwdStrength0);
        String medium = Base.activity.getResources().getString(R.string.pwdStrength1);
        String high = Base.activity.getResources().getString(R.string.pwdStrength2);
        String strong = Base.activity.getResources().getString(R.string.pwdStrength3);
        String s = "";
        // 0 gives "", above 0 and below 6 weak, 6 up to 8 medium, 8 up to 12 high; 7.5 gives
        // medium.
        if (0.0 == strength) {
            s = "";
        } else if (0.0 < strength && strength < 6.0) {
            s += weak;
        } else if (6.0 <= strength && strength < 8.0) {
            s += medium;
        } else if (8.0 <= strength && strength < 12.0) {
            s += high;
        } else {
            // Reached for 12 and above, and also for negative or NaN strengths, because every
            // earlier comparison fails for them.
            s += strong;
        }
        return s;
    }

    @Override
    public Element getBindedElement() {
        // Null before binding and after unbindElement.
        return this.element;
    }
}
