/*
 * Shows the element children of a menu element as a grid popup titled with the element's "value"
 * attribute. The popup and its cells are sized as fractions of ActivityStore.SCREEN_W. Tapping a
 * cell runs that cell's "onclick" script through the script executor of sourElement's document,
 * with sourElement as the target, and then cancels the dialog. Tapping the surrounding root closes
 * the dialog directly. Both paths end in the same cleanup, which empties the root, drops the
 * adapter, clears the list and dismisses.
 */
package com.wellebex.mobile.ui.scrollmenu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.dom.Node;
import com.wellebex.mobile.dom.StyledDocument;
import com.wellebex.mobile.hsbrowser.Base;
import com.wellebex.mobile.jfm.R;
import com.wellebex.mobile.tool.ActivityStore;

import java.util.ArrayList;

public class ScrollMenuDialog extends Dialog{
	private Element           element;//元素
	private Element           sourElement;//所属元素
	private LinearLayout      rootclose;
	private LinearLayout      root;
	private GridView          gridView;
	/**
	 * Filled once by initView and set to null when the dialog closes.
	 */
	private ArrayList<Element>datesource;
	private TextView          title;
	

	public ScrollMenuDialog(Context context,Element element,Element sourElement){
        super(context,R.style.Open_dialog);
        this. element = element;
        this. sourElement = sourElement;
        datesource = new ArrayList<Element>();
        setContentView(R.layout.scrollmenudialog);
		
		rootclose = (LinearLayout)findViewById(R.id.menuroot);
		root = (LinearLayout)rootclose.findViewById(R.id.menurl);
		LinearLayout.LayoutParams para = (LinearLayout.LayoutParams)root.getLayoutParams();
		// The panel and grid are 3.3/4 of SCREEN_W wide and the grid is 3.26/4 tall; for SCREEN_W
		// 1080 that gives 891 wide and 880 tall (880.2 truncated).
		para.width = (int)(ActivityStore.SCREEN_W * 3.3 / 4);
		
		gridView = (GridView)root.findViewById(R.id.menugrid);	
		para = (LinearLayout.LayoutParams)gridView.getLayoutParams();
		para.height = (int)(ActivityStore.SCREEN_W * 3.26 / 4);
		para.width = (int)(ActivityStore.SCREEN_W * 3.3 / 4);
		title = (TextView)root.findViewById(R.id.menutitle);
		// initEvent reads title, so title has to be assigned first; initView then fills datesource
		// and attaches the adapter.
		initEvent();
		initView();
	}
	
	private void initEvent(){
		title.setText(element.getAttribute("value"));
		rootclose.setOnClickListener(new MenuClickListener());
		// cancel() at the end of a cell tap lands here, so a cell tap gets the same cleanup as a
		// tap on the root.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				rootclose.removeAllViews();
				baseAdapter = null;
				if(datesource!= null)
					datesource.clear();
				datesource = null;
				dismiss();
			}
		});
	}
	
	private void initView(){
		if(element != null){
			ArrayList<Node> children = element.getChildNodes();
			for(Node node :children){ 
				// 只收集元素节点
				if(node.nodeType == 1){
					datesource.add((Element)node);
				}									
			}		               		
			gridView.setAdapter(baseAdapter);
		}
	}
	
	/**
	 * 监听以方便销毁和点击
	 */
	private class MenuClickListener implements View.OnClickListener{
		public void onClick(View v){
			// The outer root closes the dialog outright; any other view is a grid cell that
			// carries its Element in its tag.
			if(v == rootclose){
				rootclose.removeAllViews();
				baseAdapter = null;
				if(datesource!= null)
					datesource.clear();
				datesource = null;
				dismiss();
			}else{
				Object tag = v.getTag();
				// Without sourElement there is no document to run the script in, so the tap only
				// cancels the dialog.
				if(tag != null && tag instanceof Element && sourElement != null){
					String eveString = ((Element)tag).getAttribute("onclick");
					if(eveString != null && eveString.length() > 0){
						((StyledDocument)sourElement.ownerDocument).scriptExecutor.execute(sourElement, eveString);
					}
				}
				cancel();
			}
			
		}
	}
	/**
	 * 填充Dialog
	 */
	public void setContentView(int layoutid){
		ViewGroup.LayoutParams lay = getWindow().getAttributes();
		setParams(lay);
		super.setContentView(layoutid);
	}
	/**
	 * 设置Dialog的大小
	 */
	private void setParams(ViewGroup.LayoutParams  lay){   
		DisplayMetrics dm = new DisplayMetrics();   
		Base.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);       
		Rect rect = new Rect();   
		View view = getWindow().getDecorView();   
		view.getWindowVisibleDisplayFrame(rect);   
		// The height comes from ActivityStore.REAL_SCREEN_H rather than from the display metrics
		// used for the width.
		lay.height = (int)ActivityStore.REAL_SCREEN_H;   
		lay.width = dm.widthPixels;    
	}
	
	/**
	 * As a field initializer this runs before the constructor body, so baseAdapter is already set
	 * when initView attaches it.
	 */
	private BaseAdapter baseAdapter = new BaseAdapter(){
		@Override
		public long getItemId(int position) {
			// getItem and getItemId carry no data; getView reads datesource directly by position.
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return datesource.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View res;
			View menuimg;
			View menulayout;
			TextView  titletv;
			Element ele  = datesource.get(position);
			// Cell and icon sizes are set only on newly inflated cells, and recycled cells keep
			// them. With SCREEN_W 1080, a cell is 270 by 270 and its icon is 154 by 154 (1080/7
			// truncated).
			if(convertView != null){
				res = convertView;
				menulayout = res.findViewById(R.id.menurl);
				menuimg = res.findViewById(R.id.menuimg);
				titletv = (TextView)res.findViewById(R.id.menutext);
			}else{
				res = LayoutInflater.from(getContext()).inflate(R.layout.scrollmenuitem, gridView, false);
				menuimg = res.findViewById(R.id.menuimg);
				menulayout = res.findViewById(R.id.menurl);
				titletv = (TextView)res.findViewById(R.id.menutext);
				ViewGroup.LayoutParams para = res.getLayoutParams();
				para.width = (int)(ActivityStore.SCREEN_W / 4f);
				para.height = (int)(ActivityStore.SCREEN_W / 4f);
					
				ViewGroup.LayoutParams viewpar = menuimg .getLayoutParams();
				viewpar.width = (int)(ActivityStore.SCREEN_W / 7f);
				viewpar.height = (int)(ActivityStore.SCREEN_W / 7f);
			}
			
			String imgurldrawable = ele.getAttribute("img");
			// Uses the same dot-stripping drawable lookup; with no match, the cell (which may be
			// recycled from another entry) shows no icon.
			menuimg.setBackgroundResource(0);
			if(imgurldrawable != null){
        		int index = imgurldrawable.indexOf(".");
        		if(index != -1){
        			int id = ScrollMenuDialog.this.getContext().getResources().getIdentifier(imgurldrawable.substring(0, index), "drawable", ScrollMenuDialog.this.getContext().getPackageName());
        			if(id != 0){
        				menuimg.setBackgroundResource(id);
        			}
        		}
        	}
			titletv.setText(ele.getAttribute("value"));
			// The inner menurl layout is tagged and made clickable rather than the whole cell
			// view, and each getView call attaches a new listener to it.
			menulayout.setTag(ele);
			menulayout.setOnClickListener(new MenuClickListener());
			return res;
		}
	};


}
