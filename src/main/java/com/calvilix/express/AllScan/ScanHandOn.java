/*
 * Turns the bill numbers read by a capture screen into the next step for its scantype. For each
 * scan screen, every number is wrapped in that screen's bean and stamped with the stored
 * userPhone. The list then goes into a new Intent as the "num" extra, and the Intent is started at
 * the end. For 录入 / 录入2 and 抛货 no screen starts; instead each number becomes a row in SCAN_DB.db,
 * and a toast reports the outcome. addNum keeps the running list on the capture screen free of
 * repeats.
 */
package com.calvilix.express.AllScan;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.activity.AttenList;
import com.calvilix.express.allscanacy.DispatchAcy;
import com.calvilix.express.allscanacy.QuestionAcy;
import com.calvilix.express.allscanacy.SignAcy;
import com.calvilix.express.allscanacy.TakeAcy;
import com.calvilix.express.bean.InputBillBean;
import com.calvilix.express.bean.PJBean;
import com.calvilix.express.bean.QuestionBean;
import com.calvilix.express.bean.ReceiveBean;
import com.calvilix.express.bean.SendBean;
import com.calvilix.express.bean.ThrowBean;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.ConfigManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What the capture screens do with the bill numbers they read, by "scantype": the numbers go to
 * the scan screen of that type as its "num" list, or, for 录入 / 录入2 / 抛货, are saved as rows
 * of the matching history. Used by the camera scan ActivityQRScan, which CaptureActivityPortrait and
 * the scanning library's CaptureActivity are.
 */
public final class ScanHandOn {

	/**
	 * Only static methods are offered, so no instance is ever made.
	 */
	private ScanHandOn() {
	}

	/**
	 * Starts the screen for scantype with the numbers (or saves them); the caller then finishes.
	 * 取件 is the pickup scan, like 收件.
	 */
	public static void handOn(Activity activity, String scantype, ArrayList<String> nums) {
		// Read once per call; if no phone was stored, every bean or row gets an empty user name.
		String userPhone = ConfigManager.getString(activity, "userPhone", "");
		// The Intent stays null for the save-only types and for any scantype no branch matches; an
		// unmatched type starts nothing and shows no message.
		Intent intent = null;
		if ("收件".equals(scantype) || "取件".equals(scantype)) {
			ArrayList<ReceiveBean> rbs = new ArrayList<ReceiveBean>();
			for (String num : nums) {
				ReceiveBean rb = new ReceiveBean();
				rb.setNum(num);
				rb.setUserName(userPhone);
				rbs.add(rb);
			}
			intent = new Intent(activity, TakeAcy.class);
			// The ArrayList goes in as a Serializable extra, so the receiving screen reads it back
			// with getSerializableExtra.
			intent.putExtra("num", rbs);
			// no out-of-area (超区) lookup is made, so no bill has an area text
			intent.putExtra("chao", new HashMap<String, String>());
		} else if ("派件".equals(scantype)) {
			ArrayList<PJBean> pjs = new ArrayList<PJBean>();
			for (String num : nums) {
				PJBean pj = new PJBean();
				pj.setNum(num);
				pj.setUserName(userPhone);
				pjs.add(pj);
			}
			intent = new Intent(activity, DispatchAcy.class);
			intent.putExtra("num", pjs);
		} else if ("签收".equals(scantype)) {
			ArrayList<SendBean> sbs = new ArrayList<SendBean>();
			for (String num : nums) {
				SendBean sb = new SendBean();
				sb.setNum(num);
				sb.setUserName(userPhone);
				sbs.add(sb);
			}
			intent = new Intent(activity, SignAcy.class);
			intent.putExtra("num", sbs);
		} else if ("问题件".equals(scantype)) {
			ArrayList<QuestionBean> qbs = new ArrayList<QuestionBean>();
			for (String num : nums) {
				QuestionBean qb = new QuestionBean();
				qb.setNum(num);
				qb.setUserName(userPhone);
				qbs.add(qb);
			}
			intent = new Intent(activity, QuestionAcy.class);
			intent.putExtra("num", qbs);
		} else if ("关注".equals(scantype)) {
			intent = new Intent(activity, AttenList.class);
			// 关注 gets the plain number strings, not beans.
			intent.putStringArrayListExtra("num", nums);
		} else if ("录入".equals(scantype) || "录入2".equals(scantype)) {
			// The database is opened afresh on every call of this branch.
			DbUtils db = DbUtils.create(activity, "SCAN_DB.db");
			try {
				for (String num : nums) {
					InputBillBean ib = new InputBillBean();
					ib.setBillNum(num);
					ib.setUserCode(userPhone);
					// Each row gets the time of its own save, not one shared stamp.
					ib.setDate(CommonUtil.getCurrentTime());
					// The loop runs inside the try, so a failing save stops it there: numbers
					// saved before it stay stored, and later ones are not saved.
					db.saveOrUpdate(ib);
				}
				CommonUtil.showToast(activity, "已保存到录入记录！");
			} catch (DbException e) {
				CommonUtil.showToast(activity, "保存失败！");
				e.printStackTrace();
			}
		} else if ("抛货".equals(scantype)) {
			DbUtils db = DbUtils.create(activity, "SCAN_DB.db");
			try {
				for (String num : nums) {
					ThrowBean tb = new ThrowBean();
					tb.setBillNum(num);
					tb.setUserCode(userPhone);
					tb.setDate(CommonUtil.getCurrentTime());
					db.saveOrUpdate(tb);
				}
				CommonUtil.showToast(activity, "已保存到抛货记录！");
			} catch (DbException e) {
				CommonUtil.showToast(activity, "保存失败！");
				e.printStackTrace();
			}
		}
		// The screen starts from the caller's activity, which then finishes as the method comment
		// says.
		if (intent != null) {
			activity.startActivity(intent);
		}
	}

	/**
	 * Adds num to nums unless it is there already, and lists nums in list, one per line.
	 */
	public static void addNum(Activity activity, ArrayList<String> nums, String num, TextView list) {
		// contains compares with String.equals, so only an exact repeat is refused; the list and
		// view are then left unchanged.
		if (nums.contains(num)) {
			CommonUtil.showToast(activity, "已经扫描过！");
			return;
		}
		nums.add(num);
		StringBuilder sb = new StringBuilder();
		// The whole text is rebuilt each time, numbered from 1; for example, nums ["A","B"] gives
		// "1. A\n2. B\n".
		for (int i = 0; i < nums.size(); i++) {
			sb.append(i + 1).append(". ").append(nums.get(i)).append("\n");
		}
		list.setText(sb.toString());
	}
}
