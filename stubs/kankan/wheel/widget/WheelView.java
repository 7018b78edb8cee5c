// Replacement for the kankan wheel widget: it shows the current item between a previous and a next
// button, which step through the adapter's items.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Built from two buttons and a frame holding one item view, unlike the kankan widget, which draws
 * several items itself on a wheel that is scrolled.
 */
public class WheelView extends LinearLayout {
	private final Button previous;
	private final Button next;
	private final FrameLayout itemFrame;
	private AbstractWheelTextAdapter adapter;
	private int currentItem;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		previous = new Button(context);
		previous.setText("Prev");
		next = new Button(context);
		next.setText("Next");
		itemFrame = new FrameLayout(context);
		addView(previous, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(itemFrame, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(next, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		previous.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentItem(currentItem - 1);
			}
		});
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentItem(currentItem + 1);
			}
		});
	}

	/** One item is always shown, whatever the count. */
	public void setVisibleItems(int count) {
	}

	public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
		adapter = viewAdapter;
		currentItem = 0;
		showCurrentItem();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** An index outside the adapter's items is ignored. */
	public void setCurrentItem(int index) {
		if (adapter != null && index >= 0 && index < adapter.getItemsCount()) {
			currentItem = index;
			showCurrentItem();
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		previous.setEnabled(enabled);
		next.setEnabled(enabled);
	}

	private void showCurrentItem() {
		View old = itemFrame.getChildCount() > 0 ? itemFrame.getChildAt(0) : null;
		itemFrame.removeAllViews();
		if (adapter != null && adapter.getItemsCount() > 0) {
			itemFrame.addView(adapter.getItem(currentItem, old, itemFrame));
		}
	}
}
