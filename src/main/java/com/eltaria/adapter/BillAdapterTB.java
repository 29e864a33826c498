/*
 * Fills the same bill-route row layout as BillAdapter, one row per scan record. The row shows each
 * record's remark text exactly as given instead of building a line from site and scanner fields.
 * The scan time is split into date and time views. A row is styled as signed whenever its remark
 * contains "签收" anywhere.
 */
package com.eltaria.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvilix.express.R;
import com.calvilix.express.activity.BillDetailAcy;
import com.calvilix.express.bean.BillDetailBean;

import java.util.ArrayList;

public class BillAdapterTB extends BaseAdapter {
	private Context ctx;
	private ArrayList<BillDetailBean> bbs;

	class ViewHolder {
		TextView tv_time_seconds, tv_time_year, tv_bill_info;
		ImageView iv_bill_status;
	}

	public BillAdapterTB(BillDetailAcy ctx, ArrayList<BillDetailBean> bbs) {
		super();
		this.ctx = ctx;
		this.bbs = bbs;
	}

	@Override
	public int getCount() {
		return bbs.size();
	}

	@Override
	public Object getItem(int position) {
		return bbs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = LayoutInflater.from(ctx);
		ViewHolder holder = new ViewHolder();
		// Inflating a fresh row each time means styling from a recycled view never leaks, so
		// unsigned rows keep the layout's default colors.
		convertView = mInflater.inflate(R.layout.item_bill_route, parent,false);
		holder.tv_time_seconds = (TextView) convertView.findViewById(R.id.tv_time_seconds);
		holder.tv_time_year = (TextView) convertView.findViewById(R.id.tv_time_year);
		holder.tv_bill_info = (TextView) convertView.findViewById(R.id.tv_bill_info);
		holder.iv_bill_status = (ImageView) convertView.findViewById(R.id.iv_bill_status);
		convertView.setTag(holder);

		BillDetailBean bdb = bbs.get(position);
		String date = bdb.getScanDate();
		// The date part goes to index 0 and the time part to index 1, so the value must contain a
		// space.
		String[] date_s = date.split(" ");
		holder.tv_time_seconds.setText(date_s[1]);
		holder.tv_time_year.setText(date_s[0]);
		holder.tv_bill_info.setText(bdb.getRemark());
		// This is a substring test, so any remark that mentions "签收" turns red, not only a signing
		// scan. A null remark would already fail at setText's caller here.
		if (bdb.getRemark().contains("签收")) {
			holder.tv_bill_info.setTextColor(Color.RED);
			holder.tv_time_seconds.setTextColor(Color.RED);
			holder.tv_time_year.setTextColor(Color.RED);
			holder.iv_bill_status.setBackgroundResource(R.drawable.image_exp_status_ok);
		}
		return convertView;
	}
}
