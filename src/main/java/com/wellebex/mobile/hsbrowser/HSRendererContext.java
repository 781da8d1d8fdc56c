/*
 * Drives page loading and rendering for the panel-based browser: it fetches markup, stylesheets,
 * images and script fragments through the NetClient, parses them into StyledDocument objects and
 * hands them to HSMLPanel views. Every network load registers a RequestListener whose callbacks
 * parse the bytes and update panels, while UI work such as dialogs, pop windows and view insertion
 * is posted through the shared Handler. The openPanel, popPanel and popWind fields, plus the
 * static flags isHomePage, isStop, isAbort and waitDialogIsShow, are shared between all these
 * callbacks and decide which panel receives a result and whether errors are shown. The first
 * finished home page load fires the LoadPanelObservable once, and later stylesheet reloads can
 * fire it again through restartSendloadPanelNotification.
 */
package com.wellebex.mobile.hsbrowser;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.wellebex.mobile.css.CommImageStore;
import com.wellebex.mobile.css.CommonStyleSheet;
import com.wellebex.mobile.css.StyleSheet;
import com.wellebex.mobile.dom.CommonDocumentStore;
import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.dom.IframeElement;
import com.wellebex.mobile.dom.ImageElement;
import com.wellebex.mobile.dom.Node;
import com.wellebex.mobile.dom.StyleElement;
import com.wellebex.mobile.dom.StyledDocument;
import com.wellebex.mobile.dom.script.afParser;
import com.wellebex.mobile.jfm.R;
import com.wellebex.mobile.net.NetClient;
import com.wellebex.mobile.net.NetClientConfig;
import com.wellebex.mobile.net.Request;
import com.wellebex.mobile.net.RequestListener;
import com.wellebex.mobile.net.RequestStoreViewListener;
import com.wellebex.mobile.parser.CSSParser;
import com.wellebex.mobile.parser.DefaultCSSParserHandler;
import com.wellebex.mobile.parser.DefaultParserHandler;
import com.wellebex.mobile.parser.Parser;
import com.wellebex.mobile.render.Background;
import com.wellebex.mobile.render.Background9;
import com.wellebex.mobile.tool.ActivityStore;
import com.wellebex.mobile.tool.CommTool;
import com.wellebex.mobile.tool.Constant;
import com.wellebex.mobile.tool.DeviceUuidFactory;
import com.wellebex.mobile.tool.Encrypt3Des;
import com.wellebex.mobile.tool.MD5;
import com.wellebex.mobile.tool.TelephMgr;
import com.wellebex.mobile.ui.Component;
import com.wellebex.mobile.ui.Container;
import com.wellebex.mobile.ui.HSMLPanel;
import com.wellebex.mobile.ui.PopWindow;
import com.wellebex.mobile.ui.plus.HSProgressDialog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;

import org.apache.http.NameValuePair;
import org.zywx.wbpalmstar.engine.EBrowserWidget;
import org.zywx.wbpalmstar.engine.EBrowserWindow;
import org.zywx.wbpalmstar.engine.universalex.EUExWindow;

/**
 * One instance is built per root panel with the NetClient, Context and Handler it uses for every
 * request, and documents it parses are constructed with a reference back to it.
 */
public class HSRendererContext {

	/**
	 * Observable that always marks itself changed before notifying, so each notifyObservers call
	 * reaches the registered observers; its getters expose the enclosing context's root and pop
	 * panels to them.
	 */
	public class LoadPanelObservable extends Observable {

		@Override
		public void notifyObservers(Object data) {
			// java.util.Observable only notifies when its changed flag is set, and the no-argument
			// notifyObservers() used elsewhere calls this override with null, so the flag is set
			// for those calls too.
			super.setChanged();
			super.notifyObservers(data);
		}

		public HSMLPanel getRootPanel() {
			return rootPanel;
		}

		public HSMLPanel getPopPanel() {
			return popPanel;
		}
	}

	private final String TAG = "HSRendererContext";
	/**
	 * Panel that most recently received a loaded document; submitForm, scriptBackButton and
	 * back(Element, String) read it, and hidePop moves it back to rootPanel when the pop closes.
	 */
	public HSMLPanel openPanel;
	public HSMLPanel rootPanel = null;
	/**
	 * Created only when a document is shown in a pop (open or openGuide) and cleared by hidePop,
	 * so null means no pop is showing.
	 */
	private PopWindow popWind;
	private HSMLPanel popPanel = null;
	private Context context;
	private NetClient netClient = null;
	private Handler handler = null;
	/**
	 * Static, so every HSRendererContext shares one wait dialog, built with the Context of the
	 * first instance constructed.
	 */
	public static HSProgressDialog waitProgressDialog;
	/**
	 * Set to true by showWait and to false whenever the dialog is hidden or replaced by an error
	 * box, so it reflects the last request made rather than the dialog's real state.
	 */
	public static boolean waitDialogIsShow = false;
	/**
	 * Stays true until sendloadPanelNotification runs once; while true, navigate skips the wait
	 * dialog and confirming an error dialog ends the process.
	 */
	public static boolean isHomePage = true;
	/**
	 * Read and cleared only by restartSendloadPanelNotification, so a re-notification happens only
	 * after outside code has set this flag.
	 */
	public static boolean isStop = false;
	/**
	 * Cleared when a load starts; onError callbacks show the error dialog only while it is false,
	 * so setting it suppresses errors for the pending requests.
	 */
	public static boolean isAbort = false;
	/**
	 * Zero until the first navigate adds the device and client parameters, after which it is 2 and
	 * later navigate calls skip that whole block.
	 */
	public int sendPara = 0;
	private LoadPanelObservable mLoadPanelObservable;

	public HSRendererContext(NetClient netClient, HSMLPanel rootPanel,
			Context context, Handler handler) {
		super();
		this.rootPanel = rootPanel;
		this.netClient = netClient;
		this.context = context;
		this.handler = handler;
		mLoadPanelObservable = new LoadPanelObservable();

		// The dialog is created only once per process; later instances reuse it even if their
		// Context differs.
		if (waitProgressDialog == null) {
			waitProgressDialog = new HSProgressDialog(context);
		}
	}

	public Observable getLoadPanelObservable() {
		return mLoadPanelObservable;
	}

	public Context getContext() {
		return this.context;
	}

	public NetClient getNetClient() {
		return this.netClient;
	}

	public HSMLPanel getRootPanel() {
		return this.rootPanel;
	}

	public HSMLPanel getPopPanel() {
		return this.popPanel;
	}

