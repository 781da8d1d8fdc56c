/*
 * Builds a right-side slide menu from a StyledDocument. bindMenu turns each "menu" element into a
 * row under the list container and then shows the logged-out header through quitToLogin.
 * changeToLogin and quitToLogin swap the header container between two layouts. Each fills three
 * buttons from the "logged" or "unlogged" element and stores each button's onclick script as its
 * tag. A click on a row or a header button closes the menu and, 360 ms later, runs the script
 * against the element bound to the open panel's content view. Both header methods return early
 * until bindMenu has set the header container and the document.
 */
package com.wellebex.mobile.ui.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.dom.Node;
import com.wellebex.mobile.dom.StyledDocument;
import com.wellebex.mobile.hsbrowser.Base;
import com.wellebex.mobile.jfm.R;
import com.wellebex.mobile.ui.HSMLPanel;
import com.wellebex.mobile.ui.HsmlBox;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;

public class dongguanrightmenu extends LinearLayout{

	private Context context;
	private StyledDocument document;
	
	/**
	 * Both click listeners use this Handler to run the chosen script after a 360 ms delay.
	 */
	private Handler handler = new Handler();
	/**
	 * 构造函数
	 * @param context
	 * @param attrs
	 */
	public dongguanrightmenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	/**
	 * The header container is emptied and refilled on each login-state change, and the list
	 * container gets one row per menu element. Both are looked up in bindMenu, so they stay null
	 * until it runs.
	 */
	private LinearLayout loginrootview,listrootview;

	public void bindMenu(StyledDocument document)
	{
		loginrootview = (LinearLayout) findViewById(R.id.rightmenuloginhead);
		listrootview = (LinearLayout) findViewById(R.id.rightmenulist);
		
		this.document = document;
		
		ArrayList<Node> childs = document.getAllNodes();
		Node child;
		
		Iterator<Node> iterator = childs.iterator();
		
		while(iterator.hasNext()){
			child = iterator.next();
			// Only element nodes (nodeType 1) named "menu" become rows, kept in the order
			// getAllNodes returns them; null entries and every other node are skipped.
			if (child!=null && child.nodeType==1&& "menu".equals(child.nodeName)) {
				// Rows are appended to whatever the list already holds.
				listrootview.addView(layoutMenuItem((Element) child));
			}
		}
		
		// The header always starts in the logged-out state after binding.
		quitToLogin();
	}
	

