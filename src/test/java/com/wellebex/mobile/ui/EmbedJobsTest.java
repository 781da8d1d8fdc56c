/*
 * Drives page scripts that hand work to a device screen, through the HSBrowser that LaunchedApp
 * launches. genHSQRCode draws a code into img q and saveImage writes it to the Camera folder; the
 * newest file there is given to CaptureActivity through a system property, and the CardIOActivity
 * card number comes from another property. Each helper first clears the started activities, so
 * started() and the result checks see only the screen that the current script opened. Answers come
 * back either from a started screen run by hand or as an activity result delivered with
 * receiveResult. tearDown clears both properties so no frame or number carries over into the next
 * test.
 */
package com.wellebex.mobile.ui;

import static com.wellebex.mobile.hsbrowser.LaunchedApp.launch;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.page;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.run;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.site;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.started;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.tap;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.value;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.wellebex.mobile.dom.ImageElement;
import com.wellebex.mobile.hsbrowser.LaunchedApp;
import com.wellebex.mobile.jfm.R;
import com.wellebex.mobile.scancard.ScanCardActivity;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import io.card.payment.CardIOActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Comparator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Page scripts that hand a job to a device screen and take its answer back, or change what the
 * page shows, in the running app.
 */
@RunWith(RobolectricTestRunner.class)
public class EmbedJobsTest {

	/**
	 * %s takes each test's fields. Scripts set the hidden done element to show that their callback
	 * has run, since the results arrive asynchronously.
	 */
	private static final String SCAN_PAGE = "<hsml><style src=\"scan.css\"/><body>"
			+ "<img id=\"q\" style=\"width:200px;height:200px\"/>%s<hidden id=\"done\"/></body></hsml>";

	@After
	public void tearDown() throws Exception {
		LaunchedApp.stop();
		System.clearProperty(CaptureActivity.IMAGE_PROPERTY);
		System.clearProperty(CardIOActivity.NUMBER_PROPERTY);
	}

