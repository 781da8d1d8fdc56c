/*
 * Renders a horizontal bottom tab bar from a markup element: each child element becomes an
 * equal-width tab, and tapping a tab either runs its onclick script or slides up a paged 3-column
 * grid of menu items in a shared popup. bindElement drives setup: it strips non-element children,
 * builds one ChildView per tab with a matching popLayouts slot, then turns the element's render
 * state into padding, margins and gravity. The tab at index 2 is a favourites panel; it merges
 * fixed entries from a cached all-function document with user selections that are serialized to a
 * private file. That panel is rebuilt by changeFavorite whenever the selection changes. Decoded
 * asset bitmaps are cached in three maps, which releaseResouces recycles on teardown.
 */
package com.wellebex.mobile.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellebex.mobile.dom.Document;
import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.dom.Node;
import com.wellebex.mobile.dom.StyledDocument;
import com.wellebex.mobile.dom.script.DefaultScriptParserHandler;
import com.wellebex.mobile.dom.script.Function;
import com.wellebex.mobile.dom.script.ScriptParser;
import com.wellebex.mobile.embed.Embed;
import com.wellebex.mobile.hsbrowser.Base;
import com.wellebex.mobile.jfm.R;
import com.wellebex.mobile.parser.DefaultParserHandler;
import com.wellebex.mobile.parser.Parser;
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
import com.wellebex.mobile.tool.DeskListStore;
import com.wellebex.mobile.tool.MD5;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements Embed so the renderer can bind the bar to an element, restyle it, measure it against
 * its parent and later unbind and release it.
 */
public class HsTabBar extends LinearLayout implements Embed {

	private static final String TAG = "HsTabBar";
	protected Element element;
	protected Background background = null;
	protected Background9 background9 = null;
	private Handler handler = null;

	protected Insets padding = null;
	/**
	 * Starts as zero insets because onMeasure reads margin for percent sizes, and the
	 * absolute-layout branch of applyStyle never assigns it.
	 */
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
	 * Last measured size including the shadow allowance; percent-sized descendants read it through
	 * getRealWidth/getRealHeight, and showPopupWindow subtracts realHeight from the parent height.
	 */
	protected int realWidth = 0;
	protected int realHeight = 0;
	protected int align = -1;
	protected int valign = -1;

	/**
	 * 1 means visible; applyStyle maps any other value from the render state to GONE, so the bar
	 * takes no space.
	 */
	protected int visibility = 1;
	/**
	 * Extra pixels reserved around the content for the box shadow; applyStyle recomputes them on
	 * every call and onMeasure adds them to the measured size.
	 */
	private int addwidth = 0;
	private int addheight = 0;

	/**
	 * Attribute names read from tab and item elements, shared by the nested classes.
	 */
	private final String onclick = "onclick";
	private final String img = "img";
	private final String value = "value";
	private final String menuid = "menuid";

	/**
	 * The handler posts style updates and popup dismissal onto its thread. width defaults to 100%
	 * so the bar spans its parent, while height stays null until applyStyle reads it.
	 */
	public HsTabBar(Context context, Handler handler) {
		super(context);
		this.handler = handler;
		this.context = context;
		setGravity(Gravity.CENTER);
		setOrientation(LinearLayout.HORIZONTAL);
		popLayouts = new ArrayList<HsTabBar.PopLayout>();
		imageResources = new HashMap<String, Bitmap>();
		imgFavoriteResources = new HashMap<String, Bitmap>();
		imgPopBgResources = new HashMap<String, Bitmap>();
		width = new Length("100%");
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
		if (element != null) {

			// With disable set to "true", the listener consumes every touch that reaches the bar's
			// own touch handling; otherwise it returns false and default handling runs.
			if (Boolean.parseBoolean(element.getAttribute("disable"))) {
				setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
			} else

			{
				setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});
			}
			// The render state is refreshed before it is read, and each branch releases it after
			// copying the values it needs.
			element.refreshRenderState();

