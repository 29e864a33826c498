/*
 * Adapter for the contact picker. Each row shows a contact's name and code, with a CheckBox set
 * from that contact's isChecked flag. The box is set from the data on every bind, so a box ticked
 * only on the view is overwritten when the row is rebound. A tap has to change isChecked as well
 * to last.
 */
package com.calvilix.express.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calvilix.express.R;
import com.calvilix.express.bean.NewFriend;

import java.util.ArrayList;

/**
 * 选择联系人Adapter
 * 
 * The row root is a LinearLayout whose first child holds the CheckBox R.id.check, which
 * ContractActivity toggles on a row tap.
 */
public class ContactAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<NewFriend> list;

	class ViewHolder {
		CheckBox check;
		TextView contact_name;
		TextView contact_code;
	}

	public ContactAdapter(Context context, ArrayList<NewFriend> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * A null list gives zero rows.
	 */
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int pos) {
		return list.get(pos);
	}

	public long getItemId(int pos) {
		return pos;
	}

	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated against the parent without attaching it, so the row's XML layout size is
			// applied.
			convertView = mInflater.inflate(R.layout.item_contact, parent,
					false);
			holder = new ViewHolder();
			holder.check = (CheckBox) convertView.findViewById(R.id.check);
			holder.contact_name = (TextView) convertView
					.findViewById(R.id.contact_name);
			holder.contact_code = (TextView) convertView
					.findViewById(R.id.contact_code);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NewFriend friend = list.get(pos);
		// 联系人姓名和工号，已选中的联系人勾选
		holder.contact_name.setText(friend.getUser_name());
		holder.contact_code.setText(friend.getUser_code());
		// Set in every bind so a recycled row cannot keep another contact's tick.
		holder.check.setChecked(friend.isChecked);
		return convertView;
	}

}
