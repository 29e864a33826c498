/*
 * Shows stored note addresses, one row each with the address text and a delete icon. Clicking the
 * icon deletes that NoteAddress through the DbUtils passed in, then drops it from the list and
 * redraws the rows.
 */
package com.calvilix.express.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.R;
import com.calvilix.express.bean.NoteAddress;

import java.util.List;

public class NoteAddressAdapter extends BaseAdapter {
	private Context ctx;
	/**
	 * Held by reference, so rows removed here also disappear from the caller's list.
	 */
	private List<NoteAddress> nas;
	private DbUtils db;

	public NoteAddressAdapter(Context ctx, List<NoteAddress> nas, DbUtils db) {
		this.ctx = ctx;
		this.nas = nas;
		this.db = db;
	}

	@Override
	public int getCount() {
		return nas.size();
	}

	@Override
	public Object getItem(int arg0) {
		return nas.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated with no parent, so the layout parameters on the row layout's root are not
			// applied.
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.item_note_address, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_item_note_address = (TextView) convertView
					.findViewById(R.id.tv_item_note_address);
			viewHolder.IV_delete_note_address = (ImageView) convertView
					.findViewById(R.id.IV_delete_note_address);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The click listener is replaced on each bind, so a recycled row deletes the address it
		// now shows.
		final NoteAddress na = nas.get(position);
		viewHolder.tv_item_note_address.setText(na.getAddress());
		viewHolder.IV_delete_note_address
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The row leaves the list only once the database delete has run; a
						// DbException is only printed, and the list keeps the stored address.
						try {
							db.delete(na);
							// 从集合中删除
							nas.remove(na);
							notifyDataSetChanged(); // 刷新列表
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				});

		return convertView;
	}

	/**
	 * Views of one address row, looked up once and kept in the row's tag.
	 */
	class ViewHolder {
		public TextView tv_item_note_address;
		public ImageView IV_delete_note_address;
	}
}
