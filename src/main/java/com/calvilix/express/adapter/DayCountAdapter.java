/*
 * Lists a day's bills with one mark per flag (dispatch, problem, sign). A flag of "0" shows "×"
 * and any other value, null included, shows "√". The constructor also adds to the caller's list
 * the code of every bill whose sign and problem flags are both "0". Bills not yet signed are
 * coloured in getView: red when no problem is filed, blue when one is.
 */
package com.calvilix.express.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvilix.express.R;
import com.calvilix.express.activity.DayCountAcy;
import com.calvilix.express.bean.CountBillBean;

import java.util.ArrayList;
import java.util.List;

public class DayCountAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private List<CountBillBean> cbbs;
	private Activity activity;
	private ArrayList<String> nums;
	
	class ViewHolder {
		TextView billnum;
		TextView billdisp;
		TextView billquestion;
		TextView billsign;
	}
	
	/**
	 * nums is kept by reference, so the open bills added here are visible to the caller's list.
	 */
	public DayCountAdapter(ArrayList<CountBillBean> cbbs, DayCountAcy activity, ArrayList<String> nums) {
		this.cbbs = cbbs;
		mInflater = LayoutInflater.from(activity);
		this.activity = activity;
		this.nums = nums;
		// Only the exact string "0" counts as open. Calling the constructor again with the same
		// list appends the codes a second time.
		for (CountBillBean cbb : cbbs) {
			if ("0".equals(cbb.getSign()) && "0".equals(cbb.getProblem())) {
				nums.add(cbb.getBillNum());
			}
		}
	}


	@Override
	public int getCount() {
		return cbbs.size();
	}

	@Override
	public Object getItem(int position) {
		return cbbs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// Each row is freshly inflated, so a red or blue background set earlier never carries over
		// to another bill.
		View view = mInflater.inflate(R.layout.item_day_count, null);
		holder.billnum = (TextView) view.findViewById(R.id.billnum);
		holder.billdisp = (TextView) view.findViewById(R.id.billdisp);
		holder.billquestion = (TextView) view.findViewById(R.id.billquestion);
		holder.billsign = (TextView) view.findViewById(R.id.billsign);
		view.setTag(holder);
		CountBillBean cbb = cbbs.get(position);
		String isUpdisp = cbb.getDisp();
		// Same rule for all three flags: "0" gives "×", anything else gives "√".
		if("0".equals(isUpdisp)) {
			holder.billdisp.setText("×");
		}else {
			holder.billdisp.setText("√");
		}
		String isUploadProblem = cbb.getProblem();
		if("0".equals(isUploadProblem)) {
			holder.billquestion.setText("×");
		} else {
			holder.billquestion.setText("√");
		}
		String isUploadSign = cbb.getSign();
		if("0".equals(isUploadSign)) {
			holder.billsign.setText("×");
		} else {
			holder.billsign.setText("√");
		}
		holder.billnum.setText(cbb.getBillNum());
		// Neither signed nor reported as a problem: red row.
		if("0".equals(isUploadSign) && "0".equals(isUploadProblem)) {
			view.setBackgroundColor(Color.RED);
			holder.billnum.setTextColor(Color.WHITE);
		}
		// A problem is filed ("1") but the bill is not signed: blue row. Rows that match neither
		// case keep the layout's background.
		if("1".equals(isUploadProblem) && "0".equals(isUploadSign)) {
			view.setBackgroundColor(Color.BLUE);
			holder.billnum.setTextColor(Color.WHITE);
		}
		return view;
	}

}
