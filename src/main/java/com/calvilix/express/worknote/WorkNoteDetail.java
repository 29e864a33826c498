/*
 * Shows the note whose stored alarm text equals the "alarmTime" extra of the launching intent.
 * processLogic queries "Note_DB.db", the file WorkNote writes, and fills read-only text views from
 * the first matching row, or shows a toast when there is none. onClickEvent holds the same type
 * pickers and save-to-note-and-customer logic as WorkNote, but with stricter checks. setListener
 * registers no listeners in this class.
 */
package com.calvilix.express.worknote;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.BaseActivity;
import com.calvilix.express.R;
import com.calvilix.express.bean.Customer;
import com.calvilix.express.bean.Note;
import com.calvilix.express.utils.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 查看工作便签详情
 * 
 * @ClassName: WorkNoteDetail
 */
public class WorkNoteDetail extends BaseActivity {

	private TextView ET_userPhone;
	private TextView ET_company_Name;
	private TextView TV_Customer_Type;
	private TextView TV_Note_Type;
	private TextView ET_address;
	private TextView ET_alarm_clock;
	private TextView ET_remarks;
	private Button btn_alarm_clock;
	private Button btn_creat_note;

	/**
	 * Opened on the same file as in WorkNote, so notes created there can be found here.
	 */
	private DbUtils db;
	private AlarmManager alarmManager;
	private Calendar currentTime;
	private DbUtils customer_db;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.acy_work_note_detail);
		db = DbUtils.create(this, "Note_DB.db");
		customer_db = DbUtils.create(this, "customer_db");
		setTitle("便签详情");
	}

	@Override
	protected void findViewById() {
		ET_userPhone = (TextView) this.findViewById(R.id.ET_userPhone);
		ET_company_Name = (TextView) this.findViewById(R.id.ET_company_Name);
		// Keeps the phone view from taking focus.
		ET_userPhone.setFocusable(false);
		TV_Customer_Type = (TextView) this.findViewById(R.id.TV_Customer_Type);
		TV_Note_Type = (TextView) this.findViewById(R.id.TV_Note_Type);
		ET_address = (TextView) this.findViewById(R.id.ET_address);
		ET_alarm_clock = (TextView) this.findViewById(R.id.ET_alarm_clock);
		ET_remarks = (TextView) this.findViewById(R.id.ET_remarks);
		btn_alarm_clock = (Button) this.findViewById(R.id.btn_alarm_clock);
		btn_creat_note = (Button) this.findViewById(R.id.btn_creat_note);

		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.TV_Customer_Type:
			// 客户类型
			final String[] items = { "月结客户", "普通客户" };

			new AlertDialog.Builder(this).setItems(items,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int item) {
							TV_Customer_Type.setText(items[item]);
						}
					}).show();
			break;

		// Unlike WorkNote, both the phone and the customer name must be non-empty. The address is
		// stored as shown, without a common-address prefix.
		case R.id.btn_creat_note:
			Note n = new Note();

			String address = ET_address.getText().toString().trim();
			String companyName = ET_company_Name.getText().toString().trim();
			String customerType = TV_Customer_Type.getText().toString().trim();
			String remarks = ET_remarks.getText().toString().trim();
			String userPhone = ET_userPhone.getText().toString().trim();
			String alarmTime = ET_alarm_clock.getText().toString().trim();

			if ("".equals(userPhone)) {
				CommonUtil.showToast(this, "号码不可以为空！");
				break;
			}
			if ("".equals(companyName)) {
				CommonUtil.showToast(this, "客户名称不可以为空！");
				break;
			}

			n.setAddress(address);
			n.setCompanyName(companyName);
			n.setCustomerType(customerType);
			n.setRemarks(remarks);
			n.setUserPhone(userPhone);
			n.setNoteType(TV_Note_Type.getText().toString().trim());
			// 设置提醒时间
			n.setAlarmTime(alarmTime);

			// 保存创建时间
			long nowTime = System.currentTimeMillis();
			n.setTime(nowTime);
			String dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date(nowTime));
			// As in WorkNote, the formatted time splits at its single space into a date part and a
			// time part.
			String[] split = dateStr.split(" ");
			n.setDate(split[0]);
			n.setDateTime(split[1]);

			// finish() does not return, so the customer save below also runs after a successful or
			// failed note save.
			try {
				db.save(n);
				CommonUtil.showToast(this, "创建成功！");
				finish();
			} catch (DbException e) {
				e.printStackTrace();
			}

			// 根据便签生成客户信息
			Customer cus = new Customer();

			// The earlier check guarantees companyName is non-empty, so the customer name is
			// always the company name here.
			if (companyName != null && !companyName.equals("")) {
				cus.setName(companyName);
			} else {
				cus.setName(userPhone);
			}
			cus.setPhone(userPhone);
			cus.setAddress(address);
			cus.setCompanyName(companyName);
			cus.setCustomerType(customerType);

			try {
				customer_db.save(cus);
			} catch (DbException e) {
				e.printStackTrace();
			}

			break;
		case R.id.TV_Note_Type:
			final String[] noteTypes = { "预约取件", "问题派件", "其他" };
			new AlertDialog.Builder(this)
					.setItems(noteTypes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int item) {
							TV_Note_Type.setText(noteTypes[item]);
						}
					}).show();

			break;
		}

	}

	@Override
	protected void processLogic() {
		// The extra must match the stored alarmTime exactly, as the text WorkNote put into its
		// alarm field.
		String alarmTime = getIntent().getExtras().getString("alarmTime");

		String tabName = TableUtils.getTableName(Note.class);
		Cursor c;
		try {
			c = db.execQuery(new SqlInfo("select * from " + tabName
					+ " where alarmTime = ?", alarmTime));

			// If several notes share the same alarm text, only the first row returned is shown.
			if (c.moveToNext()) {
				TV_Customer_Type.setText(c.getString(c
						.getColumnIndex("customerType")));
				TV_Note_Type.setText(c.getString(c.getColumnIndex("noteType")));
				ET_address.setText(c.getString(c.getColumnIndex("address")));

				ET_company_Name.setText(c.getString(c
						.getColumnIndex("companyName")));
				ET_userPhone.setText(c.getString(c.getColumnIndex("userPhone")));
				ET_remarks.setText(c.getString(c.getColumnIndex("remarks")));
				// The alarm field shows the extra itself rather than a column from the row.
				ET_alarm_clock.setText(alarmTime);
			} else {
				CommonUtil.showToast(this, "没有便签");
			}
			c.close();
		} catch (DbException e) {
			// A database error gives the same message as finding no note, and the fields stay
			// empty.
			CommonUtil.showToast(this, "没有便签");
			e.printStackTrace();
		}
	}
}
