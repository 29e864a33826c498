/*
 * Lists rule type names, each row showing the name and how many RulesInfo records in the supplied
 * database carry that type. The count comes from a query inside getView, so it runs every time a
 * row is bound and reflects the database at that moment.
 */
package com.calvilix.express.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.R;
import com.calvilix.express.bean.RulesInfo;

import java.util.ArrayList;
import java.util.List;

public class RulesListAdapter extends BaseAdapter
{
	private Context ctx;
	private LayoutInflater from;
	private ArrayList<String> types;
	private DbUtils db;
	public RulesListAdapter(ArrayList<String> types, Activity activity,DbUtils db)
	{
		from = LayoutInflater.from(activity);
		this.types = types;
		this.ctx = activity;
		this.db  = db;
	}

	@Override
	public int getCount()
	{
		return types.size();
	}

	@Override
	public Object getItem(int position)
	{
		return types.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			// Passing parent with attachToRoot false keeps the layout's parameters without adding
			// the row to the list.
			convertView = from.inflate(R.layout.item_zhidu, parent, false);
			holder.zhidu_name = (TextView) convertView.findViewById(R.id.zhidu_name);
			holder.zhidu_num = (TextView) convertView.findViewById(R.id.zhidu_num);
			holder.zhidu_arrow = (TextView) convertView.findViewById(R.id.zhidu_arrow);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		//设置数据~~
		holder.zhidu_name.setText("   "+types.get(position));
		List<RulesInfo> ruless = null;
		try
		{
			// Matches REGULATIONS_TYPE_NAME exactly against this row's type string.
			ruless = db.findAll(Selector.from(RulesInfo.class).where("REGULATIONS_TYPE_NAME","=",types.get(position)));
		}
		catch (DbException e)
		{
			e.printStackTrace();
		}
		
		// A failed query or null result shows 0; three matching records show as " 3 ".
		holder.zhidu_num.setText(" " + (ruless == null ? 0 : ruless.size()) + " ");
		return convertView;
	}

	class ViewHolder
	{
		TextView zhidu_num;
		TextView zhidu_name;
		TextView zhidu_arrow;
	}

}
