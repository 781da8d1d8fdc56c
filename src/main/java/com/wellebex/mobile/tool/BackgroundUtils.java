/*
 * Reads background values: a color through HexColor, an image URI unwrapped from a url(...) form,
 * and a repeat mode code. It can also start loading the image for an element. Any value that
 * cannot be parsed yields null, or for the repeat mode the code 1.
 */
package com.wellebex.mobile.tool;

import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.render.Background;
import com.wellebex.mobile.render.HexColor;

import java.net.URI;

public class BackgroundUtils {
	public static HexColor getBackgroundColor(String string) {
		HexColor color = null;
		if (string != null) {
			try {
				color = HexColor.decode(string);
			} catch (NumberFormatException e) {
				;
			} catch (IllegalArgumentException e) {
			}
		}
		return color;
		
	}
	
	
	public static URI getBackgroundImage(String string) {
		URI uri = null;
		if(string != null && string.length() > 4){
		try {
		 // Drops the first four characters and the last one, so "url(a.png)" becomes a.png. Input
		 // of four characters or fewer, or an invalid URI, gives null.
		 uri	= new URI(string.substring(4, string.length()-1));
		} catch (Exception e) {
		}
		}
		return uri;
		
	}
	
	// 0 = repeat, 1 = no repeat (default), 2 = repeat-x, 3 = repeat-y
	public static int getBackgroundRepeat(String 	string) {
		int repeat = 1;
		if ("repeat".equals(string)) {
			repeat = 0;
		} else if ("repeat-x".equals(string)) {
			repeat = 2;
		} else if ("repeat-y".equals(string)) {
			repeat = 3;
		}
		return repeat;
		
	}
	
	/**
	 * Returns the same Background object it was given. The image load starts through the
	 * document's renderer context, and only when an image URI is set.
	 */
	public static Background getBackground(Element element, Background background){
		if(background.backgroundImage != null)
		element.ownerDocument.getRendererContext().loadBakcgroundImage(background.backgroundImage, element, background);
		return background;
	}

}
