/*
 * Hosts a web page inside the layout engine and styles it from its bound DOM element. bindElement
 * registers a JavaScript bridge, links the element to this view and runs applyStyle, which loads
 * the element's url attribute and copies the element's render state into padding, visibility,
 * layout params and sizes. onMeasure turns the stored width and height (pixels or percent of the
 * parent's real size) into exact measure specs, and onDraw paints background, page content and
 * border in that order. updateComponent re-runs the styling on the thread of the supplied Handler,
 * and unbindElement detaches and clears everything.
 */
package com.wellebex.mobile.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.jfm.R;
import com.wellebex.mobile.render.Background;
import com.wellebex.mobile.render.Background9;
import com.wellebex.mobile.render.Border;
import com.wellebex.mobile.render.Insets;
import com.wellebex.mobile.render.Length;
import com.wellebex.mobile.render.RenderState;
import com.wellebex.mobile.render.Shadow;
import com.wellebex.mobile.ui.jsinterface.JavaScriptInterface;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * WebView 组件
 */

public class UiWebView extends WebView implements Component {
	/**
	 * Bound DOM element; while it is null, applyStyle and getloadUrl do nothing and
	 * updateComponent posts nothing.
	 */
	protected Element element;
	private static final String TAG = "Text";
	protected Background background = null;
	protected Background9 background9 = null;
	protected Insets padding = null;
	/**
	 * Starts as zero insets so onMeasure's percent math can read margins before any style sets
	 * them.
	 */
	protected Insets margin = new Insets(0, 0, 0, 0);
	protected Border border = null;
	protected float[][] bRadiuss = null;
	protected Shadow boxShadow = null;
	protected Length width = null;
	protected Length height = null;
	protected int realWidth = 0;
	protected int realHeight = 0;
	/**
	 * Set only in applyStyle's non-FrameLayout branch; -1 leaves gravity alone, while 0, 1 and 2
	 * select start, center and end on that axis.
	 */
	protected int align = -1;
	protected int valign = -1;
	protected int visibility = 1;
	private Handler handler = null;
	/**
	 * Extra pixels reserved for the box shadow on the horizontal and vertical axes; applyStyle
	 * computes them and onMeasure adds them to the measured size.
	 */
	private int addwidth=0;
	private int addheight=0;

	/**
	 * JavaScript and zoom are enabled and the cache is bypassed, so every load fetches fresh
	 * content; the handler is kept for updateComponent.
	 */
	public UiWebView(Context context, Handler handler) {
		super(context);
		this.handler = handler;
		this.setBackgroundColor(Color.WHITE);
		this.setWebViewClient(new MyWebViewClient());
		this.setWebChromeClient(new MyWebChromeClient());
		this.getSettings().setSupportZoom(true);
		this.getSettings().setBuiltInZoomControls(true);
		this.getSettings().setJavaScriptEnabled(true);
		this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		this.requestFocus();
		this.requestFocusFromTouch();
	}

