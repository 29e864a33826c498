/*
 * Lists the notices the user has sent, split into an unfinished tab and a finished tab, and lets
 * the user open or delete them. processLogic calls operateForNotitation, which reads every
 * UserTask from the notice database and marks a task finished once every reply linked to it in the
 * reply database has a non-zero receive state. It then builds one MySendAdapter per tab. The
 * isfinish flag records which tab is showing and decides which adapter the click, edit, delete and
 * cancel handlers act on, while isDelete switches the visible list into a multi-select edit mode.
 * Deleting removes task rows and their linked replies from the two databases, then shrinks the
 * adapter's list and the tab's count.
 */
package com.calvilix.express.acy_mess;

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
import com.calvilix.express.activity_task.DetailMySendActivity;
import com.calvilix.express.adapter.MySendAdapter;
import com.calvilix.express.bean.UserBackMessage;
import com.calvilix.express.bean.UserTask;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 所谓的已经完成指的是，我发布的通知中所发送给的人员全部都已经阅读了通知。否则就是未完成
 *
 * @Description:我发布的通知
 */
public class MyNotiySendActivity extends BaseActivity {

    /**
     * stickyList shows the unfinished tasks and list_finish the finished ones; the tab buttons
     * show one and hide the other.
     */
    private StickyListHeadersListView stickyList, list_finish;

    /**
     * The two tab buttons show their list's count in their text. Delete and cancel sit on
     * my_send_selector_delete, which replaces the tab bar my_send_selector while in edit mode.
     */
    private Button my_send_finish, my_send_unfinish, my_send_delete, my_send_cancel;
    /**
     * The visibility of my_send_selector also works as a flag: it is GONE when no tasks load and
     * INVISIBLE in edit mode, and the edit button acts only while it is VISIBLE.
     */
    private View my_send_selector, my_send_selector_delete, title_include_layout, empty;

