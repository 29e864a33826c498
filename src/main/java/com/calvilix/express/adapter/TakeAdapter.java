/*
 * Backs a list of ReceiveBean bills in TakeAcy, where each row lets the user assign a taker by
 * typing a short number code. The user types a code into a row, either directly or through the
 * numeric dialog that opens on a tap, and the code is joined to the first seven characters of the
 * stored "userPhone" setting. The result is looked up as an EmployeeBean userCode in SCAN_DB.db.
 * On a match the field shows the employee's name, and saveReceive stores the full code in the
 * row's bean. The delete icon removes a bill from the database and from the caller's list, which
 * the adapter changes in place.
 */
package com.calvilix.express.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.R;
import com.calvilix.express.allscanacy.TakeAcy;
import com.calvilix.express.bean.EmployeeBean;
import com.calvilix.express.bean.ReceiveBean;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TakeAdapter extends BaseAdapter {
	private List<ReceiveBean> nums;

	private TakeAcy context;
	private int selectedPosition = -1;

	private Handler handler;
	private DbUtils scan_db;
	/**
	 * Text for each row's camera button, keyed by the bill's getNum() value.
	 */
	private HashMap<String, String> chaoQu;

	public TakeAdapter(TakeAcy takeAcy, ArrayList<ReceiveBean> nums,Handler handler,HashMap<String, String> chaoQu) {
		this.context = takeAcy;
		this.nums = nums;
		this.handler = handler;
		this.chaoQu = chaoQu;
		// Only the delete handler uses this; the watcher's employee lookup opens its own DbUtils
		// on the same file.
		this.scan_db = DbUtils.create(context, "SCAN_DB.db");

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
		final ViewHolder viewHolder;// 获取Viewholder
		if (convertView == null) {
			// 获取convertView视图
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_sign_bill, null);
			viewHolder = new ViewHolder();
			// 获取需要操作的控件对象
			viewHolder.billCode = (TextView) convertView
					.findViewById(R.id.billCode);
			viewHolder.receiveName = (TextView) convertView
					.findViewById(R.id.signName);
			viewHolder.btn_addBill = convertView.findViewById(R.id.btn_addBill);
			viewHolder.iv_delete_image = convertView
					.findViewById(R.id.iv_delete_image);
			viewHolder.btn_sign_camera = (Button) convertView
					.findViewById(R.id.btn_sign_camera);
			// 判断是否抄区
			boolean isCQ = ConfigManager.getBoolean(context, Constant.ChaoQu, true);			
			// This is applied only when a row view is first inflated, with the flag read at that
			// moment, and the flag defaults to true when unset. Recycled views keep whatever they
			// got then.
			if(isCQ){
				viewHolder.btn_sign_camera.setVisibility(View.VISIBLE);
				viewHolder.btn_sign_camera.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			}
			
			// 设置Tag作为缓存对象
			convertView.setTag(viewHolder);

		} else {
			// 通过getTag()来获取相应的对象
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final ReceiveBean num = nums.get(position);
		// 图片删除按钮事件响应

		viewHolder.iv_delete_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					// The database row is deleted first. If that throws, the list and the screen
					// stay unchanged. A bill with no taker yet has no id and was never saved.
					if (num.getId() != null)
						scan_db.delete(num);
					nums.remove(num);
					notifyDataSetChanged();
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		});

		// A recycled row view drops the watcher of the bill it showed before, so an edit assigns only
		// this row's bill.
		viewHolder.receiveName.removeTextChangedListener(viewHolder.watcher);
		viewHolder.receiveName.addTextChangedListener(viewHolder.watcher = new TextWatcher() {
			private String preSiteNo;
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				final String siteId = viewHolder.receiveName.getText()
						.toString().trim();
				String s = ConfigManager.getString(context, "userPhone", "");
				// A stored userPhone shorter than seven characters, including the empty default,
				// makes substring throw StringIndexOutOfBoundsException, which the DbException
				// catch does not handle.
				String subS = s.substring(0, 7);				
				// Example: userPhone "1234567890" and typed "003" give prefix "1234567" and code
				// "1234567003".
				final String phoneS = subS+siteId;
				try {
					EmployeeBean employee = DbUtils
							.create(context, "SCAN_DB.db")
							.findFirst(
									Selector.from(EmployeeBean.class).where(
											"userCode", "=", phoneS));
					if (employee != null) {
						// The watcher is detached while the name replaces the code; otherwise that
						// setText would rerun this lookup with the name as the code.
						viewHolder.receiveName.removeTextChangedListener(this);
						SystemClock.sleep(100);
						viewHolder.receiveName.setText(employee.getUserName());
						viewHolder.receiveName.addTextChangedListener(this);
						saveReceive(num,phoneS);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		});
		
		
		viewHolder.receiveName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
				builder.setTitle("请输入取件人编号！");
				builder.setIcon(android.R.drawable.ic_dialog_info);
				final EditText editText = new EditText(context);
				editText.setInputType(InputType.TYPE_CLASS_NUMBER);
				builder.setView(editText);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String name = editText.getText().toString()
										.trim();
								// An empty entry leaves the field unchanged. Otherwise the setText
								// below triggers the watcher, which does the lookup.
								if ("".equals(name)) {
									CommonUtil.showToast(context,
											"没有输入签收人姓名！");
									return;
								}
								viewHolder.receiveName.setText(name);
							}
						});
				builder.setNegativeButton("取消", null);
				AlertDialog dialog = builder.create();

				dialog.show();
			}
		});

	

		// 设置控件上绑定数据
		viewHolder.billCode.setText((position + 1) + ". " + num.getNum());
		viewHolder.receiveName.setHint("请输入编号, 如003");
		// This setText fires the watcher already attached, so the bill's own taker code, or else the
		// default name, is looked up as a code.
		viewHolder.receiveName.setText(num.getReceiveName() == null ? context.defaultname : num.getReceiveName().substring(7));
		viewHolder.btn_sign_camera.setText(chaoQu.get(num.getNum()));		
		
		
		return convertView;
	}

	class ViewHolder {
		TextView billCode;
		public TextView receiveName;
		public View btn_addBill;
		public View iv_delete_image;
		public Button btn_sign_camera;
		/**
		 * The watcher now attached to receiveName, kept so the next bind of this view can remove
		 * it before adding its own.
		 */
		TextWatcher watcher;
	}

	/**
	 * Changes the bean in memory only and writes nothing to the database. The bill number doubles
	 * as id, so a bill gets an id only once a taker is matched, and the delete handler's null
	 * check relies on that.
	 */
	private void saveReceive(ReceiveBean receive,String sjCode) {
			receive.setReceivePhone("0");
			receive.setId(receive.getNum());
			receive.setReceiveName(sjCode);
			receive.setTime(CommonUtil.getCurrentTime());
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public void updateviewV(int position) {

	}

	public Context getContext() {
		return context;
	}

}
