/*
 * Shows the tasks the user published, split into an unfinished list (state 0) and a finished list
 * (any other state), each a sticky-header list with its own MySendAdapter. processLogic reads the
 * issendtask extra and, when it is true, operateForTask loads tasks from SEND_TASK_FOR_ME_DB.db
 * and replies from SEND_MY_TASK_MESSAGE.db, marks answered tasks finished and builds both
 * adapters. The two tab buttons switch lists through isfinish, which the click, delete, cancel,
 * edit and detail code reads to pick an adapter. The edit button sets isDelete and hands it to the
 * visible adapter; the delete button then removes that adapter's selected tasks and their replies
 * from both databases, while a long press deletes a single row.
 */
package com.calvilix.express.activity_task;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.BaseActivity;
import com.calvilix.express.R;
import com.calvilix.express.adapter.MySendAdapter;
import com.calvilix.express.bean.UserBackMessage;
import com.calvilix.express.bean.UserTask;
import com.calvilix.express.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 此类为已发布的和已接受的所要用到的activity
 */
public class MySendActivity extends BaseActivity {
	/**
	 * 所要选择按钮
	 */
	private Button my_send_unfinish, my_send_finish;
	/**
	 * 未完成和已完成的任务的界面
	 */
	private StickyListHeadersListView stickyList, list_finish;
	/**
	 * Empty view shared by both lists; onClickEvent also shows or hides it directly when switching
	 * tabs.
	 */
	private View empty;
	/**
	 * 判断该页面是已发布还是已接受
	 */
	private boolean issendtask;

	/**
	 * 未完成和已完成的数据
	 */
	private List<UserTask> listUnfinish;
	/**
	 * Tasks whose state is not 0 after operateForTask's update; built only when at least one task
	 * was loaded.
	 */
	private List<UserTask> listFinsh;
	/**
	 * 适配器
	 */
	private MySendAdapter adapterUnFinish;
	/**
	 * Adapter for list_finish; stays null when no tasks were loaded or issendtask is false.
	 */
	private MySendAdapter adapterFinish;
	/**
	 * 判断是已完成界面时true还是未完成界面时(false)
	 */
	private boolean isfinish = false;
	/**
	 * 从适配器中得到的当前列表数据
	 */
	private ArrayList<UserTask> sortList;
	/**
	 * Every UserTask row read from SEND_TASK_FOR_ME_DB.db; stays null if the query threw.
	 */
	private List<UserTask> sentTasks;

	private View title_include_layout;

