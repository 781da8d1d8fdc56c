/*
 * A touchable scroll-menu cell that acts on finger-up and flashes a pressed background. A leaf
 * entry runs its "onclick" script through the script executor of scrollmenu.element's document,
 * and an entry with children opens a ScrollMenuDialog for it. initScrollMenuLayout must be called
 * first, because without a scrollmenu every tap is ignored.
 */
package com.wellebex.mobile.ui.scrollmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.dom.StyledDocument;
import com.wellebex.mobile.jfm.R;

/**
 * A single scroll-menu cell whose tag holds its index into scrollmenu.entryElements.
 */
public class ScrollMenuLayout extends LinearLayout{
	private ScrollMenu scrollmenu;
	
	private long preexecute;
	private ScrollMenuDialog menuDialog;
	public ScrollMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void initScrollMenuLayout(ScrollMenu scrollmenu){
		this. scrollmenu = scrollmenu;
	}
	
	public boolean onTouchEvent (MotionEvent event) {
		super.onTouchEvent(event);
		switch(event.getAction())
		{
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_DOWN: 
			break; 
		case MotionEvent.ACTION_UP:
			long nowexecute = System.currentTimeMillis();
			// An up event within 50 ms of the last handled one is ignored. The pressed background
			// is reset to transparent 12 ms after it is shown.
			if((nowexecute - preexecute) > 50 && scrollmenu != null){
				setBackgroundResource(R.drawable.scrollmenupress);
				preexecute = nowexecute;
				
				if(getTag() != null){
					// The tag must be an Integer. An index at or beyond entryElements.size() does
					// nothing apart from the press flash.
					int pos = (Integer)getTag();
					if(scrollmenu.element != null && pos < scrollmenu.entryElements.size()){	
						
						Element el = scrollmenu.entryElements.get(pos);
						if(el.getChildNodes().size() == 0){
							String eventstr = scrollmenu.entryElements.get(pos).getAttribute("onclick");
							if(eventstr != null && eventstr.length() > 0){
								((StyledDocument)scrollmenu.element.ownerDocument).scriptExecutor.execute(scrollmenu.element, eventstr);
							}
						}else{
							// A new dialog is built only when none is showing, so repeated taps
							// cannot stack popups for this cell.
							if(menuDialog == null || (! menuDialog.isShowing())){
								menuDialog = new ScrollMenuDialog(getContext(), el, scrollmenu.element);
								menuDialog.show();
							}
							
						}
					}
				}
				
				postDelayed(new Runnable(){
					@Override
					public void run() {
						setBackgroundResource(android.R.color.transparent);					
					}
				}, 12);
				
				
			}

			break;
		}
		// Consuming every event keeps this cell receiving the rest of the gesture, including the
		// up event that triggers the action.
		return true;
	}
}
