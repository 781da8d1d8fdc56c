package org.zywx.wbpalmstar.widgetone.dataservice;

/**
 * Stand-in for the AppCan engine's WWidgetData: the description of a widget (an app of web
 * windows) the engine hosts.
 */
public class WWidgetData {
	public String m_appId;

	public WWidgetData(String appId) {
		m_appId = appId;
	}
}
