package com.wellebex.mobile.ui;

import static com.wellebex.mobile.hsbrowser.LaunchedApp.launch;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.page;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.run;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.site;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.value;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import com.wellebex.mobile.dom.ImageElement;
import com.wellebex.mobile.hsbrowser.LaunchedApp;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Page scripts that hand a job to a device screen and take its answer back, in the running app. */
@RunWith(RobolectricTestRunner.class)
public class EmbedJobsTest {

	@After
	public void tearDown() throws Exception {
		LaunchedApp.stop();
		System.clearProperty(CaptureActivity.IMAGE_PROPERTY);
	}

	/**
	 * scanBarcode(id, script, 'true') reads a code made by genHSQRCode(..., 'true'): the field gets
	 * the decrypted text and the script runs.
	 */
	@Test
	public void encryptedCodeScannedWithDecryptFillsPlainTextAndRunsScript() throws Exception {
		launch(site("scan.hsml", "<hsml><style src=\"scan.css\"/><body>"
				+ "<img id=\"q\" style=\"width:200px;height:200px\"/><input id=\"f\"/><hidden id=\"done\"/>"
				+ "</body></hsml>", "scan.css", "input { width: 200px; }"), "scan.hsml");
		final ImageElement q = (ImageElement) page().getElementById("q");
		run("genHSQRCode('q','6222-01','','true')");
		waitFor(() -> q.getImage() != null);
		File frame = File.createTempFile("frame", ".png");
		try (FileOutputStream out = new FileOutputStream(frame)) {
			q.getImage().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.setProperty(CaptureActivity.IMAGE_PROPERTY, frame.getPath());

		run("scanBarcode('f','setValue(\\'done\\',\\'1\\')','true')");
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity()) != null);
		assertEquals(CaptureActivity.class.getName(), started[0].getComponent().getClassName());
		Robolectric.buildActivity(CaptureActivity.class, started[0]).setup();
		waitFor(() -> "1".equals(value("done")));
		assertEquals("6222-01", value("f"));
	}

	/** A wheel started by startlottery spins until the server's answer stops it, then runs onresult. */
	@Test
	public void wheelStartedByScriptStopsOnTheServersAnswerAndRunsOnresult() throws Exception {
		launch(site("draw.hsml", "<hsml><style src=\"draw.css\"/><body>"
				+ "<embed id=\"wheel\" classid=\"turntable\" url=\"lottery.hsml?kind=wheel\" value=\"0\""
				+ " onresult=\"setValue('done','1')\"/><hidden id=\"done\"/></body></hsml>",
				"draw.css", "embed { width: 200px; height: 200px; }"), "draw.hsml");
		run("startlottery('wheel')");
		waitFor(() -> "1".equals(value("done")));
	}
}
