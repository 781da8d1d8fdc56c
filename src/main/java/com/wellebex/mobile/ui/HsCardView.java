/*
 * Shows a bound element's child elements as swipeable card pages, with one extra "add" page at the
 * end and a row of two balance labels below them. bindElement does the setup in order. It binds
 * the element, keeps only its element children, builds the pager and the balance row, applies the
 * render-state style and then fires onload. Selecting a page updates the labels, copies the card's
 * "value" onto the host element and runs script attributes through the document's script executor.
 * applyStyle sets addwidth and addheight from the box shadow, and onMeasure adds them to the size.
 * The fields childs, curPosition and lastPosition are shared by the adapter, the pager listener
 * and the click handlers.
 */
package com.wellebex.mobile.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.dom.Node;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A vertical LinearLayout whose first child is the card pager and whose second is the balance row,
 * both added in initComponent.
 */
public class HsCardView extends LinearLayout implements Embed {

	private static final String TAG = "HsCardView";

	private ChildAdapter pagerAdapter;

	private ViewPager viewPager;

	/**
	 * Child nodes of the element after clearTextElement has removed every node whose nodeType is
	 * not 1 through the list's iterator, so indexes here match pager positions.
	 */
	private List<Node> childs;

	/**
	 * Right-hand label; availablebalance is the left-hand one, and both show attributes of the
	 * selected card.
	 */
	private TextView balance;

	private TextView availablebalance;

	protected Element element;

	protected Background background = null;
	// Background9
	protected Background9 background9 = null;

	private Handler handler = null;

	// padding边距
	protected Insets padding = null;

	// margin边距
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
	 * Size from the last onMeasure, returned by getRealWidth and getRealHeight; this class reads
	 * the same values from its parent's component when resolving a percent size.
	 */
	protected int realWidth = 0;

	protected int realHeight = 0;

	/**
	 * -1 means unset; 0, 1 and 2 map to left/top, center and right/bottom gravity in applyStyle.
	 */
	protected int align = -1;

	protected int valign = -1;

	/**
	 * 1 makes the view VISIBLE; any other value makes it GONE.
	 */
	protected int visibility = 1;

	/**
	 * Extra pixels reserved for the box shadow, recomputed on each applyStyle and added to the
	 * size in onMeasure.
	 */
	private int addwidth = 0;

	private int addheight = 0;

	/**
	 * curPosition is the selected page; lastPosition is the page selected before it, used to
	 * detect leaving the add page and to choose the settle step.
	 */
	private int curPosition = 0;

	private int lastPosition = 0;

	private Context context;

	/**
	 * Decoded card backgrounds keyed by the raw imgsrc attribute, filled by getImageSrc and
	 * recycled in releaseResouces.
	 */
	private Map<String, Bitmap> imageResources;

