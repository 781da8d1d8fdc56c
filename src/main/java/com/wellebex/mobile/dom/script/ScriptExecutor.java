/*
 * Runs the page script language against the current document. Script text is parsed by
 * ScriptParser into Function objects, which are queued on ScriptExecutorThread. executeFunction
 * then maps each function's name through eventsMap to a same-named method of this class and calls
 * it by reflection with an Object[] of arguments. Built-ins first replace nested Function
 * arguments with their results, then act on sourceElement.ownerDocument, so sourceElement must be
 * set by execute before they run. Work that needs the UI is posted to the main-looper handler.
 * Results from launched activities (barcode, contact and card scans) come back as Messages to
 * TranslateHandler, which writes them into returnEle1 or returnEle2; the built-in that starts the
 * activity must set that field first.
 */
package com.wellebex.mobile.dom.script;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.wellebex.mobile.Exfunction.ReadMultipleSMSActivity;
import com.wellebex.mobile.Exfunction.ReadSMSActivity;
import com.wellebex.mobile.calendar.ManageFinancesActivity;
import com.wellebex.mobile.css.CSSProperties;
import com.wellebex.mobile.dom.Document;
import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.dom.ImageElement;
import com.wellebex.mobile.dom.Node;
import com.wellebex.mobile.dom.ScriptElement;
import com.wellebex.mobile.dom.StyledDocument;
import com.wellebex.mobile.hsbrowser.Base;
import com.wellebex.mobile.hsbrowser.HSBrowserApplication;
import com.wellebex.mobile.hsbrowser.HSRendererContext;
import com.wellebex.mobile.jfm.R;
import com.wellebex.mobile.net.RequestProcessor;
import com.wellebex.mobile.parser.DefaultParserHandler;
import com.wellebex.mobile.parser.Parser;
import com.wellebex.mobile.parser.StringJSONparser;
import com.wellebex.mobile.render.HexColor;
import com.wellebex.mobile.render.RenderState;
import com.wellebex.mobile.rsautil.RSAInterface;
import com.wellebex.mobile.scancard.ScanCardActivity;
import com.wellebex.mobile.tool.ActivityStore;
import com.wellebex.mobile.tool.ChangeRMB;
import com.wellebex.mobile.tool.CommTool;
import com.wellebex.mobile.tool.Constant;
import com.wellebex.mobile.tool.Encrypt3Des;
import com.wellebex.mobile.tool.ImageUtils;
import com.wellebex.mobile.tool.MD5;
import com.wellebex.mobile.ui.Amount;
import com.wellebex.mobile.ui.ColorUtil;
import com.wellebex.mobile.ui.Component;
import com.wellebex.mobile.ui.Container;
import com.wellebex.mobile.ui.FastTractDialog;
import com.wellebex.mobile.ui.GestureLockView;
import com.wellebex.mobile.ui.HSMLPanel;
import com.wellebex.mobile.ui.HsmlBox;
import com.wellebex.mobile.ui.Input;
import com.wellebex.mobile.ui.LotteryInterface;
import com.wellebex.mobile.ui.MyPasswordInput;
import com.wellebex.mobile.ui.Password;
import com.wellebex.mobile.ui.Segment;
import com.wellebex.mobile.ui.Select;
import com.wellebex.mobile.ui.Slider;
import com.wellebex.mobile.ui.TextArea;
import com.wellebex.mobile.ui.VScrollContainer;
import com.wellebex.mobile.ui.XSelect;
import com.wellebex.mobile.ui.plus.WellebexInfoDialog;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.iflytek.ui.SynthesizerDialog;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.zywx.wbpalmstar.engine.EBrowserWidget;
import org.zywx.wbpalmstar.engine.EBrowserWindow;

public class ScriptExecutor {

	String TAG = "ScriptExecutor"; // LOG标签

	/**
	 * Supplies the Context for dialogs, intents and resources, and carries out navigation
	 * (linkClicked, open, close, submitForm) for the built-ins.
	 */
	private HSRendererContext rendererContext;

	/**
	 * Shared by every entry point. Each parse fills parserHandler.executeList, so callers drain it
	 * and clear it before the next parse; otherwise functions from an earlier script would be
	 * queued again.
	 */
	private ScriptParser parser;

	/**
	 * Target for asynchronous results: a scanned barcode value, a scanned card number, or a picked
	 * contact's name. ScanBarcode, scancard and ReadAddressList set it; init and deHSQRCode reset
	 * it. When it is null, a barcode result is treated as goto text or JSON instead of a field
	 * value.
	 */
	private Element returnEle1;

	/**
	 * Target for the phone number from the contact pickers. ReadAddressList and ReadAddressLists
	 * set it, and the SMS cases of TranslateHandler read it.
	 */
	private Element returnEle2;
	
	/**
	 * Set by init. Read only by serviceEval, to find the root document when no element has
	 * triggered a script yet.
	 */
	private Document curDocument;

	/**
	 * The element whose script is running. Built-ins resolve ids against its ownerDocument. Queued
	 * functions read this field when they run, so they see whichever element the latest execute
	 * call stored. Eval can repoint it to a parent or frame document element.
	 */
	public Element sourceElement;
	
	public static ScriptExecutor instance;

	/**
	 * Receives the Function objects parsed by execute, executeKeepingKeyboard and the card-scan
	 * callback; they are run from that queue rather than by the caller.
	 */
	public ScriptExecutorThread scriptExecutorThread;

	/**
	 * Collects the Function objects produced by parser into executeList. That list must be cleared
	 * after each use.
	 */
	private DefaultScriptParserHandler parserHandler;

	// 添加Handler
	private Handler handler = new TranslateHandler(Looper.getMainLooper());

	/**
	 * Runs on the main looper and receives results from scan and contact activities, keyed by
	 * msg.what. Every case writes its value into the element that the launching built-in stored in
	 * returnEle1 or returnEle2, then refreshes that element's view.
	 */
	final class TranslateHandler extends Handler {

		public TranslateHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each result case first sets ActivityStore.launchZxing back to false; the built-ins
			// set it to true just before starting an external activity.
			switch (msg.what) {
			case Constant.SCAN_SUCCESS:
				ActivityStore.launchZxing = false;
				// 获取扫描二维码的返回值，并赋值
				Object value = msg.obj;
				// Barcode text arrives as msg.obj. Blank text is ignored. With no target element
				// (the deHSQRCode path), the text is optionally decrypted and then read either as
				// a goto call or as bracketed key/value data.
				if (value != null && value instanceof String) {
					String returnval = (String) value;
					if (returnval != null && returnval.length() > 0) {
						if (returnEle1 == null) {
							// decryptFlag is set by ScanBarcode's third argument and cleared by
							// deHSQRCode. hsDecrypt returns an empty string on failure, and that
							// empty string then fails the length check below.
							if (decryptFlag) {
								returnval = hsDecrypt(returnval).trim();
							}
							// 尝试判断是不是JSON格式
							if (returnval.length() > 2) {
								// Example: goto('list.hsml') gives firstIndex at the opening quote
								// and lastIndex at the closing one, so the substring is list.hsml.
								// It is passed to Goto as a single argument, which means target
								// "self".
								if (returnval.startsWith("goto(")) {
									try {
										int firstIndex = returnval
												.indexOf("'");
										int lastIndex = returnval
												.lastIndexOf("'");
										returnval = returnval.substring(
												firstIndex + 1, lastIndex);
										Object[] objects = new Object[] { returnval };
										Goto(objects);

									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									// 去掉前后中括号
									returnval = returnval.substring(1);
									returnval = returnval.substring(0,
											returnval.length() - 1);
									parseJSON(returnval);
								}
							}
						} else {
							// barcodeOnFinish is the script passed as ScanBarcode's second
							// argument. It runs after the value is written and is then cleared, so
							// a later scan does not repeat it.
							if (barcodeOnFinish != null) {
								if (decryptFlag) {
									returnval = hsDecrypt(returnval).trim();
								}
								returnEle1.setAttribute("value", returnval);
								returnEle1.updateView();
								// The callback runs through the executor of sourceElement's
								// document, with sourceElement as the triggering element.
								sourceElement.ownerDocument.scriptExecutor
										.execute(sourceElement, barcodeOnFinish);
								barcodeOnFinish = null;
								// afterBarcode makes the next executeFunction failure show the
								// invalid-QR-code message instead of the generic script error, and
								// is reset there.
								afterBarcode = true;
							} else {
								returnEle1.setAttribute("value", returnval);
								returnEle1.updateView();
								// Moves focus to the field just filled, so the user lands on the
								// scanned value.
								View view = returnEle1.getView();
								if (view != null) {
									view.requestFocus();
									view.requestFocusFromTouch();
								}
							}
						}
					}
				}
				break;
			// Relaunches the capture activity. The executor is registered with the application
			// again so that the next result is routed back to this handler.
			case Constant.SCAN_RESTART:
				ActivityStore.launchZxing = true;
				((HSBrowserApplication) Base.activity.getApplication())
						.setScriptExecutor(ScriptExecutor.this);
				Intent restartintent = new Intent(
						ScriptExecutor.this.rendererContext.getContext(),
						CaptureActivity.class);
				rendererContext.getContext().startActivity(restartintent);
				break;
			// The contact result carries "name" and "number" extras. The name goes to returnEle1
			// and the number to returnEle2. Each is written only when non-empty and when its
			// target was set by ReadAddressList.
			case Constant.SMS_CONNAME:
				ActivityStore.launchZxing = false;
				Bundle bd = msg.getData();
				if (bd != null) {
					String name = bd.getString("name"); // 姓名

					String num = bd.getString("number"); // 号码
					if (name != null && name.length() > 0 && returnEle1 != null) {
						returnEle1.setAttribute("value", name);
						returnEle1.updateView();
					}
					if (num != null && num.length() > 0 && returnEle2 != null) {
						returnEle2.setAttribute("value", num);
						returnEle2.updateView();
						View view = returnEle2.getView();
						if (view != null) {
							view.requestFocus();
							view.requestFocusFromTouch();
						}
					}
				}

				break;
			// A number-only result arrives as a String in msg.obj and is written to returnEle2.
			// This relies on ReadAddressList or ReadAddressLists having set that field.
			case Constant.SMS_NONAME:
				ActivityStore.launchZxing = false;
				// 获取扫描短信的返回值，并赋值
				Object reval = msg.obj;
				if (reval != null && reval instanceof String) {
					String returnval = (String) reval; // 手机号码

					if (returnval != null && returnval.length() > 0) {
						returnEle2.setAttribute("value", returnval);
						returnEle2.updateView();
						View view = returnEle2.getView();
						if (view != null) {
							view.requestFocus();
							view.requestFocusFromTouch();
						}
					}
				}
				break;
			// A card number from the card scanner fills returnEle1. Then the callback script
			// stored in ScanCardActivity.scanFinish is parsed and queued like execute does, but
			// without checkCanPass and without changing sourceElement.
			case Constant.SMS_SCANCARD:
				ActivityStore.launchZxing = false;
				Bundle bundle = msg.getData();
				if (bundle != null) {
					String cardnumber = bundle.getString("cardnumber");
					if (cardnumber != null && cardnumber.length() > 0
							&& returnEle1 != null) {
						returnEle1.setAttribute("value", cardnumber);
						returnEle1.updateView();
						// 回调函数
						if (ScanCardActivity.scanFinish != null) {
							try {
								parser.parse(ScanCardActivity.scanFinish);
								// Cleared right after a successful parse, so the callback runs
								// only once per scan.
								ScanCardActivity.scanFinish = null;
								// 将脚本放入线程中执行
								if (parserHandler.executeList != null) {
									Iterator<Function> iterator = parserHandler.executeList
											.iterator();
									while (iterator.hasNext()) {
										scriptExecutorThread.putExecute(iterator.next());
										}
									// Clearing the shared list keeps these functions from being
									// queued again by the next parse.
									parserHandler.executeList.clear();

								}

							} catch (Exception e) {
								e.printStackTrace();
								WellebexInfoDialog.showAlert(R.string.alertPromptTitle,
											CommTool.getText(R.string.Executescripterror)
											+ ScanCardActivity.scanFinish,handler);
							}
						}
					}
				}
				break;

			}
		}
	}

	/**
	 * Script to run after a barcode is written into returnEle1. Null means the handler only
	 * focuses the field.
	 */
	private String barcodeOnFinish;// 扫描后执行脚本 scanBarcode中

	/**
	 * Set after a barcode callback runs. It selects the QR-specific alert on the next failure in
	 * executeFunction.
	 */
	private boolean afterBarcode = false;

	/**
	 * Wires the shared parser to its handler and caches this class's declared methods once for
	 * name lookups. It also creates the execution thread bound to this executor.
	 */
	public ScriptExecutor(HSRendererContext rendererContext) {
		this.rendererContext = rendererContext;
		parserHandler = new DefaultScriptParserHandler();
		parser = new ScriptParser();
		parser.setParserHandler(parserHandler);
		// getDeclaredMethods returns every method declared here, including private ones.
		// executeFunction matches only by name, so each mapped name must not be overloaded.
		methods = ScriptExecutor.class.getDeclaredMethods();
		scriptExecutorThread = new ScriptExecutorThread(this.rendererContext.getContext(), this);
	}

	/**
	 * Returns the static instance when one has been stored; otherwise it builds a new executor
	 * without storing it.
	 */
	public static ScriptExecutor getInstance(HSRendererContext rendererContext) {
		if(instance!=null){
			return instance;
		}
		return new ScriptExecutor(rendererContext);

	}

	/**
	 * 申明脚本的映射列表
	 */
	private static final HashMap<String, String> eventsMap = new HashMap<String, String>();
	static {

		// Maps script-level function names (keys) to Java method names of this class (values).
		// Keys are case-sensitive. A script name that is missing here makes executeFunction return
		// null without an error.
		eventsMap.put("alert", "Alert");

		eventsMap.put("amountChange", "AmountChange");

		eventsMap.put("back", "Back");
		// Scripts call showLeftView and showRightView; these map to the debounced menu methods
		// callLeftMenu and callRightMenu.
		eventsMap.put("showLeftView", "callLeftMenu");
		eventsMap.put("showRightView", "callRightMenu");
		eventsMap.put("back", "Back");

		eventsMap.put("clearAllValues", "ClearAllValues");

		eventsMap.put("clearValue", "ClearValue");

		eventsMap.put("close", "Close");

		eventsMap.put("confirm", "Confirm");

		eventsMap.put("deHSQRCode", "deHSQRCode");

		eventsMap.put("division", "Division");

		// 扩展标签
		eventsMap.put("download", "download");

		eventsMap.put("equal", "Equal");

		eventsMap.put("eval", "Eval");

		eventsMap.put("exit", "exit");

		eventsMap.put("focus", "Focus");

		eventsMap.put("for", "For");

		eventsMap.put("featureSearch", "featureSearch");

		eventsMap.put("genHSQRCode", "genHSQRCode");

		eventsMap.put("getAttribute", "GetAttribute");

		eventsMap.put("getBGTimer", "getBgTimer");

		eventsMap.put("getflag", "getFlag");

		eventsMap.put("getlocation", "getLocation");
		eventsMap.put("getshake", "getShake");
		
		eventsMap.put("getStyle", "GetStyle");

		eventsMap.put("getValue", "GetValue");

		eventsMap.put("goto", "Goto");

		eventsMap.put("if", "If");

		eventsMap.put("insertInnerHSML", "InsertInnerHSML");

		eventsMap.put("loadAF", "loadAF");

		eventsMap.put("loadValue", "LoadValue");

		eventsMap.put("mail", "Mail");

		eventsMap.put("minus", "Minus");

		eventsMap.put("mod", "Mod");

		eventsMap.put("multiply", "Multiply");

		eventsMap.put("open", "Open");

		eventsMap.put("plus", "Plus");

		eventsMap.put("pow", "Pow");

		// Several script names differ from their methods. For example, readAddr reaches
		// ReadAddressList and readAddrs reaches ReadAddressLists.
		eventsMap.put("readAddr", "ReadAddressList");

		eventsMap.put("readAddrs", "ReadAddressLists");

		eventsMap.put("regex", "Regex");

		eventsMap.put("removeChild", "removeChild");

		eventsMap.put("removeChildren", "removeChildren");

		eventsMap.put("random", "random");

		eventsMap.put("recognize", "recognize");

		eventsMap.put("reload", "Reload");

		eventsMap.put("reset", "Reset");

		eventsMap.put("request", "request");

		eventsMap.put("restart", "Restart");

		eventsMap.put("saveflag", "saveFlag");

		eventsMap.put("saveImage", "saveImage");

		eventsMap.put("saveValue", "SaveValue");

		eventsMap.put("scanBarcode", "ScanBarcode");

		eventsMap.put("scanpath", "scanPath");

		eventsMap.put("service", "service");

		eventsMap.put("setAttribute", "SetAttribute");

		eventsMap.put("setBGTimer", "setBgTimer");

		eventsMap.put("setcss", "SetCss");

		eventsMap.put("setHue", "SetHue");
		
		eventsMap.put("setshake", "SetShake");

		eventsMap.put("setStyle", "SetStyle");

		eventsMap.put("setValue", "SetValue");

		eventsMap.put("share", "Share");

		eventsMap.put("strCat", "strCat");

		eventsMap.put("synthesize", "synthesize");

		eventsMap.put("submit", "Submit");

		eventsMap.put("tel", "Tel");

		eventsMap.put("url", "Url");

		eventsMap.put("vibration", "Vibration");

		eventsMap.put("voice", "voice");

		eventsMap.put("moveView", "moveView");

		eventsMap.put("startlottery", "StartLottery");

		eventsMap.put("stoplottery", "StopLottery");

		eventsMap.put("showPopMenu", "showPopMenu");

		eventsMap.put("scancard", "scancard");

		eventsMap.put("gotoFinancialCal", "gotoFinancialCal");

		eventsMap.put("getAmount", "getAmount");

		eventsMap.put("gotoHTML", "gotoHTML");
		// pre_gotoHTML is never written by scripts. It is the name produced when getPreFunction or
		// preExecuteFunction prefixes gotoHTML, and it routes to preGotoHTML.
		eventsMap.put("pre_gotoHTML", "preGotoHTML");
		
		eventsMap.put("clearHTMLWindow", "clearHTMLWindow");
	}

