/*
 * Runs the headphoto and photoalbum elements end to end: a tap opens the chooser dialog, its item
 * starts the camera or gallery, the result opens PhotoPreviewActivity, and the preview's result
 * flows back to the page. Activity results are fed by hand through the activity shadow, so the
 * order in pick() matters: gallery result first, then the preview is built, confirmed and its
 * result handed back. Robolectric shadows stand in for storage, bitmap decoding and toasts, and
 * tearDown stops the app after each test.
 */
package com.wellebex.mobile.photo;

import static com.wellebex.mobile.hsbrowser.LaunchedApp.launch;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.page;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.site;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.value;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.wellebex.mobile.hsbrowser.HSBrowser;
import com.wellebex.mobile.hsbrowser.LaunchedApp;
import com.wellebex.mobile.tool.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** photoalbum and headphoto: the camera or gallery, the preview screen, and back to the page. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

	/**
	 * The headphoto runs onfinish into 'done'; the album 'd' starts with a value and is disabled,
	 * for the no-chooser check.
	 */
	private static final String PAGE = "<hsml><style src=\"photo.css\"/><body>"
			+ "<headphoto id=\"h\" onfinish=\"setValue('done','1')\"/><photoalbum id=\"a\"/>"
			+ "<photoalbum id=\"d\" value=\"00\" disable=\"true\"/><hidden id=\"done\"/></body></hsml>";

	/** A JPEG holding only its EXIF: orientation 6, turned 90 degrees. */
	private static final String TURNED = "ffd8ffe100224578696600004d4d002a00000008000101120003000000010006000000000000ffd9";

	@After
	public void tearDown() throws Exception {
		LaunchedApp.stop();
	}

	/**
	 * Fixed 100x100 sizes give the photo views room on the page.
	 */
	private static HSBrowser launchPage() throws Exception {
		return launch(site("phototest/photo.hsml", PAGE, "phototest/photo.css",
				"headphoto { width: 100px; height: 100px; } photoalbum { width: 100px; height: 100px; }"),
				"phototest/photo.hsml");
	}

	/** Taps the element's view and picks the chooser's item: 0 camera, 1 gallery. */
	private static IntentForResult choose(HSBrowser app, String id, int item) {
		page().getElementById(id).getView().performClick();
		// clickOnItem answers the chooser the tap opened; the next activity for result is the one
		// that choice started.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf(app).getNextStartedActivityForResult();
	}

	/** The preview screen the component started, shown and focused as the user sees it. */
	private static PhotoPreviewActivity preview(IntentForResult started) {
		assertEquals(PhotoPreviewActivity.class.getName(), started.intent.getComponent().getClassName());
		// Window focus is given after setup, as when the screen shows to the user.
		return Robolectric.buildActivity(PhotoPreviewActivity.class, started.intent).setup()
				.windowFocusChanged(true).get();
	}

	/** A new PNG file of w x h pixels. */
	private static File png(int w, int h) throws Exception {
		File image = File.createTempFile("phototest", ".png");
		image.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(image)) {
			// A blank ARGB bitmap, so width and height are the only facts the tests rely on.
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return image;
	}

	/** Picks image in the gallery for element id and takes the preview's OK; gives the thumb's path. */
	private static String pick(HSBrowser app, String id, File image) {
		IntentForResult gallery = choose(app, id, 1);
		// The gallery is started with request code 0; the camera test expects 1.
		assertEquals(0, gallery.requestCode);
		// Returns the picked file's uri as the gallery would, which makes the app start the
		// preview.
		shadowOf(app).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(image)));
		IntentForResult shown = shadowOf(app).getNextStartedActivityForResult();
		PhotoPreviewActivity preview = preview(shown);
		// Waits until the preview's image view holds a drawable, so the click that follows
		// confirms a shown picture.
		waitFor(() -> ((ImageView) preview.findViewById(199)).getDrawable() != null);
		preview.findViewById(2002).performClick();
		waitFor(preview::isFinishing);
		// The window draws once more as the progress dialog leaves it; native graphics, as a
		// device, refuse a recycled bitmap.
		preview.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800,
				Bitmap.Config.ARGB_8888)));
		// The preview's own result code and intent are handed back to the app under the preview's
		// start intent.
		Intent result = shadowOf(preview).getResultIntent();
		shadowOf(app).receiveResult(shown.intent, shadowOf(preview).getResultCode(), result);
		return result.getStringExtra("progresspath");
	}

	/** The photo element id shows, after its view is detached and attached again (scrolled out and in). */
	private static Bitmap shownAfterReattach(String id) {
		ImageView view = (ImageView) page().getElementById(id).getView();
		ViewGroup parent = (ViewGroup) view.getParent();
		// Removed and put back at the same index, so the layout stays as it was apart from the
		// detach.
		int at = parent.indexOfChild(view);
		parent.removeViewAt(at);
		parent.addView(view, at);
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertFalse(shown.isRecycled());
		return shown;
	}

	/**
	 * headphoto: a gallery pick goes through the preview's OK; the compressed file's bytes land in
	 * the value (hex), onfinish runs, and the photo still shows after a detach.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void galleryPickThroughPreviewFillsTheValueAndRunsOnfinish() throws Exception {
		HSBrowser app = launchPage();
		File image = png(40, 30);
		String thumb = pick(app, "h", image);
		// The compressed file keeps the source name with 'thumb_' in front.
		assertEquals("thumb_" + image.getName(), new File(thumb).getName());
		waitFor(() -> "1".equals(value("done")));
		// The element's value is the thumb file's bytes written as hex.
		assertArrayEquals(Files.readAllBytes(new File(thumb).toPath()), Base64.hex2byte(value("h")));
		shownAfterReattach("h");
	}

	/**
	 * photoalbum: a camera shot turned by its EXIF and dropped at the preview leaves no turn for
	 * the gallery pick that follows, whose photo still shows after a detach. A disabled album that
	 * has a photo offers no choice.
	 */
	@Test
	public void galleryPickAfterADroppedTurnedShotIsNotTurned() throws Exception {
		// Mounted storage lets the camera path give an output file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HSBrowser app = launchPage();
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		page().getElementById("d").getView().performClick();
		// The latest dialog is unchanged, so tapping the disabled album that already has a photo
		// opened no chooser.
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

		IntentForResult camera = choose(app, "a", 0);
		// The chooser intent wraps the capture intent, whose EXTRA_OUTPUT uri is where the shot
		// must be written.
		Intent capture = camera.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(output.getPath()).toPath(), Base64.hex2byte(TURNED));
		shadowOf(app).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult shot = shadowOf(app).getNextStartedActivityForResult();
		// Cancelling the preview drops the turned shot; the gallery pick after it must not carry
		// its turn.
		shadowOf(app).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);

		pick(app, "a", png(40, 30));
		waitFor(() -> value("a") != null);
		Bitmap shown = shownAfterReattach("a");
		// The 40x30 pick stays wider than tall, so no 90 degree turn was applied.
		assertTrue(shown.getWidth() > shown.getHeight());
	}

	/** OK on a file that is no image, tapped before its preview shows, returns no picture. */
	@Test
	public void okOnAFileThatIsNoImageReturnsNoPicture() throws Exception {
		// Makes bytes that are no image decode to null.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		File file = File.createTempFile("phototest", ".jpg");
		file.deleteOnExit();
		Files.write(file.toPath(), "not an image".getBytes());
		// Built without window focus, so OK is tapped before the preview has shown anything.
		PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class,
				new Intent().putExtra("imgpath", file.getPath())).setup().get();
		preview.findViewById(2002).performClick();
		waitFor(preview::isFinishing);
		// Nothing valid was decoded, so the preview finishes with RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(preview).getResultCode());
	}

	/** photoalbum: the camera writes a file that is no image; the preview says so and closes. */
	@Test
	public void cameraFileThatIsNoImageGivesTheFormatErrorToast() throws Exception {
		// As on a device: storage is mounted, and bytes that are no image decode to null.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		HSBrowser app = launchPage();
		IntentForResult camera = choose(app, "a", 0);
		// The camera choice starts with request code 1, next to the gallery's 0.
		assertEquals(1, camera.requestCode);
		Intent capture = camera.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(output.getPath()).toPath(), "not an image".getBytes());
		shadowOf(app).receiveResult(camera.intent, Activity.RESULT_OK, null);
		PhotoPreviewActivity preview = preview(shadowOf(app).getNextStartedActivityForResult());
		// The preview shows the format error toast for the undecodable camera file and then
		// finishes on its own.
		waitFor(() -> "图片格式错误！".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(preview::isFinishing);
	}
}
