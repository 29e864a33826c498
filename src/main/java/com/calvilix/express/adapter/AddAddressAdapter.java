/*
 * List adapter over the stored sender addresses. Each row shows name and phone above the address,
 * and a tap is reported through the Handler. Rows are recycled through a ViewHolder. The click
 * listener is set again on every bind, so a reused row always sends the bean it now shows.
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
import com.calvilix.express.bean.AddAddressBean;

import java.util.List;

/**
 * Rows of the stored sender addresses in AddAddressActivity. Tapping a row sends the handler
 * what=1 with that AddAddressBean in obj; the screen returns it to its caller.
 */
public class AddAddressAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<AddAddressBean> list;
	private Handler handler;

	/**
	 * The list is kept by reference; later changes show after notifyDataSetChanged.
	 */
	public AddAddressAdapter(Context context, List<AddAddressBean> list, Handler handler) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of throwing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, so the root's layout width and height from the XML are
			// not applied.
			convertView = mInflater.inflate(R.layout.item_add_address, null);
			holder = new ViewHolder();
			holder.tv_address_name = (TextView) convertView.findViewById(R.id.tv_address_name);
			holder.tv_address_info = (TextView) convertView.findViewById(R.id.tv_address_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final AddAddressBean bean = list.get(position);
		// Name and phone share one line, separated by two spaces.
		holder.tv_address_name.setText(bean.getName() + "  " + bean.getPhone());
		holder.tv_address_info.setText(bean.getAddress());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// obtainMessage takes a pooled Message with what 1 and the bean as obj; the
				// handler processes it on its own thread.
				Message msg = handler.obtainMessage(1, bean);
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tv_address_name;
		TextView tv_address_info;
	}
}
