package com.calvilix.express.allscanacy;

import android.view.View;
import android.widget.TextView;

import com.calvilix.express.BaseActivity;
import com.calvilix.express.R;
import com.calvilix.express.bean.SendBean;

/**
 * One signed bill from the sign scan list (extra "SendBean"): its number, signer, time and whether
 * it is uploaded.
 */
public class Index_Activity extends BaseActivity {
	private SendBean sendBean;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.acy_index);
		setTitle("签 收 详 情");
		sendBean = (SendBean) getIntent().getSerializableExtra("SendBean");
	}

	@Override
	protected void findViewById() {
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void processLogic() {
		if (sendBean == null) {
			return;
		}
		((TextView) findViewById(R.id.index_num)).setText("运单号：" + sendBean.getNum());
		((TextView) findViewById(R.id.index_name)).setText("签收人："
				+ (sendBean.getName() == null ? "" : sendBean.getName()));
		((TextView) findViewById(R.id.index_time)).setText("签收时间："
				+ (sendBean.getTime() == null ? "" : sendBean.getTime()));
		((TextView) findViewById(R.id.index_upload)).setText(
				"0".equals(sendBean.getUpload()) ? "未上传！" : "已上传！");
	}

	@Override
	protected void onClickEvent(View view) {
	}
}
