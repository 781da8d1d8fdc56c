/*
 * Full-screen loading dialog that the back key can close only while NetClient.canUserLeaveDialog
 * is true, and closing it that way also clears HSRendererContext.waitDialogIsShow. Touching
 * outside never closes it.
 */
package com.wellebex.mobile.ui.plus;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.wellebex.mobile.hsbrowser.Base;
import com.wellebex.mobile.hsbrowser.HSRendererContext;
import com.wellebex.mobile.jfm.R;
import com.wellebex.mobile.net.NetClient;
import com.wellebex.mobile.tool.ActivityStore;

/**
 * 自定义的-浏览器正在载入页面对话框
 * 
 */
public class HSProgressDialog extends Dialog {
	
	/**
	 * Touching outside does not close the dialog. The back key is handled by backKeyListener.
	 */
	public HSProgressDialog(Context context) {
		super(context,R.style.Open_dialog);
		// The overridden setContentView sizes the window before the layout is inflated.
		this.setContentView(R.layout.progress);
		setCanceledOnTouchOutside(false);
		setOnKeyListener(backKeyListener);
	}
	
	private DialogInterface.OnKeyListener backKeyListener = new DialogInterface.OnKeyListener(
	) {
		@Override
		public boolean onKey(android.content.DialogInterface dialog,
								int keyCode, android.view.KeyEvent event) {
			
			//返回键：允许离开时放行并标记等待框已关闭，否则拦截
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Returning true consumes the back key so the dialog stays open. Returning false
				// lets the default back handling cancel it, and every other key also passes
				// through.
				if(NetClient.canUserLeaveDialog){
					HSRendererContext.waitDialogIsShow = false;
				}else{
					return true;
				}
			}
			return false;
		}
	};
	
	@Override
	public void setContentView(int layoutResID) {
		// The window attributes are changed in place: width is the display width in pixels and
		// height is ActivityStore.REAL_SCREEN_H.
		ViewGroup.LayoutParams lay = getWindow().getAttributes();
		setParams(lay);
		super.setContentView(layoutResID);
	}
	
	/**
	 * 设置对话框的宽度和高度
	 * @param lay
	 */
	private void setParams(ViewGroup.LayoutParams lay) {
		DisplayMetrics dm = new DisplayMetrics();
		Base.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		//获取窗口可见区域
		Rect rect = new Rect();
		View view = getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		//设置弹出框宽高
		lay.height = (int)(ActivityStore.REAL_SCREEN_H);
		lay.width = dm.widthPixels;
	}
}
