/*
 * Renders a styled markup document into nested Android views and manages two sliding side menus
 * around that content. Loading goes through a Handler: `load` and `loadView` post work that tears
 * down the previous document's views (`removeContentViews`) and then builds the new ones.
 * `createContentView` builds by walking every node and turning each into a component attached to
 * its parent element's view; `loadContentView` reattaches an existing body view instead. Documents
 * can be kept in an id-keyed cache. The menus are built by `createMenu` and shown by translating
 * `contentView` sideways, with the static `execute` flag shared by every panel so that only one
 * slide animation runs at a time.
 */
package com.wellebex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.wellebex.mobile.dom.Document;
import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.dom.Node;
import com.wellebex.mobile.dom.StyledDocument;
import com.wellebex.mobile.dom.script.Function;
import com.wellebex.mobile.dom.script.ScriptExecutor;
import com.wellebex.mobile.embed.Embed;
import com.wellebex.mobile.embed.EmbedManager;
import com.wellebex.mobile.hsbrowser.Base;
import com.wellebex.mobile.hsbrowser.HSRendererContext;
import com.wellebex.mobile.jfm.R;
import com.wellebex.mobile.parser.DefaultParserHandler;
import com.wellebex.mobile.parser.Parser;
import com.wellebex.mobile.render.Background;
import com.wellebex.mobile.render.HexColor;
import com.wellebex.mobile.tool.ActivityStore;
import com.wellebex.mobile.tool.Constant;
import com.wellebex.mobile.tool.SelectFunctionStore;
import com.wellebex.mobile.ui.config.UIConfig;
import com.wellebex.mobile.ui.menu.ListViewContainChild;
import com.wellebex.mobile.ui.menu.ListViewNoChild;
import com.wellebex.mobile.ui.menu.ListViewOneStep;
import com.wellebex.mobile.ui.plus.HSProgressDialog;
import com.wellebex.mobile.ui.plus.SelectFunctionDialog;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

/**
 * HSML容器
 */
public class HSMLPanel extends CBox implements Container {
	private static String TAG = "HSMLPanel";
	/**
	 * Last height seen by the layout listener; 0 means no layout has been recorded yet, so the
	 * first layout only stores the height.
	 */
	private int height;
	/**
	 * Static, so it is shared by every panel instance. A slide method proceeds only while this is
	 * true, sets it false, and sets it back to true in its animation's end callback.
	 */
	public static boolean execute = true;
	/**
	 * Document currently bound to this panel; replaced by `createContentView` and
	 * `loadContentView`, and read by `removeContentViews` to decide what to tear down.
	 */
	protected StyledDocument document;
	// 当前内容框元素
	private Element bodyElement;

	public ScriptExecutor scriptExecutor;
	private EmbedManager embedManager;

	/**
	 * Horizontal slide offset for the side menus, computed once from 230 density-independent units
	 * via `ActivityStore.dip2px`.
	 */
	private int distance = ActivityStore.dip2px(230);
	public View leftMenu, rightMenu;
	public android.widget.Button leftcontroll, rightcontroll, change;
	private Handler hander = null;
	private Context context;
	/**
	 * Cached documents keyed by cache id; concurrent map so lookups from other threads do not need
	 * locking.
	 */
	private ConcurrentHashMap<String, Document> domCache = new ConcurrentHashMap<String, Document>();
	private ListViewNoChild lvnoChild;
	/**
	 * Set by `renderDocument` when the root hsml element has id `QDGG`. The next `load` then skips
	 * `removeContentViews` once and resets the flag.
	 */
	private boolean isqdgg = false;

	public ArrayList<Element> allFunctions;//所有功能
	public ArrayList<SelectFunctionStore> selectedFunctions;//已选择功能

	/**
	 * Records ids in the order they were saved; saving the same id again pushes it again, so an id
	 * can appear more than once.
	 */
	public Stack<String> domCacheStack = new Stack<String>();

