/*
 * Toggles the check state of one filter row. Checking paints the color strip black and adds the
 * filter id to the fragment's selection, while unchecking restores the saved color and removes the
 * id. The state, color and Long id come from tags that FollowingsAdapter sets.
 */
package com.ixnoNor.jobSniffer;

import android.graphics.Color;
import android.view.View;

class FilterCheckClickListener implements View.OnClickListener {
	final FollowingsAdapter adapter;

	FilterCheckClickListener(FollowingsAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view) {
		View mColor = (View) view
				.getTag(R.string.filterCheck);

		if ((Boolean) view.getTag(R.string.checked)) {
			mColor.setBackgroundColor((Integer) view
					.getTag(R.string.color));
			view.setTag(R.string.checked, Boolean.valueOf(false));
			adapter.fragment.removeSelected((Long)view.getTag(R.string.id));
		} else {
			mColor.setBackgroundColor(Color.BLACK);
			view.setTag(R.string.checked, Boolean.valueOf(true));
			adapter.fragment.addSelected((Long)view.getTag(R.string.id));
		}
	}
}