			// Under a FrameLayout the bar is positioned absolutely, so this branch keeps the
			// existing layout params and ignores align, valign and margin.
			if (getParent() != null && getParent() instanceof FrameLayout) {// 绝对布局
				RenderState renderState = element.getRenderState();

				visibility = renderState.getVisibility();
				height = renderState.getHeight();

				font = renderState.getFont();
				fontColor = renderState.getColor();

				background = renderState.getBackground();
				background9 = renderState.getBackground9();

				border = renderState.getBorder();

				padding = renderState.getPaddingInsets();

				bRadiuss = renderState.getBorderRadius();
				boxShadow = renderState.getBoxShadow();

				if (this.visibility == 1) {
					setVisibility(View.VISIBLE);
				} else {
					setVisibility(View.GONE);
				}
				// Final padding is the styled padding, plus the border width, plus the shadow
				// allowance, added side by side.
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
				// Only a shadow with a positive blur radius reserves space, and only on the side
				// the offset points to. Example: radius 6 gives half 3; offsetY 4 gives bottomadd
				// round(3+4)=7; offsetX -2 gives leftadd round(3+2)=5; so addwidth is 5 and
				// addheight is 7.
				if (boxShadow != null) {
					float halfradius = boxShadow.getRadius() / 2f;
					if (halfradius > 0) {
						float shadowoffsetx = boxShadow.getOffsetX();
						float shadowoffsety = boxShadow.getOffsetY();
						int topadd = 0;
						int rightadd = 0;
						int bottomadd = 0;
						int leftadd = 0;
						// A zero offset on an axis reserves nothing on that axis, even when the
						// shadow is blurred.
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
				setPadding(paddingleft, paddingtop, paddingright, paddingbottom);
				renderState.release();
			} else {// 线性布局
				// Under a LinearLayout, fresh wrap-content params replace the old ones on every
				// call. The view keeps this same object, so the gravity and margins written into
				// lp below take effect at the next layout.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				setLayoutParams(lp);
				RenderState renderState = element.getRenderState();

				visibility = renderState.getVisibility();
				align = renderState.getAlign();
				valign = renderState.getVAlign();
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

				if (this.visibility == 1) {
					setVisibility(View.VISIBLE);
				} else {
					setVisibility(View.GONE);
				}
				// LinearLayout.LayoutParams starts with gravity -1, which has all bits set. The
				// vertical mask keeps the vertical bits and the horizontal mask the horizontal ones, so each branch clears only
				// its own axis before setting it. When only one of align and valign is given, the
				// other axis keeps all of its bits set.
				int newGravity = lp.gravity;
				if (align == 0) {
					newGravity &= Gravity.VERTICAL_GRAVITY_MASK;
					newGravity |= android.view.Gravity.LEFT;
				} else if (align == 1) {
					newGravity &= Gravity.VERTICAL_GRAVITY_MASK;
					newGravity |= android.view.Gravity.CENTER_HORIZONTAL;
				} else if (align == 2) {
					newGravity &= Gravity.VERTICAL_GRAVITY_MASK;
					newGravity |= android.view.Gravity.RIGHT;
				}
				if (valign == 0) {
					newGravity &= Gravity.HORIZONTAL_GRAVITY_MASK;
					newGravity |= android.view.Gravity.TOP;
				} else if (valign == 1) {
					newGravity &= Gravity.HORIZONTAL_GRAVITY_MASK;
					newGravity |= android.view.Gravity.CENTER_VERTICAL;
				} else if (valign == 2) {
					newGravity &= Gravity.HORIZONTAL_GRAVITY_MASK;
					newGravity |= android.view.Gravity.BOTTOM;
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
					paddingleft += border.insets.left;
					paddingtop += border.insets.top;
					paddingright += border.insets.right;
					paddingbottom += border.insets.bottom;
				}
				// Same shadow allowance as the absolute branch; keep the two calculations in step
				// when changing either.
				if (boxShadow != null) {
					float halfradius = boxShadow.getRadius() / 2f;
					if (halfradius > 0) {
						float shadowoffsetx = boxShadow.getOffsetX();
						float shadowoffsety = boxShadow.getOffsetY();
						int topadd = 0;
						int rightadd = 0;
						int bottomadd = 0;
						int leftadd = 0;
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
				setPadding(paddingleft, paddingtop, paddingright, paddingbottom);
				// A null margin from the render state leaves lp at zero margins, and the margin
				// field then stays null for onMeasure.
				if (margin != null) {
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
		// getMode on the EXACTLY constant yields EXACTLY, so both specs rebuilt below are exact
		// whatever mode the parent passed.
		int widthMode = MeasureSpec.getMode(MeasureSpec.EXACTLY);
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		// Seeded from the incoming spec so realWidth and realHeight have values even when width or
		// height is null.
		realWidth = measuredWidth;
		realHeight = measuredHeight;

		measuredWidth += addwidth;
		measuredHeight += addheight;

		Insets paPaddingInsets = null;
		Insets paBorderInsets = null;
		RenderState paRenderState = null;

		// Parent insets are read only when a parent element exists, and the parent's render state
		// must carry a non-null border.
		if (element != null && element.getParentElement() != null) {
			paRenderState = element.getParentElement().getRenderState();
			paPaddingInsets = paRenderState.getPaddingInsets();
			paBorderInsets = paRenderState.getBorder().insets;
		}

		Component pa = null;

		if (width != null) {

			// Percent width uses the parent's inner width. Example: parent realWidth 400, own
			// margins 10+10, parent padding 5+5, parent border 1+1 gives 368; at 50% that is 184,
			// then addwidth is added.
			if (width.lengthType == Length.PERCENT) {
				// The parent element's view must implement Component for its real size to be read.
				pa = (Component) element.getParentElement().getView();
				if (paRenderState != null) {
					measuredWidth = (int) ((((pa.getRealWidth() - margin.left - margin.right - paPaddingInsets.left - paPaddingInsets.right - paBorderInsets.left
							- paBorderInsets.right)) * (((double) this.width.value) / 100)));
				} else {
					measuredWidth = (int) (pa.getRealWidth() * (((double) this.width.value) / 100.00));
				}

			}
			// A pixel width replaces any earlier value outright.
			if (this.width.lengthType == Length.PIXELS) {
				measuredWidth = this.width.value;
			}
			// Shadow space is added on top of the styled width, and realWidth stores the total so
			// children and the popup see the full size.
			measuredWidth += this.addwidth;
			this.realWidth = measuredWidth;
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, widthMode);
		}
		if (height != null) {
			if (height.lengthType == Length.PERCENT) {
				pa = (Component) element.getParentElement().getView();
				if (paRenderState != null) {
					measuredHeight = (int) ((((pa.getRealHeight() - margin.top - margin.bottom - paPaddingInsets.top - paPaddingInsets.bottom - paBorderInsets.top - paBorderInsets.bottom)) * (((double) this.height.value) / 100)));
				} else {
					measuredHeight = (int) (pa.getRealHeight() * (((double) this.height.value) / 100.00));
				}

			}
			if (this.height.lengthType == Length.PIXELS) {
				measuredHeight = this.height.value;
			}
			measuredHeight += this.addheight;
			this.realHeight = measuredHeight;
			// Also built with widthMode, so the height spec is exact as well.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, widthMode);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Every tab index from initComponent is at least 0, so every ChildView passes the >=
	 * default_item checks. defaultitem stays -1, which highlights no tab, until the "defaultitem"
	 * attribute sets it.
	 */
	private final int default_item = 0;
	private int defaultitem = -1;
	/**
	 * Parallel normal and focused tab backgrounds indexed by tab position; tab positions must stay
	 * below five, the length of both arrays.
	 */
	private final int[] bgimages = { R.drawable.foot_index, R.drawable.foot_finance_assistant, R.drawable.foot_favorite, R.drawable.foot_mobile_bank, R.drawable.foot_i };
	private final int[] bgfimages = { R.drawable.foot_index_f, R.drawable.foot_finance_assistant_f, R.drawable.foot_favorite_f, R.drawable.foot_mobile_bank_f, R.drawable.foot_i_f };

	/**
	 * One tab: a TextView whose background, label, click handling and popup layout come from its
	 * child element.
	 */
	class ChildView extends TextView {

		private Element element;

		public ChildView(Context context, int index, Element element) {
			super(context);
			this.element = element;
			this.index = index;
		}

		/**
		 * 获取最终的widget
		 */
		public ChildView getView() {

			if (index >= default_item) {
				// The img name is normalized to end in .png before the cache lookup, so "img/home"
				// and "img/home.png" share one cache entry.
				String bgtext = element.getAttribute(img);

				if (bgtext != null) {
					if (!bgtext.endsWith(".png")) {
						bgtext = bgtext + ".png";
					}
				}

				// The normal and focused bitmaps are decoded only on the first use of a name.
				if (!imageResources.containsKey(bgtext)) {
					getBg(bgtext);
				}

				setBg(bgtext);
				// Zero width with weight 1 splits the bar evenly, so five tabs each take a fifth
				// of the width.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);

				String txt = element.getAttribute(value);
				if (txt != null) {
					setText(txt);
				}
				setLayoutParams(lp);
				setClickable(true);
				setGravity(Gravity.BOTTOM | Gravity.CENTER);

				setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// 有onclick脚本时优先执行脚本,否则弹出菜单
						String eveString = element.getAttribute(onclick);
						if (eveString != null && eveString.length() > 0) {
							((StyledDocument) element.ownerDocument).scriptExecutor.execute(element, eveString);
						} else {

							// shown is false when this tab's popup was already open and is now
							// hiding, so the loop then restores the normal image on every tab.
							boolean shown = showPopupWindow(index);
							// 点击事件需要给指定的index图片换成focus
							for (int i = 0; i < getChildCount(); i++) {

								if (index == i && shown) {
									getChildAt(i).setBackgroundResource(bgfimages[i]);
								} else {
									getChildAt(i).setBackgroundResource(bgimages[i]);
								}

							}
						}

					}

				});

				// Tab 2 builds its panel from its first child, which carries the favourites
				// settings (source, store); other tabs use the tab element itself, whose children
				// become grid items. set(index) works only because initComponent adds a null slot
				// for this index before calling getView.
				if (index == 2) {
					if (popLayouts != null && element.getChildNodes() != null) {
						if (element.getChildNodes() != null && element.getChildNodes().size() > 0) {
							popLayouts.set(index, new FavoriteLayout(context, index, (Element) element.getChildNodes().get(0)).getLayout());
						}
					}
				} else {
					if (popLayouts != null && element.getChildNodes() != null) {
						popLayouts.set(index, new PopLayout(context, index, element).getLayout());
					}

				}
			}
			return this;
		}

		/**
		 * Reapplies the tab background, for example after defaultitem changes, without rebuilding
		 * the listener or the popup layout.
		 */
		public void refreshView() {
			if (index >= default_item) {
				String bgtext = element.getAttribute(img);
				if (bgtext != null) {
					if (!bgtext.endsWith(".png")) {
						bgtext = bgtext + ".png";
					}
				}
				setBg(bgtext);
			}

		}

		private void getBg(String bgtext) {
			try {
				// An item without img has no images to load.
				if (bgtext == null) {
					return;
				}
				if (!bgtext.endsWith(".png")) {
					bgtext = bgtext + ".png";
				}
				String focusedName = null;
				if (bgtext.contains("@2x")) {
					focusedName = bgtext.replace("@2x.png", "_F@2x.png");
				} else {
					focusedName = bgtext.replace(".png", "_F.png");
				}
				imageResources.put(bgtext, BitmapFactory.decodeStream(context.getAssets().open(bgtext)));

				imageResources.put(focusedName, BitmapFactory.decodeStream(context.getAssets().open(focusedName)));

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * The background comes from the fixed resource arrays, focused for the defaultitem tab.
		 * The normalized asset name is kept as the view tag.
		 */
		private void setBg(String bgtext) {
			if (defaultitem == index) {
				setBackgroundResource(bgfimages[index]);
			} else {
				setBackgroundResource(bgimages[index]);
			}
			setTag(bgtext);
		}

		private int index = -1;

	}

	/**
	 * 释放当前引用的资源
	 */
	@Override
	public void releaseResouces() {
		margin = null;
		padding = null;

		border = null;
		font = null;

		fontColor = null;

		width = null;
		height = null;

		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}

		if (popLayouts != null) {
			for (int i = 0; i < popLayouts.size(); i++) {
				// 没有弹出菜单的tab对应位置为null
				if (popLayouts.get(i) == null) {
					continue;
				}
				ViewPager pager = popLayouts.get(i).contentPager;
				if (pager != null) {
					pager.removeAllViews();
				}
			}
			popLayouts.clear();
			popLayouts = null;
		}

		if (imageResources != null) {
			for (String key : imageResources.keySet()) {
				Bitmap bitmap = imageResources.get(key);
				bitmap.recycle();
			}
			imageResources.clear();
			imageResources = null;
		}

		if (imgFavoriteResources != null) {
			for (String key : imgFavoriteResources.keySet()) {
				Bitmap bitmap = imgFavoriteResources.get(key);
				bitmap.recycle();
			}
			imgFavoriteResources.clear();
			imgFavoriteResources = null;
		}

		if (imgPopBgResources != null) {
			for (String key : imgPopBgResources.keySet()) {
				Bitmap bitmap = imgPopBgResources.get(key);
				bitmap.recycle();
			}
			imgPopBgResources.clear();
			imgPopBgResources = null;
		}
		if (selectFunction != null) {
			selectFunction.clear();
			selectFunction = null;
		}

		if (staticFunction != null) {
			staticFunction.clear();
			staticFunction = null;
		}

		if (staticfuncitonId != null) {
			staticfuncitonId.clear();
			staticfuncitonId = null;
		}

		if (prestaticFunciton != null) {
			prestaticFunciton.clear();
			prestaticFunciton = null;
		}

	}

	/**
	 * 解除和element的绑定的元素
	 */
	@Override
	public void unbindElement() {
		// onunload runs while element is still set. Views are removed before releaseResouces
		// recycles bitmaps they may still draw.
		if (element != null)
			element.onunload();
		removeAllViews();
		removeAllViewsInLayout();
		element = null;
		releaseResouces();
	}

	/** 显示popupWindow的窗口 */
	private PopupWindow popupWindow;
	/**
	 * Built lazily once and reused by every tab. The show animation slides content up from 60% of
	 * the parent's height below, and the hide animation slides it down by the same amount and then
	 * dismisses the window.
	 */
	private TranslateAnimation showAnimation;
	private TranslateAnimation hildAnimation;

	/**
	 * Opens, toggles or switches the shared popup for a tab. Returns false only when that tab's
	 * panel was already showing and starts hiding; it also returns true when the tab has no panel.
	 */
	private boolean showPopupWindow(final int index) {

		boolean res = true;
		if (popLayouts != null && popLayouts.get(index) != null) {

			final View view = popLayouts.get(index);
			final View parent = element.getParentElement().getView();

			if (showAnimation == null) {
				showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0.6f,
						Animation.RELATIVE_TO_PARENT, 0);
				showAnimation.setInterpolator(new AccelerateInterpolator());
				showAnimation.setDuration(300);
			}
			if (hildAnimation == null) {
				hildAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
						Animation.RELATIVE_TO_PARENT, 0.6f);
				hildAnimation.setInterpolator(new AccelerateInterpolator());
				hildAnimation.setDuration(300);
				hildAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Dismissal is posted to the handler rather than run inside the animation
						// callback.
						handler.post(new Runnable() {

							@Override
							public void run() {
								popupWindow.dismiss();
							}
						});
					}
				});
			}

			// Attached here so the slide-in plays when the window first shows the view.
			view.setAnimation(showAnimation);

			if (popupWindow == null) {

				// The first call inflates the container and creates the window once; later calls
				// reuse it and only swap or toggle its content.
				View contentView = LayoutInflater.from(context).inflate(R.layout.hstabbarpoplayout, null);
				((ViewGroup) contentView).addView(view);

				String model = Build.MODEL;
				// The popup fills the area above the bar. Example: parent real height 1280 and bar
				// realHeight 120 give 1160. One device model string uses the screen height
				// instead.
				int popHeight = ((Component) element.getParentElement().getView()).getRealHeight() - realHeight;
				if (model != null && model.contains("HTC Z710t")) {
					popHeight = (int) (ActivityStore.SCREEN_H - realHeight);
				}
				// Not focusable, so touches outside the window still reach the activity below.
				popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, popHeight, false);

				popupWindow.showAtLocation(parent, Gravity.TOP, 0, 0);

				// Clicks that reach the container rather than a grid item start the hide animation
				// and put every tab back to its normal image.
				contentView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						view.startAnimation(hildAnimation);
						// 成功关闭后恢复img
						for (int i = 0; i < getChildCount(); i++) {
							getChildAt(i).setBackgroundResource(bgimages[i]);
						}

					}

				});
			} else {
				// Same panel as currently hosted: show it if hidden, otherwise hide it.
				if (((ViewGroup) popupWindow.getContentView()).getChildAt(0) == popLayouts.get(index)) {
					if (!popupWindow.isShowing()) {
						view.startAnimation(showAnimation);
						popupWindow.showAtLocation(parent, Gravity.TOP, 0, 0);
					} else {
						view.startAnimation(hildAnimation);
						res = false;
					}
				} else {
					((ViewGroup) popupWindow.getContentView()).removeAllViews();
					((ViewGroup) popupWindow.getContentView()).addView(view);
					popupWindow.getContentView().setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							view.startAnimation(hildAnimation);
							// 成功关闭后恢复img
							for (int i = 0; i < getChildCount(); i++) {
								getChildAt(i).setBackgroundResource(bgimages[i]);
							}

						}

					});

					view.startAnimation(showAnimation);
					popupWindow.showAtLocation(parent, Gravity.TOP, 0, 0);
				}

			}
		}
		return res;
	}

	@Override
	public void updateComponent() {
		// Styling is posted to the handler's thread; after unbindElement the null element skips
		// the update.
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
	public void initComponent(Context context) {
		// The value must be a plain integer, since Integer.parseInt throws NumberFormatException
		// on anything else.
		String item = this.element.getAttribute("defaultitem");
		if (item != null) {
			defaultitem = Integer.parseInt(item);
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setLayoutParams(lp);
		// The null slot is added before getView, which fills popLayouts at the same index.
		for (int index = 0; index < childs.size(); index++) {

			popLayouts.add(null);
			final Element element = (Element) childs.get(index);
			View view = new ChildView(context, index, element).getView();
			addView(view);
			initDialog(element, index);

		}
	}

	private void initDialog(final Element e, final int index) {
	}

	/**
	 * Element-only children of the bound element, filled by clearTextElement before initComponent
	 * iterates them.
	 */
	public List<Node> childs = null;

	@Override
	public void bindElement(Element element) {
		// Order matters: the element must be set before clearTextElement reads its children,
		// childs must exist before initComponent, and onload runs last, after the bar is built and
		// styled.
		this.element = element;
		this.element.bindView(this);
		clearTextElement();

		initComponent(this.getContext());
		applyStyle();
		this.element.onload();
	}

	@Override
	public void destoryComponent() {

	}

	/**
	 * Removes every child whose nodeType is not 1 (not an element), working through the iterator
	 * of the list getChildNodes returns, so tab positions count only elements.
	 */
	public void clearTextElement() {
		childs = element.getChildNodes();
		Iterator<Node> node = childs.iterator();

		while (node.hasNext()) {
			Node childNode = node.next();

			if (childNode.nodeType != 1) {
				node.remove();
			}
		}
	}

	/********************** 此处加载图片 资源 **********************************************/

	private Context context;
	/**
	 * One slot per tab, aligned with tab index; a slot holds that tab's popup panel or null.
	 */
	private List<PopLayout> popLayouts;

	/**
	 * Keys are normalized asset names, including the _F focused variants.
	 */
	public Map<String, Bitmap> imageResources;

	private Map<String, Bitmap> imgFavoriteResources;

	private Map<String, Bitmap> imgPopBgResources;

	/**
	 * Pager over prebuilt pages: instantiateItem attaches the page view and returns it as its own
	 * key, which is why isViewFromObject compares identity.
	 */
	class PopAdpter extends PagerAdapter {
		private List<View> viewList;

		public PopAdpter(List<View> viewList) {
			this.viewList = viewList;
		}

		@Override
		public int getCount() {
			return viewList != null ? viewList.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewList.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position));
			return viewList.get(position);
		}
	}

	/**
	 * Hands out prebuilt cells and ignores convertView, so each position always yields the same
	 * view instance.
	 */
	class GridAdpter extends BaseAdapter {
		private List<View> childs;

		public GridAdpter(List<View> childs) {
			this.childs = childs;
		}

		@Override
		public int getCount() {
			return childs.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return childs.get(position);
		}

	}

	/**
	 * Popup panel for a normal tab: a ViewPager of 3-column grids, plus a row of page dots at the
	 * bottom.
	 */
	class PopLayout extends FrameLayout {

		protected int index = -1;

		public PopLayout(Context context, int index, Element element) {
			super(context);
			contentPager = new ViewPager(context);
			this.index = index;
			this.element = element;

			viewList = new ArrayList<View>();
			nodeList = this.element.getChildNodes();
			// Panel height grows in rows of SCREEN_W/4, up to 9 items per page (3 per row): more
			// than 6 items gives 3 rows, more than 3 gives 2. Example: SCREEN_W 720 and 5 items
			// give 180*2=360.
			int popH = (int) ActivityStore.SCREEN_W / 4;
			if (nodeList.size() > maxSizeOfPager * 2 / 3) {
				popH *= 3;
			} else if (nodeList.size() > maxSizeOfPager / 3) {
				popH *= 2;
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (ActivityStore.SCREEN_W * 0.9), popH);
			setLayoutParams(lp);
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			contentPager.setLayoutParams(flp);
			addView(contentPager);

			// Page count is the ceiling of the child count over 9; for example 10 children give
			// 10/9+1=2 pages.
			count = this.element.getAllChildSize();
			count = count % maxSizeOfPager == 0 ? count / maxSizeOfPager : count / maxSizeOfPager + 1;
			bottomBar = new LinearLayout(context);
			addView(bottomBar);
			FrameLayout.LayoutParams fflp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			fflp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			fflp.bottomMargin = (int) (10 * ActivityStore.RADIO_Y);
			bottomBar.setLayoutParams(fflp);
			// One dot per page, with the first dot white and the rest grey.
			for (int i = 0; i < count; i++) {
				android.widget.Button bottomButton = new android.widget.Button(getContext());
				bottomButton.setWidth(10);
				bottomButton.setHeight(10);
				if (bottomBar.getChildCount() == 0) {
					bottomButton.setBackgroundResource(R.drawable.white);
				} else {
					bottomButton.setBackgroundResource(R.drawable.grey);
				}
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				llp.setMargins(5, 5, 5, 5);
				bottomButton.setLayoutParams(llp);
				bottomBar.addView(bottomButton);
			}
			// A single page, or no page at all, hides the dots but keeps their space.
			if (count < 2) {
				bottomBar.setVisibility(View.INVISIBLE);
			} else {
				bottomBar.setVisibility(View.VISIBLE);
			}
			contentPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
				}

				// Highlights the dot for the page at the left edge of the current scroll position.
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					for (int i = 0; i < bottomBar.getChildCount(); i++) {
						if (position == i) {
							bottomBar.getChildAt(i).setBackgroundResource(R.drawable.white);
						} else {
							bottomBar.getChildAt(i).setBackgroundResource(R.drawable.grey);
						}
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		}

		/**
		 * Used by FavoriteLayout, which creates its own pager, lists and dots.
		 */
		public PopLayout(Context context) {
			super(context);
		}

		protected ViewPager contentPager;

		protected List<View> viewList;

		protected Element element;

		protected List<Node> nodeList;

		protected int count;

		/**
		 * Builds the pages filled by getLayout and attaches them to the pager; it must follow the
		 * constructor, which sets count and nodeList.
		 */
		public PopLayout getLayout() {

			int nodenum = nodeList.size();
			for (int i = 0; i < count; i++) {

				GridView grid = new GridView(context);
				grid.setNumColumns(3);
				grid.setGravity(Gravity.CENTER);

				grid.setBackgroundResource(R.drawable.hstabbarpopbg);
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				grid.setLayoutParams(lp);

				List<View> childs = new ArrayList<View>();
				for (int j = 0; j < maxSizeOfPager; j++) {
					// Item i*9+j is placed on page i; the last page stops at the first missing
					// item.
					if (i * maxSizeOfPager + j < nodenum) {

						final Node node = nodeList.get(i * maxSizeOfPager + j);
						FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.hstabbarpopitem, null);

						// Each cell is a quarter of the screen wide and 0.85 of that high, so
						// SCREEN_W 720 gives 180 by 153.
						int measure = (int) ActivityStore.SCREEN_W / 4;
						AbsListView.LayoutParams alp = new AbsListView.LayoutParams(measure, (int) (measure * 0.85));
						frameLayout.setLayoutParams(alp);

						TextView textview = (TextView) frameLayout.findViewById(R.id.text);

						textview.setTextColor(Color.BLACK);

						// Each item element needs a value attribute. Labels over 5 characters keep
						// the first two and last two around "...", so "ABCDEFG" becomes "AB...FG".
						String text = ((Element) node).getAttribute("value");
						if (text.length() > 5) {
							StringBuffer temp = new StringBuffer();
							temp.append(text.substring(0, 2));
							temp.append("...");
							temp.append(text.substring(text.length() - 2, text.length()));
							text = temp.toString();
						}
						textview.setText(text);

						String bgtext = ((Element) node).getAttribute(img);
						if (bgtext != null) {
							if (!bgtext.endsWith(".png")) {
								bgtext = bgtext + ".png";
							}
						}

						// The icon is decoded on first use and drawn as the label's background,
						// only if the load succeeded.
						if (!imgPopBgResources.containsKey(bgtext)) {
							getImgResource(bgtext);
						}
						if (imgPopBgResources.containsKey(bgtext)) {
							ImageView view = (ImageView) frameLayout.findViewById(R.id.imageicon);
							textview.setBackgroundDrawable(new BitmapDrawable(imgPopBgResources.get(bgtext)));
						}

						// Runs the item's own onclick script through the owning document's script
						// executor; an item without one does nothing.
						frameLayout.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Element e = (Element) node;
								String eveString = e.getAttribute("onclick");
								if (eveString != null && eveString.length() > 0) {
									((StyledDocument) e.ownerDocument).scriptExecutor.execute(e, eveString);
								}
							}
						});
						childs.add(frameLayout);
					} else {
						break;
					}

				}
				grid.setAdapter(new GridAdpter(childs));
				viewList.add(grid);
			}

			contentPager.setAdapter(new PopAdpter(viewList));

			return this;
		}

		protected LinearLayout bottomBar;

		public int getCount() {
			return count;
		}

		public void refreshLayout(int count) {
		}
	}

	/**
	 * Same naming and loading rules as getBg, but caches into imgPopBgResources for popup items.
	 */
	private void getImgResource(String bgtext) {
		try {
			// An item without img has no images to load.
			if (bgtext == null) {
				return;
			}
			if (!bgtext.endsWith(".png")) {
				bgtext = bgtext + ".png";
			}
			String focusedName = null;
			if (bgtext.contains("@2x")) {
				focusedName = bgtext.replace("@2x.png", "_F@2x.png");
			} else {
				focusedName = bgtext.replace(".png", "_F.png");
			}
			imgPopBgResources.put(bgtext, BitmapFactory.decodeStream(context.getAssets().open(bgtext)));
			imgPopBgResources.put(focusedName, BitmapFactory.decodeStream(context.getAssets().open(focusedName)));

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 存储路径
	private String storename = "desklist.plist";

	// i我的完成存储的主干
	private ArrayList<DeskListStore> selectFunction = null;

	// 静死路径和静态路径ID
	private ArrayList<DeskListStore> staticFunction = null;
	/**
	 * staticFunction and staticfuncitonId are built in the same order, so position p among the
	 * fixed entries maps to staticfuncitonId.get(p). Non-stable menu entries are collected by id
	 * in prestaticFunciton.
	 */
	private HashMap<String, Element> prestaticFunciton = null;
	private ArrayList<String> staticfuncitonId = null;

	// 全部功能的document
	private Document allfunctionDocument;

	/**
	 * Kept so changeFavorite can hand the rebuilt lists to an open dialog.
	 */
	private HsTabBarListDialog addDialog;

	// 退出编辑状态的flag
	private boolean delstate = false;

	/**
	 * Favourites panel: fixed entries first, then the saved selections, then one last slot that is
	 * "add" normally and "finish" in edit mode.
	 */
	class FavoriteLayout extends PopLayout {

		/**
		 * Fixed entries plus selections plus the one add/finish slot.
		 */
		private int sizetoshow;

		public FavoriteLayout(Context context, int index, Element element) {
			super(context);
			contentPager = new ViewPager(context);
			this.index = index;
			this.element = element;

			viewList = new ArrayList<View>();

			// 请求全部功能document
			String source = element.getAttribute("source");
			// Loads or reuses the all-function document; it may stay null, and then no fixed
			// entries are built.
			requestAllFunction(source);
			// 设置存储路径
			String storena = element.getAttribute("store");
			if (storena != null && storena.length() > 0) {
				storename = storena;
			}

			// 反序列化出来
			FileInputStream valuefis = null;
			ObjectInputStream valueois = null;
			// A missing or unreadable file is swallowed. selectFunction is assigned only on a
			// successful read, so a failed read keeps the previous in-memory list, or null on
			// first use, which the next check replaces with an empty list.
			try {
				valuefis = context.openFileInput(storename);
				valueois = new ObjectInputStream(valuefis);
				selectFunction = (ArrayList<DeskListStore>) valueois.readObject();

			} catch (Exception e) {
			} finally {
				try {
					if (valueois != null) {
						valueois.close();
					}
					if (valuefis != null) {
						valuefis.close();
					}
				} catch (Exception e) {

				}
			}

			if (selectFunction == null) {
				selectFunction = new ArrayList<DeskListStore>();
			}

			// Cleared in place rather than replaced, so an open add dialog still holds the same
			// list objects.
			if (staticFunction != null) {
				staticFunction.clear();
			} else {
				staticFunction = new ArrayList<DeskListStore>();
			}

			if (prestaticFunciton != null) {
				prestaticFunciton.clear();
			} else {
				prestaticFunciton = new HashMap<String, Element>();
			}

			if (staticfuncitonId != null) {
				staticfuncitonId.clear();
			} else {
				staticfuncitonId = new ArrayList<String>();
			}

			// 解析找到静态的MenuId 和值
			ArrayList<Node> child = element.getChildNodes();
			// A child marked stable="true" becomes a fixed entry only if its menuid exists in the
			// all-function document as a leaf with no children; its icon, label and script come
			// from that document and its badge from the child.
			if (child != null && allfunctionDocument != null) {
				for (Node node : child) {
					if (node.nodeType == 1) {
						Element el = (Element) node;

						String id = el.getAttribute(menuid);
						if (id != null && id.length() > 0) {
							if (Boolean.parseBoolean(el.getAttribute("stable"))) {
								Element staElement = allfunctionDocument.getElementByMenuId(id);
								if (staElement != null && staElement.getChildNodes().size() == 0) {
									staticfuncitonId.add(id);
									staticFunction.add(new DeskListStore(id, staElement.getAttribute(img), staElement.getAttribute(value), staElement.getAttribute("onclick"), el.getAttribute("badge"), true));
								}
							} else {
								prestaticFunciton.put(id, el);
							}
						}
					}
				}
			}

			// 筛选mask
			if (selectFunction.size() > 0 && allfunctionDocument != null) {
				// Drops selections that are no longer leaf items in the document or that duplicate
				// a fixed entry, and refreshes the rest from the document. This guarantees every
				// id shown in getLayout resolves.
				for (Iterator<DeskListStore> iterator = selectFunction.iterator(); iterator.hasNext();) {
					DeskListStore nowEntry = iterator.next();
					Element staElement = allfunctionDocument.getElementByMenuId(nowEntry.getId());
					if (staElement == null || staElement.getChildNodes().size() > 0 || staticfuncitonId.contains(nowEntry.getId())) {
						iterator.remove();
					} else {
						nowEntry.setValue(staElement.getAttribute(value));
						nowEntry.setBadge(staElement.getAttribute("badge"));
						nowEntry.setIcon(staElement.getAttribute(img));
						nowEntry.setEvent(staElement.getAttribute("onclick"));
					}
				}

			}

			// 更改父窗口大小适应大小获取总数量

			int popH = (int) ActivityStore.SCREEN_W / 4;
			// Example: 2 fixed entries and 3 selections give 6 slots. Without a document,
			// selections are not counted, so only the add slot shows.
			sizetoshow = (allfunctionDocument != null ? selectFunction.size() : 0) + staticFunction.size() + 1;

			if (sizetoshow > maxSizeOfPager * 2 / 3) {
				popH *= 3;
			} else if (sizetoshow > maxSizeOfPager / 3) {
				popH *= 2;
			}

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (ActivityStore.SCREEN_W * 0.9), popH);
			setLayoutParams(lp);

			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			contentPager.setLayoutParams(flp);
			addView(contentPager);

			// Same ceiling as PopLayout: 10 slots give 2 pages, 9 give 1.
			count = sizetoshow;
			count = count % maxSizeOfPager == 0 ? count / maxSizeOfPager : count / maxSizeOfPager + 1;
			bottomBar = new LinearLayout(context);
			addView(bottomBar);
			FrameLayout.LayoutParams fflp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			fflp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			fflp.bottomMargin = (int) (10 * ActivityStore.RADIO_Y);
			bottomBar.setLayoutParams(fflp);
			for (int i = 0; i < count; i++) {
				android.widget.Button bottomButton = new android.widget.Button(getContext());
				bottomButton.setWidth(10);
				bottomButton.setHeight(10);
				if (bottomBar.getChildCount() == 0) {
					bottomButton.setBackgroundResource(R.drawable.white);
				} else {
					bottomButton.setBackgroundResource(R.drawable.grey);
				}
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				llp.setMargins(5, 5, 5, 5);
				bottomButton.setLayoutParams(llp);
				bottomBar.addView(bottomButton);
			}
			if (count < 2) {
				bottomBar.setVisibility(View.INVISIBLE);
			} else {
				bottomBar.setVisibility(View.VISIBLE);
			}

		}

		/**
		 * Same naming and loading rules as getBg, caching into imgFavoriteResources.
		 */
		private void getFavoriteBg(String bgtext) {
			try {
				// An item without img has no images to load.
				if (bgtext == null) {
					return;
				}
				if (!bgtext.endsWith(".png")) {
					bgtext = bgtext + ".png";
				}
				String focusedName = null;
				if (bgtext.contains("@2x")) {
					focusedName = bgtext.replace("@2x.png", "_F@2x.png");
				} else {
					focusedName = bgtext.replace(".png", "_F.png");
				}
				imgFavoriteResources.put(bgtext, BitmapFactory.decodeStream(context.getAssets().open(bgtext)));
				imgFavoriteResources.put(focusedName, BitmapFactory.decodeStream(context.getAssets().open(focusedName)));

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Builds the favourites pages. Each grid keeps its cell list as its tag so showdel can
		 * change cells in place.
		 */
		@Override
		public FavoriteLayout getLayout() {

			for (int i = 0; i < count; i++) {

				GridView grid = new GridView(context);
				grid.setNumColumns(3);
				grid.setGravity(Gravity.CENTER);
				grid.setBackgroundResource(R.drawable.hstabbarpopbg);
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				grid.setLayoutParams(lp);

				List<View> childs = new ArrayList<View>();
				for (int j = 0; j < maxSizeOfPager && i * maxSizeOfPager + j < sizetoshow; j++) {

					final int position = i * maxSizeOfPager + j;

					String id = null;
					// Slot mapping, for example with 2 fixed and 3 selected: positions 0-1 are
					// fixed, 2-4 are selectFunction.get(position-2), and 5 is the add/finish slot,
					// which leaves id null.
					if (position != sizetoshow - 1) {
						if (position < staticFunction.size()) {
							id = staticfuncitonId.get(position);
						} else {
							id = selectFunction.get(position - staticFunction.size()).getId();
						}
					}

					FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.hstabbarpopitem, null);

					int measure = (int) ActivityStore.SCREEN_W / 4;
					AbsListView.LayoutParams alp = new AbsListView.LayoutParams(measure, (int) (measure * 0.85));
					frameLayout.setLayoutParams(alp);

					TextView textview = (TextView) frameLayout.findViewById(R.id.text);

					textview.setTextColor(Color.BLACK);

					String text = null;
					String bgtext = null;
					if (id == null) {
						if (delstate) {// 如果是编辑状态显示完成
							text = "完成";
							bgtext = "img/finish.png";
						} else {
							text = "添加";
							bgtext = "img/f_add.png";
						}

					} else {
						// Safe to look up because the constructor filtered out every id missing
						// from the document.
						text = allfunctionDocument.getElementByMenuId(id).getAttribute(value);
						bgtext = allfunctionDocument.getElementByMenuId(id).getAttribute(img);
					}

					if (bgtext != null) {
						if (!bgtext.endsWith(".png")) {
							bgtext = bgtext + ".png";
						}
					}

					if (!imgFavoriteResources.containsKey(bgtext)) {
						getFavoriteBg(bgtext);
					}

					if (imgFavoriteResources.containsKey(bgtext)) {
						ImageView view = (ImageView) frameLayout.findViewById(R.id.imageicon);
						textview.setBackgroundDrawable(new BitmapDrawable(imgFavoriteResources.get(bgtext)));
					}

					if (text.length() > 5) {
						StringBuffer temp = new StringBuffer();
						temp.append(text.substring(0, 2));
						temp.append("...");
						temp.append(text.substring(text.length() - 2, text.length()));
						text = temp.toString();
					}
					textview.setText(text);

					frameLayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							// The element is resolved again by position at click time. If the
							// script fails to parse, or yields no function, the exception is
							// printed and nothing runs; otherwise the script executes against the
							// tab bar's element.
							Element e = null;
							if (position < sizetoshow) {
								if (position != sizetoshow - 1) {
									if (position < staticFunction.size()) {
										e = allfunctionDocument.getElementByMenuId(staticfuncitonId.get(position));
									} else {
										e = allfunctionDocument.getElementByMenuId(selectFunction.get(position - staticFunction.size()).getId());
									}
								}

								// The null element marks the last slot: in edit mode it leaves
								// editing, otherwise it opens the add dialog.
								if (e == null) {// 证明是添加或完成
									if (delstate) {
										delstate = true;
										showdel(false);
									} else {
										addfavourite();
									}
								} else {
									String eveString = e.getAttribute("onclick");
									if (eveString != null && eveString.length() > 0) {
										ScriptParser parser = new ScriptParser();
										DefaultScriptParserHandler parserHandler = new DefaultScriptParserHandler();
										parser.setParserHandler(parserHandler);
										try {
											parser.parse(eveString);
											Function function = parserHandler.executeList.get(0);
											((StyledDocument) HsTabBar.this.element.ownerDocument).scriptExecutor.execute(HsTabBar.this.element, eveString);
										} catch (Exception e1) {
											e1.printStackTrace();
										}
									}
								}
							}

						}

					});

					frameLayout.setOnLongClickListener(new OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							boolean res = true;
							// A long press on a selection enters edit mode, on a fixed entry shows
							// a notice that it cannot be changed, and on the add slot is not
							// consumed.
							if (position >= staticFunction.size() && position < sizetoshow - 1) {
								showdel(true);
							} else if (position < staticFunction.size() && position >= 0) {
								AlertDialog.Builder abBuilder = new AlertDialog.Builder(context);
								abBuilder.setTitle(R.string.alertPromptTitle);
								abBuilder.setMessage(R.string.staticfunction);
								abBuilder.setPositiveButton(R.string.btnOk, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								});
								abBuilder.create().show();
							} else {
								res = false;
							}
							return res;
						}
					});

					ImageView imv = (ImageView) frameLayout.findViewById(R.id.popdel);
					// Delete badges appear only on selections, and only when the panel is built in
					// edit mode.
					if (delstate && position >= staticFunction.size() && position < sizetoshow - 1) {
						imv.setVisibility(View.VISIBLE);
					} else {
						imv.setVisibility(View.GONE);
					}
					imv.setClickable(true);
					imv.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (position >= staticFunction.size() && position < sizetoshow - 1) {
								removefavourite(selectFunction.get(position - staticFunction.size()).getId());
							}
						}
					});

					childs.add(frameLayout);
				}

				grid.setTag(childs);
				grid.setAdapter(new GridAdpter(childs));
				viewList.add(grid);
			}

			contentPager.setAdapter(new PopAdpter(viewList));

			contentPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					for (int i = 0; i < bottomBar.getChildCount(); i++) {
						if (position == i) {
							bottomBar.getChildAt(i).setBackgroundResource(R.drawable.white);
						} else {
							bottomBar.getChildAt(i).setBackgroundResource(R.drawable.grey);
						}
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
			return this;
		}

		@Override
		public void refreshLayout(int count) {

		}

		/**
		 * Switches edit mode without rebuilding: page i cell j is slot 9*i+j. Selections toggle
		 * their delete badge and the last slot swaps between the finish and add label and icon.
		 */
		private void showdel(boolean editing) {
			if (viewList != null) {
				delstate = editing;
				if (delstate) {
					for (int i = 0; i < viewList.size(); i++) {
						View v = viewList.get(i);
						if (v.getTag() != null && v.getTag() instanceof List) {
							List<View> childs = (List) v.getTag();
							for (int j = 0; j < childs.size(); j++) {
								if (maxSizeOfPager * i + j >= staticFunction.size() && maxSizeOfPager * i + j < sizetoshow - 1) {
									childs.get(j).findViewById(R.id.popdel).setVisibility(View.VISIBLE);
								} else if (maxSizeOfPager * i + j == sizetoshow - 1) {
									TextView textview = (TextView) childs.get(j).findViewById(R.id.text);
									textview.setText("完成");
									String bgtext = "img/finish.png";
									if (!imgFavoriteResources.containsKey(bgtext)) {
										getFavoriteBg(bgtext);
									}
									if (imgFavoriteResources.containsKey(bgtext)) {
										textview.setBackgroundDrawable(new BitmapDrawable((imgFavoriteResources.get(bgtext))));
									}
								}
							}
						}
					}
				} else {
					for (int i = 0; i < viewList.size(); i++) {
						View v = viewList.get(i);
						if (v.getTag() != null && v.getTag() instanceof List) {
							List<View> childs = (List) v.getTag();
							for (int j = 0; j < childs.size(); j++) {
								if (maxSizeOfPager * i + j >= staticFunction.size() && maxSizeOfPager * i + j < sizetoshow - 1) {
									childs.get(j).findViewById(R.id.popdel).setVisibility(View.GONE);
								} else if (maxSizeOfPager * i + j == sizetoshow - 1) {
									TextView textview = (TextView) childs.get(j).findViewById(R.id.text);
									textview.setText("添加");
									String bgtext = "img/f_add.png";
									if (!imgFavoriteResources.containsKey(bgtext)) {
										getFavoriteBg(bgtext);
									}
									if (imgFavoriteResources.containsKey(bgtext)) {
										textview.setBackgroundDrawable(new BitmapDrawable((imgFavoriteResources.get(bgtext))));
									}
								}
							}
						}
					}
				}
			}
		}

		/**
		 * Removal goes through changeFile to dialogDelete, which saves and rebuilds; the isAdd
		 * flag is not used on this path.
		 */
		private void removefavourite(String removeString) {

			changeFile(removeString, false);

		}

		private void addfavourite() {

			// The dialog gets the current fixed ids, selections and document, and reports back
			// through dialogAddSelection, dialogDelete or dialogRefresh.
			addDialog = new HsTabBarListDialog(context, HsTabBar.this, staticfuncitonId, selectFunction, allfunctionDocument);

			addDialog.show();

		}

		private void changeFile(String stochange, boolean isAdd) {
			dialogDelete(stochange);
		}
	}

	// 序列化聚宝盆
	public void savechange() {
		if (selectFunction != null) {
			FileOutputStream valuefos = null;
			ObjectOutputStream valueois = null;
			try {
				valuefos = context.openFileOutput(storename, Context.MODE_PRIVATE);
				valueois = new ObjectOutputStream(valuefos);
				valueois.writeObject(this.selectFunction);
			} catch (Exception e) {
			} finally {
				try {
					if (valueois != null) {
						valueois.close();
					}
					if (valuefos != null) {
						valuefos.close();
					}
				} catch (Exception e) {

				}
			}
		}

	}

	// 从selectFunction中删除指定id的项并刷新
	public void dialogDelete(String id) {
		// Removes only the first entry with a matching id, then saves and rebuilds; saving must
		// come first because the rebuilt FavoriteLayout reads the list back from the file.
		synchronized (this.selectFunction) {
			for (Iterator<DeskListStore> seIterator = this.selectFunction.iterator(); seIterator.hasNext();) {
				DeskListStore dls = seIterator.next();
				if (dls.getId() != null && dls.getId().equals(id)) {
					seIterator.remove();
					savechange();
					changeFavorite(false);
					break;
				}
			}
		}

	}

	/**
	 * Rebuilds the favourites panel without changing the saved list.
	 */
	public void dialogRefresh() {

		changeFavorite(false);

	}

	/**
	 * Appends the new selection at the end, saves it, then rebuilds so the panel reflects the
	 * file.
	 */
	public void dialogAddSelection(DeskListStore store) {
		synchronized (this.selectFunction) {
			this.selectFunction.add(store);
			savechange();
			dialogRefresh();
		}

	}

	/**
	 * Gets the parsed all-function document from the root panel's cache under an MD5 key, or
	 * parses it from assets and stores it there.
	 */
	public void requestAllFunction(String filename) {
		if (filename != null) {
			String storeid = MD5.getMD5Str("Allfunction" + filename);
			allfunctionDocument = Base.rendererContext.rootPanel.popCache(storeid);

			// Any failure here leaves allfunctionDocument null. FavoriteLayout then shows no
			// static functions and keeps the saved selections unfiltered, but does not show them.
			if (allfunctionDocument == null) {
				try {
					URI funcurl = URI.create(filename);
					String filePath;
					if (funcurl.getAuthority() != null) {
						filePath = funcurl.getAuthority() + funcurl.getRawPath();
					} else {
						filePath = funcurl.getRawPath();
					}

					if (filePath.startsWith("/")) {
						filePath = filePath.substring(1);
					}

					BufferedInputStream bis = new BufferedInputStream(context.getAssets().open(filePath));
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					// Copies the asset in 1024-byte chunks until read returns -1.
					while (true) {
						int r = bis.read(buf, 0, buf.length);
						if (r == -1) {
							break;
						}
						bos.write(buf, 0, r);
					}
					byte[] result = bos.toByteArray();
					bis.close();
					bos.close();
					StyledDocument document = new StyledDocument(Base.rendererContext, false);
					document.url = funcurl;
					DefaultParserHandler parserHandler = new DefaultParserHandler(document);
					Parser parser = new Parser(new String(result));
					// Whitespace is ignored while parsing, so text between tags does not become
					// child nodes.
					parser.whiteignore = true;
					parser.setParserHandler(parserHandler);
					parser.parse();
					result = null;
					this.allfunctionDocument = document;
					Base.rendererContext.rootPanel.saveCache(storeid, document);
				} catch (Exception e) {
				}
			}

		}
	}

	// 重建收藏夹弹出层并替换弹出窗口中的内容
	private void changeFavorite(boolean isAdd) {
		// Rebuilds the tab 2 panel from that tab's first child and puts it into the popup. It is
		// reached from UI inside the open popup, so popupWindow is already set.
		if (popLayouts != null && popLayouts.get(2) != null) {
			((Element) element.getChildNodes().get(2)).getAttribute(value);
			PopLayout pl = new FavoriteLayout(context, 2, (Element) ((Element) element.getChildNodes().get(2)).getChildNodes().get(0)).getLayout();
			popLayouts.set(2, pl);
			if (isAdd) {
				// After an add, the pager jumps to the last page, where the new selection sits
				// just before the add slot.
				pl.contentPager.setCurrentItem(pl.getCount() - 1);
			}
			pl.invalidate();
			((ViewGroup) popupWindow.getContentView()).removeAllViews();
			((ViewGroup) popupWindow.getContentView()).addView(pl);
			if (addDialog != null) {
				addDialog.reset(staticfuncitonId, selectFunction);
			}
		}
	}

	/**
	 * Nine items per page, filling the 3-column grid in three rows; both the panel height and the
	 * page count derive from it.
	 */
	private final int maxSizeOfPager = 9;

	private int enabled = android.R.attr.state_enabled;
	private int pressed = android.R.attr.state_pressed;
	private int window_focused = android.R.attr.state_window_focused;
	private int focused = android.R.attr.state_focused;
	private final int[] state_pressed = { enabled, pressed };
	private final int[] state_focused = { window_focused, focused };
	private final int[] state_enabled = { enabled };

	@Override
	public ArrayList<Element> getEmbedParams() {
		return null;
	}

	@Override
	public Element getBindedElement() {
		return element;
	}
}