	private static void launchScanPage(String fields) throws Exception {
		launch(site("embedjobstest/scan.hsml", String.format(SCAN_PAGE, fields),
				"embedjobstest/scan.css", "input { width: 200px; }"), "embedjobstest/scan.hsml");
		// Marks external storage mounted so that the Camera folder under it can be written and
		// listed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Shows the code that gen makes in img q, and saveImage('q') saves it as the camera's frame. */
	private static void saveCode(String gen) {
		ImageElement q = (ImageElement) page().getElementById("q");
		// The old bitmap object is kept so the wait below sees gen's new image replace it by
		// identity.
		Bitmap before = q.getImage();
		run(gen);
		waitFor(() -> q.getImage() != before);
		// Reset so that a saveimgsuccess toast from an earlier save cannot satisfy the wait.
		ShadowToast.reset();
		run("saveImage('q')");
		String saved = RuntimeEnvironment.getApplication().getString(R.string.saveimgsuccess);
		waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
		// One test can save several codes; the newest file by lastModified is the one just
		// written.
		File[] files = new File(Environment.getExternalStorageDirectory(),
				"com.wellebex.mobile/Camera").listFiles();
		System.setProperty(CaptureActivity.IMAGE_PROPERTY, Arrays.stream(files)
				.max(Comparator.comparingLong(File::lastModified)).get().getPath());
	}

	/** Runs script and lets the scan screen it starts read the camera's frame. */
	private static void scan(String script) {
		// Cleared so that started() returns the screen this script opens, not one left over from
		// an earlier step.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		run(script);
		Intent started = started();
		assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
		// setup runs the capture screen, which reads the frame named by IMAGE_PROPERTY.
		Robolectric.buildActivity(CaptureActivity.class, started).setup();
	}

	/** Runs the screen that caller last started for a result and hands its result back to caller. */
	private static void answer(Activity caller, Class<? extends Activity> screen) {
		// The request is made off the test thread, so the test waits until the caller has recorded
		// it.
		waitFor(() -> shadowOf(caller).peekNextStartedActivityForResult() != null);
		IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(screen.getName(), asked.intent.getComponent().getClassName());
		Activity done = Robolectric.buildActivity(screen, asked.intent).setup().get();
		// Hands the finished screen's result code and data back to the caller, as the system
		// would.
		shadowOf(caller).receiveResult(asked.intent, shadowOf(done).getResultCode(),
				shadowOf(done).getResultIntent());
	}

	/** Taps the ScanView button and answers the screen that it starts for a result. */
	private static void tapAndAnswer(int button, Class<? extends Activity> screen) {
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		tap(LaunchedApp.activity.findViewById(button));
		answer(LaunchedApp.activity, screen);
	}

	/**
	 * genHSQRCode, saveImage and a scan of the saved file round-trip; each scanBarcode decrypts
	 * only when its own third argument asks; deHSQRCode of a JSON code fills the fields it names.
	 */
	@Test
	public void scansRoundTripSavedCodesAndEachDecryptsOnlyWhenAsked() throws Exception {
		launchScanPage("<input id=\"f\"/><input id=\"amt\"/><input id=\"name\"/>");
		saveCode("genHSQRCode('q','6222-01','','true')");
		// In Java \\' becomes \' in the script, a quote inside the single-quoted callback; the
		// third argument true asks for decryption, and f must end up with the 6222-01 given to
		// genHSQRCode.
		scan("scanBarcode('f','setValue(\\'done\\',\\'1\\')','true')");
		waitFor(() -> "1".equals(value("done")));
		assertEquals("6222-01", value("f"));

		// This scanBarcode has no third argument, and the plain amount 88.50 must still come
		// through unchanged.
		saveCode("genHSQRCode('q','88.50')");
		scan("scanBarcode('amt','setValue(\\'done\\',\\'2\\')')");
		waitFor(() -> "2".equals(value("done")));
		assertEquals("88.50", value("amt"));

		// A scanBarcode asking to decrypt, with no field to fill, starts no scan.
		run("scanBarcode('nofield','','true')");
		saveCode("genHSQRCode('q','[{\"name\":\"Li Lei\",\"amt\":\"12\"}]')");
		// Each key in the JSON array's object names an element id to fill, so name gets Li Lei and
		// amt gets 12.
		scan("deHSQRCode()");
		waitFor(() -> "Li Lei".equals(value("name")));
		assertEquals("12", value("amt"));
	}

	/**
	 * scancard(id, script) and the ScanView embed's card button take the card screen's number;
	 * the embed's scan button takes the decrypted code. Each then runs its script.
	 */
	@Test
	public void cardScansAndScanViewButtonsFillTheirElementsAndRunTheirScripts() throws Exception {
		launchScanPage("<input id=\"card\"/><embed id=\"sv\" classid=\"scanview\""
				+ " onbarcode=\"setValue('done','bar')\" oncardnumber=\"setValue('done','card')\"/>");
		// The card screen answers with this number, and the page shows it in groups of four as
		// 6222 0202 0011 2233.
		System.setProperty(CardIOActivity.NUMBER_PROPERTY, "6222020200112233");
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		run("scancard('card','setValue(\\'done\\',\\'1\\')')");
		Intent started = started();
		assertEquals(ScanCardActivity.class.getName(), started.getComponent().getClassName());
		// scancard opens ScanCardActivity, which in turn asks CardIOActivity for a result; answer
		// runs that inner screen and returns its result to ScanCardActivity.
		answer(Robolectric.buildActivity(ScanCardActivity.class, started).setup().get(),
				CardIOActivity.class);
		waitFor(() -> "1".equals(value("done")));
		assertEquals("6222 0202 0011 2233", value("card"));

		// The embed's buttons start their screens for a result from the launched activity itself,
		// so tapAndAnswer returns the answer there.
		tapAndAnswer(R.id.scanview_card, CardIOActivity.class);
		waitFor(() -> "card".equals(value("done")));
		assertEquals("6222 0202 0011 2233", value("sv"));

		// A fresh code is saved for the capture screen that the scan button opens; onbarcode then
		// sets done to bar.
		saveCode("genHSQRCode('q','6222-01','','true')");
		tapAndAnswer(R.id.scanview_barcode, CaptureActivity.class);
		waitFor(() -> "bar".equals(value("done")));
		assertEquals("6222-01", value("sv"));
	}

	/** A wheel started by startlottery spins until the server's answer stops it, then runs onresult. */
	@Test
	public void wheelStartedByScriptStopsOnTheServersAnswerAndRunsOnresult() throws Exception {
		launch(site("embedjobstest/draw.hsml", "<hsml><style src=\"draw.css\"/><body>"
				+ "<embed id=\"wheel\" classid=\"turntable\" url=\"lottery.hsml?kind=wheel\" value=\"0\""
				+ " onresult=\"setValue('done','1')\"/><hidden id=\"done\"/></body></hsml>",
				"embedjobstest/draw.css", "embed { width: 200px; height: 200px; }"),
				"embedjobstest/draw.hsml");
		// The wheel's url, lottery.hsml?kind=wheel, is asked of the page server; done becomes 1
		// only when onresult runs.
		run("startlottery('wheel')");
		waitFor(() -> "1".equals(value("done")));
	}

	/** setHue recolours the background image that the page shows: a red tile turns green. */
	@Test
	public void setHueRecoloursTheBackgroundImageThePageShows() throws Exception {
		File site = site("embedjobstest/hue.hsml", "<hsml><style src=\"hue.css\"/><body>"
				+ "<div id=\"tile\"/></body></hsml>", "embedjobstest/hue.css",
				"div { width: 20px; height: 20px; background-image: url(red.png); }");
		// A 4 by 4 opaque red PNG is written into the site folder as the tile's background-image.
		Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		red.eraseColor(0xffff0000);
		try (FileOutputStream out = new FileOutputStream(new File(site, "embedjobstest/red.png"))) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		launch(site, "embedjobstest/hue.hsml");
		// Waiting for the red image first means the later green check cannot pass on an image that
		// has not loaded yet.
		waitFor(() -> tile() != null && tile().getPixel(0, 0) == 0xffff0000);
		run("setHue('#00ff00')");
		// 0xff00ff00 is opaque green: the hue changed while alpha, saturation and value stayed.
		waitFor(() -> tile() != null && tile().getPixel(0, 0) == 0xff00ff00);
	}

	private static Bitmap tile() {
		// Reads the element's current background bitmap on every call, so the waits also see a
		// bitmap that has been replaced.
		return page().getElementById("tile").getRenderState().getBackground().image;
	}
}