	/**
	 * Returning false lets this WebView load every link itself, and any SSL error cancels that
	 * load instead of proceeding.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			handler.cancel();
		}
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			// result.confirm() runs before the dialog is shown, so the page's script resumes at
			// once and the OK button only dismisses the message.
			AlertDialog.Builder ab = new AlertDialog.Builder(UiWebView.this.getContext())
					.setTitle(R.string.alertPromptTitle).setMessage(message)
					.setPositiveButton(R.string.btnOk, null);
			ab.setCancelable(false);
			result.confirm();
			ab.create().show();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			// Here the JsResult is settled only by a button press, and setCancelable(false) rules
			// out dismissing the dialog without settling it.
			AlertDialog.Builder ab = new AlertDialog.Builder(UiWebView.this.getContext())
					.setTitle(R.string.alertPromptTitle)
					.setMessage(message)
					.setPositiveButton(R.string.btnOk,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									result.confirm();
								}
							})
					.setNegativeButton(R.string.btnCancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									result.cancel();
								}
							});
			ab.setCancelable(false);
			ab.create().show();
			return true;
		}
	}

	/**
	 * Returns the url attribute unchanged when it starts with http: or https:; otherwise it
	 * resolves it against the owning document's URL and maps file URLs into the app's assets, e.g.
	 * a resolved "file:/pages/detail.html" becomes "file:/android_asset/pages/detail.html". A
	 * missing attribute or a URISyntaxException yields null, and the caller then loads nothing.
	 */
	private String getloadUrl() {
		String loadurlStr = null;
		try {
			if (element != null) {
				loadurlStr = element.getAttribute("url");
				if (loadurlStr != null && !loadurlStr.startsWith("http:")
						&& !loadurlStr.startsWith("https:")) {
					URI documentURI = element.ownerDocument.url;
					loadurlStr = documentURI.resolve(new URI(loadurlStr))
							.toString();
					// The triple-slash form is tested first because it also starts with "file:/",
					// so the reverse order would rewrite it wrongly.
					if(loadurlStr.startsWith("file:///"))
						loadurlStr = loadurlStr.replace("file:///", "file:/android_asset/");
					else if(loadurlStr.startsWith("file:/"))
						loadurlStr = loadurlStr.replace("file:/", "file:/android_asset/");
				}
			}
		} catch (URISyntaxException e) {
			loadurlStr = null;
		}
		return loadurlStr;
	}

	/**
	 * The "js" bridge is added before applyStyle calls loadUrl, so the first page loaded already
	 * sees it; onload fires only after styling is applied.
	 */
	@Override
	public void bindElement(Element element) {
		this.element = element;
		addJavascriptInterface(new JavaScriptInterface(this.element), "js");
		this.element.bindView(this);
		initComponent(getContext());
		applyStyle();
		this.element.onload();
	}

	/**
	 * onunload fires while the element is still set; afterwards the element is cleared so a later
	 * posted update finds nothing to apply.
	 */
	@Override
	public void unbindElement() {
		if (this.element != null) {
			this.element.onunload();
		}
		this.element = null;
		this.clearHistory();
		releaseResouces();
	}

	@Override
	public void initComponent(Context context) {
	}

	@Override
	public void destoryComponent() {
	}

