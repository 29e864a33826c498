/*
 * Picks the note that is due now from Note_DB.db and opens WorkNoteDetail for it, then closes at
 * once. Only the alarmTime column is read, and that value serves as the key the detail screen
 * looks up. If no alarmed note is due yet, a toast is shown instead.
 */
package com.calvilix.express.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.bean.Note;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.worknote.WorkNoteDetail;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 便签提醒
 * 
 * Opened by the alarm that WorkNote sets. The alarm carries no extra, so the note due is the one
 * whose alarmTime is the latest not after now; WorkNoteDetail shows it by that alarmTime.
 */
public class AlarmActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// WorkNote stores the alarm time as "yyyy-MM-dd HH-mm-ss", which sorts as text.
		String now = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss")
				.format(new Date());
		DbUtils db = DbUtils.create(this, "Note_DB.db");
		String alarmTime = null;
		try {
			// Creating the table first keeps the query from failing when no note has ever been
			// saved.
			db.createTableIfNotExist(Note.class);
			// Notes with an empty alarmTime have no alarm and are left out. The text order is the
			// time order because every field has a fixed width and the largest unit comes first.
			// The descending sort makes the first row the latest due note.
			Cursor c = db.execQuery(new SqlInfo("select alarmTime from "
					+ TableUtils.getTableName(Note.class)
					+ " where alarmTime <> ? and alarmTime <= ?"
					+ " order by alarmTime desc", "", now));
			if (c.moveToNext()) {
				alarmTime = c.getString(0);
			}
			c.close();
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (alarmTime != null) {
			Intent i = new Intent(this, WorkNoteDetail.class);
			i.putExtra("alarmTime", alarmTime);
			startActivity(i);
		} else {
			CommonUtil.showToast(this, "没有便签");
		}
		// Finishes in both branches, so this activity never stays on screen.
		finish();
	}
}
