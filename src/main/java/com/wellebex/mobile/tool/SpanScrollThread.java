/*
 * The loop runs on its own thread and only posts step, so all scrolling happens on the handler's
 * thread. setLive must be called before run starts, or the loop ends at once.
 */
package com.wellebex.mobile.tool;

import android.os.Handler;
import android.view.View;

import com.wellebex.mobile.ui.HScrollContainer;

/**
 * Auto-scrolls a horizontal span: every STEP_MS it posts a step of STEP_PX to the UI handler, and
 * from the end of the content it starts again at the left. stop() wakes the loop at once, so a
 * join() on the UI thread returns promptly.
 */
public class SpanScrollThread implements Runnable {
	private static final long STEP_MS = 40;
	private static final int STEP_PX = 2;

	private final HScrollContainer container;
	private final Handler handler;
	private boolean live;

	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			View content = container.getContentView();
			if (content == null) {
				return;
			}
			int max = content.getWidth() - container.getWidth();
			if (max <= 0) {
				return;
			}
			// At or past the end the span jumps back to 0; otherwise it moves 2 px, never past
			// max. Example: content 500 wide in a 300-wide container gives max 200, so from 199 it
			// moves 1.
			if (container.getScrollX() >= max) {
				container.scrollTo(0, 0);
			} else {
				container.scrollBy(Math.min(STEP_PX, max - container.getScrollX()), 0);
			}
		}
	};

	public SpanScrollThread(HScrollContainer container, Handler handler) {
		this.container = container;
		this.handler = handler;
	}

	public synchronized void setLive() {
		live = true;
	}

	public synchronized void stop() {
		live = false;
		notifyAll();
	}

	@Override
	public synchronized void run() {
		while (live) {
			handler.post(step);
			try {
				// wait releases the monitor, which lets stop() enter and notifyAll end the wait
				// early. An interrupt ends the loop.
				wait(STEP_MS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
