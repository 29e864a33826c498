/*
 * Adapter over any list of ScanRecord beans. Each row shows the record's number and whether it was
 * uploaded. A details link opens BillDetailAcy with that number as "billCode". Rows are recycled
 * through a ViewHolder.
 */
package com.calvilix.express.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvilix.express.R;
import com.calvilix.express.activity.BillDetailAcy;
import com.calvilix.express.bean.ScanRecord;

import java.util.List;

/**
 * History list of taken or dispatched bills. Each row shows the upload status and opens
 * BillDetailAcy for its bill number.
 */
public class TakeHisAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The wildcard lets lists of any ScanRecord subtype share this adapter.
	 */
	private List<? extends ScanRecord> rbs;

	public TakeHisAdapter(Context context, List<? extends ScanRecord> rbs) {
		this.context = context;
		this.rbs = rbs;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return rbs == null ? 0 : rbs.size();
	}

	@Override
	public Object getItem(int position) {
		return rbs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.new_task_his_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_code = (TextView) convertView
					.findViewById(R.id.tv_code);
			viewHolder.tv_isupload = (TextView) convertView
					.findViewById(R.id.tv_isupload);
			viewHolder.tv_billdetail = (TextView) convertView
					.findViewById(R.id.tv_billdetail);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ScanRecord num = rbs.get(position);
		// Position 0 shows as "1. " followed by the number.
		viewHolder.tv_code.setText((position + 1) + ". " + num.getNum());
		// Only the exact text "0" counts as not uploaded; null or any other value shows 已上传.
		if (!"0".equals(num.getUpload())) {
			viewHolder.tv_isupload.setText("已上传！");
		} else {
			viewHolder.tv_isupload.setText("未上传！");
		}
		// The listener reads the list at click time with the position it was bound to.
		viewHolder.tv_billdetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, BillDetailAcy.class);
				intent.putExtra("billCode", rbs.get(position).getNum());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tv_code;
		TextView tv_isupload;
		TextView tv_billdetail;
	}
}
