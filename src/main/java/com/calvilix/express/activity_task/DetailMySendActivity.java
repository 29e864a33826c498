/*
 * Shows the detail of one task or notification the user sent, with the replies stored for it. The
 * boolean intent extra picks the mode. One mode reads its replies from a notification database and
 * its task from the "mynotity" extra. The other uses a task database and the "mytask" extra. Each
 * mode keeps only the replies whose number matches the task, places the header above those rows in
 * the list and fills the header from the task. Only task mode reacts to row taps.
 */
package com.calvilix.express.activity_task;

import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.BaseActivity;
import com.calvilix.express.MyApplication;
import com.calvilix.express.R;
import com.calvilix.express.adapter.DetailMySendAdapter;
import com.calvilix.express.bean.UserBackMessage;
import com.calvilix.express.bean.UserTask;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class DetailMySendActivity extends BaseActivity {

	private ListView list_detail;
	private TextView detail_send_title;
	private TextView detail_send_phone;
	private TextView detail_send_name;
	private TextView detail_send_detail;
	private TextView detail_send_title_refine;
	private TextView detail_send_detail_refine;
	private TextView detail_send_image_refine;
	private View detail_send_image_lin;
	private View headerView;
	/**
	 * All reply rows read from the database of the current mode, before they are filtered down to
	 * the shown task.
	 */
	private List<UserBackMessage> backMessages;
	private boolean istaskdetail;
	private DetailMySendAdapter adapter;
	/**
	 * Part of the header that is hidden only in notification mode.
	 */
	private View notitation_gone;
	private HeaderViewListAdapter headerAdapter;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_detai_mytask);
	}

	@Override
	protected void findViewById() {
		list_detail = (ListView) findViewById(R.id.list_detail);
		// Inflated against the list but not attached, so it can be added later as a list header
		// rather than placed in the layout.
		headerView = getLayoutInflater().inflate(R.layout.include_detail_top_for_my, list_detail, false);
		detail_send_title = (TextView) headerView.findViewById(R.id.detail_send_title);
		detail_send_phone = (TextView) headerView.findViewById(R.id.detail_send_phone);
		detail_send_name = (TextView) headerView.findViewById(R.id.detail_send_name);
		notitation_gone = (View) headerView.findViewById(R.id.notitation_gone);
		detail_send_detail = (TextView) headerView.findViewById(R.id.detail_send_detail);
		detail_send_title_refine = (TextView) headerView.findViewById(R.id.detail_send_title_refine);
		detail_send_detail_refine = (TextView) headerView.findViewById(R.id.detail_send_detail_refine);
		detail_send_image_refine = (TextView) headerView.findViewById(R.id.detail_send_image_refine);
		detail_send_image_lin = (View) headerView.findViewById(R.id.detail_send_image_lin);
	}

	@Override
	protected void setListener() {
		// The phone text is the only clickable view, and it is handled by onClickEvent below.
		detail_send_phone.setOnClickListener(this);
	}

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.detail_send_phone:
			// Dials whatever the header shows, which is the publisher phone once one of the show
			// methods has filled it in.
			CommonUtil.callPhone(this, detail_send_phone.getText().toString());
			break;

		default:
			break;
		}
	}

	@Override
	protected void processLogic() {
		// A missing extra reads as false, so the notification mode is the default.
		istaskdetail = getIntent().getBooleanExtra("istaskdetail", false);
		if (istaskdetail) {
			showTaskDetail();
		} else {
			showNotitationDetail();
		}
	}

	private void showNotitationDetail() {
		notitation_gone.setVisibility(View.GONE);
		setTitle("通知详情");
		// Notification replies are kept in their own database file, apart from the task replies
		// opened in showTaskDetail.
		DbUtils db_message = DbUtils.create(context, "SEND_NOTIMESSAGE_FOR_ME_DB.db");
		try {
			backMessages = db_message.findAll(Selector.from(UserBackMessage.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// If the read failed or found no rows, the method returns before any header or adapter is
		// set, leaving the list empty.
		if (backMessages != null && !backMessages.isEmpty()) {
			LogUtil.i(DetailMySendActivity.class, "backMessages =" + backMessages);
		} else {
			LogUtil.i(DetailMySendActivity.class, "backMessages   is  null");
			return;
		}
		// 获取传递过来的任务
		// 通知 UserTask
		UserTask userTask = (UserTask) getIntent().getSerializableExtra("mynotity");
		if (userTask == null) {
			LogUtil.i(DetailMySendActivity.class, "userTask   is  null");
			return;
		}
		// Only replies whose getNumbler equals this number are kept; for example, with number 7
		// and replies numbered 7, 3 and 7, two rows remain.
		int number = userTask.getNumber();
		List<UserBackMessage> list = new ArrayList<UserBackMessage>();
		if (userTask != null) {
			int size = backMessages.size();
			for (int i = 0; i < size; i++) {
				UserBackMessage backMessage = backMessages.get(i);
				if (backMessage.getNumbler() == number) {
					list.add(backMessage);
				}
			}

		} else {
			return;
		}
		// The header must be added before the adapter is set, and the ListView then shows it at
		// position 0, ahead of the reply rows.
		list_detail.addHeaderView(headerView);
		// Mode 1 is passed for notifications and 0 for tasks, as shown in showTaskDetail.
		adapter = new DetailMySendAdapter(context, list, 1);
		headerAdapter = new HeaderViewListAdapter(null, null, adapter);
		list_detail.setAdapter(headerAdapter);
		detail_send_title_refine.setText("通知标题");
		detail_send_detail_refine.setText("通知详情");
		detail_send_image_refine.setText("通知图片");
		detail_send_title.setText(userTask.getTaskTitle());
		detail_send_phone.setText(userTask.getPublishPhone());
		detail_send_name.setText(userTask.getPublishName());
		detail_send_detail.setText(userTask.getTaskDetail());
		String imageUrl = userTask.getImageUrl();
		LogUtil.i(DetailNewActivity.class, "imageUrl" + imageUrl);
		// The image row is hidden when the URL is null or only whitespace.
		if (imageUrl == null || "".equals(imageUrl.trim())) {
			detail_send_image_lin.setVisibility(View.GONE);
		}
	}

	private void showTaskDetail() {
		setTitle("任务详情");
		DbUtils db_message = DbUtils.create(context, "SEND_MY_TASK_MESSAGE.db");
		try {
			backMessages = db_message.findAll(Selector.from(UserBackMessage.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Read before the database check, yet used only if reply rows exist.
		UserTask userTask = (UserTask) getIntent().getSerializableExtra("mytask");// 任务
		if (backMessages == null || backMessages.isEmpty()) {
			LogUtil.i(DetailMySendActivity.class, "backMessages   is  null");
			return;
		}
		List<UserBackMessage> list = new ArrayList<UserBackMessage>();
		if (userTask != null) {
			int number = userTask.getNumber();
			int size = backMessages.size();
			for (int i = 0; i < size; i++) {
				UserBackMessage backMessage = backMessages.get(i);
				if (backMessage.getNumbler() == number) {
					list.add(backMessage);
				}
			}
			// The header and adapter are set only when a task was passed.
			list_detail.addHeaderView(headerView);
			adapter = new DetailMySendAdapter(context, list, 0);
			HeaderViewListAdapter headerAdapter = new HeaderViewListAdapter(null, null, adapter);
			list_detail.setAdapter(headerAdapter);
			detail_send_title.setText(userTask.getTaskTitle());
			detail_send_phone.setText(userTask.getPublishPhone());
			detail_send_name.setText(userTask.getPublishName());
			detail_send_detail.setText(userTask.getTaskDetail());
			String imageUrl = userTask.getImageUrl();
			LogUtil.i(DetailNewActivity.class, "imageUrl" + imageUrl);
			if (imageUrl == null || "".equals(imageUrl.trim())) {
				detail_send_image_lin.setVisibility(View.GONE);
			}
		}
		list_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header, so a row maps to list index position minus one; for
				// example, position 3 is reply index 2.
				if (position != 0) {
					UserBackMessage userBackMessage = list.get(position - 1);
					// Only replies in receive state 3 store their index in a static field of
					// MyApplication and redraw the list. Other replies just show a toast.
					if (userBackMessage.getReceiveState() == 3) {
						MyApplication.TO_SHOW_BACKINFO = position - 1;
						adapter.notifyDataSetChanged();
					} else {
						CommonUtil.showToast(getApplicationContext(), "该任务还未完成,没有回复内容");
					}
				}
			}
		});
	}
}
