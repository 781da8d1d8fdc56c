/*
 * Ties requests to private files. sendPacket first replays any cached response and then hands the
 * request to the RequestProcessor; saveCache, the manifest and the value stores read and write
 * private files through readPrivate, load and writePrivate. start must run before the values, the
 * cache index and the manifest hold anything read from disk. The persisted values and the index
 * reach disk only through onstopSave. Cache files are named by the MD5 of the URL, which is the
 * link between saveCache, sendPacket and clearResorucesWithOutValueLocal.
 */
package com.wellebex.mobile.net;

import android.content.Context;
import android.util.Log;

import com.wellebex.mobile.jfm.R;
import com.wellebex.mobile.tool.ActivityStore;
import com.wellebex.mobile.tool.Constant;
import com.wellebex.mobile.tool.Encrypt3Des;
import com.wellebex.mobile.tool.FileUtils;
import com.wellebex.mobile.tool.MD5;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The app's network front end: it owns the one RequestProcessor (whose cookie store holds the
 * session), the manifest, the private-file response cache and the value store of the
 * saveValue/loadValue scripts.
 * <p>
 * The manifest is the private file {@code android.manifest} that HSRendererContext.loadManifest
 * downloads from the config's manipath. It is a java.util.Properties text (UTF-8):
 * <pre>
 * VERSION=1.0                      sent back as resversion with the next manifest request
 * app.NAME=pkg.SomeActivity        the Activity that url('app://NAME') starts
 * storeview=/a.hsml,/b.hsml        URL endings (query left out) of pages kept as stored views
 * </pre>
 * Values saved with the flag "true" persist in {@code userKey.plist} as one Encrypt3Des
 * ciphertext (keys R.string.wellebex and the device key); other values live in memory for the
 * run. The cache index {@code cache.plist} lists the private files that saveCache wrote.
 */
public class NetClient {

	private static final String TAG = "NetClient";

	/** Whether Back may close the wait dialog: set false while a request runs, true on errors. */
	public static boolean canUserLeaveDialog = true;

	public Context context;

	/** From the manifest-change header of the last manifest answer. */
	public boolean manifestChange;

	/**
	 * Kept in memory only; it is not written with the values or the index.
	 */
	private String manifestMd5;

	private final Properties manifest = new Properties();

	/**
	 * Values saved with the flag "true"; start loads them and onstopSave writes them encrypted.
	 */
	private final Properties storedValues = new Properties();

	/**
	 * Values saved with any other flag, null included; they are never written to disk, so they
	 * last only as long as this client.
	 */
	private final Properties runValues = new Properties();

	/** Cache file name (MD5 of the URL) to URL. */
	private final Properties cacheIndex = new Properties();

	/**
	 * Besides running requests, it supplies the device key used in both key slots of the value
	 * encryption.
	 */
	private final RequestProcessor processor;

	/**
	 * Set by stop and cleared by start; only onstopSave reads it.
	 */
	private boolean stopped;

	public NetClient(Context context, NetClientConfig config) {
		this.context = context;
		processor = new RequestProcessor(this);
	}

	/** Loads the stored values and cache index and compiles the stored manifest. */
	public void start() {
		stopped = false;
		// A missing file gives null and leaves the stored values empty; a file that fails to
		// decrypt is logged and also adds nothing.
		byte[] values = readPrivate(ActivityStore.valueStore);
		if (values != null) {
			try {
				storedValues.load(new StringReader(Encrypt3Des.decrypt3DesEncode(
						new String(values, StandardCharsets.UTF_8), valueKey(),
						processor.getDeviceKey(), processor.getDeviceKey())));
			} catch (Exception e) {
				Log.e(TAG, "stored values unreadable", e);
			}
		}
		// Properties.load adds to the existing entries without clearing them, so a second start
		// merges the file over what is already held.
		load(cacheIndex, ActivityStore.localFileStore);
		compileManifest();
	}

	/**
	 * After stop, onstopSave does nothing, so a replaced client cannot overwrite what its
	 * successor saves; requests still run.
	 */
	public void stop() {
		stopped = true;
	}

	/** Runs the request on a worker thread; listeners are called there. */
	public void sendPacket(Request request) {
		// The cache is read on the calling thread before execute queues the request, so onOldData
		// always comes before any onData. Each adapter listener reads the file again.
		for (RequestListener l : request.listeners) {
			if (l instanceof MyCustomRequestAdapter) {
				byte[] old = readPrivate(cacheName(request));
				if (old != null) {
					((MyCustomRequestAdapter) l).onOldData(old);
				}
			}
		}
		processor.execute(request);
	}

	public RequestProcessor getProcessor() {
		return processor;
	}