	/**
	 * Resets per-page state when a new document is bound: result targets, the triggering element,
	 * the menu debounce timer and the external-activity flag.
	 */
	public void init(StyledDocument document) {
		this.curDocument = document;
		ActivityStore.launchZxing = false;
		lastMenuCallTime = 0L;
		sourceElement = null;
		returnEle1 = null;
		returnEle2 = null;
	}
	/**
	 * Filled once by the constructor and searched linearly on every executeFunction call.
	 */
	private Method[] methods;
	/**
	 * Shared by callLeftMenu and callRightMenu, so a left call and a right call within one second
	 * also suppress each other.
	 */
	private long lastMenuCallTime = 0L;

	/**
	 * Parses funcs like execute does but queues nothing. It keeps only gotoHTML calls, renamed to
	 * pre_gotoHTML; every other parsed function is dropped when executeList is cleared. Returns
	 * null for a null element, empty script or failed checkCanPass, and an empty list when no
	 * gotoHTML call is present.
	 */
	public List<Function> getPreFunction(Element element,String funcs){

		List<Function> preFunList = new ArrayList<Function>();

		if (element == null){
			return null;
		}
		hideInput(element);
		if (funcs != null && funcs.length() > 0) {
			// check
			if(!checkCanPass(element)){
				return null;
			}
			// Stored before parsing so that later preExecuteFunction calls resolve ids against
			// this element's document.
			sourceElement = element;

			try{
				parser.parse(funcs);
				funcs = null;



				if (parserHandler.executeList != null) {

					for(Function preFun : parserHandler.executeList){
						// Renames the Function in place, so executeFunction later dispatches it to
						// preGotoHTML through the pre_gotoHTML map entry.
						if(preFun.funcName.equals("gotoHTML")){  //特殊处理
							preFun.funcName = "pre_"+preFun.funcName;

							preFunList.add(preFun);
						}


					}

					// Clears the shared list so that the next parse starts empty.
					parserHandler.executeList.clear();
				}
			}catch(Exception e){
				e.printStackTrace();
				// funcs is nulled only after a successful parse. The alert therefore includes the
				// script text when the parse itself throws.
				WellebexInfoDialog.showAlert(R.string.alertPromptTitle,
						CommTool.getText(R.string.Executescripterror)
						+ funcs,handler);
			}


		} else {
			return null;
		}
		return preFunList;

	}

	/**
	 * 脚本执行,执行内部脚本部分(通过线程执行功能函数)
	 * 
	 * @param element
	 *            触发脚本的元素
	 * @param funcs
	 *            各个功能函数语句，由回车符做多语句间分类符
	 */
	public Object execute(Element element, String funcs) {

		// Parsed functions are only queued on the execution thread here, so this always returns
		// null and callers cannot read a script's result.
		if (element == null)
			return null;
		// Hides the soft keyboard before the script runs; executeKeepingKeyboard is the variant
		// that skips this.
		hideInput(element);
		if (funcs != null && funcs.length() > 0) {
			// check
			if(!checkCanPass(element))
				return null;
			// Overwrites the shared triggering element. Functions still queued from an earlier
			// call will resolve ids against this new element's document when they run.
			sourceElement = element;

			try{
				parser.parse(funcs);
				funcs = null;

				// 将脚本放入线程中执行
				if (parserHandler.executeList != null) {
					Iterator<Function> iterator = parserHandler.executeList
							.iterator();
					while (iterator.hasNext()) {
						// Order is kept: functions are queued in the order the parser produced
						// them.
						scriptExecutorThread.putExecute(iterator.next());
					}
					// Without this clear, the next parse would queue these functions a second
					// time.
					parserHandler.executeList.clear();
				}
			}catch(Exception e){
				e.printStackTrace();
				WellebexInfoDialog.showAlert(R.string.alertPromptTitle,
						CommTool.getText(R.string.Executescripterror)
						+ funcs,handler);
			}
			

		}
		return null;
	}

	/**
	 * android和其他native语言交互脚本执行,执行内部脚本部分(不隐藏输入法,通过线程执行功能函数)
	 * 
	 * @param element
	 *            触发脚本的元素
	 * @param funcs
	 *            各个功能函数语句，由回车符做多语句间分类符
	 */
	public Object executeKeepingKeyboard(Element element, String funcs) {
		// Same flow as execute (validate focused field, set sourceElement, parse, queue, clear)
		// but leaves the keyboard open. An empty or null script returns at once.
		if (element == null || funcs == null || funcs.length() <= 0) {
			return null;
		}
		// check
		if (!checkCanPass(element)) {
			return null;
		}
		sourceElement = element;

		try {
			parser.parse(funcs);
			funcs = null;
			if (parserHandler.executeList != null) {
				Iterator<Function> iterator = parserHandler.executeList
						.iterator();
				while (iterator.hasNext()) {
					scriptExecutorThread.putExecute(iterator.next());
				}
				parserHandler.executeList.clear();

			}
		} catch (Exception e) {
			e.printStackTrace();
			WellebexInfoDialog.showAlert(R.string.alertPromptTitle,
					CommTool.getText(R.string.Executescripterror)
					+ funcs,handler);
		}

		return null;
	}

	/**
	 * Prefixes the name, so gotoHTML becomes pre_gotoHTML and dispatches to preGotoHTML. The
	 * Function is changed in place: a second call would produce pre_pre_gotoHTML, which has no map
	 * entry and returns null.
	 */
	public Object preExecuteFunction(Function function){
		function.funcName = "pre_"+function.funcName;
		return executeFunction(function);
	}
	/**
	 * 脚本内部部分功能函数执行
	 * 
	 * @param function
	 *            脚本功能函数对象
	 */
	public Object executeFunction(Function function) {
		// Resolves the script name through eventsMap, then calls the same-named method on this
		// object with the arguments as one array. The built-in's return value, usually a String,
		// becomes the result, which lets nested calls such as strCat(getValue('a'), 'x') compose.
		// Unknown names and failures return null.
		Object result = null;
		String methodName = eventsMap.get(function.funcName); // 功能函数名称
		if (methodName == null) {
			return result;
		}
		// Each built-in receives this array and overwrites nested Function entries in it with
		// their evaluated results.
		Object[] params = function.paramerters.toArray();
		try {
			int i = 0;
			while (i < methods.length) {
				// Match is by name only, and the first declared method with that name is invoked.
				if (methodName.equals(methods[i].getName())) {
					// 通过反射调用本类中同名的方法
					result = methods[i].invoke(this,
							new Object[] { params });
					break;
				}
				i++;
			}

		}  catch (Exception e) {
			e.printStackTrace();
			// Any exception, including one thrown inside the built-in, ends here. Right after a
			// barcode callback the alert names an invalid QR code; otherwise it shows the generic
			// script error.
			if (afterBarcode) {
				afterBarcode = false;
				WellebexInfoDialog.showAlert(R.string.alertPromptTitle,
						"无效二维码",handler);
			} else {
				WellebexInfoDialog.showAlert(R.string.alertPromptTitle,
						CommTool.getText(R.string.Executescripterror),handler);
			}
		}
		return result;
	}