	/**
	 * Constructor: installs a translucent background decoded from an ARGB hex string and registers
	 * a layout listener that reacts to this panel's height changes.
	 */
	public HSMLPanel(Context context, Handler hander) {
		super(context, hander);
		this.context = context;
		this.hander = hander;
		this.background = new Background();
		this.background.backgroundColor = HexColor.decode("#b0000000");
		embedManager = EmbedManager.getInstance(context);

		try {
			// The listener fires on every global layout pass, so a height change (for example a
			// soft keyboard or rotation) re-renders the current document through `load`.
			getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// Each panel, iframe panels included, keeps its own height. The first
							// layout only records it; any later change re-renders the current
							// document and publishes the new height to ActivityStore.REAL_SCREEN_H.
							if (height == 0) {
								// 第一次布局时只记录高度
								height = getHeight();
							} else if (height != getHeight()) {
								// 当高度不一样时
								load(document);
								updateComponent();
								height = getHeight();
								// 重新赋值
								ActivityStore.REAL_SCREEN_H = height;
								// 加载等待也更换屏幕大小
								if (HSRendererContext.waitProgressDialog != null) {
									// The dialog is only recreated when one already exists, so it
									// is rebuilt for the new screen size without creating a dialog
									// that was never requested.
									HSRendererContext.waitProgressDialog = new HSProgressDialog(
											context);
								}
								Log.i(TAG, "updateComponent=========" + height);
							}
						}
					});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Caches `dom` only when its root element's `cache` attribute parses as true
	 * (`Boolean.parseBoolean` ignores case) and the root has an id. An existing entry for that id
	 * is replaced and the id is pushed again on `domCacheStack`. `dom` must be a `StyledDocument`
	 * or the cast throws.
	 */
	public void saveCache(Document dom) {
		StyledDocument tempDom = (StyledDocument) dom;
		boolean cache = Boolean.parseBoolean(tempDom.documentElement
				.getAttribute("cache"));
		if (cache) {
			String cacheId = tempDom.documentElement.getAttribute("id");
			if (cacheId != null) {
				if (domCache.containsKey(cacheId)) {
					domCache.remove(cacheId);
				}
				domCache.put(cacheId, dom);
				domCacheStack.add(cacheId);
			}
		}
	}

	public Element getBodyElement() {
		return bodyElement;
	}

	/**
	 * Same as the other overload, but with an explicit id; a null or empty id stores nothing.
	 */
	public void saveCache(String id, Document dom) {
		if (id != null && id.length() > 0) {
			if (domCache.containsKey(id)) {
				domCache.remove(id);
			}
			domCache.put(id, dom);
			domCacheStack.add(id);
		}
	}

	/**
	 * Only reads the map: the entry stays cached and `domCacheStack` is untouched. Returns null
	 * for an unknown id.
	 */
	public Document popCache(String cacheId) {
		return domCache.get(cacheId);
	}

	/**
	 * Binds the element, then appends the component to the view of the element's parent. That view
	 * must already be a `Container`, so a parent has to be rendered before its children.
	 */
	private void renderComponent(Component comp, Element el) {
		comp.bindElement(el);
		Container parentContainer = (Container) el.getParentElement().getView();
		parentContainer.addComponent(comp);
	}

	private void renderComponent(Component comp, Element el, int position) {
		comp.bindElement(el);
		Container parentContainer = (Container) el.getParentElement().getView();
		// 9999 is the "append at end" position; any other value is passed as an insertion index.
		if (position == 9999) {
			parentContainer.addComponent(comp);
		} else {
			parentContainer.addComponent(comp, position);
		}

	}

	/**
	 * Shows a one-button alert; the button's listener does nothing, so clicking only closes the
	 * dialog.
	 */
	public void showInfo(String title, String mess, String buttonMess) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(mess);
		builder.setPositiveButton(buttonMess, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	public void clearCache() {
		// Empties the map only; ids already pushed on `domCacheStack` remain.
		domCache.clear();
	}


	public StyledDocument getDocument() {
		return document;
	}

	/**
	 * 删除渲染视图（同时包括iframe等嵌套节点）
	 * @param document
	 */
	public void removeContentViews(final StyledDocument document) {
		// Teardown runs only when a document is already bound; on the first load there is nothing
		// to remove.
		if (this.document != null) {
			FrameLayout frameLayout = this.contentView;
			int size = frameLayout.getChildCount();
			// After a removal the next child shifts into slot i, so `i--` re-checks the same index
			// and `size--` keeps the bound equal to the shrinking child count.
			for (int i = 0; i < size; i++) {
				View view = frameLayout.getChildAt(i);
				if (view != null) {
					frameLayout.removeView(view);
					i--;
					size--;
				}
			}

			// Each iframe's view is another `HSMLPanel`, so its nested document is torn down
			// recursively before this document is unbound.
			List<Element> iframes = this.document.getAllFrames();
			for (Element iframe : iframes) {
				View hsmlview = iframe.getView();
				if (hsmlview != null) {
					HSMLPanel hsmlPanel = (HSMLPanel) hsmlview;
					hsmlPanel.removeContentViews(hsmlPanel.document);
				}
			}
		}

		if (this.document != null) {

			// 清空最后一个聚焦元素
			this.document.setLastFocusElement(null);
			// 停止已经创建的线程
			if (this.document.scriptExecutor != null) {
				// Stops the old document's script thread so queued functions do not keep running
				// against views being removed.
				this.document.scriptExecutor.scriptExecutorThread.stop();
			}
			// 判断是不是需要清空此dom
			boolean storeviewmark = Boolean.parseBoolean(this.document
					.getAttribute("storeviewmark"));
			// When the document sets `storeviewmark` to true, nodes and bound views are left
			// untouched so the page can be shown again as is.
			if (!storeviewmark) {
				// 取出正文cache元素上的标识
				ArrayList<Node> nodes = this.document.getAllNodes();
				boolean saveCache = Boolean
						.parseBoolean(this.document.documentElement
								.getAttribute("cache"));
				// A cached page keeps its own views for reuse (`unbindView`); a non-cached page
				// also releases inline views (`unbindViewIncludeInline`).
				if (saveCache) { //如果上一个页面还保存着则unbind不包括自带的view
					for (Node node : nodes) {
						if (node.nodeType == 1) {
							((Element) node).unbindView();
						}
					}
				} else { //如果是非cache页面unbind包括view
					for (Node node : nodes) {
						if (node.nodeType == 1) {
							((Element) node).unbindViewIncludeInline();
						}
					}
				}

				// 上一个页面不保存时清空上一个页面dom
				if (this.document.documentElement != null) {//如果有documentElement这个元素说明是上个页面
					// For a non-cached previous page, nodes are cleared only when a different
					// document is being loaded; reloading the same document (as the layout
					// listener does) keeps its nodes so they can be re-rendered.
					if (!saveCache) {
						if (this.document != document) { //如果不相等说明不是再次load当前页面
							this.document.removeAllNodes();
							this.document.bindView = null;
						}
					}
				} else {//如果没有documentElement这个元素那么这个documentElement是这次新加载的页面
					// Without a documentElement the nodes are always cleared and the view binding
					// dropped, whatever the cache setting.
					this.document.removeAllNodes();
					this.document.bindView = null;
				}
			}
		}
	}

	/**
	 * 直接创建视图（通常用于直接创建HSML整个页面）
	 * @param document
	 */
	public void createContentView(StyledDocument document) {
		// Synchronous build on the calling thread. Pre-functions run immediately, before
		// `initComponent`, and every node is then rendered from scratch by `renderDocument`.
		this.document = document;
		this.document.bindView = this;
		// 执行预处理函数
		if (this.document.preFunList != null
				&& this.document.preFunList.size() > 0) {
			for (Function fun : this.document.preFunList) {
				this.document.scriptExecutor.executeFunction(fun);
			}
		}
		initComponent(getContext());
		// 生成页面,如果是hsml元素的话需要绑定element
		renderDocument();
	}

	/**
	 * 通过线程方式加载视图
	 * @param document
	 */
	public void loadContentView(StyledDocument document) {
		// Unlike `createContentView`, pre-functions are only queued, and the body element's
		// existing view is attached instead of rendering every node. The document must contain
		// hsml and body elements, and body must already have a view.
		this.document = document;
		this.document.bindView = this;
		// 预处理函数放入执行队列
		if (this.document.preFunList != null
				&& this.document.preFunList.size() > 0) {
			for (Function fun : this.document.preFunList) {
				this.document.scriptExecutor.scriptExecutorThread
						.putExecute(fun);
			}
		}
		initComponent(this.getContext());
		// 生成页面,如果是hsml元素的话需要绑定element
		Element hsml = document.getFirstElementByTagName("hsml");
		Element body = document.getFirstElementByTagName("body");

		// 加载iframe
		List<Element> iframes = document.getAllFrames();
		for (Element iframe : iframes) {
			iframe.ready();
		}

		contentView.bindElement(hsml);
		contentView.addView(body.getView());
		// Started only after the body view is attached, so queued pre-functions run against views
		// that are already in place.
		document.scriptExecutor.scriptExecutorThread.start();
		if (ActivityStore.debugon) {
			Log.e("loadview", "----------------loadview-----------------");
		}
	}

	/**
	 * 通过线程方式加载文档（同时执行页面的回调函数）
	 * @param document
	 */
	public void load(final StyledDocument document) {
		// Clears pending script work on the caller's thread, then rebuilds on the handler's
		// thread. After a `QDGG` render the teardown step is skipped once.
		if (document != null) {
			document.scriptExecutor.scriptExecutorThread.clearQueue();
			hander.post(new Runnable() {
				@Override
				public void run() {
					if (!isqdgg) {

						removeContentViews(document);

					} else {
						isqdgg = false;
					}

					createContentView(document);
					document.getRendererContext().hideWaitOutThread();
				}
			});
		}
	}
	
	/**
	 * Defers `createMenu` to the handler's thread; a null document does nothing.
	 */
	public void loadMenu(final StyledDocument document,final int pos) {
		if (document != null) {
			hander.post(new Runnable() {
				@Override
				public void run() {
					createMenu(document,pos);
				}
			});
		}
	}

	/**
	 * 通过线程方式加载文档（不调用页面的回调函数）
	 * @param document
	 */
	public void loadView(final StyledDocument document) {
		// Like `load`, but always tears down and reattaches through `loadContentView`, so the
		// page's callbacks from a full render are not run.
		if (document != null) {
			document.scriptExecutor.scriptExecutorThread.clearQueue();
			hander.post(new Runnable() {
				@Override
				public void run() {
					removeContentViews(document);
					loadContentView(document);
					document.getRendererContext().hideWaitOutThread();
				}
			});
		}
	}

	// 按节点标签逐个渲染整个文档
	private void renderDocument() {
		// Holds the node list's lock for the whole walk so other code synchronizing on the same
		// list cannot change it mid-iteration.
		synchronized (document.getAllNodes()) {
			ArrayList<Node> nodes = document.getAllNodes();
			for (Node node : nodes) {
				if (node.nodeType == 1) {
					Element el = (Element) node;
					String tagName = el.getTagName();
					// 获取配置文件
					UIConfig uiConfig = UIConfig.getInstance(context);
					// Tag names mapped in UIConfig take priority; the if-chain below only handles
					// tags UIConfig returns null for.
					Component comp = uiConfig.create(tagName, hander);
					if (comp != null) {
						renderComponent(comp, el);
					} else {
						// `option` elements get no component of their own here.
						if ("option".equals(tagName)) { // option标签的已经渲染过了

						} else if ("input".equals(tagName)) {
							String inputtype = el.getAttribute("type");
							if (inputtype != null
									&& "password".equals(inputtype)) {
								renderComponent(
										new MyPasswordInput(context, hander), el);
							} else {
								renderComponent(new Input(context, hander), el);
							}
						} else if ("div".equals(tagName)) {
							// 用div做容器
							// 判断div元素的父元素
							Element paElement = el.getParentElement();
							// A div without a parent element is skipped entirely. Under an `item`
							// whose parent is `desktop`, the div goes into the desktop's container
							// set instead of the item's view. Under an item with any other parent
							// it is bound but never attached.
							if (paElement != null) {
								VScrollContainer div = new VScrollContainer(context, hander);
								div.bindElement(el);

								if ("item".equals(paElement.nodeName)) {// 如果父元素是item且祖父元素是desktop的话放到desktop里面
									Element grandElement = paElement
											.getParentElement();
									if (grandElement != null) {
										if ("desktop"
												.equals(grandElement.getTagName())) {
											Desktop desktop = (Desktop) grandElement
													.getView();
											desktop.addDivContainers(paElement, div);
										}
									}
								} else {
									Container parentContainer = (Container) paElement
											.getView();
									parentContainer.addComponent(div);
								}
							}
						} else if ("span".equals(tagName)) {
							// `showpagedot="true"` selects the paged horizontal container; any
							// other value, or none, gives a plain horizontal scroll container.
							if ((el.getAttribute("showpagedot") != null)
									&& "true".equals(el
											.getAttribute("showpagedot"))) {
								renderComponent(
										new HsHorizotalContainer(context, hander),
										el);
							} else {
								renderComponent(
										new HScrollContainer(context, hander),
										el);
							}
						} else if ("hsml".equals(tagName)) {
							// 标记为QDGG页面
							if("QDGG".equals(el.getAttribute("id"))){
								isqdgg = true;
							}
							contentView.bindElement(el);
						} else if ("body".equals(tagName)) {
							// Remembered for `getBodyElement`; the body itself is rendered as a
							// vertical container.
							bodyElement = el;
							renderComponent(new VContainer(context, hander), el);
						} else if ("iframe".equals(tagName)) {
							// 创建一个HSMLPanel
							renderComponent(new HSMLPanel(context, hander), el);
							// The nested panel is bound and attached first, so the iframe can load
							// into it when readied.
							el.ready();
						} else if ("embed".equals(tagName)) {
							String embedId = el.getAttribute("classid");
							// An embed with `noshow="true"` or without a `classid` gets no view; a
							// class id the manager cannot create is skipped too.
							boolean noShow = "true".equals(el.getAttribute("noshow"));
							if (embedId != null&&!noShow) {
								Embed embed = embedManager.create(embedId,hander);
								if (embed != null) {
									renderComponent(embed, el);
								}
							}
						} else if ("include".equals(tagName)) {
							// Include elements are resolved by navigating their `src` through the
							// renderer context; a malformed URI is printed and the include is
							// skipped.
							try {
								document.getRendererContext().includeNavigate(el,
										new URI(el.getAttribute("src")));
							} catch (URISyntaxException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		// Script execution starts only after every node has a component, and the hsml load handler
		// fires only if an hsml element was bound to `contentView`.
		document.scriptExecutor.scriptExecutorThread.start();
		if (contentView.element != null) {
			contentView.element.onhsmlload();
		}
	}

	/**
	 * Renders a single element at a given position among its siblings. Differences from
	 * `renderDocument`: div and span always use plain scroll containers, embeds ignore `noshow`,
	 * include and `QDGG` are not handled, and hsml fades in from alpha 0.6 to 1 over 400 ms.
	 */
	public void initDocumentView(Element el, int position) {
		if (el.nodeType == 1) {
			String tagName = el.getTagName();
			// 获取配置文件
			UIConfig uiConfig = UIConfig.getInstance(context);
			Component comp = uiConfig.create(tagName, hander);
			if (comp != null) {
				renderComponent(comp, el, position);
			} else {
				if ("option".equals(tagName)) { // option标签的已经渲染过了
				} else if ("input".equals(tagName)) {

					String inputtype = el.getAttribute("type");
					if (inputtype != null && "password".equals(inputtype)) {
						renderComponent(
								new MyPasswordInput(context, hander),
								el, position);
					} else {
						renderComponent(new Input(context, hander), el,
								position);
					}
				} else if ("div".equals(tagName)) {
					renderComponent(new VScrollContainer(context, hander), el,
							position);
				} else if ("span".equals(tagName)) {
					renderComponent(new HScrollContainer(context, hander), el,
							position);
				} else if ("hsml".equals(tagName)) {
					contentView.bindElement(el);
					// 一个动画效果
					AlphaAnimation animation = new AlphaAnimation(.6f, 1f);
					animation.setDuration(400);
					setAnimation(animation);
					animation.start();
				} else if ("body".equals(tagName)) {
					renderComponent(new VContainer(context, hander), el,
							position);
				} else if ("iframe".equals(tagName)) {
					// 创建一个HSMLPanel
					renderComponent(new HSMLPanel(context, hander), el,
							position);
					el.ready();
				} else if ("embed".equals(tagName)) {
					String embedId = el.getAttribute("classid");
					if (embedId != null) {
						Embed embed = embedManager.create(embedId, hander);
						if (embed != null) {
							renderComponent(embed, el, position);
						}
					}
				}
			}
		}
	}
	
	@SuppressLint("ResourceAsColor")
	public void createMenu(StyledDocument document,int pos){
		// Both lists are created lazily. The saved selection is read from the app's private file
		// only when `selectedFunctions` is still null, so later calls reuse the in-memory list.
		if(allFunctions==null){
			allFunctions=new ArrayList<Element>();
		}
		if(selectedFunctions==null){
			selectedFunctions=new ArrayList<SelectFunctionStore>();
			//加载文件
			try{
				FileInputStream fis=context.openFileInput("funcList.hsml");
				ByteArrayOutputStream bos=new ByteArrayOutputStream();
				byte[] buf=new byte[1024];
				// Reads the file in 1024-byte chunks until `read` returns -1, accumulating
				// everything in memory.
				while (true) {
					int readed=fis.read(buf, 0, buf.length);
					if (readed==-1) {
						break;
					}
					bos.write(buf,0,readed);
				}
				byte[] result=bos.toByteArray();
				fis.close();
				bos.close();
				StyledDocument doc = new StyledDocument(document.getRendererContext(), true);
				doc.url = document.url;
				DefaultParserHandler parserHandler = new DefaultParserHandler(doc);
				// Decoded with the platform default charset before parsing.
				String func=new String(result);
				Parser parser = new Parser(func);
				parser.whiteignore = true;
				parser.setParserHandler(parserHandler);
				parser.parse();
				if(doc!=null&&doc.getAllNodes().size()>0){
					for (Node node : doc.getAllNodes()) {
						// Each `menu` element becomes one selected entry built from its id, icon,
						// value and onclick attributes.
						if(node.nodeType==1&&"menu".equals(node.nodeName)){
							Element el=(Element)node;
							selectedFunctions.add(new SelectFunctionStore(el.getAttribute("id"),el.getAttribute("icon"),el.getAttribute("value"),el.getAttribute("onclick")));
						}
					}
				}
			}catch(Exception e){
				
			}
		}
		// Any exception while reading or parsing is swallowed, leaving the selection empty or
		// partly filled. Menu construction below holds the document's lock.
		synchronized (document) {
			if(pos==Constant.LEFT_MENU){
				//创建左边菜单
				leftMenu = LayoutInflater.from(context).inflate(R.layout.leftmenu, HSMLPanel.this, false);
				
				android.widget.Button back = (android.widget.Button) leftMenu.findViewById(R.id.leftback);
				ListViewContainChild lvChild = (ListViewContainChild) leftMenu.findViewById(R.id.lefttop);
				lvChild.bindElement(document,true,back);
				
				lvnoChild=(ListViewNoChild) leftMenu.findViewById(R.id.leftbottom);
				lvnoChild.bindElement(selectedFunctions);

				// Transparent full-screen button laid over the shifted content; tapping anywhere
				// on it slides the content back.
				leftcontroll = new android.widget.Button(context);
				leftcontroll.setBackgroundColor(android.R.color.transparent);
				leftcontroll.setHeight((int) ActivityStore.REAL_SCREEN_H);
				leftcontroll.setWidth((int) ActivityStore.REAL_SCREEN_W);
				leftcontroll.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						gooutFromLeft();
					}
				});
				
				change=(android.widget.Button) leftMenu.findViewById(R.id.change);
				change.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Enters edit mode only while the label reads the "setting" text and at
						// least one function is selected: dragging is enabled and every entry is
						// marked deletable. Otherwise every press leaves edit mode, so with an
						// empty list the button always shows "setting".
						if(Base.activity.getResources().getString(R.string.setting).equals(change.getText().toString())&&selectedFunctions.size()>0){
							if(lvnoChild!=null){
								lvnoChild.setDropListener(onDrop);
							}
							change.setText(R.string.done);
							for(SelectFunctionStore func:selectedFunctions){
								func.del=true;
							}
							if(lvnoChild!=null&&lvnoChild.showAdapter!=null){
								lvnoChild.showAdapter.notifyDataSetChanged();//通知更新
							}
						}else{
							if(lvnoChild!=null){
								lvnoChild.setDropListener(null);
							}
							change.setText(R.string.setting);
							for(SelectFunctionStore func:selectedFunctions){
								func.del=false;
							}
							if(lvnoChild!=null&&lvnoChild.showAdapter!=null){
								lvnoChild.showAdapter.notifyDataSetChanged();//通知更新
							}
						}
					}
				});
				
				android.widget.Button add=(android.widget.Button) leftMenu.findViewById(R.id.add);
				add.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						showAllFunctionList();
					}
				});
			}else if(pos==Constant.RIGHT_MENU){
				//创建右边菜单
				rightMenu = LayoutInflater.from(context).inflate(R.layout.rightmenu, HSMLPanel.this, false);
				ListViewOneStep lvChild = (ListViewOneStep) rightMenu.findViewById(R.id.righttop);
				lvChild.bindElement(document,false);

				rightcontroll = new android.widget.Button(context);
				rightcontroll.setBackgroundColor(android.R.color.transparent);
				rightcontroll.setHeight((int) ActivityStore.REAL_SCREEN_H);
				rightcontroll.setWidth((int) ActivityStore.REAL_SCREEN_W);
				rightcontroll.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						gooutFromRight();
					}
				});
			}else if(pos==Constant.ALL_FUNC){//删除所有不是menu的节点
				for (Iterator<Node> iterator = document.getAllNodes().iterator();iterator.hasNext();) {
					Node node=iterator.next();
					if(node.nodeType==1&&"menu".equals(node.nodeName)){
						continue;
					}
					if(node.parentNode!=null){
						node.parentNode.removeChild(node);
					}
					iterator.remove();
				}
				
				// Appends menu elements with a non-empty id to `allFunctions` without clearing it
				// first.
				for (Node node : document.getAllNodes()) {//添加到所有功能列表里面
					Element element=(Element) node;
					String menuId = element.getAttribute("id");
					if (menuId != null && menuId.length() > 0) {
						allFunctions.add(element);
					}
				}
			}
		}
	}
	
	/** 内容右移，露出左边菜单 **/
	public void comeinFromLeft() {
		// Slides `contentView` right by `distance` over 400 ms. At the end it is laid out at the
		// shifted position, because a translate animation does not move the view's real bounds,
		// and the overlay button is added to catch the tap that closes the menu.
		if (execute) {
			execute = false;
			TranslateAnimation al = new TranslateAnimation(0, distance, 0, 0);
			al.setDuration(400);
			al.setFillEnabled(true);
			al.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					contentView.layout(contentView.getLeft() + distance,
							contentView.getTop(),
							contentView.getRight() + distance,
							contentView.getBottom());
					contentView.addView(leftcontroll);
					execute = true;
				}
			});
			contentView.startAnimation(al);
		}
	}

	/** 从左边弹回来 **/
	public void gooutFromLeft() {
		// The overlay is removed and content snapped back to x 0 before animating from `distance`
		// to 0, so the slide starts where the content visually was. `leftMenu` is detached from
		// this panel when the slide ends.
		if (execute) {
			execute = false;
			contentView.removeView(leftcontroll);
			contentView.layout(0, contentView.getTop(),
					contentView.getMeasuredWidth(), contentView.getBottom());
			TranslateAnimation ta = new TranslateAnimation(distance, 0, 0, 0);
			ta.setDuration(360);
			ta.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					HSMLPanel.this.removeView(leftMenu);
					execute = true;
				}
			});
			contentView.startAnimation(ta);
		}
	}

	/** 内容左移，露出右边菜单 **/
	public void comeinFromRight() {
		// Mirror of `comeinFromLeft`: shifts the content left by `distance` and adds
		// `rightcontroll` on top.
		if (execute) {
			execute = false;
			TranslateAnimation al = new TranslateAnimation(0, -distance, 0, 0);
			al.setDuration(400);
			al.setFillEnabled(true);
			al.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					contentView.layout(contentView.getLeft() - distance,
							contentView.getTop(),
							contentView.getRight() - distance,
							contentView.getBottom());
					contentView.addView(rightcontroll);
					execute = true;
				}
			});
			contentView.startAnimation(al);
		}
	}

	/** 从右边弹回来 **/
	public void gooutFromRight() {
		// Mirror of `gooutFromLeft` for the right menu, removing `rightMenu` at the end.
		if (execute) {
			execute = false;
			contentView.removeView(rightcontroll);
			contentView.layout(0, contentView.getTop(),
					contentView.getMeasuredWidth(), contentView.getBottom());
			TranslateAnimation ta = new TranslateAnimation(-distance, 0, 0, 0);
			ta.setDuration(360);
			ta.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					HSMLPanel.this.removeView(rightMenu);
					execute = true;
				}
			});
			contentView.startAnimation(ta);
		}
	}
	
	/**
	 * `launchZxing` stays true while the picker is open and is reset when the back key closes it.
	 * `onKey` returns false, so the key event is still processed normally after that.
	 */
	public void showAllFunctionList(){
		final SelectFunctionDialog sfd=new SelectFunctionDialog(context, lvnoChild, allFunctions, selectedFunctions);
		sfd.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					ActivityStore.launchZxing  = false;
		        	sfd.dismiss();
		        }
				return false;
			}
		});
		ActivityStore.launchZxing  = true;
		sfd.show();
	}
	
	/**
	 * Moves one selected entry from index `from` to index `to`. Example: [A,B,C] with from 0 and
	 * to 2 gives [B,C] after removal, then [B,C,A].
	 */
	private ListViewNoChild.DropListener onDrop  = new ListViewNoChild.DropListener() {
		
		@Override
		public void drop(int from, int to) {
			SelectFunctionStore sfs=selectedFunctions.get(from);
			selectedFunctions.remove(from);
			selectedFunctions.add(to, sfs);
			if(lvnoChild!=null){
				lvnoChild.showAdapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * 监听手机直接返回
	 */
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		// On back-key release the components are refreshed, but the event is still passed on and
		// not consumed.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			updateComponent();
		}
		return super.dispatchKeyEventPreIme(event);
	}

	/**
	 * Replaces the frame layout pass so a slid `contentView` keeps its offset. Every other child
	 * is placed by the usual frame rules of gravity plus margins.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		final int parentLeft = getPaddingLeft();
		final int parentRight = r - l - getPaddingRight();
		final int parentTop = getPaddingTop();
		final int parentBottom = b - t - getPaddingBottom();

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				int top = child.getTop();
				int left = child.getLeft();
				int childwidth = child.getMeasuredWidth();
				int childheight = child.getMeasuredHeight();

				// A `contentView` with a non-zero left edge is slid open, so it keeps its current
				// position instead of being reset to x 0 on relayout.
				if ((child == contentView) && left != 0) {
					child.layout(left, top, left + childwidth, top + childheight);
				} else {
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
					int width = child.getMeasuredWidth();
					int height = child.getMeasuredHeight();
					int childLeft;
					int childTop;
					int gravity = lp.gravity;
					// A gravity of -1 (none set) is treated as top-left.
					if (gravity == -1) {
						gravity = Gravity.TOP | Gravity.LEFT;
					}

					// Horizontal bits are used as is, without resolving start/end for layout
					// direction.
					int absoluteGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;

					switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
					case Gravity.CENTER_HORIZONTAL:
						// Example: padding 0, parentRight 480, child width 200, no margins gives
						// childLeft = (480 - 0 - 200) / 2 + 0 = 140.
						childLeft = (parentRight - parentLeft - width) / 2
								+ parentLeft + lp.leftMargin - lp.rightMargin;
						break;
					case Gravity.RIGHT:

						childLeft = parentRight - width - lp.rightMargin;
						break;
					case Gravity.LEFT:
					default:
						childLeft = parentLeft + lp.leftMargin;
					}

					switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
					case Gravity.CENTER_VERTICAL:
						childTop = (parentBottom - parentTop - height) / 2
								+ parentTop + lp.topMargin - lp.bottomMargin;
						break;
					case Gravity.BOTTOM:
						childTop = parentBottom - height - lp.bottomMargin;
						break;
					case Gravity.TOP:
					default:
						childTop = parentTop + lp.topMargin;
						break;
					}

					child.layout(childLeft, childTop, childLeft + width, childTop + height);
				}
			}
		}
	}
}
