/*
 * Adapts a list of strings to rows of one TextView each. It inflates item_provice only when the
 * ListView offers no recycled row, and it caches that row's TextView in a ViewHolder stored as the
 * view's tag. The list is kept by reference, so later changes to it appear the next time the
 * ListView asks for views.
 */
package com.eltaria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvilix.express.R;

import java.util.List;

/**
 * One text row per string, in list order: the provinces, cities, sites and names of the company
 * directory.
 */
public class ProviceAdapter extends BaseAdapter {
	private List<String> items;
	private Context ctx;

	public ProviceAdapter(List<String> items, Context ctx) {
		this.items = items;
		this.ctx = ctx;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an id names a different string once the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder in its tag, so inflating and findViewById
		// happen only once per row view.
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.item_provice, parent, false);
			holder = new ViewHolder();
			holder.tv_item_name = (TextView) convertView.findViewById(R.id.tv_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_item_name.setText(items.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView tv_item_name;
	}
}
