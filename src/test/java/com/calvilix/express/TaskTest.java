/*
 * Runs end-to-end task and notice flows between employees A and B, who share one device. loginAs
 * switches the stored login, and a running UpdateService picks up each switch on its next periodic
 * sync. setUp makes A and B friends on the server and shortens the sync gap, so waits with
 * TestEnv.idleUntil end within seconds. Screens are opened with the intent the previous screen
 * started, so each step follows the user's path, while results are read straight from the xUtils
 * databases by file name, from notifications and from activity and popup shadows. Order matters:
 * receivers can be picked only after the sync has stored the friends, and loginAs waits for queued
 * AsyncTasks before resetting the sync time.
 */
package com.calvilix.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.calvilix.express.activity_task.ContractActivity;
import com.calvilix.express.activity_task.DetailMySendActivity;
import com.calvilix.express.activity_task.DetailNewActivity;
import com.calvilix.express.activity_task.MySendActivity;
import com.calvilix.express.activity_task.NewActivity;
import com.calvilix.express.activity_task.SendActivity;
import com.calvilix.express.activity_task.TaskAndMessage;
import com.calvilix.express.activity_task.TaskMenuAcy;
import com.calvilix.express.acy_mess.MessageMenuAcy;
import com.calvilix.express.acy_mess.MyNotiySendActivity;
import com.calvilix.express.acy_mess.NotitationSendActivity;
import com.calvilix.express.bean.NewFriend;
import com.calvilix.express.bean.UserBackMessage;
import com.calvilix.express.bean.UserTask;
import com.calvilix.express.service.UpdateService;
import com.calvilix.express.utils.ConfigManager;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Tasks and notices between two employees of site 200000, through the screens and the periodic sync. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {

	private static final String A_CODE = "200000.001", A_NAME = "钱七";
	private static final String B_CODE = "200000.002", B_NAME = "孙八";

	private Context app;
	/**
	 * Controller of the periodic sync, kept so that loginAs can restart it after each switch. It
	 * stays null in tests that never start it, and then loginAs only rewrites the preferences.
	 */
	private ServiceController<UpdateService> sync;

	@Before
	public void setUp() throws Exception {
		TestEnv.server();
		app = RuntimeEnvironment.getApplication();
		// A asks B to be friends and B agrees, as FriendDetailAcy sends it; where B asked first
		// (DirectoryTest's card does), only A may agree.
		post("/app/app_addressadd.php", "USER_CODE", A_CODE, "ADDRESS_CODE", B_CODE);
		post("/app/app_addressupdate.php", "USER_CODE", B_CODE, "ADDRESS_CODE", A_CODE, "PRENSENCE", "1");
		post("/app/app_addressupdate.php", "USER_CODE", A_CODE, "ADDRESS_CODE", B_CODE, "PRENSENCE", "1");
		// NotifySetAcy's sync gap, shortened: each login switch below is picked up by the next periodic sync.
		ConfigManager.put(app, "gap", 1000);
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void taskGoesFromAToBAndTheReplyComesBack() throws Exception {
		// nanoTime makes the title unique, so rows left behind by other tests never match the
		// title lookups.
		String title = "T" + System.nanoTime();
		loginAs(A_CODE, A_NAME);
		sync = Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
		// Receivers can be picked only after the sync has stored A's friends.
		assertTrue(TestEnv.idleUntil(10000, () -> !friends(A_CODE).isEmpty()));

		// A: 任务通知 → 任务 → 发布任务, receivers from the picker, a camera photo.
		TaskAndMessage menu = TestEnv.open(TaskAndMessage.class, new Intent());
		menu.findViewById(R.id.rl_task_menu).performClick();
		TaskMenuAcy tasks = TestEnv.open(TaskMenuAcy.class, started(TaskMenuAcy.class));
		tasks.findViewById(R.id.send_task).performClick();
		SendActivity send = TestEnv.open(SendActivity.class, started(SendActivity.class));
		send.findViewById(R.id.send_tel_img).performClick();
		Intent pick = started(ContractActivity.class);
		ContractActivity contacts = TestEnv.open(ContractActivity.class, pick);
		ListView list = contacts.findViewById(R.id.list);
		assertEquals(B_NAME, ((NewFriend) list.getItemAtPosition(0)).getUser_name());
		// Ticks B; btn_refresh then closes the picker with its result.
		clickRow(list, 0);
		contacts.findViewById(R.id.btn_refresh).performClick();
		// Robolectric does not route results between activities, so the picker's result is handed
		// to the send screen by hand.
		shadowOf(send).receiveResult(pick, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
		assertEquals(B_NAME, text(send, R.id.send_tel));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		send.findViewById(R.id.select_image).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The camera intent has no component, so its class is not checked.
		Intent camera = started(null);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera's answer is a 60×40 bitmap in the "data" extra.
		shadowOf(send).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888)));
		((EditText) send.findViewById(R.id.send_title)).setText(title);
		shadowOf(send).setCurrentFocus(send.findViewById(R.id.send_title));
		// The photo is uploaded, the missing content refused; 发送 again sends with that photo.
		send.findViewById(R.id.send_bottom_button).performClick();
		// The first send uploads the photo, then refuses because the content is empty.
		assertTrue(TestEnv.idleUntil(10000, () -> "请输入内容".equals(ShadowToast.getTextOfLatestToast())));
		((EditText) send.findViewById(R.id.send_content)).setText("请今天送完");
		send.findViewById(R.id.send_bottom_button).performClick();
		// send_background becomes visible once the confirm popup is shown.
		assertTrue(TestEnv.idleUntil(10000, () -> send.findViewById(R.id.send_background).getVisibility() == View.VISIBLE));
		confirm();
		assertTrue(TestEnv.idleUntil(10000, send::isFinishing));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		UserTask mine = db("SEND_TASK_FOR_ME_DB.db").findFirst(Selector.from(UserTask.class).where("taskTitle", "=", title));
		// The stored task keeps the uploaded photo's URL.
		assertTrue(mine.getImageUrl().startsWith("http://"));
		assertEquals(A_NAME, mine.getPublishName());
		// A reply row is created for the task's number, in the column named numbler.
		assertEquals(1, db("SEND_MY_TASK_MESSAGE.db").findAll(Selector.from(UserBackMessage.class)
				.where("numbler", "=", mine.getNumber())).size());

		// B: the next periodic sync brings the task and the notification.
		loginAs(B_CODE, B_NAME);
		// The wait covers B's next sync, which must store the task and then post a notification.
		assertTrue(TestEnv.idleUntil(10000, () -> !tasksIn("NEW_TASK_DB.db", title).isEmpty()));
		assertTrue(TestEnv.idleUntil(10000, () -> notificationText().contains("条新任务.")));
		tasks = TestEnv.open(TaskMenuAcy.class, new Intent());
		// The red dot marks unseen new tasks.
		assertEquals(View.VISIBLE, tasks.findViewById(R.id.red_new_task).getVisibility());
		tasks.findViewById(R.id.new_task).performClick();
		NewActivity fresh = TestEnv.open(NewActivity.class, started(NewActivity.class));
		// The sticky list wraps a plain ListView; rows are read and clicked through that inner
		// list.
		ListView rows = ((StickyListHeadersListView) fresh.findViewById(R.id.list)).getWrappedList();
		// Found by title, because other rows may already be in the list.
		clickRow(rows, indexOf(rows, title));
		DetailNewActivity detail = TestEnv.open(DetailNewActivity.class, started(DetailNewActivity.class));
		assertEquals(A_NAME, text(detail, R.id.detail_send_name));
		// Opening the detail files the task as undone.
		assertEquals(1, tasksIn("UNDONE_TASK_DB.db", title).size());
		detail.findViewById(R.id.new_detail_transpond).performClick();
		SendActivity forward = TestEnv.open(SendActivity.class, started(SendActivity.class));
		assertEquals(title, ((EditText) forward.findViewById(R.id.send_title)).getText().toString());
		// B forwards it to A, a friend once B's sync has stored the friends; the task's photo goes with it.
		assertTrue(TestEnv.idleUntil(10000, () -> friends(B_CODE).stream().anyMatch(f -> "1".equals(f.getPRENSENCE()))));
		forward.findViewById(R.id.send_tel_img).performClick();
		pick = started(ContractActivity.class);
		contacts = TestEnv.open(ContractActivity.class, pick);
		clickRow(contacts.findViewById(R.id.list), 0);
		contacts.findViewById(R.id.btn_refresh).performClick();
		shadowOf(forward).receiveResult(pick, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
		shadowOf(forward).setCurrentFocus(forward.findViewById(R.id.send_title));
		forward.findViewById(R.id.send_bottom_button).performClick();
		confirm();
		assertTrue(TestEnv.idleUntil(10000, forward::isFinishing));
		((EditText) detail.findViewById(R.id.new_detail_back_edit)).setText("收到");
		detail.findViewById(R.id.new_detail_done).performClick();
		assertTrue(TestEnv.idleUntil(10000, detail::isFinishing));
		// Marking the task done moves it from the undone database to the done one, along with B's
		// reply text.
		assertEquals("收到", tasksIn("DONE_TASK_DB.db", title).get(0).getReturnContent());
		assertTrue(tasksIn("UNDONE_TASK_DB.db", title).isEmpty());
		// currentpage 2 opens the finished tab.
		NewActivity done = TestEnv.open(NewActivity.class, new Intent().putExtra("currentpage", 2));
		clickRow(((StickyListHeadersListView) done.findViewById(R.id.list)).getWrappedList(), 0);
		DetailNewActivity finished = TestEnv.open(DetailNewActivity.class, started(DetailNewActivity.class));
		assertEquals(B_NAME, text(finished, R.id.new_detail_finish_name));

		// A: the next sync brings B's reply; the task moves to the finished tab.
		loginAs(A_CODE, A_NAME);
		// The reply row reaches state 3 once A's sync has brought B's answer.
		assertTrue(TestEnv.idleUntil(10000, () -> reply(mine.getNumber()).getReceiveState() == 3));
		assertTrue(TestEnv.idleUntil(10000, () -> !tasksIn("NEW_TASK_DB.db", title).isEmpty()));
		// B's forward reaches A as a new task that carries the original photo URL.
		UserTask forwarded = tasksIn("NEW_TASK_DB.db", title).get(0);
		assertEquals(B_NAME, forwarded.getPublishName());
		assertEquals(mine.getImageUrl(), forwarded.getImageUrl());
		tasks = TestEnv.open(TaskMenuAcy.class, new Intent());
		assertEquals(View.VISIBLE, tasks.findViewById(R.id.red_my_task).getVisibility());
		tasks.findViewById(R.id.my_task).performClick();
		MySendActivity mySend = TestEnv.open(MySendActivity.class, started(MySendActivity.class));
		assertEquals("已完成(1)", text(mySend, R.id.my_send_finish));
		mySend.findViewById(R.id.my_send_finish).performClick();
		clickRow(((StickyListHeadersListView) mySend.findViewById(R.id.list_finish)).getWrappedList(), 0);
		DetailMySendActivity replies = TestEnv.open(DetailMySendActivity.class, started(DetailMySendActivity.class));
		ListView replyList = replies.findViewById(R.id.list_detail);
		assertEquals(title, text(replies, R.id.detail_send_title));
		// B's reply is the second item of the reply list.
		assertEquals("收到", ((UserBackMessage) replyList.getItemAtPosition(1)).getReturnContent());
	}

	@Test
	public void myPublishedTasksGroupOpenAndDelete() throws Exception {
		loginAs(A_CODE, A_NAME);
		publishToB("D1" + System.nanoTime());
		publishToB("D2" + System.nanoTime());
		publishToB("D3" + System.nanoTime());
		// The issendtask extra makes the screen load the published tasks.
		MySendActivity screen = TestEnv.open(MySendActivity.class, new Intent().putExtra("issendtask", true));
		StickyListHeadersListView sticky = screen.findViewById(R.id.list);
		assertEquals("未完成(3)", text(screen, R.id.my_send_unfinish));
		// The header of row 0 is built straight from the adapter and must label the group as
		// today.
		View header = sticky.getAdapter().getHeaderView(0, null, sticky.getWrappedList());
		assertEquals("今天", ((TextView) header.findViewById(R.id.text1)).getText().toString());
		ListView rows = sticky.getWrappedList();
		clickRow(rows, 0);
		assertEquals(DetailMySendActivity.class.getName(), started(DetailMySendActivity.class).getComponent().getClassName());

		// Long press: confirm, the task and its reply row go.
		rows.getOnItemLongClickListener().onItemLongClick(rows, row(rows, 0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the deletion's main-thread work finish before the counts are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("未完成(2)", text(screen, R.id.my_send_unfinish));
		// Deleting a task also removes its reply row.
		assertEquals(2, db("SEND_TASK_FOR_ME_DB.db").findAll(UserTask.class).size());
		assertEquals(2, db("SEND_MY_TASK_MESSAGE.db").findAll(UserBackMessage.class).size());

		// Edit mode (btn_refresh): tick one, delete.
		screen.findViewById(R.id.btn_refresh).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.my_send_selector_delete).getVisibility());
		((CheckBox) row(rows, 1).findViewById(R.id.item_task_right_check)).setChecked(true);
		screen.findViewById(R.id.my_send_delete).performClick();
		assertEquals("未完成(1)", text(screen, R.id.my_send_unfinish));
		assertEquals(1, db("SEND_TASK_FOR_ME_DB.db").findAll(UserTask.class).size());
		assertEquals(1, db("SEND_MY_TASK_MESSAGE.db").findAll(UserBackMessage.class).size());
	}

	@Test
	public void noticeGoesFromAToBAndIsReadBack() throws Exception {
		String title = "N" + System.nanoTime();
		loginAs(A_CODE, A_NAME);
		sync = Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
		assertTrue(TestEnv.idleUntil(10000, () -> !friends(A_CODE).isEmpty()));
		TestEnv.open(TaskAndMessage.class, new Intent()).findViewById(R.id.rl_message_menu).performClick();
		MessageMenuAcy menu = TestEnv.open(MessageMenuAcy.class, started(MessageMenuAcy.class));
		menu.findViewById(R.id.send_notitation).performClick();
		NotitationSendActivity send = TestEnv.open(NotitationSendActivity.class, started(NotitationSendActivity.class));
		send.findViewById(R.id.send_tel_img).performClick();
		Intent pick = started(ContractActivity.class);
		ContractActivity contacts = TestEnv.open(ContractActivity.class, pick);
		clickRow(contacts.findViewById(R.id.list), 0);
		contacts.findViewById(R.id.btn_refresh).performClick();
		shadowOf(send).receiveResult(pick, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
		((EditText) send.findViewById(R.id.send_title)).setText(title);
		((EditText) send.findViewById(R.id.send_content)).setText("明早开会");
		send.findViewById(R.id.send_bottom_button).performClick();
		confirm();
		assertTrue(TestEnv.idleUntil(10000, send::isFinishing));
		UserTask mine = db("SEND_NOTITATION_FOR_ME_DB.db").findFirst(Selector.from(UserTask.class).where("taskTitle", "=", title));
		assertEquals(A_NAME, mine.getPublishName());

		loginAs(B_CODE, B_NAME);
		assertTrue(TestEnv.idleUntil(10000, () -> !tasksIn("NEW_NOTITATION_DB.db", title).isEmpty()));
		assertTrue(TestEnv.idleUntil(10000, () -> notificationText().contains("条新通知.")));
		menu = TestEnv.open(MessageMenuAcy.class, new Intent());
		menu.findViewById(R.id.new_notitation).performClick();
		NewActivity fresh = TestEnv.open(NewActivity.class, started(NewActivity.class));
		ListView rows = ((StickyListHeadersListView) fresh.findViewById(R.id.list)).getWrappedList();
		clickRow(rows, indexOf(rows, title));
		Intent open = started(DetailNewActivity.class);
		// Opening a notice marks it read: it must appear in DONE_NOTITATION_DB.db, and the screen
		// sets result code 101.
		DetailNewActivity detail = TestEnv.open(DetailNewActivity.class, open);
		assertTrue(TestEnv.idleUntil(10000, () -> !tasksIn("DONE_NOTITATION_DB.db", title).isEmpty()));
		assertEquals(101, shadowOf(detail).getResultCode());
		// Passing the result back to the list removes the notice from the new tab.
		shadowOf(fresh).receiveResult(open, 101, shadowOf(detail).getResultIntent());
		assertEquals(-1, indexOf(rows, title));
		menu.findViewById(R.id.complete_notitation).performClick();
		NewActivity read = TestEnv.open(NewActivity.class, started(NewActivity.class));
		assertTrue(indexOf(((StickyListHeadersListView) read.findViewById(R.id.list)).getWrappedList(), title) >= 0);

		loginAs(A_CODE, A_NAME);
		// On A's side, the notice's reply row reaches state 1 after the sync.
		assertTrue(TestEnv.idleUntil(10000, () -> noticeReply(mine.getNumber()).getReceiveState() == 1));
		menu = TestEnv.open(MessageMenuAcy.class, new Intent());
		assertEquals("1", text(menu, R.id.my_notitation_num));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.red_my_notitation).getVisibility());
		menu.findViewById(R.id.my_notitation).performClick();
		MyNotiySendActivity mine2 = TestEnv.open(MyNotiySendActivity.class, started(MyNotiySendActivity.class));
		assertEquals("已完成(1)", text(mine2, R.id.my_send_finish));
		mine2.findViewById(R.id.my_send_finish).performClick();
		// Edit mode on the finished tab; one tick and delete empties both the tab and the
		// database.
		mine2.findViewById(R.id.btn_refresh).performClick();
		ListView done = ((StickyListHeadersListView) mine2.findViewById(R.id.list_finish)).getWrappedList();
		((CheckBox) row(done, 0).findViewById(R.id.item_task_right_check)).setChecked(true);
		mine2.findViewById(R.id.my_send_delete).performClick();
		assertEquals("已完成(0)", text(mine2, R.id.my_send_finish));
		assertEquals(0, db("SEND_NOTITATION_FOR_ME_DB.db").findAll(UserTask.class).size());

		// B logs out and in again: the sync brings a new notice, and not the one B has read.
		String next = "N" + System.nanoTime();
		// The second notice is posted straight to the server, without any screen.
		post("/express_20141008/index.php/message/add", "MESSAGE_EMPLOYEE_CODE", A_CODE, "RECEIVE_EMPLOYEE_CODE", B_CODE,
				"MESSAGE_TITLE", next, "MESSAGE_CONTENT", "c");
		loginAs(B_CODE, B_NAME);
		assertTrue(TestEnv.idleUntil(10000, () -> !tasksIn("NEW_NOTITATION_DB.db", next).isEmpty()));
		// Even with lasttime reset, the sync does not bring back the notice B has already read.
		assertTrue(tasksIn("NEW_NOTITATION_DB.db", title).isEmpty());
		assertEquals(1, tasksIn("DONE_NOTITATION_DB.db", title).size());
	}

	// ---------------------------------------------------------------- refusals

	@Test
	public void refusals() throws Exception {
		loginAs(A_CODE, A_NAME);
		SendActivity send = TestEnv.open(SendActivity.class, new Intent());
		send.findViewById(R.id.send_bottom_button).performClick();
		// Sending with no receiver is refused before anything else is checked.
		assertEquals("请先选择联系人", ShadowToast.getTextOfLatestToast());
		SendActivity noContent = TestEnv.open(SendActivity.class, new Intent().putExtra("friend", friendB()));
		((EditText) noContent.findViewById(R.id.send_title)).setText("x");
		noContent.findViewById(R.id.send_bottom_button).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

		NotitationSendActivity notice = TestEnv.open(NotitationSendActivity.class, new Intent().putExtra("friend", friendB()));
		((EditText) notice.findViewById(R.id.send_title)).setText("x");
		notice.findViewById(R.id.send_bottom_button).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

		MySendActivity empty = TestEnv.open(MySendActivity.class, new Intent().putExtra("issendtask", true));
		empty.findViewById(R.id.btn_refresh).performClick();
		assertEquals("暂无数据，不能编辑", ShadowToast.getTextOfLatestToast());
		// Opened without the sent-task flag nothing is loaded: the tabs show the empty view, edit is refused.
		MySendActivity notSent = TestEnv.open(MySendActivity.class, new Intent().putExtra("issendtask", false));
		notSent.findViewById(R.id.my_send_finish).performClick();
		notSent.findViewById(R.id.my_send_unfinish).performClick();
		assertEquals(View.VISIBLE, notSent.findViewById(R.id.empty).getVisibility());
		ShadowToast.reset();
		notSent.findViewById(R.id.btn_refresh).performClick();
		assertEquals("暂无数据，不能编辑", ShadowToast.getTextOfLatestToast());

		UserTask task = new UserTask();
		// A task number the server never issued to this employee.
		task.setNumber(999999);
		task.setTaskTitle("t");
		task.setPublishTime("2020-01-01 08:00:00");
		DetailNewActivity detail = TestEnv.open(DetailNewActivity.class,
				new Intent().putExtra("currentpage", 1).putExtra("mytask", task));
		detail.findViewById(R.id.new_detail_done).performClick();
		assertEquals("请先输入回复内容", ShadowToast.getTextOfLatestToast());
		// A reply to a task the server never gave this employee fails.
		((EditText) detail.findViewById(R.id.new_detail_back_edit)).setText("好");
		detail.findViewById(R.id.new_detail_done).performClick();
		assertTrue(TestEnv.idleUntil(10000, () -> "发送失败".equals(ShadowToast.getTextOfLatestToast())));

		// Stored directly, so the new-task tab has a row to long-press.
		db("NEW_TASK_DB.db").saveBindingId(task);
		NewActivity fresh = TestEnv.open(NewActivity.class, new Intent().putExtra("currentpage", 0));
		ListView rows = ((StickyListHeadersListView) fresh.findViewById(R.id.list)).getWrappedList();
		rows.getOnItemLongClickListener().onItemLongClick(rows, row(rows, 0), 0, 0);
		assertEquals("新任务不能删除", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pickerKeepsPassedReceiversAndFriendPrefillsSend() throws Exception {
		loginAs(A_CODE, A_NAME);
		sync = Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
		assertTrue(TestEnv.idleUntil(10000, () -> !friends(A_CODE).isEmpty()));
		// FriendDetailAcy's "friend" fills the receivers; the picker opens with them ticked.
		SendActivity send = TestEnv.open(SendActivity.class, new Intent().putExtra("friend", friendB()));
		assertEquals(B_NAME, text(send, R.id.send_tel));
		send.findViewById(R.id.send_tel_img).performClick();
		ContractActivity contacts = TestEnv.open(ContractActivity.class, started(ContractActivity.class));
		ListView list = contacts.findViewById(R.id.list);
		// The employee passed in the "friend" extra opens already ticked.
		assertTrue(((CheckBox) row(list, 0).findViewById(R.id.check)).isChecked());
		contacts.findViewById(R.id.btn_refresh).performClick();
		// The picker returns its ticked friends in the "constact" extra.
		List<?> back = (List<?>) shadowOf(contacts).getResultIntent().getSerializableExtra("constact");
		assertEquals(B_CODE, ((NewFriend) back.get(0)).getUser_code());
		// Another employee logged in on this phone sees none of A's friends.
		loginAs("100000.004", "赵六");
		ContractActivity other = TestEnv.open(ContractActivity.class, new Intent());
		assertEquals(0, ((ListView) other.findViewById(R.id.list)).getCount());
	}

	@Test
	public void syncStoresRepliesOfTasksAndNoticesSentElsewhere() throws Exception {
		loginAs(A_CODE, A_NAME);
		// The reply tables exist already, as after a send from this phone.
		UserBackMessage other = new UserBackMessage();
		other.setNumbler(-1);
		db("SEND_MY_TASK_MESSAGE.db").saveBindingId(other);
		db("SEND_NOTIMESSAGE_FOR_ME_DB.db").saveBindingId(other);
		String title = "W" + System.nanoTime();
		// The task and the notice are published straight over HTTP, so this phone has no sent copy
		// of them; the server answers with their ids.
		int task = new JSONObject(post("/express_app_qf/index.php/task/publish", "EMPLOYEE_CODE", A_CODE, "USER_NAME", A_NAME,
				"RECEIVE_EMPLOYEE_CODE", B_CODE, "TASK_TITLE", title, "TASK_CONTENT", "c", "TASK_TIME", "2020-01-01 08:00:00")).getInt("TASK_ID");
		int notice = new JSONObject(post("/express_20141008/index.php/message/add", "MESSAGE_EMPLOYEE_CODE", A_CODE,
				"RECEIVE_EMPLOYEE_CODE", B_CODE, "MESSAGE_TITLE", title, "MESSAGE_CONTENT", "c")).getInt("MESSAGE_ID");
		sync = Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
		// The sync must store B's replies to both items under the ids the server returned.
		assertTrue(TestEnv.idleUntil(10000, () -> reply(task) != null && noticeReply(notice) != null));
		assertEquals(B_NAME, reply(task).getReceiveName());
		// The sync also stores the published task itself in the sent-task database.
		assertEquals(1, tasksIn("SEND_TASK_FOR_ME_DB.db", title).size());
	}

	@Test
	public void longPressDeleteInEditModeLeavesEditMode() throws Exception {
		// Two published tasks and two published notices are stored directly in their sent
		// databases.
		for (String dbName : new String[] { "SEND_TASK_FOR_ME_DB.db", "SEND_NOTITATION_FOR_ME_DB.db" }) {
			for (int n = 1; n <= 2; n++) {
				UserTask t = new UserTask();
				t.setNumber(n);
				t.setTaskTitle("E" + n);
				t.setPublishTime("2020-01-01 08:00:00");
				db(dbName).saveBindingId(t);
			}
		}
		for (Activity screen : new Activity[] { TestEnv.open(MySendActivity.class, new Intent()),
				TestEnv.open(MyNotiySendActivity.class, new Intent()) }) {
			// Nothing is finished: a section lookup on the empty list gives position 0.
			StickyListHeadersListView finished = screen.findViewById(R.id.list_finish);
			assertEquals(0, ((SectionIndexer) finished.getAdapter()).getPositionForSection(0));
			ListView rows = ((StickyListHeadersListView) screen.findViewById(R.id.list)).getWrappedList();
			// Edit mode on, row 1 ticked, then row 0 deleted by long press and confirmed.
			screen.findViewById(R.id.btn_refresh).performClick();
			((CheckBox) row(rows, 1).findViewById(R.id.item_task_right_check)).setChecked(true);
			rows.getOnItemLongClickListener().onItemLongClick(rows, row(rows, 0), 0, 0);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// A row click now opens the detail, which shows the screen has left edit mode.
			clickRow(rows, 0);
			started(DetailMySendActivity.class);
			// The tick of the edit mode left goes with it: a new one deletes nothing unticked.
			screen.findViewById(R.id.btn_refresh).performClick();
			screen.findViewById(R.id.my_send_delete).performClick();
			// Only row 1 remains, though it had been ticked before the long press.
			assertEquals("未完成(1)", text(screen, R.id.my_send_unfinish));
		}
	}

	@Test
	public void aPhotoPickedAfterAnUploadIsUploadedInItsPlace() throws Exception {
		loginAs(A_CODE, A_NAME);
		String title = "P" + System.nanoTime();
		SendActivity send = TestEnv.open(SendActivity.class, new Intent().putExtra("friend", friendB()));
		((EditText) send.findViewById(R.id.send_title)).setText(title);
		((EditText) send.findViewById(R.id.send_content)).setText("c");
		shadowOf(send).setCurrentFocus(send.findViewById(R.id.send_title));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The first photo is uploaded and the popup cancelled; the second one is sent.
		for (int width : new int[] { 60, 90 }) {
			send.findViewById(R.id.select_image).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			shadowOf(send).receiveResult(started(null), Activity.RESULT_OK,
					new Intent().putExtra("data", Bitmap.createBitmap(width, 40, Bitmap.Config.ARGB_8888)));
			send.findViewById(R.id.send_bottom_button).performClick();
			assertTrue(TestEnv.idleUntil(10000, () -> send.findViewById(R.id.send_background).getVisibility() == View.VISIBLE));
			if (width == 60) {
				// Cancelling the first popup leaves that upload unused; the second round's photo
				// is the one sent.
				shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
						.findViewById(R.id.aleart_cancel).performClick();
			}
		}
		confirm();
		assertTrue(TestEnv.idleUntil(10000, send::isFinishing));
		UserTask mine = db("SEND_TASK_FOR_ME_DB.db").findFirst(Selector.from(UserTask.class).where("taskTitle", "=", title));
		// select_image_path holds the local file's path. Reading it as ISO-8859-1 maps each byte
		// to one character, so the file and the download compare byte for byte.
		String picked = new String(Files.readAllBytes(Paths.get(text(send, R.id.select_image_path).trim())), "ISO-8859-1");
		try (InputStream in = new URL(mine.getImageUrl()).openStream(); Scanner sent = new Scanner(in, "ISO-8859-1")) {
			// The \A delimiter makes next() return the whole stream at once.
			assertEquals(picked, sent.useDelimiter("\\A").next());
		}
	}

	// ---------------------------------------------------------------- helpers

	private void loginAs(String code, String name) throws InterruptedException {
		// A sync still in flight for the previous employee ends first, or it would store its time after the reset.
		CountDownLatch before = new CountDownLatch(1);
		// A no-op queued on the serial executor runs only after every AsyncTask queued before it.
		// The 20 s limit fails the test instead of hanging.
		AsyncTask.SERIAL_EXECUTOR.execute(before::countDown);
		assertTrue(before.await(20, TimeUnit.SECONDS));
		// Delivers the main-thread results of those tasks before the preferences change.
		shadowOf(Looper.getMainLooper()).idle();
		// What log-out resets and LoginActivity.recordLoginInfo writes for the employee; login starts the sync again.
		ConfigManager.put(app, "lasttime", 0L);
		ConfigManager.put(app, "userPhone", code);
		ConfigManager.put(app, "userName", name);
		ConfigManager.put(app, "isLogin", true);
		// A second start command makes the running sync start again for the new employee.
		if (sync != null) {
			sync.startCommand(0, 2);
		}
	}

	/**
	 * Publishes a task with a title and content to B, confirms the popup, and waits up to 10 s for
	 * the screen to finish.
	 */
	private void publishToB(String title) {
		SendActivity send = TestEnv.open(SendActivity.class, new Intent().putExtra("friend", friendB()));
		((EditText) send.findViewById(R.id.send_title)).setText(title);
		((EditText) send.findViewById(R.id.send_content)).setText("c");
		shadowOf(send).setCurrentFocus(send.findViewById(R.id.send_title));
		send.findViewById(R.id.send_bottom_button).performClick();
		confirm();
		assertTrue(TestEnv.idleUntil(10000, send::isFinishing));
	}

	/**
	 * The shape of the "friend" extra: a list holding one NewFriend with only code and name set.
	 */
	private static ArrayList<NewFriend> friendB() {
		NewFriend b = new NewFriend();
		b.setUser_code(B_CODE);
		b.setUser_name(B_NAME);
		ArrayList<NewFriend> list = new ArrayList<NewFriend>();
		list.add(b);
		return list;
	}

	/** Taps 确定 in the confirm popup (aleart_view) the send screens show. */
	private static void confirm() {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.aleart_ok).performClick();
	}

	/**
	 * Waits up to 5 s for the next started activity and fails if none came. Its class is checked
	 * unless type is null.
	 */
	private Intent started(Class<?> type) {
		Intent next = TestEnv.nextStarted(5000);
		assertNotNull(next);
		if (type != null) {
			assertEquals(type.getName(), next.getComponent().getClassName());
		}
		return next;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Lays the list out at 480×4000 px so that rows exist as child views. The child index is the
	 * position minus the first visible position.
	 */
	private static View row(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/**
	 * Clicks the row's view with the list's own item id, as a tap would.
	 */
	private static void clickRow(ListView list, int position) {
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
	}

	/**
	 * Returns the first row whose task title matches, or −1 when none does.
	 */
	private static int indexOf(ListView list, String title) {
		for (int i = 0; i < list.getCount(); i++) {
			if (title.equals(((UserTask) list.getItemAtPosition(i)).getTaskTitle())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Opens the database by file name on every call.
	 */
	private DbUtils db(String name) {
		return DbUtils.create(app, name);
	}

	/**
	 * findAll's null for an empty or absent table becomes an empty list. Checked exceptions become
	 * AssertionError so that the idleUntil lambdas can call this.
	 */
	private List<UserTask> tasksIn(String dbName, String title) {
		try {
			List<UserTask> l = db(dbName).findAll(Selector.from(UserTask.class).where("taskTitle", "=", title));
			return l == null ? new ArrayList<UserTask>() : l;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Friends are filtered by the logged-in employee's code in the myName column.
	 */
	private List<NewFriend> friends(String me) {
		try {
			List<NewFriend> l = db(com.calvilix.express.utils.Constant.FRIEND_DB)
					.findAll(Selector.from(NewFriend.class).where("myName", "=", me));
			return l == null ? new ArrayList<NewFriend>() : l;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private UserBackMessage reply(int number) {
		return firstReply("SEND_MY_TASK_MESSAGE.db", number);
	}

	private UserBackMessage noticeReply(int number) {
		return firstReply("SEND_NOTIMESSAGE_FOR_ME_DB.db", number);
	}

	/**
	 * Returns null until a reply row with that number exists.
	 */
	private UserBackMessage firstReply(String dbName, int number) {
		try {
			return db(dbName).findFirst(Selector.from(UserBackMessage.class).where("numbler", "=", number));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private String notificationText() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		StringBuilder sb = new StringBuilder();
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// The text of every notification is joined into one string; a notification without
			// text adds "null".
			sb.append(n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		return sb.toString();
	}

	/** Sends a form to the stub server through the proxy setting, as the app's friend screens do; returns the answer. */
	private static String post(String path, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			// Pairs are joined with "&"; only the values are URL-encoded, the keys are not.
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:8080" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream(); Scanner answer = new Scanner(in, "UTF-8")) {
			// The whole answer is read at once; an empty body makes next() throw.
			return answer.useDelimiter("\\A").next();
		} finally {
			c.disconnect();
		}
	}
}
