/*
 * Shows a two-button prompt as soon as the activity is created, without setting any layout of its
 * own; each button only writes a log line, and either choice closes the dialog while the activity
 * stays open.
 */
package com.calvilix.express.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.lidroid.xutils.util.LogUtils;

public class DeleteRecordAcy extends Activity {
	MediaPlayer alarmMusic;
	private AlarmManager alarmManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new AlertDialog.Builder(DeleteRecordAcy.this)
				.setMessage("是否保存录音？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LogUtils.e("删除录音");
					}
				})
				.setNegativeButton("稍后", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LogUtils.e("不删除录音");
					}
				}).show();
	}

}
