/*
 * Builds a full-screen dialog that lists menu elements as rows: elements with child nodes become
 * expandable group rows, and leaf elements become rows with a checkbox. Each element is bound to
 * its row with bindView, so later visibility changes reach the row through getView. Tapping a
 * group row flips its "showchild" attribute. Expanding shows the row's direct children, and
 * collapsing hides the whole subtree through closeAllChild. Ticking or unticking a checkbox adds
 * or removes a SelectFunctionStore on the supplied ListViewNoChild, matched by the element's "id"
 * attribute.
 */
package com.wellebex.mobile.ui.plus;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.dom.Node;
import com.wellebex.mobile.hsbrowser.Base;
import com.wellebex.mobile.jfm.R;
import com.wellebex.mobile.tool.ActivityStore;
import com.wellebex.mobile.tool.SelectFunctionStore;
import com.wellebex.mobile.ui.menu.ListViewNoChild;

import java.util.ArrayList;

public class SelectFunctionDialog extends Dialog {
	/**
	 * 所有的菜单项目
	 */
	ArrayList<Element> allfunctions;
	/**
	 * Receives the addSelected and delSelected calls made from CheckBoxChangeListener.
	 */
	ListViewNoChild listview;
	/**
	 * Only inflates the layout: no rows, listeners or list target are set up, so listview stays
	 * null.
	 */
	public SelectFunctionDialog(Context context) {
		super(context, R.style.Open_dialog);
		setContentView(R.layout.selectfunction);
	}
	
	/**
	 * Window attributes are sized through setParams before the layout is set on the window.
	 */
	public void setContentView(int layoutid){
		ViewGroup.LayoutParams lay = getWindow().getAttributes();
		setParams(lay);
		super.setContentView(layoutid);
	}
	
