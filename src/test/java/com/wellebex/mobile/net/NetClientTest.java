/*
 * Exercises NetClient and its RequestProcessor against a PageServer started on a free port over
 * stubs/site/p2pBank. setUp starts the server, builds an unstarted HSBrowser for Base.activity,
 * starts a fresh client and wires an HSRendererContext to it. send() builds one Request and blocks
 * on a latch until the client calls onData or onError. Tests then check page bytes, session keys
 * and an encrypted form post, errors, asset reads, the saved value store and the manifest.
 */
package com.wellebex.mobile.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.wellebex.mobile.hsbrowser.Base;
import com.wellebex.mobile.hsbrowser.HSBrowser;
import com.wellebex.mobile.hsbrowser.HSRendererContext;
import com.wellebex.mobile.jfm.R;
import com.wellebex.mobile.tool.ActivityStore;
import com.wellebex.mobile.tool.Encrypt3Des;
import com.wellebex.mobile.tool.MD5;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pageserver.PageServer;

/** NetClient and RequestProcessor against the stand-in page server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class NetClientTest {

	private static final File SITE = new File("stubs/site/p2pBank");

	private Context app;

	private PageServer server;

	private String base;

	private NetClient client;

	/** What one request delivered. */
	private static class Result extends MyCustomRequestAdapter {
		/**
		 * Counted down by onData or onError, so whichever comes first releases send(); the other
		 * field stays null.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		byte[] data;
		Object error;

		@Override
		public void onData(byte[] d) {
			data = d;
			done.countDown();
		}

		@Override
		public void onError(Object e) {
			error = e;
			done.countDown();
		}
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new PageServer(0, SITE, app.getString(R.string.wellebex)).start();
		base = "http://127.0.0.1:" + server.getPort() + "/";
		// get() without setup() gives an activity that is not created; here it serves for
		// resources such as the neterror string.
		Base.activity = Robolectric.buildActivity(HSBrowser.class).get();
		client = new NetClient(app, new NetClientConfig());
		client.start();
		// loadManifest in the manifest test goes through this context, so it must share the client
		// under test.
		Base.rendererContext = new HSRendererContext(client, null, Base.activity,
				new Handler(Looper.getMainLooper()));
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		// manipath is static, so it is cleared or a later test would still fetch the manifest.
		ActivityStore.manipath = null;
	}

	/**
	 * params come as name, value pairs; an odd count reads past the end at params[i + 1] and
	 * throws. The tests pass 0 for page fetches and 1 for posts.
	 */
	private Result send(String url, int method, String... params) throws Exception {
		Request request = new Request(URI.create(url));
		request.method = method;
		request.contentType = 100;
		for (int i = 0; i < params.length; i += 2) {
			request.putParams(params[i], params[i + 1]);
		}
		Result result = new Result();
		request.addListener(result);
		client.sendPacket(request);
		// Fails after 10 s rather than hanging when neither callback ever comes.
		assertTrue("no answer from " + url, result.done.await(10, TimeUnit.SECONDS));
		return result;
	}

	@Test
	public void pageSetsSessionKeysAndEncryptedFormPostIsChecked() throws Exception {
		Result page = send(base + "T_INDEX.hsml", 0);
		assertArrayEquals(Files.readAllBytes(new File(SITE, "T_INDEX.hsml").toPath()), page.data);

		// The session key is the 8 characters before the cookie's last one: for a 20-character
		// value that is substring(11, 19).
		String cookie = client.getProcessor().cookieStore.getCookies().get(0).getValue();
		assertEquals(cookie.substring(cookie.length() - 9, cookie.length() - 1),
				RequestProcessor.Sessionkey);

		// Keys as ScriptExecutor.Submit uses them: S covers the fields in form order.
		String dk = client.getProcessor().getDeviceKey();
		// Only the card field is encrypted; S is the MD5 of the encrypted 'user=bob&card=<card>'
		// string, fields in form order, with the same device, session and random keys.
		String card = Encrypt3Des.encrypt3DesEncode("6222 0001", dk, RequestProcessor.Sessionkey,
				RequestProcessor.RandomKey);
		String s = MD5.getMD5Str(Encrypt3Des.encrypt3DesEncode("user=bob&card=" + card, dk,
				RequestProcessor.Sessionkey, RequestProcessor.RandomKey));
		String answer = new String(send(base + "submit.hsml", 1, "user", "bob", "card", card, "S", s)
				.data, StandardCharsets.UTF_8);
		// The server's answer holds the fields it decrypted and checked, and 'S=ok' only when the
		// digest matched.
		assertTrue(answer, answer.contains("value=\"user=bob\""));
		assertTrue(answer, answer.contains("value=\"card=6222 0001\""));
		assertTrue(answer, answer.contains("value=\"S=ok\""));
	}

	@Test
	public void missingPageReachesOnError() throws Exception {
		Result r = send(base + "missing.hsml", 0);
		// A missing page gives the status code as a string to onError, and no data.
		assertEquals("404", r.error);
		assertNull(r.data);
	}

	/** A sheet or image not yet on the SD card whose fetch fails reaches onError too. */
	@Test
	public void failedFetchOfAFileToCacheReachesOnError() throws Exception {
		// With the server down, the fetch of a sheet not yet cached fails to connect and reaches
		// onError with the app's net error text.
		server.stop();
		Result r = send(base + "netclienttest24/gone.css", 0);
		assertEquals(Base.activity.getString(R.string.neterror), r.error);
	}

	@Test
	public void fileUrlIsReadFromAssets() throws Exception {
		Result r = send("file:///img/ic_back@2x.png", 1);
		assertNull(r.error);
		assertTrue(r.data.length > 0);
	}

	@Test
	public void persistedValuesSurviveEncryptedAndRunValuesDoNot() throws Exception {
		// The third argument 'true' marks a value to persist; 'false' keeps it for this run only.
		client.saveValue("loginName", "bob", "true");
		client.saveValue("tmp", "x", "false");
		client.onstopSave();
		String file = new String(Files.readAllBytes(
				new File(app.getFilesDir(), ActivityStore.valueStore).toPath()), StandardCharsets.UTF_8);
		// The stored file must not hold the plain value.
		assertFalse(file.contains("bob"));

		// A stopped client (replaced on Restart) must not overwrite what was saved.
		client.stop();
		// Cleared and saved after stop(), so a save that still wrote would wipe 'bob' from the
		// file.
		client.clearAllValues();
		client.onstopSave();

		NetClient next = new NetClient(app, new NetClientConfig());
		next.start();
		assertEquals("bob", next.loadValue("loginName", "true"));
		assertEquals("", next.loadValue("tmp", "false"));
		next.clearValue("loginName", "true");
		assertEquals("", next.loadValue("loginName", "true"));
	}

	@Test
	public void changedManifestIsStoredAndCompiled() throws Exception {
		ActivityStore.manipath = base + "manifest.af";
		Base.rendererContext.loadManifest(null, null, URI.create(base + "T_INDEX.hsml"), "self");
		// Polls up to 100 times at 100 ms, about 10 s, for the manifest to arrive and be compiled.
		for (int i = 0; i < 100 && !"1.0".equals(client.getManifestInfo("VERSION")); i++) {
			Thread.sleep(100);
		}
		assertTrue(client.manifestChange);
		assertArrayEquals(Files.readAllBytes(new File(SITE, "manifest.af").toPath()),
				Files.readAllBytes(new File(app.getFilesDir(), "android.manifest").toPath()));
		assertEquals("1.0", client.getManifestInfo("VERSION"));
		assertEquals("com.wellebex.mobile.scancard.ScanCardActivity",
				client.getAppProperity("scancard"));
		// needStoreView matches the draw page with a query string but not a local file url.
		assertTrue(client.needStoreView(base + "draw.hsml?x=1"));
		assertFalse(client.needStoreView("file:///leftmenu.hsml"));
	}
}
