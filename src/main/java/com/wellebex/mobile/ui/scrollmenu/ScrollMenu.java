/*
 * Shows a horizontal, paged menu for a bound DOM element: a Gallery with four entries per page and
 * left/right arrow buttons. Entries are found by looking up each child element's "menuid" in a
 * second document. That document comes from the app's assets, read by ScrollMenuTask from the
 * "source" attribute, or from the "url" attribute through the NetClient, and is cached in the root
 * panel under MD5 keys. bindElement runs initComponent, which starts loading; inflateMenuData or
 * onPostExecute then fills entryElements and refreshes pageAdapter, and initControl wires the
 * arrows and restores the saved page. applyStyle, draw and onMeasure apply the element's
 * RenderState to this view.
 */
package com.wellebex.mobile.ui.scrollmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.mobile.dom.Document;
import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.dom.Node;
import com.wellebex.mobile.dom.StyledDocument;
import com.wellebex.mobile.embed.Embed;
import com.wellebex.mobile.hsbrowser.Base;
import com.wellebex.mobile.jfm.R;
import com.wellebex.mobile.net.MyCustomRequestAdapter;
import com.wellebex.mobile.net.NetClient;
import com.wellebex.mobile.net.Request;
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
import com.wellebex.mobile.tool.ActivityStore;
import com.wellebex.mobile.tool.Constant;
import com.wellebex.mobile.tool.MD5;
import com.wellebex.mobile.ui.Component;
import com.wellebex.mobile.ui.DrawUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URI;
import java.util.ArrayList;

public class ScrollMenu extends LinearLayout implements Embed {

	private Context context;

	protected Element element;

	protected Background background = null;
	protected Background9 background9 = null;
	protected Border border = null;
	protected HexColor fontcolor = null;
	private int fontsize = 13;

	protected Insets padding = null;
	protected Insets margin = new Insets(0, 0, 0, 0);
	protected Length width = null;
	protected Length height = null;
	protected int realWidth = 0;
	protected int realHeight = 0;
	/**
	 * 1 means visible; applyStyle maps any other value to View.GONE.
	 */
	protected int visibility = 1;

	private Gallery scrollmenu;
	private Button leftControl;
	private Button rightControl;
	/**
	 * Picks the branch of initControl: true attaches click listeners to the arrows, false sets the
	 * arrow drawables instead.
	 */
	private boolean control = false;
	/**
	 * Index of the Gallery page in view, written by the selection listener and restored from the
	 * element's "nowselect" attribute.
	 */
	private int select = 0;
	/**
	 * Page count, refreshed as a side effect of getCount and read by the right arrow's click
	 * handler.
	 */
	private int total = 0;

	/**
	 * Matched menu elements, in the order of the bound element's children; null before
	 * initComponent and after releaseResouces.
	 */
	public ArrayList<Element> entryElements;

