package org.zywx.wbpalmstar.widgetone;

import android.app.Application;

/**
 * Stand-in for the AppCan engine's WidgetOneApplication, the Application the app's own extends.
 * The stand-in engine keeps no process-wide state, so it is a plain Application.
 */
public class WidgetOneApplication extends Application {
}
