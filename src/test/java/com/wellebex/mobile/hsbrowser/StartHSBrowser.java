/*
 * Starts the real app under Robolectric against a local page server and reports what it shows.
 * start() serves stubs/site, points the app's first page at the server through the
 * hsbrowser.initpath system property, builds the activity and pumps the main looper with runFor
 * until an HSMLPanel replaces the splash. It then stops the server, prints the visible view tree
 * with print and draws the decor view into target/hsbrowser.png; native graphics mode makes that
 * drawing produce real pixels.
 */
package com.wellebex.mobile.hsbrowser;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.jfm.R;
import com.wellebex.mobile.ui.Component;
import com.wellebex.mobile.ui.HSMLPanel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import pageserver.PageServer;

/**
 * The start command ({@code mvn -B test -Dtest=StartHSBrowser}; the default test run leaves it
 * out): Robolectric hosts the app. Serves stubs/site on 127.0.0.1, port 8082 as
 * res/raw/system.properties names it (any free port when taken), launches HSBrowser with its first
 * page there, runs the main looper until the page replaces the splash, then prints the view tree
 * and writes a screenshot to target/hsbrowser.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHSBrowser {

	@Test
	public void start() throws Exception {
		// The server gets the same key string as the app's resources, so both sides use one key.
		String key = RuntimeEnvironment.getApplication().getString(R.string.wellebex);
		File site = new File("stubs/site");
		PageServer server;
		try {
			// start() throws IOException when port 8082 is taken; port 0 then takes any free port,
			// and getPort() gives the one actually bound.
			server = new PageServer(8082, site, key).start();
		} catch (IOException taken) {
			// The manifest (manipath) then fails, and the app goes on to the first page.
			server = new PageServer(0, site, key).start();
		}
		String first = "http://127.0.0.1:" + server.getPort() + "/p2pBank/T_INDEX.hsml";
		// Set before the activity is built, so it is in place when the app picks its first page.
		System.setProperty("hsbrowser.initpath", first);
		System.out.println("HSBrowser on " + first);

		// setup() takes the activity through create, start and resume, the way a launch does.
		HSBrowser activity = Robolectric.buildActivity(HSBrowser.class).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		long end = System.currentTimeMillis() + 30000;
		// The splash is the content's first child until the page lands; the loop polls every 100
		// ms of runFor and gives up 30 s of wall time after start.
		while (!(content.getChildAt(0) instanceof HSMLPanel)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no page after 30 s; the splash is still up");
			}
			runFor(100);
		}
		// The page's images come after it.
		runFor(1000);
		// Stopped only after the extra second, so late image fetches still find the server.
		server.stop();

		View decor = activity.getWindow().getDecorView();
		print(decor, "");
		// The bitmap matches the decor view's laid-out size; a 0 width or height from an unlaid
		// window would make createBitmap throw.
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		File png = new File("target/hsbrowser.png");
		try (OutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot " + png.getAbsolutePath() + " (" + shot.getWidth() + "x"
				+ shot.getHeight() + ")");
	}

	/** Runs the main looper and lets the app's threads work for about ms milliseconds. */
	private static void runFor(long ms) throws InterruptedException {
		// Each 20 ms step moves the looper's clock forward and also sleeps for real, so background
		// threads keep pace; ms = 1000 gives 50 steps, about 1 s of both.
		for (long t = 0; t < ms; t += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** One line a visible view: HSML tag (- for none), view class, size, text or hint. */
	private static void print(View v, String indent) {
		// An invisible view is skipped with its whole subtree, so hidden branches print nothing.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only Component views carry an HSML element; other views print '-' in its place.
		Element e = v instanceof Component ? ((Component) v).getBindedElement() : null;
		StringBuilder line = new StringBuilder(indent)
				.append(e == null ? "-" : "<" + e.getTagName() + ">").append(' ')
				.append(v.getClass().getSimpleName()).append(' ')
				.append(v.getWidth()).append('x').append(v.getHeight());
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// Text wins over hint; a TextView with neither adds nothing, giving a line such as '
			// <button> Button 200x40'.
			if (t.getText().length() > 0) {
				line.append(" \"").append(t.getText()).append('"');
			} else if (t.getHint() != null) {
				line.append(" hint \"").append(t.getHint()).append('"');
			}
		}
		System.out.println(line);
		if (v instanceof ViewGroup) {
			// Each level of nesting adds two spaces to the indent.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
