package kankan.wheel;

/**
 * Stand-in for the wheel widget's OnWheelScrollListener: a {@link WheelView} started or finished
 * scrolling.
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
