/*
 * Lists ThrowBean records, each row showing its place in the list, the bill number and a fixed
 * upload-status label. Tapping a row's detail text opens BillDetailAcy with that bill number as
 * the "billCode" extra. The list is only read here, never changed.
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
import com.calvilix.express.bean.ThrowBean;

import java.util.List;

public class ThrowHisAdapter extends BaseAdapter {

	private Context context;
	private int selectedPosition = -1;
	private List<ThrowBean> rbs;

	public ThrowHisAdapter(Context context, List<ThrowBean> rbs) {
		this.context = context;
		this.rbs = rbs;

	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown instead of failing.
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
		ViewHolder viewHolder;// 获取Viewholder
		if (convertView == null) {
			// 导入布局并赋值给convertview
			convertView = LayoutInflater.from(context).inflate(
					R.layout.new_task_his_item, null);
			// 初始化viewholder
			viewHolder = new ViewHolder();
			// 获取每个组件
			viewHolder.tv_code = (TextView) convertView
					.findViewById(R.id.tv_code);
			viewHolder.tv_isupload = (TextView) convertView
					.findViewById(R.id.tv_isupload);
			viewHolder.tv_billdetail = (TextView) convertView
					.findViewById(R.id.tv_billdetail);
			//封装到tag里
			convertView.setTag(viewHolder);
		} else {
			// 通过getTag()来获取相应的对象
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//获取到position对应的实体类
		ThrowBean num = rbs.get(position);

		// 设置组件的数据等
		viewHolder.tv_code.setText((position + 1) + ". " + num.getBillNum());
		// Every row gets the same label; no field of the bean is consulted for it.
		viewHolder.tv_isupload.setText("已上传！");
		viewHolder.tv_billdetail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,BillDetailAcy.class);
				// The bean is fetched at click time by the position captured at bind. Listeners
				// are reset on each bind, so a recycled view opens the bill it now shows.
				intent.putExtra("billCode", rbs.get(position).getBillNum());
				context.startActivity(intent);
			}
		});
		//返回视图
		return convertView;
	}

	public void updateviewV(int position) {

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

	/**
	 * Row inflation and the detail launch both use this context, so a replacement applies from the
	 * next getView or click.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	class ViewHolder {
		TextView tv_code;
		public TextView tv_isupload;
		public TextView tv_billdetail;
	}

}
