package com.wellebex.mobile.tool;

import android.os.CountDownTimer;

/**
 * A countdown with onTick every interval and onFinish at the end, both on the thread (Looper)
 * that created it; cancel() may be called from either callback.
 */
public abstract class CountdownChronometer extends CountDownTimer {

	public CountdownChronometer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}
}
