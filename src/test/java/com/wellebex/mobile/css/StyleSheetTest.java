/*
 * Checks how parsed CSS sheets style HSML elements. useSheet parses CSS, stores its rule tables in
 * CommonStyleSheet's static cache under a URI and marks that URI as the sheet in use. page then
 * parses HSML into a StyledDocument whose elements take their render state from the sheet in use.
 * The cache, the used-sheet URI, ActivityStore's scale and css path, and Base.activity are all
 * static, so resetScale restores them after each test. The tests cover selector kinds with state
 * pseudo-classes, inline styles, switching the sheet in use, and a saved skin path replacing a
 * page's own sheet.
 */
package com.wellebex.mobile.css;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.dom.StyledDocument;
import com.wellebex.mobile.parser.CSSParser;
import com.wellebex.mobile.parser.DefaultCSSParserHandler;
import com.wellebex.mobile.parser.DefaultParserHandler;
import com.wellebex.mobile.parser.Parser;
import com.wellebex.mobile.render.Length;
import com.wellebex.mobile.render.RenderState;
import com.wellebex.mobile.tool.ActivityStore;

import android.os.Handler;
import android.os.Looper;

import com.wellebex.mobile.hsbrowser.Base;
import com.wellebex.mobile.hsbrowser.HSBrowser;
import com.wellebex.mobile.hsbrowser.HSRendererContext;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StyleSheetTest {

	/**
	 * Resets static state so the next test does not see doubled lengths, a saved skin path or a
	 * leftover activity.
	 */
	@After
	public void resetScale() {
		ActivityStore.RADIO_X = 1;
		ActivityStore.csspath = null;
		Base.activity = null;
	}

	/** Parses css as HSRendererContext does, caches it under uri and makes it the used skin. */
	private static URI useSheet(String uri, String css) throws Exception {
		DefaultCSSParserHandler handler = new DefaultCSSParserHandler();
		CSSParser parser = new CSSParser(css);
		parser.whiteignore = true;
		parser.setParserHandler(handler);
		parser.parse();
		URI storeUri = new URI(uri);
		// Cached by URI with its plain rules, nested rules and sorted selectors; setUsedStyledPath
		// then makes it the sheet that elements consult, while earlier sheets stay cached.
		CommonStyleSheet.addStyleSheet(storeUri, handler.styleSheet, handler.neststyleSheet,
				handler.sortSelector);
		CommonStyleSheet.setUsedStyledPath(storeUri);
		return storeUri;
	}

	private static StyledDocument page(String hsml) throws Exception {
		// With a null renderer context no sheet is loaded during parsing, so elements use only the
		// sheet already marked in use.
		StyledDocument doc = new StyledDocument(null);
		Parser parser = new Parser(hsml);
		parser.whiteignore = true;
		parser.setParserHandler(new DefaultParserHandler(doc));
		parser.parse();
		return doc;
	}

	@Test
	public void matchesEachSelectorKindWithStatesOnTop() throws Exception {
		useSheet("file:///css/kinds.css", "@charset \"utf-8\";\n/* kinds */\n"
				+ "button { color: #123; font-size: 12px }\n"
				+ ".big { font-size: 20 }\n"
				+ "#ok { text-align: center }\n"
				+ "button.big { font-weight: bold }\n"
				+ ".menu { color: #abc }\n"
				+ ".menu button { padding: 4px 8px }\n"
				+ ".menu button:hover { background: #f00 url(file:///img/a@2x.png) repeat-x }\n"
				+ ".big:hover { color: #0f0 }\n"
				+ "button:focus, label:focus { align: right }\n"
				+ "#ok:disabled { visibility: hidden }");
		// With RADIO_X at 2, the horizontal padding 8px is asserted as 16 while the vertical 4px
		// stays 4, and font sizes stay unscaled.
		ActivityStore.RADIO_X = 2;
		StyledDocument doc = page("<hsml><body><div class=\"menu\"><label id=\"l\">x</label>"
				+ "<button id=\"ok\" class=\"x  big\">A</button></div>"
				+ "<button id=\"plain\">B</button></body></hsml>");
		// ok has classes x and big, separated by two spaces, and sits inside div.menu, so the tag,
		// class, id, compound and descendant rules all reach it.
		Element ok = doc.getElementById("ok");

		RenderState s = ok.getRenderState();
		// The three-digit #123 expands each digit and gets full alpha: 0xff112233.
		assertEquals(0xff112233, s.getColor().getRGB());
		// .big's 20 overrides button's 12px, and button.big makes fontStyle 1 (bold); #ok's center
		// gives textAlign 1.
		assertEquals(20, s.getFont().fontSize);
		assertEquals(1, s.getFont().fontStyle);
		assertEquals(1, s.getTextAlign());
		assertEquals(16, s.getPaddingInsets().left);
		assertEquals(4, s.getPaddingInsets().top);
		// Until the state flags are set, the :hover, :focus and :disabled rules add nothing: no
		// background, align -1, visibility 1.
		assertNull(s.getBackground());
		assertEquals(-1, s.getAlign());
		assertEquals(1, s.getVisibility());

		ok.hover = true;
		ok.focus = true;
		ok.disable = true;
		// The flags take effect only after refreshRenderState recomputes the state, and the state
		// rules are layered over the plain ones.
		ok.refreshRenderState();
		s = ok.getRenderState();
		// .big:hover's #0f0 overrides button's #123; the background shorthand yields #f00, the
		// image URL and repeat-x as repeat 2.
		assertEquals(0xff00ff00, s.getColor().getRGB());
		assertEquals(0xffff0000, s.getBackground().backgroundColor.getRGB());
		assertEquals("file:///img/a@2x.png", s.getBackground().backgroundImage.toString());
		assertEquals(2, s.getBackground().repeat);
		// align:right gives 2 and visibility:hidden gives 0.
		assertEquals(2, s.getAlign());
		assertEquals(0, s.getVisibility());

		// plain has no class and is outside .menu, so it gets only the button rule: no padding,
		// 12px, fontStyle 0.
		RenderState plain = doc.getElementById("plain").getRenderState();
		assertEquals(0, plain.getPaddingInsets().left);
		assertEquals(12, plain.getFont().fontSize);
		assertEquals(0, plain.getFont().fontStyle);
		// label has no rule of its own: the colour comes from div.menu.
		assertEquals(0xffaabbcc, doc.getElementById("l").getRenderState().getColor().getRGB());
	}

	@Test
	public void inlineStyleWinsOverSheetWithAlphaColourAndPercentLength() throws Exception {
		useSheet("file:///css/inline.css", "button { color: #123; width: 100px; height: 30px }");
		StyledDocument doc = page("<hsml><button id=\"b\" style=\"color:#80ff0000; width: 50%;"
				+ "height:auto; background-image:url('http://127.0.0.1/a.png')\">A</button></hsml>");
		RenderState s = doc.getElementById("b").getRenderState();
		// An eight-digit colour is read with the alpha first, so #80ff0000 gives 0x80ff0000;
		// inline values win over the sheet's #123 and 100px.
		assertEquals(0x80ff0000, s.getColor().getRGB());
		assertEquals(Length.PERCENT, s.getWidth().lengthType);
		assertEquals(50, s.getWidth().value);
		// height:auto leaves no height, overriding the sheet's 30px, and 50% becomes a percent
		// length with value 50.
		assertNull(s.getHeight());
		assertEquals("http://127.0.0.1/a.png", s.getBackground().backgroundImage.toString());
	}

	@Test
	public void skinSwitchRestylesFromTheUsedSheet() throws Exception {
		URI red = useSheet("file:///css/red.css", "button { color: #f00 }");
		StyledDocument doc = page("<hsml><button id=\"b\">A</button></hsml>");
		Element b = doc.getElementById("b");
		assertEquals(0xffff0000, b.getRenderState().getColor().getRGB());

		URI blue = useSheet("file:///css/blue.css", "button { color: #00f }");
		// Marking the blue sheet in use keeps the red one cached; updataAllViews then restyles the
		// already parsed button from the blue sheet.
		assertTrue(CommonStyleSheet.containsStyleSheet(red));
		assertEquals(blue, CommonStyleSheet.styleUri);
		doc.updataAllViews();
		assertEquals(0xff0000ff, b.getRenderState().getColor().getRGB());
	}

	@Test
	public void skinSavedBySetcssReplacesThePageSheetAtLoad() throws Exception {
		// HSRendererContext is given an activity, and loadStyleSheet is overridden to record each
		// URI in order instead of loading it.
		Base.activity = Robolectric.buildActivity(HSBrowser.class).get();
		final List<URI> loaded = new ArrayList<URI>();
		HSRendererContext context = new HSRendererContext(null, null, RuntimeEnvironment.getApplication(),
				new Handler(Looper.getMainLooper())) {
			@Override
			public void loadStyleSheet(URI styleSheetUri, Element element) {
				loaded.add(styleSheetUri);
			}
		};
		Parser parser = new Parser("<hsml><style src=\"page.css\"/><body/></hsml>");
		parser.whiteignore = true;
		// The string "null" counts as no saved skin, so the first parse loads the page's own
		// page.css.
		ActivityStore.csspath = "null";
		parser.setParserHandler(new DefaultParserHandler(new StyledDocument(context)));
		parser.parse();
		// A saved skin path is loaded in place of the page's style src, which the second recorded
		// URI shows.
		ActivityStore.csspath = "http://127.0.0.1/skin/blue.css";
		parser = new Parser("<hsml><style src=\"page.css\"/><body/></hsml>");
		parser.whiteignore = true;
		parser.setParserHandler(new DefaultParserHandler(new StyledDocument(context)));
		parser.parse();
		assertEquals(URI.create("page.css"), loaded.get(0));
		assertEquals(URI.create("http://127.0.0.1/skin/blue.css"), loaded.get(1));
	}
}
