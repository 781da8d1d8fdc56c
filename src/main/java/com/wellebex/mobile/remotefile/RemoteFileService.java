package com.wellebex.mobile.remotefile;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.wellebex.mobile.hsbrowser.HSBrowserApplication;
import com.wellebex.mobile.jfm.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs the script download(url) in two steps, one request each, on its worker thread:
 * "getremotefileinfo" (extra "remoteuri") asks the server for the file's size and type with a
 * HEAD request and hands the RemoteFile back to HSBrowserApplication.requestFiledown, which
 * queues "download" (extra "remotefile"); that saves it under the app's Download folder (or its
 * private files when there is no external storage). The outcome is shown as a toast: the saved
 * path, or downloaderror for an HTTP error status and neterror for a failed connection.
 */
public class RemoteFileService extends IntentService {
	private static final String TAG = "RemoteFileService";

	public RemoteFileService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		HttpURLConnection conn = null;
		try {
			if ("getremotefileinfo".equals(intent.getAction())) {
				Uri uri = intent.getParcelableExtra("remoteuri");
				conn = open(uri.toString(), "HEAD");
				if (conn == null) {
					return;
				}
				String name = uri.getLastPathSegment();
				((HSBrowserApplication) getApplication()).requestFiledown(new RemoteFile(uri.toString(),
						name == null ? "download" : name, conn.getContentLength(),
						conn.getContentType()));
			} else if ("download".equals(intent.getAction())) {
				RemoteFile file = intent.getParcelableExtra("remotefile");
				conn = open(file.url, "GET");
				if (conn == null) {
					return;
				}
				File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
				File target = new File(dir == null ? getFilesDir() : dir, file.name);
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(target);
				try {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
					in.close();
				}
				toast(target.getPath());
			}
		} catch (IOException e) {
			Log.e(TAG, "download failed", e);
			toast(getString(R.string.neterror));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Opens the request; an HTTP error status is reported and gives null. */
	private HttpURLConnection open(String url, String method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		if (conn.getResponseCode() >= 400) {
			Log.e(TAG, url + ": HTTP " + conn.getResponseCode());
			conn.disconnect();
			toast(getString(R.string.downloaderror));
			return null;
		}
		return conn;
	}

	private void toast(final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(RemoteFileService.this, text, Toast.LENGTH_LONG).show();
			}
		});
	}
}
