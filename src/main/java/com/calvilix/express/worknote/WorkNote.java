/*
 * Creates a work note, or shows and deletes an existing one, depending on whether the launching
 * intent carries an "address" extra (see processLogic). Both modes read and write the note
 * database in "Note_DB.db", created in loadViewLayout, so that method and findViewById must run
 * before the other hooks. In create mode the form is prefilled from a stored note with the same
 * phone and from the contact book, and the create button saves a Note plus a Customer record. In
 * view mode the fields are locked and a delete button removes matching notes. The alarm button
 * schedules AlarmActivity through AlarmManager, and onResume refreshes the common-address list
 * used by the address picker.
 */
package com.calvilix.express.worknote;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.BaseActivity;
import com.calvilix.express.R;
import com.calvilix.express.activity.AlarmActivity;
import com.calvilix.express.bean.Customer;
import com.calvilix.express.bean.Note;
import com.calvilix.express.bean.NoteAddress;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.Constant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 创建工作便签
 * 
 * @ClassName: WorkNote
 */
public class WorkNote extends BaseActivity {

	private EditText ET_userPhone;
	private EditText ET_company_Name;
	private TextView TV_Customer_Type;
	private TextView TV_Note_Type;
	private EditText ET_address;
	private TextView ET_address_zero;
	private EditText ET_alarm_clock;
	private EditText ET_remarks;
	private Button btn_alarm_clock;
	private Button btn_creat_note;

	private AlarmManager alarmManager;