	/**
	 * Bar holding the tab buttons; hidden when no tasks load and swapped with
	 * my_send_selector_delete while editing. The edit button checks its visibility to decide
	 * whether editing is allowed.
	 */
	private View my_send_selector;
	/**
	 * 判断是否是编辑状态
	 */
	private boolean isDelete = false;
	/**
	 * 取消和删除的所要用到到部分
	 */
	private View my_send_selector_delete;
	private Button my_send_delete, my_send_cancel;
	/**
	 * 用户的回复信息
	 */
	private List<UserBackMessage> backMessages;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_my_send_task);
	}

	@Override
	protected void findViewById() {
		stickyList = (StickyListHeadersListView) findViewById(R.id.list);
		my_send_finish = (Button) findViewById(R.id.my_send_finish);
		my_send_unfinish = (Button) findViewById(R.id.my_send_unfinish);
		title_include_layout = findViewById(R.id.title_include_layout);
		title_include_layout.setVisibility(View.VISIBLE);
		my_send_selector = findViewById(R.id.my_send_selector);
		my_send_selector.setVisibility(View.VISIBLE);
		empty = findViewById(R.id.empty);
		list_finish = (StickyListHeadersListView) findViewById(R.id.list_finish);
		my_send_delete = (Button) findViewById(R.id.my_send_delete);
		my_send_cancel = (Button) findViewById(R.id.my_send_cancel);
		my_send_selector_delete = findViewById(R.id.my_send_selector_delete);
		// The refresh button acts as the edit button on this page; see the btn_refresh case in
		// onClickEvent.
		findViewById(R.id.btn_refresh).setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListener() {
		// 未完成的单个的点击事件
		stickyList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the detail page only for published tasks and only outside edit mode, so
				// while editing a tap does nothing here.
				if (issendtask == true && isDelete == false) {
					// Hides the row's new marker at once; toTaskDetail saves the matching
					// setNew(false) to the database.
					view.findViewById(R.id.item_task_new).setVisibility(View.GONE);
					toTaskDetail(position);
				}
			}
		});
		// 未完成的单个的长按事件
		stickyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Both lists share this handler; it picks the adapter from isfinish, which matches
				// the visible list because the tab buttons set both together.
				onItemLongClickForDelete(position);
				return true;
			}
		});
		// 已完成的列表的长按事件
		list_finish.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				onItemLongClickForDelete(position);
				return true;
			}
		});
		// 已完成的单个的点击事件
		list_finish.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (issendtask == true && isDelete == false) {
					view.findViewById(R.id.item_task_new).setVisibility(View.GONE);
					toTaskDetail(position);
				}
			}
		});
		/**
		 * 空视图
		 */
		list_finish.setEmptyView(findViewById(R.id.empty));
		// Both lists use the same empty view and keep their headers pinned while scrolling.
		list_finish.setDrawingListUnderStickyHeader(true);
		list_finish.setAreHeadersSticky(true);
		stickyList.setEmptyView(findViewById(R.id.empty));
		stickyList.setDrawingListUnderStickyHeader(true);
		stickyList.setAreHeadersSticky(true);
		// 按钮监听
		my_send_unfinish.setOnClickListener(this);
		my_send_finish.setOnClickListener(this);
		my_send_delete.setOnClickListener(this);
		my_send_cancel.setOnClickListener(this);
		findViewById(R.id.btn_refresh).setOnClickListener(this);

	}

	/**
	 * 弹出确认对话框，删除当前列表中的单条任务及其回复信息
	 * 
	 * @param position
	 */
	private void onItemLongClickForDelete(final int position) {
		// 长按事件
		new AlertDialog.Builder(this).setTitle("删除").setMessage("确定要删除该条？").setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton("删除", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DbUtils db;
				// The delete leaves edit mode, as the delete and cancel buttons do.
				isDelete = false;
				// Only the visible list can be long-pressed, so isfinish tells which adapter's
				// list the position belongs to.
				if (isfinish == true) {
					sortList = adapterFinish.getSortList();
					db = DbUtils.create(context, "SEND_TASK_FOR_ME_DB.db");
					// The row is fetched by position from the adapter's sort list, not from
					// listFinsh, so that list must follow the order on screen.
					UserTask userTask = sortList.get(position);
					try {
						db.delete(userTask);
					} catch (DbException e) {
						e.printStackTrace();
					}
					DbUtils db_messagew = DbUtils.create(context, "SEND_MY_TASK_MESSAGE.db");
					if (backMessages != null) {
						int size = backMessages.size();
						for (int i = 0; i < size; i++) {
							UserBackMessage userBackMessage = backMessages.get(i);
							// A reply belongs to a task when its number equals the task number;
							// every matching reply is deleted, not just the first.
							if (userTask.getNumber() == userBackMessage.getNumbler()) {
								try {
									db_messagew.delete(userBackMessage);
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
						}
					}
					// Removing from the adapter's list drives both the count in the tab label and
					// the rows shown after notifyDataSetChanged.
					sortList.remove(userTask);
					my_send_finish.setText("已完成(" + sortList.size() + ")");
					adapterFinish.setDelete(false);
					adapterFinish.notifyDataSetChanged();
					adapterFinish.getDeleteList().clear();
				} else {
					sortList = adapterUnFinish.getSortList();
					db = DbUtils.create(context, "SEND_TASK_FOR_ME_DB.db");
					UserTask userTask = sortList.get(position);
					try {
						db.delete(userTask);
					} catch (DbException e) {
						e.printStackTrace();
					}
					DbUtils db_messagew = DbUtils.create(context, "SEND_MY_TASK_MESSAGE.db");
					if (backMessages != null) {
						int size = backMessages.size();
						for (int i = 0; i < size; i++) {
							UserBackMessage userBackMessage = backMessages.get(i);
							if (userTask.getNumber() == userBackMessage.getNumbler()) {
								try {
									db_messagew.delete(userBackMessage);
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
						}
					}
					sortList.remove(userTask);
					my_send_unfinish.setText("未完成(" + sortList.size() + ")");
					adapterUnFinish.setDelete(false);
					adapterUnFinish.notifyDataSetChanged();
					adapterUnFinish.getDeleteList().clear();
				}
				// The delete bar is always hidden; the tab bar is shown again only if some task
				// remains. After deleting the last task from edit mode the tab bar stays
				// invisible, so the edit button then shows the no-data toast.
				if (adapterUnFinish.getSortList().size() == 0
						&& adapterFinish.getSortList().size() == 0) {
					my_send_selector_delete.setVisibility(View.INVISIBLE);
				} else {
					my_send_selector.setVisibility(View.VISIBLE);
					my_send_selector_delete.setVisibility(View.INVISIBLE);
				}
				dialog.dismiss();

			}
		}).show();
	}

	@Override
	protected void onClickEvent(View view) {
		// Both tab backgrounds are reset first, so only the tab chosen below gets done_button_on.
		my_send_unfinish.setBackgroundResource(R.drawable.my_send_finish_selecter);
		my_send_finish.setBackgroundResource(R.drawable.my_send_finish_selecter);
		switch (view.getId()) {
		case R.id.my_send_unfinish:// 未完成
			list_finish.setVisibility(View.GONE);
			stickyList.setVisibility(View.VISIBLE);
			isfinish = false;
			// The empty view is shown first and hidden only if the adapter exists and has rows, so
			// a null adapter counts as empty.
			empty.setVisibility(View.VISIBLE);
			if (adapterUnFinish != null && adapterUnFinish.getCount() != 0) {
				empty.setVisibility(View.INVISIBLE);
			}
			my_send_unfinish.setBackgroundResource(R.drawable.done_button_on);
			break;
		case R.id.my_send_finish:// 已完成
			empty.setVisibility(View.VISIBLE);
			if (adapterFinish != null && adapterFinish.getCount() != 0) {
				empty.setVisibility(View.INVISIBLE);
			}
			list_finish.setVisibility(View.VISIBLE);
			stickyList.setVisibility(View.GONE);
			isfinish = true;
			my_send_finish.setBackgroundResource(R.drawable.done_button_on);
			break;
		case R.id.my_send_delete:// 删除
			// Deleting leaves edit mode; this false is later passed to the adapter so rows stop
			// showing selection.
			isDelete = false;
			DbUtils db;
			if (isfinish == true) {
				sortList = adapterFinish.getSortList();
				db = DbUtils.create(context, "SEND_TASK_FOR_ME_DB.db");
				// deleteList holds the rows the adapter marked in edit mode; it is cleared after
				// use so the next edit starts with no selection.
				ArrayList<UserTask> deleteList = adapterFinish.getDeleteList();
				try {
					db.deleteAll(deleteList);
				} catch (DbException e) {
					e.printStackTrace();
				}
				DbUtils db_messagew = DbUtils.create(context, "SEND_MY_TASK_MESSAGE.db");
				if (backMessages != null) {
					int size = backMessages.size();
					int size2 = deleteList.size();
					for (int j = 0; j < size2; j++) {
						UserTask userTask = deleteList.get(j);
						// For each selected task every reply is compared by number; with 3
						// selected tasks and 10 replies that is 30 comparisons.
						for (int i = 0; i < size; i++) {
							UserBackMessage userBackMessage = backMessages.get(i);
							if (userTask.getNumber() == userBackMessage.getNumbler()) {
								try {
									db_messagew.delete(userBackMessage);
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
				sortList.removeAll(deleteList);
				deleteList.clear();
				my_send_finish.setText("已完成(" + sortList.size() + ")");
				adapterFinish.setDelete(isDelete);
				adapterFinish.notifyDataSetChanged();
			} else {

				sortList = adapterUnFinish.getSortList();
				db = DbUtils.create(context, "SEND_TASK_FOR_ME_DB.db");
				ArrayList<UserTask> deleteList = adapterUnFinish.getDeleteList();
				try {
					db.deleteAll(deleteList);
				} catch (DbException e) {
					e.printStackTrace();
				}
				DbUtils db_messagew = DbUtils.create(context, "SEND_MY_TASK_MESSAGE.db");
				if (backMessages != null) {
					int size = backMessages.size();
					int size2 = deleteList.size();
					for (int j = 0; j < size2; j++) {
						UserTask userTask = deleteList.get(j);
						for (int i = 0; i < size; i++) {
							UserBackMessage userBackMessage = backMessages.get(i);
							if (userTask.getNumber() == userBackMessage.getNumbler()) {
								try {
									db_messagew.delete(userBackMessage);
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
				sortList.removeAll(deleteList);
				deleteList.clear();
				my_send_unfinish.setText("未完成(" + sortList.size() + ")");
				adapterUnFinish.setDelete(isDelete);
				adapterUnFinish.notifyDataSetChanged();
			}
			// Same bar handling as the long-press delete.
			if (adapterUnFinish.getSortList().size() == 0
					&& adapterFinish.getSortList().size() == 0) {
				my_send_selector_delete.setVisibility(View.INVISIBLE);
			} else {
				my_send_selector.setVisibility(View.VISIBLE);
				my_send_selector_delete.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.my_send_cancel:// 取消
			// Cancel restores the tab bar and drops the selection without touching either
			// database.
			my_send_selector.setVisibility(View.VISIBLE);
			my_send_selector_delete.setVisibility(View.INVISIBLE);
			isDelete = false;
			if (isfinish == true) {
				adapterFinish.setDelete(isDelete);
				adapterFinish.notifyDataSetChanged();
				adapterFinish.getDeleteList().clear();
			} else {
				adapterUnFinish.setDelete(isDelete);
				adapterUnFinish.notifyDataSetChanged();
				adapterUnFinish.getDeleteList().clear();
			}
			break;
		case R.id.btn_refresh:// 编辑
			// Edit mode is entered only while the selector bar is visible and the lists were
			// loaded; otherwise a toast says there is no data to edit.
			if (my_send_selector.getVisibility() == View.VISIBLE && adapterUnFinish != null) {
				// Only the adapter of the visible list is switched into edit mode.
				isDelete = true;
				my_send_selector.setVisibility(View.INVISIBLE);
				my_send_selector_delete.setVisibility(View.VISIBLE);
				if (isfinish == true) {
					adapterFinish.setDelete(isDelete);
					adapterFinish.notifyDataSetChanged();
				} else {
					adapterUnFinish.setDelete(isDelete);
					adapterUnFinish.notifyDataSetChanged();
				}
			}else{
				CommonUtil.showToast(context, "暂无数据，不能编辑", Toast.LENGTH_SHORT);
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void processLogic() {
		// 用来判定是我发布的任务，还是我接受的任务
		issendtask = getIntent().getBooleanExtra("issendtask", true);
		// The unfinished tab starts highlighted, matching the initial isfinish of false.
		my_send_unfinish.setBackgroundResource(R.drawable.done_button_on);
		if (issendtask == true) {
			operateForTask();
		}
	}

	/**
	 * 从数据库读取我发布的任务，更新完成状态并按已完成和未完成分类显示
	 */
	private void operateForTask() {
		setTitle("我发布的任务");
		DbUtils db = DbUtils.create(context, "SEND_TASK_FOR_ME_DB.db");
		try {
			sentTasks = db.findAll(Selector.from(UserTask.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// A failed query leaves sentTasks null; both null and empty hide the tab bar and skip
		// adapter setup.
		if (sentTasks == null) {
			my_send_selector.setVisibility(View.GONE);
		} else {
			int length = sentTasks.size();
			if (length == 0) {
				my_send_selector.setVisibility(View.GONE);
			} else {
				DbUtils db_messagew = DbUtils.create(context, "SEND_MY_TASK_MESSAGE.db");
				backMessages = null;
				try {
					backMessages = db_messagew.findAll(Selector
							.from(UserBackMessage.class));
				} catch (DbException e) {
					e.printStackTrace();
				}
				// States are updated only when the reply query succeeded.
				if (backMessages != null) {
					int size = backMessages.size();
					for (int i = 0; i < length; i++) {
						UserTask userTask = sentTasks.get(i);
						int state = userTask.getState();
						int number = userTask.getNumber();
						// Only unfinished tasks are checked; one becomes state 1 when none of its
						// replies has state 0. A task with no replies also passes: task 5 with no
						// reply numbered 5 is saved as state 1.
						if (state == 0) {
							boolean allFinish = true;
							for (int j = 0; j < size; j++) {
								UserBackMessage userBackMessage = backMessages
										.get(j);
								if (userBackMessage.getNumbler() == number
										&& userBackMessage.getState() == 0) {
									allFinish = false;
									break;
								}
							}
							if (allFinish == true) {
								userTask.setState(1);
								try {
									// Writing the new state back means later loads already see the
									// task as finished.
									db.saveOrUpdate(userTask);
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
				if (backMessages != null) {
					backMessages.isEmpty();
				}
				if (sentTasks == null || sentTasks.isEmpty()) {
					;
				} else {
					// 把已发布的任务进行归类
					int size = sentTasks.size();
					// Partition after the update: state 0 goes to unfinished and every other state
					// to finished, and the tab labels show the two counts.
					listFinsh = new ArrayList<UserTask>();
					listUnfinish = new ArrayList<UserTask>();
					for (int i = 0; i < size; i++) {
						UserTask userTask = sentTasks.get(i);
						if (userTask.getState() == 0) {
							listUnfinish.add(userTask);
						} else {
							listFinsh.add(userTask);
						}
					}
					my_send_finish.setText("已完成(" + listFinsh.size() + ")");
					my_send_unfinish.setText("未完成(" + listUnfinish.size() + ")");
					adapterFinish = new MySendAdapter(
							getApplicationContext(), listFinsh, true);
					list_finish.setAdapter(adapterFinish);
					adapterUnFinish = new MySendAdapter(
							getApplicationContext(), listUnfinish, true);
					stickyList.setAdapter(adapterUnFinish);

				}
			}
		}

	}

	/**
	 * 前往任务详情的方法
	 * 
	 * @param position
	 */
	private void toTaskDetail(int position) {
		// The task is marked not new and saved before the detail page opens, so its new marker
		// stays hidden on the next load.
		Intent intent = new Intent(context, DetailMySendActivity.class);
		if (isfinish == true) {
			ArrayList<UserTask> sortList2 = adapterFinish.getSortList();
			if (sortList2 != null) {
				// Position indexes the adapter's sort list, as in the delete code.
				UserTask userTask = sortList2.get(position);
				DbUtils db = DbUtils.create(context, "SEND_TASK_FOR_ME_DB.db");
				userTask.setNew(false);
				// On the finished list the first flag is cleared only for state 1 tasks.
				if (userTask.getState() == 1) {
					userTask.setFirst(false);
				}
				try {
					db.saveOrUpdate(userTask);
					if (isfinish == true) {
						adapterFinish.notifyDataSetChanged();
					} else {
						adapterUnFinish.notifyDataSetChanged();
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
				if (userTask != null) {
					// The task travels in the intent as mytask, with issendtask passed as
					// istaskdetail.
					intent.putExtra("mytask", userTask);
					intent.putExtra("istaskdetail", issendtask);
					startActivity(intent);
				}
			}
		} else {
			ArrayList<UserTask> sortList2 = adapterUnFinish.getSortList();
			if (sortList2 != null) {
				UserTask userTask = sortList2.get(position);
				DbUtils db = DbUtils.create(context, "SEND_TASK_FOR_ME_DB.db");
				userTask.setNew(false);
				// On the unfinished list the first flag is cleared only for state 3 tasks.
				if (userTask.getState() == 3) {
					userTask.setFirst(false);
				}
				try {
					db.saveOrUpdate(userTask);
				} catch (DbException e) {
					e.printStackTrace();
				}
				if (userTask != null) {
					intent.putExtra("mytask", userTask);
					intent.putExtra("istaskdetail", issendtask);
					startActivity(intent);
				}
			}
		}
	}

}
