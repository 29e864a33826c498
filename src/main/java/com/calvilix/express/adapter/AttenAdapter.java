/*
 * List adapter over waybill number strings. Each row shows its 1-based position and number, plus
 * two buttons that report the number to the Handler. Rows are recycled through a ViewHolder. Both
 * listeners are set again on every bind, so a reused row reports the number it now shows rather
 * than an earlier one.
 */
package com.calvilix.express.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvilix.express.R;

import java.util.ArrayList;

/**
 * Rows of the waybill numbers collected in AttenList. The list is the screen's own, so numbers it
 * adds show after notifyDataSetChanged. A row's "关注" button sends the handler what=1 with the
 * number in obj (the screen asks for a note and follows the bill); "详情" sends what=2 with the
 * number (the screen opens its details).
 */
public class AttenAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<String> nums;
	private Handler handler;

	public AttenAdapter(Context context, ArrayList<String> nums, Handler handler) {
		this.mInflater = LayoutInflater.from(context);
		this.nums = nums;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return nums == null ? 0 : nums.size();
	}

	@Override
	public Object getItem(int position) {
		return nums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, so the root's XML layout size is not applied.
			convertView = mInflater.inflate(R.layout.item_atten, null);
			holder = new ViewHolder();
			holder.atten_billCode = (TextView) convertView.findViewById(R.id.atten_billCode);
			// Kept as plain Views because only clicks are needed from them.
			holder.btn_atten_add = convertView.findViewById(R.id.btn_atten_add);
			holder.btn_atten_detail = convertView.findViewById(R.id.btn_atten_detail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final String num = nums.get(position);
		// Position 0 shows as "1. " followed by the number.
		holder.atten_billCode.setText((position + 1) + ". " + num);
		holder.btn_atten_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number is captured when the row is bound, so the message carries the bill on
				// screen.
				Message msg = handler.obtainMessage(1, num);
				handler.sendMessage(msg);
			}
		});
		holder.btn_atten_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage(2, num);
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView atten_billCode;
		View btn_atten_add;
		View btn_atten_detail;
	}
}