	/** Pages listed under storeview in the manifest are delivered as stored views. */
	public boolean needStoreView(String url) {
		// Example: with storeview=/a.hsml, the URL /x/a.hsml?id=1 is cut to /x/a.hsml, which ends
		// with /a.hsml, so the method returns true. Empty entries from ",," are skipped.
		int q = url.indexOf('?');
		String path = q < 0 ? url : url.substring(0, q);
		for (String end : manifest.getProperty("storeview", "").split(",")) {
			end = end.trim();
			if (end.length() > 0 && path.endsWith(end)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Keeps GET COMMON answers (menu data and the like) in a private file named MD5(url), where
	 * ScrollMenu looks for them.
	 */
	public void saveCache(Request request, String url, byte[] data) {
		// POST answers and other content types are never cached, so sendPacket finds no old data
		// for them.
		if (request.method != Constant.GET || request.contentType != Constant.COMMON) {
			return;
		}
		String name = MD5.getMD5Str(url);
		try {
			// The index entry is set only after the write succeeds, so a failed write adds no
			// entry; the index itself reaches disk only in onstopSave.
			writePrivate(name, data);
			cacheIndex.setProperty(name, url);
		} catch (IOException e) {
			Log.e(TAG, "cache write failed: " + url, e);
		}
	}

	/** Drops the cached responses; the values stay. */
	public void clearResorucesWithOutValueLocal() {
		// Deletes only the files listed in the index, so a cache file whose entry was lost stays
		// on disk.
		for (String name : cacheIndex.stringPropertyNames()) {
			context.deleteFile(name);
		}
		cacheIndex.clear();
		context.deleteFile(ActivityStore.localFileStore);
	}

	public void setManifestMd5(String md5) {
		manifestMd5 = md5;
	}

	public String getManifestMd5() {
		return manifestMd5;
	}

	public void clearManifest() {
		// Empties only the in-memory copy; the stored file stays, so compileManifest brings the
		// entries back.
		manifest.clear();
	}

	/** Reads the stored manifest file; without one the manifest stays empty. */
	public void compileManifest() {
		// Adds to the current entries without clearing them; call clearManifest first so keys
		// dropped from a new manifest do not linger.
		load(manifest, ActivityStore.manifestObject);
	}

	/** A manifest entry such as VERSION, or "" when absent. */
	public String getManifestInfo(String key) {
		return manifest.getProperty(key, "");
	}

	/** The Activity class for app://name, or null. */
	public String getAppProperity(String name) {
		return manifest.getProperty("app." + name);
	}

	/** The flag "true" selects the persisted, encrypted store; "" when the key is absent. */
	public String loadValue(String key, String flag) {
		return store(flag).getProperty(key, "");
	}

	public void saveValue(String key, String value, String flag) {
		store(flag).setProperty(key, value);
	}

	public void clearValue(String key, String flag) {
		store(flag).remove(key);
	}

	public void clearAllValues() {
		storedValues.clear();
		runValues.clear();
	}

	/** Writes the persisted values and the cache index. */
	public void onstopSave() {
		// A stopped client writes nothing, the cache index included.
		if (stopped) {
			return;
		}
		try {
			StringWriter values = new StringWriter();
			storedValues.store(values, null);
			// Both writes share one try, so an exception here also skips the index write below.
			writePrivate(ActivityStore.valueStore, Encrypt3Des.encrypt3DesEncode(values.toString(),
					valueKey(), processor.getDeviceKey(), processor.getDeviceKey())
					.getBytes(StandardCharsets.UTF_8));
			StringWriter index = new StringWriter();
			cacheIndex.store(index, null);
			writePrivate(ActivityStore.localFileStore, index.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			Log.e(TAG, "save failed", e);
		}
	}

	private Properties store(String flag) {
		// Only the exact string "true" selects the persisted store; "TRUE", null or any other flag
		// selects the run store.
		return "true".equals(flag) ? storedValues : runValues;
	}

	private String valueKey() {
		return context.getResources().getString(R.string.wellebex);
	}

	private static String cacheName(Request request) {
		return MD5.getMD5Str(request.getURI().toString());
	}

	/** A private file's bytes; null when it is missing or unreadable. */
	private byte[] readPrivate(String name) {
		return FileUtils.getBytesFromPath(context, context.getFileStreamPath(name).getPath());
	}

	/** Loads a private UTF-8 Properties file; a missing file leaves properties as they are. */
	private void load(Properties properties, String name) {
		byte[] data = readPrivate(name);
		if (data != null) {
			try {
				properties.load(new StringReader(new String(data, StandardCharsets.UTF_8)));
			} catch (IOException e) {
				// a StringReader does not fail
			}
		}
	}

	private void writePrivate(String name, byte[] data) throws IOException {
		// MODE_PRIVATE replaces any existing file of that name rather than appending to it.
		OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