	/**
	 * Notes and NoteAddress rows share this database. Customers go to a separate database file.
	 */
	private DbUtils db;// 便签
	private DbUtils customer_db; // 客户

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.acy_work_note);
		// 本地数据库
		db = DbUtils.create(this, "Note_DB.db");
		customer_db = DbUtils.create(this, "customer_db");
		setTitle("创建便签");
	}

	@Override
	protected void findViewById() {
		ET_userPhone = (EditText) this.findViewById(R.id.ET_userPhone);
		ET_company_Name = (EditText) this.findViewById(R.id.ET_company_Name);
		TV_Customer_Type = (TextView) this.findViewById(R.id.TV_Customer_Type);
		TV_Note_Type = (TextView) this.findViewById(R.id.TV_Note_Type);
		ET_address = (EditText) this.findViewById(R.id.ET_address);
		ET_address_zero = (TextView) this.findViewById(R.id.ET_address_zero);
		ET_alarm_clock = (EditText) this.findViewById(R.id.ET_alarm_clock);
		ET_remarks = (EditText) this.findViewById(R.id.ET_remarks);
		btn_alarm_clock = (Button) this.findViewById(R.id.btn_alarm_clock);
		btn_creat_note = (Button) this.findViewById(R.id.btn_creat_note);

		// Kept for the time-picker callback, which schedules the reminder.
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

	}

	@Override
	protected void setListener() {
		btn_creat_note.setOnClickListener(this);
		TV_Customer_Type.setOnClickListener(this);
		TV_Note_Type.setOnClickListener(this);
		ET_address_zero.setOnClickListener(this);
		btn_alarm_clock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 构造对话框并弹出来

				// 设置当前时间，并弹出时间对话框
				Calendar currentTime = Calendar.getInstance();
				// 24-hour picker (last argument true), preset to the current hour and minute.
				// currentTime is captured when the button is clicked, so the "tomorrow" check
				// below compares against that moment.
				new TimePickerDialog(WorkNote.this,
						0,
						new TimePickerDialog.OnTimeSetListener() {

							@Override
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								Intent intent = new Intent(WorkNote.this,
										AlarmActivity.class);
								// 随机产生 1-100 作为PendingIntent的请求码
								int requestCode = (int) (Math.random() * 100 + 1);
								// 创建一个延迟Intent，并将其传递给 闹钟服务
								PendingIntent pi = PendingIntent
										.getActivity(WorkNote.this,
												requestCode, intent, 0);
								// Today at the picked hour and minute, with seconds kept from now.
								// A time of day earlier than when the picker opened is due tomorrow.
								Calendar c = Calendar.getInstance();
								c.setTimeInMillis(System.currentTimeMillis());
								c.set(Calendar.HOUR_OF_DAY, hourOfDay);
								c.set(Calendar.MINUTE, minute);
								// If the picker opened at 14:30:20 and 09:15 is chosen, c becomes
								// today 09:15:xx, which is before, so it moves to tomorrow 09:15.
								// Choosing 14:30 keeps today, because the seconds come from the
								// later current time.
								if (c.before(currentTime)) {
									c.add(Calendar.DAY_OF_MONTH, 1);
								}

								// 输入的日期
								String alarm_text = new SimpleDateFormat(
										"yyyy-MM-dd HH-mm-ss")
										.format(new Date(c
												.getTimeInMillis()));
								// This text is later read into the note's alarmTime when the note
								// is created. WorkNoteDetail finds notes by exact equality on that
								// stored string.
								ET_alarm_clock.setText(CommonUtil
										.getNowTime(alarm_text));

								// 设置闹钟
								alarmManager.set(AlarmManager.RTC_WAKEUP,
										c.getTimeInMillis(), pi);
								Toast.makeText(WorkNote.this, "设置闹钟成功",
										Toast.LENGTH_SHORT).show();
							}

						}, currentTime.get(Calendar.HOUR_OF_DAY),
						currentTime.get(Calendar.MINUTE), true).show();
			}
		});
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

		// Only the phone number is required. Every other field may be empty.
		case R.id.btn_creat_note:
			Note n = new Note();

			String address = ET_address.getText().toString().trim();
			String companyName = ET_company_Name.getText().toString().trim();
			String customerType = TV_Customer_Type.getText().toString().trim();
			String remarks = ET_remarks.getText().toString().trim();
			String userPhone = ET_userPhone.getText().toString().trim();
			String alarmTime = ET_alarm_clock.getText().toString().trim();

			// An empty phone stops here, so neither a note nor a customer is saved.
			if ("".equals(userPhone)) {
				CommonUtil.showToast(this, "号码不可以为空！");
				break;
			}

			// 地址 = 常用地址 + 详细地址
			n.setAddress(ET_address_zero.getText().toString().trim() + address);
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
			String[] split = dateStr.split(" ");
			n.setDate(split[0]);
			n.setDateTime(split[1]);

			// finish() only schedules the activity to close and does not return, so the customer
			// save below still runs. It also runs when the note save throws, since the exception
			// is only logged.
			try {
				// 保存便签
				db.save(n);
				CommonUtil.showToast(this, "创建成功！");
				finish();
			} catch (DbException e1) {
				e1.printStackTrace();
			}

			// 保存到客户信息中
			Customer cus = new Customer();

			// companyName comes from trim() and is never null. An empty company name makes the
			// phone number the customer's display name.
			if (companyName != null && !companyName.equals("")) {
				cus.setName(companyName);
			} else {
				cus.setName(userPhone);
			}
			cus.setPhone(userPhone);
			cus.setAddress(ET_address_zero.getText().toString().trim()
					+ address);
			cus.setCompanyName(companyName);
			cus.setCustomerType(customerType);

			try {
				//保存到客户
				customer_db.save(cus);
			} catch (DbException e1) {
				e1.printStackTrace();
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
		case R.id.ET_address_zero:

			// nas is loaded in onResume. It is null if that query threw, and empty if no common
			// address has been saved.
			if (nas != null && nas.size() != 0) {
				ArrayList<String> nasList = new ArrayList<String>();
				for (int i = 0; i < nas.size(); i++) {
					nasList.add(nas.get(i).getAddress());
				}
				// The array keeps the list order, so the clicked index maps straight back to the
				// address text.
				final String[] naArr = new String[nas.size()];
				nasList.toArray(naArr);

				new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
						.setItems(naArr, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int item) {
								ET_address_zero.setText(naArr[item]);
							}
						}).show();
			} else {
				CommonUtil.showToast(context, "没有设置过常用地址！");
			}

			break;
		}
	}

	/**
	 * Common addresses from the note database, refreshed on every onResume and read only by the
	 * address-picker click.
	 */
	private List<NoteAddress> nas;

	@Override
	protected void processLogic() {
		
		// The prompt appears on each launch until the Constant.createAddress flag is true. This
		// class only reads the flag.
		if (!ConfigManager.getBoolean(this, Constant.createAddress, false)) {
			new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
					.setTitle("\t\t  是否创建常用地址？")

					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							Intent i = new Intent(getApplicationContext(),
									CreateNoteAddress.class);
							startActivity(i);
							dialog.dismiss();
						}
					}).show();

		}
		// The intent must carry extras. A missing "address" selects create mode, and a present one
		// selects view mode.
		String phone = getIntent().getExtras().getString("phone");
		String address = getIntent().getExtras().getString("address");

		if (address == null) {
			String tabName = TableUtils.getTableName(Note.class);
			Cursor c;
			try {
				db.createTableIfNotExist(Note.class);
				// A phone may carry a parenthesised suffix, for example "123(abc)". The query then
				// uses only "123", the text before the first "(".
				if (!phone.contains("(")) {
					c = db.execQuery(new SqlInfo(" select * from " + tabName
							+ " where userPhone = ?", phone));
				} else {
					c = db.execQuery(new SqlInfo(" select * from " + tabName
							+ " where userPhone = ?",
							phone.substring(0, phone.indexOf("("))));
				}

				// Only the first matching row is used, and only to prefill the two types and the
				// detail address.
				if (c.moveToNext()) {

					TV_Customer_Type.setText(c.getString(c
							.getColumnIndex("customerType")));
					TV_Note_Type.setText(c.getString(c
							.getColumnIndex("noteType")));
					ET_address.setText(c.getString(c
							.getColumnIndex("address")));

				}
				c.close();
			} catch (DbException e) {
				e.printStackTrace();
			}

			ET_userPhone.setText(phone);

			// The contact name lookup uses the same "(" rule as the query: getNameByPhone strips
			// the suffix and getNameByPhoneTwo passes the phone unchanged.
			if (!"".equals(phone)) {
				// 根据电话获取客户名称
				String nameByPhone;
				if (phone.contains("(")) {
					nameByPhone = getNameByPhone(phone);
				} else {
					nameByPhone = getNameByPhoneTwo(phone);
				}
				ET_company_Name.setText(nameByPhone);
			}
		} else {
			// 如果地址不为空，是从查看便签来的
			setTitle("便签详情");
			btn_creat_note.setVisibility(View.GONE);

			// 查询便签
			String tabName = TableUtils.getTableName(Note.class);
			try {
				db.createTableIfNotExist(Note.class);
				// The address must equal the stored text exactly, which is the common address
				// followed by the detail address saved at creation.
				Cursor c = db.execQuery(new SqlInfo("select * from " + tabName
						+ " where userPhone = ? and address = ?",
						phone, address));
				if (c.moveToNext()) {

					TV_Customer_Type.setText(c.getString(c
							.getColumnIndex("customerType")));
					TV_Note_Type.setText(c.getString(c
							.getColumnIndex("noteType")));
					ET_address.setText(c.getString(c
							.getColumnIndex("address")));

					ET_company_Name.setText(c.getString(c
							.getColumnIndex("companyName")));
					ET_remarks.setText(c.getString(c.getColumnIndex("remarks")));
				}
				c.close();
			} catch (DbException e) {
				e.printStackTrace();
			}

			ET_userPhone.setText(phone);

			// View mode hides the address picker and the block below it, and makes the fields
			// non-focusable and the type pickers non-clickable, so the note cannot be edited.
			ET_address_zero.setVisibility(View.GONE);
			findViewById(R.id.iv_splite_address).setVisibility(View.GONE);
			findViewById(R.id.ll_block_note).setVisibility(View.GONE);
			ET_userPhone.setFocusable(false);
			ET_company_Name.setFocusable(false);
			ET_remarks.setFocusable(false);
			ET_address.setFocusable(false);

			TV_Note_Type.setClickable(false);
			TV_Customer_Type.setClickable(false);

			Button btn_refresh = (Button) findViewById(R.id.btn_refresh);
			btn_refresh.setVisibility(View.VISIBLE);
			btn_refresh.setText("删除");
			// The delete removes every note whose phone and address both match, not only the one
			// shown.
			btn_refresh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 删除便签
					try {
						db.execNonQuery(new SqlInfo("delete  from " + tabName
								+ " where userPhone = ? and address = ?",
								phone, address));
						CommonUtil.showToast(context, "删除成功！");
						finish();
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	@Override
	protected void onResume() {
		try {
			// Runs on every return to the screen, so addresses added in CreateNoteAddress, opened
			// from the prompt, appear in the picker.
			nas = db.findAll(NoteAddress.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	/**
	 * Strips the "(" suffix and looks the number up through the contacts PhoneLookup filter. Index
	 * 2 in the projection is DISPLAY_NAME. An empty string is returned when no contact matches.
	 */
	private String getNameByPhone(String phone) {

		String phonename = "";
		Cursor c = getContentResolver().query(

		Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				phone.substring(0, phone.indexOf("("))),

		new String[] { ContactsContract.PhoneLookup._ID,
				ContactsContract.PhoneLookup.NUMBER,
				ContactsContract.PhoneLookup.DISPLAY_NAME,
				ContactsContract.PhoneLookup.TYPE,
				ContactsContract.PhoneLookup.LABEL }, null, null, null);

		// The name is taken from the first matching contact only.
		if (c.getCount() != 0 && c.getCount() > 0) {
			c.moveToFirst();
			phonename = c.getString(2);
		}
		c.close();

		return phonename;

	}

	/**
	 * Same lookup as getNameByPhone, but passes the whole phone text unchanged.
	 */
	private String getNameByPhoneTwo(String phone) {

		String phonename = "";
		Cursor c = getContentResolver().query(

		Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				phone),

		new String[] { ContactsContract.PhoneLookup._ID,
				ContactsContract.PhoneLookup.NUMBER,
				ContactsContract.PhoneLookup.DISPLAY_NAME,
				ContactsContract.PhoneLookup.TYPE,
				ContactsContract.PhoneLookup.LABEL }, null, null, null);

		if (c.getCount() != 0 && c.getCount() > 0) {
			c.moveToFirst();
			phonename = c.getString(2);
		}
		c.close();

		return phonename;

	}
}
