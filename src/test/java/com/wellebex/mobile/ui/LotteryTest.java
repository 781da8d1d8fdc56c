/*
 * Launches the app on a generated site whose page holds several lottery embeds and drives them
 * with startlottery and stoplottery scripts. site writes the page, its stylesheet and the answer
 * files, and launch opens the page. Each onresult writes the embed's id into the hidden done
 * field, so waiting on value("done") tells when a draw has ended. Answer files end in the result
 * text the embed stores in its result attribute, and answer rewrites one between rounds. tearDown
 * destroys both choujiang views before stopping the app.
 */
package com.wellebex.mobile.ui;

import static com.wellebex.mobile.hsbrowser.LaunchedApp.launch;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.page;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.run;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.site;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.value;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.wellebex.mobile.hsbrowser.LaunchedApp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lottery embeds draw from the page server's lottery answers, in the running app. */
@RunWith(RobolectricTestRunner.class)
public class LotteryTest {

	/**
	 * Root of the generated site; answer writes into it to change what the next draw is answered.
	 */
	private File site;

	/**
	 * Both choujiang views, kept so tearDown can end their spin threads.
	 */
	private Choujiang[] wheels;

	@Before
	public void setUp() throws Exception {
		site = site("lotterytest/draw.hsml", "<hsml><style src=\"draw.css\"/><body>"
				+ "<embed id=\"cj\" classid=\"choujiang\" url=\"lottery.hsml?kind=wheel\" disable=\"true\""
				+ " timeout=\"1\" onresult=\"setValue('done','cj')\"><param angle=\"[-1,361]\"/></embed>"
				+ "<embed id=\"slot\" classid=\"slotmachine\" url=\"lottery.hsml?kind=slot\" value=\"0|0|0\""
				+ " onresult=\"setValue('done','slot')\"/>"
				+ "<embed id=\"coins\" classid=\"shakemoney\" url=\"lottery.hsml?kind=shake\" value=\"0\"/>"
				+ "<embed id=\"cj2\" classid=\"choujiang\" url=\"zero.hsml\" timeout=\"60\""
				+ " onresult=\"setValue('done','cj2')\"><param angle=\"[-1,361]\"/></embed>"
				+ "<embed id=\"wheel\" classid=\"turntable\" url=\"wheel.hsml\" value=\"0\" speed=\"6\""
				+ " timeout=\"2\" onresult=\"setValue('done','wheel')\"/>"
				+ "<embed id=\"slot2\" classid=\"slotmachine\" url=\"slot.hsml\" value=\"0\""
				+ " onresult=\"setValue('done','slot2')\"><param image=\"img/f_add.png\"/>"
				+ "<param image=\"img/ic_back@2x.png\"/></embed>"
				+ "<embed id=\"coins2\" classid=\"shakemoney\" value=\"0\" onresult=\"setValue('done','coins2')\"/>"
				+ "<hidden id=\"done\"/></body></hsml>",
				"lotterytest/draw.css", "embed { width: 200px; height: 200px; }",
				"lotterytest/zero.hsml", "0=0=zero", "lotterytest/wheel.hsml", "3=3=three",
				"lotterytest/slot.hsml", "1=1=win");
		launch(site, "lotterytest/draw.hsml");
		// Taken right after launch, once the page is rendered, and held for tearDown.
		wheels = new Choujiang[] { (Choujiang) page().getElementById("cj").getView(),
				(Choujiang) page().getElementById("cj2").getView() };
	}

	@After
	public void tearDown() throws Exception {
		// The choujiang spin threads outlive the page otherwise.
		for (Choujiang wheel : wheels) {
			wheel.destoryComponent();
		}
		LaunchedApp.stop();
	}

