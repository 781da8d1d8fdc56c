/*
 * Starts loading its src image through the renderer context when bound to a view, and holds the
 * bitmap. A recycled bitmap counts as missing, so binding again reloads it.
 */
package com.wellebex.mobile.dom;

import android.graphics.Bitmap;
import android.view.View;

import java.net.URI;

/**
 * An img element. It loads its src when it is first bound to a view without an image (also after
 * a reload of a page whose bitmaps were released); setAttribute("src") alone loads nothing.
 */
public class ImageElement extends Element {
	private Bitmap image;

	public ImageElement(String tagName) {
		super(tagName);
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	@Override
	public void bindView(View view) {
		super.bindView(view);
		String src = getAttribute("src");
		if ((image == null || image.isRecycled()) && src != null && src.length() > 0
				&& ownerDocument != null && ownerDocument.getRendererContext() != null) {
			try {
				// A src that is not a valid URI is printed and the element keeps no image.
				ownerDocument.getRendererContext().loadImage(new URI(src), this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