	/**
	 * Makes the height MATCH_PARENT and takes the width in pixels from the display metrics of
	 * Base.activity, which must therefore be set before any dialog is built.
	 */
	private void setParams(ViewGroup.LayoutParams  lay){   
		DisplayMetrics dm = new DisplayMetrics();   
		Base.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);       
		Rect rect = new Rect();   
		View view = getWindow().getDecorView();   
		view.getWindowVisibleDisplayFrame(rect);   
		lay.height = ViewGroup.LayoutParams.MATCH_PARENT;   
		lay.width = dm.widthPixels;
	}
	
	/**
	 * Rows are appended to allfuncroot in the iteration order of allfunctions, so that order is
	 * the order on screen.
	 */
	public SelectFunctionDialog(Context context,ListViewNoChild listview,ArrayList<Element> allfunctions,ArrayList<SelectFunctionStore> selected) {
		super(context, R.style.Wait_dialog);
		this.allfunctions = allfunctions;
		this.listview     = listview;
		setContentView(R.layout.selectfunction);
		
		// Runs after setContentView and forces both dimensions to MATCH_PARENT, replacing the
		// pixel width set in setParams.
		Window window = getWindow();   
        WindowManager.LayoutParams lp = window.getAttributes();  
        lp.alpha = 1f;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);   
        
        Button back = (Button)findViewById(R.id.allfuncback);
		back.setOnClickListener(new SelectFunctionOnclick());
        
		LayoutInflater inflater = LayoutInflater.from(context);
		
		LinearLayout rootView = (LinearLayout)findViewById(R.id.allfuncroot);
		
		for(Element el : allfunctions){
			// Any element with at least one child node gets a group row; every other element gets
			// a checkbox row.
			if(el.getChildNodes().size() > 0){
				View view = inflater.inflate(R.layout.checklistpar,rootView,false);
				// A group row starts visible only when it has no parent or its parent is named
				// "hsml"; nested groups stay hidden until their parent is expanded.
				if(el.parentNode != null && !"hsml".equals(el.parentNode.nodeName)){
					view.setVisibility(View.GONE);
				}else{
					view.setVisibility(View.VISIBLE);
				}
				// The row's tag carries the element so SelectFunctionContainChild can find it on
				// click.
				view.setTag(el);
				el.bindView(view);
				rootView.addView(view);
				ImageView logoview = (ImageView)view.findViewById(R.id.mysellogo);
				TextView logotext  = (TextView)view.findViewById(R.id.mysellabel);
				String image = el.getAttribute("icon");
				if(image != null){
					// The drawable name is the text before the first dot, so "scan.png" looks up
					// drawable "scan". A name with no dot, or one with no matching drawable, gets
					// a transparent background.
					int index = image.indexOf(".");
		        	if(index != -1){
		        		int id = context.getResources().getIdentifier(image.substring(0, index), "drawable", context.getPackageName());
		        		if(id != 0){
		        			logoview.setBackgroundResource(id);
		        		}else{
		        			logoview.setBackgroundColor(Color.TRANSPARENT);
		        		}
		        		
		        	}else{
		        		logoview.setBackgroundColor(Color.TRANSPARENT);
		        	}
				}else{
					logoview.setBackgroundColor(Color.TRANSPARENT);
				}
				
				String textString = el.getAttribute("value");
				if(textString != null){
					logotext.setText(textString);
				}
				view.setOnClickListener(new SelectFunctionContainChild());
			}else{//没有子集
				View view = inflater.inflate(R.layout.checklistchi,rootView,false);
				// Leaf rows start hidden when their parent is named "menu"; all other leaf rows
				// start visible.
				if(el.parentNode != null &&  "menu".equals(el.parentNode.nodeName)){
					view.setVisibility(View.GONE);
				}else{
					view.setVisibility(View.VISIBLE);
				}
				
				el.bindView(view);
				rootView.addView(view);
				ImageView logoview = (ImageView)view.findViewById(R.id.myseltlogo);
				TextView logotext  = (TextView)view.findViewById(R.id.myseltlabel);
				CheckBox checkBox = (CheckBox)view.findViewById(R.id.myseltcheck);
				// On leaf rows the checkbox, not the row, carries the element, because
				// CheckBoxChangeListener reads the tag from the button.
				checkBox.setTag(el);
				
				String image = el.getAttribute("icon");
				if(image != null){
					int index = image.indexOf(".");
		        	if(index != -1){
		        		int id = context.getResources().getIdentifier(image.substring(0, index), "drawable", context.getPackageName());
		        		if(id != 0){
		        			logoview.setBackgroundResource(id);
		        		}else{
		        			logoview.setBackgroundColor(Color.TRANSPARENT);
		        		}
		        		
		        	}else{
		        		logoview.setBackgroundColor(Color.TRANSPARENT);
		        	}
				}else{
					logoview.setBackgroundColor(Color.TRANSPARENT);
				}
				
				String textString = el.getAttribute("value");
				if(textString != null){
					logotext.setText(textString);
				}
				// The initial state is set before the listener is attached at the end of this
				// branch, so pre-checking a box does not call addSelected again.
				if(contains(el,selected)){
					checkBox.setChecked(true);
				}else{
					checkBox.setChecked(false);
				}
				checkBox.setOnCheckedChangeListener(new CheckBoxChangeListener());
			}
		}
	}
	
	/**
	 * Scans linearly for a store whose menuid equals the element's "id"; an element without an id
	 * is never treated as selected.
	 */
	public boolean contains(Element element,ArrayList<SelectFunctionStore> selected){
		String id = element.getAttribute("id");
		if(id != null){
			for(SelectFunctionStore store : selected){
				if(id.equals(store.menuid)){
					return true;
				}
			}
			
		}
		return false;
	}
	
	/**
	 * Marks the element collapsed by switching its hidelogo to funchide. It then sets each child's
	 * "showchild" to false, hides the child and recurses into it. Only children with a bound view
	 * are recursed into, and every child node is cast to Element.
	 */
	public void closeAllChild(Element element){
		if(element.getView() != null){
			View hidelogo = element.getView().findViewById(R.id.hidelogo);
			if(hidelogo != null){
				hidelogo.setBackgroundResource(R.drawable.funchide);
			}
		}
		
		ArrayList<Node> child = element.getChildNodes();
		if(child.size() > 0){
			for(Node node : child){
				Element el = (Element)node;
				el.setAttribute("showchild", "false");
				if(el.getView() != null){
					
					el.getView().setVisibility(View.GONE);
					closeAllChild(el);
				}
			}
		}
	}
	
	class SelectFunctionContainChild implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			if(tag != null){
				Element el = (Element)tag;
				// A missing "showchild" attribute counts as collapsed, so the first tap on a group
				// row expands it.
				if("true".equals(el.getAttribute("showchild"))){
					el.setAttribute("showchild", "false");
					closeAllChild(el);
				}else{
					el.setAttribute("showchild", "true");
					if(el.getView() != null){
						View hidelogo = el.getView().findViewById(R.id.hidelogo);
						if(hidelogo != null){
							hidelogo.setBackgroundResource(R.drawable.funcshow);
						}
					}
					
					// Only direct children are shown; deeper rows keep the hidden state that
					// closeAllChild left them in.
					ArrayList<Node> child = el.getChildNodes();
					for(Node node : child){
						Element childel = (Element)node;
						if(childel.getView() != null){
							childel.getView().setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}
	
	class CheckBoxChangeListener implements CompoundButton.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			Object tag = buttonView.getTag();
			if(tag != null){
				Element el = (Element)tag;
				if(isChecked){
					// The stored entry copies the leaf's id, icon, value and onclick attributes;
					// unticking removes it again by id alone.
					listview.addSelected(new SelectFunctionStore(el.getAttribute("id"), el.getAttribute("icon"), el.getAttribute("value"), el.getAttribute("onclick")));
				}else{
					listview.delSelected(el.getAttribute("id"));
				}
			}
		}
	}
	
	class SelectFunctionOnclick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.allfuncback){
				// Clears the shared launchZxing flag before closing the dialog.
				ActivityStore.launchZxing = false;
				dismiss();
			}
		}
	}

}
