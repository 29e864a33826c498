/*
 * Parses a sync response whose data object carries task, notice, address-book and friend arrays,
 * writes each array into its own xUtils SQLite database, and returns the response's UPDATE_TIME.
 * parseJSON calls the section handlers in a fixed order: task replies, new tasks, notice replies,
 * new notices, address-book changes, then friends. newTask and newMessage store their array
 * lengths in instance fields, and parseJSON reads these afterwards to build one notification text,
 * which it posts through the Handler. Every database write catches DbException and logs it, so a
 * failed write does not stop later sections. A JSONException from a missing required key or
 * malformed JSON leaves parseJSON at once, skipping the remaining sections and the notification.
 */
package com.calvilix.express.parser;

import android.content.Context;
import android.os.Handler;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.bean.ConstactsInfo;
import com.calvilix.express.bean.ContactInfo;
import com.calvilix.express.bean.NewFriend;
import com.calvilix.express.bean.UserBackMessage;
import com.calvilix.express.bean.UserTask;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.Constant;
import com.calvilix.express.utils.LogUtil;
import com.calvilix.express.utils.NotificationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Typed on Long because parseJSON returns the server's UPDATE_TIME value.
 */
public class Taskpaser extends BaseParser<Long>{
	private static final String TAG = "Taskpaser";
	/**
	 * Set by newTask to the length of the new_task array and read by parseJSON for the
	 * notification text.
	 */
	int new_task_len = 0;// 新任务个数
	/**
	 * Set by newMessage to the length of the new_message array and read by parseJSON for the
	 * notification text.
	 */
	int new_notity_len = 0;// 新通知个数

	int update_notity_len = 0;
	int update_task_len = 0;

	private Handler handler;
	private Context context;
	/**
	 * Reassigned by each NewAddressList call to the contacts_express database under the app files
	 * directory.
	 */
	private DbUtils detail_db;
	/**
	 * The handler is used only to post the notification runnable, so the notification is shown on
	 * the handler's thread rather than the parsing thread.
	 */
	public Taskpaser(Context context, Handler handler) {
		this.handler = handler;
		this.context = context;
	}
	