	/**
	 * Posting runs the restyle and repaint on the Handler's thread rather than the caller's.
	 */
	@Override
	public void updateComponent() {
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
	public int getRealWidth() {
		return realWidth;
	}

	@Override
	public int getRealHeight() {
		return realHeight;
	}

	/**
	 * Every call reloads the URL when one resolves. With a FrameLayout parent, the existing layout
	 * params stay and align, valign, margin and supportzoom are ignored; otherwise fresh
	 * wrap-content LinearLayout params receive gravity and margins.
	 */
	@Override
	public void applyStyle() {
		if (element != null) {
			String loadurl = getloadUrl();
			if (loadurl != null) {
				this.loadUrl(loadurl);
			}
			element.refreshRenderState();
			if (getParent() != null && getParent() instanceof FrameLayout) {
				RenderState renderState = element.getRenderState();
				this.visibility = renderState.getVisibility();
				this.width = renderState.getWidth();
				this.height = renderState.getHeight();

				this.background = renderState.getBackground();
				this.background9 = renderState.getBackground9();
				this.border = renderState.getBorder();
				this.padding = renderState.getPaddingInsets();
				this.bRadiuss = renderState.getBorderRadius();
				this.boxShadow = renderState.getBoxShadow();
				if (this.visibility == 1) {
					setVisibility(View.VISIBLE);
				} else {
					setVisibility(View.GONE);
				}
				// Padding sums element padding, border insets and shadow space, so the page
				// content sits inside the painted border and shadow.
				int paddingleft = 0;
				int paddingtop = 0;
				int paddingright = 0;
				int paddingbottom = 0;
				
				int leftadd=0;
				int rightadd=0;
				int topadd=0;
				int bottomadd=0;
				// Reset on each pass so a removed shadow stops enlarging the measured size.
				addwidth=0;
				addheight=0;
				
				if (padding != null) {
					paddingleft = padding.left;
					paddingtop = padding.top;
					paddingright = padding.right;
					paddingbottom = padding.bottom;
				}

				// 边框宽度计入内边距
				if (border != null) {
					paddingleft += border.insets.left;
					paddingtop += border.insets.top;
					paddingright += border.insets.right;
					paddingbottom += border.insets.bottom;
				}
				// Each side gets half the blur radius plus the offset toward it, e.g. radius 8 and
				// offsetY 3 give halfradius 4 and bottomadd round(7)=7, while offsetY -3 gives
				// topadd 7; a zero offset adds nothing on that axis.
				if (boxShadow != null) {
					float halfradius = boxShadow.getRadius() / 2;
					if (halfradius > 0) {
						float shadowoffsetx = boxShadow.getOffsetX();
						float shadowoffsety = boxShadow.getOffsetY();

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
						this.addwidth=leftadd+rightadd;
						this.addheight=topadd+bottomadd;
						paddingleft += leftadd;
						paddingtop += topadd;
						paddingright += rightadd;
						paddingbottom += bottomadd;
					}
				}
				setPadding(paddingleft, paddingtop, paddingright, paddingbottom);
				renderState.release();
			} else {
				// The params are installed first; the gravity and margin writes below change this
				// same object that the view holds.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				setLayoutParams(lp);
				RenderState renderState = element.getRenderState();
				this.visibility = renderState.getVisibility();
				this.align = renderState.getAlign();
				this.valign = renderState.getVAlign();

				this.width = renderState.getWidth();
				this.height = renderState.getHeight();

				this.padding = renderState.getPaddingInsets();
				this.margin = renderState.getMarginInsets();

				this.background = renderState.getBackground();
				this.background9 = renderState.getBackground9();
				this.border = renderState.getBorder();
				this.bRadiuss = renderState.getBorderRadius();
				this.boxShadow = renderState.getBoxShadow();
				if (this.visibility == 1) {
					setVisibility(View.VISIBLE);
				} else {
					setVisibility(View.GONE);
				}
				// Each axis mask keeps the other axis's bits, so setting align does not wipe the
				// vertical gravity and the reverse.
				int newGravity = lp.gravity;
				if (this.align == 0) {
					newGravity = (newGravity & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.LEFT;
				} else if (this.align == 1) {
					newGravity = (newGravity & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.CENTER_HORIZONTAL;
				} else if (this.align == 2) {
					newGravity = (newGravity & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.RIGHT;
				}

				if (this.valign == 0) {
					newGravity = (newGravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP;
				} else if (this.valign == 1) {
					newGravity = (newGravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.CENTER_VERTICAL;
				} else if (this.valign == 2) {
					newGravity = (newGravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.BOTTOM;
				}
				lp.gravity = newGravity;
				int paddingleft = 0;
				int paddingtop = 0;
				int paddingright = 0;
				int paddingbottom = 0;
				
				int leftadd=0;
				int rightadd=0;
				int topadd=0;
				int bottomadd=0;
				
				addwidth=0;
				addheight=0;
				
				if (padding != null) {
					paddingleft = padding.left;
					paddingtop = padding.top;
					paddingright = padding.right;
					paddingbottom = padding.bottom;
				}
				// 边框宽度计入内边距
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
						this.addwidth=leftadd+rightadd;
						this.addheight=topadd+bottomadd;
						paddingleft += leftadd;
						paddingtop += topadd;
						paddingright += rightadd;
						paddingbottom += bottomadd;
					}
				}
				setPadding(paddingleft, paddingtop, paddingright, paddingbottom);
				if (this.margin != null) {
					lp.leftMargin = this.margin.left;
					lp.topMargin = this.margin.top;
					lp.rightMargin = this.margin.right;
					lp.bottomMargin = this.margin.bottom;
				}

				//默认支持缩放
				String supportzoom = element.getAttribute("supportzoom");
				if(supportzoom != null && "false".equals(supportzoom.trim())) {
					this.getSettings().setSupportZoom(false);
					this.getSettings().setBuiltInZoomControls(false);
					
				}
				
				renderState.release();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Reading the mode of the EXACTLY constant always yields EXACTLY, so both specs below are
		// exact sizes.
		int parentMode = MeasureSpec.getMode(MeasureSpec.EXACTLY);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		realWidth = width;
		realHeight = height;

		width=width+addwidth;
		height=height+addheight;
		
		RenderState paRenderState = null;
		Insets paPaddingInsets = null;
		Insets paBorderInsets = null;
		// Parent padding and border insets are read only when a parent element exists; they shrink
		// the base for percent sizes.
		if (this.element != null && this.element.getParentElement() != null) {
			paRenderState = this.element.getParentElement().getRenderState();
			paPaddingInsets = paRenderState.getPaddingInsets();
			paBorderInsets = paRenderState.getBorder().insets;
		}

		// Percent example: parent real width 400, margins 10+10, parent padding 5+5 and border 1+1
		// leave 368, so 50% gives 184, then addwidth is added.
		if (this.width != null) {
			// 2: 百分比
			if (this.width.lengthType == Length.PERCENT) {
				Component parentView = (Component) this.element
						.getParentElement().getView();
				if (paRenderState != null) {
					width = (int) ((parentView.getRealWidth() - margin.left - margin.right
							- paPaddingInsets.left - paPaddingInsets.right
							- paBorderInsets.left - paBorderInsets.right) * ((double) this.width.value / 100));
				} else {
					width = (int) (parentView.getRealWidth() * ((double) this.width.value / 100));
				}
			}
			// A pixel length replaces the spec size outright before shadow space is added.
			if (this.width.lengthType == Length.PIXELS) {
				width = this.width.value;
			}
			// 增加阴影宽度
			width=width+addwidth;
			// realWidth and realHeight are what child components read through getRealWidth and
			// getRealHeight for their own percent sizes.
			realWidth = width;
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, parentMode);
		}
		if (this.height != null) {
			if (this.height.lengthType == Length.PERCENT) {
				Component parentView = (Component) this.element
						.getParentElement().getView();
				if (paRenderState != null) {
					height = (int) ((parentView.getRealHeight() - margin.top - margin.bottom
							- paPaddingInsets.top - paPaddingInsets.bottom
							- paBorderInsets.top - paBorderInsets.bottom) * ((double) this.height.value / 100));
				} else {
					height = (int) (parentView.getRealHeight() * ((double) this.height.value / 100));
				}
			}
			if (this.height.lengthType == Length.PIXELS) {
				height = this.height.value;
			}
			// 增加阴影高度
			height=height+this.addheight;
			realHeight = height;
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, parentMode);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Backgrounds go under the page content and the border over it, each clipped to the same
		// corner radii and shadow.
		DrawUtil.drawBackground9(this, background9, canvas, this.bRadiuss,
				this.boxShadow);
		DrawUtil.drawBackground(this, background, canvas, this.bRadiuss,
				this.boxShadow);
		super.onDraw(canvas);
		DrawUtil.drawBorder(this, border, canvas, this.bRadiuss, this.boxShadow);
	}

	/**
	 * Drops the style references and clears the page history and displayed content; unbindElement
	 * calls this after detaching the element.
	 */
	@Override
	public void releaseResouces() {
		this.margin = null;
		this.padding = null;
		this.border = null;
		this.width = null;
		this.height = null;
		this.clearHistory();
		this.clearView();
	}

	@Override
	public Element getBindedElement() {
		return element;
	}
}