	private void answer(String path, String text) throws Exception {
		// Overwrites a file under the site's lotterytest folder, so the next draw's request gets
		// the new answer.
		Files.write(new File(site, "lotterytest/" + path).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** The width of the image that the slot machine's first wheel shows. */
	private static int shownWidth(String id) {
		// The slot machine's first child is its first wheel, and that wheel's first child is the
		// image it shows.
		ViewGroup wheel = (ViewGroup) ((ViewGroup) page().getElementById(id).getView()).getChildAt(0);
		return ((BitmapDrawable) ((ImageView) wheel.getChildAt(0)).getDrawable()).getBitmap().getWidth();
	}

	private static String attribute(String id, String name) {
		return page().getElementById(id).getAttribute(name);
	}

	/** choujiang and slotmachine stop on the server's answer and run onresult. */
	@Test
	public void choujiangAndSlotmachineStopOnTheServersAnswerAndRunOnresult() throws Exception {
		run("startlottery('cj')");
		waitFor(() -> "cj".equals(value("done")));
		// result holds the prize label the wheel stopped on; the failure message is the actual
		// result.
		assertTrue(attribute("cj", "result"), attribute("cj", "result").matches("prize [1-6]"));

		run("startlottery('slot')");
		// A result attribute means the answer is in, so stoplottery stops on it rather than before
		// it.
		waitFor(() -> attribute("slot", "result") != null);
		run("stoplottery('slot')");
		waitFor(() -> "slot".equals(value("done")));
		assertTrue(value("slot"), value("slot").matches("[0-3]\\|[0-3]\\|[0-3]"));
		String prize = attribute("slot", "prize");
		assertTrue(prize, prize.matches("[01]"));
		// The result follows the prize: prize 1 gives win and prize 0 gives no prize.
		assertEquals("1".equals(prize) ? "win" : "no prize", attribute("slot", "result"));
	}

	/** shakemoney keeps the answer's prize and result. */
	@Test
	public void shakemoneyStoresTheAnswersPrizeAndResult() throws Exception {
		run("startlottery('coins')");
		waitFor(() -> attribute("coins", "result") != null);
		assertEquals("prize " + attribute("coins", "prize"), attribute("coins", "result"));
	}

	/**
	 * A choujiang spinning from its page's load asked the server at the start, stoplottery slows
	 * it down before its long timeout, and a target of 0 is met.
	 */
	@Test
	public void choujiangStopsWhenToldOnTheAnswerOfItsLoad() throws Exception {
		// cj2 began spinning on load with a timeout of 60, so done would not come in time unless
		// stoplottery slows it; its answer 0=0=zero carries a target of 0.
		run("stoplottery('cj2')");
		waitFor(() -> "cj2".equals(value("done")));
		assertEquals("zero", attribute("cj2", "result"));
	}

	/** A turntable stops on a target near 0 whatever turn its pointer is on. */
	@Test
	public void turntableStopsOnATargetNearZero() throws Exception {
		run("startlottery('wheel')");
		waitFor(() -> "wheel".equals(value("done")));
		// For the second round the wheel sits wherever round one, target 3, left it, and the new
		// target 1 must still be met.
		answer("wheel.hsml", "1=1=one");
		// done is cleared so the wait below sees the second onresult, not the first.
		page().getElementById("done").setAttribute("value", "");
		run("startlottery('wheel')");
		waitFor(() -> "wheel".equals(value("done")));
		assertEquals("one", attribute("wheel", "result"));
	}

	/**
	 * The slot machine shows its params' images, and a round stopped before its answer stops on
	 * the value attribute, not on the last round's answer.
	 */
	@Test
	public void slotmachineRoundStoppedBeforeItsAnswerStopsOnItsValue() throws Exception {
		// Before any draw the first wheel shows the 48-pixel-wide image; after the winning round
		// (answer 1=1=win) it shows the 44-pixel one.
		assertEquals(48, shownWidth("slot2"));
		run("startlottery('slot2')");
		waitFor(() -> attribute("slot2", "result") != null);
		run("stoplottery('slot2')");
		waitFor(() -> "slot2".equals(value("done")));
		assertEquals(44, shownWidth("slot2"));
		// The answer turns to no prize, but the next round is stopped in the same script that
		// starts it, before any answer, so it stops on value 0 and shows the 48-pixel image again.
		answer("slot.hsml", "0=0=no prize");
		page().getElementById("done").setAttribute("value", "");
		run("startlottery('slot2');stoplottery('slot2')");
		waitFor(() -> "slot2".equals(value("done")));
		assertEquals(48, shownWidth("slot2"));
	}

	/**
	 * shakemoney with no url ends the draw with onresult; a restyle posted before the page is left
	 * finds the lottery views unbound.
	 */
	@Test
	public void shakemoneyWithoutUrlRunsOnresultAndRestylesAfterLeavingPass() throws Exception {
		run("startlottery('coins2')");
		waitFor(() -> "coins2".equals(value("done")));
		// Both restyles are requested before the app stops; idling after stop runs them against
		// unbound views, which must not throw.
		page().getElementById("coins").updateView();
		page().getElementById("cj").updateView();
		LaunchedApp.stop();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
