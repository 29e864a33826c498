/*
 * Static helpers that read phone contacts through the contacts provider and read or mark records
 * in two xUtils databases, "customer_db" and "SCAN_DB.db". Each getter selects the rows whose
 * upload column is 0 and copies chosen columns into new beans. Each updater sets upload to '1' on
 * rows that match a bean's phone or num, so a caller can fetch pending rows, send them, then mark
 * them done. Every method opens its own DbUtils, and no method throws DbException: getters return
 * what they have collected, and updaters return false.
 */
package com.eltaria.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.calvilix.express.bean.Customer;
import com.calvilix.express.bean.ManInfo;
import com.calvilix.express.bean.PJBean;
import com.calvilix.express.bean.QuestionBean;
import com.calvilix.express.bean.ReceiveBean;
import com.calvilix.express.bean.SendBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConstactUtil {

	/**
	 * 获取所有联系人的信息
	 * 
	 * @param context
	 * @return
	 */
	public static Map<String, ArrayList<String>> getAllCallRecords(Context context) {
		// Keyed by display name, so a later contact with the same name replaces an earlier one.
		// HashMap also drops the sorted order the query asks for.
		Map<String, ArrayList<String>> temp = new HashMap<String, ArrayList<String>>();
		// 根据uri查询所有的手机联系人信息。因为他返回的是一个Cursor对象
		Cursor c = context.getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI, null, null, null,
				"display_name COLLATE LOCALIZED ASC");
		// An empty cursor skips the loop, and the method returns an empty map.
		if (c.moveToFirst()) {
			do {
				new ManInfo();
				// 获取联系人ID
				String contactId = c.getString(c
						.getColumnIndex(ContactsContract.Contacts._ID));
				// 获取联系人的名字
				String name = c
						.getString(c
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				// 获取联系人的电话号码，这里有一个问题就是，就是一个联系人可能会存在多个电话号码
				int phoneCount = c.getInt(c
						.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

				// 该联系人的电话号码列表
				ArrayList<String> number = new ArrayList<String>();

				// The phone numbers live in a separate table, so they are queried by this
				// contact's id only when HAS_PHONE_NUMBER is above 0.
				if (phoneCount > 0) {
					// 获得联系人的电话号码列表
					Cursor phones = context.getContentResolver().query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID
									+ " = " + contactId, null, null);
					while (phones.moveToNext()) {
						number.add(phones
								.getString(phones
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
					}
					phones.close();
				}

				// Contacts with no numbers are left out of the result.
				if (number.size() != 0) {
					// 存在离奇的两个号码一样且有两个号码的现象
					if(number.size() == 2)
					{
						// Only an exact two-entry duplicate is reduced: ["123","123"] becomes
						// ["123"], while ["1","1","1"] is kept as it is.
						if(number.get(0).equals(number.get(1)))
						{
							number.remove(1);
						}
					}
					temp.put(name, number);
				}
			} while (c.moveToNext());
		}
		c.close();			
		return temp;
	}
	
	/**
	 * 从自己定义的数据模型中分析获得信息
	 * 
	 * @param context
	 * @return
	 */
	public static Map<String, ArrayList<String>> getAllCustomers(Context context) {
		// Each customer becomes one name mapped to a one-element phone list. Duplicate names keep
		// only the last customer read.
		Map<String, ArrayList<String>> temp = new HashMap<String, ArrayList<String>>();
		DbUtils db = DbUtils.create(context, "customer_db");
		List<Customer> cus = new ArrayList<Customer>();
		try {
			// On DbException, cus stays the empty list created above. The null check below covers
			// a null result from findAll.
			cus = db.findAll(Customer.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (cus != null) {
			for (Customer c : cus) {
				ArrayList<String> number = new ArrayList<String>();
				number.add(c.getPhone());
				temp.put(c.getName(), number);
			}
		}
		return temp;
	}
	
	/**
	 * 从客户的数据库中获取需要上传的客服信息
	 * @param context
	 * @return
	 */
	public static ArrayList<Customer> getAllUploadCustomers(Context context)
	{
		DbUtils db = DbUtils.create(context, "customer_db");
		ArrayList<Customer> temp = new ArrayList<Customer>();

		// The table name comes from the Customer class mapping, so the raw SQL targets the same
		// table DbUtils uses.
		String cusTableName = TableUtils.getTableName(Customer.class);
		try {
			// Selects only rows not yet uploaded. If the query fails, the rows added so far are
			// returned with a warning.
			Cursor res = db.execQuery("SELECT * FROM " + cusTableName + " WHERE upload = 0");
			while (res.moveToNext()) {
				Customer c = new Customer();
				c.setAddress(res.getString(res
						.getColumnIndex("address")));
				c.setCompanyName(res.getString(res
						.getColumnIndex("companyName")));
				c.setCustomerType(res.getString(res
						.getColumnIndex("customerType")));
				c.setName(res.getString(res
						.getColumnIndex("name")));
				c.setPhone(res.getString(res
						.getColumnIndex("phone")));
				temp.add(c);
			}
		} catch (DbException e) {
			LogUtils.w("查询失败");
		}
		return temp;
	}
	
	/**
	 * 更新客户信息表中的上传信息
	 * @param context
	 * @param cuss
	 * @return
	 */
	public static boolean updateUploadCustomers(Context context,ArrayList<Customer> cuss)
	{
		// Every row with a matching phone is marked. The first failure stops the loop and returns
		// false, but updates already run stay applied. An empty list returns true.
		DbUtils db = DbUtils.create(context, "customer_db");
		boolean bh = true;
		String cusTableName = TableUtils.getTableName(Customer.class);
		try {
			for(Customer cus:cuss)
			{
				db.execNonQuery(new SqlInfo("UPDATE "+cusTableName+" SET upload = '1' WHERE phone = ?", cus.getPhone()));
			}
		} catch (DbException e) {
			bh = false;
			LogUtils.e("修改失败");
		}
		return bh;
	}
	
	/**
	 * 更新发货扫描
	 * @param context
	 * @param tbs
	 * @return
	 */
	public static boolean updateTakeScan(Context context,ArrayList<SendBean> tbs)
	{
		// Uses the same scan database that getUploadTakeScan reads from, and num is the key for
		// matching rows.
		DbUtils db = DbUtils.create(context, "SCAN_DB.db");
		boolean bh = true;
		String takeTableName = TableUtils.getTableName(SendBean.class);
		try {
			for(SendBean t:tbs)
			{
				db.execNonQuery(new SqlInfo("UPDATE "+takeTableName+" SET upload = '1' WHERE num = ?", t.getNum()));
			}
		} catch (DbException e) {
			bh = false;
			LogUtils.e("修改失败");
		}
		return bh;
	}
	
	/**
	 * 更新接收扫描
	 * @param context
	 * @param rbs
	 * @return
	 */
	public static boolean updateReceiveScan(Context context,ArrayList<ReceiveBean> rbs)
	{
		// Same pattern as updateTakeScan, applied to the receive-scan table.
		DbUtils db = DbUtils.create(context, "SCAN_DB.db");
		boolean bh = true;
		String takeTableName = TableUtils.getTableName(ReceiveBean.class);
		try {
			for(ReceiveBean r:rbs)
			{
				db.execNonQuery(new SqlInfo("UPDATE "+takeTableName+" SET upload = '1' WHERE num = ?", r.getNum()));
			}
		} catch (DbException e) {
			bh = false;
			LogUtils.e("修改失败");
		}
		return bh;
	}
	
	/**
	 * 更新pj扫描
	 * @param context
	 * @param pbs
	 * @return
	 */
	public static boolean updatePJScan(Context context,ArrayList<PJBean> pbs)
	{
		// Same pattern again for the PJ scan table.
		DbUtils db = DbUtils.create(context, "SCAN_DB.db");
		boolean bh = true;
		String takeTableName = TableUtils.getTableName(PJBean.class);
		try {
			for(PJBean r:pbs)
			{
				db.execNonQuery(new SqlInfo("UPDATE "+takeTableName+" SET upload = '1' WHERE num = ?", r.getNum()));
			}
		} catch (DbException e) {
			bh = false;
			LogUtils.e("修改失败");
		}
		return bh;
	}
	
	/**
	 * 更新问题件扫描
	 * @param context
	 * @param qbs
	 * @return
	 */
	public static boolean updateQuestionScan(Context context,ArrayList<QuestionBean> qbs)
	{
		// Same pattern for the problem-item scan table.
		DbUtils db = DbUtils.create(context, "SCAN_DB.db");
		boolean bh = true;
		String takeTableName = TableUtils.getTableName(QuestionBean.class);
		try {
			for(QuestionBean t:qbs)
			{
				db.execNonQuery(new SqlInfo("UPDATE "+takeTableName+" SET upload = '1' WHERE num = ?", t.getNum()));
			}
		} catch (DbException e) {
			bh = false;
			LogUtils.e("修改失败");
		}
		return bh;
	}
	
	/**
	 * 获取需要上传的发货扫描信息
	 * @param context
	 * @return
	 */
	public static ArrayList<SendBean> getUploadTakeScan(Context context)
	{
		// Reads the pending send scans, copying num, time, name and userName into each SendBean.
		DbUtils db = DbUtils.create(context, "SCAN_DB.db");
		ArrayList<SendBean> tbs = new ArrayList<SendBean>();
		String takeTableName = TableUtils.getTableName(SendBean.class);
		try {
			Cursor res = db.execQuery("SELECT * FROM " + takeTableName+" WHERE upload = 0");
			while (res.moveToNext()) {
				SendBean t = new SendBean();
				t.setNum(res.getString(res.getColumnIndex("num")));
				t.setTime(res.getString(res.getColumnIndex("time")));
				t.setName(res.getString(res.getColumnIndex("name")));
				t.setUserName(res.getString(res.getColumnIndex("userName")));
				tbs.add(t);
			}
		} catch (DbException e) {
			LogUtils.w("查询收件失败");
		}
		return tbs;
	}
	
	public static ArrayList<ReceiveBean> getUploadReceviceScan(Context context)
	{
		DbUtils db = DbUtils.create(context, "SCAN_DB.db");
		ArrayList<ReceiveBean> rbs = new ArrayList<ReceiveBean>();
		String receiveTableName = TableUtils.getTableName(ReceiveBean.class);
		try {
			// Pending receive scans carry receiveName in place of name.
			Cursor res = db.execQuery("SELECT * FROM " + receiveTableName+" WHERE upload = '0' ");
			while (res.moveToNext()) {
				ReceiveBean r = new ReceiveBean();
				r.setNum(res.getString(res.getColumnIndex("num")));
				r.setTime(res.getString(res.getColumnIndex("time")));
				r.setReceiveName(res.getString(res.getColumnIndex("receiveName")));
				r.setUserName(res.getString(res.getColumnIndex("userName")));
				rbs.add(r);
			}
		} catch (DbException e) {
			LogUtils.w("查询收件扫描失败");
		}
		return rbs;
	}
	
	public static ArrayList<PJBean> getUploadPJScan(Context context)
	{
		DbUtils db = DbUtils.create(context, "SCAN_DB.db");
		ArrayList<PJBean> rbs = new ArrayList<PJBean>();
		String receiveTableName = TableUtils.getTableName(PJBean.class);
		try {
			// Pending PJ scans add pjcode alongside num, time and userName.
			Cursor res = db.execQuery("SELECT * FROM " + receiveTableName+" WHERE upload = '0' ");
			while (res.moveToNext()) {
				PJBean r = new PJBean();
				r.setNum(res.getString(res.getColumnIndex("num")));
				r.setTime(res.getString(res.getColumnIndex("time")));
				r.setPjcode(res.getString(res.getColumnIndex("pjcode")));
				r.setUserName(res.getString(res.getColumnIndex("userName")));
				rbs.add(r);
			}
		} catch (DbException e) {
			LogUtils.w("查询PJ件扫描失败");
		}
		return rbs;
	}
	
	public static ArrayList<QuestionBean> getUploadQuestionScan(Context context)
	{
		DbUtils db = DbUtils.create(context, "SCAN_DB.db");
		ArrayList<QuestionBean> qbs = new ArrayList<QuestionBean>();
		String qTableName = TableUtils.getTableName(QuestionBean.class);
		try {
			// Problem scans use questTime in place of time and add reason and reMarks.
			Cursor res = db.execQuery("SELECT * FROM " + qTableName+" WHERE upload = 0");
			while (res.moveToNext()) {
				QuestionBean q = new QuestionBean();
				q.setNum(res.getString(res.getColumnIndex("num")));
				q.setQuestTime(res.getString(res.getColumnIndex("questTime")));
				q.setReason(res.getString(res.getColumnIndex("reason")));
				q.setReMarks(res.getString(res.getColumnIndex("reMarks")));
				q.setUserName(res.getString(res.getColumnIndex("userName")));
				qbs.add(q);
			}
		} catch (DbException e) {
			LogUtils.w("查询问题件扫描失败");
		}
		return qbs;
	}
}
