/*
 * Runs Function requests one at a time on a single daemon worker thread, fed through a fair
 * bounded queue of 200 entries. start must run before anything is consumed, and it creates a fresh
 * worker each time. putExecute enqueues a request and wakes the worker. The worker loops between
 * nextExecute and scriptExecutor.executeFunction until stop sets done and clears the queue.
 */
package com.wellebex.mobile.dom.script;

import android.content.Context;

import java.util.concurrent.ArrayBlockingQueue;

public class ScriptExecutorThread {
	public ScriptExecutor 	scriptExecutor;
	private boolean 		done;
	private Thread  	workerThread;
	public final ArrayBlockingQueue<Function> queue;
	public Context context;

	public ScriptExecutorThread(Context context, ScriptExecutor scriptExecutor) {
		this.scriptExecutor = scriptExecutor;
		this.queue = new ArrayBlockingQueue<Function>(200, true);
		this.context = context;
	}
	
	public ScriptExecutor getScriptExecutor() {
		return scriptExecutor;
	}

	public void clearQueue() {
		synchronized (queue) {
			if (queue != null) {
				queue.clear();
			}
		}
	}

	public void putExecute(Function request) {
		// After stop, requests are dropped silently; put blocks while the queue holds 200 entries.
		if (!done) {
			try {
				queue.put(request);
			} catch (Exception ie) {
				ie.printStackTrace();
				return;
			}
			// Wakes a worker that is parked in nextExecute's wait.
			synchronized (queue) {
				queue.notifyAll();
			}
		}
	}

	private void init() {
		done = false;
		workerThread = new Thread() {
			@Override
			public void run() {
				ScriptExecutorThread.this.execute(this);
			}
		};
		workerThread.setDaemon(true);
	}

	private Function nextExecute() {
		Function request = null;
		// Returns null only once done is set, so execute then leaves its loop.
		while (!done) {
			request = queue.poll();
			if (request != null) {
				break;
			}

			try {
				// Checked under the lock putExecute and stop notify with, so no notify comes in between.
				synchronized (queue) {
					if (queue.isEmpty() && !done) {
						queue.wait();
					}
				}
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
		}
		return request;
	}

	private void execute(Thread thisThread) {
		// A second start replaces workerThread, so an older worker exits at its next check instead
		// of competing for requests.
		while (!done && workerThread == thisThread) {
			Function request = nextExecute();
			if (request != null) {
				try {
					scriptExecutor.executeFunction(request);
				} catch (Exception e) {
					e.printStackTrace();
					// One failing request discards everything still queued behind it.
					queue.clear();
				}
			}
		}
		queue.clear();
	}

	public void start() {
		init();
		workerThread.start();
	}

	public void stop() {
		done = true;
		synchronized (queue) {
			queue.clear();
			queue.notifyAll();
		}
	}
}
