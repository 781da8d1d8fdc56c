/*
 * A Gallery that takes over a touch stream only when the finger moves clearly sideways, and that
 * slows flings to a third of their horizontal speed.
 */
package com.wellebex.mobile.ui.scrollmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class ScrollMenuGallertItem extends Gallery{
	/**
	 * 按下的点的X坐标
	 */
	private float gTouchStartX;
	/**
	 * 按下的点的Y坐标
	 */
	private float gTouchStartY;
	
	public  ScrollMenuGallertItem (Context context) {
		super(context);
	}

	public  ScrollMenuGallertItem (Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	 /**
	  * Down and up events are fed to the gallery's own onTouchEvent, so it already holds the
	  * gesture state if it starts intercepting mid-move.
	  */
	 public boolean onInterceptTouchEvent(MotionEvent ev){   
	        int action = ev.getAction();
	        boolean scrollable = false;
	        
	        switch(action){
	        case MotionEvent.ACTION_DOWN:
	            gTouchStartX = ev.getX(); //手指按下的X
	            gTouchStartY = ev.getY(); //手指按下的Y
	            super.onTouchEvent(ev);
	            break;
	        case MotionEvent.ACTION_MOVE:
	            float xd = Math.abs(ev.getX() - gTouchStartX);
	            float yd = Math.abs(ev.getY() - gTouchStartY);
	            
	            // Intercepts only when horizontal travel exceeds ten times the vertical: xd 50
	            // with yd 4 gives 40 < 50 and intercepts, while yd 6 gives 60 ≥ 50 and does not.
	            if(10*yd>=xd){//横向移动不够明显时不拦截
	            	scrollable =  false;
	            }else{
	            	scrollable =  true;
	            }
	            
	            break;
	        case MotionEvent.ACTION_CANCEL:
	            break;
	        case MotionEvent.ACTION_UP:
	            super.onTouchEvent(ev);
	            break;
	        }
	        return scrollable;
	    }
	 
	 public boolean onFling(MotionEvent e1, MotionEvent e2,   
	            float velocityX, float velocityY) {   
	            
	        // Divides only the horizontal velocity by 3; the vertical velocity is passed through
	        // unchanged.
	        return super.onFling(e1, e2, velocityX/3, velocityY);
	    }   
	
}
