/*
 * Parses HSML text into a StyledDocument with Parser and DefaultParserHandler, then checks the
 * tree, the flat node list, entity handling and raw script text. parse() wires one parser to one
 * document with whitespace-only text ignored. The second test shows that a failing parse throws
 * while keeping the nodes read so far in the document.
 */
package com.wellebex.mobile.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.dom.Node;
import com.wellebex.mobile.dom.ScriptElement;
import com.wellebex.mobile.dom.StyledDocument;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {

	/**
	 * With whiteignore on, the newlines and spaces between tags make no text nodes, which is why
	 * the expected order below has only two '#text' entries.
	 */
	private static StyledDocument parse(String text) throws Exception {
		StyledDocument doc = new StyledDocument(null);
		Parser parser = new Parser(text);
		parser.whiteignore = true;
		parser.setParserHandler(new DefaultParserHandler(doc));
		parser.parse();
		return doc;
	}

	@Test
	public void buildsTreeAndFlatListWithRawScriptText() throws Exception {
		// Raw '<', '&', quotes and nested ifs inside an attribute must come back unchanged from
		// getAttribute.
		String onclick = "if(getValue('a')<'5',alert('x\\'s < &'),goto(p.hsml?a=1&b=2)); if(x==y,a(),b())";
		StyledDocument doc = parse("<?xml version=\"1.0\"?>\n<hsml id=\"P\">\n"
				+ " <body><div id=\"d\"><input id=\"i\" onclick=\"" + onclick + "\" title='a &amp; b'/>"
				+ "text &lt;1&gt;</div>\n <!-- note -->\n"
				+ " <script id=\"s\" type=\"text/function\">if(a<b,alert('<x>'),back())</script></body></hsml>");

		ArrayList<Node> nodes = doc.getAllNodes();
		// The XML declaration and the comment add no nodes; the div's text and the script body are
		// the two text nodes.
		String[] order = { "hsml", "body", "div", "input", "#text", "script", "#text" };
		assertEquals(order.length, nodes.size());
		for (int i = 0; i < order.length; i++) {
			assertEquals(order[i], nodes.get(i).nodeName);
		}
		Element hsml = doc.documentElement;
		assertSame(nodes.get(0), hsml);
		assertSame(doc, hsml.parentNode);
		assertNull(hsml.getParentElement());
		Element div = doc.getElementById("d");
		assertEquals(2, div.getChildNodes().size());
		// 6 is every node under hsml at any depth: the 7 in the flat list minus hsml itself.
		assertEquals(6, hsml.getAllChildSize());
		Element input = doc.getElementById("i");
		assertSame(div, input.getParentElement());
		assertEquals(onclick, input.getAttribute("onclick"));
		assertEquals("a & b", input.getAttribute("title"));
		Element text = (Element) div.getChildNodes().get(1);
		// Text nodes are Element objects here, with nodeType 3 as in the DOM.
		assertEquals(3, text.nodeType);
		assertEquals("text <1>", text.nodeValue);
		ScriptElement script = doc.getScriptById("s");
		// The script's body stays raw: '<x>' and 'a<b' are not read as tags.
		assertEquals("if(a<b,alert('<x>'),back())", script.getChildNodes().get(0).nodeValue);
	}

	@Test
	public void unclosedTagThrowsAndKeepsWhatWasRead() throws Exception {
		StyledDocument doc = new StyledDocument(null);
		// The div is never closed, so '</body>' arrives while div is still open.
		Parser parser = new Parser("<hsml cache=\"true\"><body><div id=\"a\"></body></hsml>");
		parser.whiteignore = true;
		parser.setParserHandler(new DefaultParserHandler(doc));
		try {
			parser.parse();
			fail("an unclosed tag must fail the parse");
		} catch (Exception expected) {
			// The error message names the tag left open.
			assertTrue(expected.getMessage().contains("div"));
		}
		// ScrollMenu.createDocument keeps the partly filled document.
		assertEquals("true", doc.documentElement.getAttribute("cache"));
		// hsml, body and div were read before the failure and stay in the document.
		assertEquals(3, doc.getAllNodes().size());
		assertEquals("body", doc.getElementById("a").getParentElement().nodeName);
	}
}
