/*
 * Tests the script function download(url) against a PageServer that serves a temporary folder. A
 * parsed page holds a button that calls download; the test runs the queued script call itself,
 * then feeds each service intent the app queues, by hand, to the one RemoteFileService built in
 * setUp. Handling the file-info intent queues a download intent that carries a RemoteFile with the
 * size, and handling that one writes the file under the app's external Downloads folder. For a
 * missing file the service shows the downloaderror toast and queues nothing.
 */
package com.wellebex.mobile.remotefile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.wellebex.mobile.dom.StyledDocument;
import com.wellebex.mobile.hsbrowser.Base;
import com.wellebex.mobile.hsbrowser.HSBrowser;
import com.wellebex.mobile.hsbrowser.HSRendererContext;
import com.wellebex.mobile.jfm.R;
import com.wellebex.mobile.parser.DefaultParserHandler;
import com.wellebex.mobile.parser.Parser;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import pageserver.PageServer;

/**
 * The script download(url): the page's button queues the file-info request, the service asks the
 * stand-in page server, queues the download and saves the file; a missing file is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteFileServiceTest {
	/**
	 * The server's document root; JUnit creates it before each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder site = new TemporaryFolder();

	private PageServer server;
	private Application app;
	private RemoteFileService service;

	@Before
	public void setUp() throws Exception {
		// Port 0 picks a free port; the page URL in download is built from getPort.
		server = new PageServer(0, site.getRoot(), "key").start();
		app = RuntimeEnvironment.getApplication();
		// Only created, never started: the tests call onHandleIntent directly with the intents
		// that the app queues.
		service = Robolectric.buildService(RemoteFileService.class).create().get();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	/** Clicks a button running download(name) on a page of the server; gives the queued service intent. */
	private Intent download(String name) throws Exception {
		// The renderer context and the scripts reach the activity through the static
		// Base.activity, so it is set before the document is built.
		Base.activity = Robolectric.buildActivity(HSBrowser.class).get();
		HSRendererContext context = new HSRendererContext(null, null, Base.activity,
				new Handler(Looper.getMainLooper()));
		StyledDocument doc = new StyledDocument(context);
		// The document's URL puts the page on the test server, so the relative name given to
		// download points at a file in the temporary folder.
		doc.url = new URI("http://127.0.0.1:" + server.getPort() + "/p.hsml");
		Parser parser = new Parser("<hsml><body><button id=\"b\" onclick=\"download('" + name
				+ "')\"/></body></hsml>");
		parser.setParserHandler(new DefaultParserHandler(doc));
		parser.parse();
		// onclick leaves the call on the executor thread's queue; poll takes it and
		// executeFunction runs it on the test thread, so the test does not depend on when that
		// thread would run it.
		doc.getElementById("b").onclick();
		doc.scriptExecutor.executeFunction(doc.scriptExecutor.scriptExecutorThread.queue.poll());
		return nextService();
	}

	/** The application queues service starts on its own thread. */
	private Intent nextService() throws InterruptedException {
		Intent next = null;
		// Polls up to 100 times at 20 ms, about two seconds, and returns null when nothing was
		// started, which missingFileIsReported relies on.
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(20);
			next = shadowOf(app).getNextStartedService();
		}
		return next;
	}

	@Test
	public void downloadSavesTheServersFile() throws Exception {
		// "file body" is 9 bytes in UTF-8, the size checked below.
		Files.write(new File(site.getRoot(), "report.txt").toPath(), "file body".getBytes(StandardCharsets.UTF_8));
		Intent info = download("report.txt");
		assertEquals("getremotefileinfo", info.getAction());
		// Handling the info request asks the server about the file and queues the download intent.
		service.onHandleIntent(info);
		Intent down = nextService();
		assertEquals("download", down.getAction());
		RemoteFile file = down.getParcelableExtra("remotefile");
		assertEquals(9, file.size);
		service.onHandleIntent(down);

		// The saved file keeps the requested name and lands in the app's external Downloads
		// folder.
		File saved = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "report.txt");
		assertEquals("file body", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void missingFileIsReported() throws Exception {
		service.onHandleIntent(download("missing.txt"));
		// The toast is posted to the main looper; idling it makes the toast show before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.downloaderror), ShadowToast.getTextOfLatestToast());
		// Here nextService waits its full two seconds and returns null, because no download was
		// queued.
		assertNull(nextService());
	}
}