    /**
     * Created only in operateForNotitation when at least one task loads; before that both stay
     * null.
     */
    private MySendAdapter adapterUnFinish, adapterFinish;
    /**
     * Starts false, matching the unfinished tab that processLogic highlights.
     */
    private boolean isfinish = false;// 是否点击了已经完成按钮
    /**
     * Reassigned from the current adapter's getSortList in each delete path before items are
     * removed from it.
     */
    private ArrayList<UserTask> sortList;
    /**
     * Read once in operateForNotitation. The delete paths search this in-memory list for replies
     * with the same number, and entries deleted from the database stay in it.
     */
    private List<UserBackMessage> backMessages;
    /**
     * Every task row from the notice database, or null if the query threw.
     */
    private List<UserTask> sentNotices;
    /**
     * Partition of sentNotices by state: state 0 goes to listUnfinish, any other value to
     * listFinsh.
     */
    private List<UserTask> listFinsh, listUnfinish;
    /**
     * True from pressing the edit button until delete, cancel or a confirmed long-press delete.
     * While true, item clicks do not open the detail screen.
     */
    private boolean isDelete = false;// 是否处于可删除状态下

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
        // btn_refresh is shown here and used later as the edit button that enters delete mode.
        findViewById(R.id.btn_refresh).setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListener() {

        stickyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isDelete) {
                    // The new badge is hidden on the clicked row directly, because
                    // toNotitationDetail saves the cleared flag but does not redraw the unfinished
                    // adapter.
                    view.findViewById(R.id.item_task_new).setVisibility(View.GONE);
                    toNotitationDetail(position);
                }

            }
        });

        // 长按删除
        stickyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Returning true consumes the long press, so no item click follows it; the dialog
                // then works on the visible tab's list.
                onItemLongClickForDelete(position);
                return true;
            }
        });

        list_finish.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                onItemLongClickForDelete(position);
                return true;
            }
        });

        list_finish.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isDelete) {
                    toNotitationDetail(position);
                }

            }
        });

        // Both lists share one empty view, and onClickEvent also sets its visibility by hand when
        // the tabs switch.
        list_finish.setEmptyView(findViewById(R.id.empty));
        list_finish.setDrawingListUnderStickyHeader(true);
        list_finish.setAreHeadersSticky(true); // 设置头部固定(浮动）

        stickyList.setEmptyView(findViewById(R.id.empty));
        stickyList.setDrawingListUnderStickyHeader(true);
        stickyList.setAreHeadersSticky(true); // 设置头部固定(浮动）
        my_send_unfinish.setOnClickListener(this);
        my_send_finish.setOnClickListener(this);

        my_send_delete.setOnClickListener(this);
        my_send_cancel.setOnClickListener(this);
        findViewById(R.id.btn_refresh).setOnClickListener(this);

    }

    @Override
    protected void onClickEvent(View view) {
        // Both tabs are reset on every click, including delete, cancel and edit; only the two tab
        // cases set done_button_on again.
        my_send_unfinish.setBackgroundResource(R.drawable.my_send_finish_selecter);
        my_send_finish.setBackgroundResource(R.drawable.my_send_finish_selecter);
        int id = view.getId();
        switch (id) {
            case R.id.my_send_unfinish:
                list_finish.setVisibility(View.GONE);
                stickyList.setVisibility(View.VISIBLE);
                isfinish = false;
                // Shown first and hidden only when the adapter exists and has rows, so with no
                // tasks loaded the empty view stays visible.
                empty.setVisibility(View.VISIBLE);
                if (adapterUnFinish != null && adapterUnFinish.getCount() != 0) {
                    empty.setVisibility(View.INVISIBLE);
                }
                my_send_unfinish.setBackgroundResource(R.drawable.done_button_on);
                break;
            case R.id.my_send_finish:

                empty.setVisibility(View.VISIBLE);
                if (adapterFinish != null && adapterFinish.getCount() != 0) {
                    empty.setVisibility(View.INVISIBLE);
                }

                list_finish.setVisibility(View.VISIBLE);
                stickyList.setVisibility(View.GONE);
                isfinish = true;
                my_send_finish.setBackgroundResource(R.drawable.done_button_on);
                break;

            // 删除
            case R.id.my_send_delete:
                // Edit mode ends before the redraw, so setDelete below receives false and the rows
                // lose their selection controls.
                isDelete = false;
                if (isfinish) {
                    sortList = adapterFinish.getSortList();
                    // All selected task rows go in one deleteAll call. A DbException is only
                    // printed, and the in-memory removal below still runs.
                    DbUtils db = DbUtils.create(context, "SEND_NOTITATION_FOR_ME_DB.db");
                    ArrayList<UserTask> deleteList = adapterFinish.getDeleteList();
                    try {
                        db.deleteAll(deleteList);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    DbUtils db_messagew = DbUtils.create(context, "SEND_NOTIMESSAGE_FOR_ME_DB.db");

                    // A reply belongs to a task when getNumbler equals getNumber, and every match
                    // is deleted; deleting task 7 removes all replies numbered 7.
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

                    // Selected tasks are dropped from the list, then deleteList is cleared so the
                    // next edit session starts with nothing selected.
                    sortList.removeAll(deleteList);
                    deleteList.clear();

                    // The count comes from the remaining list: 3 finished tasks with 1 deleted
                    // shows 已完成(2).
                    my_send_finish.setText("已完成(" + sortList.size() + ")");
                    adapterFinish.setDelete(isDelete);
                    adapterFinish.notifyDataSetChanged();

                } else {
                    sortList = adapterUnFinish.getSortList();
                    DbUtils db = DbUtils.create(context, "SEND_NOTITATION_FOR_ME_DB.db");
                    ArrayList<UserTask> deleteList = adapterUnFinish.getDeleteList();
                    try {
                        db.deleteAll(deleteList);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    DbUtils db_messagew = DbUtils.create(context, "SEND_NOTIMESSAGE_FOR_ME_DB.db");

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
                // Both adapters are read here, which relies on operateForNotitation having created
                // them. If both lists are now empty, the tab bar stays INVISIBLE from edit mode,
                // so a later press of the edit button shows the no-data toast.
                if (adapterUnFinish.getSortList().size() == 0 && adapterFinish.getSortList().size() == 0) {
                    my_send_selector_delete.setVisibility(View.INVISIBLE);

                } else {
                    my_send_selector.setVisibility(View.VISIBLE);
                    my_send_selector_delete.setVisibility(View.INVISIBLE);

                }
                break;
            // Discards the selection: the adapter is redrawn without selection mode and its
            // deleteList emptied, with no database change.
            case R.id.my_send_cancel:
                my_send_selector.setVisibility(View.VISIBLE);
                my_send_selector_delete.setVisibility(View.INVISIBLE);
                isDelete = false;
                if (isfinish) {

                    adapterFinish.setDelete(isDelete);
                    adapterFinish.notifyDataSetChanged();
                    adapterFinish.getDeleteList().clear();

                } else {
                    adapterUnFinish.setDelete(isDelete);
                    adapterUnFinish.notifyDataSetChanged();
                    adapterUnFinish.getDeleteList().clear();

                }
                break;

            case R.id.btn_refresh:
                // VISIBLE only when tasks loaded and edit mode is off. GONE (no tasks) and
                // INVISIBLE (already editing) both lead to the no-data toast.
                if (my_send_selector.getVisibility() != View.VISIBLE) {
                    CommonUtil.showToast(context, "暂无数据，不能编辑", Toast.LENGTH_SHORT);
                    return;
                }
                isDelete = true;
                my_send_selector.setVisibility(View.INVISIBLE);
                my_send_selector_delete.setVisibility(View.VISIBLE);
                if (isfinish) {

                    adapterFinish.setDelete(isDelete);
                    adapterFinish.notifyDataSetChanged();

                } else {
                    adapterUnFinish.setDelete(isDelete);
                    adapterUnFinish.notifyDataSetChanged();

                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void processLogic() {
        setTitle("发布的通知");
        my_send_unfinish.setBackgroundResource(R.drawable.done_button_on);
        operateForNotitation();

    }

    /**
     * 功能描述：获取所有的通知，然后进行判断再分类
     */
    private void operateForNotitation() {
        DbUtils db = DbUtils.create(context, "SEND_NOTITATION_FOR_ME_DB.db");
        try {
            // sentNotices stays null if the query throws, which is handled as "no tasks" below.
            sentNotices = db.findAll(Selector.from(UserTask.class));
        } catch (DbException e) {
            e.printStackTrace();
        }

        // With no tasks the tab bar is hidden and no adapter is created, which also makes the edit
        // button refuse.
        if (null == sentNotices) {
            my_send_selector.setVisibility(View.GONE);
        } else {
            int length = sentNotices.size();
            if (length == 0) {
                my_send_selector.setVisibility(View.GONE);

            } else {

                DbUtils db_messagew = DbUtils.create(context, "SEND_NOTIMESSAGE_FOR_ME_DB.db");
                // Reset so that a failed query leaves null, which skips the state update below.
                backMessages = null;
                try {
                    backMessages = db_messagew.findAll(Selector.from(UserBackMessage.class));
                } catch (DbException e) {
                    e.printStackTrace();
                }

                if (null != backMessages) {
                    int size = backMessages.size();
                    for (int i = 0; i < length; i++) {
                        UserTask userTask = sentNotices.get(i);
                        int state = userTask.getState();
                        int number = userTask.getNumber();
                        // Only tasks still in state 0 are checked; a task saved with state 1 is
                        // never moved back.
                        if (state == 0) {// 是否已完成
                            // Starts true, so a task with no reply carrying its number is also
                            // marked finished.
                            boolean allFinish = true;

                            for (int j = 0; j < size; j++) {
                                UserBackMessage userBackMessage = backMessages.get(j);
                                if (userBackMessage.getNumbler() == number) {// 是否属于同一个通知
                                    int receiveState = userBackMessage.getReceiveState();
                                    // For task 7 with replies of receiveState 1 and 0, the loop
                                    // breaks at the 0 and the task stays unfinished; if both are
                                    // 1, it becomes finished.
                                    if (receiveState == 0) {// 是否已完成
                                        allFinish = false;
                                        break;
                                    }
                                }
                            }

                            if (allFinish)// 这个任务全部人都完成了，（都有状态）
                            {
                                // Saving the new state means the next load starts the task as
                                // finished. The same object is then sorted below, so it lands in
                                // listFinsh.
                                userTask.setState(1);
                                try {
                                    db.saveOrUpdate(userTask);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }

                        }

                    }
                }

                if (null != backMessages && !backMessages.isEmpty()) {
                    LogUtil.i(MyNotiySendActivity.class, "backMessages =" + backMessages);
                } else {
                    LogUtil.i(MyNotiySendActivity.class, "backMessages   is  null");
                }

                LogUtil.i(MyNotiySendActivity.class, "sentNotices" + sentNotices);
                // Always true here, since this branch runs only with a non-null, non-empty
                // sentNotices.
                if (null != sentNotices && !sentNotices.isEmpty()) {
                    int size = sentNotices.size();
                    listFinsh = new ArrayList<UserTask>();
                    listUnfinish = new ArrayList<UserTask>();
                    int state;
                    for (int i = 0; i < size; i++) {
                        UserTask userTask = sentNotices.get(i);
                        state = userTask.getState();
                        if (state == 0) {
                            listUnfinish.add(userTask);
                        } else {
                            listFinsh.add(userTask);
                        }
                    }

                    my_send_finish.setText("已完成(" + listFinsh.size() + ")");
                    my_send_unfinish.setText("未完成(" + listUnfinish.size() + ")");

                    adapterFinish = new MySendAdapter(getApplicationContext(), listFinsh, true);
                    list_finish.setAdapter(adapterFinish);

                    adapterUnFinish = new MySendAdapter(getApplicationContext(), listUnfinish, true);
                    stickyList.setAdapter(adapterUnFinish);
                }

            }
        }

    }

    /**
     * 功能描述：跳转详情
     */
    private void toNotitationDetail(int position) {
        Intent intent = new Intent(context, DetailMySendActivity.class);
        // The row is looked up by position in the visible tab's list, so isfinish must match the
        // list that was clicked.
        if (isfinish) {

            ArrayList<UserTask> sortList = adapterFinish.getSortList();
            if (sortList != null) {
                DbUtils db = DbUtils.create(context, "SEND_NOTITATION_FOR_ME_DB.db");
                UserTask userTask = sortList.get(position);
                // Clears the new flag and saves it; redrawing the finished adapter removes the
                // badge from that row.
                userTask.setNew(false);
                try {
                    db.saveOrUpdate(userTask);
                    if (isfinish) {

                        adapterFinish.notifyDataSetChanged();
                    } else {

                        adapterUnFinish.notifyDataSetChanged();
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
                if (userTask != null) {
                    // The task goes to DetailMySendActivity under "mynotity", with "istaskdetail"
                    // set to false.
                    intent.putExtra("mynotity", userTask);
                    intent.putExtra("istaskdetail", false);
                    startActivity(intent);
                }
            }
        } else {
            ArrayList<UserTask> sortList = adapterUnFinish.getSortList();
            if (sortList != null) {

                UserTask userTask = sortList.get(position);

                DbUtils db = DbUtils.create(context, "SEND_NOTITATION_FOR_ME_DB.db");
                userTask.setNew(false);
                try {
                    db.saveOrUpdate(userTask);
                } catch (DbException e) {
                    e.printStackTrace();
                }

                if (userTask != null) {
                    intent.putExtra("mynotity", userTask);
                    intent.putExtra("istaskdetail", false);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * 功能描述：处理item的长按监听事件
     */
    private void onItemLongClickForDelete(final int position) {
        // Cancel only closes the dialog; the database and lists change only in the positive
        // button.
        new AlertDialog.Builder(this).setTitle("删除").setMessage("确定要删除该条？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        }).setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // isfinish is read when the user confirms, and position was captured at long-press
                // time. Both refer to the list that was visible when the dialog opened. The
                // delete leaves edit mode, as the delete and cancel buttons do.
                isDelete = false;
                if (isfinish) {
                    sortList = adapterFinish.getSortList();
                    DbUtils db = DbUtils.create(context, "SEND_NOTITATION_FOR_ME_DB.db");
                    UserTask userTask = sortList.get(position);
                    try {
                        // A single row is deleted, then its replies, matched by number just as the
                        // delete button does.
                        db.delete(userTask);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }

                    DbUtils db_messagew = DbUtils.create(context, "SEND_NOTIMESSAGE_FOR_ME_DB.db");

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
                    my_send_finish.setText("已完成(" + sortList.size() + ")");
                    adapterFinish.setDelete(false);
                    adapterFinish.notifyDataSetChanged();
                    // Any selection left from edit mode is discarded along with the deleted row.
                    adapterFinish.getDeleteList().clear();

                } else {
                    sortList = adapterUnFinish.getSortList();
                    DbUtils db = DbUtils.create(context, "SEND_NOTITATION_FOR_ME_DB.db");
                    UserTask userTask = sortList.get(position);
                    try {
                        db.delete(userTask);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    DbUtils db_messagew = DbUtils.create(context, "SEND_NOTIMESSAGE_FOR_ME_DB.db");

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
                // Same bar handling as the delete button. After a long press outside edit mode the
                // tab bar was already visible, so it stays shown even when both lists are empty.
                if (adapterUnFinish.getSortList().size() == 0 && adapterFinish.getSortList().size() == 0) {
                    my_send_selector_delete.setVisibility(View.INVISIBLE);

                } else {
                    my_send_selector.setVisibility(View.VISIBLE);
                    my_send_selector_delete.setVisibility(View.INVISIBLE);

                }

                dialog.dismiss();

            }
        }).show();
    }
}
