package org.zywx.wbpalmstar.engine;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.hsbrowser.Base;

import org.zywx.wbpalmstar.widgetone.dataservice.WWidgetData;

import java.util.Map;

/**
 * Stand-in for the AppCan engine's EBrowserActivity, the Activity the app's main screen extends.
 * Besides the app's own (native) screen it hosts engine windows, web views shown in a layer over
 * the content. It takes the app's requests as messages on {@link #mEHandler}:
 * <ul>
 * <li>10 {String[] open, backPage}: opens a window hidden, to be shown when the page goes back to it;
 * <li>11 {String[] open, backPage}: opens a window and shows it;
 * <li>17 {String[] open, Map params, backPage}: the same, with params added to the url's query;
 * <li>13: the app's own screen has a new page, so the layer is hidden;
 * <li>14 {Element source, Object[] {url[, target]}}: the app's page goes back to url.
 * </ul>
 * "open" holds the window-open arguments {name, dataType, url, ...}; a url without a scheme is a
 * file under the app's assets. The back page of 10/11/17 is left to the app's own back().
 */
public class EBrowserActivity extends Activity {
	/** 1 while the window layer is in front (and takes keys), 0 while the app's own screen is. */
	public int cwFlag;
	public EBrowser mBrowser;
	public Handler mEHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			engineMessage(msg);
		}
	};
	private FrameLayout windowLayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBrowser = new EBrowser(new WWidgetData(getPackageName()), new EBrowserWidget(this));
	}

	/** Brings the window layer to the front. */
	public void showAppcan() {
		layer().setVisibility(View.VISIBLE);
		cwFlag = 1;
	}

	private void hideAppcan() {
		layer().setVisibility(View.GONE);
		cwFlag = 0;
	}

	/** Back leaves the window layer for the app's own screen. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && cwFlag == 1) {
			hideAppcan();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressWarnings("unchecked")
	private void engineMessage(Message msg) {
		Object[] obj = (Object[]) msg.obj;
		switch (msg.what) {
		case 10:
			openWindow((String[]) obj[0], null, false);
			break;
		case 11:
			openWindow((String[]) obj[0], null, true);
			break;
		case 17:
			openWindow((String[]) obj[0], (Map<String, String>) obj[1], true);
			break;
		case 13:
			hideAppcan();
			break;
		case 14:
			Object[] params = (Object[]) obj[1];
			if (params.length == 2) {
				Base.rendererContext.back((Element) obj[0], String.valueOf(params[0]),
						String.valueOf(params[1]));
			} else {
				Base.rendererContext.back((Element) obj[0], String.valueOf(params[0]));
			}
			break;
		default:
			break;
		}
	}

	private void openWindow(String[] open, Map<String, String> params, boolean show) {
		String url = open[2].contains("://") ? open[2] : "file:///android_asset/" + open[2];
		if (params != null) {
			Uri.Builder b = Uri.parse(url).buildUpon();
			for (Map.Entry<String, String> e : params.entrySet()) {
				b.appendQueryParameter(e.getKey(), e.getValue());
			}
			url = b.build().toString();
		}
		EBrowserWidget widget = mBrowser.getWidget(mBrowser.getRootWidget().m_appId);
		EBrowserView view = widget.open(open[0], url).getMainView();
		if (view.getParent() == null) {
			layer().addView(view);
		} else {
			view.bringToFront();
		}
		view.setVisibility(show ? View.VISIBLE : View.GONE);
		if (show)
			showAppcan();
	}

	/** The window layer, put back over the content if a new content view replaced it. */
	private FrameLayout layer() {
		if (windowLayer == null)
			windowLayer = new FrameLayout(this);
		if (windowLayer.getParent() == null) {
			addContentView(windowLayer, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return windowLayer;
	}
}
