/*
 * Shows and edits notification settings: four on/off switches (ring, vibration, intercept and the
 * one stored under Constant.ChaoQu), a reminder interval chosen from four fixed durations, and a
 * server status check. loadViewLayout reads the stored values into fields, and processLogic paints
 * them onto the views found in findViewById. Each tap then updates the field, the icon and the
 * stored preference together. The status check posts to a fixed endpoint and reports the reply in
 * a toast.
 */
package com.calvilix.express.activity_setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calvilix.express.BaseActivity;
import com.calvilix.express.R;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.Constant;

public class NotifySetAcy extends BaseActivity {

	private ImageView iV_Ring, IV_zhendong;
	private TextView ET_gap, TV_Check;
	private Boolean ring, vibration, intercept, chaoQu;
	private ImageView IV_Intercept, IV_OverZone;
	/**
	 * Labels and millisecond values are parallel arrays: flowValueArr[i] names flowTimeArr[i], so
	 * index 2 is 20 × 60 × 1000 = 1,200,000 ms. Both arrays must keep the same length and order.
	 */
	private String[] flowValueArr = {" 1 分钟", "10分钟", "20分钟", "30分钟" };
	private int[] flowTimeArr = { 1 * 60 * 1000, 10 * 60 * 1000, 20 * 60 * 1000,
			30 * 60 * 1000 };
	/**
	 * gap is the stored interval in milliseconds. flowFlag is its index into the arrays and stays
	 * 0 when gap matches no entry.
	 */
	private int gap, flowFlag;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_setting_my_tongzhi);
		setTitle("通 知 设 置");

		// Every switch defaults to on and the interval defaults to 10 minutes when nothing is
		// stored yet.
		vibration = ConfigManager.getBoolean(this, Constant.VIBRATION, true);
		ring = ConfigManager.getBoolean(this, Constant.RING, true);
		intercept = ConfigManager.getBoolean(this, Constant.INTERCEPT, true);
		gap = ConfigManager.getInt(this, "gap",
				10 * 60 * 1000);
		chaoQu = ConfigManager.getBoolean(this, Constant.ChaoQu, true);
	}

	@Override
	protected void findViewById() {
		iV_Ring = (ImageView) findViewById(R.id.IV_Ring);
		IV_zhendong = (ImageView) findViewById(R.id.IV_zhendong);
		ET_gap = (TextView) findViewById(R.id.ET_gap);
		TV_Check = (TextView) findViewById(R.id.TV_Check);
		IV_Intercept = (ImageView) findViewById(R.id.IV_Intercept);
		IV_OverZone = (ImageView) findViewById(R.id.IV_OverZone);
	}

	@Override
	protected void setListener() {
		IV_zhendong.setOnClickListener(this);
		iV_Ring.setOnClickListener(this);
		ET_gap.setOnClickListener(this);
		TV_Check.setOnClickListener(this);
		IV_Intercept.setOnClickListener(this);
		IV_OverZone.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		// Finds the row whose duration equals the stored gap; the default 600,000 ms gives index
		// 1. If nothing matches, the label keeps its layout text and flowFlag stays 0.
		for (int i = 0; i < flowTimeArr.length; i++) {
			if (gap == flowTimeArr[i]) {
				ET_gap.setText(flowValueArr[i]);
				flowFlag = i;
				break;
			}
		}
		// nofity_no is the drawable for an enabled switch and nofity_off for a disabled one;
		// onClickEvent uses the same pairing.
		if (ring) {
			iV_Ring.setBackgroundResource(R.drawable.nofity_no);
		} else {
			iV_Ring.setBackgroundResource(R.drawable.nofity_off);
		}
		if (vibration) {
			IV_zhendong.setBackgroundResource(R.drawable.nofity_no);
		} else {
			IV_zhendong.setBackgroundResource(R.drawable.nofity_off);
		}
		if (intercept) {
			IV_Intercept.setBackgroundResource(R.drawable.nofity_no);
		} else {
			IV_Intercept.setBackgroundResource(R.drawable.nofity_off);
		}
		if (chaoQu) {
			IV_OverZone.setBackgroundResource(R.drawable.nofity_no);
		} else {
			IV_OverZone.setBackgroundResource(R.drawable.nofity_off);
		}
	}

	@Override
	protected void onClickEvent(View view) {
		// Each switch case flips its field, swaps the drawable and writes the new value at once,
		// so leaving the screen needs no extra save.
		switch (view.getId()) {
		case R.id.IV_Ring:
			if (ring) {
				iV_Ring.setBackgroundResource(R.drawable.nofity_off);
				ConfigManager.put(this, Constant.RING, false);
				ring = false;
			} else {
				iV_Ring.setBackgroundResource(R.drawable.nofity_no);
				ConfigManager.put(this, Constant.RING, true);
				ring = true;
			}
			break;
		case R.id.IV_zhendong:
			if (vibration) {
				IV_zhendong.setBackgroundResource(R.drawable.nofity_off);
				ConfigManager.put(this, Constant.VIBRATION, false);
				vibration = false;
			} else {
				IV_zhendong.setBackgroundResource(R.drawable.nofity_no);
				ConfigManager.put(this, Constant.VIBRATION, true);
				vibration = true;
			}
			break;
		case R.id.ET_gap:
			// flowFlag is the stored gap's row, so that row is checked.
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setSingleChoiceItems(flowValueArr, flowFlag,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Updating flowFlag makes the next dialog check the chosen
									// row. The stored value is in milliseconds, so picking row 3
									// writes 1,800,000 under gap.
									flowFlag = which;
									ET_gap.setText(flowValueArr[which]);
									ConfigManager.put(getApplicationContext(),
											"gap", flowTimeArr[which]);
									dialog.dismiss();
								}
							});
			builder.show();
			break;
		case R.id.IV_Intercept:
			if (intercept) {
				IV_Intercept.setBackgroundResource(R.drawable.nofity_off);
				ConfigManager.put(this, Constant.INTERCEPT, false);
				intercept = false;
			} else {
				IV_Intercept.setBackgroundResource(R.drawable.nofity_no);
				ConfigManager.put(this, Constant.INTERCEPT, true);
				intercept = true;
			}
			break;
		case R.id.IV_OverZone:
			if (chaoQu) {
				IV_OverZone.setBackgroundResource(R.drawable.nofity_off);
				ConfigManager.put(this, Constant.ChaoQu, false);
				chaoQu = false;
			} else {
				IV_OverZone.setBackgroundResource(R.drawable.nofity_no);
				ConfigManager.put(this, Constant.ChaoQu, true);
				chaoQu = true;
			}
			break;
		case R.id.TV_Check:
			checkTheStatus();
			break;
		}
	}

	/**
	 * Posts an empty parameter set. The server counts as up only if the body equals running...
	 * after trimming; any other body shows the same error toast as a network failure.
	 */
	public void checkTheStatus() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.10:6189/qyjson/index.jsp", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						CommonUtil.showToast(getApplicationContext(),
								"服务器异常，请联系IT部");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (arg0.result.toString().trim().equals("running...")) {
							CommonUtil.showToast(getApplicationContext(),
									"服务器正在运行", Toast.LENGTH_LONG);
						} else {
							CommonUtil.showToast(getApplicationContext(),
									"服务器异常，请联系IT部", Toast.LENGTH_LONG);
						}
					}
				});
	}
}
