package com.wellebex.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.wellebex.mobile.css.CommonStyleSheet;
import com.wellebex.mobile.dom.ImageElement;
import com.wellebex.mobile.dom.StyledDocument;
import com.wellebex.mobile.hsbrowser.Base;
import com.wellebex.mobile.hsbrowser.HSBrowser;
import com.wellebex.mobile.hsbrowser.HSRendererContext;
import com.wellebex.mobile.jfm.R;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pageserver.PageServer;

/** Page scripts that hand a job to a device screen and take its answer back, in the running app. */
@RunWith(RobolectricTestRunner.class)
public class EmbedJobsTest {

	/**
	 * scanBarcode(id, script, 'true') reads a code made by genHSQRCode(..., 'true'): the field gets
	 * the decrypted text and the script runs.
	 */
	@Test
	public void encryptedCodeScannedWithDecryptFillsPlainTextAndRunsScript() throws Exception {
		File site = Files.createTempDirectory("site").toFile();
		Files.write(new File(site, "scan.hsml").toPath(), ("<hsml><style src=\"scan.css\"/><body>"
				+ "<img id=\"q\" style=\"width:200px;height:200px\"/><input id=\"f\"/><hidden id=\"done\"/>"
				+ "</body></hsml>").getBytes("UTF-8"));
		Files.write(new File(site, "scan.css").toPath(), "input { width: 200px; }".getBytes("UTF-8"));
		PageServer server = launch(site, "scan.hsml", "q");
		File frame = File.createTempFile("frame", ".png");
		try {
			final StyledDocument doc = Base.panel.getDocument();
			final ImageElement q = (ImageElement) doc.getElementById("q");
			run(doc, "genHSQRCode('q','6222-01','','true')");
			waitFor(() -> q.getImage() != null);
			try (FileOutputStream out = new FileOutputStream(frame)) {
				q.getImage().compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.setProperty(CaptureActivity.IMAGE_PROPERTY, frame.getPath());

			run(doc, "scanBarcode('f','setValue(\\'done\\',\\'1\\')','true')");
			Intent[] started = new Intent[1];
			waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication())
					.getNextStartedActivity()) != null);
			assertEquals(CaptureActivity.class.getName(), started[0].getComponent().getClassName());
			Robolectric.buildActivity(CaptureActivity.class, started[0]).setup();
			waitFor(() -> "1".equals(doc.getElementById("done").getAttribute("value")));
			assertEquals("6222-01", doc.getElementById("f").getAttribute("value"));
		} finally {
			server.stop();
			System.clearProperty("hsbrowser.initpath");
			System.clearProperty(CaptureActivity.IMAGE_PROPERTY);
			frame.delete();
		}
	}

	/** A wheel started by startlottery spins until the server's answer stops it, then runs onresult. */
	@Test
	public void wheelStartedByScriptStopsOnTheServersAnswerAndRunsOnresult() throws Exception {
		File site = Files.createTempDirectory("site").toFile();
		Files.write(new File(site, "draw.hsml").toPath(), ("<hsml><style src=\"draw.css\"/><body>"
				+ "<embed id=\"wheel\" classid=\"turntable\" url=\"lottery.hsml?kind=wheel\" value=\"0\""
				+ " onresult=\"setValue('done','1')\"/><hidden id=\"done\"/></body></hsml>").getBytes("UTF-8"));
		Files.write(new File(site, "draw.css").toPath(), "embed { width: 200px; height: 200px; }".getBytes("UTF-8"));
		PageServer server = launch(site, "draw.hsml", "wheel");
		try {
			StyledDocument doc = Base.panel.getDocument();
			run(doc, "startlottery('wheel')");
			waitFor(() -> "1".equals(doc.getElementById("done").getAttribute("value")));
		} finally {
			server.stop();
			System.clearProperty("hsbrowser.initpath");
		}
	}

	/** Serves site on 127.0.0.1 and launches the app on page, until the element id is shown. */
	private static PageServer launch(File site, String page, String id) throws Exception {
		PageServer server = new PageServer(0, site, RuntimeEnvironment.getApplication()
				.getString(R.string.wellebex)).start();
		System.setProperty("hsbrowser.initpath", "http://127.0.0.1:" + server.getPort() + "/" + page);
		HSRendererContext.isHomePage = true;
		CommonStyleSheet.styleUri = null;
		Robolectric.buildActivity(HSBrowser.class).setup();
		waitFor(() -> Base.panel != null && Base.panel.getDocument() != null
				&& Base.panel.getDocument().getElementById(id).getView() != null);
		return server;
	}

	private static void run(StyledDocument doc, String script) {
		doc.scriptExecutor.execute(doc.getElementsByTagName2("body"), script);
	}

	/** Runs the main looper while the app's threads work, until done or 20 s. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}
}
