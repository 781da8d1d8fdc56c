package com.wellebex.mobile.render;

import com.wellebex.mobile.css.CSSProperties;
import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.tool.ActivityStore;
import com.wellebex.mobile.tool.BackgroundUtils;

import java.net.URI;
import java.util.Arrays;

/**
 * The look of one element, converted from its CSS properties (style sheet matches and inline
 * style). Pixel lengths are design-space values scaled by ActivityStore.RADIO_X (horizontal) and
 * RADIO_Y (vertical); percentages stay as they are; font sizes are sp and stay unscaled. color,
 * font and text-align are inherited from the parent element when the element sets none.
 */
public class RenderState {
	/** Text size used when a font style is set but no size is set or inherited. */
	private static final int DEFAULT_FONT_SIZE = 14;

	private static final String[] SIDES = { "top", "right", "bottom", "left" };

	private int visibility = 1;
	private Length width;
	private Length height;
	private Font font;
	private HexColor color;
	private Background background;
	private Background9 background9;
	private final Insets padding;
	private final Insets margin;
	private final Border border = new Border();
	private float[][] borderRadius;
	private Shadow boxShadow;
	private int align;
	private int valign;
	private int textAlign;

	public RenderState(Element element) {
		CSSProperties p = element.getCSSProperties();
		if (p == null) {
			p = new CSSProperties();
		}
		Element parent = element.getParentElement();
		RenderState inherited = parent == null ? null : parent.getRenderState();

		if ("none".equals(p.getPropertyValue("display"))
				|| "hidden".equals(p.getPropertyValue("visibility"))) {
			visibility = 0;
		}
		width = length(p.getPropertyValue("width"), ActivityStore.RADIO_X);
		height = length(p.getPropertyValue("height"), ActivityStore.RADIO_Y);

		color = BackgroundUtils.getBackgroundColor(p.getPropertyValue("color"));
		textAlign = position(p.getPropertyValue("text-align"), "left", "right");
		align = position(p.getPropertyValue("align"), "left", "right");
		String v = p.getPropertyValue("valign");
		valign = position(v != null ? v : p.getPropertyValue("vertical-align"), "top", "bottom");
		if (inherited != null) {
			if (color == null) {
				color = inherited.color;
			}
			if (textAlign == -1) {
				textAlign = inherited.textAlign;
			}
		}
		font = font(p, inherited == null ? null : inherited.font);

		padding = insets(boxSides(p, "padding", ""));
		margin = insets(boxSides(p, "margin", ""));
		readBorder(p);
		readShadow(p.getPropertyValue("box-shadow"));
		String radius = p.getPropertyValue("border-radius");
		String[] r = sides(radius);
		if (r[0] != null) {
			// "a b / c d": horizontal radii before the slash, vertical ones after it.
			int slash = radius.indexOf('/');
			String[] ry = slash < 0 ? r : sides(radius.substring(slash + 1));
			String[] rx = slash < 0 ? r : sides(radius.substring(0, slash));
			borderRadius = new float[4][];
			for (int i = 0; i < 4; i++) {
				borderRadius[i] = new float[] { number(rx[i]) * ActivityStore.RADIO_X,
						number(ry[i]) * ActivityStore.RADIO_Y };
			}
		}

		boolean canLoad = element.ownerDocument != null
				&& element.ownerDocument.getRendererContext() != null;
		readBackground(p, element, canLoad);
		String bg9 = p.getPropertyValue("background9");
		URI uri = bg9 == null ? null : url(words(bg9)[0]);
		if (uri != null) {
			// "url(x) top right bottom left": the slice guides of the nine-slice image.
			background9 = new Background9();
			background9.insets = insets(sides(bg9.substring(bg9.indexOf(')') + 1)));
			if (canLoad) {
				element.ownerDocument.getRendererContext().loadBakcground9Image(uri, element,
						background9);
			}
		}
	}

