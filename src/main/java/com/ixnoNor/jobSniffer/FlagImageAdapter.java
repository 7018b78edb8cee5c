/*
 * Supplies one square image view per flag drawable, in the array's order, so each position maps
 * straight to one image resource.
 */
package com.ixnoNor.jobSniffer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class FlagImageAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The order of this array is the order shown, so reordering it changes which image each
	 * position displays.
	 */
	private Integer[] flagResIds = { 
			R.drawable.ar, 
			R.drawable.au, 
			R.drawable.at, 
			R.drawable.bh, 
			R.drawable.be, 
			R.drawable.br,
			R.drawable.ca, 
			R.drawable.cl, 
			R.drawable.cn,
			R.drawable.co, 
			R.drawable.cz, 
			R.drawable.dk, 
			R.drawable.es, 
			R.drawable.fi, 
			R.drawable.fr, 
			R.drawable.de, 
			R.drawable.gr, 
			R.drawable.hk,
			R.drawable.hu, 
			R.drawable.in, 
			R.drawable.id, 
			R.drawable.ie, 
			R.drawable.il, 
			R.drawable.it, 
			R.drawable.jp, 
			R.drawable.kr, 
			R.drawable.kw, 
			R.drawable.lu, 
			R.drawable.my,
			R.drawable.mx, 
			R.drawable.nl, 
			R.drawable.nz, 
			R.drawable.no, 
			R.drawable.pk, 
			R.drawable.pe, 
			R.drawable.ph, 
			R.drawable.pl, 
			R.drawable.pt, 
			R.drawable.qa, 
			R.drawable.ro, 
			R.drawable.ru, 
			R.drawable.sa, 
			R.drawable.sg, 
			R.drawable.za, 
			R.drawable.se, 
			R.drawable.ch, 
			R.drawable.tw, 
			R.drawable.tr, 
			R.drawable.ae, 
			R.drawable.gb, 
			R.drawable.us, 
			R.drawable.ve };

	public FlagImageAdapter(Context c) {
		context = c;
	}

	public int getCount() {
		return flagResIds.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Recycled views are reused as they are and only their image and id change, so the size, crop
	 * and padding set on creation carry over.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv;
		if (convertView == null) {
			iv = new ImageView(context);
			// Fixed at 120 by 120 pixels with 8 pixels of padding, not scaled for screen density.
			iv.setLayoutParams(new AbsListView.LayoutParams(120, 120));
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setPadding(8, 8, 8, 8);
		} else {
			iv = (ImageView) convertView;
		}

		iv.setImageResource(flagResIds[position]);
		// The view id is set to the position, so a handler given only the view can recover which
		// image was chosen.
		iv.setId(position);

		return iv;
	}
}
