/*
 * Lists bills scanned for dispatch, one row each with its numbered bill code and a field for the
 * dispatcher's code. Each text change in that field prefixes the code with the first seven
 * characters of the stored userPhone setting and looks the result up as an employee userCode in
 * SCAN_DB.db. On a match the field shows the employee's name, and the bill gets an id, dispatcher
 * code and time in memory. A dialog offers another way to enter the code, and a delete icon
 * removes the bill from the database and the list.
 */
package com.calvilix.express.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.R;
import com.calvilix.express.allscanacy.DispatchAcy;
import com.calvilix.express.bean.EmployeeBean;
import com.calvilix.express.bean.PJBean;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.ConfigManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 派件扫描的Adapter，只需填写编号，取名，自动存num,pjcode,time
 */
public class PJAdapter extends BaseAdapter {
	/**
	 * Bill list shared with the activity by reference, so bean edits and removals show there as
	 * well.
	 */
	private List<PJBean> nums = null;
	private DispatchAcy context;
	private DbUtils scan_db;
	/**
	 * -1 means no row is selected; only the getter and setter read or write it.
	 */
	private int selectedPosition = -1;
	private Handler handler;

	/**
	 * @param dispatchAcy
	 *            上下文对象
	 * @param infos
	 *            首次添加的数据源
	 * @param handler
	 */
	public PJAdapter(DispatchAcy dispatchAcy, ArrayList<PJBean> infos,
			Handler handler) {
		context = dispatchAcy;
		nums = infos;
		this.handler = handler;
		scan_db = DbUtils.create(context, "SCAN_DB.db");
	}

	@Override
	public int getCount() {
		return (nums == null) ? 0 : nums.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_sign_bill, null);
			holder = new ViewHolder();
			holder.billCode = (TextView) convertView.findViewById(R.id.billCode);
			holder.receiveName = (TextView) convertView
					.findViewById(R.id.signName);
			holder.btn_addBill = convertView.findViewById(R.id.btn_addBill);
			holder.iv_delete_image = convertView
					.findViewById(R.id.iv_delete_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final PJBean num = nums.get(position);
		// A recycled row view drops the watcher of the bill it showed before, so an edit assigns only
		// this row's bill.
		holder.receiveName.removeTextChangedListener(holder.watcher);
		holder.receiveName.addTextChangedListener(holder.watcher = new TextWatcher() {
			private String preSiteNo;

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Example: with a userPhone beginning ABCDEFG and typed text 003, the lookup key
				// is ABCDEFG003. userPhone must hold at least seven characters, or substring
				// throws an exception that the DbException handler does not catch.
				String siteId = holder.receiveName.getText().toString().trim();
				String companyCode = ConfigManager.getString(context,
						"userPhone", "");
				siteId = companyCode.substring(0, 7) + siteId;

				try {
					EmployeeBean es = DbUtils.create(context, "SCAN_DB.db")
							.findFirst(Selector.from(EmployeeBean.class)
									.where("userCode", "=", siteId));
					if (es != null) {  // 找到员工则显示其姓名
						// The watcher detaches itself while writing the name; otherwise the name
						// would be taken as a new code and looked up again.
						holder.receiveName.removeTextChangedListener(this);
						holder.receiveName.setText(es.getUserName());
						holder.receiveName.addTextChangedListener(this);
						// The full prefixed code, not the typed part, is stored as pjcode.
						savePjBean(num,siteId);  
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		});
		holder.billCode.setText((position + 1) + ". " + num.getNum());
		holder.receiveName.setHint("请输入编号, 如003");
		// The watcher is already attached, so this text is looked up at once: the bill's own
		// dispatcher code if it has one, else the default, which is assigned if it matches an employee.
		holder.receiveName.setText(num.getPjcode() == null ? context.defaultname : num.getPjcode().substring(7));
		holder.receiveName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context,
						AlertDialog.THEME_HOLO_LIGHT);
				builder.setTitle("请输入派件人编号！");
				builder.setIcon(android.R.drawable.ic_dialog_info);

				final EditText editText = new EditText(context);
				// Only digits can be entered, matching the numeric codes the lookup expects.
				editText.setInputType(InputType.TYPE_CLASS_NUMBER);
				builder.setView(editText);

				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String name = editText.getText().toString()
										.trim();
								if ("".equals(name)) {
									CommonUtil.showToast(context, "没有输入签收人姓名！");
								} else {
									// Setting the text fires the row's watcher, so a confirmed
									// code goes through the same lookup as typed input; blank
									// input changes nothing.
									holder.receiveName.setText(name);
								}
							}
						});

				builder.setNegativeButton("取消", null);
				final AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
		holder.iv_delete_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The database delete runs first; if it throws, the row stays in the list. A bill
					// with no dispatcher yet has no id and was never saved.
					if (num.getId() != null)
						scan_db.delete(num);
					nums.remove(num);
					notifyDataSetChanged();
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		});
		return convertView;
	}

	/**
	 * 每次 输入派件人编号的时候才改变集合数据
	 * 
	 * @param num
	 * @param sjCode
	 */
	private void savePjBean(PJBean num, String sjCode) {
		// The bill number doubles as the id, and a non-null id is what makes the delete click also
		// remove the bean from the database; nothing is written to the database here.
		num.setId(num.getNum());
		num.setPjcode(sjCode);
		num.setTime(CommonUtil.getCurrentTime());
	}

	public void updateviewV(int position) {
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public Context getContext() {
		return context;
	}

	class ViewHolder {
		TextView billCode; //单号
		TextView receiveName;//编号
		public View btn_addBill;
		public View iv_delete_image;
		/**
		 * The watcher attached to receiveName at the last bind, kept so the next bind can remove
		 * it.
		 */
		TextWatcher watcher;
	}
}
