/*
 * Feeds a wheel widget with ten colour choices, each item showing a colour name and a swatch. Two
 * parallel arrays pair a name string and a colour resource by index, and AddFollowing's resources
 * resolve both.
 */
package com.ixnoNor.jobSniffer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

class ColorWheelAdapter extends AbstractWheelTextAdapter {
	
	/**
	 * Must keep the same length and order as colorValueIds. getItemsCount uses this length, so a
	 * shorter colorValueIds would throw in getItem.
	 */
	private int[] colorNameIds = new int[] {
		R.string.green, R.string.red, R.string.blue, R.string.brown, R.string.yellow,
		R.string.violet, R.string.pink, R.string.orange, R.string.purple, R.string.magenta
	};
	
	private int[] colorValueIds = new int[] {
		R.color.green, R.color.red, R.color.blue, R.color.brown, R.color.yellow,
		R.color.violet, R.color.pink, R.color.orange, R.color.purple, R.color.magenta
	};
	
	final AddFollowing following;

	@Override
	public int getItemsCount() {
		return colorNameIds.length;
	}
	
	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// The superclass inflates color_layout and fills R.id.color_name from getItemText; this
		// step adds the swatch background.
		View v = super.getItem(index, convertView, parent);
		LinearLayout colorIcon = (LinearLayout) v.findViewById(R.id.color);
		colorIcon.setBackgroundColor(following.getResources().getColor(colorValueIds[index]));
		return v;
	}

	protected ColorWheelAdapter(AddFollowing follow, Context context) {
		super(context, R.layout.color_layout, 0);
		following = follow;
		setItemTextResource(R.id.color_name);
	}

	@Override
	protected CharSequence getItemText(int index) {
		return following.getResources().getString(colorNameIds[index]);
	}

}
