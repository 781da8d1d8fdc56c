/*
 * An Android service with no work of its own and no binding: onBind returns null, so it can only
 * be started or stopped.
 */
package com.wellebex.mobile.hsbrowser;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The keep-alive service of start-up and the first page load. HSRendererContext.stopProtectService
 * stops it; nothing in the app starts it, so it does no work of its own.
 */
public class ProtectService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
