/*
 * Lists the bills already entered as signed or as problem items, numbered from 1. Each row shows
 * the bill code and an "uploaded" label. A detail link opens BillDetailAcy with that bill's code.
 * Rows are reused through a ViewHolder kept on the view tag.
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
import com.calvilix.express.bean.InputBillBean;

import java.util.List;

/**
 * 问题件或签收的录入记录adapter
 */
public class InputHisAdapter extends BaseAdapter {

	
	private int selectedPosition = -1;
	private Context context;
	private List<InputBillBean> rbs;

	class ViewHolder {
		TextView tv_code; // 订单编号
		public TextView tv_isupload; // 录入状态
		public TextView tv_billdetail; // 查看详情
	}

	public InputHisAdapter(Context context, List<InputBillBean> rbs) {
		this.context = context;
		this.rbs = rbs;
	}
	

	@Override
	public int getCount() {
		// A null list shows as empty, but getItem and getView index rbs directly.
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
		final ViewHolder viewHolder;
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
		InputBillBean num = rbs.get(position);
		// The shown number is position + 1. For example, position 0 with bill "A1" reads "1. A1".
		viewHolder.tv_code.setText((position+1)+". "+num.getBillNum());
		// Every row gets the same label; the bean's own state is not checked.
		viewHolder.tv_isupload.setText("已上传！");
		// The listener is attached again on each bind because a reused row would otherwise open
		// the bill it showed before.
		viewHolder.tv_billdetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, BillDetailAcy.class);
				// The code is read from rbs when the link is clicked, so it reflects the list at
				// that moment.
				intent.putExtra("billCode", rbs.get(position).getBillNum());
				context.startActivity(intent);
			}

		});
		return convertView;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}


	public Context getContext() {
		return context;
	}


	public void setContext(Context context) {
		this.context = context;
	}


	public void updateviewV(int position) {
		
	}


}
