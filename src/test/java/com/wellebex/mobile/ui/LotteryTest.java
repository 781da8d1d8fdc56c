package com.wellebex.mobile.ui;

import static com.wellebex.mobile.hsbrowser.LaunchedApp.launch;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.page;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.run;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.site;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.value;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wellebex.mobile.hsbrowser.LaunchedApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lottery embeds draw from the page server's lottery answers, in the running app. */
@RunWith(RobolectricTestRunner.class)
public class LotteryTest {

	@Before
	public void setUp() throws Exception {
		launch(site("lotterytest/draw.hsml", "<hsml><style src=\"draw.css\"/><body>"
				+ "<embed id=\"cj\" classid=\"choujiang\" url=\"lottery.hsml?kind=wheel\" disable=\"true\""
				+ " timeout=\"1\" onresult=\"setValue('done','cj')\"><param angle=\"[-1,361]\"/></embed>"
				+ "<embed id=\"slot\" classid=\"slotmachine\" url=\"lottery.hsml?kind=slot\" value=\"0|0|0\""
				+ " onresult=\"setValue('done','slot')\"/>"
				+ "<embed id=\"coins\" classid=\"shakemoney\" url=\"lottery.hsml?kind=shake\" value=\"0\"/>"
				+ "<hidden id=\"done\"/></body></hsml>",
				"lotterytest/draw.css", "embed { width: 200px; height: 200px; }"), "lotterytest/draw.hsml");
	}

	@After
	public void tearDown() throws Exception {
		LaunchedApp.stop();
	}

	private static String attribute(String id, String name) {
		return page().getElementById(id).getAttribute(name);
	}

	/** choujiang and slotmachine stop on the server's answer and run onresult. */
	@Test
	public void choujiangAndSlotmachineStopOnTheServersAnswerAndRunOnresult() throws Exception {
		run("startlottery('cj')");
		waitFor(() -> "cj".equals(value("done")));
		assertTrue(attribute("cj", "result"), attribute("cj", "result").matches("prize [1-6]"));

		run("startlottery('slot')");
		waitFor(() -> attribute("slot", "result") != null);
		run("stoplottery('slot')");
		waitFor(() -> "slot".equals(value("done")));
		assertTrue(value("slot"), value("slot").matches("[0-3]\\|[0-3]\\|[0-3]"));
		String prize = attribute("slot", "prize");
		assertTrue(prize, prize.matches("[01]"));
		assertEquals("1".equals(prize) ? "win" : "no prize", attribute("slot", "result"));
	}

	/** shakemoney keeps the answer's prize and result. */
	@Test
	public void shakemoneyStoresTheAnswersPrizeAndResult() throws Exception {
		run("startlottery('coins')");
		waitFor(() -> attribute("coins", "result") != null);
		assertEquals("prize " + attribute("coins", "prize"), attribute("coins", "result"));
	}
}