	@Override
	public Long parseJSON(String json) throws JSONException {
		if (json == null)
			return null;
		final JSONObject object = new JSONObject(json);
		boolean status = object.getBoolean("status");
		Long update_time = object.getLong("UPDATE_TIME");
		if (status) {
			// getString accepts data either as a nested object or as an encoded string, because
			// both become JSON text, which is parsed again here.
			String data = object.getString("data");
			JSONObject dataObject = new JSONObject(data);
			// 更新任务
			updateTask(dataObject);
			// The section calls run in this order. If a later handler such as NewAddressList
			// throws, the earlier sections have already been written to their databases.
			newTask(dataObject);
			// 更新通知 
			updateMessage(dataObject);
			newMessage(dataObject);
			// 通讯录
			NewAddressList(dataObject);
			// 好友列表
			FriendList(dataObject);
		}
		
		// For example, 3 new tasks and 0 new notices give the text "3条新任务.  ". The notice part is
		// added only when its count is non-zero, and nothing is posted when both counts are zero.
		if (new_task_len != 0 || new_notity_len != 0) {
			// Declared final so the posted Runnable can capture it. The text is complete before
			// post is called.
			final StringBuffer sb = new StringBuffer();
			if (new_task_len != 0) {
				sb.append(new_task_len + "条新任务.  ");
			}
			if (new_notity_len != 0) {
				sb.append(new_notity_len + "条新通知.  ");
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					NotificationUtil.showNotificationTask(context, "更新内容", sb.toString());
				}
			});
		}

		return update_time;
	}
	/**
	 * Maps each entry of the optional friends array to a NewFriend whose id and user code are both
	 * ADDRESS_CODE, then writes the batch with saveOrUpdateAll, so a friend already stored under
	 * that id is overwritten rather than added twice. A missing or empty friends value skips the
	 * section; no stored friend is removed here.
	 */
	private void FriendList(JSONObject object) throws JSONException {
		DbUtils friend_db = DbUtils.create(context, Constant.FRIEND_DB);
		// Each row is tagged with the phone stored under userPhone in ConfigManager, or with an
		// empty string when none is stored.
		String myPhone = ConfigManager.getString(context,
				"userPhone", "");
		String friends = object.optString("friends", "");
		if (!"".equals(friends)) {
			JSONArray jsonarray = new JSONArray(friends);
			final int length = jsonarray.length();
			List<NewFriend> nfs = new ArrayList<NewFriend>();
			for (int i = 0; i < length; i++) {
				JSONObject obj = (JSONObject) jsonarray.get(i);
				NewFriend nf=new NewFriend();
				nf.setId(obj.optString("ADDRESS_CODE", "").trim());
				// PRENSENCE defaults to "-1" when the entry lacks it.
				nf.setPRENSENCE(obj.optString("PRENSENCE", "-1").trim());
				nf.setUser_code(obj.optString("ADDRESS_CODE", "").trim());
				nf.setUser_name(obj.optString("EMPLOYEE_NAME", "").trim());
				nf.setFRIEND_GROUP(obj.optString("FRIEND_GROUP", "").trim());
				nf.setMyName(myPhone);
				nfs.add(nf);
			}
			try {
				friend_db.saveOrUpdateAll(nfs);
			} catch (DbException e) {
				LogUtil.e("好友存数据库失败！");
			}
		}
	}
	/**
	 * Applies address-book changes from update_address_user as raw SQL against the table named by
	 * each entry's PROVINCES value. STATE chooses the action: "0" inserts, "1" deletes and "2"
	 * updates; any other value is ignored. Delete and update find rows by USER_CITY, USER_SITE and
	 * USER_NAME together. Every other field defaults to an empty string.
	 */
	private void NewAddressList(JSONObject object) throws JSONException {
		detail_db = DbUtils.create(context, context.getFilesDir().toString(), "contacts_express");
		List<ConstactsInfo> colist = null;
		try {
			colist = detail_db.findAll(Selector.from(ConstactsInfo.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (colist == null)
			colist = new ArrayList<ConstactsInfo>();
		String update_address_user = object.optString("update_address_user","");
		if (!"".equals(update_address_user)) {
			JSONArray jsonarray = new JSONArray(update_address_user);
			final int length = jsonarray.length();
			for (int i = 0; i < length; i++) {
				JSONObject obj = (JSONObject) jsonarray.get(i);
				String USER_ID = obj.optString("USER_ID","");
				String USER_NAME = obj.optString("USER_NAME","");
				String USER_PHONE = obj.optString("USER_PHONE","");
				String USER_MAIL = obj.optString("USER_MAIL","");
				String USER_CITY = obj.optString("USER_CITY","");
				String USER_APP_STATE = obj.optString("USER_APP_STATE","");
				String USER_DUTY = obj.optString("USER_DUTY","");
				String TELEPHONE_ONE = obj.optString("TELEPHONE_ONE","");
				String TELEPHONE_TWO = obj.optString("TELEPHONE_TWO","");
				String USER_PLACE = obj.optString("USER_PLACE","");
				String USER_SITE = obj.optString("USER_SITE","");
				String USER_POSITION = obj.optString("USER_POSITION","");
				String PROVINCE = obj.optString("PROVINCES","");
				// STATE is the one required key in an entry. An entry without it throws
				// JSONException, which leaves parseJSON before FriendList runs and before the
				// notification is posted.
				String STATE = obj.getString("STATE");
				ConstactsInfo colist1 = new ConstactsInfo();
				colist1.setId(USER_ID);
				colist1.setUSER_ID(USER_ID);
				colist1.setUSER_NAME(USER_NAME.trim());
				colist1.setTelephone_one(TELEPHONE_ONE);
				colist1.setTelephone_two(TELEPHONE_TWO);
				colist1.setUSER_APP_STATE(USER_APP_STATE);
				colist1.setUser_city(USER_CITY);
				colist1.setUSER_MAIL(USER_MAIL);
				colist1.setUSER_PHONE(USER_PHONE);
				colist1.setUSER_PLACE(USER_PLACE);
				colist1.setUSER_SITE(USER_SITE);
				colist1.setUSER_POSITION(USER_POSITION);
				colist1.setADDRESS_ID(PROVINCE);
				colist1.setUSER_DUTY(USER_DUTY.trim());
				//添加
				if ("0".equals(STATE)) {
					// Twelve values are bound in column order. PROVINCE supplies both the table
					// name and the ADDRESS_ID column.
					try {
						//表名ADDRESS_ID
						String sql = "INSERT INTO "+quoteIdentifier(PROVINCE)+" (ADDRESS_ID,"+
								"USER_CITY,"+
								"USER_SITE,"+
								"USER_POSITION,"+
								"USER_NAME,TELEPHONE_ONE,TELEPHONE_TWO,USER_PHONE,USER_MAIL,USER_DUTY,USER_PLACE,USER_APP_STATE) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
						detail_db.execNonQuery(new SqlInfo(sql, PROVINCE, USER_CITY, USER_SITE, USER_POSITION, USER_NAME,
								TELEPHONE_ONE, TELEPHONE_TWO, USER_PHONE, USER_MAIL, USER_DUTY, USER_PLACE, USER_APP_STATE));
					} catch (DbException e) {
						LogUtil.e(e.toString()+e.getMessage().toString());
						e.printStackTrace();
					}
					//删除
				}else if ("1".equals(STATE)) {
					// Removes every row in the province table whose city, site and name all equal
					// the entry's values.
					String sql = "DELETE FROM "+quoteIdentifier(PROVINCE)+" WHERE USER_CITY = ?"+" and USER_SITE = ?"+
							" and USER_NAME = ?";
					try {
						detail_db.execNonQuery(new SqlInfo(sql, USER_CITY, USER_SITE, USER_NAME));
					} catch (DbException e) {
						e.printStackTrace();
					}
					//更新
				}else if ("2".equals(STATE)) {
					// Only the two telephones, phone, mail, place and app-state columns change.
					// City, site and name act as the key, and position and duty keep their stored
					// values.
					String sql = "UPDATE "+quoteIdentifier(PROVINCE)+" SET "+
							"TELEPHONE_ONE = ?,"+
							"TELEPHONE_TWO = ?,"+
							"USER_PHONE = ?,"+
							"USER_MAIL = ?,"+
							"USER_PLACE = ?,"+
							"USER_APP_STATE = ?"+
							" WHERE USER_CITY = ?"+" and USER_SITE = ?"+
							" and USER_NAME = ?";
					try {
						detail_db.execNonQuery(new SqlInfo(sql, TELEPHONE_ONE, TELEPHONE_TWO, USER_PHONE, USER_MAIL,
								USER_PLACE, USER_APP_STATE, USER_CITY, USER_SITE, USER_NAME));
					} catch (DbException e) {
						e.printStackTrace();
					}
					
				}
			}
		}
	}
	/**
	 * Table names cannot be bound as ? parameters, so the name is wrapped in double quotes and any
	 * quote inside is doubled; for example, ab"c becomes "ab""c". SQLite then reads the whole
	 * value as one identifier.
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
	/**
	 * Saves each address_list entry as a ContactInfo unless a contact with the same USER_PHONE was
	 * already stored. The check runs against rows loaded before the loop, so two entries with one
	 * phone in the same array are both saved. Every field, including address_list itself, is
	 * required.
	 */
	private void addressList(JSONObject object) throws JSONException {
		DbUtils db = DbUtils.create(context, "ADDRESS_LIST.db");
		List<ContactInfo> dbDeatails = null;
		try {
			dbDeatails = db.findAll(Selector.from(ContactInfo.class));
		} catch (DbException e1) {
			e1.printStackTrace();
		} // 本地所有的数据信息
		if (dbDeatails == null)
			dbDeatails = new ArrayList<ContactInfo>();
		
		String address_list = object.getString("address_list");

			JSONArray jsonarray = new JSONArray(address_list);
			int length = jsonarray.length();

			for (int i = 0; i < length; i++) {
				JSONObject obj = (JSONObject) jsonarray.get(i);
				String USER_CREATE_TIME = obj.getString("USER_CREATE_TIME");
				String USER_NAME = obj.getString("USER_NAME");
				String USER_PHONE = obj.getString("USER_PHONE");
				String USER_SITE_ID = obj.getString("USER_SITE_ID");
				String USER_SEND_ID = obj.getString("USER_SEND_ID");
				String USER_SUPERIOR_PHONE = obj.getString("USER_SUPERIOR_PHONE");
				ContactInfo colist = new ContactInfo();
				colist.setContactName(USER_NAME);
				colist.setSEND(USER_SEND_ID);
				colist.setSITE(USER_SITE_ID);
				colist.setSuperiorPhone(USER_SUPERIOR_PHONE);
				colist.setTime(USER_CREATE_TIME);
				colist.setUserNumber(USER_PHONE);
				boolean isHaveSave = false;
				int len = dbDeatails.size();
				for (int p = 0; p < len; p++) {
					ContactInfo info = dbDeatails.get(p);
					if (info.getUserNumber().equals(colist.getUserNumber())) {
						isHaveSave = true;
						break;
					}
				}
				if (!isHaveSave) {
					try {
						db.saveBindingId(colist);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}
	}
	/**
	 * Saves every new_message entry as a UserTask in NEW_NOTITATION_DB.db and sets new_notity_len
	 * to the entry count. The MESSAGE_* keys map onto the same task fields that newTask fills from
	 * TASK_* keys, and all eight are required. A blank new_message string skips the section and
	 * leaves the count unchanged.
	 */
	private void newMessage(JSONObject object) throws JSONException {
		DbUtils db = DbUtils.create(context, "NEW_NOTITATION_DB.db");
		String message = object.getString("new_message");
		if (message != null && !"".equals(message.trim())) {
			JSONArray jsonarray = new JSONArray(message);
			int length = jsonarray.length();
			new_notity_len = length;
			LogUtil.e(Taskpaser.class.toString(), "length=" + length);
			List<UserTask> newTask = new ArrayList<UserTask>();
			for (int i = 0; i < length; i++) {
				JSONObject obj = (JSONObject) jsonarray.get(i);
				int TASK_ID = obj.getInt("MESSAGE_ID");
				String TASK_TIME = obj.getString("MESSAGE_TIME");
				String USER_NAME = obj.getString("MESSAGE_USER_NAME");
				String USER_PHONE = obj.getString("MESSAGE_USER_PHONE");
				String TASK_TITLE = obj.getString("MESSAGE_TITLE");
				String TASK_CONTENT = obj.getString("MESSAGE_CONTENT");
				String TASK_ATTACHMENT = obj.getString("MESSAGE_ATTACHMENT");
				int TASK_STATE = obj.getInt("MESSAGE_STATE");
				UserTask temp = new UserTask();
				temp.setNumber(TASK_ID);
				temp.setPublishTime(TASK_TIME);
				temp.setPublishName(USER_NAME);
				temp.setPublishPhone(USER_PHONE);
				temp.setTaskTitle(TASK_TITLE);
				temp.setTaskDetail(TASK_CONTENT);
				temp.setImageUrl(TASK_ATTACHMENT);
				temp.setState(TASK_STATE);
				newTask.add(temp);
			}

			try {
				db.saveBindingIdAll(newTask);
			} catch (DbException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Stores receivers' read status for notices. Each update_message entry becomes a
	 * UserBackMessage in SEND_NOTIMESSAGE_FOR_ME_DB.db; the entry overwrites the stored row with
	 * the same MESSAGE_ID and receiver name, or is saved as a new row. An entry that first reports
	 * STATE 2 also flags the matching UserTask in SEND_NOTITATION_FOR_ME_DB.db as new.
	 */
	private void updateMessage(JSONObject object) throws JSONException {
		String update_message = object.getString("update_message");
		if (update_message != null && !"".equals(update_message.trim())) {
			DbUtils db = DbUtils
					.create(context, "SEND_NOTIMESSAGE_FOR_ME_DB.db");
			DbUtils my_notice_db = DbUtils.create(context,
					"SEND_NOTITATION_FOR_ME_DB.db");
			JSONArray jsonarray = new JSONArray(update_message);
			int length = jsonarray.length();
			if (length != 0) {
				update_task_len = length;
				for (int i = 0; i < length; i++) {
					JSONObject obj = (JSONObject) jsonarray.get(i);
					UserBackMessage temp = new UserBackMessage();
					String RECEIVE_USER_NAME = obj.optString(
							"RECEIVE_USER_NAME", "");
					temp.setReceiveName(RECEIVE_USER_NAME);
					// MESSAGE_VERSION is optional and becomes 0 when absent. The ID, state, read
					// and done times and STATE are required.
					int TASK_VERSION = obj.optInt("MESSAGE_VERSION");
					temp.setTaskVersion(TASK_VERSION);
					int TASK_ID = obj.getInt("MESSAGE_ID");
					temp.setNumbler(TASK_ID);
					int TASK_STATE = obj.getInt("MESSAGE_STATE");
					temp.setState(TASK_STATE);
					String TASK_READ_TIME = obj.getString("MESSAGE_READ_TIME");
					String TASK_DONE_TIME = obj.getString("MESSAGE_DONE_TIME");
					temp.setReadTime(TASK_READ_TIME);
					temp.setDoneTime(TASK_DONE_TIME);
					int STATE = obj.getInt("STATE");
					LogUtil.e("STATE===" + STATE);
					// STATE 2 sets receiveState to 1. Any other STATE leaves it at the bean's
					// default, which the check below compares against the stored row.
					if (STATE == 2) {
						temp.setReceiveState(1);
					}
					List<UserBackMessage> array = null;
					try {
						// The query narrows the rows to this MESSAGE_ID. The loop then also
						// matches the receiver name.
						array = db.findAll(Selector
								.from(UserBackMessage.class).where("numbler",
										"=", TASK_ID));
					} catch (DbException e1) {
						e1.printStackTrace();
					}
					// A new row is saved when no stored row matches, whether the query returns null
					// or a list without this receiver.
					boolean stored = false;
					if (array != null) {
						int len = array.size();
						for (int g = 0; g < len; g++) {
							UserBackMessage tempUTB = array.get(g);
							int numbler = tempUTB.getNumbler();
							String receiveName = tempUTB.getReceiveName();
							if (numbler == TASK_ID
									&& receiveName
											.equals(RECEIVE_USER_NAME)) {
								stored = true;
								// Copying the stored id makes saveOrUpdate overwrite that row.
								// receivePhone is not in the JSON, so the stored value is carried
								// over.
								temp.setId(tempUTB.getId());
								String receivePhone = tempUTB.getReceivePhone();
								temp.setReceivePhone(receivePhone);
								try {
									// A read that was not stored yet flags my notice new.
									if (STATE == 2 && tempUTB.getReceiveState() != 1) {
										UserTask notice = my_notice_db.findFirst(UserTask.class,
												WhereBuilder.b("number", "=", TASK_ID));
										if (notice != null) {
											notice.setNew(true);
											my_notice_db.saveOrUpdate(notice);
										}
									}
									db.saveOrUpdate(temp);
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
						}
					}
					if (!stored) {
						try {
							db.save(temp);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Saves every new_task entry as a UserTask in NEW_TASK_DB.db through saveBindingIdAll and sets
	 * new_task_len to the entry count. All eight TASK_* keys are required. A blank new_task string
	 * skips the section.
	 */
	private void newTask(JSONObject object) throws JSONException {
		DbUtils db = DbUtils.create(context, "NEW_TASK_DB.db");
		String task = object.getString("new_task");
		if (task != null && !"".equals(task.trim())) {
			JSONArray jsonarray = new JSONArray(task);
			int length = jsonarray.length();
			List<UserTask> newTask = new ArrayList<UserTask>();
			new_task_len = length;
			for (int i = 0; i < length; i++) {
				JSONObject obj = (JSONObject) jsonarray.get(i);
				int TASK_ID = obj.getInt("TASK_ID");
				String TASK_TIME = obj.getString("TASK_TIME");
				String USER_NAME = obj.getString("USER_NAME");
				String USER_PHONE = obj.getString("USER_PHONE");
				String TASK_TITLE = obj.getString("TASK_TITLE");
				String TASK_CONTENT = obj.getString("TASK_CONTENT");
				String TASK_ATTACHMENT = obj.getString("TASK_ATTACHMENT");
				int TASK_STATE = obj.getInt("TASK_STATE");

				UserTask temp = new UserTask();
				temp.setNumber(TASK_ID);
				temp.setPublishTime(TASK_TIME);
				temp.setPublishName(USER_NAME);
				temp.setPublishPhone(USER_PHONE);
				temp.setTaskTitle(TASK_TITLE);
				temp.setTaskDetail(TASK_CONTENT);
				temp.setImageUrl(TASK_ATTACHMENT);
				temp.setState(TASK_STATE);
				newTask.add(temp);
			}

			try {
				db.saveBindingIdAll(newTask);
			} catch (DbException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Processes update_task entries, each a receiver's reply to a task. A reply that matches a
	 * stored reply in SEND_MY_TASK_MESSAGE.db may update it and flag its task in
	 * SEND_TASK_FOR_ME_DB.db. A reply with no match is saved as a new row, and its task is queued
	 * for SEND_TASK_FOR_ME_DB.db. The stored replies are loaded once before the loop, so a reply
	 * saved during this loop is not matched by later entries.
	 */
	private void updateTask(JSONObject object) throws JSONException {
		String update_task = object.getString("update_task");
		if (update_task != null && !"".equals(update_task.trim())) {
			DbUtils task_db = DbUtils
					.create(context, "SEND_MY_TASK_MESSAGE.db");
			DbUtils my_task_db = DbUtils.create(context,
					"SEND_TASK_FOR_ME_DB.db");
			JSONArray jsonarray = new JSONArray(update_task);
			int length = jsonarray.length();
			if (length != 0) {
				// 更新数据
				List<UserBackMessage> array = null;// 本地所有数据
				try {
					array = task_db.findAll(Selector.from(UserBackMessage.class));
				} catch (DbException e1) {
					e1.printStackTrace();
				}

				update_task_len = length;
				//记录新增状态
				HashMap<Integer, UserTask> userTaskTemp = new HashMap<Integer, UserTask>();
				for (int i = 0; i < length; i++) {
					JSONObject obj = (JSONObject) jsonarray.get(i);
					UserBackMessage temp = new UserBackMessage();
					UserTask userTask = new UserTask();
					String RECEIVE_USER_NAME = obj
							.getString("RECEIVE_USER_NAME");
					temp.setReceiveName(RECEIVE_USER_NAME);
					int TASK_VERSION = obj.getInt("TASK_VERSION");
					temp.setTaskVersion(TASK_VERSION);
					int TASK_ID = obj.getInt("TASK_ID");
					userTask.setNumber(TASK_ID);
					// The task's id equals its TASK_ID, so the save below keeps the server number
					// as the row id.
					userTask.setId(TASK_ID);
					temp.setNumbler(TASK_ID);
					String TASK_TIME = obj.getString("TASK_TIME");
					userTask.setPublishTime(TASK_TIME);
					String USER_NAME = obj.getString("USER_NAME");
					userTask.setPublishName(USER_NAME);
					String USER_PHONE = obj.getString("USER_PHONE");
					userTask.setPublishPhone(USER_PHONE);
					String TASK_TITLE = obj.getString("TASK_TITLE");
					userTask.setTaskTitle(TASK_TITLE);
					String TASK_CONTENT = obj.getString("TASK_CONTENT");
					userTask.setTaskDetail(TASK_CONTENT);
					// TASK_ATTACHMENT must be present, since getString throws otherwise, but its
					// value is not stored.
					obj.getString("TASK_ATTACHMENT");
					int TASK_STATE = obj.getInt("TASK_STATE");
					temp.setState(TASK_STATE);
					String TASK_READ_TIME = obj.getString("TASK_READ_TIME");
					temp.setReadTime(TASK_READ_TIME);
					String TASK_DONE_TIME = obj.getString("TASK_DONE_TIME");
					temp.setDoneTime(TASK_DONE_TIME);
					String TASK_RESTORE = obj.getString("TASK_RESTORE");
					int STATE = obj.getInt("STATE");
					temp.setReturnContent(TASK_RESTORE);
					// Here receiveState takes STATE directly. In updateMessage it is set to 1 only
					// when STATE is 2.
					temp.setReceiveState(STATE);

					// A matched row is updated; a receiver with no stored row (the table absent, or
					// a task sent elsewhere) is saved with its UserTask below.
					boolean stored = false;
					if (array != null) {
						int len = array.size();
						if (len != 0) {
							for (int g = 0; g < len; g++) {
								UserBackMessage tempUTB = array.get(g);
								int numbler = tempUTB.getNumbler();
								String receiveName = tempUTB.getReceiveName();
								if (numbler == TASK_ID
										&& receiveName
												.equals(RECEIVE_USER_NAME)) {
									stored = true;
									try {
										//查询是否为新加入事件
										UserTask task = null;
										task = my_task_db.findFirst(
												UserTask.class, WhereBuilder
														.b("number", "=",
																numbler));
										// The reply is written and the task flagged new only when
										// the task exists and isFirst() is true. Otherwise a
										// matched entry changes nothing, and because stored is
										// already true it is not saved as a new row either.
										if (task != null && task.isFirst()) {
											task.setNew(true);
											my_task_db.saveOrUpdate(task);
											temp.setId(tempUTB.getId());
											String receivePhone = tempUTB.getReceivePhone();
											temp.setReceivePhone(receivePhone);
											try {
												task_db.saveOrUpdate(temp);
											} catch (DbException e) {
												e.printStackTrace();
											}
										}
									} catch (DbException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
					if (!stored) {
						try {
							// Example for two entries of task 7: STATE 2 then STATE 1 gives state
							// 1, then 0, because a later STATE 1 replaces the kept task. STATE 1
							// then STATE 2 keeps state 0, because a state other than 1 never
							// replaces an existing key.
							if (!userTaskTemp.containsKey(userTask.getNumber())) {
								if (STATE==1) {
									userTask.setState(0);
								}else {
									userTask.setState(1);
								}
								userTaskTemp.put(userTask.getNumber(), userTask);
							}else {
								if (STATE==1) {
									userTask.setState(0);
									userTaskTemp.put(userTask.getNumber(), userTask);
								}
							}
							// The reply row is saved whether or not its task was queued.
							task_db.saveBindingId(temp);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				}
				// State 0 is flagged new and any other state is not. The UserTask id was set to
				// TASK_ID, so each task is saved under its own number, unless a task with that
				// number is stored already.
				Iterator<Integer> it = userTaskTemp.keySet().iterator();
				while (it.hasNext()) {
					Integer key = it.next();
					UserTask userTask = userTaskTemp.get(key);
					if (userTask.getState()==0) {
						userTask.setNew(true);
					}else {
						userTask.setNew(false);
					}
					try {
						if (my_task_db.findFirst(UserTask.class, WhereBuilder.b("number", "=", key)) == null) {
							my_task_db.saveBindingId(userTask);
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			
			}
		}
	}

}
