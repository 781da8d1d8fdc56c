package com.wellebex.mobile.render;

/**
 * A box shadow: offsets and blur radius in pixels, and its ARGB colour.
 */
public class Shadow {
	private final float offsetX;
	private final float offsetY;
	private final float radius;
	private final int color;

	public Shadow(float offsetX, float offsetY, float radius, int color) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.radius = radius;
		this.color = color;
	}

	public float getOffsetX() {
		return offsetX;
	}

	public float getOffsetY() {
		return offsetY;
	}

	public float getRadius() {
		return radius;
	}

	public int getColor() {
		return color;
	}
}