	public void InsertInnerHSML(Object[] params) throws Exception {

		// Takes three arguments: target element id, position ("up" inserts before existing
		// children, anything else appends), and HSML markup. The markup is parsed into a detached
		// document that shares the page URL, given the page's stylesheet, spliced into both the
		// flat node list and the element tree, and then its views are created on the main thread.
		if (params.length != 3)
			return;
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		String id = (String) params[0];
		String doc = (String) params[2];

		if (id == null || id.length() == 0 || doc == null || doc.length() == 0)
			return;
		// 根据id找到对应容器
		Element element = sourceElement.ownerDocument.getElementById(id);
		if (element == null)
			return;
		// The owner document's bound view must be an HSMLPanel; it builds views for the inserted
		// elements.
		final HSMLPanel hsmlPanel = (HSMLPanel) sourceElement.ownerDocument.bindView;
		StyledDocument childdocument = new StyledDocument(
				rendererContext);
		childdocument.url = sourceElement.ownerDocument.url;
		DefaultParserHandler parserHandler = new DefaultParserHandler(
				childdocument);
		// whiteignore is set so that whitespace-only text in the markup is handled as ignorable by
		// the parser.
		Parser parser = new Parser(doc);
		parser.whiteignore = true;
		parser.setParserHandler(parserHandler);
		parser.parse();
		int num = 0;
		// 添加所有的节点
		ArrayList<Node> nodes = childdocument.getAllNodes();
		// Styles from the current document are applied before insertion, so new nodes render with
		// the page's rules.
		sourceElement.ownerDocument
				.attachNodesStyleSheet(nodes);
		// Up mode. Each new node goes into the flat list right after the target (index+1, index+2,
		// ...). Top-level nodes become leading children of the target at positions 0, 1, ... in
		// source order. Example: top-level A and B give child indexes 0 and 1 and view positions 0
		// and 1.
		if ("up".equals(params[1])) {
			int index = sourceElement.ownerDocument
					.getNodeIndex(element);
			// Starts at -1 so the first top-level node is inserted at child position 0.
			int insertIndex = -1;

			for (final Node node : nodes) {
				num++;
				final Element el = (Element) node;
				el.ownerDocument = sourceElement.ownerDocument;
				// num is incremented first, so the first node lands at index+1, directly after the
				// target.
				sourceElement.ownerDocument.insertChild(index + num,
						el);
				// A node with no parent, or whose parent is the temporary document, was top-level
				// in the markup. Nodes with a real parent are already attached inside their parsed
				// subtree.
				if (el.parentNode == null
						|| el.parentNode instanceof StyledDocument) {
					insertIndex++;
					element.insertChild(insertIndex, el);

					final int positon = insertIndex;
					if (el.nodeType == 1) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								hsmlPanel.initDocumentView(el,
										positon);

							}
						});
					} else {
						// A non-element top-level node gives back its slot, so the next element
						// takes the same child position and view indexes stay contiguous.
						insertIndex--;
					}
				} else {
					// Nested elements get their views built with the same 9999 position value used
					// by the append path below.
					if (el.nodeType == 1) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								hsmlPanel
										.initDocumentView(el, 9999);

							}
						});
					}
				}
			}
		} else {
			// Append mode. Walks to the last descendant of the target, so new nodes follow the
			// target's entire subtree in flat order. Example: target E with children C1 and C2,
			// where C2 has child D: the walk goes E, C2, D, and new nodes go after D.
			Node childNode = element;
			while (true) {
				if (childNode.getChildNodes().size() > 0) {
					childNode = childNode.getChildNodes().get(
							childNode.getChildNodes().size() - 1);
				} else {
					break;
				}
			}
			// Index of that deepest last node. Insertion starts one past it.
			int index = sourceElement.ownerDocument
					.getNodeIndex(childNode);
			for (final Node node2 : nodes) {
				num++;
				final Element el = (Element) node2;
				el.ownerDocument = sourceElement.ownerDocument;
				sourceElement.ownerDocument.insertChild(index + num,
						el);

				// Only top-level nodes are appended to the target; deeper nodes keep their parsed
				// parents.
				if (el.parentNode == null
						|| el.parentNode instanceof StyledDocument) {
					element.appendChild(el);
				}
				if (el.nodeType == 1) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							hsmlPanel.initDocumentView(el, 9999);

						}
					});
				}
			}
		}
	}

	public void removeChild(Object[] params) {
		// Takes a parent id and a child id, in that order. Removes the child and all its
		// descendants from the document's flat node list, detaches it from the parent element, and
		// removes its view from the parent container on the main thread.
		if (params.length != 2)
			return;
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		// 找到父容器和子容器,要求是第一个参数是父容器，第二个参数是子容器，两个参数不能互换
		String id1 = (String) params[0];
		String id2 = (String) params[1];
		if (id1 == null || id1.length() == 0 || id2 == null
				|| id2.length() == 0)
			return;
		final Element parent = sourceElement.ownerDocument
				.getElementById(id1);
		final Element child = sourceElement.ownerDocument
				.getElementById(id2);
		if (parent == null || child == null)
			return;
		// Position of the child in the flat list. Its descendants follow it contiguously.
		int index = sourceElement.ownerDocument.getNodeIndex(child);
		// Counts the child plus all its descendants. Example: a child with three descendants gives
		// num 4.
		int num = child.getAllChildSize() + 1;
		for (int i = 1; i <= num; i++) {
			// Always removes at the same index, because each removal shifts the next node of the
			// subtree into that slot.
			sourceElement.ownerDocument.removeChild(index);
		}
		parent.removeChild(child);
		// The view change is posted to the main thread because built-ins are run from the
		// execution queue.
		handler.post(new Runnable() {

			@Override
			public void run() {
				// 删除容器
				if (parent.getView() instanceof Container)
					((Container) parent.getView())
							.removeComponent((Component) child.getView());
			}
		});
	}

	public void removeChildren(Object[] params) {
		// Takes one container id. Empties the container in the flat list and in the tree, then on
		// the main thread removes its components and scrolls a VScrollContainer back to the top.
		if (params.length != 1)
			return;
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		String id1 = (String) params[0];
		if (id1 == null || id1.length() == 0)
			return;
		final Element parent = sourceElement.ownerDocument
				.getElementById(id1);
		if (parent == null)
			return;
		// The container itself stays in the flat list. Its descendants start at index+1.
		int index = sourceElement.ownerDocument.getNodeIndex(parent);
		int num = parent.getAllChildSize();
		for (int i = 1; i <= num; i++) {
			// Removes at index+1 each time, because every removal pulls the next descendant into
			// that slot. Example: five descendants means five removals at index+1.
			sourceElement.ownerDocument.removeChild(index + 1);
		}
		parent.removeAllChildren();

		handler.post(new Runnable() {

			@Override
			public void run() {
				if (parent.getView() instanceof Container) {
					Container parentContainer = (Container) parent
							.getView();
					parentContainer.removeAllComponent();
					if (parentContainer instanceof VScrollContainer) {
						((VScrollContainer) parentContainer)
								.scrollTo(0, 0);
					}
				}
			}
		});
	}

	/**
	 * 隐藏输入窗口
	 * 
	 * @param element
	 */
	public void hideInput(Element element) {

		// Acts only when the element's view is attached to a window; without a window token there
		// is nothing to hide from.
		if (element != null) {
			View view = element.getView();
			if (view != null && view.getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) rendererContext
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * 检测是否可以通过 主要检测组件是否符合填写范围规则
	 * 
	 * @param element
	 * @return
	 */
	public boolean checkCanPass(Element element) {
		// Validates the document's last focused element, not the element that triggered the
		// script, by calling check() on its view according to its tag. Any failure returns false,
		// and execute then drops the whole script. No focused element, a non-element node, or an
		// unlisted tag gives true.
		boolean result = true;
		if (element != null) {
			Element subEl = element.ownerDocument
					.getLastFocusElement();
			// 检测是否有最后聚焦
			if (subEl != null && subEl.nodeType == 1) {

				String nameString = subEl.getTagName();

				// An amount field is checked only when its value attribute is non-empty, so an
				// empty amount never blocks a script.
				if (nameString.equals("amount")) {
					String valueString = subEl.getAttribute("value");
					if (valueString != null && valueString.length() > 0) {
						Amount amount = (Amount) subEl.getView();
						if (amount != null) {
							if (!amount.check()) {
								result = false;
							}
						}
					}
				} else if (nameString.equals("number")) {
					com.wellebex.mobile.ui.Number number = (com.wellebex.mobile.ui.Number) subEl
							.getView();
					if (number != null) {
						if (!number.check()) {
							result = false;
						}
					}
				} else if (nameString.equals("input")) {
					// An input whose type attribute is password has a MyPasswordInput view; any
					// other input has an Input view.
					if (subEl
							.getAttribute("type") != null
							&& "password".equals(subEl.getAttribute("type"))) {
						MyPasswordInput myPasswordInput = (MyPasswordInput) subEl
								.getView();
						if (myPasswordInput != null) {
							if (!myPasswordInput.check()) {
								result = false;
							}
						}
					} else {
						Input input = (Input) subEl.getView();
						if (input != null) {
							if (!input.check()) {
								result = false;
							}
						}
					}
				} else if (nameString.equals("password")) {
					Password password = (Password) subEl.getView();
					if (password != null) {
						if (!password.check()) {
							result = false;
						}
					}
				} else if (nameString.equals("textarea")) {
					TextArea textArea = (TextArea) subEl.getView();
					if (textArea != null) {
						if (!textArea.check()) {
							result = false;
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * 检测是否可以通过 主要检测组件是否符合填写范围规则
	 * 
	 * @param subEl
	 * @return
	 */
	public boolean checkElment(Element subEl) {
		// Applies the same per-tag check() rules as checkCanPass to a given element instead of the
		// focused one. A null element passes.
		boolean result = true;
		if (subEl == null) {
			return true;
		}
		if (subEl != null && subEl.nodeType == 1) {

			String nameString = subEl.getTagName();

			if (nameString.equals("amount")) {
				String valueString = subEl.getAttribute("value");
				if (valueString != null && valueString.length() > 0) {
					Amount amount = (Amount) subEl.getView();
					if (amount != null) {
						if (!amount.check()) {
							result = false;
						}
					}
				}
			} else if (nameString.equals("number")) {
				com.wellebex.mobile.ui.Number number = (com.wellebex.mobile.ui.Number) subEl
						.getView();
				if (number != null) {
					if (!number.check()) {
						result = false;
					}
				}
			} else if (nameString.equals("input")) {
				if (subEl.getAttribute("type") != null
						&& "password"
								.equals(subEl.getAttribute("type"))) {
					MyPasswordInput myPasswordInput = (MyPasswordInput) subEl
							.getView();
					if (myPasswordInput != null) {
						if (!myPasswordInput.check()) {
							result = false;
						}
					}
				} else {
					Input input = (Input) subEl.getView();
					if (input != null) {
						if (!input.check()) {
							result = false;
						}
					}
				}
			} else if (nameString.equals("password")) {
				Password password = (Password) subEl.getView();
				if (password != null) {
					if (!password.check()) {
						result = false;
					}
				}
			} else if (nameString.equals("textarea")) {
				TextArea textArea = (TextArea) subEl.getView();
				if (textArea != null) {
					if (!textArea.check()) {
						result = false;
					}
				}
			}
		}
		return result;
	}

	/**
	 * 重新启动
	 * 
	 * @param params
	 */
	public void Restart(Object[] params) {

		// Asks the user to confirm on the main thread. On OK it resets the stored guide flag and
		// restarts the current document in its own window; any exception in that path is ignored.
		// Cancel does nothing.
		handler.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
						rendererContext.getContext());
				alertBuilder.setCancelable(false);
				alertBuilder.setTitle(R.string.alertPromptTitle);
				alertBuilder
						.setMessage(CommTool.getText(R.string.restart));
				alertBuilder.setPositiveButton(R.string.btnOk,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									// 清空引导标志
									SharedPreferences mySharedPreferences = rendererContext
											.getContext()
											.getSharedPreferences(
													"mySharedPreferences",
													Activity.MODE_PRIVATE);
									// Reads the flag (default 1) into ActivityStore before
									// overwriting it with 0, so the app keeps the previous value
									// for this run.
									ActivityStore.guideFlag = mySharedPreferences
											.getInt("guideflag", 1);
									SharedPreferences.Editor editor = mySharedPreferences
											.edit();
									editor.putInt("guideflag", 0);
									editor.commit();
									// Uses the URL of the document that triggered the script.
									// sendPara is zeroed before the restart.
									URI documentURI = sourceElement.ownerDocument.url;
									rendererContext.sendPara = 0;
									rendererContext.Restart(documentURI, "self");
								} catch (Exception e) {
								}
							}
						});
				alertBuilder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				alertBuilder.create().show();

			}
		});

	}

	/**
	 * 分享
	 * 
	 * @param params
	 */
	public void Share(final Object[] params) {

		// Takes share text and a callback Function. The arguments are not evaluated here, so
		// params[0] must already be a string and params[1] must be a Function for the weibo entry
		// to run anything.
		if (params.length != 2)
			return;
		handler.post(new Runnable() {
			@Override
			public void run() {
				View view = LayoutInflater
						.from(rendererContext.getContext()).inflate(
								R.layout.share_layout, null);
				AlertDialog.Builder mBuilder = new AlertDialog.Builder(
						rendererContext.getContext());
				mBuilder.setView(view);
				final AlertDialog mAlertDialog = mBuilder.create();
				TextView weixin_txt = (TextView) view
						.findViewById(R.id.share_weixin_txt);
				TextView weibo_txt = (TextView) view
						.findViewById(R.id.share_weibo_txt);
				TextView cancel_txt = (TextView) view
						.findViewById(R.id.share_cancel_txt);

				// Gravity is set before show() so the sheet appears at the bottom of the screen.
				mAlertDialog.getWindow().setGravity(Gravity.BOTTOM);
				mAlertDialog.show();

				// The single listener tells the entries apart by view id in onClick.
				ShareDialogClick mClick = new ShareDialogClick(params[1],
						mAlertDialog, (String) params[0]);

				weixin_txt.setOnClickListener(mClick);

				cancel_txt.setOnClickListener(mClick);
				weibo_txt.setOnClickListener(mClick);

			}
		});
	}

	// 分享对话框按钮点击监听
	class ShareDialogClick implements View.OnClickListener {

		/**
		 * Dismissed by the weibo and cancel entries.
		 */
		AlertDialog dialog;

		String content;

		Object param;

		public ShareDialogClick(Object param, AlertDialog dialog,
				String content) {
			this.dialog = dialog;
			this.content = content;
			this.param = param;
		}

		@Override
		public void onClick(View v) {
			// The weibo entry runs the stored callback and then closes the dialog; cancel only
			// closes it. Other ids fall through to default and do nothing.
			switch (v.getId()) {
			case R.id.share_weibo_txt:
				if (param != null && param instanceof Function) {
					executeFunction((Function) param);
				}
				dialog.dismiss();
				break;
			case R.id.share_cancel_txt:
				dialog.dismiss();
				break;

			default:
				break;
			}
		}

	}

	/**
	 * 振动
	 * 
	 * @param params
	 */
	public void Vibration(Object[] params) {
		((Vibrator) rendererContext.getContext().getSystemService(
				Context.VIBRATOR_SERVICE)).vibrate(1000L);

	}

	/**
	 * 弹出提示框
	 * 
	 * @param params
	 */
	public void Alert(Object[] params) {

		// Shows one evaluated string in the info dialog. Any other argument count is ignored.
		if (params.length != 1)
			return;
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		WellebexInfoDialog.showAlert(R.string.alertPromptTitle, (String) params[0],handler);

	}

	/**
	 * 刷新页面
	 * 
	 * @param params
	 */
	public void Reload(Object[] params) {
		// Reloads through the renderer context, passing the triggering element so it knows which
		// page to refresh.
		rendererContext.reload(sourceElement);
	}

	/**
	 * 修改主题色
	 * 
	 * @param params
	 */
	public void SetHue(Object[] params) {
		// Takes one colour string. Stores it as the app hue both in memory and in preferences,
		// retints every element's background and nine-patch images in place, and then reloads the
		// page.
		if (params.length != 1)
			return;
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		String color = (String) params[0];
		// Values of two or more characters are accepted; for example, #f00 passes while an empty
		// string or a lone # is ignored.
		if (color != null && color.length() > 1) {
			ActivityStore.huecolor = color;
			SharedPreferences.Editor edit = ActivityStore.preference
					.edit();
			edit.putString("huecolor", color);
			edit.commit();

			// 修改背景图片色调
			ArrayList<Node> nodes = sourceElement.ownerDocument
					.getAllNodes();
			// Only element nodes whose view is a Component have a render state to retint.
			for (Node node : nodes) {
				Element el = (Element) node;
				if (el.getNodeType() == 1) {
					if (el.getView() instanceof Component) {
						RenderState renderState = el.getRenderState();

						if (renderState.getBackground() != null
								&& renderState.getBackground().image != null) {
							ColorUtil.changeHue(renderState.getBackground().image,
									color);
						}
						if (renderState.getBackground9() != null
								&& renderState.getBackground9().image != null) {
							ColorUtil.changeHue(renderState.getBackground9().image,
									color);
						}
					}
				}
			}
			// 重新加载页面
			Reload(new Object[0]);
		}
	}

	/**
	 * 加载备份页面
	 * 
	 * @param params
	 */
	public void loadAF(Object[] params) throws Exception {
		// Takes a URL and an optional method. It acts only when the root hsml element has an af
		// attribute reading true (Boolean.valueOf, case-insensitive). Otherwise it does nothing.
		if (params.length != 2 && params.length != 1)
			return;
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		String url = (String) params[0];
		if (url == null || url.length() == 0)
			return;
		String method = "";
		if (params.length == 2) {
			method = (String) params[1];
		}
		// A malformed URL throws here; executeFunction catches it and shows the script error.
		URI uri = new URI(url);
		//如果af属性为true
		if (Boolean.valueOf(sourceElement.ownerDocument
				.getFirstElementByTagName("hsml").getAttribute(
						"af"))) {
			// Relative URLs are resolved against the page. Example: b.hsml on a page at
			// /app/a.hsml resolves to /app/b.hsml.
			uri = sourceElement.ownerDocument.url.resolve(uri);

			// Any non-blank method selects mode 1, and the method is passed along; otherwise mode
			// 0.
			if (method.trim().length() > 0) {
				rendererContext.LoadAf(sourceElement, uri, 1, method);
			} else {
				rendererContext.LoadAf(sourceElement, uri, 0, method);

			}
		}
	}

	/**
	 * 页面打开
	 * 
	 * @param params
	 */
	public void Open(Object[] params) throws Exception {
		// Opens one evaluated URL through the renderer context, relative to the triggering
		// element. An empty URL is ignored.
		if (params.length != 1)
			return;
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		String uri = (String) params[0];
		if (uri == null || uri.length() == 0)
			return;
		rendererContext.open(sourceElement, new URI(uri));
	}

	/**
	 * 页面关闭
	 * 
	 * @param params
	 */
	public void Close(Object[] params) {
		// Closes the window or panel that holds the triggering element.
		rendererContext.close(sourceElement);
	}

	/**
	 * 返回上一页面或主页面
	 * 
	 * @param params
	 */
	public void Back(Object[] params) {
		// Does not navigate itself. It sends message code 14 to the activity's handler with the
		// triggering element and the one or two evaluated arguments, and that handler carries out
		// the back action.
		if (params.length != 1 && params.length != 2)
			return;
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		Message msg = new Message();
		msg.what = 14;
		msg.obj = new Object[] { sourceElement, params };
		Base.activity.mEHandler.sendMessage(msg);
	}

	/**
	 * 显示左侧菜单
	 * 
	 * @param params
	 */
	public void callLeftMenu(Object[] params) {
		// Debounced: calls within 1000 ms of the previous left or right menu call are dropped. On
		// the main thread the menu view is added at index 0 of the root panel, then slid in.
		// Nothing happens when either view is missing.
		long now = System.currentTimeMillis();
		if (now - lastMenuCallTime > 1000) {
			lastMenuCallTime = now;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (Base.rendererContext.rootPanel != null
							&& Base.rendererContext.rootPanel.leftMenu != null) {
						Base.rendererContext.rootPanel.addView(
								Base.rendererContext.rootPanel.leftMenu, 0);
						Base.rendererContext.rootPanel.comeinFromLeft();
					}
				}
			});
		}
	}

	/**
	 * 显示右侧菜单
	 * 
	 * @param params
	 */
	public void callRightMenu(Object[] params) {
		// Same one-second debounce and shared timestamp as callLeftMenu, using the right menu and
		// the slide-in from the right.
		long now = System.currentTimeMillis();
		if (now - lastMenuCallTime > 1000) {
			lastMenuCallTime = now;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (Base.rendererContext.rootPanel != null
							&& Base.rendererContext.rootPanel.rightMenu != null) {
						Base.rendererContext.rootPanel.addView(
								Base.rendererContext.rootPanel.rightMenu, 0);
						Base.rendererContext.rootPanel.comeinFromRight();
					}
				}
			});
		}
	}

	/**
	 * 页面跳转
	 */
	public void Goto(Object[] params) throws Exception {
		// Takes one to three arguments: URL, then target, then a third value for the post form of
		// linkClicked.
		if (params.length == 0 || params.length > 3)
			return;
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		String url = (String) params[0];

		// Spaces are encoded before the URI is built, because java.net.URI rejects raw spaces.
		// Example: my page.hsml becomes my%20page.hsml.
		url = url.replaceAll(" ", "%20");

		if (url == null || url.length() <= 0)
			return;
		// One argument opens in the current window ("self"). Two pass the target. Three call the
		// post overload with an empty list of name-value pairs.
		if (params.length == 1) {
			rendererContext
					.linkClicked(sourceElement, new URI(url), "self");
		} else if (params.length == 2) {
			rendererContext.linkClicked(sourceElement, new URI(url),
					(String) params[1]);
		} else {
			// 支持post
			rendererContext.linkClicked(sourceElement, new URI(url),
					(String) params[1], (String) params[2],
					new NameValuePair[] {});
		}

	}

	/**
	 * 表单提交
	 * 
	 * @param params
	 */
	public void Submit(Object[] params) throws Exception {
		// Takes a form id and an optional "true"/"false" flag to close the current window. It
		// collects every field in the form into a name-to-value map, encrypting passwords and
		// marked fields, optionally adds an "S" signature, and posts the map to the form's action
		// URL.
		if (params.length != 1 && params.length != 2)
			return;
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		String id = (String) params[0];

		if (id == null || id.length() <= 0)
			return;
		// Only an element named form qualifies; any other id silently ends the submit.
		Element form = sourceElement.ownerDocument.getElementById(id);

		if (form == null || !form.nodeName.equals("form"))
			return;
		// 表单提交前事件
		form.onsubmit();
		// onsubmit has already run, so a form without an action still fires its pre-submit
		// handler.
		String action = form.getAttribute("action");
		if (action == null || action.length() <= 0)
			return;
		// 查找表单域内部所有节点
		List<Element> list = form.getElementsInForm();

		// 循环查找subel节点，判断属性统一加密或者md5
		HashMap<String, String> paramPair = new HashMap<String, String>();
		// Accumulates "&name=value" for every field after encryption; it feeds the MD5 signature
		// below.
		StringBuffer md5 = new StringBuffer();
		Iterator<Element> itr = list.iterator();
		while (itr.hasNext()) {
			final Element subel1 = itr.next();
			String name = subel1.getAttribute("name");
			String value = subel1.getAttribute("value");
			// For input type=password the text is read from the EditText itself rather than from
			// the value attribute. It is then optionally RSA-encrypted and always 3DES-encrypted
			// with the device key, session key and random key.
			if ("input".equals(subel1.getTagName())) {

				// 判断是否是加密的
				if ("password".equals(subel1
						.getAttribute("type"))) {
					value = ((EditText) subel1.getView()).getText().toString();

					if (value != null && value.trim().length() >= 1) {
						// RSA is used only when ActivityStore names an implementation class. Any
						// failure in this block is only logged, and 3DES then gets the value as it
						// was before.
						if (ActivityStore.loginPwdrsa != null
								&& 0 < ActivityStore.loginPwdrsa.length()) {
							try {
								// The named class must expose a public (String, String)
								// constructor and implement RSAInterface.
								Class<?> cla = getClass().getClassLoader()
										.loadClass(ActivityStore.loginPwdrsa);// 类名在构造函数那里有定义，new的时候一定要带包名
								Constructor<?> constructor = cla.getConstructor(String.class,
										String.class);

								// Modulus and exponent attributes on the field override the
								// built-in key resources. Both must be non-empty for the override
								// to apply.
								String rsam = subel1.getAttribute("modulus");
								String rsae = subel1.getAttribute("exponent");
								RSAInterface rsa = null;
								if (rsam != null && rsae != null
										&& 0 < rsam.length()
										&& 0 < rsae.length()) {
									rsa = (RSAInterface) constructor
											.newInstance(rsam, rsae);

									value = rsa.encrypt(value);
								} else {
									rsa = (RSAInterface) constructor
											.newInstance(
													rendererContext
															.getContext()
															.getResources()
															.getString(
																	R.string.loginpwdmodulus),
													rendererContext
															.getContext()
															.getResources()
															.getString(
																	R.string.loginpwdpublicExponent));
									value = rsa.encrypt(value);

								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Runs for every non-blank password, whether or not RSA ran first.
						value = Encrypt3Des.encrypt3DesEncode(value,
								sourceElement.ownerDocument
										.getRendererContext().getNetClient()
										.getProcessor().getDeviceKey(),
								RequestProcessor.Sessionkey,
								RequestProcessor.RandomKey);
					}
				}
			} else if ("password".equals(subel1
					.getNodeName())) {

				// The dedicated password tag follows the same RSA then 3DES path, but with the
				// trade-password class name and key resources.
				value = ((EditText) subel1.getView()).getText()
						.toString();
				if (value != null && value.trim().length() >= 1) {
					if (ActivityStore.tradePwdrsa != null
							&& 0 < ActivityStore.tradePwdrsa.length()) {
						try {
							Class<?> cla = getClass().getClassLoader()
									.loadClass(ActivityStore.tradePwdrsa);// 类名在构造函数那里有定义，new的时候一定要带包名
							Constructor<?> constructor = cla.getConstructor(String.class,
									String.class);

							String rsam = subel1.getAttribute("modulus");
							String rsae = subel1.getAttribute("exponent");
							RSAInterface rsa = null;
							if (rsam != null && rsae != null
									&& 0 < rsam.length() && 0 < rsae.length()) {
								rsa = (RSAInterface) constructor
										.newInstance(rsam, rsae);

								value = rsa.encrypt(value);

							} else {

								rsa = (RSAInterface) constructor
										.newInstance(
												rendererContext
														.getContext()
														.getResources()
														.getString(
																R.string.tradepwdmodulus),
												rendererContext
														.getContext()
														.getResources()
														.getString(
																R.string.tradepwdpublicExponent));
								value = rsa.encrypt(value);

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					value = Encrypt3Des.encrypt3DesEncode(value,
							sourceElement.ownerDocument.getRendererContext()
									.getNetClient().getProcessor()
									.getDeviceKey(),
							RequestProcessor.Sessionkey,
							RequestProcessor.RandomKey);
				}
			} else if (subel1.getNodeName().equals("xselect")) {
				// An xselect contributes the characters chosen in its view instead of an
				// attribute.
				XSelect se = (XSelect) subel1.getView();
				value = se.getXSelectChars();
			} else if (subel1.getNodeName().equals("embed")) {
				// A gesture lock contributes its 3DES-encrypted key. An empty key aborts the whole
				// submit with no message.
				if (subel1.getView() instanceof GestureLockView) {
					String key = ((GestureLockView) subel1.getView()).getKey();
					if (key == null || key.equals("")) {
						return;
					}
					value = Encrypt3Des.encrypt3DesEncode(key,
							sourceElement.ownerDocument.getRendererContext()
									.getNetClient().getProcessor()
									.getDeviceKey(),
							RequestProcessor.Sessionkey,
							RequestProcessor.RandomKey);
				}
			}

			// 判断是否必填
			if (Boolean.valueOf(subel1.getAttribute("required"))) {
				// A required field with an empty value posts its error tip to the main thread and
				// aborts. Fields already processed are discarded and nothing is sent.
				if (value == null || value.length() < 1) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							showRequiredErrInfo(subel1);
						}
					});
					return;
				}
			}

			// Null values are sent as empty strings and are never encrypted by the encrypt
			// attribute.
			if (value == null) {
				value = "";
			}
			// 是否加密
			if (value.length() > 0
					&& Boolean.valueOf(subel1
							.getAttribute("encrypt"))) {
				// Applied on top of any password encryption, so a password field that also has
				// encrypt="true" is 3DES-encrypted twice.
				value = Encrypt3Des.encrypt3DesEncode(value,
						sourceElement.ownerDocument.getRendererContext()
								.getNetClient().getProcessor().getDeviceKey(),
						RequestProcessor.Sessionkey,
						RequestProcessor.RandomKey);
			}
			// With duplicate names the map keeps the last value, while the signature string
			// includes every occurrence.
			md5.append("&" + name + "=" + value);
			paramPair.put(name, value);
		}

		list.clear();

		// A form without a method attribute is submitted as post.
		String method = form.getAttribute("method");
		if (method == null)
			method = "post";

		// 是否MD5
		if (ActivityStore.md5open) {

			// Drops the leading ampersand, so "&a=1&b=2" becomes "a=1&b=2". That text is
			// 3DES-encrypted, hashed with MD5 and sent as parameter S.
			String md5string = md5.toString();
			if (md5.length() > 1) {
				md5string = md5.substring(1);
			}
			// 加密
			if (md5string == null || md5string.length() < 1) {
				// A form with no fields signs an empty string.
				md5string = "";
			} else {
				md5string = Encrypt3Des.encrypt3DesEncode(md5string, 
						sourceElement.ownerDocument.getRendererContext()
								.getNetClient().getProcessor().getDeviceKey(),
						RequestProcessor.Sessionkey,
						RequestProcessor.RandomKey);
			}
			String md5String = MD5.getMD5Str(md5string);
			paramPair.put("S", md5String);
		}

		boolean closeCurrWindow = false;
		// Only exactly "true" (any case) closes the current window after submission.
		if (2 == params.length) {
			closeCurrWindow = Boolean.parseBoolean((String) params[1]);
		}

		rendererContext.submitForm(sourceElement, new URI(action), method,
				paramPair, closeCurrWindow);
	}

	/**
	 * Uses the element's tip attribute, or the default required-field message. For an amount field
	 * the tip is anchored to its inner input view.
	 */
	public void showRequiredErrInfo(Element element) {
		String nameString = element.getTagName();
		String info = element
				.getAttribute("tip");
		if (info == null || info.length() == 0) {
			info = CommTool.getText(R.string.requiredErrorMsg);
		}
		if (nameString.equals("amount")) {
			Amount amount = (Amount) element.getView();
			WellebexInfoDialog.showErrorInfo(element, info, amount.getInput());
		} else {
			WellebexInfoDialog.showErrorInfo(element, info, element.getView());
		}
	}

	/**
	 * 获取编辑框焦点
	 * 
	 * @param params
	 */
	public void Focus(Object[] params) {
		// Focuses one element by id. The work is posted to that view's own queue because focus
		// must change on the UI thread.
		if (params.length != 1)
			return;
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		String id = (String) params[0];
		if (id == null || id.length() == 0)
			return;
		Element idElement = sourceElement.ownerDocument.getElementById(id);
		if (idElement == null || idElement.getView() == null)
			return;
		final View view = idElement.getView();
		view.post(new Runnable() {
			@Override
			public void run() {
				view.requestFocus();
				view.requestFocusFromTouch();
				// For text fields the caret is placed after the last character, so typing
				// continues the existing value.
				if (view instanceof EditText) {
					EditText et = (EditText) view;
					if (et.getText() != null){
						Selection.setSelection(et.getText(), et.getText()
								.length());
					}
				}
			}
		});
	}

	/**
	 * 验证正则表达式
	 */
	public String Regex(Object[] params) {
		// Returns the strings "true" or "false", which If compares. matches() requires the whole
		// input to match: \d+ gives true for 123 but false for 12a. An invalid pattern gives
		// false.
		if (params.length != 2)
			return "false";
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		String regex = (String) params[0];
		String input = (String) params[1];
		if (null != regex) {
			try {
				Pattern pattern = Pattern.compile(regex);
				Matcher m = pattern.matcher(input);
				if (m.matches()) {
					return "true";
				}
			} catch (PatternSyntaxException e) {

			}
		}
		return "false";
	}

	/**
	 * 清空表单
	 * 
	 * @param params
	 */
	public void Reset(Object[] params) throws Exception {
		// Clears every field in the form by id according to its type. Password, xselect and
		// plain-attribute fields are redrawn; select, segment, slider, number, amount and input
		// are cleared through their views; hidden fields keep their values; a switch is set to
		// "0".
		if (params.length != 1)
			return;
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		String id = (String) params[0];
		if (id == null || id.length() == 0)
			return;
		Element form = sourceElement.ownerDocument.getElementById(id);
		if (form == null || !form.nodeName.equals("form"))
			return;
		// The collected list is emptied at the end, once the loop is done with it.
		List<Element> list = form.getElementsInForm();
		Iterator<Element> itr = list.iterator();
		Element subel;
		while (itr.hasNext()) {
			subel = itr.next();
			if (subel.getNodeName().equals("password")) {
				Password pv = (Password) subel.getView();
				pv.clear();
				subel.updateView();
			} else if (subel.getNodeName().equals("xselect")) {
				XSelect se = (XSelect) subel.getView();
				se.clear();
				subel.updateView();
			} else if (subel.getNodeName().equals("select")) {
				Select se = (Select) subel.getView();
				se.clear();
			} else if (subel.getNodeName().equals("segment")) {
				Segment se = (Segment) subel.getView();
				se.clear();
			} else if (subel.getNodeName().equals("hidden")) {
				continue;
			} else if (subel.getNodeName().equals("switch")) {
				// A switch is reset by setting its value attribute to 0 and redrawing.
				subel.setAttribute("value", "0");
				subel.updateView();
			} else if (subel.getNodeName().equals("slider")) {
				Slider se = (Slider) subel.getView();
				se.clear();
			} else {
				String nameString = subel.getTagName();
				if (nameString.equals("number")) {
					com.wellebex.mobile.ui.Number number = (com.wellebex.mobile.ui.Number) subel
							.getView();
					number.clear();
					subel.setAttribute("value", "");
				} else if (nameString.equals("amount")) {
					Amount number = (Amount) subel
							.getView();
					number.clear();
					subel.setAttribute("value", "");
				} else if (nameString.equals("input")) {
					if (subel.getAttribute("type") != null
							&& "password".equals(subel
									.getAttribute("type"))) {

						MyPasswordInput myPasswordInput = (MyPasswordInput) subel
								.getView();
						myPasswordInput.clear();

					} else {
						Input input = (Input) subel.getView();
						input.clear();

					}
				} else {
					subel.setAttribute("value", "");
					subel.updateView();
				}
			}
		}
		list.clear();
	}

	/**
	 * 设置组件的setValue值
	 * 
	 * @param params
	 */
	public void SetValue(Object[] params) {
		// Writes the evaluated second argument into the value attribute of the element with that
		// id and refreshes its view. A missing element is ignored.
		if (params.length != 2)
			return;
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		String id = (String) params[0];
		if (id == null || id.length() == 0)
			return;
		Element element = sourceElement.ownerDocument.getElementById(id);
		if (element != null) {
			element.setAttribute("value", (String) params[1]);
			element.updateView();
		}
	}
	/**
	 *数量组件  加减操作   min  max  step
	 * @param params
	 */
	public void getAmount(Object[] params){
		// Takes an id, an operator ("+" or "-") and an integer step. It adds or subtracts the step
		// within the element's max and min attributes. When the limit would be crossed, the value
		// is kept and a toast names the limit. Parse failures are caught and only logged.
		try{
			if(params.length!=3)
				return;
			for(int i =0;i<params.length;i++){
				if(params[i] instanceof Function){
					params[i] = executeFunction((Function)params[i]);
				}
			}
			String id = (String)params[0];
			String operator = (String)params[1];
			final int step = Integer.parseInt((String)params[2]);
			if (id == null || id.length() == 0)
				return;
			final Element element =sourceElement.ownerDocument.getElementById(id);
			// The current value must be an integer string, or the outer catch ends the call.
			int oriValue = Integer.parseInt(element.getAttribute("value"));//获取原始值
			if (element !=null) {
				// Without a max attribute the cap is Integer.MAX_VALUE. Example: value 8, max 10,
				// step 3 gives 11 > 10, so 8 is kept and the max toast is shown.
				if ("+".equals(operator)){
					int maxValue = Integer.MAX_VALUE;//定义最大值; without a max there is no cap
					String maxString = element.getAttribute("max");
					if(maxString!=null && !"".equals(maxString)){
						maxValue = Integer.parseInt(maxString);
					}
					if (oriValue+step<=maxValue){
						element.setAttribute("value",new StringBuilder(String.valueOf(oriValue + step)).toString());//没有超出最大值
					}else if(oriValue+step >maxValue){
						element.setAttribute("value",new StringBuilder(String.valueOf(oriValue)).toString());//超出了按原始值
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(rendererContext.getContext(),"不能超过最大值"+element.getAttribute("max"),Toast.LENGTH_SHORT).show();
							}
						});
					}
				}else if("-".equals(operator)){
					// Without a min attribute the floor is 0. Example: value 2, step 5 gives -3 <
					// 0, so 2 is kept and the min toast is shown.
					int minValue = 0;
					String minString = element.getAttribute("min");
					if(minString!=null && !"".equals(minString)){
						minValue = Integer.parseInt(minString);
					}
					if (oriValue-step>=minValue){
						element.setAttribute("value",new StringBuilder(String.valueOf(oriValue - step)).toString());
					}else if(oriValue-step <minValue){
						element.setAttribute("value",new StringBuilder(String.valueOf(oriValue)).toString());
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(rendererContext.getContext(),"不能小于最小值"+element.getAttribute("min"),Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
				element.updateView();
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 获取文本域值
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public String GetValue(Object[] params) throws Exception {
		// Returns the value attribute of an element by id, or "" when the id, the element or its
		// value is missing. An optional second argument names a charset for URL encoding.
		if (params.length != 1 && params.length != 2)
			return "";
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		String id = (String) params[0];
		if (id == null || id.length() == 0)
			return "";
		Element element = sourceElement.ownerDocument.getElementById(id);
		String value = "";
		if (element != null) {

			value = element.getAttribute("value");
			if (null == value) {
				return "";
			}
			// Example: value "a b" with charset UTF-8 becomes "a+b". An unsupported charset
			// throws, and executeFunction turns that into null.
			if (2 == params.length && params[1] != null) {
				String code = (String) params[1];
				if (code.length() > 0) {
					value = URLEncoder.encode(value, code);
				}
			}
		}
		return value;
	}

	/**
	 * 字符串拼接
	 * @param params
	 * @return
	 */
	public String strCat(Object[] params) {
		// Joins all evaluated arguments into one string with no separator. No arguments give "".
		if (params.length >= 1) {
			for (int i = 0; i < params.length; i++) {
				if (params[i] instanceof Function) {
					params[i] = executeFunction((Function) params[i]);
				}
			}
			StringBuffer buffer = new StringBuffer();
			for (Object param : params) {
				// Each argument is cast to String. StringBuffer appends a null one as the text
				// "null".
				buffer.append((String) param);
			}
			String result = buffer.toString();
			if (result == null) {
				result = "";
			}
			return result;
		} else {
			return "";
		}
	}

	public void Confirm(Object[] params) {
		// Takes a message and two script strings. OK runs the first script and Cancel the second,
		// each through execute with the triggering element as it stands at click time.
		if (params.length != 3)
			return;
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		final String mess = (String) params[0];
		final String left = (String) params[1];
		final String right = (String) params[2];

		handler.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(
						rendererContext.getContext());
				confirmBuilder.setTitle(R.string.alertPromptTitle);
				confirmBuilder.setMessage(mess);
				confirmBuilder.setCancelable(false);
				confirmBuilder.setPositiveButton(R.string.btnOk,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								execute(sourceElement, left);

							}
						});
				confirmBuilder.setNegativeButton(R.string.btnCancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								execute(sourceElement, right);
							}
						});
				confirmBuilder.create().show();
			}
		});
	}

	/**
	 * 设置属性
	 * 
	 * @param params
	 */
	public void SetAttribute(Object[] params) {
		// Takes an id, an attribute name and a value. Sets the attribute and refreshes the view,
		// with special handling for image sources and the disable flag.
		if (params.length != 3)
			return;
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		String id = (String) params[0];
		String name = (String) params[1];
		if (id == null || id.length() == 0 || name == null
				|| name.length() == 0)
			return;
		Element element = sourceElement.ownerDocument.getElementById(id);
		if (element == null)
			return;
		String attrValue = (String) params[2];
		// Non-empty values are never written into a password tag's value; only clearing it is
		// allowed.
		if (element.getTagName() != null
				&& element.getTagName().equalsIgnoreCase("password")
				&& "value".equals(name)
				&& attrValue != null && attrValue.length() > 0) {
			return;
		}
		// The same rule applies to inputs whose type is password.
		if (element.getTagName() != null
				&& element.getTagName().equalsIgnoreCase("input")
				&& "password".equals(element
						.getAttribute("type"))
				&& "value".equals(name)
				&& attrValue != null && attrValue.length() > 0) {
			return;
		}

		element.setAttribute(name, attrValue);
		// Changing an image source also starts a cache-bypassing load of the new URI. Load errors
		// are ignored.
		if ("img".equals(element.getTagName())
				&& ("src".equals(name))
				&& attrValue.length() > 0){
			try {
				element.ownerDocument
						.getRendererContext().loadNoCacheImage(new URI(attrValue),
								(ImageElement) element);
			} catch (Exception e) {
			}
		} else if ("disable".equals(name)) {
			// disable="true" calls ondisable. Any other value only clears the flag, and the view
			// is refreshed after either.
			if ("true".equals(attrValue)) {
				element.ondisable();
			} else {
				element.disable = false;
			}
		}
		element.updateView();
	}

	/**
	 * 获取属性
	 * 
	 * @param params
	 */
	public String GetAttribute(Object[] params) {
		// Returns an attribute of an element by id, or "" when the id, name, element or attribute
		// is missing.
		if (params.length != 2)
			return "";
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		String id = (String) params[0];
		String name = (String) params[1];
		if (id == null || id.length() == 0 || name == null
				|| name.length() == 0)
			return "";
		Element element = sourceElement.ownerDocument.getElementById(id);
		String value = "";
		if (element != null) {
			value = element.getAttribute((String) params[1]);
			if (value == null) {
				return "";
			}
		}
		return value;
	}

	/**
	 * 设置CSS
	 * 
	 * @param params
	 */
	public void SetCss(Object[] params) throws Exception {
		// With no arguments it switches to the next stylesheet in ActivityStore's cycle. With one
		// argument it applies that path. The path is stored in memory and in preferences, the
		// cycle counter is updated, and the stylesheet is loaded into the current document.
		String path = null;
		if (null == params || 0 == params.length) {
			// 自动循环换肤
			path = ActivityStore.getNextCss();
			// The literal string "null" from the cycle means there is no next stylesheet.
			if ("null".equals(path)) {
				return;
			}
		} else if (params.length == 1) {
			// 制定换肤
			for (int i = 0; i < params.length; i++) {
				if (params[i] instanceof Function) {
					params[i] = executeFunction((Function) params[i]);
				}
			}
			path = (String) params[0];
		} else {
			return;
		}

		if (path == null || path.length() == 0)
			return;
		URI csspathUri = new URI(path);
		// 更新值,修改并存储csspath
		ActivityStore.csspath = path;
		// Persisted before the stylesheet loads, so the choice survives even if loading fails
		// later.
		SharedPreferences.Editor edit = ActivityStore.preference.edit();
		edit.putString("csspath", path);
		edit.commit();
		ActivityStore.setCssNum();
		// 加载CSS
		rendererContext.setCss(csspathUri, sourceElement.ownerDocument);
	}

	/**
	 * 设置CSS样式的值
	 * 
	 * @param params
	 */
	public void SetStyle(Object[] params) {
		// Takes an id, a property name and a value, and writes them into the element's inline
		// style. A new inline property set is created when the element has none.
		if (params.length != 3)
			return;
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		Element element = sourceElement.ownerDocument
				.getElementById((String) params[0]);
		if (element != null) {

			// Inline properties are separate from the computed ones that GetStyle reads.
			CSSProperties properties = element.getInlineCSSProperties();
			if (properties != null) {

				properties.setPropertyValue((String) params[1],
						(String) params[2]);
			} else {
				CSSProperties tproperties = new CSSProperties();
				tproperties.setPropertyValue((String) params[1],
						(String) params[2]);
				element.setInlineCSSProperties(tproperties);

			}
			element.updateView();
		}
	}

	/**
	 * 获取CSS样式的值
	 * 
	 * @param params
	 *            <p>
	 *            第一个参数 id 第二个参数 name
	 */
	public String GetStyle(Object[] params) {
		// Reads the element's computed style, not its inline one, so values from stylesheets are
		// visible. Missing pieces give "".
		if (params.length != 2)
			return "";
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		String id = (String) params[0];
		String name = (String) params[1];
		if (id == null || id.length() == 0 || name == null
				|| name.length() == 0)
			return "";
		Element element = sourceElement.ownerDocument.getElementById(id);
		String vaule = "";
		if (element != null) {
			CSSProperties properties = element.getCSSProperties();
			if (properties != null) {// 防止无样式表
				vaule = properties.getPropertyValue(name);
				if (vaule == null) {
					return "";
				}
				return vaule;
			} else {
				return vaule;
			}
		} else {
			return vaule;
		}
	}

	/**
	 * 计算X的y次幂
	 * 
	 * @param params
	 *            <p>
	 *            第一个参数x 第二个参数y
	 */
	public String Pow(Object[] params) {
		// Raises the first argument to the power of the second, as doubles. Empty or non-numeric
		// input gives "0".
		if (params.length != 2) {
			return "0";
		}
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		String first = (String) params[0];
		String second = (String) params[1];
		if (first == null || first.length() == 0 || second == null
				|| second.length() == 0) {
			return "0";
		}
		try {
			Double value = Math.pow(Double.valueOf(first),
					Double.valueOf(second));
			// The default number format rounds to at most three fraction digits and grouping is
			// off. Example: Pow(2, 0.5) gives 1.414 and Pow(10, 6) gives 1000000.
			NumberFormat numberFormat = NumberFormat.getInstance();
			numberFormat.setGroupingUsed(false);
			return numberFormat.format(value);
		} catch (Exception e) {
			return "0";
		}
	}

	/**
	 * 生成随机数
	 * 
	 * @param params
	 *            <p>
	 *            第一个参数 起始值 第二个参数 结束值 第三个参数 排除的数值（逗号分隔，可选）
	 */
	public String random(Object[] params) {
		// Takes an inclusive start and end, plus an optional comma-separated list of values to
		// exclude. Negative bounds, start > end, or bad numbers give "0".
		if (params.length != 2 && params.length != 3) {
			return "0";
		}
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		String start = (String) params[0];
		String end = (String) params[1];
		if (start == null || start.length() == 0 || end == null
				|| end.length() == 0) {
			return "0";
		}
		try {
			// Bounds are truncated toward zero, so 3.9 becomes 3.
			int startNum = (int) Double.parseDouble(start);
			int endNum = (int) Double.parseDouble(end);
			if (startNum < 0 || endNum < 0 || startNum > endNum) {
				return "0";
			}
			// Example: random(1, 5, "2,4") picks uniformly from 1, 3 and 5. When every value is
			// excluded the result is "0".
			if (params.length != 2 && params[2] != null
					&& ((String) params[2]).length() != 0) {
				ArrayList<Integer> randomList = new ArrayList<Integer>();
				ArrayList<String> noincludeList = new ArrayList<String>();
				String[] noInclude = ((String) params[2]).split(",");
				for (String tem : noInclude) {
					noincludeList.add(tem);
				}
				// 可选的数值列表
				for (int i = startNum; i <= endNum; i++) {
					// Exclusions are compared as text, so "02" does not exclude 2.
					if (!noincludeList.contains(String.valueOf(i))) {
						randomList.add(Integer.valueOf(i));
					}
				}
				if (randomList.size() == 0) {
					noincludeList.clear();
					return "0";
				}
				Random random = new Random();
				String s = String.valueOf(randomList.get(random
						.nextInt(randomList.size())));
				randomList.clear();
				noincludeList.clear();
				noInclude = null;
				return s;
			}
			if (startNum == endNum) {
				return String.valueOf(startNum);
			}
			Random random = new Random();
			// nextInt(end-start+1) covers 0 to end-start, so the result spans start to end
			// inclusive. Example: 3 to 5 gives 3, 4 or 5.
			int result = random.nextInt(endNum - startNum + 1) + startNum;
			return String.valueOf(result);
		} catch (Exception e) {
			return "0";
		}
	}

	/**
	 * 判断是否相等
	 * 
	 * @param params
	 */
	public String Equal(Object[] params) {
		// Compares the two evaluated arguments as exact strings and returns "true" or "false". A
		// null on either side gives "false".
		if (params.length != 2)
			return "false";
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		if (params[0] == null || params[1] == null) {
			return "false";
		}
		// No numeric conversion takes place, so "1.0" and "1" are not equal.
		if (((String) params[0]).equals(params[1])) {
			return "true";
		} else {
			return "false";
		}
	}

	/**
	 * 极客运算+ 第一个参数 第二个参数
	 * 
	 * @param params
	 *            <p>
	 */
	public String Plus(Object[] params) {
		// Adds two numeric strings as doubles and formats the sum with at most three fraction
		// digits. Example: 0.1 plus 0.2 gives 0.3. Any bad input gives "0".
		if (params.length != 2) {
			return "0";
		}
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		String value1 = (String) params[0];
		String value2 = (String) params[1];
		try {
			Double value = Double.valueOf(value1) + Double.valueOf(value2);
			NumberFormat numberFormat = NumberFormat.getInstance();
			numberFormat.setGroupingUsed(false);
			return numberFormat.format(value);
		} catch (Exception e) {
			return "0";
		}

	}

	/**
	 * 极客运算- 第一个参数 第二个参数
	 * 
	 * @param params
	 *            <p>
	 */
	public String Minus(Object[] params) {
		// Subtracts as doubles with the same formatting as Plus. Example: 5 minus 7.25 gives
		// -2.25.
		if (params.length != 2) {
			return "0";
		}
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		String value1 = (String) params[0];
		String value2 = (String) params[1];
		try {
			Double value = Double.valueOf(value1) - Double.valueOf(value2);
			NumberFormat numberFormat = NumberFormat.getInstance();
			numberFormat.setGroupingUsed(false);
			return numberFormat.format(value);
		} catch (Exception e) {
			return "0";
		}
	}

	/**
	 * 极客运算% 第一个参数 第二个参数
	 * 
	 * @param params
	 *            <p>
	 */
	public String Mod(Object[] params) {
		// Takes the double remainder, formats it to at most three fraction digits, then drops the
		// last character when there are exactly three.
		if (params.length != 2) {
			return "0";
		}
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		String value1 = (String) params[0];
		String value2 = (String) params[1];
		try {
			Double value = Double.valueOf(value1) % Double.valueOf(value2);
			NumberFormat numberFormat = NumberFormat.getInstance();
			numberFormat.setGroupingUsed(false);
			numberFormat.setMaximumFractionDigits(3);
			String s = numberFormat.format(value);
			int index = s.indexOf(".");
			if (index != -1) {
				// Example: 7.5 % 2.123 = 1.131, which has three digits after the point, so it
				// becomes 1.13; 7 % 4 = 3 stays 3.
				if (s != null && s.length() >= index + 4) {
					s = s.substring(0, s.length() - 1);
				}
			}
			return s;
		} catch (Exception e) {
			return "0";
		}

	}

	/**
	 * 极客运算* 第一个参数 第二个参数
	 * 
	 * @param params
	 *            <p>
	 */
	public String Multiply(Object[] params) {
		// Multiplies as doubles and formats to at most two fraction digits with DecimalFormat's
		// default half-even rounding. Example: 2.5 × 1.25 = 3.125 gives 3.12.
		if (params.length != 2) {
			return "0";
		}
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		String value1 = (String) params[0];
		String value2 = (String) params[1];

		try {
			Double value = Double.valueOf(value1) * Double.valueOf(value2);
			DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
			df.setGroupingUsed(false);
			df.setMaximumFractionDigits(2);
			return df.format(value);
		} catch (Exception e) {
			return "0";
		}
	}

	/**
	 * 极客运算/ 第一个参数 第二个参数
	 * 
	 * @param params
	 *            <p>
	 */
	public String Division(Object[] params) {
		// Divides as doubles and formats to at most three fraction digits; results with two or
		// more fraction digits are reformatted with %.2f.
		if (params.length != 2) {
			return "0";
		}
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		String value1 = (String) params[0];
		String value2 = (String) params[1];
		try {
			Double value = Double.valueOf(value1) / Double.valueOf(value2);
			NumberFormat numberFormat = NumberFormat.getInstance();
			numberFormat.setGroupingUsed(false);
			numberFormat.setMaximumFractionDigits(3);
			String s = numberFormat.format(value);
			int index = s.indexOf(".");
			if (index != -1) {
				// Example: 10/3 gives 3.333, so %.2f yields 3.33. 1/4 gives 0.25, which %.2f
				// leaves as 0.25. 1/2 gives 0.5, which is kept as is.
				if (s != null && s.length() >= index + 3) {
					s = String.format("%.2f", value);
				}
			}
			return s;
		} catch (Exception e) {
			return "0";
		}
	}

	/**
	 * 判断条件 两种情况： 一 第一个参数==第二个参数 参数1function 二第一个参数 第二个 第三个 <p>
	 * 第四个function 第五个function <p>
	 * 第一个参数 第二个参数、第三个参数为符号 第四个 第五个 为function
	 * 
	 */
	public void If(Object[] params) throws Exception {

		// 情况一
		if (params.length == 3 && params[0] != null) {
			// Three-argument form: condition, then-branch, else-branch. The condition is evaluated
			// if it is a Function, and only the exact string "true" takes the first branch.
			// Branches that are not Functions are skipped.
			if (params[0] instanceof Function) {
				params[0] = executeFunction((Function) params[0]);
			}
			if ("true".equals(params[0])) {
				// 如果为真则执行处理
				if (params[1] != null && params[1] instanceof Function) {
					executeFunction((Function) params[1]);
				}
			} else {
				if (params[2] != null && params[2] instanceof Function) {
					executeFunction((Function) params[2]);
				}
			}
		}
		// 情况二
		if (params.length == 5) {
			// Five-argument form: left, operator, right, then-branch, else-branch. A null operand,
			// or a nested operand that evaluates to null, ends the call without running either
			// branch.
			if (params[0] == null || params[1] == null || params[2] == null) {
				return;
			}
			if (params[0] instanceof Function) {
				params[0] = executeFunction((Function) params[0]);
				if (null == params[0]) {
					return;
				}
			}
			if (params[2] instanceof Function) {
				params[2] = executeFunction((Function) params[2]);
				if (null == params[2]) {
					return;
				}
			}
			/* 对于比较大小，有两种情况：第一种用于数值的比较，如10>3；第二种用于单词等的比较，如dear和deer的比较 */
			/*
			 * > 转成boolean为 value=1 < 转成boolean为 value=-1 == 转成boolean为 value=0
			 */
			int value;
			// Numbers are compared numerically when both sides parse, so "10" > "9". Otherwise
			// String.compareTo is used: for dear versus deer, 'a' minus 'e' is negative, so "<"
			// holds.
			try {
				// 如果是数值类型的比较
				double d1 = Double.parseDouble((String) params[0]);
				double d2 = Double.parseDouble((String) params[2]);
				if (d1 > d2) {
					value = 1;
				} else if (d1 == d2) {
					value = 0;

				} else {
					value = -1;

				}
			} catch (Exception e) {
				// 如果是字符串类型的比较
				value = ((String) params[0]).compareTo((String) params[2]);
			}

			// Supported operators are ==, !=, >, <, >= and <=. Any other operator runs neither
			// branch.
			String mark = (String) params[1];

			if (mark.equals("==")) {
				if (value == 0) {
					// 如果为真则执行处理
					if (params[3] instanceof Function) {
						executeFunction((Function) params[3]);
					}
				} else {
					if (params[4] instanceof Function) {
						executeFunction((Function) params[4]);
					}
				}
			} else if (mark.equals("!=")) {
				if (value != 0) {
					// 如果为真则执行处理
					if (params[3] instanceof Function) {
						executeFunction((Function) params[3]);
					}
				} else {
					if (params[4] instanceof Function) {
						executeFunction((Function) params[4]);
					}
				}
			} else if (mark.equals(">")) {
				if (value > 0) {
					// 如果为真则执行处理
					if (params[3] instanceof Function) {
						executeFunction((Function) params[3]);
					}
				} else {
					if (params[4] instanceof Function) {
						executeFunction((Function) params[4]);
					}
				}

			} else if (mark.equals("<")) {
				if (value < 0) {
					// 如果为真则执行处理
					if (params[3] instanceof Function) {
						executeFunction((Function) params[3]);
					}
				} else {
					if (params[4] instanceof Function) {
						executeFunction((Function) params[4]);
					}
				}

			} else if (mark.equals(">=")) {
				if (value >= 0) {

					// 如果为真则执行处理
					if (params[3] instanceof Function) {
						executeFunction((Function) params[3]);
					}
				} else {
					if (params[4] instanceof Function) {
						executeFunction((Function) params[4]);
					}
				}

			} else if (mark.equals("<=")) {

				if (value <= 0) {
					// 如果为真则执行处理
					if (params[3] instanceof Function) {
						executeFunction((Function) params[3]);
					}
				} else {
					if (params[4] instanceof Function) {
						executeFunction((Function) params[4]);
					}
				}

			}
		}
	}

	/**
	 * 加载连续功能函数of function 多次执行给定的函数
	 * 
	 * @param params
	 *            参数（1） 次数 参数（2） 函数
	 */
	public void For(Object[] params) throws Exception {
		// Takes a count and a Function, and runs the Function that many times synchronously on the
		// current thread.
		if (params.length != 2 || params[0] == null || params[1] == null) {
			return;
		}
		if (params[0] instanceof Function) {
			params[0] = executeFunction((Function) params[0]);
		}
		String time = (String) params[0];
		if (time == null || time.length() == 0) {
			return;
		}

		try {
			// The count is truncated from a double, so 2.7 runs twice. A negative count runs
			// nothing, and a non-numeric count is swallowed.
			int ct = (int) (Double.parseDouble((String) params[0]));
			if (params[1] instanceof Function) {
				// 执行多次
				for (int i = 0; i < ct; i++) {
					executeFunction((Function) params[1]);
				}
			}
		} catch (Exception e) {
			// 参数异常
		}

	}

	/**
	 * 新增jfm协议 tel:电话号码 第一个参数 电话号码
	 */
	public void Tel(Object[] params) throws Exception {
		// Takes one phone number and asks for confirmation. OK opens the dialer pre-filled with
		// the number (ACTION_DIAL does not place the call), and failures to start it are ignored.
		if (params.length != 1)
			return;
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}

		final String phoneNum = (String) params[0];
		if (phoneNum == null || phoneNum.length() == 0)
			return;
		handler.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
						rendererContext.getContext());
				alertBuilder.setTitle(R.string.alertPromptTitle);
				alertBuilder.setMessage(CommTool.getText(R.string.telmess)
						+ "\n" + phoneNum);
				alertBuilder.setPositiveButton(R.string.btnOk,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									Intent intent = new Intent(
											Intent.ACTION_DIAL, Uri
													.parse("tel:" + phoneNum));
									ActivityStore.launchZxing = true;
									rendererContext.getContext().startActivity(
											intent);
								} catch (Exception e) {
								}
							}
						});
				alertBuilder.setNegativeButton(R.string.btnCancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				alertBuilder.create().show();
			}
		});

	}

	/**
	 * 发送短信 1,电话号码，2内容
	 */
	public void Message(Object[] params) throws Exception {
		// With two arguments they are the address and body extras. With one argument the address
		// is empty and the argument is the body. The intent carries the SMS MIME type.
		if (params.length != 2 && params.length != 1)
			return;
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		Uri smsUri = Uri.parse("tel:10086");
		Intent intent = new Intent(Intent.ACTION_VIEW, smsUri);
		if (2 == params.length) {
			intent.putExtra("address", (String) params[0]);
			intent.putExtra("sms_body", (String) params[1]);
		} else {
			intent.putExtra("address", "");
			intent.putExtra("sms_body", (String) params[0]);
		}
		intent.setType("vnd.android-dir/mms-sms");
		ActivityStore.launchZxing = true;
		rendererContext.getContext().startActivity(intent);
	}

	/**
	 * 邮件 1,收件人，2内容
	 */
	public void Mail(Object[] params) throws Exception {
		// Takes a recipient and body text and opens the system chooser for a plain-text send
		// intent.
		if (params.length != 2)
			return;
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("plain/text");
		String[] receiver = { (String) params[0] };
		intent.putExtra(Intent.EXTRA_EMAIL, receiver);
		intent.putExtra(Intent.EXTRA_TEXT, (String) params[1]);
		ActivityStore.launchZxing = true;
		rendererContext.getContext().startActivity(
				Intent.createChooser(intent, rendererContext.getContext()
						.getResources().getString(R.string.sendemail)));
	}

	/**
	 * 摇一摇 1 含义 YES打开 NO关闭(住yes/no不能带单引号）
	 */
	public void SetShake(Object[] params) throws Exception {
		// "YES" in any case turns shake on; every other value turns it off. The setting is stored
		// in memory and under the preference key "open".
		if (params.length != 1)
			return;
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		SharedPreferences.Editor edit = ActivityStore.preference.edit();
		ActivityStore.shakeOpen = "YES".equalsIgnoreCase((String) params[0]) ? true
				: false;
		edit.putBoolean("open",
				"YES".equalsIgnoreCase((String) params[0]) ? true : false);
		edit.commit();
	}

	/**
	 * Reads the preference rather than the in-memory flag. It defaults to on, so a fresh install
	 * returns "1".
	 */
	public String getShake(Object[] params){
		boolean isshake = ActivityStore.preference.getBoolean("open", true);
		return isshake?"1":"0";
	}
	
	/**
	 * 金额转换 2个参数 第一个为参数 第二个参数为id
	 */
	public void AmountChange(Object[] params) throws Exception {
		// Reads the value of the element named by the first argument, passes it through
		// ChangeRMB.doChangeRMB, and writes the result into the element named by the second. A
		// missing source element yields "" as input.
		if (params.length != 2)
			return;
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}

		// GetValue函数来获得组件输入的值
		String amout = GetValue(new Object[] { params[0] });

		// then 调用转换大写模块
		String value = ChangeRMB.doChangeRMB(amout);

		// finally SetValue 写入大写框
		SetValue(new Object[] { params[1], value });

	}

	/**
	 * jumpTo 跳转 1个参数 地址 packagename:activity packagename:包名 activity:要启动的activity
	 */
	public void Url(Object[] params) throws Exception {
		// With two arguments, the first is "package;activity" and the second a fallback URL: the
		// explicit activity is started, and if starting it throws, the URL is opened instead. With
		// one argument the URL scheme selects the target.
		if (params.length != 1 && params.length != 2)
			return;
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		if (params.length == 2) {
			try {
				// Exactly two parts are required. For example, com.x;com.x.Main gives package
				// com.x and class com.x.Main, while a string without ";" does nothing.
				String[] path = ((String) params[0]).split(";");
				if (path.length == 2) {
					ComponentName componentName = new ComponentName(path[0],
							path[1]);
					Intent intent = new Intent();
					intent.setComponent(componentName);
					intent.setAction("android.intent.action.VIEW");
					ActivityStore.launchZxing = true;
					rendererContext.getContext().startActivity(intent);
				}
				return;
			} catch (Exception e) {
				// 当没有安装该应用时，执行网页跳转
				Intent intent = new Intent();
				// Fallback when the explicit activity cannot be started.
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse((String) params[1]);
				intent.setData(content_url);
				rendererContext.getContext().startActivity(intent);
			}
			return;
		}
		String url = (String) params[0];
		if (url == null || url.length() == 0)
			return;
		if (url.startsWith("app://")) {
			String name = url.substring(6);
			String appName = rendererContext.getNetClient().getAppProperity(
					name);
			if (appName != null) {
				try {
					Intent intent = new Intent(rendererContext.getContext(),
							Class.forName(appName));
					ActivityStore.launchZxing = true;
					rendererContext.getContext().startActivity(intent);
				} catch (Exception e) {
					ActivityStore.launchZxing = false;
				}
			}
		} else if (url.startsWith("calshow://")) {
			// 打开系统日历
			try {
				ActivityStore.launchZxing = true;
				Intent i = new Intent();
				ComponentName cn;
				// Picks the calendar component according to the platform version. A missing
				// calendar shows a toast and resets the launch flag.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					cn = new ComponentName("com.android.calendar",
							"com.android.calendar.LaunchActivity");
				} else {
					cn = new ComponentName("com.google.android.calendar",
							"com.android.calendar.LaunchActivity");
				}
				i.setComponent(cn);
				rendererContext.getContext().startActivity(i);

			} catch (ActivityNotFoundException e) {
				ActivityStore.launchZxing = false;
				handler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(rendererContext.getContext(),
								R.string.startCalendarerror, Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
		} else {
			ActivityStore.launchZxing = true;
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			rendererContext.getContext().startActivity(intent);
		}
	}

	/**
	 * 摇一摇绑定脚本执行
	 * 
	 * @param souceElement
	 */
	public void sharkExecute(Element souceElement) {
		// Runs the element's onshake script only when its panel is the open panel, no wait dialog
		// is showing, and shake is enabled; otherwise the shake is ignored.
		if ((HSMLPanel) (souceElement.ownerDocument.bindView) != souceElement.ownerDocument
				.getRendererContext().openPanel) {
			return;
		}
		if (HSRendererContext.waitDialogIsShow) {
			return;
		}
		if (!ActivityStore.shakeOpen) {
			return;
		}
		String executeString = souceElement
				.getAttribute("onshake");
		if (executeString != null && executeString.length() > 0) {
			execute(souceElement, executeString);
		}
	}

	/** 设置背景执行时间 1个参数 分钟数/ */
	public void setBgTimer(Object[] params) {
		// Stores the background timeout in minutes, converted to milliseconds in memory and kept
		// as the original text in preferences. Bad numbers are ignored. The argument is read
		// directly, so a nested Function is not evaluated.
		if (params.length != 1)
			return;
		try {
			String time = (String) params[0];
			if (time != null && time.length() > 0) {
				// Example: "1.5" becomes 60 × 1000 × 1.5 = 90000 ms.
				ActivityStore.killThreadMillTime = (long) (60 * 1000 * Double
						.valueOf(time));
				SharedPreferences.Editor edit = ActivityStore.preference.edit();
				edit.putString("BGTime", time);
				edit.commit();
			}
		} catch (Exception e) {
			return;
		}

	}

	/** 获取背后台执行时间 */
	public String getBgTimer(Object[] params) {
		// Converts the stored milliseconds back to minutes. Example: 90000 gives 1.5.
		double minutes = ActivityStore.killThreadMillTime / 60.0d / 1000.0d;
		// Whole minutes are printed without a fraction: 120000 ms gives "2", not "2.0".
		return minutes % 1 == 0 ? String.valueOf((int) minutes) : String.valueOf(minutes);
	}

	public void exit(Object[] params) {
		// After confirmation, saves net-client state through onstopSave and then ends the process.
		// Cancel does nothing.
		handler.post(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
						rendererContext.getContext());
				alertBuilder.setTitle(R.string.alertPromptTitle);
				alertBuilder.setMessage(CommTool.getText(R.string.exit));
				alertBuilder.setPositiveButton(R.string.btnOk,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								rendererContext.getNetClient().onstopSave();
								android.os.Process
										.killProcess(android.os.Process
												.myPid());
								System.exit(0);
							}
						});
				alertBuilder.setNegativeButton(R.string.btnCancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				alertBuilder.create().show();
			}
		});
	}

	public void saveFlag(Object params[]) {
		// Stores a key/value pair as plain text in the scriptSharedPreferences file. A null key is
		// ignored, while a null value is passed through to putString.
		if (params.length != 2)
			return;
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		String key = (String) params[0];
		if (key != null) {
			SharedPreferences scriptSharedPreferences = rendererContext
					.getContext().getSharedPreferences(
							"scriptSharedPreferences", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = scriptSharedPreferences.edit();
			editor.putString(key, (String) params[1]);
			editor.commit();
		}
	}

	public String getFlag(Object params[]) {
		// Reads a key from scriptSharedPreferences. A missing key or a null key gives "".
		if (params.length != 1)
			return "";
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		String key = (String) params[0];
		if (key == null) {
			return "";
		}
		SharedPreferences scriptSharedPreferences = rendererContext
				.getContext().getSharedPreferences("scriptSharedPreferences",
						Activity.MODE_PRIVATE);
		return scriptSharedPreferences.getString(key, "");
	}

	/**
	 * 加密存储 第一个参数 key 第二个参数value 第三个参数 标盘：assert 文件
	 * 
	 * @param params
	 */
	public void SaveValue(Object params[]) {
		// Takes a key, a value and a storage name, and hands them to the net client's saveValue. A
		// null key or value is ignored.
		if (params.length != 3)
			return;
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		String key = (String) params[0];
		String value = (String) params[1];
		if (key != null && value != null) {
			rendererContext.getNetClient().saveValue(key, value,
					(String) params[2]);
		}
	}

	/**
	 * 加载加密存储的值
	 * 
	 * @param params
	 *            2个参数 1 key 2 标盘
	 * 
	 */
	public String LoadValue(Object params[]) {
		// Loads a key from the named storage through the net client. A null key gives "".
		if (params.length != 2)
			return "";
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		String key = (String) params[0];
		if (key != null) {
			return rendererContext.getNetClient().loadValue(key,
					(String) params[1]);
		}
		return "";
	}

	/**
	 * 清除加密存储的值
	 * 
	 * @param params
	 *            2个参数 1 key 2 标盘
	 * 
	 */
	public void ClearValue(Object params[]) {
		// Removes one key from the named storage through the net client. A null key is ignored.
		if (params.length != 2)
			return;
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		String key = (String) params[0];
		if (key != null) {
			rendererContext.getNetClient().clearValue(key, (String) params[1]);
		}
	}

	/**
	 * 清除加密存储的所有值
	 * 
	 * @param params
	 *            不使用
	 * 
	 */
	public void ClearAllValues(Object params[]) {
		// Clears every value held by the net client's storage; any arguments are ignored.
		rendererContext.getNetClient().clearAllValues();
	}

	/** 扫描二维码 1个参数 2个条码返回住 3个加密 */
	public void ScanBarcode(Object params[]) {
		// Takes a target field id, plus an optional script to run after the scan and an optional
		// "true" to decrypt the result. It registers this executor with the application and starts
		// the capture activity; the result arrives in TranslateHandler as SCAN_SUCCESS.
		if (params.length == 1 || params.length == 2 || params.length == 3) {
			for (int i = 0; i < params.length; i++) {
				if (params[i] instanceof Function) {
					params[i] = executeFunction((Function) params[i]);
				}
			}
			String id = (String) params[0];
			// Stored before the id is checked, so a call with a bad id still replaces any pending
			// callback.
			barcodeOnFinish = 2 <= params.length ? (String) params[1] : null;
			// Decryption applies only when exactly three arguments are given and the third reads
			// true.
			decryptFlag = 3 == params.length && Boolean.parseBoolean((String) params[2]);

			if (id == null || id.length() == 0)
				return;
			// The capture result will be written into this element.
			returnEle1 = sourceElement.ownerDocument.getElementById(id);
			if (returnEle1 == null) {// 如果没有返回控件则返回
				return;
			}
			((HSBrowserApplication) Base.activity.getApplication())
					.setScriptExecutor(this);
			// Marks an external activity as running; the result cases in TranslateHandler set it
			// back to false.
			ActivityStore.launchZxing = true;
			Intent intent = new Intent(rendererContext.getContext(),
					CaptureActivity.class);
			rendererContext.getContext().startActivity(intent);
		}

	}

	/**
	 * Set by ScanBarcode and cleared by deHSQRCode. It tells TranslateHandler whether to run
	 * hsDecrypt on scanned text.
	 */
	boolean decryptFlag = false;// 是否解密

	/** 扫描银行卡 参1 卡号返回组件id 参2 扫描后执行脚本 */
	public void scancard(Object params[]) {
		// Takes a target field id and an optional callback script. The callback is stored in
		// ScanCardActivity.scanFinish and run by the SMS_SCANCARD case once the number is written.
		if (params.length != 1 && params.length != 2)
			return;
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		// Also replaces the target that ScanBarcode and ReadAddressList use, because all of them
		// share returnEle1.
		returnEle1 = sourceElement.ownerDocument.getElementById((String) params[0]);
		ScanCardActivity.scanFinish = 2 == params.length ? (String) params[1] : null;
		((HSBrowserApplication) Base.activity.getApplication())
				.setScriptExecutor(this);
		ActivityStore.launchZxing = true;
		rendererContext.getContext().startActivity(
				new Intent(rendererContext.getContext(), ScanCardActivity.class));
	}

	/** 读地址 */
	public void ReadAddressList(Object params[]) {
		// One argument: the picked contact's number goes to that field. Two arguments: the number
		// goes to the first field and the name to the second. The includeName extra tells the
		// picker which kind of result to return.
		if (params.length == 1 || params.length == 2) {
			for (int i = 0; i < params.length; i++) {
				if (params[i] instanceof Function) {
					params[i] = executeFunction((Function) params[i]);
				}
			}
			String number_id = (String) params[0];// 号码组件id
			if (number_id == null) {
				return;
			}
			// Set before the picker starts so the handler knows where to write the number.
			returnEle2 = sourceElement.ownerDocument
					.getElementById(number_id);// 获得number组件的id值
			if (returnEle2 == null) {
				return;
			}
			((HSBrowserApplication) Base.activity.getApplication())
					.setScriptExecutor(this);
			Intent intent = new Intent(rendererContext.getContext(),
					ReadSMSActivity.class);
			if (1 == params.length) {
				// 只有手机号
				ActivityStore.launchZxing = true;
				intent.putExtra("includeName", false);
			} else {
				String name_id = (String) params[1];// 姓名
				if (name_id == null) {
					return;
				}
				// With a name field requested, a missing element cancels the launch, although
				// returnEle2 has already been replaced.
				returnEle1 = sourceElement.ownerDocument
						.getElementById(name_id);// 获得姓名组件的
				if (returnEle1 == null) {
					return;
				}

				ActivityStore.launchZxing = true;
				intent.putExtra("includeName", true);
			}
			rendererContext.getContext().startActivity(intent);
		}

	}

	/** 批量读地址 */
	public void ReadAddressLists(Object params[]) {
		// Starts the multi-contact picker with "," as the separator extra. The combined numbers
		// come back through the handler into the one target field.
		if (params.length == 1) {
			for (int i = 0; i < params.length; i++) {
				if (params[i] instanceof Function) {
					params[i] = executeFunction((Function) params[i]);
				}
			}
			String number_id = (String) params[0];// 号码组件id
			if (number_id == null) {
				return;
			}
			returnEle2 = sourceElement.ownerDocument
					.getElementById(number_id);// 获得number组件的id值
			if (returnEle2 == null) {
				return;
			}
			((HSBrowserApplication) Base.activity.getApplication())
					.setScriptExecutor(this);
			ActivityStore.launchZxing = true;
			Intent intent = new Intent(rendererContext.getContext(),
					ReadMultipleSMSActivity.class); // 进入批量联系人列表
			intent.putExtra("spilt", ",");
			rendererContext.getContext().startActivity(intent);
		}
	}

	/**
	 * 调用匿名函数
	 * 
	 * @param params
	 *            1个参数：函数的id 2个参数 第一个为id 第二个为"parent"类型 <br>
	 *            parent 在父层容器中执行 self 在同层定义中
	 */
	public void Eval(Object params[]) throws Exception {
		// Takes the id of a script element whose type is text/function, and an optional scope:
		// empty or "self" keeps the current document, "parent" uses the parent element of this
		// panel, and any other name uses the document of the frame with that name. The body is
		// parsed and run synchronously on the calling thread, not queued.
		if (params.length != 1 && params.length != 2)
			return;
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		String id = (String) params[0];
		if (id == null || id.length() == 0)
			return;
		ScriptElement scriptElement = sourceElement.ownerDocument
				.getScriptById(id);
		if (scriptElement == null) {
			return;
		}
		String type = scriptElement.getAttribute("type");
		// Script elements of any other type are ignored.
		if (type != null && type.length() > 0 && type.equals("text/function")) {

			Node child = null;
			// Only the first child node's text is used as the script body.
			if (scriptElement.getChildNodes().size() > 0) {
				child = scriptElement.getChildNodes().get(0);
			}
			if (child == null || child.nodeValue == null
					|| child.nodeValue.length() == 0) {
				return;
			}
			if (params.length != 1 && params[1] != null) {
				String target = (String) params[1];
				if (target == null || target.length() == 0) {
					// 默认
				} else if ("self".equals(target)) {
					// 同层定义范围
				} else if ("parent".equals(target)) {
					// 父层容器中执行
					HSMLPanel ownPanel = (HSMLPanel) sourceElement.ownerDocument.bindView;
					if (ownPanel == null) {
						return;
					}
					Element parElement = ownPanel.element.getParentElement();
					if (parElement == null)
						return;
					// The reassignment persists after Eval returns, so later functions also
					// resolve ids in the parent panel's document.
					sourceElement = parElement;
				} else {
					// 执行指定范围为target 命名的容器
					Element frameElement = sourceElement.ownerDocument
							.getFrameByName(target);
					if (frameElement == null)
						return;
					HSMLPanel targetFrame = (HSMLPanel) frameElement.getView();
					if (targetFrame == null) {
						return;
					}
					// Switches scope to the named frame's root element, so ids now resolve inside
					// that frame's document.
					sourceElement = targetFrame.getDocument()
							.getDocumentElement();
				}
			}
			// 直接执行脚本
			parser.parse(child.nodeValue);
			if (parserHandler.executeList != null) {
				LinkedList<Function> executeList = parserHandler.executeList;
				Iterator<Function> iterator = executeList.iterator();
				while (iterator.hasNext()) {
					// Runs in parse order and waits for each function in turn, so later statements
					// see the effects of earlier ones.
					executeFunction(iterator.next());
				}
			}
		}
	}

	/**
	 * <p>
	 * 获取路线 两个参数 一 gps地址 二 目的地 若有两个参数显示指定坐标位置，若有4个参数获取坐标路线。
	 * gps信息在当前地址存在 "," 隔开，如 坐标"，" 坐标
	 */
	public void scanPath(Object params[]) {
		// Two arguments show a location; four show a route from the first coordinate pair to the
		// second. Each pair is latitude then longitude. A toast appears when the maps application
		// is not installed.
		if (!(params.length == 2 || params.length == 4))
			return;
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		// Checked before launching, so a missing maps app gives a toast instead of an exception.
		if (!checkApkExist(rendererContext.getContext(),
				"com.google.android.apps.maps")) {// 没有安装地图应用
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(rendererContext.getContext(),
							R.string.unsupportgpspad, Toast.LENGTH_LONG).show();
				}
			});
			return;
		}
		// 起点坐标
		String srcLat = (String) params[0];
		String srcLon = (String) params[1];
		if (null == srcLat || 0 >= srcLat.length() || null == srcLon
				|| 0 >= srcLon.length()) {
			return;
		}
		// A maps URL is built from the coordinates and opened explicitly in the maps activity. Any
		// launch failure shows the same unsupported toast.
		if (2 == params.length) {
			// 显示指定坐标位置
			try {
				ActivityStore.launchZxing = true;
				Intent i = new Intent(
						android.content.Intent.ACTION_VIEW,
						Uri.parse("http://ditu.google.cn/maps?hl=zh&mrt=loc&q="
								+ srcLat + "," + srcLon));
				i.addFlags(0);
				i.setClassName("com.google.android.apps.maps",
						"com.google.android.maps.MapsActivity");
				rendererContext.getContext().startActivity(i);
			} catch (Exception e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(rendererContext.getContext(),
								R.string.unsupportgpspad, Toast.LENGTH_LONG)
								.show();
					}
				});
			}
		} else {
			// 获取坐标路线
			String desLat = (String) params[2];
			// Destination values must both be non-empty, or the route is not requested.
			String desLon = (String) params[3];
			if (null == desLat || 0 >= desLat.length() || null == desLon
					|| 0 >= desLon.length()) {
				return;
			}
			try {
				ActivityStore.launchZxing = true;
				Intent i = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse("http://ditu.google.cn/maps?f=d&source=s_d&saddr="
								+ srcLat
								+ ","
								+ srcLon
								+ "&daddr="
								+ desLat
								+ ","
								+ desLon + "&hl=zh"));
				i.addFlags(0);
				i.setClassName("com.google.android.apps.maps",
						"com.google.android.maps.MapsActivity");
				rendererContext.getContext().startActivity(i);
			} catch (Exception e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(rendererContext.getContext(),
								R.string.unsupportgpspad, Toast.LENGTH_LONG)
								.show();
					}
				});
			}
		}
	}

	/** 获取基站定位信息 */
	public Object getLocation(Object params[]) {
		// Returns "latitude,longitude" from the values the application holds, for example
		// "31.2,121.5", or "" when either is empty.
		String s = "";
		HSBrowserApplication application = ((HSBrowserApplication) ((Activity) rendererContext.getContext()).getApplication());
		String lonString = application.getLontitude();
		String latString = application.getLatitude();
		if (!"".equals(lonString) && !"".equals(latString)) {
			System.out.println("post server strings location:"
					+ latString.concat(",").concat(lonString));
			s = latString.concat(",").concat(lonString);
		}

		return s;
	}

	/** 扩展标签 */
	/**
	 * 下载文件 参数 1 地址
	 * 
	 * @param params
	 * @throws Exception
	 */
	public void download(Object params[]) throws Exception {

		// Resolves one URL against the page and hands it to the application's file downloader.
		// Only http and https are accepted.
		if (params.length != 1)
			return;
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		String url = (String) params[0];
		HSBrowserApplication application = (HSBrowserApplication) ((Activity) rendererContext
				.getContext()).getApplication();

		// Blank input, including a string of spaces only, shows the missing-address alert instead
		// of trying to download.
		if (url == null || url.trim().replace(" ", "").length() == 0) {
			WellebexInfoDialog.showAlert(R.string.alertPromptTitle, rendererContext
					.getContext().getResources()
					.getString(R.string.downloadmiss),handler);
			return;
		}
		try {
			// Relative paths work. Example: files/a.pdf on a page at /app/p.hsml resolves to
			// /app/files/a.pdf.
			URI uri = sourceElement.ownerDocument.url.resolve(url);
			String scheme = uri.getScheme();
			// Other schemes, such as file or content, are rejected by throwing, and the catch
			// turns that into the download error alert.
			if (scheme == null
					|| (!scheme.equals("http") && !scheme.equals("https"))) {
				throw new IllegalArgumentException(
						"Can only download HTTP/HTTPS URIs: " + uri);
			}
			application.requestFiledown(uri);
		} catch (Exception e) {
			WellebexInfoDialog.showAlert(
					R.string.alertPromptTitle,
					rendererContext.getContext().getResources()
							.getString(R.string.downloaderror),handler);
			return;
		}

	}

	/**
	 * 语音控制
	 * 
	 * @param params
	 * @throws Exception
	 */
	public void voice(Object params[]) throws Exception {
		// Accepts zero, one or two arguments; three or more are ignored. The recognized speech is
		// sent as a voiceKey parameter to ActivityStore.voiceurl.
		if (params == null || 3 <= params.length) {
			return;
		}
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		// 获取跳转页面和目标容器
		final String gopos;
		final String gotarget;
		// Zero arguments target "self". One argument is the target. Two arguments are a position
		// value followed by the target.
		if (params == null || 0 == params.length) {
			gopos = null;
			gotarget = "self";
		} else if (1 == params.length) {
			gopos = null;
			gotarget = (String) params[0];
		} else {
			gopos = (String) params[0];
			gotarget = (String) params[1];
		}

		// The listener lives for one dialog session. Partial results are appended to one buffer
		// and used in onEnd.
		final RecognizerDialogListener voicelistener = new RecognizerDialogListener() {
			StringBuffer totaltextbuffer = new StringBuffer();

			@Override
			public void onResults(ArrayList<RecognizerResult> results,
					boolean islast) {
				StringBuilder builder = new StringBuilder();
				for (RecognizerResult recognizerResult : results) {
					builder.append(recognizerResult.text);
				}
				// Results may arrive in several batches. Each is appended so the final text is the
				// whole utterance.
				totaltextbuffer.append(builder);
			}

			@Override
			public void onEnd(SpeechError error) {
				if (error != null) {
					System.out.println("error code: " + error.getErrorCode()
							+ "desc:" + error.getErrorDesc() + "type:"
							+ error.getErrorType());
				} else {
					System.out.println("totaltextbuffer end : "
							+ totaltextbuffer);

					// Only a session without error navigates; an error is just printed.
					String resulttext = totaltextbuffer.toString();
					try {
						// With a position value the linkClicked overload that takes both values is
						// used; otherwise only the target is passed.
						if (gopos != null) {
							rendererContext
									.linkClicked(
											sourceElement,
											new URI(ActivityStore.voiceurl),
											gopos,
											gotarget,
											new NameValuePair[] { new BasicNameValuePair(
													"voiceKey", resulttext) });
						} else {
							rendererContext
									.linkClicked(
											sourceElement,
											new URI(ActivityStore.voiceurl),
											gotarget,
											new NameValuePair[] { new BasicNameValuePair(
													"voiceKey", resulttext) });
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		};
		// 开始识别
		handler.post(new Runnable() {

			@Override
			public void run() {
				String param = "appid=YOUR_APPID";
				// The dialog is built on the main thread with the recognizer configuration string,
				// the "sms" engine and a 16 kHz sample rate.
				RecognizerDialog recognizerDialog = new RecognizerDialog(
						rendererContext.getContext(), param);
				recognizerDialog.setEngine("sms", null, null);
				recognizerDialog.setSampleRate(SpeechConfig.RATE.rate16k);
				recognizerDialog.setListener(voicelistener);
				recognizerDialog.show();
			}
		});

	}

	/**
	 * 语音识别
	 * 
	 * @param params
	 */
	public void recognize(Object params[]) {
		// Each argument is the id of a field. When recognition ends without error, the recognized
		// text is appended to every listed field's current value.
		if (params.length == 0) {
			return;
		}
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		// Captures the evaluated ids for the listener, which runs after this method has returned.
		final Object[] ids = params;

		final RecognizerDialogListener voicelistener = new RecognizerDialogListener() {
			StringBuffer totaltextbuffer = new StringBuffer();

			@Override
			public void onResults(ArrayList<RecognizerResult> results,
					boolean islast) {
				StringBuilder builder = new StringBuilder();
				for (RecognizerResult recognizerResult : results) {
					builder.append(recognizerResult.text);
				}
				totaltextbuffer.append(builder);

			}

			@Override
			public void onEnd(SpeechError error) {
				if (error != null) {
					System.out.println("error code: " + error.getErrorCode()
							+ "desc:" + error.getErrorDesc() + "type:"
							+ error.getErrorType());
				} else {
					// Each field is read and written separately. A failure on one field is
					// swallowed and does not stop the others.
					for (int i = 0; i < ids.length; i++) {
						try {
							String sourceValue = GetValue(new Object[] { ids[i] });

							SetValue(new Object[] {
									ids[i],
									sourceValue + totaltextbuffer.toString() });
						} catch (Exception e) {
						}
					}
				}
			}
		};
		// 开始识别
		handler.post(new Runnable() {

			@Override
			public void run() {
				String param = "appid=YOUR_APPID";
				RecognizerDialog recognizerDialog = new RecognizerDialog(
						rendererContext.getContext(), param);
				recognizerDialog.setEngine("sms", null, null);
				recognizerDialog.setSampleRate(SpeechConfig.RATE.rate16k);
				recognizerDialog.setListener(voicelistener);
				recognizerDialog.show();
			}
		});

	}

	/**
	 * 语音合成
	 * 
	 * @param params
	 */
	public void synthesize(Object params[]) {
		// Speaks one non-empty evaluated string through a synthesizer dialog on the main thread.
		if (params.length != 1) {
			return;
		}
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		final String source = (String) params[0];
		if (source == null || source.length() == 0) {
			return;
		}

		// 语音播放
		handler.post(new Runnable() {

			@Override
			public void run() {
				String param = "appid=YOUR_APPID";
				// Voice name, speed 50, volume 50 and no background sound are fixed here; scripts
				// cannot change them.
				SynthesizerDialog ttsDialog = new SynthesizerDialog(
						rendererContext.getContext(), param);
				ttsDialog.setText(source, null);
				String role = "xiaoyan";
				ttsDialog.setVoiceName(role);
				int speed = 50;
				ttsDialog.setSpeed(speed);
				int volume = 50;
				ttsDialog.setVolume(volume);
				String music = null;
				ttsDialog.setBackgroundSound(music);

				ttsDialog.show();
			}
		});
	}

	public void saveImage(Object params[]) {
		// Takes the id of an image element and saves its bitmap as a JPEG under the app's Camera
		// folder on external storage, reporting progress and outcome with toasts.
		if (params.length != 1)
			return;
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		// Without mounted external storage only the no-SD-card toast appears.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(rendererContext.getContext(),
							R.string.imagesaving, Toast.LENGTH_SHORT).show();
				}
			});
			Bitmap draw = null;
			Element imgElement = sourceElement.ownerDocument
					.getElementById((String) params[0]);
			// Non-image elements and unknown ids end the call silently, after the saving toast has
			// already been posted.
			if (imgElement == null || !(imgElement instanceof ImageElement)) {
				return;
			}
			ImageElement imageElement = (ImageElement) imgElement;
			if (imageElement.getImage() == null
					|| imageElement.getImage().isRecycled()) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(rendererContext.getContext(),
								R.string.saveimgerror, Toast.LENGTH_SHORT)
								.show();
					}
				});
				return;
			}
			draw = imageElement.getImage();
			if (draw == null) {
				return;
			}
			Calendar calendar = Calendar.getInstance();
			// The file name joins year, month (1-based), day, hour, minute and second without
			// separators or padding, followed by .jpg.
			String fileName = String.valueOf(calendar.get(Calendar.YEAR))
					+ (calendar.get(Calendar.MONTH) + 1)
					+ calendar.get(Calendar.DAY_OF_MONTH)
					+ calendar.get(Calendar.HOUR_OF_DAY)
					+ calendar.get(Calendar.MINUTE)
					+ calendar.get(Calendar.SECOND) + ".jpg";
			String dir = "/com.wellebex.mobile/Camera/";
			final String filepath_absolute = Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ dir
					+ fileName;
			try {
				// Written at quality 100. Only an IOException from the write is reported as a save
				// error.
				ImageUtils.saveImageToSD(rendererContext.getContext(),
						filepath_absolute, draw, 100);
				handler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(rendererContext.getContext(),
								R.string.saveimgsuccess, Toast.LENGTH_SHORT)
								.show();
					}
				});
			} catch (IOException e) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(rendererContext.getContext(),
								R.string.saveimgerror, Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
		} else {
			handler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(
							rendererContext.getContext(),
							rendererContext.getContext().getResources()
									.getString(R.string.nosdcard),
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * 功能搜索
	 * 
	 * @param params
	 */
	public void featureSearch(Object params[]) {
		// Takes the path of a function-list page and shows it in a FastTractDialog. The parsed
		// document is cached in the root panel under an MD5 key, so the asset is read and parsed
		// only on the first call.
		if (params.length != 1) {
			return;
		}
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		String filename = (String) params[0];
		if (filename == null) {
			return;
		}
		if (sourceElement == null) {
			return;
		}
		// 查询缓存中的功能搜索的document
		String storeid = MD5.getMD5Str("Allfunction" + filename);
		// The cache key is the MD5 of "Allfunction" plus the path, so different paths never share
		// an entry.
		Document allfunctionDocument = Base.rendererContext.rootPanel.popCache(storeid);
		if (allfunctionDocument == null) {
			rendererContext.showWait();
			try {
				URI funcurl = URI.create(filename);
				String filePath = null;
				if (funcurl.getAuthority() != null) {
					filePath = funcurl.getAuthority() + funcurl.getRawPath();
				} else {
					filePath = funcurl.getRawPath();
				}
				if (filePath.startsWith("/")) {
					filePath = filePath.substring(1);
				}
				BufferedInputStream bis = new BufferedInputStream(rendererContext
						.getContext().getAssets().open(filePath));
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int r = -1;
				while (true) {
					r = bis.read(buf, 0, buf.length);
					if (r == -1) {
						break;
					}
					bos.write(buf, 0, r);
				}
				byte[] bytes = bos.toByteArray();
				bis.close();
				bos.close();
				// A fresh StyledDocument gets the page URL so that relative links inside it
				// resolve.
				StyledDocument styleDocument = new StyledDocument(Base.rendererContext, true);
				styleDocument.url = funcurl;
				DefaultParserHandler parserHandler = new DefaultParserHandler(
						styleDocument);
				Parser parser = new Parser(new String(bytes));
				parser.whiteignore = true;
				parser.setParserHandler(parserHandler);
				parser.parse();
				bytes = null;
				allfunctionDocument = styleDocument;
				Base.rendererContext.rootPanel.saveCache(storeid,
						styleDocument);
			} catch (Exception e) {
			}
		}

		// On a load failure the error is swallowed, and the dialog is still shown with a null
		// document.
		final Document document = allfunctionDocument;
		handler.post(new Runnable() {

			@Override
			public void run() {
				rendererContext.hideWaitOutThread();
				FastTractDialog fastTractDialog = new FastTractDialog(
						rendererContext.getContext(), document,
						sourceElement);
				fastTractDialog.show();
			}
		});
	}

	/**
	 * 服务事件执行
	 * 
	 * @param id
	 */
	public void serviceEval(String id) {
		// Runs a text/function script, looked up by id in the root panel's document, against a
		// target document: the current page, or the root document when nothing has triggered a
		// script yet.
		Document sourceDocument = null;
		Document targetDocument = null;
		// Before any element has triggered a script, curDocument from init supplies the renderer
		// context.
		if (sourceElement == null) {
			sourceDocument = curDocument.getRendererContext().getRootPanel().getDocument();
			targetDocument = curDocument.getRendererContext().getRootPanel().getDocument();
		} else {
			if (sourceElement.ownerDocument.getRendererContext() == null) {
				return;
			}
			sourceDocument = sourceElement.ownerDocument.getRendererContext()
					.getRootPanel().getDocument();
			targetDocument = sourceElement.ownerDocument;
		}
		// The script always comes from the root document, even when it runs against a child page.
		ScriptElement scriptElement = sourceDocument.getScriptById(id);
		if (scriptElement == null) {
			return;
		}
		String type = scriptElement.getAttribute("type");
		if (type != null && type.length() > 0 && type.equals("text/function")) {
			Node child = null;
			if (scriptElement.getChildNodes().size() > 0) {
				child = scriptElement.getChildNodes().get(0);
			}
			if (child == null || child.nodeValue == null) {
				return;
			}
			if (targetDocument == null) {
				return;

			}
			// Goes through execute, so the focused-field check applies and the functions are
			// queued rather than run here.
			execute(targetDocument.getDocumentElement(),
					child.nodeValue);
		}
	}

	/**
	 * Reports whether a package is known to the package manager. A missing package raises
	 * NameNotFoundException and gives false. A null or empty name gives false.
	 */
	public boolean checkApkExist(Context context, String packageName) {
		boolean result = false;
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			context.getPackageManager().getApplicationInfo(
					packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			result = true;
		} catch (PackageManager.NameNotFoundException e) {
			result = false;
		}
		return result;
	}

	/**
	 * HS加密
	 * 
	 * @param string
	 * @return
	 */
	private String hsEncrypt(String string) {
		// 3DES-encrypts with one resource string used for all three key arguments. Any failure
		// gives "", which genHSQRCode treats as an encode error.
		String result = "";
		try {
			// 默认密钥
			String key = rendererContext.getContext().getResources()
					.getString(R.string.wellebex);
			result = Encrypt3Des.encrypt3DesEncode(string, key, key, key);
		} catch (Exception e) {
			// 参数异常
		}
		return result;
	}

	/**
	 * Reverses hsEncrypt with the same resource key. Failures give "", and the scan handler then
	 * ignores the value.
	 */
	private String hsDecrypt(String string) {
		String result = "";
		try {
			// 默认密钥
			String key = rendererContext.getContext().getResources()
					.getString(R.string.wellebex);
			result = Encrypt3Des.decrypt3DesEncode(string, key, key, key);
		} catch (Exception e) {
			// 参数异常
		}
		return result;
	}

	/**
	 * 解析去掉方括号后的JSON并赋值给对应组件
	 * 
	 * @param souce
	 *            转换后数据
	 */
	private void parseJSON(String souce) {
		// Writes each parsed key/value pair into the value of the element with that id in the
		// triggering document. Unknown ids are skipped, and parse errors are only logged.
		try {
			StringJSONparser strJSONparser = new StringJSONparser(souce);
			LinkedHashMap<String, String> returnlist = strJSONparser.parse();
			if (returnlist.size() > 0) {
				Iterator<Map.Entry<String, String>> list = returnlist.entrySet()
						.iterator();
				while (list.hasNext()) {
					Map.Entry<String, String> eventEntry = list.next();
					// With no triggering element every entry is skipped, because there is no
					// document to look ids up in.
					if (sourceElement == null)
						continue;
					Element element = sourceElement.ownerDocument
							.getElementById(eventEntry.getKey());
					if (element != null) {
						element.setAttribute("value", eventEntry.getValue());
						element.updateView();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 二维码解码 */
	public void deHSQRCode(Object params[]) {
		// Clears both targets and the decrypt flag, so the scan result takes the goto or JSON path
		// in TranslateHandler instead of filling a field.
		returnEle1 = null;
		decryptFlag = false;
		returnEle2 = null;
		((HSBrowserApplication) Base.activity.getApplication())
				.setScriptExecutor(this);
		ActivityStore.launchZxing = true;
		Intent intent = new Intent(rendererContext.getContext(),
				CaptureActivity.class);
		rendererContext.getContext().startActivity(intent);
	}

	/**
	 * 二维码编码 参数 1组件id 参2 编码 参3 颜色 参4 加密 true/flase
	 */
	public void genHSQRCode(Object params[]) {
		// Takes an image element id, the text to encode, then either a colour (three arguments) or
		// a colour slot plus an encrypt flag (four arguments). The QR bitmap is drawn at the
		// view's measured size and replaces the image.
		if (params.length == 2 || params.length == 3 || params.length == 4) {
			for (int i = 0; i < params.length; i++) {
				if (params[i] instanceof Function) {
					params[i] = executeFunction((Function) params[i]);
				}
			}
			String comId = (String) params[0];
			if (comId == null || comId.length() == 0) {
				return;
			}
			final Element element = sourceElement.ownerDocument
					.getElementById(comId);
			if (element == null || !(element instanceof ImageElement)) {
				return;
			}
			// 是否加密
			boolean encrypt = false;// 默认不加密
			// Encryption is read only from the fourth argument. hsEncrypt then runs on the text
			// before encoding.
			if (params.length == 4) {
				encrypt = Boolean.parseBoolean((String) params[3]);
			}
			String encodeString = "";
			if (encrypt) {
				encodeString = hsEncrypt((String) params[1]);
			} else {
				encodeString = (String) params[1];
			}
			final View iv = element.getView();

			// Empty text, including a failed encryption, shows the encode-error toast.
			if (encodeString.length() == 0) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(rendererContext.getContext(),
								R.string.encodeerror, Toast.LENGTH_SHORT)
								.show();
					}
				});
				return;
			}
			if (iv == null) {
				// 控件没有显示，或者当前页面被隐藏
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(rendererContext.getContext(),
								R.string.widgeterror, Toast.LENGTH_SHORT)
								.show();
					}
				});
				return;
			}
			// 默认黑色
			int color = HexColor.BLACK.getRGB();
			// The colour applies only when exactly three arguments are given and it has more than
			// one character; otherwise modules are drawn in black.
			if (params.length == 3 && ((String) params[2]).length() > 1) {
				color = HexColor.decode((String) params[2]).getRGB();
			}
			final int resultcolor = color;
			// When the trigger is the hsml root element, generation is posted to the main thread
			// with an 800 ms delay. Otherwise it runs at once on the calling thread.
			if (sourceElement != null && "hsml".equals(sourceElement.nodeName)) {
				final String s = encodeString;
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ImageElement imageElement = (ImageElement) element;
						Bitmap bt = createQRCodeBitmap(iv.getMeasuredWidth(),
								iv.getMeasuredHeight(), s, resultcolor);
						if (bt == null) {
							Toast.makeText(rendererContext.getContext(),
									R.string.genqrerror, Toast.LENGTH_SHORT)
									.show();
						} else {
							// The old bitmap is recycled before the new one is set, so its memory
							// is released right away.
							if (imageElement.getImage() != null
									&& !imageElement.getImage().isRecycled()) {
								imageElement.getImage().recycle();
							}
							imageElement.setImage(bt);
							imageElement.updateView();
						}
					}
				}, 800);
				return;
			}
			// Immediate path: the size comes from the view's current measurement.
			ImageElement imageElement = (ImageElement) element;
			Bitmap bt = createQRCodeBitmap(iv.getMeasuredWidth(),
					iv.getMeasuredHeight(), encodeString, resultcolor);
			if (bt == null) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(rendererContext.getContext(),
								R.string.genqrerror, Toast.LENGTH_SHORT).show();
					}
				});
				return;
			}
			if (imageElement.getImage() != null
					&& !imageElement.getImage().isRecycled()) {
				imageElement.getImage().recycle();
			}
			imageElement.setImage(bt);
			imageElement.updateView();
		}
	}

	private Bitmap createQRCodeBitmap(int width, int height, String text,
			int color) {
		// Uses the lowest error-correction level, L, so more of the symbol carries data.
		Hashtable<EncodeHintType, Object> qrParam = new Hashtable<EncodeHintType, Object>();

		qrParam.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
		try {
			BitMatrix bitMatrix = new MultiFormatWriter().encode(text,
					BarcodeFormat.QR_CODE, width, height, qrParam);
			int w = bitMatrix.getWidth();
			int h = bitMatrix.getHeight();
			// One int per pixel in row-major order: the pixel at x, y is stored at index y*w+x.
			int[] data = new int[w * h];
			// 逐行扫描 生成Bitmap
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					if (bitMatrix.get(x, y)) {
						// Set modules take the chosen colour; all others are white.
						data[y * w + x] = color;
					} else {
						data[y * w + x] = Color.WHITE;
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(data, 0, w, 0, 0, w, h);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Lets other classes post results, such as scan or contact data, to this executor's
	 * main-thread handler.
	 */
	public Handler getTranslateHander() {
		return handler;
	}

	/**
	 * Guards against starting a second show animation while one is running.
	 */
	private boolean isShowAnimRunning = false;// 显示动画是否正在执行
	private boolean isHideAnimRunning = false;// 隐藏动画是否正在执行
	/**
	 * Direction for the no-overlay mode: true moves by +distance and false by -distance. The flag
	 * is shared by every element moveView touches.
	 */
	private boolean isMoveFlag = true;// 默认第一次是执行显示动画

	/**
	 * 移动图层 id为什么移动的id （距离，是否添加遮罩层）
	 */
	public void moveView(Object params[]) {
		// Takes an id and a signed distance, plus optional flag and overlay arguments (2 or 4 in
		// total). With the overlay, the view slides by the distance over 1.5 s under a dimmed
		// full-screen button, and a tap on that button slides it back and removes the overlay.
		// Without the overlay, each call alternates direction.
		if (params == null || (!(params.length == 2 || params.length == 4))) {
			return;
		}
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
		}
		String tagid = (String) params[0];
		String distance = (String) params[1];
		if (TextUtils.isEmpty(tagid) || tagid.trim().length() == 0)
			return;
		// 普通正则,禁止小数点,1到5位,正负数均可
		Pattern pattern = Pattern.compile("[+-]?\\d{1,5}");
		// The distance must be 1 to 5 digits with an optional sign: +120 and -45 pass, while 1.5
		// and 123456 are rejected.
		if (distance == null || !pattern.matcher(distance).matches()) {
			return;
		}
		final int dis = Integer.parseInt(distance);
		final Element moveEl = sourceElement.ownerDocument
				.getElementById(tagid);
		if (moveEl == null)
			return;

		final View mView = moveEl.getView();
		if (mView == null)
			return;

		// 首先获取该元素的 move属性值，初始默认是第一次执行时显示。
		final String move = moveEl.getAttribute("move");
		// A move attribute of "false" forces the reverse direction on this call.
		if (move != null && move.equals("false")) {
			isMoveFlag = false;
		}

		// 添加控制动画的参数
		if (params.length > 2 && params[2] != null && ((String) params[2]).equals("false")) {
			// A third argument of "false" forces the reverse direction as well.
			isMoveFlag = false;
		}

		// The overlay is on unless a fourth argument reads something other than true.
		boolean addOverView = true;// 默认添加遮罩层
		if (params.length == 4) {
			addOverView = Boolean.parseBoolean((String) params[3]);
		}
		if (addOverView) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Calls made while a show animation is still running are ignored.
					if (!isShowAnimRunning) {
						TranslateAnimation animation = new TranslateAnimation(
								0, 0, 0, dis);
						animation.setDuration(1500L);
						animation
								.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(
											Animation animation) {
										isShowAnimRunning = true;
										HsmlBox box = Base.rendererContext.rootPanel.contentView;
										Button mOverlayBtn = new Button(
												rendererContext.getContext());
										// A semi-transparent button filling the real screen size
										// dims the page and takes taps.
										mOverlayBtn.setBackgroundColor(Color.parseColor("#55000000"));
										mOverlayBtn
												.setHeight((int) ActivityStore.REAL_SCREEN_H);
										mOverlayBtn
												.setWidth((int) ActivityStore.REAL_SCREEN_W);

										mOverlayBtn.setOnClickListener(null);
										// The box's previous move and overlay views are cleared
										// before the new pair is registered.
										box.setAdjustChildDrawOrder(false);
										box.setMoveView(null);
										box.setOverlayView(null);
										box.setMoveView(mView);
										box.setOverlayView(mOverlayBtn);
										box.addView(mOverlayBtn);
									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {
									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
										isShowAnimRunning = false;
										// A TranslateAnimation only moves the drawing, so the view
										// is re-laid out by the same distance. Example: top 100,
										// dis 200 gives a new top of 300 with its height kept.
										int top = mView.getTop() + dis;
										int bottom = top + mView.getHeight();
										int left = mView.getLeft();
										int right = mView.getRight();
										mView.clearAnimation();
										mView.layout(left, top, right, bottom);
										HsmlBox box = Base.rendererContext.rootPanel.contentView;
										box
												.setAdjustChildDrawOrder(true);

										// The overlay becomes the close control: tapping it plays
										// the reverse slide.
										final View mOverlayView = box
												.getOverlayView();
										if (mOverlayView != null) {
											mOverlayView
													.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(
																View v) {
															// Taps on the overlay are ignored while the hide
															// animation is already running.
															if (!isHideAnimRunning) {
																TranslateAnimation animation = new TranslateAnimation(
																		0, 0,
																		0, -dis);
																animation
																		.setDuration(1500L);
																animation
																		.setAnimationListener(new Animation.AnimationListener() {
																			@Override
																			public void onAnimationStart(
																					Animation animation) {
																				isHideAnimRunning = true;

																			}

																			@Override
																			public void onAnimationRepeat(
																					Animation animation) {

																			}

																			@Override
																			public void onAnimationEnd(
																					Animation animation) {
																				isHideAnimRunning = false;

																				// Undoes the earlier layout shift by the same
																				// distance, then removes the overlay.
																				int top = mView
																						.getTop()
																						- dis;
																				int bottom = top
																						+ mView
																								.getHeight();
																				int left = mView
																						.getLeft();
																				int right = mView
																						.getRight();
																				mView
																						.clearAnimation();
																				mView
																						.layout(
																								left,
																								top,
																								right,
																								bottom);

																				HsmlBox box = Base.rendererContext.rootPanel.contentView;

																				box
																						.removeView(mOverlayView);
																				
																			}
																		});
																mView
																		.startAnimation(animation);
															}
														}
													});
										}
									}
								});
						mView.startAnimation(animation);
					}
				}
			});

		} else {
			// No-overlay mode toggles. Example: the first call moves by +dis, the next by -dis,
			// and so on.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!isShowAnimRunning) {
						TranslateAnimation animation = new TranslateAnimation(
								0, 0, 0, isMoveFlag ? dis : -dis);
						animation.setDuration(1500L);
						animation
								.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(
											Animation animation) {
										isShowAnimRunning = true;

									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {

									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
										isShowAnimRunning = false;
										// The final position uses the same sign as the animation
										// that just finished.
										int top = mView.getTop()
												+ (isMoveFlag ? dis : -dis);
										int bottom = top + mView.getHeight();
										int left = mView.getLeft();
										int right = mView.getRight();
										mView.clearAnimation();
										mView
												.layout(left, top, right,
														bottom);
										// The flipped direction is also written to the element as
										// "true"/"false", so the next call with move="false"
										// reverses again.
										isMoveFlag = !isMoveFlag;
										moveEl.setAttribute("move", isMoveFlag
												+ "");
									}
								});
						mView.startAnimation(animation);
					}
				}
			});

		}
	}

	/**
	 * 理财计算器切换
	 */
	public void gotoFinancialCal(Object params[]) {

		// Starts the financial calculator activity; any arguments are ignored.
		ActivityStore.launchZxing = true;

		rendererContext.getContext().startActivity(
				new Intent(rendererContext.getContext(),
						ManageFinancesActivity.class));
	}

	/**
	 * 停止滚动 组件id
	 */
	public void StopLottery(Object params[]) {
		// Stops the element's rolling animation by id when its view implements LotteryInterface.
		// The argument is read directly, so nested Functions are not evaluated.
		if (params.length != 1)
			return;
		String comId = (String) params[0];
		if (comId == null || comId.length() == 0)
			return;
		Element element = sourceElement.ownerDocument.getElementById(comId);
		if (element == null)
			return;
		View view = element.getView();

		if (view != null && view instanceof LotteryInterface) {
			((LotteryInterface) view).stopLottery();
		}
	}

	/**
	 * 开始滚动 组件id
	 * 
	 * @param params
	 */
	public void StartLottery(Object params[]) {
		// Starts the rolling animation. It has the same lookup rules as StopLottery, and other
		// view types are ignored.
		if (params.length != 1)
			return;
		String comId = (String) params[0];
		if (comId == null || comId.length() == 0)
			return;
		Element element = sourceElement.ownerDocument.getElementById(comId);
		if (element == null)
			return;
		View view = element.getView();

		if (view != null && view instanceof LotteryInterface) {
			((LotteryInterface) view).startLottery();
		}
	}

	/**
	 * 弹出窗口方法 title 弹出框标题 num 接收弹出窗口名字的string数量 num--
	 * ---->参数总数-2个弹出窗口元素 然后中间接收弹出窗口元素显示名字(name)--------名字数量由num确定。
	 * 接着填入num个接收窗口元素操作的方法。 方法个数应该与num必须一致
	 * 
	 * @param params
	 */
	public void showPopMenu(Object params[]) {
		// Takes a title, a count n, then n item labels, then the callbacks in the same order.
		// Example: ("Pay", "2", "Card", "Cash", f1, f2) gives items Card→f1 and Cash→f2.
		if (params.length < 3) {
			return;
		}
		String title = (String) params[0];
		String num = (String) params[1];
		if (num == null || num.length() == 0) {
			return;
		}
		// Only plain digits are accepted as the count, so signs or decimals end the call.
		Pattern pattern = Pattern.compile("[0-9]*");
		if (!pattern.matcher(num).matches()) {
			return;
		}
		// The counts are computed before validation, but the arrays are created only after the
		// check below rules out a negative callback count.
		int nameNum = Integer.valueOf(num);
		int methodNum = params.length - 2 - nameNum;
		// More labels than the remaining arguments ends the call with no menu.
		if (nameNum > params.length - 2) {
			return;
		}
		Object[] nameParams = new Object[nameNum];
		Object[] methodParams = new Object[methodNum];
		for (int i = 0; i < nameNum; i++) {
			nameParams[i] = params[i + 2];
		}
		// Callbacks are the arguments after the labels. If there are fewer than labels, the extra
		// items have no action.
		for (int i = 0; i < methodParams.length; i++) {
			methodParams[i] = params[i + nameNum + 2];
		}
		addPopMenu(title, nameParams, methodParams);
	}

	/**
	 * 添加自定义的菜单
	 * 
	 * @param title
	 *            标题
	 * @param nameParams
	 *            方法名字
	 * @param methodParams
	 *            方法内容
	 */
	private void addPopMenu(final String title, final Object[] nameParams,
			final Object[] methodParams) {
		// Creates the dialog on the main thread and pins it to the bottom of the screen.
		handler.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog mAlertDialog = new AlertDialog.Builder(
						rendererContext.getContext()).create();
				// The zero spacing values make the custom view fill the dialog with no extra
				// padding.
				mAlertDialog.setView(createPopMenuView(mAlertDialog, title,
						nameParams, methodParams), 0, 0, 0, 0);
				mAlertDialog.getWindow().setGravity(Gravity.BOTTOM);
				mAlertDialog.show();
			}

		});
	}

	/**
	 * 菜单按钮被点击时的监听
	 */
	class PopMenuClick implements View.OnClickListener {

		/**
		 * Every menu item, and the cancel entry, closes this dialog after its optional callback.
		 */
		AlertDialog alertDialog;

		Object param;

		public PopMenuClick(AlertDialog alertDialog, Object param) {
			this.alertDialog = alertDialog;
			this.param = param;
		}

		@Override
		public void onClick(View v) {
			// Runs the callback synchronously through executeFunction, then dismisses the dialog.
			if (param != null && param instanceof Function) {
				executeFunction((Function) param);
			}

			alertDialog.dismiss();
		}

	}

	/**
	 * 自定义菜单View
	 * 
	 * @param dialog
	 *            对话框
	 * @param title
	 *            标题
	 * @param nameParams
	 *            方法名字
	 * @param methodParams
	 *            方法内容
	 * @return
	 */
	private View createPopMenuView(AlertDialog dialog, String title,
			Object[] nameParams, Object[] methodParams) {
		// Builds a vertical menu: optional title, a 1-pixel separator, one tappable label per item
		// each followed by a separator, and a cancel entry.
		LinearLayout lin = new LinearLayout(rendererContext.getContext());
		lin.setBackgroundResource(R.drawable.popmenu_shape);
		lin.setOrientation(LinearLayout.VERTICAL);
		lin.setGravity(Gravity.CENTER_HORIZONTAL);
		// One pixel high and full width, reused for every separator line.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		if (title != null && !title.equals("")) {
			TextView titleTxt = new TextView(rendererContext.getContext());
			titleTxt.setText(title);
			titleTxt.setPadding(15, 15, 15, 15);
			titleTxt.setTextColor(((Activity) rendererContext.getContext())
					.getResources().getColor(R.color.deepskyblue));
			titleTxt.setTextSize(20);
			titleTxt.setGravity(Gravity.CENTER_HORIZONTAL);
			lin.addView(titleTxt);
		}

		View view = new View(rendererContext.getContext());
		view.setBackgroundColor(((Activity) rendererContext.getContext())
				.getResources().getColor(R.color.gainsboro));
		lin.addView(view, lp);

		for (int i = 0; i < nameParams.length; i++) {
			TextView textview = new TextView(rendererContext.getContext());
			textview.setText((String) nameParams[i]);
			textview.setPadding(15, 15, 15, 15);
			textview.setTextColor(((Activity) rendererContext.getContext())
					.getResources().getColor(R.color.deepskyblue));
			textview.setTextSize(20);
			textview.setGravity(Gravity.CENTER_HORIZONTAL);
			// Items past the end of the callback list get no listener, so tapping them does
			// nothing and the dialog stays open.
			if (i < methodParams.length) {
				textview.setOnClickListener(new PopMenuClick(dialog, methodParams[i]));
			}
			lin.addView(textview);
			View lineView = new View(rendererContext.getContext());
			lineView.setBackgroundColor(((Activity) rendererContext.getContext())
					.getResources().getColor(R.color.gainsboro));
			lin.addView(lineView, lp);
		}

		TextView cancleTxt = new TextView(rendererContext.getContext());
		cancleTxt.setText("取消");
		cancleTxt.setTextColor(((Activity) rendererContext.getContext())
				.getResources().getColor(R.color.deepskyblue));
		cancleTxt.setPadding(15, 15, 15, 15);
		cancleTxt.setTextSize(20);
		cancleTxt.setGravity(Gravity.CENTER_HORIZONTAL);
		// A null callback means the cancel entry only dismisses the dialog.
		cancleTxt.setOnClickListener(new PopMenuClick(dialog, null));
		lin.addView(cancleTxt);
		return lin;
	}

	public void preGotoHTML(Object[] params) throws Exception {
		// Every argument except the last becomes a string for the page call, and the last one
		// names the page whose return triggers the intermediate page. A null argument becomes the
		// text "null". The array keeps an unused null last slot.
		String[] strParms = new String[params.length];
		String backPage = null;
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
			if (i == params.length - 1) {// 最后一个参数是标识哪个页面返回才触发中间页
				backPage = String.valueOf(params[i]);
			} else {
				strParms[i] = String.valueOf(params[i]);
			}
		}
		// Message code 10 carries the string array and backPage to the activity's handler, which
		// performs the pre-navigation step.
		Message msg = Base.activity.mEHandler.obtainMessage(10, new Object[] {
				strParms, backPage });
		Base.activity.mEHandler.sendMessage(msg);
	}

	public void gotoHTML(Object[] params) throws Exception {
		// Same argument handling as preGotoHTML, but it sends message code 11 so the activity's
		// handler performs the navigation itself.
		String[] strParms = new String[params.length];
		String backPage = null;
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Function) {
				params[i] = executeFunction((Function) params[i]);
			}
			if (i == params.length - 1) {// 最后一个参数是标识哪个页面返回才触发中间页
				backPage = String.valueOf(params[i]);
			} else {
				strParms[i] = String.valueOf(params[i]);
			}
		}
		Message msg = Base.activity.mEHandler.obtainMessage(11, new Object[] {
				strParms, backPage });
		Base.activity.mEHandler.sendMessage(msg);
	}

	/**
	 * 
	 * 清除中间页
	 */
	public void clearHTMLWindow(Object[] param) {
		// Closes every window in the root widget's window stack except the one named "root".
		EBrowserWidget widget = Base.activity.mBrowser
				.getWidget(Base.activity.mBrowser.getRootWidget().m_appId);

		Map<String, EBrowserWindow> winMap = widget.getWindowStack().mWindMap;
		// Iterates over a copy of the window names, so onCloseWindow can change mWindMap without
		// breaking the loop.
		List<String> winNameList = new ArrayList<String>(winMap.keySet());
		for (String winName : winNameList) {
			if (!winName.equals("root")) {
				EBrowserWindow win = winMap.get(winName);
				widget.onCloseWindow(win);
			}
		}
	}

}
