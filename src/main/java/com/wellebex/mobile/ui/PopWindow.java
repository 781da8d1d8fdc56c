/*
 * Shows content in a dialog styled with R.style.Open_dialog, sized to the display's full width and
 * the stored real screen height whenever content is set. The back key is passed to the page script
 * when a renderer context exists.
 */
package com.wellebex.mobile.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.wellebex.mobile.hsbrowser.Base;
import com.wellebex.mobile.jfm.R;
import com.wellebex.mobile.tool.ActivityStore;

public class PopWindow extends Dialog {

	public PopWindow(Context context) {
		super(context, R.style.Open_dialog);
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void setContentView(View view) {
		// The window size is set before the content view is attached.
		ViewGroup.LayoutParams lay = getWindow().getAttributes();
		setParams(lay);
		super.setContentView(view);

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && Base.rendererContext != null){
			// let the page script handle the back key
			Base.rendererContext.scriptBackButton();
		}
		// Returns false, reporting the key as not consumed; the superclass key handling is not
		// called.
		return false;
		
	}

	private void setParams(ViewGroup.LayoutParams lay) {
		
		DisplayMetrics dm = new DisplayMetrics();
		Base.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Rect rect = new Rect();
		View view = this.getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		lay.height = (int) ActivityStore.REAL_SCREEN_H;
		lay.width = dm.widthPixels;
		
	}
}
