/*
 * Shows BillBean records with their remarks, bill number, attention text, signed state and a
 * marker for new updates. A tap opens BillDetailAcy for the bill and clears its update flag,
 * writing the change to the Constant.BILL_DB database. A long press asks for confirmation and then
 * deletes the bill from that database and from the list. The list passed to the constructor is
 * changed in place, and notifyDataSetChanged follows each change so the rows are rebound.
 */
package com.calvilix.express.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.R;
import com.calvilix.express.activity.BillDetailAcy;
import com.calvilix.express.bean.BillBean;
import com.calvilix.express.ticket.Ticket;
import com.calvilix.express.utils.Constant;

import java.util.ArrayList;

public class TicketAdapter extends BaseAdapter {
	private Context ctx;
	private ArrayList<BillBean> bbs;

	/**
	 * The Ticket passed in serves as the Context for inflating rows, building dialogs and starting
	 * activities.
	 */
	public TicketAdapter(ArrayList<BillBean> bbs, Ticket ticket) {
		this.bbs = bbs;
		this.ctx = ticket;
	}

	@Override
	public int getCount() {
		// The list must be non-null, since size() is called on it directly.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(ctx, R.layout.item_ticket, null);
			holder.tiketRemark = (TextView) convertView
					.findViewById(R.id.tiketRemark);
			holder.billNum = (TextView) convertView.findViewById(R.id.billNum);
			holder.info = (TextView) convertView.findViewById(R.id.info);
			holder.tv_ticket_sign = (TextView) convertView.findViewById(R.id.tv_ticket_sign);
			holder.tv_ticket_update = (TextView) convertView
					.findViewById(R.id.tv_ticket_update);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BillBean bb = bbs.get(position);
		holder.tiketRemark.setText("备注：" + bb.getRemarks());
		holder.billNum.setText("单号：" + bb.getBillNum());
		//是否有更新
		if (bb.isUpdate() == true) {
			holder.tv_ticket_update.setText("新");
			holder.tv_ticket_update.setVisibility(View.VISIBLE);
		} else {
			holder.tv_ticket_update.setText("新");
			// INVISIBLE rather than GONE keeps the marker's space in the row layout.
			holder.tv_ticket_update.setVisibility(View.INVISIBLE);
		}
		//是否已经签收
		if(bb.isSign()){
			holder.tv_ticket_sign.setText("已签收");
		}else{
			holder.tv_ticket_sign.setText("未签收");
		}
		//设置取件信息备注信息
		if("".equals(bb.getAttention())){
			holder.info.setText("关注：暂时没有关注信息！");
		}else{
			holder.info.setText("关注：" + bb.getAttention());			
		}

		// 设置事件
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(ctx, BillDetailAcy.class);
				BillBean billBean = bbs.get(position);
				i.putExtra("billCode", billBean.getBillNum());
				ctx.startActivity(i);
				
				// The flag is cleared in memory before the write, so the marker hides after the
				// refresh even if the update throws. The detail activity is launched before this
				// write and does not wait for it.
				billBean.setUpdate(false);
				DbUtils billDb = DbUtils.create(ctx, Constant.BILL_DB);
				try {
					billDb.update(billBean);
				} catch (DbException e) {
					e.printStackTrace();
				}
				TicketAdapter.this.notifyDataSetChanged();
			}
		});
		// 长按事件
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// The dialog is not cancelable, so only its two buttons close it, and the bean to
				// delete is looked up by position when the user confirms.
				new AlertDialog.Builder(ctx).setTitle("是否删除")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								DbUtils billDb = DbUtils.create(ctx, Constant.BILL_DB);
								try {
									billDb.delete(bbs.get(position));
								} catch (DbException e) {
									e.printStackTrace();
								}
								// The row leaves the list even when the database delete threw. The
								// position from the last bind stays correct because
								// notifyDataSetChanged rebinds the rows, giving them listeners
								// with current positions.
								bbs.remove(position);
								TicketAdapter.this.notifyDataSetChanged();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setCancelable(false)
						.show();
				// consumed, so the press does not also open the detail as a tap
				return true;
			}
		});
		return convertView;
	}

	class ViewHolder {
		public TextView tiketRemark;
		public TextView tv_ticket_update;
		public TextView billNum;
		public TextView info;
		public TextView tv_ticket_sign;
	}
}
