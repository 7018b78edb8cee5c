/*
 * Tapping a filter row opens FollowingsActivity with the row's Long id as the "filterId" extra,
 * read from the view tag that FollowingsAdapter sets.
 */
package com.ixnoNor.jobSniffer;

import android.content.Intent;
import android.view.View;

class FilterClickListener implements View.OnClickListener {
	final FollowingsAdapter adapter;

	FilterClickListener(FollowingsAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view) {
		Intent jIntent = new Intent(adapter.context,
				FollowingsActivity.class);
		long id = (Long) view.getTag(R.string.id);
		jIntent.putExtra("filterId", id);
		adapter.context.startActivity(jIntent);
	}
}
