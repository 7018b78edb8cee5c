// Replacement for the kankan wheel widget's text adapter base: it inflates the item layout and writes the item's text into its text view.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {
	private final LayoutInflater inflater;
	private final int itemResource;
	private int itemTextResource;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.inflater = LayoutInflater.from(context);
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
	}

	/** Sets the id of the text view inside the item layout; 0 means the item is the text view. */
	public void setItemTextResource(int textViewResourceId) {
		itemTextResource = textViewResourceId;
	}

	/** The number of items. */
	public abstract int getItemsCount();

	/** The text of one item. */
	protected abstract CharSequence getItemText(int index);

	/** The view of one item, with its text set. */
	public View getItem(int index, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(itemResource, parent, false);
		TextView text = (TextView) (itemTextResource == 0 ? view : view.findViewById(itemTextResource));
		text.setText(getItemText(index));
		return view;
	}
}