	/** Font from font-size, font-weight and font-style over the inherited font. */
	private static Font font(CSSProperties p, Font inherited) {
		String size = p.getPropertyValue("font-size");
		String weight = p.getPropertyValue("font-weight");
		String style = p.getPropertyValue("font-style");
		if (size == null && weight == null && style == null) {
			return inherited;
		}
		int fontSize = size != null ? Math.round(number(size))
				: inherited != null ? inherited.fontSize : DEFAULT_FONT_SIZE;
		int fontStyle = inherited != null ? inherited.fontStyle : Font.NORMAL;
		if (weight != null) {
			fontStyle = "bold".equals(weight) || number(weight) >= 600 ? Font.BOLD : Font.NORMAL;
		}
		if ("italic".equals(style)) {
			fontStyle = Font.ITALIC;
		}
		return new Font(fontSize, fontStyle);
	}

	/** border, border-{side} (width, style, colour), then border-width, border-{side}-width, border-color. */
	private void readBorder(CSSProperties p) {
		String[] widths = new String[4];
		for (int i = -1; i < 4; i++) {
			String value = p.getPropertyValue(i < 0 ? "border" : "border-" + SIDES[i]);
			if (value == null) {
				continue;
			}
			for (String token : words(value)) {
				if (token.startsWith("#")) {
					border.color = BackgroundUtils.getBackgroundColor(token);
				} else if (isNumber(token)) {
					if (i < 0) {
						Arrays.fill(widths, token);
					} else {
						widths[i] = token;
					}
				}
			}
		}
		String[] w = boxSides(p, "border", "-width");
		for (int i = 0; i < 4; i++) {
			if (w[i] != null) {
				widths[i] = w[i];
			}
		}
		border.insets = insets(widths);
		String c = p.getPropertyValue("border-color");
		if (c != null) {
			border.color = BackgroundUtils.getBackgroundColor(c);
		}
	}

	/** box-shadow "x y [blur] [colour]"; "none" or fewer than two lengths gives no shadow. */
	private void readShadow(String value) {
		if (value == null) {
			return;
		}
		float[] n = new float[3];
		int count = 0;
		int shadowColor = HexColor.BLACK.getRGB();
		for (String token : words(value)) {
			if (token.startsWith("#")) {
				HexColor c = BackgroundUtils.getBackgroundColor(token);
				if (c != null) {
					shadowColor = c.getRGB();
				}
			} else if (isNumber(token) && count < 3) {
				n[count++] = number(token);
			}
		}
		if (count >= 2) {
			boxShadow = new Shadow(n[0] * ActivityStore.RADIO_X, n[1] * ActivityStore.RADIO_Y,
					n[2] * ActivityStore.RADIO_X, shadowColor);
		}
	}

	/**
	 * background-color, background-image: url(...), background-repeat and the background shorthand
	 * (longhands win). An image load is started through BackgroundUtils.
	 */
	private void readBackground(CSSProperties p, Element element, boolean canLoad) {
		String c = p.getPropertyValue("background-color");
		String image = p.getPropertyValue("background-image");
		String repeat = p.getPropertyValue("background-repeat");
		String shorthand = p.getPropertyValue("background");
		if (shorthand != null) {
			for (String token : words(shorthand)) {
				if (token.startsWith("url(")) {
					image = image == null ? token : image;
				} else if (token.startsWith("#")) {
					c = c == null ? token : c;
				} else if (token.contains("repeat")) {
					repeat = repeat == null ? token : repeat;
				}
			}
		}
		HexColor backgroundColor = BackgroundUtils.getBackgroundColor(c);
		URI uri = url(image);
		if (backgroundColor != null || uri != null) {
			background = new Background();
			background.backgroundColor = backgroundColor;
			background.backgroundImage = uri;
			background.repeat = BackgroundUtils.getBackgroundRepeat(repeat);
			if (canLoad) {
				BackgroundUtils.getBackground(element, background);
			}
		}
	}

	/** prefix+suffix (1 to 4 values in CSS order), then prefix-{side}+suffix; as top, right, bottom, left. */
	private static String[] boxSides(CSSProperties p, String prefix, String suffix) {
		String[] v = sides(p.getPropertyValue(prefix + suffix));
		for (int i = 0; i < 4; i++) {
			String side = p.getPropertyValue(prefix + "-" + SIDES[i] + suffix);
			if (side != null) {
				v[i] = side;
			}
		}
		return v;
	}

