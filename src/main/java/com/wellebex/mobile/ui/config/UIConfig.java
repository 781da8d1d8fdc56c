/*
 * Maps tag names to component class names and builds components by reflection through their
 * (Context, Handler) constructor. A single shared instance holds the map, and a static cache keeps
 * loaded classes so each is loaded once. create returns null for an unknown tag or any failure,
 * which tells the caller to build the element another way. Img, the view for img, is nested here
 * and shows an ImageElement's bitmap over a Box.
 */
package com.wellebex.mobile.ui.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wellebex.mobile.dom.ImageElement;
import com.wellebex.mobile.ui.Box;
import com.wellebex.mobile.ui.Component;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates the component for a tag name, as EmbedManager does for embed class ids. The panels ask
 * it first for every element; it knows no tag the panels build themselves (option, input, div,
 * span, hsml, body, iframe, embed), nor item, which gets no view.
 */
public class UIConfig {
	private static UIConfig instance;
	/**
	 * Loaded classes keyed by class name, static and shared by every lookup.
	 */
	private static Map<String, Class<?>> classCache = new HashMap<String, Class<?>>();

	/** Tag name to component class name. */
	private final Map<String, String> classNames = new HashMap<String, String>();

	private Context context;

	/**
	 * One instance; each call hands it the caller's context, which the next components get.
	 */
	public static UIConfig getInstance(Context context) {
		// The context is replaced on every call, so components made by create use the context of
		// the latest getInstance caller.
		if (instance == null) {
			instance = new UIConfig();
		}
		instance.context = context;
		return instance;
	}

	private UIConfig() {
		String ui = "com.wellebex.mobile.ui.";
		// Tags whose views the scripts cast to these classes.
		classNames.put("amount", ui + "Amount");
		classNames.put("number", ui + "Number");
		classNames.put("password", ui + "Password");
		classNames.put("textarea", ui + "TextArea");
		classNames.put("select", ui + "Select");
		classNames.put("xselect", ui + "XSelect");
		classNames.put("segment", ui + "Segment");
		classNames.put("slider", ui + "Slider");
		classNames.put("hidden", ui + "Hidden");
		classNames.put("desktop", ui + "Desktop");
		// Img is a nested class, so its binary name, with the $ separator, is what the class
		// loader needs.
		classNames.put("img", Img.class.getName());
		// A form only groups its fields, which need a container to render into.
		classNames.put("form", ui + "Box");
		// The other components, under plain names.
		classNames.put("button", ui + "UButton");
		classNames.put("headbar", ui + "Headbar");
		classNames.put("panview", ui + "HsPanView");
		classNames.put("webview", ui + "UiWebView");
		classNames.put("photoalbum", ui + "PhotoAlbum");
		classNames.put("headphoto", ui + "HeadPhoto");
		classNames.put("slider2", ui + "Slider2");
		classNames.put("map", ui + "Mapview");
		classNames.put("roundprogressbar", ui + "RoundProgressBar");
	}

	/**
	 * A new component for the tag through its public (Context, Handler) constructor; null for a
	 * tag with no class here or when the class cannot be made.
	 */
	public Component create(String tagName, Handler handler) {
		String className = classNames.get(tagName);
		if (className == null) {
			return null;
		}
		try {
			// Only the class is cached; the constructor is looked up and invoked again on every
			// call.
			Class<?> clazz = classCache.get(className);
			if (clazz == null) {
				clazz = getClass().getClassLoader().loadClass(className);
				classCache.put(className, clazz);
			}
			Constructor<?> constructor = clazz.getConstructor(Context.class, Handler.class);
			return (Component) constructor.newInstance(context, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The view of an img: the ImageElement's bitmap, stretched over the box its style sizes (its
	 * own size when the style sets none). The element's updateView after a load shows the new
	 * bitmap.
	 */
	public static class Img extends Box {
		private final ImageView image;

		public Img(Context context, Handler handler) {
			super(context, handler);
			image = new ImageView(context);
			// FIT_XY stretches the bitmap to the box without keeping its aspect ratio.
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}

		@Override
		public void applyStyle() {
			super.applyStyle();
			// The bitmap is read again on every style pass; a missing or recycled bitmap clears
			// the image, since a recycled one cannot be drawn.
			if (element instanceof ImageElement) {
				Bitmap bitmap = ((ImageElement) element).getImage();
				image.setImageBitmap(bitmap != null && !bitmap.isRecycled() ? bitmap : null);
			}
		}
	}
}
