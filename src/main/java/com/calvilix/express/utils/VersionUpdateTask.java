/*
 * Builds the update message from a ClientVersion, shows it in an AlertDialog on the given
 * Activity, and on confirmation hands the download address to whatever app handles ACTION_VIEW.
 */
package com.calvilix.express.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.calvilix.express.bean.ClientVersion;

/**
 * Offers a newer version: shows its number, size and notes, and on "立即更新" hands the download
 * address to the browser, which fetches the package.
 */
public class VersionUpdateTask {
	private Activity activity;

	public VersionUpdateTask(Activity activity) {
		this.activity = activity;
	}

	public void showUpdateDialog(final ClientVersion version) {
		StringBuilder msg = new StringBuilder();
		msg.append("最新版本：").append(version.getVersion());
		// Size and notes are left out when null or empty, so a version with only a number shows a
		// single line such as "最新版本：2.1".
		if (version.getFileSize() != null && !"".equals(version.getFileSize())) {
			msg.append("\n大小：").append(version.getFileSize());
		}
		if (version.getMessage() != null && !"".equals(version.getMessage())) {
			msg.append("\n\n").append(version.getMessage());
		}
		new AlertDialog.Builder(activity).setTitle("发现新版本").setMessage(msg.toString())
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse(version.getUrl())));
						} catch (ActivityNotFoundException e) {
							CommonUtil.showToast(activity, "无法打开下载地址！");
						}
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