	/** Expands 1 to 4 CSS values to top, right, bottom, left (or TL, TR, BR, BL corners). */
	private static String[] sides(String value) {
		if (value == null || value.trim().length() == 0) {
			return new String[4];
		}
		String[] w = words(value);
		String top = w[0];
		String right = w.length > 1 ? w[1] : top;
		String bottom = w.length > 2 ? w[2] : top;
		String left = w.length > 3 ? w[3] : right;
		return new String[] { top, right, bottom, left };
	}

	/** Scaled pixel insets from top, right, bottom, left values (null is 0). */
	private static Insets insets(String[] v) {
		return new Insets(Math.round(number(v[3]) * ActivityStore.RADIO_X),
				Math.round(number(v[0]) * ActivityStore.RADIO_Y),
				Math.round(number(v[1]) * ActivityStore.RADIO_X),
				Math.round(number(v[2]) * ActivityStore.RADIO_Y));
	}

	/** "N%" as a percentage, "N" or "Npx" as scaled pixels; "auto" or null gives null. */
	private static Length length(String value, float ratio) {
		if (value == null || !isNumber(value.trim())) {
			return null;
		}
		value = value.trim();
		if (value.endsWith("%")) {
			return new Length(Math.round(number(value)) + "%");
		}
		return new Length(String.valueOf(Math.round(number(value) * ratio)));
	}

	/** 0 for start, 1 for center or middle, 2 for end, -1 when unset or unknown. */
	private static int position(String value, String start, String end) {
		if (value == null) {
			return -1;
		}
		value = value.trim();
		return value.equals(start) ? 0 : value.equals("center") || value.equals("middle") ? 1
				: value.equals(end) ? 2 : -1;
	}

	/** The URI of a url(...) value, quotes removed; null for any other value. */
	private static URI url(String value) {
		if (value == null || !value.trim().startsWith("url(")) {
			return null;
		}
		String s = value.trim().replace("\"", "").replace("'", "");
		return BackgroundUtils.getBackgroundImage(s.substring(0, s.indexOf(')') + 1));
	}

	private static String[] words(String value) {
		return value.trim().split("\\s+");
	}

	private static boolean isNumber(String token) {
		return token.length() > 0 && (Character.isDigit(token.charAt(0))
				|| (token.length() > 1 && ".-".indexOf(token.charAt(0)) >= 0
						&& Character.isDigit(token.charAt(1))));
	}

	/** The leading number of a value such as "12px"; 0 for null or no number. */
	private static float number(String value) {
		if (value == null) {
			return 0;
		}
		value = value.trim();
		int end = 0;
		while (end < value.length() && "+-.0123456789".indexOf(value.charAt(end)) >= 0) {
			end++;
		}
		try {
			return Float.parseFloat(value.substring(0, end));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 1 visible; 0 for display: none or visibility: hidden. */
	public int getVisibility() {
		return visibility;
	}

	/** null when auto. */
	public Length getWidth() {
		return width;
	}

	/** null when auto. */
	public Length getHeight() {
		return height;
	}

	public Font getFont() {
		return font;
	}

	public HexColor getColor() {
		return color;
	}

	/** The object the image loader fills in; null when no colour or image is set. */
	public Background getBackground() {
		return background;
	}

	public Background9 getBackground9() {
		return background9;
	}

	/** A new object on every call: callers change it. */
	public Insets getPaddingInsets() {
		return new Insets(padding.left, padding.top, padding.right, padding.bottom);
	}

	public Insets getMarginInsets() {
		return margin;
	}

	/** Never null; zero widths when no border is set. */
	public Border getBorder() {
		return border;
	}

	/** {rx, ry} of the top-left, top-right, bottom-right and bottom-left corners; null when square. */
	public float[][] getBorderRadius() {
		return borderRadius;
	}

	public Shadow getBoxShadow() {
		return boxShadow;
	}

	/** -1 unset, 0 left, 1 center, 2 right. */
	public int getAlign() {
		return align;
	}

	/** -1 unset, 0 top, 1 middle, 2 bottom. */
	public int getVAlign() {
		return valign;
	}

	/** -1 unset, 0 left, 1 center, 2 right. */
	public int getTextAlign() {
		return textAlign;
	}

	/**
	 * Kept for the components, which call it after copying the values. It frees nothing: a parent's
	 * state is read again by its children's onMeasure, and the loaders keep filling the backgrounds.
	 */
	public void release() {
	}
}
