/*
 * One shared instance shows one-button dialogs from any thread. It logs the message first when
 * ActivityStore.debugon is set, then posts the dialog's creation to the main looper.
 */
package com.wellebex.mobile.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Shows message dialogs.
 */
public class LogUtils {
	private static final LogUtils instance = new LogUtils();

	private LogUtils() {
	}

	public static LogUtils getInstance() {
		return instance;
	}

	/**
	 * Shows a dialog with one button; listener may be null. The dialog is created on the main
	 * looper after this returns, so the caller may still set more on the returned builder (an
	 * OnKeyListener, say).
	 */
	public AlertDialog.Builder showMsg(Context context, String title, String msg, String btnText,
			DialogInterface.OnClickListener listener) {
		if (ActivityStore.debugon) {
			Log.d("LogUtils", title + ": " + msg);
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title).setMessage(msg).setPositiveButton(btnText, listener);
		// Posting lets a background thread call this. Settings made on the returned builder count
		// only if they are made before this runnable runs, as when the caller is itself on the
		// main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				builder.create().show();
			}
		});
		return builder;
	}
}
