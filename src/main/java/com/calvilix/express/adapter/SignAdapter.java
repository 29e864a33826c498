/*
 * Adapter for the sign scan list. Each row shows a bill's number and its signer, and taps become
 * handler messages for SignAcy. While drawing, it reads the screen's defaultname to fill in bills
 * that have no signer, changing the beans themselves. Tapping the signer opens a dialog to enter
 * one for that bill alone.
 */
package com.calvilix.express.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.calvilix.express.R;
import com.calvilix.express.allscanacy.SignAcy;
import com.calvilix.express.bean.SendBean;
import com.calvilix.express.utils.CommonUtil;

import java.util.ArrayList;

/**
 * 签收扫描的Adapter. Each row is a bill with its signer. The row posts to the host's handler:
 * what 1 with the bean to save it once a signer is entered, what 2 to delete it, what 3 to open it.
 */
public class SignAdapter extends BaseAdapter {
	private ArrayList<SendBean> nums;
	/**
	 * Kept as SignAcy rather than Context so that defaultname can be read and dialogs can be shown
	 * on it.
	 */
	private SignAcy context;
	private Handler handler;

	public SignAdapter(SignAcy signAcy, ArrayList<SendBean> nums, Handler handler) {
		this.context = signAcy;
		this.nums = nums;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return nums == null ? 0 : nums.size();
	}

	@Override
	public Object getItem(int position) {
		return nums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated without a parent, so the root's XML layout size is not applied.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_sign_bill, null);
			viewHolder = new ViewHolder();
			viewHolder.billCode = (TextView) convertView
					.findViewById(R.id.billCode);
			viewHolder.signName = (TextView) convertView
					.findViewById(R.id.signName);
			viewHolder.iv_delete_image = convertView
					.findViewById(R.id.iv_delete_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final SendBean num = nums.get(position);
		// A bill scanned after the common signer was set gets that signer too.
		if ((num.getName() == null || "".equals(num.getName()))
				&& !"".equals(context.defaultname)) {
			num.setName(context.defaultname);
			num.setTime(CommonUtil.getCurrentTime());
		}
		// Numbered from 1, e.g. position 2 shows "3. " and the number.
		viewHolder.billCode.setText((position + 1) + ". " + num.getNum());
		// The hint shows whenever the signer text is empty.
		viewHolder.signName.setHint("请输入签收人");
		viewHolder.signName.setText(num.getName());

		// Listeners are set again on every bind, so a recycled row acts on the bill it now shows.
		viewHolder.billCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(3, num);
			}
		});
		viewHolder.iv_delete_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(2, num);
			}
		});
		viewHolder.signName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the signer opens a light Holo dialog with one text field for this bill.
				AlertDialog.Builder builder = new AlertDialog.Builder(context,
						AlertDialog.THEME_HOLO_LIGHT);
				builder.setTitle("请输入签收人姓名！");
				builder.setIcon(android.R.drawable.ic_dialog_info);
				final EditText editText = new EditText(context);
				builder.setView(editText);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String name = editText.getText().toString()
										.trim();
								// A blank or all-space entry leaves the bean unchanged and sends
								// nothing; the button still closes the dialog.
								if ("".equals(name)) {
									CommonUtil.showToast(context, "没有输入签收人姓名！");
									return;
								}
								num.setName(name);
								num.setTime(CommonUtil.getCurrentTime());
								viewHolder.signName.setText(name);
								// Only a non-empty name reaches the save message.
								sendMessage(1, num);
							}
						});
				builder.setNegativeButton("取消", null);
				builder.create().show();
			}
		});
		return convertView;
	}

	private void sendMessage(int what, SendBean num) {
		// The message is handled on the handler's thread, so the host acts on the main thread when
		// its handler was made there.
		Message msg = new Message();
		msg.what = what;
		msg.obj = num;
		handler.sendMessage(msg);
	}

	class ViewHolder {
		TextView billCode;
		TextView signName;
		View iv_delete_image;
	}
}
