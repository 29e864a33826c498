/*
 * Shows each RulesInfo as a row with its title and content, reusing recycled rows through a holder
 * kept in the view tag. The list passed in is used directly and must not be null, since getCount
 * calls size on it.
 */
package com.calvilix.express.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvilix.express.R;
import com.calvilix.express.bean.RulesInfo;

import java.util.List;

public class RulesAdapter extends BaseAdapter
{

	private List<RulesInfo> rulesInfos;
	private Context ctx;

	public RulesAdapter(List<RulesInfo> rulesInfos, Context ctx)
	{
		this.rulesInfos = rulesInfos;
		this.ctx = ctx;
	}

	@Override
	public int getCount()
	{
		return rulesInfos.size();
	}

	@Override
	public Object getItem(int position)
	{
		return rulesInfos.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// Inflation and view lookups happen only when no recycled row is offered.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = View.inflate(ctx, R.layout.item_zhidu_xiangxi, null);
			holder.zhidu_xiangxi_title = (TextView) convertView.findViewById(R.id.zhidu_xiangxi_title);
			holder.zhidu_xiangxi_content = (TextView) convertView.findViewById(R.id.zhidu_xiangxi_content);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Three leading spaces indent the content text under its title.
		holder.zhidu_xiangxi_content.setText("   " + rulesInfos.get(position).getREGULATIONS_CONTENT());
		holder.zhidu_xiangxi_title.setText(rulesInfos.get(position).getREGULATIONS_TITLE());
		return convertView;
	}

	class ViewHolder
	{
		TextView zhidu_xiangxi_title, zhidu_xiangxi_content;
	}
}