	/**
	 * 隐藏pop
	 */
	public void hidePop() {
		// Posted so the view teardown and the dismiss run on the Handler's thread; a caller on a
		// network callback thread must not touch views directly.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (popPanel != null) {
					popPanel.removeContentViews(popPanel.getDocument());
					popPanel.clearCache();
					popPanel.removeAllViews();
					// If the pop was the target of the last load, later loads and back-key scripts
					// fall back to the root panel instead of a detached one.
					if (openPanel == popPanel) {
						openPanel = rootPanel;
					}
					popPanel = null;
				}
				if (popWind != null) {
					popWind.dismiss();
					popWind = null;
				}
			}
		});
	}

	public void showWait() {
		// Only the visible dialog needs the Handler; the flags are set at once so the calling
		// thread sees them before the post runs.
		NetClient.canUserLeaveDialog = false;// 正在请求服务器连接
		waitDialogIsShow = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				waitProgressDialog.show();
			}
		});
	}

	/**
	 * 显示错误提示框
	 */
	public void showError(final String message) {
		NetClient.canUserLeaveDialog = false;// 正在请求服务器连接
		// The wait dialog is hidden and the error box built inside the posted Runnable, so both
		// happen on the Handler's thread in that order.
		handler.post(new Runnable() {
			@Override
			public void run() {
				waitDialogIsShow = false;
				waitProgressDialog.hide();
				ProgressDialog errorDialog = new ProgressDialog(context);
				ErrorDialogOnclickListener errorDialogOnclickListener = new ErrorDialogOnclickListener();
				errorDialog.setButton(CommTool.getText(R.string.btnOk),
						errorDialogOnclickListener);
				errorDialog.setMessage(message);
				errorDialog.show();
			}
		});
	}

	public void hideWait() {
		waitDialogIsShow = false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				waitProgressDialog.hide();
			}
		});
	}

	/**
	 * Hides the dialog on the calling thread, so it must only be called from code already running
	 * on the Handler's thread, as the Runnables in open and openGuide do.
	 */
	public void hideWaitOutThread() {
		waitDialogIsShow = false;
		waitProgressDialog.hide();
	}

	/**
	 * Listener for the OK button of showError's dialog; it posts the cancel so it runs on the
	 * Handler's thread regardless of who invokes the callback.
	 */
	private class ErrorDialogOnclickListener implements DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int which) {

			if (dialog instanceof Dialog) {
				final Dialog errorDialog = (Dialog) dialog;
				handler.post(new Runnable() {
					@Override
					public void run() {
						errorDialog.cancel();
						// A failure before the first page finished loading leaves isHomePage true,
						// so confirming the error ends the whole process instead of returning to a
						// page.
						if (isHomePage) {
							android.os.Process
									.killProcess(android.os.Process.myPid());
							System.exit(0);
						}
					}
				});
			}
		}
	}

	/**
	 * 重新加载元素
	 * 
	 * @param el
	 */
	public void reload(Element el) {
		// Reloads the whole document that owns the element by giving it back to the panel bound to
		// that document; an element without an owner document is ignored.
		StyledDocument document = el.ownerDocument;
		if (document != null) {
			HSMLPanel panel = (HSMLPanel) document.bindView;
			panel.load(document);
		}
	}

	/**
	 * 加载图片，并渲染元素
	 * 
	 * @param url
	 * @param element
	 */
	public void loadImage(URI url, final ImageElement element) {
		try {
			
			// The optional type attribute only selects the request's content type: affix or zoom
			// images use AFFIX_RES, every other value or a missing attribute uses RES.
			final String type = element.getAttribute("type");
			
			URI tempUrl = element.ownerDocument.url;
			// 组合一下
			final URI uri = tempUrl.resolve(url);
			Request request = new Request(uri);
			request.method = Constant.GET;
			if(type != null && (type.equals("affix")||type.equals("zoom"))){
				request.contentType = Constant.AFFIX_RES;
			}else {
				request.contentType = Constant.RES;
			         
			}
			request.addListener(new RequestListener() {
				public void onProgress(int readLength) {
				}

				// Runs on whichever thread delivers the response; decoding and updating the
				// element both happen there, and a failure is only printed, leaving the element
				// without an image.
				public void onData(byte[] data) {
					try {
						// 设置属性元素，并加载
						Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
								data.length);
						element.setImage(bitmap);
						element.updateView();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				public void onAfData(byte[] data) {
				}

				public void onError(Object error) {
				}

			});
			netClient.sendPacket(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 加载图片，并渲染元素
	 * 
	 * @param url
	 * @param element
	 */
	public void loadNoCacheImage(URI url, final ImageElement element) {
		try {
			// Same flow as loadImage but always requests with the COMMON content type and never
			// reads the element's type attribute.
			URI tempUrl = element.ownerDocument.url;
			// 组合一下
			final URI uri = tempUrl.resolve(url);
			Request request = new Request(uri);
			request.method = Constant.GET;
			request.contentType = Constant.COMMON;
			request.addListener(new RequestListener() {

				public void onProgress(int readLength) {
				}

				public void onData(byte[] data) {
					try {
						// 设置属性元素，并加载
						Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
								data.length);
						element.setImage(bitmap);
						element.updateView();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				public void onAfData(byte[] data) {
				}

				public void onError(Object error) {
				}

			});
			netClient.sendPacket(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载背景图片
	 * 
	 * @param url
	 * @param element
	 * @param background
	 */

	public void loadBakcgroundImage(URI url, final Element element,
			final Background background) {
		try {
			URI tempUrl = element.ownerDocument.url;
			// 组合一下
			final URI uri = tempUrl.resolve(url);
			// 幻影图片
			background.image = CommImageStore.get(uri);
			// A bitmap already held in CommImageStore for the resolved URI is applied at once and
			// no request is sent.
			if (background.image != null) {
				element.refreshBackground();
			} else {
				Request request = new Request(uri);
				request.method = Constant.GET;
				request.contentType = Constant.IMAGE;
				request.addListener(new RequestListener() {
					public void onProgress(int readLength) {
					}

					public void onData(byte[] data) {
						try {

							// Checked again on arrival because another request for the same URI
							// may have filled the store while this one was pending; the stored
							// bitmap then wins and these bytes are dropped.
							if (CommImageStore.containsImage(uri)) {
								// 幻影图片
								background.image = CommImageStore.get(uri);
								element.refreshBackground();
							} else {
								Bitmap bitmap = BitmapFactory.decodeByteArray(
										data, 0, data.length).copy(Bitmap.Config.ARGB_8888, true);
								// When standard is false the bitmap is rescaled by the screen
								// ratios; otherwise the decoded mutable copy is used as is. If the
								// bytes cannot be decoded, decodeByteArray returns null and the
								// copy call throws into the catch below, leaving the background
								// unset.
								if(!ActivityStore.standard)
								{
									Matrix matrix = new Matrix();
						            int picWidth = bitmap.getWidth();
						            int picHeight = bitmap.getHeight();
						            // One-pixel-wide or one-pixel-high strips keep that dimension
						            // unscaled: a 1x40 image gets scale (1, RADIO_Y), a 30x1 image
						            // gets (RADIO_X, 1), a 1x1 stays (1, 1) and any other size is
						            // scaled on both axes.
						            if(picWidth != 1 && picHeight != 1){
						            	matrix.postScale(ActivityStore.RADIO_X,ActivityStore.RADIO_Y);
						            }else if(picWidth == 1 && picHeight!= 1){
						            	matrix.postScale(1,ActivityStore.RADIO_Y);
						            }else if(picWidth != 1 && picHeight == 1 ){
						            	matrix.postScale(ActivityStore.RADIO_X,1);
						            }else{
						            	matrix.postScale(1,1);
						            }
						            // The scaled bitmap replaces the source, which is recycled
						            // right after, so only the scaled copy is kept and stored.
						            background.image = Bitmap.createBitmap(bitmap, 0, 0, picWidth,picHeight,matrix, true);
									bitmap.recycle();
									element.refreshBackground();
								}
								else
								{
									     // 幻影图片
										background.image = bitmap;
										element.refreshBackground();
								}
								// 把背景图片压进缓存
								CommImageStore.put(uri, background.image);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						data = null;
					}

					public void onAfData(byte[] data) {
					}

					public void onError(Object error) {
					}

				});
				netClient.sendPacket(request);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 加载背景图片
	 * 
	 * @param url
	 * @param element
	 * @param background9
	 */
	
	public void loadBakcground9Image(URI url, final Element element,
			final Background9 background9) {
		// Same cache-then-fetch and scaling flow as loadBakcgroundImage, but for the nine-patch
		// Background9 and refreshing through refreshBackground9.
		try {
			URI tempUrl = element.ownerDocument.url;
			// 组合一下
			final URI uri = tempUrl.resolve(url);
			// 幻影图片
			background9.image = CommImageStore.get(uri);
			if (background9.image != null) {
				element.refreshBackground9();
			} else {
				Request request = new Request(uri);
				request.method = Constant.GET;
				request.contentType = Constant.IMAGE;
				request.addListener(new RequestListener() {
					public void onProgress(int readLength) {
					}

					public void onData(byte[] data) {
						try {

							if (CommImageStore.containsImage(uri)) {
								// 幻影图片
								background9.image = CommImageStore.get(uri);
								element.refreshBackground9();
							} else {
								Bitmap bitmap = BitmapFactory.decodeByteArray(
										data, 0, data.length).copy(Bitmap.Config.ARGB_8888, true);
								if(!ActivityStore.standard)
								{
									Matrix matrix = new Matrix();
						            int picWidth = bitmap.getWidth();
						            int picHeight = bitmap.getHeight();
						            if(picWidth != 1 && picHeight != 1){
						            	matrix.postScale(ActivityStore.RADIO_X,ActivityStore.RADIO_Y);
						            }else if(picWidth == 1 && picHeight!= 1){
						            	matrix.postScale(1,ActivityStore.RADIO_Y);
						            }else if(picWidth != 1 && picHeight == 1 ){
						            	matrix.postScale(ActivityStore.RADIO_X,1);
						            }else{
						            	matrix.postScale(1,1);
						            }
						            // Created into a local first so the source can be recycled
						            // before the result is published on background9.
						            Bitmap tempbitmap = Bitmap.createBitmap(bitmap, 0, 0, picWidth,picHeight,matrix, true);
									bitmap.recycle();
									// 幻影图片
									background9.image = tempbitmap;
									element.refreshBackground9();
								}
								else
								{
									// 幻影图片
									background9.image = bitmap;
									element.refreshBackground9();
								}
								
								
								// 把背景图片压进缓存
								CommImageStore.put(uri, background9.image);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						data = null;
					}

					public void onAfData(byte[] data) {
					}

					public void onError(Object error) {
					}

				});
				netClient.sendPacket(request);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载css
	 * 
	 * @param styleSheetUri
	 * @param element
	 */
	@SuppressWarnings("rawtypes")
	public void loadStyleSheet(URI styleSheetUri, Element element) {
		try {
			URI tempUrl = element.ownerDocument.url;
			// 确定url地址,有可能是相对地址
			final URI storeUri = tempUrl.resolve(styleSheetUri);
			// Three paths: a stylesheet already parsed for this URI is just made current; if no
			// stylesheet has ever been made current the sheet is fetched asynchronously and
			// applied; otherwise it is fetched synchronously on the calling thread.
			if (CommonStyleSheet.containsStyleSheet(storeUri)) {
				// 在幻影里有直接加载
				CommonStyleSheet.setUsedStyledPath(storeUri);
				// Reusing a stored sheet does not reapply it to the document here; it only
				// re-fires the load notification when isStop was set.
				restartSendloadPanelNotification();
			} else if (CommonStyleSheet.getUsedStyleSheet() == null) {
				// 在幻影里没有，又没有加载过css去加载
				// 第一次去加载
				Request request = new Request(storeUri);
				request.method = Constant.GET;
				request.contentType = Constant.STYLE;
				request.addListener(new RequestListener() {

					public void onProgress(int readLength) {
					}

					// The first stylesheet load parses the bytes, stores the parsed sheet, nested
					// sheets and selector order under the URI, applies the current sheet to the
					// document, redraws its views and then fires the one-time home-page
					// notification.
					public void onData(byte[] data) {
						// 解析css
						DefaultCSSParserHandler cssParserHandler;
						try {
							cssParserHandler = new DefaultCSSParserHandler();
							CSSParser cssParser = new CSSParser(new String(
									data));
							cssParser.whiteignore = true;
							// 解析
							cssParser.setParserHandler(cssParserHandler);
							cssParser.parse();
							StyleSheet styleSheet = cssParserHandler.styleSheet;
							ArrayList<StyleSheet> netStyleSheet = cssParserHandler.neststyleSheet;
							ArrayList<String> sortSelector = cssParserHandler.sortSelector;
							// 缓存解析后的信息
							CommonStyleSheet.addStyleSheet(storeUri,
									styleSheet, netStyleSheet, sortSelector);
							CommonStyleSheet.setUsedStyledPath(storeUri);
							// 获得解析后的样式
							styleSheet = CommonStyleSheet.getUsedStyleSheet();
							if (styleSheet != null) {
								element.ownerDocument
										.loadStyleSheet(styleSheet);
							}
							element.ownerDocument
									.updataAllViews();
							sendloadPanelNotification();

						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}

					public void onAfData(byte[] data) {
					}

					public void onError(Object error) {
					}

				});
				netClient.sendPacket(request);
			} else {
				// 同步加载
				Request request = new Request(storeUri);
				// This path blocks until synExecute returns; the listener keeps the parser handler
				// so its results can be read afterwards. If onData never ran, cssParserHandler is
				// still null and the next line throws into the outer catch, which logs it.
				request.method = Constant.GET;
				request.contentType = Constant.STYLE;
				CssRequestListener requestListener = new CssRequestListener();
				requestListener.storeUri = storeUri;
				requestListener.element = element;
				request.addListener(requestListener);
				netClient.getProcessor().synExecute(request);
				DefaultCSSParserHandler cssParserHandler = requestListener.cssParserHandler;
				StyleSheet styleSheet = cssParserHandler.styleSheet;
				ArrayList<StyleSheet> netStyleSheet = cssParserHandler.neststyleSheet;
				ArrayList<String> sortSelector = cssParserHandler.sortSelector;
				CommonStyleSheet.addStyleSheet(storeUri, styleSheet,
						netStyleSheet, sortSelector);
				// Unlike the first-load path, the new sheet is only stored and made current here;
				// it is not applied to the document's views in this method.
				CommonStyleSheet.setUsedStyledPath(storeUri);
				restartSendloadPanelNotification();
			}
		} catch (Exception e) {
			Log.e("trace", e.getMessage(), e);
			e.printStackTrace();
		}
	}

	/**
	 * 加载css 当前页面已经有css 不需要异步加载
	 * 
	 * @param styleSheetUri
	 * @param element
	 */
	public void loadStyleSheetSetCss(URI styleSheetUri, Element element) {
		try {
			URI tempUrl = element.ownerDocument.url;
			// 确定url地址,有可能是相对地址
			final URI storeUri = tempUrl.resolve(styleSheetUri);
			// When the URI is already stored, the current sheet is switched and both the document
			// and the document of the element hosting its panel are redrawn right away, before the
			// request below is still sent.
			if (CommonStyleSheet.containsStyleSheet(storeUri)) {
				// 在幻影里有直接加载
				CommonStyleSheet.setUsedStyledPath(storeUri);
				StyledDocument styledoc = element.ownerDocument;
				styledoc.updataAllViews();

				HSMLPanel panel = (HSMLPanel) styledoc.bindView;
				// 获得 HSML 元素
				Element el = panel.element;
				if (el != null) {
					// 刷新 HSML 元素
					StyledDocument baseDocument = el.ownerDocument;
					baseDocument.updataAllViews();
				}

				hideWait();
			}
			// 第一次去加载
			Request request = new Request(storeUri);
			request.method = Constant.GET;
			request.contentType = Constant.STYLE;
			request.addListener(new RequestListener() {
				public void onProgress(int readLength) {
				}

				public void onData(byte[] data) {
					try {

						DefaultCSSParserHandler cssParserHandler = new DefaultCSSParserHandler();
						CSSParser cssParser = new CSSParser(new String(data));
						cssParser.whiteignore = true;
						// 解析
						cssParser.setParserHandler(cssParserHandler);
						cssParser.parse();

						StyledDocument styledoc = element.ownerDocument;

						StyleSheet styleSheet = cssParserHandler.styleSheet;
						ArrayList<StyleSheet> netStyleSheet = cssParserHandler.neststyleSheet;
						ArrayList<String> sortSelector = cssParserHandler.sortSelector;
						CommonStyleSheet.addStyleSheet(storeUri, styleSheet,
								netStyleSheet, sortSelector);
						CommonStyleSheet.setUsedStyledPath(storeUri);
						// 获得解析后的样式
						styleSheet = CommonStyleSheet.getUsedStyleSheet();
						if (styleSheet != null) {
							styledoc.loadStyleSheet(styleSheet);
						}
						styledoc.updataAllViews();
						// The panel's element is the HSML element that hosts this panel inside
						// another document; redrawing that outer document lets the host pick up
						// the new styles too.
						HSMLPanel panel = (HSMLPanel) styledoc.bindView;
						// 获得 HSML 元素
						Element el = panel.element;
						if (el != null) {
							StyledDocument baseDocument = el.ownerDocument;
							// 刷新 HSML 元素
							baseDocument.updataAllViews();
						}

						hideWait();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				public void onAfData(byte[] data) {
				}

				// The wait dialog is hidden on failure as well, since no other path would close it
				// for this request.
				public void onError(Object error) {
					hideWait();
				}

			});
			netClient.sendPacket(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * manifest
	 */
	public void loadManifest(final Element element, final HSMLPanel panel,
			final URI url, final String target,
			final NameValuePair... namValuePairs) {
		try {
			// Without a manifest path the manifest check is skipped and navigate runs directly;
			// every other path, including request errors and thrown exceptions, also ends in
			// navigate, so a page load always follows.
			if (ActivityStore.manipath != null
					&& ActivityStore.manipath.trim().length() != 0) {
				URI uri = new URI(ActivityStore.manipath);
				Request request = new Request(uri);
				String mac = "";
				// The MD5 of the locally saved manifest is sent as the mac parameter; if the file
				// is missing or unreadable the value stays an empty string.
				try {
					FileInputStream input = context
							.openFileInput("android.manifest");
					// 拿到摘要信息
					mac = MD5.getFileMD5Str(input);
					input.close();
				} catch (Exception e) {

				}
				request.method = Constant.POST;
				request.contentType = 104;
				request.putParams("mac", mac);
				request.putParams("sysclient", ActivityStore.sysclient);
				request.putParams("resversion", netClient.getManifestInfo("VERSION"));
				request.addListener(new RequestListener() {
					public void onProgress(int i) {
					}

					public void onData(byte[] data) {
						try {
							// A new manifest is kept only if the NetClient flagged a change and
							// the downloaded bytes hash to the MD5 it expects; then the file is
							// overwritten and recompiled before navigating.
							if (netClient.manifestChange) {

								String newManifestMd5 = null;

								newManifestMd5 = MD5.getFileMD5Str(data);

								if (newManifestMd5
										.equalsIgnoreCase(netClient
												.getManifestMd5())) {
									FileOutputStream fos = context
											.openFileOutput(
													"android.manifest",
													Context.MODE_PRIVATE);
									fos.write(data);
									fos.close();
									netClient.clearManifest();
									// 重新加载manifest信息
									netClient.compileManifest();
									navigate(element, panel, url, target,
											namValuePairs);
								} else {
									// A mismatched download is discarded: the in-memory manifest
									// is cleared and navigation proceeds without saving the bytes.
									netClient.clearManifest();
									navigate(element, panel, url, target,
											namValuePairs);
								}
							} else {
								navigate(element, panel, url, target,
										namValuePairs);
							}

						} catch (Exception e) {
						}
					}

					public void onAfData(byte[] data) {

					}

					// A failed manifest request still clears the loaded manifest and navigates, so
					// the page load does not depend on the manifest server.
					public void onError(Object error) {
						try {
							netClient.clearManifest();
							navigate(element, panel, url, target, namValuePairs);
						} catch (Exception e2) {
						}
					}
				});
				netClient.sendPacket(request);
			} else {
				navigate(element, panel, url, target, namValuePairs);
			}
		} catch (Exception e) {
			try {
				netClient.clearManifest();
				navigate(element, panel, url, target, namValuePairs);
			} catch (Exception e1) {
			}
		}
	}

	/**
	 * 加载 hsml
	 * 
	 * @param url
	 * @param panel
	 */
	public void navigate(final Element element, final HSMLPanel panel,
			final URI url, final String target,
			final NameValuePair... namValuePairs) throws URISyntaxException {
		// Delegates with from set to 0; the from value is stored on the new document and, when it
		// is 2, also decides whether a message is sent to the activity's handler after loading.
		navigate(element, panel, url, target, 0,
				namValuePairs);
	}

	public void navigate(final Element element, final HSMLPanel panel,
			final URI url, final String target, final int from,
			final NameValuePair... namValuePairs) throws URISyntaxException {
		// The first page load keeps the wait dialog hidden, since isHomePage stays true until the
		// home page notification has fired.
		if (!isHomePage) {
			showWait();
		}
		isAbort = false;
		// url中可能带有参数，也会把参数传给服务器
		Request request = new Request(url);
		request.method = Constant.POST;
		// An iframe target gets IFRAME_COMMON as its content type; every other element, including
		// null, uses COMMON.
		if (element instanceof IframeElement) {
			request.contentType = Constant.IFRAME_COMMON;
		} else {
			request.contentType = Constant.COMMON;

		}
		// 填加一些请求时的参数
		// 自定义参数
		if (sendPara == 0) {
		
			// 无网络时不发送请求，直接提示错误
			 if("noconnect".equals(ActivityStore.netType) && (request.protocol == "http" || request.protocol == "https")){
				 // With no network and an http or https request, the load stops here with an error
				 // box and no request is sent; this check sits inside the first-call block, so it
				 // applies only while sendPara is 0.
				 showError(context.getResources().getString(R.string.noneterror));
				 return;
			 }

			// Client, version, screen, city, guide and network values are attached only on the
			// first navigate call, from the values currently in ActivityStore.
			request.putParams("sys-version", ActivityStore.sysversion);
			request.putParams("ser-version", ActivityStore.serversion);
			request.putParams("sys-client", ActivityStore.sysclient);
			request.putParams("sys-screenw", ActivityStore.sysscreenw);
			request.putParams("sys-screenh", ActivityStore.sysscreenh);
			request.putParams("var-city", ActivityStore.varcity);
			request.putParams("user-guide",
					Integer.toString(ActivityStore.guideFlag));
			request.putParams("sys-network", ActivityStore.netType);
			ActivityStore.loginName = Base.rendererContext.getNetClient().loadValue("loginName", "true");
			request.putParams("loginName", ActivityStore.loginName);
			String SiMi;
			TelephMgr tm = TelephMgr.getInstance(context);
			// The device serial comes from one of two TelephMgr values chosen by
			// ActivityStore.mac; when encryption is on it is 3DES-encoded, and if that throws the
			// unencoded value is sent.
			if(ActivityStore.mac){
				SiMi = tm.getAssembleEquipmentId();
			}else{
				SiMi = tm.getDeviceIdMd5();
			}
			if(Boolean.parseBoolean(ActivityStore.encrypt)){
				try {
					SiMi = Encrypt3Des.encrypt3DesEncode(SiMi,Base.activity.getResources().getString(R.string.wellebex),Base.activity.getResources().getString(R.string.wellebex),Base.activity.getResources().getString(R.string.wellebex));
				} catch (Exception e) {
					if(ActivityStore.debugon){
						Log.e(TAG, "3des encode simi exception!");
					}
				}
			}
			request.putParams("sys-serial", SiMi);
			// Raising sendPara past zero makes every later navigate skip the block above, so these
			// parameters and the offline check apply once per instance.
			sendPara +=2;
			Log.d("trace","sys-serial:"+SiMi);

		}

		// Caller pairs are added after the built-in ones; a pair with a null value is skipped, so
		// it can neither add nor overwrite a parameter.
		for (NameValuePair namValuePair : namValuePairs) {
			if (namValuePair.getValue() != null) {
				request.putParams(namValuePair.getName(), namValuePair
						.getValue());
			}
		}

		request.addListener(new RequestStoreViewListener() {
			// 当接收到服务器文件并且不是视图的时候，解析服务器文件，并加载
			public void onData(byte[] data) {
				try {
					// Non-view responses are parsed into a new document for the requested URL,
					// loaded into the target panel and handed to saveCache; openPanel is updated
					// before load so later calls see the new target.
					StyledDocument doc = new StyledDocument(HSRendererContext.this);
					doc.url = url;
					doc.from = from;
					// 创建一个解析处理器
					DefaultParserHandler defaultParserHandler = new DefaultParserHandler(
							doc);
					// 解析
					String mess = new String(data);
					Parser parser = new Parser(mess);
					parser.whiteignore = true;
					parser.setParserHandler(defaultParserHandler);
					parser.parse();

					// 把这个文档解析到html面板中去
					openPanel = panel;
					panel.load(doc);
					panel.saveCache(doc);
					// Only loads started with from equal to 2 send this empty message, and only
					// while the activity's cwFlag is 1.
					if (Base.activity.cwFlag == 1 && 2 == from) {
						Base.activity.mEHandler
								.sendEmptyMessage(13);
					}
				} catch (Exception e) {
					e.printStackTrace();
					hideWait();
				}
			}

			public void onProgress(int readLength) {
			}

			public void onAfData(byte[] data) {
			}

			// Errors are shown unless a load was marked aborted, and the protect service is
			// stopped in every case.
			public void onError(Object error) {
				if(!isAbort){
					showError(CommTool.getText(R.string.defaultError) + error);
				}
				stopProtectService();

			}

			@Override
			public void onViewData(byte[] data, StyledDocument doc) {
				try {
					// 是否是视图
					if (doc != null) {
						// A document passed in by the request layer is reused as is, only tagged
						// storeviewmark, and goes through loadView instead of load.
						doc.setAttribute("storeviewmark", "true");
						openPanel = panel;
						panel.loadView(doc);
					} else {
						StyledDocument document = new StyledDocument(HSRendererContext.this);
						document.url = url;
						// 创建一个解析处理器
						DefaultParserHandler defaultParserHandler = new DefaultParserHandler(
								document);
						// 解析
						String mess = new String(data);
						Parser parser = new Parser(mess);
						parser.whiteignore = true;
						parser.setParserHandler(defaultParserHandler);
						parser.parse();
						document.setAttribute("storeviewmark", "true");
						// A freshly parsed view document is stored in CommonDocumentStore under
						// the MD5 of its raw bytes, so identical responses map to the same key.
						CommonDocumentStore.put(MD5.getFileMD5Str(data), document);
						// 把这个文档解析到html面板中去
						openPanel = panel;
						panel.load(document);
						panel.saveCache(document);
					}
				} catch (Exception e) {
					e.printStackTrace();
					hideWait();
				}
			}
		});
		netClient.sendPacket(request);
	}

	/**
	 * Does nothing unless a push path is configured; the device UUID, 3DES-encoded when encryption
	 * is on, is posted and every response or error is ignored.
	 */
	public void pushNavigate() throws URISyntaxException {
		if (ActivityStore.pushpath != null
				&& ActivityStore.pushpath.trim().length() != 0) {
			URI pushURL = new URI(ActivityStore.pushpath);

			DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(context);
			String deviceToken = deviceUuidFactory.getDeviceUuid().toString();
			if(Boolean.parseBoolean(ActivityStore.encrypt)){
				try {
					deviceToken = Encrypt3Des.encrypt3DesEncode(deviceToken,Base.activity.getResources().getString(R.string.wellebex),Base.activity.getResources().getString(R.string.wellebex),Base.activity.getResources().getString(R.string.wellebex));
				} catch (Exception e) {
					if(ActivityStore.debugon){
						Log.e(TAG, "3des encode deviceid exception!");
					}
				}
			}
			Request request = new Request(pushURL);
			request.method = Constant.POST;
			request.contentType = 97;
			request.putParams("device-token", deviceToken);
			request.addListener(new RequestListener() {
				public void onProgress(int readLength) {
				}

				public void onData(byte[] data) {
				}

				public void onAfData(byte[] data) {
				}

				public void onError(Object error) {

				}
			});
			netClient.sendPacket(request);
		}

	}

	/**
	 * 加载 hsml
	 * 
	 * @param element
	 * @param url
	 */
	public synchronized void includeNavigate(final Element element, URI url)
			throws URISyntaxException {
		// Fetches a fragment and splices its parsed nodes into the element's own document in place
		// of the element; synchronized so two includes on this context cannot run their setup
		// concurrently.
		showWait();
		isAbort = false;
		// 组合一下
		URI tempUrl = element.ownerDocument.url;
		// 获得绝对路径
		URI uri = tempUrl.resolve(url);
		Request request = new Request(uri);
		request.method = Constant.POST;
		request.contentType = Constant.INCLUDE_COMMON;
		request.addListener(new RequestListener() {
			// 当接收到服务器文件并且不是视图的时候，解析服务器文件，并加载
			public void onData(byte[] data) {
				try {
					// Locks the owning document's node list while nodes are removed and inserted,
					// so other code locking the same list sees either the old or the fully spliced
					// state.
					synchronized (element.ownerDocument.getAllNodes()) {
						StyledDocument doc = new StyledDocument(HSRendererContext.this);
						doc.url = element.ownerDocument.url;
						// 创建一个解析处理器
						DefaultParserHandler defaultParserHandler = new DefaultParserHandler(
								doc);
						// 解析
						String mess = new String(data);
						Parser parser = new Parser(mess);
						parser.whiteignore = true;
						parser.setParserHandler(defaultParserHandler);
						parser.parse();
						// 获得document中所有元素
						ArrayList<Node> allNode = doc.getAllNodes();
						// 把这个文档解析到html面板中去
						Element parentEl = element.getParentElement();
						// An element without a parent element is not replaced; its parsed nodes
						// are dropped and only the wait dialog is hidden.
						if (parentEl != null) {
							// 获得元素在父节点的子节点中的位置
							int childIndex = parentEl.getChildNodeIndex(element);
							// 获得元素在总document节点的位置
							int nodeIndex = parentEl.ownerDocument.getNodeIndex(element);
							// 这里 把这个节点从documentNode节点中remove
							// 如果不remove 全局document的index紊乱
							parentEl.ownerDocument.removeChild(nodeIndex);
							// 如果是容器需要remove布局上的这个元素
							if (parentEl.getView() instanceof Container) {
								// 此处的remove 元素的remove 以免删除viewparent
								parentEl.removeChild(element);
								ViewGroup v = (ViewGroup) parentEl.getView();
								final Container parent = (Container) parentEl
										.getView();
								// viewGroup 可能是为null
								if (v != null) {
									// Removing the view touches the layout, so it is posted to the
									// container view's own queue; a null view group skips the
									// removal.
									v.post(new Runnable() {
										public void run() {
											parent.removeComponent((Component)element.getView());
										}
									});
								}
							}

							// The parsed nodes are styled with the parent document's stylesheet,
							// since they are moved into that document below.
							StyledDocument doc1 = parentEl.ownerDocument;
							// 绑定样式
							doc1.attachNodesStyleSheet(allNode);
							HSMLPanel panel = (HSMLPanel) parentEl.ownerDocument.bindView;
							// 操过的次数
							int makeUpCount = 0;
							// 在Document中的插入位置
							int insertDocumentIndex = nodeIndex - 1;
							// 在父元素子节点中的插入位置
							int insertChildIndex = childIndex - 1;
							// Nodes replace the removed element in order: with the element at
							// document index 5 and child index 2, the first node goes to document
							// index 5, the next to 6, and top-level nodes take child indexes 2, 3
							// and so on.
							for (Node node : allNode) {
								makeUpCount++;
								final Element nestEL = (Element) node;
								// 注意要把ownerDocument设置为调用元素
								// document
								nestEL.ownerDocument = parentEl.ownerDocument;
								parentEl.ownerDocument.insertChild(
										insertDocumentIndex + makeUpCount,
										nestEL);

								// A node whose parent is null or the parsed document is top level
								// in the fragment and becomes a direct child of parentEl; nested
								// nodes keep their own parents and are only inserted into the flat
								// document list.
								if (nestEL.parentNode == null
										|| nestEL.parentNode instanceof StyledDocument) {
									insertChildIndex++;
									parentEl.insertChild(insertChildIndex,
											nestEL);
									// 非元素节点不用动态解析
									final int position = insertChildIndex;
									if (node.nodeType == 1) {
										handler.post(new Runnable() {

											public void run() {
												// The view for an inserted element is built on the
												// Handler's thread at its child position; the
												// position is copied into a final local because the
												// counter keeps changing.
												panel
														.initDocumentView(nestEL,
																position);
											}
										});
									} else {
										// For a non-element top-level node the counter is stepped
										// back, so the next top-level node takes the same child
										// index.
										insertChildIndex--;
									}

								} else {
									// 非元素节点不用动态解析
									if (node.nodeType == 1) {
										handler.post(new Runnable() {

											public void run() {
												// Nested elements get position 9999 instead of a
												// computed child index.
												panel.initDocumentView(nestEL,
														9999);
											}
										});
									}
								}
							}
						}
						hideWait();
					}
				} catch (Exception e) {
					e.printStackTrace();
					hideWait();
				}
			}

			public void onProgress(int readLength) {
			}

			public void onAfData(byte[] data) {
			}

			public void onError(Object error) {
				if(!isAbort){
					showError(CommTool.getText(R.string.defaultError) + error);
				}
			}
		});
		netClient.sendPacket(request);

	}

	/**
	 * Iframe 加载
	 * 
	 * @param url
	 * @param target
	 */
	public void iframeNavigate(Element element, URI url, String target) {
		try {
			URI tempUrl = element.ownerDocument.url;
			// 确定url地址
			url = tempUrl.resolve(url);
			HSMLPanel panel = null;
			// A null or "self" target loads into the element's own view as a panel; a named frame
			// loads into that frame's view, and an unknown name falls back to the panel bound to
			// the element's document.
			if (target == null) {
				panel = (HSMLPanel) element.getView();
				// self
			} else if ("self".equals(target)) {
				panel = (HSMLPanel) element.getView();
			} else {
				Element iframeElement = element.ownerDocument
						.getFrameByName(target);
				if (iframeElement == null) {
					panel = (HSMLPanel) element.ownerDocument.bindView;
				} else {
					panel = (HSMLPanel) iframeElement.getView();
				}
			}
			this.navigate(element, panel, url, target);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * af 请求服务器
	 * 
	 * @param element
	 * @param url
	 */
	public void LoadAf(final Element element, URI url, int method,
			String afParams) {
		// Sends a request whose response is a script list rather than markup, and runs each entry
		// against the element through its document's scriptExecutor.
		try {
			boolean isShowDialog = true;
			String eleName = "";
			isAbort = false;
			// A maplonglat element loads silently without the wait dialog; any other tag, or a
			// null element, shows it.
			if (element != null && (eleName = element.getTagName()) != null
					&& eleName.equals("maplonglat")) {
				isShowDialog = false;
			}
			if (isShowDialog) {
				showWait();
			}
			Request request = new Request(url);
			request.method = method;
			request.contentType = Constant.AF_COMMON;
			if (method == Constant.POST) {
				// Only POST requests carry the parameters, split on '&' and then '=': "a=1&b=2"
				// adds a=1 and b=2, a piece with no '=' such as "c" is skipped, and "d=x=y" adds
				// only d=x.
				String[] pairs = afParams.split("&");
				for (int i = 0; i < pairs.length; i++) {
					String[] pair = pairs[i].split("=");
					if (pair.length > 1) {
						request.putParams(pair[0], pair[1]);
					}
				}
			}
			request.addListener(new RequestListener() {

				public void onProgress(int readLength) {
				}

				public void onData(byte[] data) {
					// Plain data responses are handled exactly like script responses, so both
					// callbacks run the same parsing.
					onAfData(data);
				}

				public void onAfData(byte[] data) {
					try {
						afParser par = new afParser(new String(data));
						// 执行解析转化
						par.parse();
						StyledDocument doc = element.ownerDocument;
						// Entries run in the order the parser listed them, all against the same
						// element, and the wait dialog is hidden after the last one or on the
						// first exception.
						int size = par.executeList.size();
						for (int i = 0; i < size; i++) {
							doc.scriptExecutor.execute(element,
									par.executeList.get(i));
						}
						hideWait();
					} catch (Exception e) {
						e.printStackTrace();
						hideWait();
					}
				}

				public void onError(Object error) {
					if(!isAbort){
						showError(CommTool.getText(R.string.defaultError) + error);
					}
				}
			});
			netClient.sendPacket(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打开
	 * 
	 * @param element
	 * @param url
	 */
	public void open(Element element, URI url) {
		// Any existing pop is torn down first, then the resolved page is requested with
		// contentType=html and shown in a new pop window.
		try {
			hidePop();
			isAbort = false;
			showWait();
			// 组合一下
			URI tempUrl = element.ownerDocument.url;
			// 获得绝对路径
			final URI uri = tempUrl.resolve(url);
			Request request = new Request(uri);
			request.method = Constant.POST;
			request.contentType = Constant.COMMON;
			request.putParams("contentType", "html");
			request.addListener(new RequestListener() {
				// 当接收到服务器文件并且不是视图的时候，解析服务器文件，并加载
				public void onData(byte[] data) {
					try {
						StyledDocument doc = new StyledDocument(HSRendererContext.this);
						doc.url = uri;
						// 创建一个解析处理器
						DefaultParserHandler defaultParserHandler = new DefaultParserHandler(
								doc);
						// 解析
						Parser parser = new Parser(new String(data));
						parser.whiteignore = true;
						parser.setParserHandler(defaultParserHandler);
						parser.parse();
						// Parsing happens on the response thread, but the pop window and panel are
						// created on the Handler's thread, which is why hideWaitOutThread can be
						// called directly there.
						handler.post(new Runnable() {
							public void run() {
								// 把这个文档解析到html面板中去
								popWind = new PopWindow(context);
								popPanel = new HSMLPanel(context, handler);

								popPanel.load(doc);
								popPanel.saveCache(doc);
								openPanel = popPanel;
								popWind.setContentView(popPanel);
								hideWaitOutThread();
								popWind.show();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						hideWait();
					}
				}

				public void onProgress(int readLength) {
				}

				public void onAfData(byte[] data) {
				}

				public void onError(Object error) {
					if(!isAbort){
						showError(CommTool.getText(R.string.defaultError) + error);
					}
				}
			});
			netClient.sendPacket(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 版本变化时弹出指引界面
	 */
	public void openGuide(SharedPreferences sp, final String version) {
		// Only a guideURL starting with "file" is shown; it is read from the app's assets, parsed
		// and displayed in a pop, and then the given version is saved as the last one seen.
		try {
			if (ActivityStore.guideURL != null) {
				if (ActivityStore.guideURL.startsWith("file")) {
					URI uri = URI.create(ActivityStore.guideURL);
					String tempUrl = null;
					if (uri.getAuthority() != null) {
						tempUrl = uri.getAuthority() + uri.getRawPath();
					} else {
						tempUrl = uri.getRawPath();
					}
					if (tempUrl.startsWith("/")) {
						tempUrl = tempUrl.substring(1);
					}
					BufferedInputStream is = new BufferedInputStream(context
							.getAssets().open(tempUrl));
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					int r = -1;
					while ((r = is.read(buf, 0, buf.length)) != -1) {
						bos.write(buf, 0, r);
					}
					byte[] result = bos.toByteArray();
					is.close();
					bos.close();

					final StyledDocument doc = new StyledDocument(HSRendererContext.this);
					doc.url = uri;
					// 创建一个解析处理器
					DefaultParserHandler defaultParserHandler = new DefaultParserHandler(
							doc);
					// 解析
					Parser parser = new Parser(new String(result));
					parser.whiteignore = true;
					parser.setParserHandler(defaultParserHandler);
					parser.parse();
					// The pop is built on the Handler's thread; unlike open, the document is not
					// passed to saveCache, and popWind and popPanel replace any earlier pop
					// without dismissing it.
					handler.post(new Runnable() {
						public void run() {
							// 把这个文档解析到html面板中去
							popWind = new PopWindow(context);
							popPanel = new HSMLPanel(context, handler);

							popPanel.load(doc);
							popWind.setContentView(popPanel);
							hideWaitOutThread();
							popWind.show();
						}
					});
					result = null;
					// 产生一个EDITER对象，可以对SharedPreferences进行写操作
					SharedPreferences.Editor ed = sp.edit();
					// The version is committed right after the display is posted, so the guide is
					// shown once per new version, and a failure earlier in the method leaves the
					// version unsaved.
					ed.putString("sys-version", version);
					ed.commit();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 关闭
	 * 
	 * @param element
	 */
	public void close(Element element) {
		// Closes the current pop no matter which element asked.
		hidePop();
	}

	/**
	 * 返回url
	 */
	public void back(Element element, String url) {
		// A url ending in ".html" leaves the panel stack for a web window: the current entry is
		// popped, the window named by the url without ".html" (for example "news" for "news.html")
		// is unhidden and shown, and the panel then goes back to the entry that is now on top.
		if (url.endsWith(".html")) {
			//弹出当前的窗口栈
			openPanel.domCacheStack.pop();
			String value = openPanel.getDocument().url.getQuery();
			EBrowserWidget bw = Base.activity.mBrowser.getWidget(Base.activity.mBrowser.getRootWidget().m_appId);
			EBrowserWindow bwin = bw.getEBrowserWindow(url.substring(0, url.lastIndexOf(".html")));
			EUExWindow uew = new EUExWindow(context,bwin.getMainView());
			uew.setWindowHidden(new String[]{"0"});
			Base.activity.showAppcan();
			bwin.notifyVisibilityChanged(0);
			Log.d("trace","back showappcan");
			// Calls back(HSMLPanel, String) with the url now on top of openPanel's stack; an empty
			// stack makes peek throw.
			url = openPanel.domCacheStack.peek();
			back(openPanel,url);
		} else {
			// Other urls go back within the panel bound to the element's own document.
			HSMLPanel panel = (HSMLPanel) element.ownerDocument.bindView;
			back(panel, url);
		}
	}
	public void back(final HSMLPanel panel, String url) {
		showWait();
		if (panel != null) {
			// The document for the url comes from the panel's popCache; a miss just closes the
			// wait dialog.
			StyledDocument doc = (StyledDocument) panel.popCache(url);
			if (doc == null) {
				hideWait();
			} else {
				openPanel = panel;
				try {
					// If the restored document has a style element, its src stylesheet is loaded
					// again through the document's own renderer context before the document is
					// shown.
					List<Element> list = doc.getElementsByTagName("style");
					if (list != null && !list.isEmpty()) {
						StyleElement element = (StyleElement) list.get(0);
						doc.getRendererContext().loadStyleSheet(
								new URI(element.getAttribute("src")), element);
					}
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}

				// 是否是视图
				String storeViewMark = doc.getAttribute("storeviewmark");
				// Documents tagged storeviewmark go through loadView; others are loaded only when
				// a style URI is set, and otherwise the wait dialog is closed without showing
				// anything.
				if (storeViewMark != null && storeViewMark.equals("true")) {
					panel.loadView(doc);
				} else if (CommonStyleSheet.styleUri != null) {
					panel.load(doc);
				} else {
					hideWait();
				}
			}
		}
	}
	
	/**
	 * 返回url
	 */
	public void back(Element element, String url, String target) {
		// Goes back inside a named frame only; an empty target, an unknown frame or a cache miss
		// just closes the wait dialog.
		showWait();
		if (target == null || target.length() == 0) {
			hideWait();
		} else {
			Element iframeElement = element.ownerDocument
					.getFrameByName(target);
			if (iframeElement == null) {
				hideWait();
			} else {
				final HSMLPanel panel = (HSMLPanel) iframeElement.getView();
				StyledDocument doc = (StyledDocument) panel.popCache(url);
				if (doc == null) {
					hideWait();
				} else {
					openPanel = panel;
					if (CommonStyleSheet.styleUri != null) {
						panel.load(doc);
					} else {
						hideWait();
					}
				}
			}
		}
	}

	/**
	 * 返回首次加载页面
	 * 
	 * @param url
	 * @param target
	 */
	public void Restart(URI url, String target) {
		// Resets to the initial page: clears cookies, closes any pop, re-measures the screen,
		// replaces the NetClient with a fresh one and loads the manifest and start page into the
		// root panel.
		try {
			showWait();
			getNetClient().getProcessor().clearCookie();
			if (popWind != null) {
				if (popWind.isShowing()) {
					popWind.dismiss();
				}
			}
			// 默认解析最根部的document
			HSMLPanel panel = rootPanel;
			//屏幕的相关参数
	        DisplayMetrics dm = new DisplayMetrics();
	        WindowManager wm = (WindowManager)Base.activity.getSystemService(Context.WINDOW_SERVICE);
	        Display dis = wm.getDefaultDisplay();
	        dis.getMetrics(dm);
	        float screenW = dm.widthPixels;
	        float screenH = dm.heightPixels;
	        ActivityStore.density = dm.density;
	        
	        // The real screen height is read through reflection, getRealHeight on SDK 13 and
	        // getRawHeight above it; if the call fails, the height from DisplayMetrics is kept.
	        int ver = Build.VERSION.SDK_INT;
	        if(ver == 13){
	        	try {
					Method mt = dis.getClass().getMethod("getRealHeight");    
					screenH = (Integer)mt.invoke(dis);
				} catch (Exception e) {
				}
	        }else if(ver > 13){
	        	try {
	        		Method mt = dis.getClass().getMethod("getRawHeight");    
	        		screenH = (Integer)mt.invoke(dis);
				} catch (Exception e) {
				}
	        }
	        
	        try {
	        	Class<?> c =Class.forName("com.android.internal.R$dimen");    
	            Object obj = c.newInstance();    
	            Field field = c.getField("status_bar_height");    
	            int x = Integer.parseInt(field.get(obj).toString());    
	            int sbar = Base.activity.getResources().getDimensionPixelSize(x);
			} catch (Exception e) {
				e.printStackTrace();
				
			}
	        // On a pad the longer side is always stored as width: metrics of 800x1280 give
	        // SCREEN_W 1280 and SCREEN_H 800; phones keep the measured orientation.
	        if(ActivityStore.isPad){
	        	if(screenW < screenH){
	        		ActivityStore.SCREEN_H = screenW;
	        		ActivityStore.SCREEN_W = screenH;
	        	}else{
	        		ActivityStore.SCREEN_W = screenW;
	        		ActivityStore.SCREEN_H = screenH;
	        	}
	        }else{
	        	ActivityStore.SCREEN_H = screenH;
	        	ActivityStore.SCREEN_W = screenW;
	        }
	        // The scale ratios used by the background image scaling are recomputed from the new
	        // screen size before anything is loaded.
	        ActivityStore.initRADIO_X_Y();
        	// The old client saves and clears its data and is stopped before the new one is built,
        	// and the new one is started before loadManifest sends through it.
        	netClient.onstopSave();
			netClient.clearResorucesWithOutValueLocal();
			netClient.stop();
			netClient = new NetClient(context, new NetClientConfig());
			netClient.start();
			// Passes a null element so navigate builds a COMMON request, and the load goes into
			// the root panel with the caller's target.
			loadManifest(null, panel, URI.create(ActivityStore.initpath),
					target);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 普通的linkClicked
	 * 
	 * @param element
	 * @param url
	 * @param target
	 * @param namValuePairs
	 */
	public void linkClicked(Element element, URI url, String target,
			NameValuePair... namValuePairs) {
		// Delegates with from set to 0, so navigate sends no message to the activity after
		// loading.
		linkClicked(element, url, target, 0,
				namValuePairs);
	}
	public void linkClicked(Element element, URI url, String target,int from,
			NameValuePair... namValuePairs) {
		try {
			URI tempUrl = element.ownerDocument.url;
			// 确定url地址,有可能是相对地址
			url = tempUrl.resolve(url);
			HSMLPanel panel = null;
			// A null or "self" target loads into the panel bound to the element's document; a
			// named frame that does not exist cancels the click without a request.
			if (target == null) {
				panel = (HSMLPanel) element.ownerDocument.bindView;
			} else if ("self".equals(target)) {
				panel = (HSMLPanel) element.ownerDocument.bindView;
			} else {
				Element iframeElement = element.ownerDocument
						.getFrameByName(target);
				if (iframeElement == null) {
					return;
				} else {
					panel = (HSMLPanel) iframeElement.getView();
				}
			}
			this.navigate(element, panel, url, target, from, namValuePairs);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * content=aa&;pos=bbb;target=ccc
	 * 
	 * @param url
	 *            content
	 * @param pos
	 *            可能是self parent
	 * @param target
	 *            target
	 * @param namValuePairs
	 */
	public void linkClicked(Element element, URI url, String pos,
			String target, NameValuePair... namValuePairs) {
		// Delegates with from set to 0.
		linkClicked(element, url, pos,target,0, namValuePairs);
	}
	public void linkClicked(Element element, URI url, String pos,
			String target,int from, NameValuePair... namValuePairs) {
		try {
			URI tempUrl = element.ownerDocument.url;
			// 确定url地址,有可能是相对地址
			url = tempUrl.resolve(url);
			HSMLPanel panel = null;
			// pos must be "self" or "parent"; null, empty or any other value cancels the click
			// without a request.
			if (pos == null || pos.length() < 1) {
				return;
			} else if ("self".equals(pos)) {
				if (target == null || target.length() < 1)
					panel = (HSMLPanel) element.ownerDocument.bindView;
				else {
					Element iframeElement = element.ownerDocument
							.getFrameByName(target);
					if (iframeElement == null) {
						return;
					} else {
						panel = (HSMLPanel) iframeElement.getView();
					}
				}
			} else if ("parent".equals(pos)) {
				// "parent" climbs from the panel showing this document to the element hosting it
				// and then to that element's document panel, or to a named frame inside that
				// document.
				if (target == null || target.length() < 1) {
					panel = (HSMLPanel) ((HSMLPanel) element.ownerDocument.bindView).element
							.getParentElement().ownerDocument.bindView;
				} else {
					Element element2 = ((HSMLPanel) element.ownerDocument.bindView).element
							.getParentElement().ownerDocument
							.getFrameByName(target);
					if (element2 == null) {
						return;
					} else {
						panel = (HSMLPanel) element2.getView();
					}
				}
			} else {
				return;
			}
			this.navigate(element, panel, url, target, from, namValuePairs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通过主界面消息打开html窗口
	 * @param element
	 * @param url
	 * @param method
	 * @param paramPairs
	 * @param closeCurrWindow
	 */
	public void submitForm2html(Element element, URI url, String method,
			HashMap<String, String> paramPairs,
			boolean closeCurrWindow){
		// The window name is the url text before its first dot, so "login.html?contentType=html"
		// gives "login"; a url with no dot makes substring throw, and submitForm's catch prints
		// it.
		String windowName=url.toString().substring(0,url.toString().indexOf("."));
		String html_url = url.toString();
		String[] url2OpenPara = new String[] {windowName,"0",html_url,"0","0","0","0"};
		Message msg = new Message();
		msg.what = 17;
		// Message 17 carries the open arguments, the parameter map and its backPage entry to the
		// activity's handler; no request is sent from here.
		msg.obj = new Object[]{url2OpenPara,paramPairs,paramPairs.get("backPage")};
		Base.activity.mEHandler.sendMessage(msg);
	}

	/**
	 * 提交表单
	 * @param element
	 * @param url
	 * @param method
	 * @param paramPairs
	 * @param closeCurrWindow
	 */
	public void submitForm(final Element element, URI url, String method,
			HashMap<String, String> paramPairs, final boolean closeCurrWindow) {
		try {
			// A query containing contentType=html is handed to the activity as a web window
			// instead of being submitted as a panel request.
			if(url.getQuery()!=null&&url.getQuery().contains("contentType=html")){
				submitForm2html(element, url, method, paramPairs,closeCurrWindow);	
			}else{
				showWait();
				isAbort = true;
				// 组合一下
				URI tempUrl = element.ownerDocument.url;
				// 获得绝对路径
				final URI actionURL = tempUrl.resolve(url);

				Request request = new Request(actionURL);
				if ("post".equals(method)) {
					request.method = Constant.POST;
				} else {
					request.method = Constant.GET;
				}
				// The caller's map is emptied right after its entries are passed to the request,
				// so the caller sees an empty map once this returns.
				request.putParams(paramPairs);
				paramPairs.clear();
				request.contentType = Constant.COMMON;
				request.addListener(new RequestStoreViewListener() {

					public void onProgress(int readLength) {

					}

					public void onData(byte[] data) {
						try {
							StyledDocument doc = new StyledDocument(HSRendererContext.this);
							doc.url = actionURL;
							// 创建一个解析处理器
							DefaultParserHandler defaultParserHandler = new DefaultParserHandler(
									doc);
							// 解析
							String mess = new String(data);
							Parser parser = new Parser(mess);
							parser.whiteignore = true;
							parser.setParserHandler(defaultParserHandler);
							parser.parse();
							// 这个是为了区分是自己还是外面的链接，如果target为空就是此页，如果为_self，针对这个自已的框架，否则一个新的框架
							// HTML-框架-名称
							String target = "self";
							HSMLPanel panel = null;
							// Since target is always "self" here, only the middle branch runs.
							if (target == null) {
								panel = (HSMLPanel) element.ownerDocument.bindView;
							} else if ("self".equals(target)) {
								// Only a pop is closed; another page's answer loads in its own panel.
								if (!closeCurrWindow || openPanel != popPanel) {
									panel = (HSMLPanel) element.ownerDocument.bindView;
								} else {
									hidePop();
									panel = rootPanel;
								}

							} else {
								Element iframeElement = element.ownerDocument
										.getFrameByName(target);
								if (iframeElement == null) {
									panel = (HSMLPanel) element.ownerDocument.bindView;
								} else {
									panel = (HSMLPanel) iframeElement.getView();
								}
							}
							openPanel = panel;
							panel.load(doc);
							panel.saveCache(doc);
							
						} catch (Exception e) {

							hideWait();
							e.printStackTrace();
						}
					}

					public void onAfData(byte[] data) {

					}

					// Unlike the other loaders, this always shows the error box, without checking
					// isAbort.
					public void onError(Object error) {
						showError(CommTool.getText(R.string.defaultError) + error);
					}

					@Override
					public void onViewData(byte[] data, StyledDocument doc) {

						try {
							// 是否是视图
							if (doc != null) {
								// The target is fixed to "self", so a view response always loads
								// into the panel bound to the submitting element's document, even
								// when the form sat in a pop.
								String target = "self";
								HSMLPanel panel = null;
								if (target == null) {
									panel = (HSMLPanel) element.ownerDocument.bindView;
								} else if ("self".equals(target)) {
									panel = (HSMLPanel) element.ownerDocument.bindView;
								} else {
									Element iframeElement = element.ownerDocument
											.getFrameByName(target);
									if (iframeElement == null) {
										panel = (HSMLPanel) element.ownerDocument.bindView;
									} else {
										panel = (HSMLPanel) iframeElement
												.getView();
									}
								}
								openPanel = panel;

								doc.setAttribute("storeviewmark", "true");
								panel.loadView(doc);
							} else {
								StyledDocument document = new StyledDocument(HSRendererContext.this);
								document.url = actionURL;
								// 创建一个解析处理器
								DefaultParserHandler defaultParserHandler = new DefaultParserHandler(
										document);
								// 解析
								String mess = new String(data);
								Parser parser = new Parser(mess);
								parser.whiteignore = true;
								parser.setParserHandler(defaultParserHandler);
								parser.parse();

								String target = "self";
								HSMLPanel panel = null;
								if (target == null) {
									panel = (HSMLPanel) element.ownerDocument.bindView;
								} else if ("self".equals(target)) {
									panel = (HSMLPanel) element.ownerDocument.bindView;
								} else {
									Element iframeElement = element.ownerDocument
											.getFrameByName(target);
									if (iframeElement == null) {
										panel = (HSMLPanel) element.ownerDocument.bindView;
									} else {
										panel = (HSMLPanel) iframeElement
												.getView();
									}
								}
								openPanel = panel;

								document.setAttribute("storeviewmark", "true");
								// The parsed view is stored under the MD5 of the raw response
								// bytes, as navigate does.
								CommonDocumentStore.put(MD5.getFileMD5Str(data), document);
								panel.load(document);
								panel.saveCache(document);
							}
						} catch (Exception e) {

							hideWait();
							e.printStackTrace();
						}

					}
				});
				netClient.sendPacket(request);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 更换皮肤
	 * 
	 * @param url
	 * @param doc
	 */
	public void setCss(URI url, StyledDocument doc) {
		// Changing skin only sets the style element's src attribute; what loads afterwards is up
		// to StyleElement, and without a style element the dialog is simply closed.
		showWait();

		// 获得styleElement
		StyleElement styleElement = (StyleElement) doc
				.getFirstElementByTagName("style");
		if (styleElement != null) {
			styleElement.setCssAttribute("src", url.toString());
		} else {
			hideWait();
		}
	}

	/***************************************
	 * get set
	 **********************************************************/
	public boolean getHomePageFlag() {
		return isHomePage;
	}

	/**
	 * Runs its body only once: while isHomePage is true it may open the guide, notifies observers,
	 * clears isHomePage, stops the protect service and, when push is enabled, registers the
	 * device.
	 */
	public void sendloadPanelNotification() {
		if (isHomePage) {
			SharedPreferences sp;
			sp = Base.activity.getSharedPreferences("mySharedPreferences",
					Context.MODE_PRIVATE);
			// The guide is opened when the stored version differs from the current one, and a
			// first run with no stored value compares against "0.0".
			if (ActivityStore.sysversion != null  && !ActivityStore.sysversion.equals(sp.getString("sys-version", "0.0"))) {
				//指引界面
				openGuide(sp, ActivityStore.sysversion);
			}
			mLoadPanelObservable.notifyObservers();
			isHomePage = false;
			stopProtectService();
			try {
				if(Constant.pushSwitch){
					pushNavigate();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Re-fires the load notification after a stop; isStop is cleared first so each stop produces
	 * at most one notification.
	 */
	public void restartSendloadPanelNotification() {
		if (isStop && mLoadPanelObservable != null) {
			isStop = false;
			mLoadPanelObservable.notifyObservers();
		}
	}

	/**
	 * Stops ProtectService through the stored context; stopService is a no-op when the service is
	 * not running.
	 */
	public void stopProtectService() {
		context.stopService(new Intent(context, ProtectService.class));
	}

	/**
	 * 底部导航
	 * @param panel
	 * @param url
	 * @param pos
	 * @param initurl
	 * @param namValuePairs
	 * @throws URISyntaxException
	 */
	public void menuNavigate(final HSMLPanel panel, final URI url,
			final int pos, final URI initurl,
			final NameValuePair... namValuePairs) throws URISyntaxException {
		// Loads a menu document for a given position into the panel; position 0 is the first menu,
		// and after it, whether it succeeded or failed, the manifest and the start page are
		// loaded.
		if (!isHomePage) {
			showWait();
		}
		isAbort = false;
		// url中可能带有参数，也会把参数传给服务器
		Request request = new Request(url);
		request.method = Constant.POST;
		request.contentType = Constant.HIGH_RES;
		request.addListener(new RequestStoreViewListener() {
			// 当接收到服务器文件并且不是视图的时候，解析服务器文件，并加载

			@Override
			public void onData(byte[] data) {
				try {

					// Menu documents are built with the two-argument StyledDocument constructor
					// and given to loadMenu, not load, so they do not go through the panel's page
					// cache.
					StyledDocument doc = new StyledDocument(HSRendererContext.this, true);
					doc.url = url;
					// 创建一个解析处理器
					DefaultParserHandler defaultParserHandler = new DefaultParserHandler(
							doc);
					// 解析
					String mess = new String(data);
					Parser parser = new Parser(mess);
					parser.whiteignore = true;
					parser.setParserHandler(defaultParserHandler);
					parser.parse();

					panel.loadMenu(doc, pos);
					// 暂时该条件满足时，去根目录加载manifest
					if (pos == 0) {
						loadManifest(null, panel, initurl, "self",
								namValuePairs);
					}
				} catch (Exception e) {
					// A parse failure for position 0 still continues to the manifest and start
					// page, so startup does not stop at a broken menu.
					if (pos == 0) {
						loadManifest(null, panel, initurl, "self",
								namValuePairs);
					}
				}

			}

			public void onAfData(byte[] data) {
			}

			@Override
			public void onViewData(byte[] data, StyledDocument doc) {

			}

			@Override
			public void onProgress(int readLength) {

			}

			@Override
			public void onError(Object error) {
				if (pos == 0) {
					loadManifest(null, panel, initurl, "self", namValuePairs);
				}
			}
		});
		netClient.sendPacket(request);
	}

	/**
	 * Runs the root element's onbackkey script in the current open panel; no open panel, no
	 * document or no such attribute does nothing.
	 */
	public void scriptBackButton() {
		if (openPanel != null && openPanel.getDocument() != null) {
			Element el = openPanel.getDocument().documentElement;
			if (el != null) {
				if (el.getAttribute("onbackkey") != null) {
					openPanel.getDocument().scriptExecutor.execute(el, el
							.getAttribute("onbackkey"));
				}
			}
		}
	}
	
	/**
	 * Lets other code run work on the same Handler thread used for this context's UI updates.
	 */
	public void execRunnable(Runnable r){
		handler.post(r);
	}
	
	/**
	 * Used only by loadStyleSheet's synchronous path: it keeps the parser handler in a field so
	 * the caller can read the parsed results after synExecute returns, and the other two fields
	 * are filled but never read here.
	 */
	class CssRequestListener implements RequestListener {

		public URI storeUri;
		public Element element;
		public DefaultCSSParserHandler cssParserHandler;

		public void onProgress(int readLength) {
		}

		public void onData(byte[] data) {
			// 解析css
			try {
				cssParserHandler = new DefaultCSSParserHandler();
				CSSParser cssParser = new CSSParser(new String(data));
				cssParser.whiteignore = true;
				// 解析
				cssParser.setParserHandler(cssParserHandler);
				cssParser.parse();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onAfData(byte[] data) {
		}

		public void onError(Object error) {
		}
	}
}
