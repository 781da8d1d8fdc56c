package org.zywx.wbpalmstar.engine;

import org.zywx.wbpalmstar.widgetone.dataservice.WWidgetData;

/**
 * Stand-in for the AppCan engine's EBrowser: the widgets an {@link EBrowserActivity} hosts. The
 * stand-in hosts one, the root widget.
 */
public class EBrowser {
	private final WWidgetData rootWidget;
	private final EBrowserWidget widget;

	EBrowser(WWidgetData rootWidget, EBrowserWidget widget) {
		this.rootWidget = rootWidget;
		this.widget = widget;
	}

	public WWidgetData getRootWidget() {
		return rootWidget;
	}

	/** The widget with that id, or null. */
	public EBrowserWidget getWidget(String appId) {
		return rootWidget.m_appId.equals(appId) ? widget : null;
	}
}