	/**
	 * Only stores the handler and context; pages and labels are built later by bindElement through
	 * initComponent.
	 */
	public HsCardView(Context context, Handler handler) {
		super(context);
		this.handler = handler;
		this.context = context;
		setGravity(Gravity.CENTER);
		setOrientation(LinearLayout.VERTICAL);
		imageResources = new HashMap<String, Bitmap>();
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
	 * Reads the freshly refreshed render state into the fields and applies visibility and padding,
	 * plus gravity and margins when the parent is not a FrameLayout. It runs from bindElement and
	 * from the runnable posted by updateComponent.
	 */
	@Override
	public void applyStyle() {
		if (element != null) {
			// 判断disable属性，如果为true，该控件不响应各种事件（主要是触控事件）
			if (Boolean.parseBoolean(element.getAttribute("disable"))) {
				// Returning true consumes events in this view's own touch dispatch, so
				// onTouchEvent is skipped while disable is "true".
				setOnTouchListener(new OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
			} else {
				setOnTouchListener(new OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});
			}
			// Refreshed before getRenderState so the values read below reflect the current
			// attributes.
			element.refreshRenderState();
			// Inside a FrameLayout, align and valign are not read, margins only for a percent
			// size, and the existing layout params are kept.
			if (getParent() != null && getParent() instanceof FrameLayout) {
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
				bRadiuss = renderState.getBorderRadius();
				boxShadow = renderState.getBoxShadow();

				if (visibility == 1) {
					setVisibility(RelativeLayout.VISIBLE);
				} else {
					setVisibility(RelativeLayout.GONE);
				}

				// Total padding is the style padding plus the border widths plus the shadow
				// extents on each side.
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
				if (boxShadow != null) {
					// Example: radius 8, offsetY 3 and offsetX -2 give a half radius of 4,
					// bottomadd round(7)=7 and leftadd round(6)=6. So addheight is 7 and addwidth
					// is 6, and an axis with zero offset adds nothing.
					float halfradius = boxShadow.getRadius() / 2;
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
				// Content is inset by style padding, border and shadow space together.
				setPadding(paddingleft, paddingtop, paddingright, paddingbottom);
				// The render state is released once read; the fields keep the objects taken from
				// it.
				renderState.release();

			} else {
				// Fresh WRAP_CONTENT params replace the previous ones on every call. The view
				// holds this same object, so the gravity and margins written below land in it.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				setLayoutParams(lp);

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

				if (visibility == 1) {
					setVisibility(RelativeLayout.VISIBLE);
				} else {
					setVisibility(RelativeLayout.GONE);
				}

				// Starts from the gravity of the fresh params, so alignment from an earlier call
				// is not carried over.
				int newGravity = lp.gravity;
				if (align == 0) {
					// Each mask keeps the gravity bits of the other axis, so
					// align and valign combine. For example, align 2 with valign 1 gives RIGHT |
					// CENTER_VERTICAL. A value of -1 leaves that axis unchanged.
					newGravity = (newGravity & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.LEFT;
				} else if (align == 1) {
					newGravity = (newGravity & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.CENTER_HORIZONTAL;
				} else if (align == 2) {
					newGravity = (newGravity & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.RIGHT;
				}
				if (valign == 0) {
					newGravity = (newGravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP;
				} else if (valign == 1) {
					newGravity = (newGravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.CENTER_VERTICAL;
				} else if (valign == 2) {
					newGravity = (newGravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.BOTTOM;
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
				if (boxShadow != null) {
					float halfradius = boxShadow.getRadius() / 2;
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

				// With no margin, the new params keep zero margins.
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
		// The mode is taken from the EXACTLY constant itself, so both rebuilt specs are exact
		// sizes.
		int specMode = MeasureSpec.getMode(MeasureSpec.EXACTLY);
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		// Without an explicit width or height, the real size is the parent's offered size before
		// any shadow space is added.
		realWidth = measuredWidth;
		realHeight = measuredHeight;
		measuredWidth += addwidth;
		measuredHeight += addheight;
		RenderState paRenderState = null;
		Insets paPaddingInsets = null;
		Insets paBorderInsets = null;
		// Parent padding and border are subtracted from the parent's real size so a percent
		// measures the parent's content box.
		if (element != null && element.getParentElement() != null) {
			paRenderState = element.getParentElement().getRenderState();
			paPaddingInsets = paRenderState.getPaddingInsets();
			paBorderInsets = paRenderState.getBorder().insets;
		}
		if (width != null) {
			// 2 = percentage of the parent, 1 = fixed value
			if (width.lengthType == Length.PERCENT) {
				Component parentView = (Component) element.getParentElement().getView();
				if (paRenderState != null) {
					// Example: parent real width 400, own margins 10+10, parent padding 5+5 and no
					// border at 50% gives (400-30)*0.5 = 185, plus addwidth.
					measuredWidth = (int) ((parentView.getRealWidth() - margin.left - margin.right
							- paPaddingInsets.left - paPaddingInsets.right - paBorderInsets.left - paBorderInsets.right) * (width.value / 100.0));
				} else {
					measuredWidth = (int) (parentView.getRealWidth() * (width.value / 100.0));
				}
			}
			if (width.lengthType == Length.PIXELS) {
				measuredWidth = width.value;
			}
			// Shadow space is added on top of the requested size, so content plus style padding
			// keeps the requested width.
			measuredWidth += addwidth;
			realWidth = measuredWidth;
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, specMode);
		}
		if (height != null) {
			if (height.lengthType == Length.PERCENT) {
				Component parentView = (Component) element.getParentElement().getView();
				if (paRenderState != null) {
					measuredHeight = (int) ((parentView.getRealHeight() - margin.top - margin.bottom
							- paPaddingInsets.top - paPaddingInsets.bottom - paBorderInsets.top - paBorderInsets.bottom) * (height.value / 100.0));
				} else {
					measuredHeight = (int) (parentView.getRealHeight() * (height.value / 100.0));
				}
			}
			if (height.lengthType == Length.PIXELS) {
				measuredHeight = height.value;
			}
			measuredHeight += addheight;
			realHeight = measuredHeight;
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, specMode);
		}
		// LinearLayout then measures the pager and balance row within the adjusted specs.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public Element getBindedElement() {
		return element;
	}

	@Override
	public void updateComponent() {
		// Posting runs the restyle on the handler's thread; without a handler or bound element
		// nothing happens.
		if (handler != null && element != null) {
			handler.post(new Runnable() {
				public void run() {
					applyStyle();
					invalidate();
				}
			});

		}
	}

	/**
	 * One page for each element child plus a trailing add page. viewList keeps the view made for
	 * each position so destroyItem can remove it.
	 */
	class ChildAdapter extends android.support.v4.view.PagerAdapter {

		private List<View> viewList;
		public ChildAdapter() {
			viewList = new ArrayList<View>();
			// Pre-filled with childs.size()+1 nulls so set(position) in instantiateItem works for
			// every page index.
			for(int i=0;i<childs.size() + 1;i++) {
				viewList.add(null);
			}
		}

		// one page per card plus a trailing "add" page
		@Override
		public int getCount() {
			return childs != null ? childs.size() + 1 : 0 + 1;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
		
		 @Override
	        public void destroyItem(ViewGroup container, int position, Object object) {
	            // Removes the stored view for the position, which is the same object
	            // instantiateItem returned for it.
	            container.removeView(viewList.get(position));
	        }
		 
		 @Override
		public int getItemPosition(Object object) {
			// The PagerAdapter default reports POSITION_UNCHANGED, so existing pages are kept on a
			// data-set change.
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View contentView = null;
			// Positions below childs.size() are cards; the single remaining position is the add
			// page.
			if(position < childs.size()) {
				Element e = (Element) childs.get(position);
				String imgsrc = e.getAttribute("imgsrc");
				String type = e.getAttribute("type");
				String cardnumber = e.getAttribute("cardnumber");
				contentView = LayoutInflater.from(context).inflate(R.layout.hscardviewitem,null);
				// Each imgsrc is decoded at most once while it succeeds; a failed load leaves no
				// entry, so the card gets finance_bg and the next instantiation tries again.
				if (!imageResources.containsKey(imgsrc) && imgsrc != null) {
					getImageSrc(imgsrc);
				}
				if(imageResources.containsKey(imgsrc)) {
					contentView.setBackgroundDrawable(new BitmapDrawable(imageResources.get(imgsrc)));
				} else {
					contentView.setBackgroundResource(R.drawable.finance_bg);
				}
				((TextView)contentView.findViewById(R.id.type)).setText(type);
				((TextView)contentView.findViewById(R.id.cardnumber)).setText(cardnumber);
				// Only the exact value "true" shows the default badge.
				if("true".equals(e.getAttribute("isdefault"))) {
					contentView.findViewById(R.id.defaultimge).setVisibility(View.VISIBLE);
				}
			} else {
				contentView = LayoutInflater.from(context).inflate(R.layout.hscardviewadditem,null);
			}
			// The handler tests curPosition, the selected page, rather than this page's position,
			// and acts only when the add page is selected.
			contentView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(curPosition >= childs.size()) {
						String addBtnOnClick = element.getAttribute("addBtnOnClick");
						if(addBtnOnClick != null && addBtnOnClick.length() > 0) {
							element.ownerDocument.scriptExecutor.execute(element, addBtnOnClick);
						}
					}
				}
			});
			viewList.set(position, contentView);
			container.addView(contentView);
			return contentView;
		}

	}

	/**
	 * Builds the two-label balance row under the pager. The row height scales the over_left
	 * drawable to half the screen width, for example 300x120 at SCREEN_W 1080 gives 120*1080/2/300
	 * = 216.
	 */
	private void initBalance() {
		int textColor = Color.parseColor("#626262");
		float textSize = 25;
		LinearLayout layout = new LinearLayout(context);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the bounds are decoded, so options holds the drawable's size without a bitmap.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.over_left, options);
		int h = (int) (options.outHeight * ActivityStore.SCREEN_W / 2.0F / options.outWidth);
		LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, h);
		layout.setLayoutParams(lp);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		// Both labels share these params; weight 1 each with width 0 splits the row into equal
		// halves.
		LinearLayout.LayoutParams clp = new LayoutParams(0,  LayoutParams.MATCH_PARENT,1);
		availablebalance = new TextView(context);
		availablebalance.setLayoutParams(clp);
		// The cast applies to density before the multiply, so a density of 2.75 gives a top
		// padding of 2*10 = 20.
		availablebalance.setPadding(0, (int) ActivityStore.density * 10, 0, 0);
		availablebalance.setGravity(Gravity.CENTER);
		availablebalance.setTextColor(textColor);
		availablebalance.setTextSize(textSize);
		availablebalance.setSingleLine(true);
		availablebalance.setBackgroundResource(R.drawable.over_left);
		balance = new TextView(context);
		balance.setLayoutParams(clp);
		balance.setPadding(0, (int) ActivityStore.density * 10, 0, 0);
		balance.setGravity(Gravity.CENTER);
		balance.setTextColor(textColor);
		balance.setTextSize(textSize);
		balance.setSingleLine(true);
		balance.setBackgroundResource(R.drawable.over_right);
		layout.addView(availablebalance);
		layout.addView(balance);
		addView(layout);
		// The labels start with the first card's values; if initComponent then selects another
		// default card, the page listener overwrites them.
		if(childs != null && !childs.isEmpty()) {
			Node node = childs.get(0);
			if(node instanceof Element) {
				Element e = (Element) childs.get(0);
				availablebalance.setText(e.getAttribute("availablebalance"));
				balance.setText(e.getAttribute("balance"));
			}
		}
		layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicking the row runs the selected card's balanceclick script; on the add page
				// it does nothing.
				if(curPosition < childs.size()) {
					Element e = (Element) childs.get(curPosition);
					String balanceclick = e.getAttribute("balanceclick");
					if(balanceclick != null && balanceclick.length() > 0) {
						e.ownerDocument.scriptExecutor.execute(e, balanceclick);
					}
				}
			}
		});
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		return true;
	}
	@Override
	public void initComponent(Context context) {
		pagerAdapter = new ChildAdapter();
		viewPager = new ChildView(context);
		viewPager.setAdapter(pagerAdapter);
		addView(viewPager);
		initBalance();
		if(childs != null) {
			for(int i=0;i<childs.size();i++) {
				Node node = childs.get(i);
				if(node != null && node instanceof Element && "true".equals(((Element)node).getAttribute("isdefault"))) {
					viewPager.setCurrentItem(i, false);
					break;
				}
			}
		}
	}

	// keeps only element nodes among the children
	private void clearTextElement() {
		childs = element.getChildNodes();
		Iterator<Node> nodes = childs.iterator();
		while (nodes.hasNext()) {
			Node childNode = nodes.next();
			if (childNode.nodeType != 1) {
				nodes.remove();
			}
		}
	}

	@Override
	public void bindElement(Element element) {
		this.element = element;
		this.element.bindView(this);
		this.element.refreshRenderState();
		length = this.element.getRenderState().getWidth();
		clearTextElement();
		initComponent(context);
		applyStyle();
		this.element.onload();
	}

	@Override
	public void releaseResouces() {
		margin = null;
		padding = null;
		border = null;
		font = null;
		fontColor = null;
		width = null;
		height = null;
		if (imageResources != null) {
			Iterator<String> ite = imageResources.keySet().iterator();
			while (ite.hasNext()) {
				String key = ite.next();
				Bitmap bitmap = imageResources.get(key);
				bitmap.recycle();
			}
			imageResources.clear();
			imageResources = null;
		}
	}

	@Override
	public void unbindElement() {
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
		return null;
	}

	/**
	 * Appends ".png" unless present but stores under the original key. For example, "card/a" opens
	 * asset "card/a.png" and is cached as "card/a", while an IOException is printed and nothing is
	 * stored.
	 */
	private void getImageSrc(String imgsrc) {
		String imgpath = imgsrc;
		if (!imgsrc.endsWith(".png")) {
			imgpath = imgpath + ".png";
		}
		try {
			imageResources.put(imgsrc, BitmapFactory.decodeStream(context.getAssets().open(imgpath)));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A pager that, when a swipe starts settling, sends a delayed message that selects the page
	 * one step from the previously selected page in the drag direction.
	 */
	class ChildView extends ViewPager {
		private int lastOffset = 0;

		private int lastIndex = 0;

		private int offset = 0;

		/**
		 * Message codes handled only by mHandler below.
		 */
		private final int ADDINDEX = 0x0091;

		private final int SUBTRACTINDEX = 0x0092;

		private Handler mHandler;
		public ChildView(Context context) {
			super(context);
			// The callback moves relative to lastIndex, which is captured when the message is
			// sent, not to the page current when it arrives.
			mHandler = new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					case ADDINDEX:
						setCurrentItem(lastIndex + 1, true);
						break;
					case SUBTRACTINDEX:
						setCurrentItem(lastIndex - 1, true);
						break;
					}
					return true;
				}
			});
			// Height 0 with weight 1 lets the pager fill the height left after the balance row.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
			setLayoutParams(lp);
			setOnPageChangeListener(new OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					curPosition = position;
					// A card page shows its balances, runs its onchange script and copies its
					// "value" to the host element. The add page clears both and runs fromchange
					// instead.
					if(position < childs.size()) {
						Element e = (Element)childs.get(position);
						availablebalance.setText(e.getAttribute("availablebalance"));
						balance.setText(e.getAttribute("balance"));
						String onchange = e.getAttribute("onchange");
						if(onchange != null && onchange.length() > 0) {
							e.ownerDocument.scriptExecutor.execute(e, onchange);
						}
						element.setAttribute("value", e.getAttribute("value"));
					} else {
						availablebalance.setText("");
						balance.setText("");
						element.setAttribute("value", "");
						String fromchange = element.getAttribute("fromchange");
						if(fromchange != null && fromchange.length() > 0) {
							element.ownerDocument.scriptExecutor.execute(element, fromchange);
						}
					}
					// tochange runs after the new page's handling whenever the previously selected
					// page was the add page.
					if(lastPosition >= childs.size()) {
						String tochange = element.getAttribute("tochange");
						if(tochange != null && tochange.length() > 0) {
							element.ownerDocument.scriptExecutor.execute(element, tochange);
						}
					}
					lastPosition = position;
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					// offset is the pixel change since the last callback; its sign gives the drag
					// direction read when settling starts.
					offset = positionOffsetPixels - lastOffset;
					lastOffset = positionOffsetPixels;
				}

				// while settling, step one page further in the scroll direction
				@Override
				public void onPageScrollStateChanged(int state) {
					switch (state) {
					case ViewPager.SCROLL_STATE_DRAGGING:
						break;
					case ViewPager.SCROLL_STATE_IDLE:
						break;
					case ViewPager.SCROLL_STATE_SETTLING:
						// The guards keep the step in range: forward only from a card page, so
						// lastIndex+1 is at most the add page's index, and back only from a page
						// above 0.
						if (offset > 0 && lastPosition < childs.size()) {
							lastIndex = lastPosition;
							mHandler.sendEmptyMessageDelayed(ADDINDEX, 100);
						} else if (offset < 0 && lastPosition > 0) {
							lastIndex = lastPosition;
							mHandler.sendEmptyMessageDelayed(SUBTRACTINDEX, 100);
						}
						break;
					}
				}
			});
		}
		
	}

}