	/**
	 * 根据结构化对象布局HSML对应的视图
	 * 
	 * @param element
	 * @return
	 */
	private View layoutMenuItem(Element element) {
		// An element with children becomes a title row with no click listener. A leaf becomes a
		// clickable row whose tag is the element itself, which MenuItemClickListener reads back.
		View ret = null;
		
		if(element.getChildNodes().size() > 0)
		{
			ret = LayoutInflater.from(context).inflate(R.layout.dongguantitleitem, null);
			
			TextView text = (TextView) ret.findViewById(R.id.litext);
			
			// A title row with no value keeps the layout's default text, while a leaf row with no
			// value shows an empty string.
			String value = element.getAttribute("value");
			if (value != null) {
				text.setText(value);
			}
		}else{
			ret = LayoutInflater.from(context).inflate(R.layout.dongguanlistitem, null);
			ret.setOnClickListener(new MenuItemClickListener());
			ret.setTag(element);
			
			String value = element.getAttribute("value");
			
			TextView text = (TextView) ret.findViewById(R.id.litext);
			if (value == null) {
				value = "";
			}
			text.setText(value);
			
			// The icon attribute is read as a file name, and the part before its first dot is
			// looked up as a drawable in the app package. For example, "home.png" looks up
			// drawable "home". A name without a dot, a lookup that returns 0, or a missing icon
			// all leave a transparent background.
			String image = element.getAttribute("icon");
			
			View img = ret.findViewById(R.id.liimage);
			if(image != null)
			{
				int dot = image.indexOf(".");
				
				if(dot != -1)
				{
					image = image.substring(0, dot);
					
					int id = context.getResources().getIdentifier(image, "drawable", context.getPackageName()); 
					
					if(id != 0)
					{
						img.setBackgroundResource(id);
					}else{
						img.setBackgroundColor(Color.TRANSPARENT);
					}
				}else
				{
					img.setBackgroundColor(Color.TRANSPARENT);
				}
			}else
			{
				img.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		
		return ret;
	}
	
	private class MenuItemClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			
			// While HSMLPanel.execute is false the click is ignored entirely and the menu stays
			// open.
			if (!HSMLPanel.execute) {
				return ;
			}
			
			Base.rendererContext.rootPanel.gooutFromRight();
			
			if(v.getTag() != null)
			{
				// The tag is the Element that layoutMenuItem attached to this row.
				String event = ((Element)v.getTag()).getAttribute("onclick");
				
				if (event != null && event.length() > 0) {
					if(Base.rendererContext.openPanel != null){
						final HsmlBox hsmlbox = Base.rendererContext.openPanel.contentView;
						if(hsmlbox != null && hsmlbox.getBindedElement() != null) {
							// The script runs through the scriptExecutor of the open panel's bound
							// element's owner document, with that element as its target, not the
							// menu element. With an empty onclick, no open panel or no bound
							// element, the click only closes the menu.
							handler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									((StyledDocument) hsmlbox.getBindedElement().ownerDocument)
									.scriptExecutor.execute(hsmlbox.getBindedElement(),
											event);
								}
							}, 360);
						}
					}
				}
			}
			
			
			
		}
		
	}
	
	

	/**
	 * loginname and logintime are shown only when they are non-empty. imgsource is resolved
	 * against the document URL and loaded from the app assets as the avatar.
	 */
	public void changeToLogin(String loginname,String imgsource,String logintime)
	{
		// The previous avatar bitmap is recycled before the header is rebuilt, because only this
		// field refers to it.
		if(headbitmap != null && !headbitmap.isRecycled()){
			headbitmap.recycle();
			headbitmap = null;
		}

		preloginimg = null;
		preloginleftbtn = null;
		preloginrightbtn = null;
		loginimg = null;
		loginleftbtn = null;
		loginrightbtn = null;
		
		// The button fields above are cleared even when this early return leaves the old header in
		// place.
		if(loginrootview == null || document == null)
		{
			return ;
		}
		
		loginrootview.removeAllViews();
		
		// Because a root is given, inflate attaches the layout to loginrootview and returns
		// loginrootview itself, so the lookups below search the whole header.
		View header = LayoutInflater.from(context).inflate(R.layout.rightmenuloginhead, loginrootview);
		if(header != null)
		{
			loginimg = (Button) header.findViewById(R.id.rightloginimg);
			loginimg.setOnClickListener(new rightMenuHeadClickListener());
			
			loginleftbtn = (Button) header.findViewById(R.id.headlogin);
			loginleftbtn.setOnClickListener(new rightMenuHeadClickListener());
			
			loginrightbtn = (Button) header.findViewById(R.id.headregister);
			loginrightbtn.setOnClickListener(new rightMenuHeadClickListener());
			
			// Element children of the first "logged" element named face, left and right set up the
			// three buttons, and all other names are ignored. A value replaces the button text
			// only when present. The onclick is stored as the tag even when it is null, and a null
			// tag makes the click only close the menu.
			Element el = document.getFirstElementByTagName("logged");
			
			
			if(el != null)
			{
				for (Node node : el.getChildNodes()) {
					if(node.nodeType ==1)
					{
						if("face".equals(node.nodeName))
						{
							loginimg.setTag(((Element)node).getAttribute("onclick"));
						}else if("left".equals(node.nodeName)) 
						{
							Element left = (Element)node;
							String value = left.getAttribute("value");
							if(value != null)
							{
								loginleftbtn.setText(value);
							}
							loginleftbtn.setTag(left.getAttribute("onclick"));
						}else if("right".equals(node.nodeName)) 
						{
							Element right = (Element)node;
							String value = right.getAttribute("value");
							if(value != null)
							{
								loginrightbtn.setText(value);
							}
							loginrightbtn.setTag(right.getAttribute("onclick"));
						}
					}
				}
			}
			
			if(loginname != null && loginname.length() > 0)
			{
				TextView logintext = (TextView) header.findViewById(R.id.rightloginname);
				logintext.setText(loginname);
			}
			
			if(logintime != null && logintime.length() > 0)
			{
				TextView lasttime = (TextView) header.findViewById(R.id.lastlogintime);
				lasttime.setText(logintime);
			}
			
			
			//设置头像
			if(imgsource != null && imgsource.length() > 0)
			{
				try{
					URI uri = URI.create(imgsource);
					uri = document.url.resolve(uri);
					String filePath;
					if (uri.getAuthority() != null)
						filePath = uri.getAuthority() + uri.getRawPath();
					else
						filePath = uri.getRawPath();
					if (filePath.startsWith("/"))
						filePath = filePath.substring(1);
					InputStream is = context.getAssets().open(filePath);
					headbitmap = BitmapFactory.decodeStream(is);
					if (headbitmap != null) {
						this.loginimg.setBackgroundDrawable(new BitmapDrawable(headbitmap));
					}
				}catch (Exception e) {
				}
			}
		}
	}
	
	
	/**
	 * Avatar decoded in changeToLogin and owned by this view; it is recycled whenever either
	 * header is rebuilt.
	 */
	private Bitmap headbitmap;
	
	private Button preloginimg,preloginleftbtn,preloginrightbtn;
	
	
	private Button loginimg,loginleftbtn,loginrightbtn;
	
	/**
	 * Same steps as changeToLogin, but with the rightmenunologinhead layout and the "unlogged"
	 * element, and with no name, time or avatar.
	 */
	public void quitToLogin()
	{
		
		if(headbitmap != null && !headbitmap.isRecycled()){
			headbitmap.recycle();
			headbitmap = null;
		}
		
		preloginimg = null;
		preloginleftbtn = null;
		preloginrightbtn = null;
		loginimg = null;
		loginleftbtn = null;
		loginrightbtn = null;
		
		if(loginrootview == null || document == null)
		{
			return ;
		}
		
		loginrootview.removeAllViews();
		
		View header = LayoutInflater.from(context).inflate(R.layout.rightmenunologinhead, loginrootview);
		
		if(header != null)
		{
			
			preloginimg = (Button) header.findViewById(R.id.rightloginimg);
			preloginimg.setOnClickListener(new rightMenuHeadClickListener());
			
			preloginleftbtn = (Button) header.findViewById(R.id.headlogin);
			preloginleftbtn.setOnClickListener(new rightMenuHeadClickListener());
			
			preloginrightbtn = (Button) header.findViewById(R.id.headregister);
			preloginrightbtn.setOnClickListener(new rightMenuHeadClickListener());
			
			Element el = document.getFirstElementByTagName("unlogged");
			
			
			if(el != null)
			{
				for (Node node : el.getChildNodes()) {
					if(node.nodeType ==1)
					{
						if("face".equals(node.nodeName))
						{
							preloginimg.setTag(((Element)node).getAttribute("onclick"));
						}else if("left".equals(node.nodeName)) 
						{
							Element left = (Element)node;
							String value = left.getAttribute("value");
							if(value != null)
							{
								preloginleftbtn.setText(value);
							}
							preloginleftbtn.setTag(left.getAttribute("onclick"));
						}else if("right".equals(node.nodeName)) 
						{
							Element right = (Element)node;
							String value = right.getAttribute("value");
							if(value != null)
							{
								preloginrightbtn.setText(value);
							}
							preloginrightbtn.setTag(right.getAttribute("onclick"));
						}
					}
				}
			}else{
				return ;
			}
		}
	}
	
	/**
	 * Same flow as MenuItemClickListener, but the script is the String tag set from the header element. A
	 * null tag only closes the menu.
	 */
	private class rightMenuHeadClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			if (!HSMLPanel.execute) {
				return ;
			}
			Base.rendererContext.rootPanel.gooutFromRight();
			if(v.getTag() != null && v.getTag() instanceof String )
			{
				String event = (String)v.getTag();
				
				if (event != null && event.length() > 0) {
					if(Base.rendererContext.openPanel != null){
						final HsmlBox hsmlbox = Base.rendererContext.openPanel.contentView;
						if(hsmlbox != null && hsmlbox.getBindedElement() != null) {
							handler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									((StyledDocument) hsmlbox.getBindedElement().ownerDocument)
									.scriptExecutor.execute(hsmlbox.getBindedElement(),
											event);
								}
							}, 360);
						}
					}
				}
			}
		}
		
	}
}
