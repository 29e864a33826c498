/*
 * Feeds a list view one row per bill scan record, taken from the list the activity passes to the
 * constructor. getCount and getItem read that list directly, and getView builds each row from one
 * record. The scan time is split into a date text view and a time text view. An HTML line then
 * describes the scan site, the scanner and the next site or signer. Rows whose scan type is "签收"
 * are shown in red with the completed-status image.
 */
package com.eltaria.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvilix.express.R;
import com.calvilix.express.activity.BillDetailAcy;
import com.calvilix.express.bean.BillDetailBean;

import java.util.ArrayList;

public class BillAdapter extends BaseAdapter {
	private Context ctx;
	private ArrayList<BillDetailBean> bbs;

	class ViewHolder {
		TextView tv_time_seconds, tv_time_year, tv_bill_info;
		ImageView iv_bill_status;
	}

	public BillAdapter(BillDetailAcy ctx, ArrayList<BillDetailBean> bbs) {
		super();
		this.ctx = ctx;
		this.bbs = bbs;
	}

	@Override
	public int getCount() {
		return bbs.size();
	}

	@Override
	public Object getItem(int position) {
		return bbs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = LayoutInflater.from(ctx);
		ViewHolder holder = new ViewHolder();
		// A new row is inflated on every call and convertView is ignored. Because of this, red
		// text or a status image set for an earlier row never carries over, so the styling below
		// needs no else branch to reset it.
		convertView = mInflater.inflate(R.layout.item_bill_route, parent,false);
		holder.tv_time_seconds = (TextView) convertView.findViewById(R.id.tv_time_seconds);
		holder.tv_time_year = (TextView) convertView.findViewById(R.id.tv_time_year);
		holder.tv_bill_info = (TextView) convertView.findViewById(R.id.tv_bill_info);
		holder.iv_bill_status = (ImageView) convertView.findViewById(R.id.iv_bill_status);
		convertView.setTag(holder);

		BillDetailBean bdb = bbs.get(position);
		String date = bdb.getScanDate();
		// Expects the date part and the time part separated by a space: index 0 goes to the year
		// view and index 1 to the seconds view. A value with no space has no index 1 and throws.
		String[] date_s = date.split(" ");
		holder.tv_time_seconds.setText(date_s[1]);
		holder.tv_time_year.setText(date_s[0]);
		String name = bdb.getScanType();
		Spanned result = null;
		// Compares against the text "null", which stands for no next site, so a real null here
		// throws. A "签收" row names its signer; otherwise the row names the next site in bold.
		if (bdb.getPnSiteName().equals("null") || "签收".equals(name)) {
			if ("签收".equals(name)) {
				// Only "签收" rows reach here. A next-site value other than "null" is treated as the
				// signer and added after the scanner name.
				if (!"null".equals(bdb.getPnSiteName())) {
					result = Html.fromHtml(name + "【" + "<B>" + bdb.getScanSiteName() + "</B>" + "】" + "扫描人："
							+ bdb.getScannerName() + ", " + bdb.getPnSiteName() + "签收");
				} else {
					result = Html.fromHtml(name + "【" + "<B>" + bdb.getScanSiteName() + "</B>" + "】" + "扫描人："
							+ bdb.getScannerName());
				}
			} else {
				result = Html.fromHtml(name + "【" + "<B>" + bdb.getScanSiteName() + "</B>" + "】" + "扫描人："
						+ bdb.getScannerName());
			}
		} else {
			result = Html.fromHtml(name + "【" + "<B>" + bdb.getScanSiteName() + "</B>" + "】" + ", " + "正发往【" + "<B>"
					+ bdb.getPnSiteName() + "</B>" + "】");
		}
		// Html.fromHtml turns the <B> tags into bold spans, and copying the result into a
		// SpannableStringBuilder keeps those spans when it is set on the TextView.
		SpannableStringBuilder spannable = new SpannableStringBuilder(result);

		holder.tv_bill_info.setText(spannable);

		if ("签收".equals(name)) {
			holder.tv_bill_info.setTextColor(Color.RED);
			holder.tv_time_seconds.setTextColor(Color.RED);
			holder.tv_time_year.setTextColor(Color.RED);
			holder.iv_bill_status.setBackgroundResource(R.drawable.image_exp_status_ok);
		}

		return convertView;
	}
}
