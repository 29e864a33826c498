/*
 * Shows one row per bill code, where the courier marks the bill either as signed for ("签收") with a
 * signer name or as a problem item ("问题件") with a reason picked from two chained dialogs. Tapping
 * the type label switches the row between the two modes. The submit button checks the input for
 * the current mode. It then builds a SendBean or a QuestionBean from the row's bill code, the
 * current time and the stored "userPhone" value. It posts that bean to the owner's Handler, and
 * the owner does the actual upload.
 */
package com.calvilix.express.adapter;

import android.app.AlertDialog;
import android.content.Context;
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
import com.calvilix.express.bean.QuestionBean;
import com.calvilix.express.bean.SendBean;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.ConfigManager;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class AddBillAdapter extends BaseAdapter {

	/**
	 * Bill codes, one row each, shared by reference with whoever passes or sets the list; the
	 * adapter never changes it.
	 */
	ArrayList<String> itemList;

	private Context ctx;
	private LayoutInflater mInflater;
	/**
	 * Receives every valid submission: what 1 carries a SendBean (signed), what 0 carries a
	 * QuestionBean (problem item).
	 */
	private Handler handler;

	class ViewHolder {
		TextView billCode;
		TextView question_type;
		TextView billType;
		public EditText signName;
	}

	public AddBillAdapter(Context context, ArrayList<String> billList,
			Handler mhandler) {
		ctx = context;
		mInflater = LayoutInflater.from(context);
		itemList = billList;
		this.handler = mhandler;
	}

	public ArrayList<String> getItemList() {
		return itemList;
	}

	public void setItemList(ArrayList<String> itemList) {
		this.itemList = itemList;
	}

	public int getCount() {
		return itemList == null ? 0 : itemList.size();
	}

	public Object getItem(int position) {
		return itemList == null ? 0 : position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored. The chosen mode, reason
		// and typed name live only in this view, so a row that is rebuilt starts again from the
		// layout's defaults.
		View view = mInflater.inflate(R.layout.item_add_bill, null);
		final ViewHolder holder = new ViewHolder();
		holder.billCode = (TextView) view.findViewById(R.id.billCode);
		holder.billType = (TextView) view.findViewById(R.id.billType);
		holder.question_type = (TextView) view.findViewById(R.id.question_type);
		holder.signName = (EditText) view.findViewById(R.id.signName);
		final View btn_addBill = view.findViewById(R.id.btn_addBill);
		holder.billCode.setText(itemList.get(position));
		holder.billType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mode switch keyed on the label's text: "签收" becomes "问题件", which hides the name
				// field and shows the reason picker. Any other text goes back to "签收".
				if ("签收".equals(holder.billType.getText().toString())) {
					holder.signName.setVisibility(View.GONE);
					holder.question_type.setVisibility(View.VISIBLE);
					holder.billType.setText("问题件");
				} else {
					holder.billType.setText("签收");
					holder.signName.setVisibility(View.VISIBLE);
					holder.question_type.setVisibility(View.GONE);
				}
			}
		});
		// 设置问题件原因
		holder.question_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// First dialog: the 16 categories in arrstrs, with item 0 pre-checked. Picking one
				// closes it and opens the reason list for that category.
				new AlertDialog.Builder(ctx,AlertDialog.THEME_HOLO_LIGHT).setIcon(
						android.R.drawable.ic_dialog_info)
						.setSingleChoiceItems(arrstrs, 0,
								new DialogInterface.OnClickListener() {
									// Written by showDialog just before the second dialog is
									// built, and read by that dialog's click listener, so both use
									// the same array.
									private String[] reasons;

									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// which is 0-based while the cases start at 1. For
										// example, tapping "3.派件原因" (index 2) gives case 3 and
										// loads R.array.three.
										showDialog(which + 1,
												holder.question_type);
									}

									private void showDialog(int i,
											final TextView question_type) {
										switch (i) {
										case 1:
											reasons = ctx.getResources()
													.getStringArray(
															R.array.one);
											break;
										case 2:
											reasons = ctx.getResources()
													.getStringArray(
															R.array.two);
											break;
										case 3:
											reasons = ctx.getResources()
													.getStringArray(
															R.array.three);
											break;
										case 4:
											reasons = ctx.getResources()
													.getStringArray(
															R.array.four);
											break;
										case 5:
											reasons = ctx.getResources()
													.getStringArray(
															R.array.five);
											break;
										case 6:
											reasons = ctx.getResources()
													.getStringArray(
															R.array.six);
											break;
										case 7:
											reasons = ctx.getResources()
													.getStringArray(
															R.array.seven);
											break;
										case 8:
											reasons = ctx.getResources()
													.getStringArray(
															R.array.eight);
											break;
										case 9:
											reasons = ctx.getResources()
													.getStringArray(
															R.array.nine);
											break;
										case 10:
											reasons = ctx.getResources()
													.getStringArray(
															R.array.ten);
											break;
										case 11:
											reasons = ctx.getResources()
													.getStringArray(
															R.array.oneone);
											break;
										case 12:
											reasons = ctx.getResources()
													.getStringArray(
															R.array.onetwo);
											break;
										case 13:
											reasons = ctx.getResources()
													.getStringArray(
															R.array.onethree);
											break;
										case 14:
											reasons = ctx.getResources()
													.getStringArray(
															R.array.onefour);
											break;
										case 15:
											reasons = ctx.getResources()
													.getStringArray(
															R.array.onefive);
											break;
										case 16:
											reasons = ctx.getResources()
													.getStringArray(
															R.array.onesix);
											break;
										default:
											break;
										}
										// Second dialog: the chosen reason text is copied into
										// question_type and parsed again when the bill is
										// submitted.
										new AlertDialog.Builder(ctx)
												.setTitle("请选择原因")
												.setSingleChoiceItems(
														reasons,
														0,
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.dismiss();
																question_type
																		.setText(reasons[which]);
															}
														})
												.setNegativeButton("取消", null)
												.show();
									}
								}).setNegativeButton("取消", null).show();
			}
		});
		// 提交单号
		btn_addBill.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if ("签收".equals(holder.billType.getText().toString())) {
					String signName = holder.signName.getText().toString()
							.trim();
					// The trimmed name must be 2 to 5 characters, each a CJK ideograph in
					// U+4E00–U+9FA5 or a hyphen. Three ideographs pass; Latin letters, digits or
					// six characters fail and show the toast, and nothing is sent.
					if (!Pattern.matches("^[\u4e00-\u9fa5-]{2,5}$", signName)) {
						CommonUtil.showToast(ctx, "请输入2-5位签收人姓名！");
					} else {
						SendBean sb = new SendBean();
						sb.setNum(holder.billCode.getText().toString().trim());
						// Submission time is the epoch milliseconds written as a decimal string.
						sb.setTime(System.currentTimeMillis() + "");
						sb.setName(signName);
						sb.setUserName(ConfigManager.getString(ctx, "userPhone",
								""));
						Message msg = new Message();
						msg.what = 1;
						msg.obj = sb;
						handler.sendMessage(msg);
					}
				} else {
					String questType = holder.question_type.getText()
							.toString().trim();
					// Refuses an empty reason and any text that still contains the "请选择" prompt,
					// so a bill cannot be sent without a reason picked.
					if (!"".equals(questType) && !questType.contains("请选择")) {
						QuestionBean qb = new QuestionBean();
						// The bill code fills both id and num.
						qb.setId(holder.billCode.getText().toString().trim());
						qb.setNum(holder.billCode.getText().toString().trim());
						qb.setQuestTime(System.currentTimeMillis() + "");
						// Keeps the text after the first dot, so "2.abc" becomes "abc". With no
						// dot, indexOf returns -1 and the whole text is kept.
						qb.setReason(questType.substring(
								questType.indexOf(".") + 1,
								questType.length()));
						qb.setUserName(ConfigManager.getString(ctx, "userPhone",
								""));
						Message msg = new Message();
						msg.what = 0;
						msg.obj = qb;
						handler.sendMessage(msg);
					} else {
						CommonUtil.showToast(ctx, "请选择问题件类型！");
					}
				}
			}
		});
		return view;
	}

	/**
	 * Categories for the first dialog. Position i opens case i + 1 in showDialog, so this list and
	 * the cases 1 to 16 must stay in the same order and count.
	 */
	private String[] arrstrs = { "1.客户原因", "2.发件原因", "3.派件原因", "4.其它原因",
			"5.破损件", "6.超区/无点", "7.亚马逊—发件原因", "8.亚马逊—直送退货", "9.亚马逊—全部拒收",
			"10.亚马逊—配送延迟", "11.亚马逊—无法投递", "12.亚马逊—上门退换", "13.亚马逊—总站操作",
			"14.亚马逊—包裹丢失", "15.亚马逊—其他", "16.国美拒收" };
}
