/*
 * Shows past question bills as numbered rows with an upload status and a link that opens the bill
 * detail screen. getView reuses recycled rows through a holder kept in the view tag and rebinds
 * the text and click listener on every call, so a recycled row never keeps another bill's values.
 * setFiles swaps the list without notifying the list view, so notifyDataSetChanged has to follow
 * it.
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
import com.calvilix.express.bean.QuestionBean;

import java.util.List;

public class QuestionHisAdapter extends BaseAdapter
{
	/**
	 * Starts at -1 and is only stored and returned; getView does not read it.
	 */
	private int selectedPosition = -1;// 选中的位置
	private Context context;
	private List<QuestionBean> qbs;
	private Handler handler;

	public QuestionHisAdapter(Context context, List<QuestionBean> qbs)
	{
		this.context = context;
		this.qbs = qbs;
	}

	@Override
	public int getCount()
	{
		return qbs == null ? 0 : qbs.size();
	}

	@Override
	public Object getItem(int position)
	{
		return qbs.get(position);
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
		QuestionBean num = qbs.get(position);
		viewHolder.tv_code.setText((position + 1) + ". " + num.getNum());
		viewHolder.tv_billdetail.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent(context, BillDetailAcy.class);
				// The bill number is read from the list at tap time, using the position captured
				// when the row was bound.
				intent.putExtra("billCode", qbs.get(position).getNum());
				context.startActivity(intent);
			}
		});
		// Any value other than the string "0", null included, is shown as uploaded.
		if (!"0".equals(num.getUpload()))
		{
			viewHolder.tv_isupload.setText("已上传！");
		}
		else
		{
			viewHolder.tv_isupload.setText("未上传！");
		}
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

	public List<QuestionBean> getFiles()
	{
		return qbs;
	}

	public void setFiles(List<QuestionBean> files)
	{
		this.qbs = files;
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
