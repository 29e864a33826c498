/*
 * Shows signed bills from SendBean records as numbered rows with an upload status and a link to
 * the bill detail screen, reusing recycled rows through a holder kept in the view tag. Each bind
 * rewrites the number, the status and the click listener, so a recycled row never keeps another
 * bill's values. setFiles replaces the list without notifying the list view, so a refresh must
 * follow.
 */
package com.calvilix.express.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvilix.express.R;
import com.calvilix.express.activity.BillDetailAcy;
import com.calvilix.express.bean.SendBean;

import java.util.List;

public class SignHisAdapter extends BaseAdapter
{
	/**
	 * Starts at -1 and is only stored and returned; getView does not read it.
	 */
	private int selectedPosition = -1;// 选中的位置
	private Context context;
	private List<SendBean> sbs;
	private Handler handler;

	public SignHisAdapter(Context context, List<SendBean> sbs)
	{
		this.context = context;
		this.sbs = sbs;
	}

	@Override
	public int getCount()
	{
		return sbs == null ? 0 : sbs.size();
	}

	@Override
	public Object getItem(int position)
	{
		return sbs.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		// Inflation and view lookups happen only for a new row; recycled rows bring their holder
		// in the tag.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.new_task_his_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_code = (TextView) convertView.findViewById(R.id.tv_code);
			viewHolder.tv_isupload = (TextView) convertView.findViewById(R.id.tv_isupload);
			viewHolder.tv_billdetail = (TextView) convertView.findViewById(R.id.tv_billdetail);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		SendBean num = sbs.get(position);
		// Position 2 shows as "3. " followed by the bill number.
		viewHolder.tv_code.setText((position + 1) + ". " + num.getNum());
		// Any upload value other than the string "0", null included, shows the uploaded text.
		if (!"0".equals(num.getUpload()))
		{
			viewHolder.tv_isupload.setText("已上传！");
		}
		else
		{
			viewHolder.tv_isupload.setText("未上传！");
		}
		viewHolder.tv_billdetail.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent(context, BillDetailAcy.class);
				// The bill number is looked up at tap time from the current list, using the
				// position captured when the row was bound.
				intent.putExtra("billCode", sbs.get(position).getNum());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder
	{
		TextView tv_code;
		public TextView tv_billdetail;
		public TextView tv_isupload;

	}

	public int getSelectedPosition()
	{
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition)
	{
		this.selectedPosition = selectedPosition;
	}

	public List<SendBean> getFiles()
	{
		return sbs;
	}

	public void setFiles(List<SendBean> files)
	{
		this.sbs = files;
	}

	public Context getContext()
	{
		return context;
	}

	public void setContext(Context context)
	{
		this.context = context;
	}

	public void updateviewV(int position)
	{

	}

}
