/*
 * Edits up to five daily alarm times that open PenaltyAlarmActivity. Rows one and two are always
 * shown; the add button reveals rows three to five and the delete icons hide them again, while the
 * field i counts the visible rows. Each slot keeps a stored string in yyyy-MM-dd HH：mm：ss form,
 * and its HH：mm part is shown in the slot's text view. Picking a time schedules the alarm through
 * setAlam and keeps the returned string; deleting resets the slot and cancels its alarm. onPause
 * writes all five strings back under the keys one to five.
 */
package com.calvilix.express.activity_setting;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.calvilix.express.BaseActivity;
import com.calvilix.express.R;
import com.calvilix.express.activity.PenaltyAlarmActivity;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.LogUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PenaltySetAcy extends BaseActivity {
	private LinearLayout penalty_container;
	private TextView ET_penalty_alarm, ET_penalty_alarm_two,
			ET_penalty_alarm_three, ET_penalty_alarm_four,
			ET_penalty_alarm_five;
	private LinearLayout ll_three, ll_four, ll_five;
	private View iV_delete_three, iV_delete_four, iV_delete_five;
	private Button btn_addPenalty;
	/**
	 * Number of visible alarm rows, from 2 to 5. Add and delete step it by one, revealing or
	 * hiding the next row in order.
	 */
	private int i;
	/**
	 * Full date-time strings for the five slots; only characters 11 to 15, the HH：mm part, are
	 * displayed. For 0000-00-00 13：30：00 that gives 13：30, because each full-width colon is a
	 * single char.
	 */
	private String alarm_one, alarmTwo, alarmThree, alarmFour, alarmFive;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_setting_penalty_set);

		// Starts at 2 for the two fixed rows; processLogic raises it when later stored slots are
		// in use.
		i = 2;
	}

	@Override
	protected void findViewById() {
		penalty_container = (LinearLayout) findViewById(R.id.penalty_container);
		ET_penalty_alarm = (TextView) findViewById(R.id.ET_penalty_alarm);
		ET_penalty_alarm_two = (TextView) findViewById(R.id.ET_penalty_alarm_two);
		ET_penalty_alarm_three = (TextView) findViewById(R.id.ET_penalty_alarm_three);
		ET_penalty_alarm_four = (TextView) findViewById(R.id.ET_penalty_alarm_four);
		ET_penalty_alarm_five = (TextView) findViewById(R.id.ET_penalty_alarm_five);
		ll_three = (LinearLayout) findViewById(R.id.ll_three);
		ll_four = (LinearLayout) findViewById(R.id.ll_four);
		ll_five = (LinearLayout) findViewById(R.id.ll_five);
		iV_delete_three = findViewById(R.id.IV_delete_three);
		iV_delete_four = findViewById(R.id.IV_delete_four);
		iV_delete_five = findViewById(R.id.IV_delete_five);
		btn_addPenalty = (Button) findViewById(R.id.btn_addPenalty);
	}

	@Override
	protected void setListener() {
		iV_delete_five.setOnClickListener(this);
		iV_delete_four.setOnClickListener(this);
		iV_delete_three.setOnClickListener(this);
		btn_addPenalty.setOnClickListener(this);

		// Each time view opens a 24-hour picker preset to the current time. The chosen time is
		// scheduled with the row's own request code, from 111 for this row up to 555 for row five,
		// and CancleAlarm must pass that same code to reach the alarm.
		ET_penalty_alarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar mCalendar = Calendar.getInstance(); // 获取系统时间
				TimePickerDialog timePickerDialog = new TimePickerDialog(
						PenaltySetAcy.this,
						0, // 选择指定时间主题
						new TimePickerDialog.OnTimeSetListener() // 设置Listener监听
								{
							@Override
							public void onTimeSet(TimePicker view, int hour,
									int minute) {
								// setAlam both schedules the alarm and returns the text. The field
								// is what onPause stores.
								alarm_one = setAlam(hour, minute, 111);
								ET_penalty_alarm.setText(alarm_one.substring(
										11, 16));
							}
						}, mCalendar.get(Calendar.HOUR_OF_DAY),
						mCalendar.get(Calendar.MINUTE), true);
				timePickerDialog.show();
			}
		});
		
		ET_penalty_alarm_two.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar mCalendar = Calendar.getInstance(); // 获取系统时间
				TimePickerDialog timePickerDialog = new TimePickerDialog(
						PenaltySetAcy.this,
						0, // 选择指定时间主题
						new TimePickerDialog.OnTimeSetListener() // 设置Listener监听
								{
							@Override
							public void onTimeSet(TimePicker view, int hour,
									int minute) {
								alarmTwo = setAlam(hour, minute, 222);
								ET_penalty_alarm_two.setText(alarmTwo.substring(
										11, 16));
							}
						}, mCalendar.get(Calendar.HOUR_OF_DAY),
						mCalendar.get(Calendar.MINUTE), true);
				timePickerDialog.show();
			}
		});
		
		ET_penalty_alarm_three.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Calendar mCalendar = Calendar.getInstance(); // 获取系统时间
				TimePickerDialog timePickerDialog = new TimePickerDialog(
						PenaltySetAcy.this,
						0, // 选择指定时间主题
						new TimePickerDialog.OnTimeSetListener() // 设置Listener监听
								{
							@Override
							public void onTimeSet(TimePicker view, int hour,
									int minute) {
								alarmThree = setAlam(hour, minute, 333);
								ET_penalty_alarm_three.setText(alarmThree.substring(
										11, 16));
							}
						}, mCalendar.get(Calendar.HOUR_OF_DAY),
						mCalendar.get(Calendar.MINUTE), true);
				timePickerDialog.show();
			}
		});
		
		ET_penalty_alarm_five.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Calendar mCalendar = Calendar.getInstance(); // 获取系统时间
				TimePickerDialog timePickerDialog = new TimePickerDialog(
						PenaltySetAcy.this,
						0, // 选择指定时间主题
						new TimePickerDialog.OnTimeSetListener() // 设置Listener监听
								{
							@Override
							public void onTimeSet(TimePicker view, int hour,
									int minute) {
								alarmFive = setAlam(hour, minute, 555);
								ET_penalty_alarm_five.setText(alarmFive.substring(
										11, 16));
							}
						}, mCalendar.get(Calendar.HOUR_OF_DAY),
						mCalendar.get(Calendar.MINUTE), true);
				timePickerDialog.show();
			}
		});
		
		ET_penalty_alarm_four.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Calendar mCalendar = Calendar.getInstance(); // 获取系统时间
				TimePickerDialog timePickerDialog = new TimePickerDialog(
						PenaltySetAcy.this,
						0, // 选择指定时间主题
						new TimePickerDialog.OnTimeSetListener() // 设置Listener监听
								{
							@Override
							public void onTimeSet(TimePicker view, int hour,
									int minute) {
								alarmFour = setAlam(hour, minute, 444);
								ET_penalty_alarm_four.setText(alarmFour.substring(
										11, 16));
							}
						}, mCalendar.get(Calendar.HOUR_OF_DAY),
						mCalendar.get(Calendar.MINUTE), true);
				timePickerDialog.show();
			}
		});
	}

	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
		// All three delete icons share one handler, so a tap on any of them removes the highest
		// visible row, which is chosen by i.
		case R.id.IV_delete_three:
		case R.id.IV_delete_four:
		case R.id.IV_delete_five:
			switch (i) {
			case 3:
				i = 2;
				ll_three.setVisibility(View.GONE);
				// The reset string has the time 00：00, which processLogic reads as an empty slot.
				// It is stored at once so the slot stays hidden on the next visit.
				alarmThree = "0000-00-00 00："+"00："+"00";
				ConfigManager.put(PenaltySetAcy.this, "three", alarmThree);
				ET_penalty_alarm_three.setText("");
				CancleAlarm(333);
				break;
			case 4:
				i = 3;
				ll_four.setVisibility(View.GONE);
				alarmFour = "0000-00-00 00："+"00："+"00";
				ConfigManager.put(PenaltySetAcy.this,"four",  alarmFour);
				ET_penalty_alarm_four.setText("");
				CancleAlarm(444);
				break;
			case 5:
				i = 4;
				ll_five.setVisibility(View.GONE);
				// Five rows is the maximum, so the add button is hidden only while i is 5 and
				// comes back here.
				btn_addPenalty.setVisibility(View.VISIBLE);
				alarmFive = "0000-00-00 00："+"00："+"00";
				ConfigManager.put(PenaltySetAcy.this, "five", alarmFive);
				ET_penalty_alarm_five.setText("");
				CancleAlarm(555);
				break;
			}
			break;
		case R.id.btn_addPenalty:
			// Reveals the next hidden row: with i at 2, a tap shows row three and sets i to 3. A
			// revealed row has no alarm until a time is picked.
			switch (i) {
			case 2:
				ll_three.setVisibility(View.VISIBLE);
				i = 3;
				break;
			case 3:
				i = 4;
				ll_four.setVisibility(View.VISIBLE);
				break;
			case 4:
				i = 5;
				ll_five.setVisibility(View.VISIBLE);
				btn_addPenalty.setVisibility(View.GONE);
				break;
			}
			break;
		}
	}

	@Override
	protected void processLogic() {
		setTitle("罚款报警设置");
		// Defaults are 13：30 and 19：30 for the fixed slots and 00：00 for the rest, so a first
		// launch shows two alarm times and hides rows three to five.
		alarm_one=ConfigManager.getString(this, "one", "0000-00-00 13："+"30："+"00");
		ET_penalty_alarm.setText(alarm_one.substring(
				11, 16));
		alarmTwo=ConfigManager.getString(this, "two", "0000-00-00 19："+"30："+"00");
		ET_penalty_alarm_two.setText(alarmTwo.substring(
				11, 16));
		alarmThree=ConfigManager.getString(this, "three", "0000-00-00 00："+"00："+"00");
		ET_penalty_alarm_three.setText(alarmThree.substring(
				11, 16));
		alarmFour=ConfigManager.getString(this, "four", "0000-00-00 00："+"00："+"00");
		ET_penalty_alarm_four.setText(alarmFour.substring(
				11, 16));
		alarmFive=ConfigManager.getString(this, "five", "0000-00-00 00："+"00："+"00");
		ET_penalty_alarm_five.setText(alarmFive.substring(
				11, 16));
		
		// A slot counts as in use when its displayed time is not 00：00. The checks run in slot
		// order, so i ends at the highest used slot; if slots three and five are used, i is 5.
		if(!"00：00".equals(ET_penalty_alarm_three.getText().toString().trim())){
			i=3;
			ll_three.setVisibility(View.VISIBLE);
		}
		if(!"00：00".equals(ET_penalty_alarm_four.getText().toString().trim())){
			ll_four.setVisibility(View.VISIBLE);
			i=4;
		}
		if(!"00：00".equals(ET_penalty_alarm_five.getText().toString().trim())){
			ll_five.setVisibility(View.VISIBLE);
			i=5;
		}

	}
	
	@Override
	protected void onPause() {
		// Saving on every pause keeps times picked in the dialogs, because those callbacks only
		// update the fields.
		ConfigManager.put(PenaltySetAcy.this, "one",
				alarm_one);
		ConfigManager.put(PenaltySetAcy.this, "two",
				alarmTwo);
		ConfigManager.put(PenaltySetAcy.this, "three",
				alarmThree);
		ConfigManager.put(PenaltySetAcy.this, "four",
				alarmFour);
		ConfigManager.put(PenaltySetAcy.this, "five",
				alarmFive);
		super.onPause();
	}

	/**
	 * Schedules one RTC_WAKEUP broadcast carrying state 0 and the given noticeState at today's
	 * hour and minute. It uses request code 0 and FLAG_UPDATE_CURRENT, so each call replaces the
	 * previous pending broadcast. Times that have already passed are not moved to the next day.
	 */
	@Deprecated
	private void startMorningNotice(Context context, int noticeState, int hour,
			int minute) {
		Calendar currentCal = Calendar.getInstance();
		currentCal.setTimeInMillis(System.currentTimeMillis() + 10);
		currentCal.set(Calendar.HOUR_OF_DAY, hour);
		currentCal.set(Calendar.MINUTE, minute);

		Intent intent = new Intent();
		intent.setAction("getbill.alarm.action");
		intent.putExtra("state", 0);
		intent.putExtra("noticeState", noticeState);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, currentCal.getTimeInMillis(), sender);
	}

	/**
	 * 设置报警
	 * 
	 * @param hourOfDay
	 *            小时
	 * @param minute
	 *            分钟
	 * @param id
	 *            唯一ID
	 */
	private String setAlam(int hourOfDay, int minute, int id) {
		// The request code id keeps each slot's PendingIntent distinct, since the intents are
		// otherwise identical.
		Intent intent = new Intent(context, PenaltyAlarmActivity.class);
		PendingIntent pi = PendingIntent.getActivity(context, id, intent, 0);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH：mm：ss");
		Date date = null;
		try {
			// Builds today's date-time text from the date prefix plus the picked hour and minute.
			// The pattern uses full-width colons, so the separators added here must match it.
			date = df.parse(CommonUtil.getYearMouthDayTime() + hourOfDay + "："
					+ minute + "："+"00");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis()); // 毫秒为单位
		c.set(Calendar.HOUR_OF_DAY, hourOfDay);
		c.set(Calendar.MINUTE, minute);
		// The returned text comes from c, which keeps today's date and the current seconds. Its
		// date stays today's even when the alarm moves to tomorrow; callers use only HH：mm.
		String alarm_text = new SimpleDateFormat("yyyy-MM-dd HH：mm：ss")
				.format(new Date(c.getTimeInMillis()));
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Compares the picked time with the current hour and minute. A time that has already
		// passed is scheduled 86,400,000 ms later, so picking 13:30 at 14:05 fires tomorrow at
		// 13:30. The current minute itself still counts as today.
		if (hourOfDay < CommonUtil.getHourTime()
				|| (hourOfDay == CommonUtil.getHourTime() && minute < CommonUtil
						.getMinutesTime())) {
			alarmManager.set(AlarmManager.RTC_WAKEUP, date.getTime()+ 24
					* 60 * 60 * 1000, pi);
			LogUtil.e(date.toString() + "退后一天");
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, date.getTime(), pi);
			LogUtil.e(date.toString());
		}
		return alarm_text;
	}

	/**
	 * 取消报警
	 * 
	 * @param id
	 *            唯一ID
	 */
	private void CancleAlarm(int id) {
		// Rebuilds the same intent and request code as setAlam so the PendingIntent matches the
		// scheduled one. Cancelling a slot that was never set does nothing.
		Intent intent = new Intent(context, PenaltyAlarmActivity.class);
		PendingIntent pi = PendingIntent.getActivity(context, id, intent, 0);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pi);
	}
}
