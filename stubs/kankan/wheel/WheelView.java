package kankan.wheel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the wheel widget's WheelView: a column showing the adapter's items around the
 * current one. startRunning() spins it one item every {@link #TICK_MS} ms; stopScrollToItem(i)
 * lets it run on to item i and then fires one onScrollingFinished. Item indices wrap around the
 * item count, so -1 is the last item.
 */
public class WheelView extends LinearLayout {
	public static final int TICK_MS = 100;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<OnWheelScrollListener> listeners = new ArrayList<OnWheelScrollListener>();
	private AbstractWheelAdapter adapter;
	/**
	 * Starts at 1 in this stub, unlike the wheel library's WheelView, which shows 5 items until
	 * setVisibleItems is called.
	 */
	private int visibleItems = 1;
	private int current;
	/** The item to stop on, or -1 while spinning freely. */
	private int target = -1;
	private boolean running;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			int count = adapter.getItemsCount();
			if (count > 0 && target != current) {
				current = (current + 1) % count;
				showItems();
			}
			if (target >= 0 && (count == 0 || target == current)) {
				running = false;
				for (OnWheelScrollListener l : listeners) {
					l.onScrollingFinished(WheelView.this);
				}
			} else {
				handler.postDelayed(this, TICK_MS);
			}
		}
	};

	public WheelView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(AbstractWheelAdapter adapter) {
		this.adapter = adapter;
		current = wrap(current);
		showItems();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		showItems();
	}

	public void setCurrentItem(int index) {
		current = wrap(index);
		showItems();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		listeners.add(listener);
	}

	/** Items always wrap around in this stand-in, so the wheel is cyclic already. */
	public void setCyclic(boolean cyclic) {
	}

	public void startRunning() {
		target = -1;
		running = true;
		for (OnWheelScrollListener l : listeners) {
			l.onScrollingStarted(this);
		}
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, TICK_MS);
	}

	/** Spins on to item index (at once when the wheel is not running) and then finishes. */
	public void stopScrollToItem(int index) {
		target = wrap(index);
		if (!running) {
			running = true;
			handler.post(tick);
		}
	}

	private int wrap(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		return count == 0 ? 0 : ((index % count) + count) % count;
	}

	/** Shows visibleItems items with the current one in the middle. */
	private void showItems() {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		List<View> cached = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			cached.add(getChildAt(i));
		}
		removeAllViews();
		for (int i = 0; count > 0 && i < visibleItems; i++) {
			View cachedView = i < cached.size() ? cached.get(i) : null;
			addView(adapter.getItem(wrap(current - visibleItems / 2 + i), cachedView, this));
		}
	}
}
