/*
 * Shows one of five lists of UserTask rows, either tasks or notices, each read from its own local
 * xUtils database file. The "currentpage" extra (0 to 4) is read in processLogic, which picks the
 * loader that opens that page's database into db, loads all rows and hands them to a MySendAdapter
 * on the sticky-header list. A tap opens DetailNewActivity. Pages 1 and 3 wait for a result so
 * that a finished item can be taken off the list. A long press refuses deletion on pages 0, 1 and
 * 3; on any other page it deletes the row from db and from the list after the user confirms.
 */
package com.calvilix.express.activity_task;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.BaseActivity;
import com.calvilix.express.R;
import com.calvilix.express.adapter.MySendAdapter;
import com.calvilix.express.bean.UserTask;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 新任务和通知----显示未完成和已完成任务
 * 
 */
public class NewActivity extends BaseActivity implements
		AdapterView.OnItemLongClickListener {
	private StickyListHeadersListView stickyList;

	/**
	 * Page selector from 0 to 4, set once in processLogic and read again by both click handlers to
	 * decide their behaviour.
	 */
	private int currentPage;
	private MySendAdapter adapter;
	/**
	 * Database opened by the page loader; the delete dialog writes to this same handle, so a
	 * deletion always hits the current page's file.
	 */
	private DbUtils db;
	/**
	 * Stays null if findAll throws, which leaves the list without an adapter.
	 */
	private List<UserTask> tasks;

	@Override
	protected void loadViewLayout() {
		this.setContentView(R.layout.activity_my_send_task);
	}

	@Override
	protected void findViewById() {

		stickyList = (StickyListHeadersListView) findViewById(R.id.list);
	}

	@Override
	protected void setListener() {
		stickyList.setOnItemLongClickListener(this);

		stickyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context, DetailNewActivity.class);
				intent.putExtra("currentpage", currentPage);
				// The position is looked up in the adapter's sorted list, so it must index that
				// list's order and not the order of tasks.
				ArrayList<UserTask> list = adapter.getSortList();
				UserTask userTask = null;
				if (list!=null) {
					userTask = list.get(position);	
					if (userTask!=null) {
						intent.putExtra("mytask", userTask);
						// Pages 1 and 3 start the detail screen with request code 100 so that
						// onActivityResult can drop the item afterwards; other pages start it
						// without waiting for a result.
						if (currentPage == 3 || currentPage == 1) {
							startActivityForResult(intent,100);	
						} else {
							startActivity(intent);					
						}
				}
				}
				// On the new-task page (0) the opened item is removed from the shown list only; no
				// database call is made here.
				switch (currentPage) {
				case 0:
					list.remove(userTask);
					adapter.notifyDataSetChanged();
					break;

				default:
					break;
				}
			}
		});
		// Pages with no rows never get an adapter, so this empty view is what they show.
		stickyList.setEmptyView(findViewById(R.id.empty));

		stickyList.setDrawingListUnderStickyHeader(true);
		stickyList.setAreHeadersSticky(true);

	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 100 answered with result code 101 is handled. For example, a returned task
		// whose getNumber() is 7 removes the first shown row with number 7.
		if (requestCode == 100 && resultCode == 101) {
			UserTask userTask = (UserTask) data.getSerializableExtra("usernotity");
			LogUtil.i(NewActivity.class, "userTask= " + userTask);
			if (userTask!=null) {
				ArrayList<UserTask> sortList = adapter.getSortList();
				int size = sortList.size();
				// The break matters because size was read before the loop: going on after a
				// removal would step past the end of the shorter list.
				for (int i = 0; i < size; i++) {
					if (sortList.get(i).getNumber() ==  userTask.getNumber()) {
						sortList.remove(i);
						break;
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onClickEvent(View v) {
	}

	@Override
	protected void processLogic() {
		// A missing extra falls back to 0, the new-task page.
		currentPage = getIntent().getIntExtra("currentpage", 0);
		switch (currentPage) {
		case 0:

			showNew();
			break;
		case 1:
			ShowUnfinish();
			// 未完成
			break;
		case 2:
			// 已完成
			Showfinish();
			break;
		case 3:
			// 新通知
			showNewNotitation();
			break;
		case 4:
			ShowfinishNotitation();
			// 已完成通知
			break;
		}
	}

	/*
	 * 未完成任务
	 */
	private void ShowUnfinish() {
		this.setTitle("未完成任务");
		// Each loader follows the same steps: set the title, open its own database file, load
		// every UserTask row, and build an adapter only when at least one row came back.
		db = DbUtils.create(context, "UNDONE_TASK_DB.db");
		try {
			tasks = db.findAll(Selector.from(UserTask.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		LogUtil.i(NewActivity.class, "processLogicprocessLogic");
		if (tasks != null && !tasks.isEmpty()) {
			// The third adapter argument is false here and on pages 2 and 4, and true on pages 0
			// and 3.
			adapter = new MySendAdapter(getApplicationContext(), tasks, false);
			stickyList.setAdapter(adapter);
		}
	}

	/*
	 * 新任务
	 */
	private void showNew() {
		this.setTitle("新任务");
		db = DbUtils.create(context, "NEW_TASK_DB.db");
		try {
			tasks = db.findAll(Selector.from(UserTask.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		LogUtil.i(NewActivity.class, "processLogicprocessLogic");
		if (tasks != null && !tasks.isEmpty()) {
			adapter = new MySendAdapter(getApplicationContext(), tasks, true);
			stickyList.setAdapter(adapter);
		}
	}

	/*
	 * 已完成任务
	 */
	private void Showfinish() {
		this.setTitle("已完成任务");
		db = DbUtils.create(context, "DONE_TASK_DB.db");

		try {
			tasks = db.findAll(Selector.from(UserTask.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (tasks != null && !tasks.isEmpty()) {
			adapter = new MySendAdapter(getApplicationContext(), tasks, false);
			stickyList.setAdapter(adapter);

		}
	}

	/**
	 * 新的通知
	 */
	private void showNewNotitation() {
		this.setTitle("新通知");
		db = DbUtils.create(context, "NEW_NOTITATION_DB.db");
		try {
			tasks = db.findAll(Selector.from(UserTask.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (tasks != null && !tasks.isEmpty()) {
			adapter = new MySendAdapter(getApplicationContext(), tasks, true);
			stickyList.setAdapter(adapter);
		}

	}

	/**
	 * 已完成的通知
	 * 
	 */
	private void ShowfinishNotitation() {
		this.setTitle("已完成通知");
		db = DbUtils.create(context, "DONE_NOTITATION_DB.db");
		try {
			tasks = db.findAll(Selector.from(UserTask.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		LogUtil.i(NewActivity.class, "processLogicprocessLogic");
		if (tasks != null && !tasks.isEmpty()) {
			LogUtil.i(NewActivity.class, "finishNotitation  " + tasks);
			adapter = new MySendAdapter(getApplicationContext(), tasks, false);
			stickyList.setAdapter(adapter);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		switch (currentPage) {
		case 0:
			CommonUtil.showToast(getApplicationContext(), "新任务不能删除",
					Toast.LENGTH_SHORT);
			break;
		case 1:
			CommonUtil.showToast(getApplicationContext(), "未完成任务不能删除",
					Toast.LENGTH_SHORT);
			break;

		case 3:
			// Page 3 reloads its notices from the database, replacing the adapter, before the
			// toast is shown.
			showNewNotitation();
			CommonUtil.showToast(getApplicationContext(), "未读通知不能删除",
					Toast.LENGTH_SHORT);
			break;
		// Pages 2 and 4, and any other value, ask for confirmation before deleting.
		default:
			// 创建对话框

			new AlertDialog.Builder(this)
					.setTitle("删除")
					.setMessage("确定要删除该条？")
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setPositiveButton("删除",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									ArrayList<UserTask> list = adapter
											.getSortList();
									// The position captured at long-press time picks the row. It
									// is deleted from db first, then removed from the shown list
									// at that same index; a DbException is only printed, and the
									// row still leaves the list.
									UserTask userTask = list.get(position);
									try {
										db.delete(userTask);
									} catch (DbException e) {
										e.printStackTrace();
									}
									list.remove(position);
									adapter.setDelete(false);
									adapter.notifyDataSetChanged();
									dialog.dismiss();

								}
							}).show();

			break;
		}

		// Returning true consumes the long press, so the item click handler does not also run.
		return true;
	}


}
