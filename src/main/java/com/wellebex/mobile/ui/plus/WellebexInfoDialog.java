/*
 * Static helpers that show modal alerts on Base.activity: an error tied to an element and its
 * view, and a general notice posted through a caller-supplied Handler. Both are non-cancelable, so
 * only their button or key listener closes them.
 */
package com.wellebex.mobile.ui.plus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.hsbrowser.Base;
import com.wellebex.mobile.jfm.R;
import com.wellebex.mobile.tool.CommTool;

/**
 * 信息提示框，包括出错与通知
 * 
 */
public class WellebexInfoDialog {

	/**
	 * 弹出出错对话框
	 * @param source	出错的元素
	 * @param info	出错消息
	 * @param view	出错元素对应的视图
	 */
	public static void showErrorInfo(final Element source,String info,final View view){
		// With a null source no dialog is shown at all.
		if (source != null) {
			Dialog ab = new AlertDialog.Builder(Base.activity).setCancelable(false).setTitle(CommTool.getText( R.string.alertErrorTitle)).setMessage(info)
					.setPositiveButton(CommTool.getText( R.string.btnOk), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The element's "value" attribute and the field are cleared, and the
							// field is refocused, only when the view is an EditText.
							if (source != null && view != null && view instanceof EditText) {
								EditText et = (EditText)view;
								source.setAttribute("value", "");
								et.setText("");
								et.requestFocus();
								et.requestFocusFromTouch();
								dialog.dismiss();
							}
						}
					}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK && 
									source != null && view != null && view instanceof EditText) {
								EditText et = (EditText)view;								
								source.setAttribute("value", "");
								et.setText("");
								et.requestFocus();
								et.requestFocusFromTouch();
								dialog.dismiss();
							}
							// Returning true consumes every key. Back resets and dismisses only
							// when the view is an EditText; otherwise back does nothing.
							return true;
						}
					}).create();
			ab.show();
			
		}
	}

	/**
	 * 弹出提示对话框
	 * @param title	标题资源
	 * @param info	提示消息
	 * @param handler	用于投递到界面线程
	 */
	public static void showAlert(final int title,final String info,Handler handler){
		
		// Posting builds and shows the dialog on the handler's thread, so callers on other threads
		// can use this method; title is a string resource id.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				Dialog ab = new AlertDialog.Builder(Base.activity).setCancelable(false).setTitle(title).setMessage(info)
						.setPositiveButton(CommTool.getText( R.string.btnOk), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
				ab.show();
			}
		});
	}
}
