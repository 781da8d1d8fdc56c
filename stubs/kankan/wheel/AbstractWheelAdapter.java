package kankan.wheel;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the wheel widget's AbstractWheelAdapter: the items a {@link WheelView} shows.
 */
public abstract class AbstractWheelAdapter {

	public abstract int getItemsCount();

	/** The view of item index; cachedView is a view this adapter made before, to reuse, or null. */
	public abstract View getItem(int index, View cachedView, ViewGroup parent);
}