	/**
	 * Supplies one Gallery item per page of up to four entries.
	 */
	private BaseAdapter pageAdapter = new BaseAdapter() {

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			if (entryElements == null) {
				return 0;
			} else {
				int count = entryElements.size();
				// Ceiling division: 9 entries give 9 / 4 = 2 with remainder 1, so 3 pages; 8
				// entries give exactly 2.
				total = count % 4 == 0 ? count / 4 : count / 4 + 1;
				return total;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rootview;
			// Only a freshly inflated page is filled below; a recycled convertView is handed back
			// with the content it already holds.
			if (convertView != null) {
				rootview = convertView;
			} else {
				rootview = LayoutInflater.from(getContext()).inflate(
						R.layout.scrollmenulayout, ScrollMenu.this, false);
				rootview
						.setLayoutParams(new Gallery.LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT));
				ScrollMenuLayout[] scroll = new ScrollMenuLayout[4];
				scroll[0] = (ScrollMenuLayout) rootview
						.findViewById(R.id.scroll1);
				scroll[1] = (ScrollMenuLayout) rootview
						.findViewById(R.id.scroll2);
				scroll[2] = (ScrollMenuLayout) rootview
						.findViewById(R.id.scroll3);
				scroll[3] = (ScrollMenuLayout) rootview
						.findViewById(R.id.scroll4);

				View[] img = new View[4];
				img[0] = scroll[0].findViewById(R.id.image1);
				img[1] = scroll[1].findViewById(R.id.image2);
				img[2] = scroll[2].findViewById(R.id.image3);
				img[3] = scroll[3].findViewById(R.id.image4);

				TextView[] text = new TextView[4];
				text[0] = (TextView) scroll[0].findViewById(R.id.text1);
				text[1] = (TextView) scroll[1].findViewById(R.id.text2);
				text[2] = (TextView) scroll[2].findViewById(R.id.text3);
				text[3] = (TextView) scroll[3].findViewById(R.id.text4);

				// The icon side comes from a string resource parsed as an integer and scaled by
				// ActivityStore.RADIO_X, giving square icons.
				int btnwidth = Integer.valueOf(getContext().getResources()
						.getString(R.string.scrollmenubtn));
				LinearLayout.LayoutParams llLayoutParams = new LinearLayout.LayoutParams(
						(int) (btnwidth * ActivityStore.RADIO_X),
						(int) (btnwidth * ActivityStore.RADIO_X));
				img[0].setLayoutParams(llLayoutParams);
				img[1].setLayoutParams(llLayoutParams);
				img[2].setLayoutParams(llLayoutParams);
				img[3].setLayoutParams(llLayoutParams);

				if (fontcolor != null) {
					text[0].setTextColor(fontcolor.getRGB());
					text[1].setTextColor(fontcolor.getRGB());
					text[2].setTextColor(fontcolor.getRGB());
					text[3].setTextColor(fontcolor.getRGB());
				}

				text[0].setTextSize(fontsize);
				text[1].setTextSize(fontsize);
				text[2].setTextSize(fontsize);
				text[3].setTextSize(fontsize);

				// j ends at the slot of the last filled entry. For page 2 with 10 entries, i runs
				// 8 and 9 so j is 0 then 1, and the loop after this one hides slots 2 and 3.
				int j = 0;
				for (int i = position * 4; i < entryElements.size()
						&& i < position * 4 + 4; i++) {
					j = i - position * 4;
					if (scroll[j].getVisibility() == View.INVISIBLE) {
						scroll[j].setVisibility(View.VISIBLE);
					}

					// The slot's tag holds the entry's index in entryElements. The hidden slots
					// below get a null tag instead.
					scroll[j].setTag(i);
					scroll[j].initScrollMenuLayout(ScrollMenu.this);

					Element element = entryElements.get(i);
					String title = element.getAttribute("value");
					// i - position * 4 is the same slot index as j.
					text[i - position * 4].setText(title == null ? "" : title);

					String imgString = element.getAttribute("img");
					// 根据图片名称在资源中取相应的图片
					if (imgString != null) {
						// Only the part before the first dot names the drawable, so "home.png"
						// looks up "home"; a name without a dot is skipped.
						int dot = imgString.indexOf(".");
						if (dot != -1) {
							int id = context
									.getResources()
									.getIdentifier(
											imgString.substring(0, dot),
											"drawable",
											context.getPackageName());
							// getIdentifier returns 0 when no drawable has that name, so the slot
							// keeps its layout background.
							if (id != 0) {
								img[j].setBackgroundResource(id);
							}
						}
					}

				}
				// 计算出无效的只需清空tag和图标
				for (j++; j < 4; j++) {
					// 可见时将其设置为不可见
					if (scroll[j].getVisibility() == View.VISIBLE) {
						scroll[j].setVisibility(View.INVISIBLE);
					}
					scroll[j].setTag(null);
					scroll[j].initScrollMenuLayout(ScrollMenu.this);
				}
			}
			return rootview;
		}
	};

	/**
	 * Inflates the arrow and gallery layout into this view. Each arrow's top margin is set to half
	 * the icon size minus 6dp, which places it near the icons' vertical middle.
	 */
	public ScrollMenu(Context context, Handler handler) {
		super(context);
		this.context = context;
		this.handler = handler;
		// 将其设置为横向布局
		setOrientation(LinearLayout.HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.scrollmenu, this, true);
		scrollmenu = (Gallery) findViewById(R.id.scrollmenu);
		leftControl = (Button) findViewById(R.id.scrollmenuleft);
		rightControl = (Button) findViewById(R.id.scrollmenuright);

		int btnwidth = Integer.valueOf(context.getResources().getString(
				R.string.scrollmenubtn));
		LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams) leftControl
				.getLayoutParams();
		leftParams.topMargin = (int) (btnwidth * ActivityStore.RADIO_X / 2.0f - ActivityStore
				.dip2px(6));
		LinearLayout.LayoutParams rightParams = (LinearLayout.LayoutParams) rightControl
				.getLayoutParams();
		rightParams.topMargin = (int) (btnwidth * ActivityStore.RADIO_X / 2.0f - ActivityStore
				.dip2px(6));

	}

	public int getRealWidth() {
		return this.realWidth;
	}

	public int getRealHeight() {
		return this.realHeight;
	}

	/**
	 * A new entryElements list and the adapter are installed before any loading starts, so the
	 * callbacks that fill the list always find one. With no "url", only the asset task runs. With
	 * a "url", it is resolved against the owning document's url. A private file named by the MD5
	 * of that resolved url decides the path: if it exists, the cached route is taken and the
	 * arrows are set up at once; otherwise the asset task runs and the remote document is
	 * requested.
	 */
	public void initComponent(Context context) {
		if (element != null) {
			element.refreshRenderState();// 刷新RenderState
			RenderState rs = element.getRenderState();

			fontcolor = rs.getColor();
			Font font = rs.getFont();
			if (font != null) {
				fontsize = font.fontSize;
			}

			entryElements = new ArrayList<Element>();

			scrollmenu.setAdapter(pageAdapter);

			String url = element.getAttribute("url");
			if (TextUtils.isEmpty(url)) {
				// 尝试异步取参数表中的数据
				if (scrollMenuTask != null) {
					scrollMenuTask.cancel(true);
				}
				scrollMenuTask = new ScrollMenuTask();
				// A newly constructed AsyncTask is always PENDING, so this check passes and
				// execute runs.
				if (scrollMenuTask.getStatus() == AsyncTask.Status.PENDING) {
					scrollMenuTask.execute();
				}
			} else {
				URI menuUri = this.element.ownerDocument.url.resolve(URI
						.create(url));
				String real_url = menuUri.toString();
				FileInputStream storeFile = null;
				try {
					storeFile = context
							.openFileInput(MD5.getMD5Str(real_url));
				} catch (FileNotFoundException ex) {
				}
				if (storeFile != null) {
					// 存在缓存文件，不需要异步加载
					requestAllFunctionFromRemote(menuUri, false);
					initControl();// 控制左右箭头的显示
				} else {
					// 不存在缓存文件，需要异步加载
					if (scrollMenuTask != null) {
						scrollMenuTask.cancel(true);
					}
					scrollMenuTask = new ScrollMenuTask();
					if (scrollMenuTask.getStatus() == AsyncTask.Status.PENDING) {
						scrollMenuTask.execute();
					}
					requestAllFunctionFromRemote(menuUri, true);
				}
			}
		}
	}

	/**
	 * Resets select to 0, then installs a selection listener. On each page change it stores the
	 * page in "nowselect", hides the left arrow on page 0 and hides the right arrow on the last
	 * page. Finally it restores the page saved in "nowselect". element must be non-null, and
	 * "nowselect", when set, must hold a decimal integer.
	 */
	public void initControl() {
		select = 0;
		if (control) {
			if (scrollmenu != null) {
				scrollmenu
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								select = position;
								if (element != null) {
									element.setAttribute("nowselect",
											String.valueOf(select));
								}
								if (position == 0) {
									leftControl
											.setVisibility(View.INVISIBLE);
								} else {
									leftControl.setVisibility(View.VISIBLE);
								}
								if (entryElements != null) {
									int total = 0;
									if (entryElements.size() % 4 == 0) {
										total = entryElements.size() / 4;
									} else {
										total = entryElements.size() / 4 + 1;
									}
									// With 5 entries total is 2, so selecting position 1 hides the
									// right arrow.
									if (position >= total - 1) {
										rightControl
												.setVisibility(View.INVISIBLE);
									} else {
										rightControl.setVisibility(View.VISIBLE);
									}
								}
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}

						});
			}
			leftControl.setOnClickListener(new galleryControlBtnListener());
			rightControl.setOnClickListener(new galleryControlBtnListener());
		} else {

			leftControl
					.setBackgroundResource(R.drawable.scrollviewleft);
			rightControl
					.setBackgroundResource(R.drawable.scrollviewright);
			if (scrollmenu != null) {
				scrollmenu
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								select = position;
								if (element != null) {
									element.setAttribute("nowselect",
											String.valueOf(select));
								}
								if (position == 0) {
									leftControl
											.setVisibility(View.INVISIBLE);
								} else {
									leftControl.setVisibility(View.VISIBLE);
								}
								if (entryElements != null) {
									int total = 0;
									if (entryElements.size() % 4 == 0) {
										total = entryElements.size() / 4;
									} else {
										total = entryElements.size() / 4 + 1;
									}
									if (position >= total - 1) {
										rightControl
												.setVisibility(View.INVISIBLE);
									} else {
										rightControl.setVisibility(View.VISIBLE);
									}
								}
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}

						});
			}
		}
		// Runs after the listener is installed, so the restoring setSelection also updates the
		// arrows and writes the value back.
		String select = element.getAttribute("nowselect");
		if (select != null && select.length() > 0) {
			this.select = Integer.valueOf(select);
		}
		if (scrollmenu != null) {
			scrollmenu.setSelection(this.select);
		}
	}

	private NetClient mNetClient;

	/**
	 * The NetClient must be taken before initComponent, because the remote requests started there
	 * send through mNetClient; applyStyle comes last so it sees the refreshed RenderState.
	 */
	@Override
	public void bindElement(Element element) {
		this.element = element;
		this.mNetClient = element.ownerDocument.getRendererContext()
				.getNetClient();
		this.element.bindView(this);
		initComponent(context);
		applyStyle();// update ui
	}

	/**
	 * Under a FrameLayout parent the existing layout params are kept and margins are not applied.
	 * Otherwise the params are replaced with wrap-content LinearLayout params that take the
	 * margins from the RenderState.
	 */
	@Override
	public void applyStyle() {
		element.refreshRenderState();
		// 如果父容器是FrameLayout，则添加的布局也应该为FrameLayout的LayoutParams
		if (getParent() != null && getParent() instanceof FrameLayout) {
			RenderState renderState = element.getRenderState();
			this.visibility = renderState.getVisibility();
			this.width = renderState.getWidth();
			this.height = renderState.getHeight();

			this.background = renderState.getBackground();
			this.background9 = renderState.getBackground9();
			this.border = renderState.getBorder();

			if (this.visibility == 1) {
				setVisibility(View.VISIBLE);
			} else {
				setVisibility(View.GONE);
			}

		} else {
			// 针对布局进行样式的改变
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			setLayoutParams(lp);

			RenderState renderState = element.getRenderState();
			this.visibility = renderState.getVisibility();
			this.width = renderState.getWidth();
			this.height = renderState.getHeight();
			this.margin = renderState.getMarginInsets();

			this.background = renderState.getBackground();
			this.background9 = renderState.getBackground9();
			this.border = renderState.getBorder();

			if (this.visibility == 1) {
				setVisibility(View.VISIBLE);
			} else {
				setVisibility(View.GONE);
			}
			// 给布局添加外边距
			if (margin != null) {
				lp.leftMargin = margin.left;
				lp.topMargin = margin.top;
				lp.rightMargin = margin.right;
				lp.bottomMargin = margin.bottom;

			}

		}
	}

	/**
	 * Paints the element's background, nine-patch background and border in that order, each over
	 * the last, and then the children; super.draw is not called.
	 */
	@Override
	public void draw(Canvas canvas) {
		DrawUtil.drawBackground(this, background, canvas, null, null);
		DrawUtil.drawBackground9(this, background9, canvas, null, null);
		DrawUtil.drawBorder(this, border, canvas, null, null);
		this.dispatchDraw(canvas);
	}

	public Element getBindedElement() {
		return element;
	}

	private Handler handler;

	/**
	 * Posts the restyle to the handler so applyStyle and invalidate run on that handler's thread;
	 * nothing happens with no handler or no bound element.
	 */
	@Override
	public void updateComponent() {
		if (this.handler == null || element == null) {
			return;
		}
		handler.post(new Runnable() {
			public void run() {
				applyStyle();
				invalidate();
			}
		});
	}

	public boolean onTouchEvent(MotionEvent event) {
		requestFocus();
		requestFocusFromTouch();
		return super.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getMode is applied to the EXACTLY constant itself, so specMode is always EXACTLY and any
		// width or height set below is forced exactly.
		int specMode = MeasureSpec.getMode(MeasureSpec.EXACTLY);
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

		realWidth = measuredWidth;
		realHeight = measuredHeight;

		Insets paPaddingInsets = null;
		Insets paBorderInsets = null;
		RenderState paRenderState = null;
		if (element != null) {
			if (element.getParentElement() != null) {
				paRenderState = element.getParentElement().getRenderState();
				paPaddingInsets = paRenderState.getPaddingInsets();
				paBorderInsets = paRenderState.getBorder().insets;
			}
		}

		// A percent width takes the parent's real width minus this view's margins and the parent's
		// padding and border, then scales it. For example, a parent of 400 with margins 10+10,
		// padding 5+5 and no border gives 370, and 50% gives 185. A pixel width is used directly.
		if (this.width != null) {
			// 2: 百分比
			if (width.lengthType == Length.PERCENT) {
				// The percent case needs a parent element whose view is a Component.
				Component parentView = (Component) element.getParentElement()
						.getView();

				if (paRenderState != null) {
					measuredWidth = (int) ((parentView.getRealWidth()
							- margin.left - margin.right - paPaddingInsets.left
							- paPaddingInsets.right - paBorderInsets.left - paBorderInsets.right) * (width.value / 100.0));
				} else {
					measuredWidth = (int) ((parentView.getRealWidth()) * (width.value / 100.0));
				}
			}
			// 1: 像素
			if (width.lengthType == Length.PIXELS) {
				measuredWidth = width.value;
			}
			realWidth = measuredWidth;
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth,
					specMode);
		}
		if (this.height != null) {
			if (height.lengthType == Length.PERCENT) {
				Component parentView = (Component) element.getParentElement()
						.getView();

				if (paRenderState != null) {
					measuredHeight = (int) ((parentView.getRealHeight()
							- margin.top - margin.bottom - paPaddingInsets.top
							- paPaddingInsets.bottom - paBorderInsets.top - paBorderInsets.bottom) * (height.value / 100.0));
				} else {
					measuredHeight = (int) (parentView.getRealHeight() * (height.value / 100.0));
				}
			}
			if (height.lengthType == Length.PIXELS) {
				measuredHeight = height.value;
			}
			realHeight = measuredHeight;
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight,
					specMode);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void releaseResouces() {
		width = null;
		height = null;
		if (entryElements != null) {
			entryElements.clear();
			entryElements = null;
		}
		// After this, callbacks skip notifyDataSetChanged because they check pageAdapter for null.
		pageAdapter = null;
	}

	/**
	 * Cancelling with AsyncTask.cancel means onPostExecute is not run for the pending task, so it
	 * cannot touch the list or adapter after they are released below.
	 */
	@Override
	public void unbindElement() {
		if (scrollMenuTask != null) {
			scrollMenuTask.cancel(true);
		}
		scrollMenuTask = null;
		if (scrollmenu != null) {
			scrollmenu.removeAllViewsInLayout();
		}
		scrollmenu = null;
		element = null;
		// 将子布局等数据删除掉
		removeAllViews();
		removeAllViewsInLayout();
		releaseResouces();
	}

	@Override
	public void destoryComponent() {
	}

	// AsyncTask异步从assets读取所有父表数据，进行menuid与数据的绑定
	private ScrollMenuTask scrollMenuTask;

	/**
	 * Reads and parses the "source" document off the UI thread, then matches entries on the UI
	 * thread in onPostExecute.
	 */
	private class ScrollMenuTask extends AsyncTask<Boolean, Void, Document> {

		@Override
		protected Document doInBackground(Boolean... params) {
			Document doc = null;
			if (entryElements == null || element == null) {
				return doc;
			}
			String source = element.getAttribute("source");
			// The cache key depends only on "source", so every menu with the same source shares
			// one parsed document.
			String storeid = MD5.getMD5Str("Allfunction" + source);
			doc = Base.rendererContext.rootPanel.popCache(storeid);
			try {
				if (doc == null) {
					String filePath = null;
					// 构造source的uri
					URI funcurl = URI.create(source);
					if (funcurl.getAuthority() != null) {
						filePath = funcurl.getAuthority() + funcurl.getRawPath();
					} else {
						filePath = funcurl.getRawPath();// source路径
					}
					if (filePath.startsWith("/")) {
						filePath = filePath.substring(1);
					}
					BufferedInputStream inStream = new BufferedInputStream(
							context.getAssets().open(filePath));
					byte[] result;
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buf = new byte[1024]; // 缓冲区
					for (int r; (r = inStream.read(buf, 0, buf.length)) != -1;) {
						bos.write(buf, 0, r); // 将读取的字节数据输出
					}
					result = bos.toByteArray();
					inStream.close();
					bos.close();
					StyledDocument document = (StyledDocument) createDocument(
							result, funcurl);
					doc = document;
					Base.rendererContext.rootPanel.saveCache(storeid, document);
				}
			} catch (Exception e) {
			}
			return doc;
		}

		protected void onPreExecute() {
		}

		/**
		 * Unlike inflateMenuData, this appends without clearing; only element children (nodeType
		 * 1) whose "menuid" matches are added, in child order.
		 */
		@Override
		protected void onPostExecute(Document result) {
			if (result != null && element != null) {
				ArrayList<Node> child = element.getChildNodes();
				for (Node chiNode : child) {
					// 1: 元素节点
					if (chiNode.nodeType == 1) {
						Element staElement = result
								.getElementByMenuId(((Element) chiNode)
										.getAttribute("menuid"));
						if (staElement != null) {
							entryElements.add(staElement);
						}
					}
				}
			}
			if (pageAdapter != null) {
				pageAdapter.notifyDataSetChanged();
			}
			initControl();// 控制左右箭头的显示
		}
	}

	/**
	 * The bytes are decoded with the platform default charset and parsed with whitespace ignored.
	 * If parsing fails, the document is still returned as far as it was built; null is returned
	 * only if the StyledDocument constructor throws.
	 */
	private Document createDocument(byte[] result, URI funcurl) {
		StyledDocument doc = null;
		try {
			doc = new StyledDocument(Base.rendererContext, true);
			doc.url = funcurl;
			DefaultParserHandler parserHandler = new DefaultParserHandler(doc);
			Parser parser = new Parser(new String(result));
			parser.whiteignore = true;
			parser.setParserHandler(parserHandler);
			parser.parse();
		} catch (Exception e) {
			Log.d(getClass().getSimpleName(), "document cannot be parse...");
		}
		return doc;
	}

	/**
	 * Sends a GET with a null listener, so no callback from this class handles the reply.
	 */
	public void downRemoteRes(URI menuUri) {
		Request request = new Request(menuUri);
		request.method = Constant.GET;
		request.contentType = Constant.COMMON;
		request.addListener(null);
		mNetClient.sendPacket(request);
	}

	/**
	 * Both fresh data and cached data are parsed, stored under storeid and shown the same way;
	 * errors are ignored and leave the current entries unchanged.
	 */
	public void downCacheRes(final URI menuUri, final String storeid) {
		Request request = new Request(menuUri);
		request.method = Constant.GET;
		request.contentType = Constant.COMMON;
		request.addListener(new MyCustomRequestAdapter() {
			public void onError(Object msg) {
				return;
			}

			@Override
			public void onData(byte[] data) {
				StyledDocument doc = (StyledDocument) createDocument(data,
						menuUri);
				Base.rendererContext.rootPanel.saveCache(storeid, doc);
				inflateMenuData(doc);
			}

			@Override
			public void onOldData(byte[] olddata) {
				// 走缓存的线程
				StyledDocument doc = (StyledDocument) createDocument(olddata,
						menuUri);
				Base.rendererContext.rootPanel.saveCache(storeid, doc);
				inflateMenuData(doc);
			}
		});
		mNetClient.sendPacket(request);
	}

	/**
	 * The key ends in "1" or "0", so documents for the remote-first and cached paths of one uri
	 * are kept apart. A cache hit fills the menu at once; otherwise a request is sent.
	 */
	public void requestAllFunctionFromRemote(final URI remoteuri,
			final boolean firstremote) {
		if (remoteuri == null) {
			return;
		}
		final String storeid = MD5.getMD5Str("Allfunction"
				+ remoteuri.toString() + (firstremote ? "1" : "0"));
		Document doc = Base.rendererContext.rootPanel.popCache(storeid);
		if (doc != null) {
			inflateMenuData(doc);
		} else {
			if (firstremote) {
				downRemoteRes(remoteuri);
			} else {
				downCacheRes(remoteuri, storeid);
			}
		}
	}

	/**
	 * Clears before refilling so that repeated loads replace entries instead of adding to them,
	 * then refreshes the pages if the adapter has not been released.
	 */
	private void inflateMenuData(Document result) {
		if (entryElements != null) {
			entryElements.clear();
		}
		if (result != null && element != null) {
			ArrayList<Node> child = element.getChildNodes();
			for (Node chiNode : child) {
				if (chiNode.nodeType == 1) {
					Element staElement = result
							.getElementByMenuId(((Element) chiNode).getAttribute("menuid"));
					if (staElement != null) {
						entryElements.add(staElement);
					}
				}
			}
		}
		if (pageAdapter != null) {
			pageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Moves one page at a time, only within 0 to total - 1; select then changes through the
	 * Gallery's selection listener.
	 */
	private class galleryControlBtnListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.scrollmenuleft:
				if (entryElements != null) {
					if (scrollmenu != null) {
						if (select > 0) {
							scrollmenu.setSelection(select - 1, true);
						}
					}
				}
				break;
			case R.id.scrollmenuright:
				if (entryElements != null) {
					if (scrollmenu != null) {
						if (select < total - 1) {
							scrollmenu.setSelection(select + 1, true);
						}
					}
				}
				break;
			}
		}
	}

	public ArrayList<Element> getEmbedParams() {
		return null;
	}

}
