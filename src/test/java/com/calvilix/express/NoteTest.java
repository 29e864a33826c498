/*
 * Drives the work-note, common-address, reminder, caller-card and voice-memo screens under
 * Robolectric and checks what they store and start. Each test seeds rows through DbUtils, opens
 * screens with TestEnv, and clicks views. It then reads back toasts, the intents taken from
 * TestEnv.nextStarted, rows saved in the databases, and the overlay windows the caller card adds.
 * ShadowLooper.idleMainLooper runs posted work before a result is read. The fake contacts are
 * added once and kept across tests, so a lookup by number resolves CALLER to the second entry.
 */
package com.calvilix.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvilix.express.activity.AddAddressActivity;
import com.calvilix.express.activity.AlarmActivity;
import com.calvilix.express.activity.BillDetailAcy;
import com.calvilix.express.activity.DeleteRecordAcy;
import com.calvilix.express.activity_task.ToolsAcy;
import com.calvilix.express.bean.AddAddressBean;
import com.calvilix.express.bean.Customer;
import com.calvilix.express.bean.Note;
import com.calvilix.express.bean.NoteAddress;
import com.calvilix.express.service.ShowLocationService;
import com.calvilix.express.soundrecode.SoundListAcy;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.Constant;
import com.calvilix.express.worknote.CreateNoteAddress;
import com.calvilix.express.worknote.NoteTabAcy;
import com.calvilix.express.worknote.WorkNote;
import com.calvilix.express.worknote.WorkNoteDetail;
import com.eltaria.CustomerCallAcy;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Issue 13: work notes, common addresses, the reminder, the caller card with call recording, voice memos. */
@RunWith(RobolectricTestRunner.class)
public class NoteTest {

	/**
	 * The number of the second fake contact. Notes, customer rows and simulated calls all use it,
	 * so the contact lookup and the DbUtils queries must match this exact string.
	 */
	private static final String CALLER = "13912340001";

	private Context app;
	/**
	 * Handle to Note_DB.db, the database whose Note and NoteAddress rows the note screens list and
	 * edit. Rows saved here are what the screens show.
	 */
	private DbUtils notes;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		notes = DbUtils.create(app, "Note_DB.db");
		FakeContacts.register();
		// PEOPLE is filled only while empty, so a list kept between tests is never given duplicate
		// entries.
		if (FakeContacts.PEOPLE.isEmpty()) {
			// Another contact first, so a lookup that ignores the number finds the wrong name.
			FakeContacts.PEOPLE.add(new String[] { "912", "钱小三", "13912340000" });
			FakeContacts.PEOPLE.add(new String[] { "913", "王小二", CALLER });
		}
	}

	/**
	 * Saves a Note with a fixed time and customer type. The date becomes the group key on the note
	 * tabs: two pickup notes on different dates give two groups of one child each.
	 */
	private Note note(String phone, String address, String type, String date) throws Exception {
		Note n = new Note();
		n.setUserPhone(phone);
		n.setAddress(address);
		n.setNoteType(type);
		n.setDate(date);
		n.setDateTime("09:30:00");
		n.setCustomerType("普通客户");
		notes.save(n);
		return n;
	}

	/**
	 * Matches userPhone exactly, so only rows for that number come back. Tests that take get(0)
	 * rely on there being one row or on the first saved row coming first.
	 */
	private List<Note> notesOf(String phone) throws Exception {
		return notes.findAll(Selector.from(Note.class).where("userPhone", "=", phone));
	}

	/**
	 * The cast is inferred from the assignment, so a wrong view type fails with ClassCastException
	 * at the caller.
	 */
	private static <T extends View> T view(android.app.Activity a, int id) {
		return a.findViewById(id);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ExpandableListAdapter noteList(NoteTabAcy tabs) {
		// Runs work posted by opening the screen or clicking a tab before the adapter is read, so
		// the list reflects the selected tab.
		ShadowLooper.idleMainLooper();
		return ((ExpandableListView) tabs.findViewById(R.id.elv_Note)).getExpandableListAdapter();
	}

	/** The caller card's overlay, or null when none is shown. */
	private View card() {
		// Walks every window the shadow window manager holds and returns the first one containing
		// iv_record, the record button of the caller card layout.
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		for (View v : wm.getViews()) {
			if (v.findViewById(R.id.iv_record) != null) {
				return v;
			}
		}
		return null;
	}

	/**
	 * Counts matching windows rather than testing for one, so a replacing card that leaves the old
	 * overlay attached shows up as 2.
	 */
	private int cards() {
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		int n = 0;
		for (View v : wm.getViews()) {
			n += v.findViewById(R.id.iv_record) != null ? 1 : 0;
		}
		return n;
	}

	@Test
	public void noteTabsListTheirTypeByDateAndOpenANote() throws Exception {
		// Two pickup notes on different dates and one problem note: the pickup tab expects 2
		// groups, the problem tab 1, and the other tab none.
		note(CALLER, "文三路1号", "预约取件", "2026-01-02");
		note(CALLER, "文三路2号", "预约取件", "2026-01-03");
		note(CALLER, "文三路3号", "问题派件", "2026-01-02");
		// Entered through the tools screen's tile, so NoteTabAcy receives the intent the app
		// itself builds.
		TestEnv.open(ToolsAcy.class, new Intent()).findViewById(R.id.rl_note).performClick();
		NoteTabAcy tabs = TestEnv.open(NoteTabAcy.class, TestEnv.nextStarted(1000));

		ExpandableListAdapter pickups = noteList(tabs);
		assertEquals(2, pickups.getGroupCount());
		assertEquals(1, pickups.getChildrenCount(0));
		// A child view built with no convertView carries the click listener that opens the note.
		// The click is expected to start WorkNote with the note's phone and address as extras.
		pickups.getChildView(0, 0, true, null, null).performClick();
		Intent open = TestEnv.nextStarted(1000);
		assertEquals(WorkNote.class.getName(), open.getComponent().getClassName());
		assertEquals(CALLER, open.getStringExtra("phone"));
		// Only the prefix is checked, because either pickup note may sort into group 0.
		assertTrue(open.getStringExtra("address").startsWith("文三路"));

		tabs.findViewById(R.id.tv_tab_question).performClick();
		ExpandableListAdapter questions = noteList(tabs);
		assertEquals(1, questions.getGroupCount());
		// The group object is the note's date string, which is how notes of one type are grouped.
		assertEquals("2026-01-02", questions.getGroup(0));
		tabs.findViewById(R.id.tv_tab_other).performClick();
		assertEquals(0, noteList(tabs).getGroupCount());
	}

	@Test
	public void workNoteFromTheCallerSavesNoteAndCustomer() throws Exception {
		// With createAddress set, WorkNote skips the prompt to create a common address (compare
		// the next test, where the flag is unset and the prompt appears).
		ConfigManager.put(app, Constant.createAddress, true);
		NoteAddress common = new NoteAddress();
		common.setAddress("西湖区文三路");
		// One common address, so item 0 of the address picker exists.
		notes.save(common);
		WorkNote screen = TestEnv.open(WorkNote.class, new Intent().putExtra("phone", CALLER));
		assertEquals(CALLER, text(screen, R.id.ET_userPhone));
		// The company field is filled from the contact matching the phone extra. The first fake
		// contact has a different name, so a lookup that ignores the number fails here.
		assertEquals("王小二", text(screen, R.id.ET_company_Name));

		screen.findViewById(R.id.TV_Customer_Type).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		screen.findViewById(R.id.TV_Note_Type).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		screen.findViewById(R.id.ET_address_zero).performClick();
		// Item 0 of the address dialog is the saved common address. The typed street number is
		// appended to it, giving the saved address asserted below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		((EditText) view(screen, R.id.ET_address)).setText("18号");
		((EditText) view(screen, R.id.ET_remarks)).setText("下午取件");
		// Creating the note also saves a Customer in customer_db. CustomerCallAcy lists it as the
		// name, four spaces, then the phone.
		screen.findViewById(R.id.btn_creat_note).performClick();
		assertEquals("创建成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());

		Note saved = notesOf(CALLER).get(0);
		assertEquals("西湖区文三路18号", saved.getAddress());
		assertEquals("问题派件", saved.getNoteType());
		assertEquals("月结客户", saved.getCustomerType());
		assertEquals("下午取件", saved.getRemarks());
		Customer customer = DbUtils.create(app, "customer_db").findAll(Customer.class).get(0);
		assertEquals("王小二", customer.getName());
		assertEquals(CALLER, customer.getPhone());

		ListView customers = TestEnv.open(CustomerCallAcy.class, new Intent()).findViewById(R.id.call_LV);
		assertEquals("王小二    " + CALLER, customers.getAdapter().getItem(0));
	}

	@Test
	public void workNoteAsksForACommonAddressAndRefusesWithoutOneOrWithoutAPhone() throws Exception {
		// An empty phone extra, no createAddress flag and no common addresses together exercise
		// both refusals and the prompt.
		WorkNote screen = TestEnv.open(WorkNote.class, new Intent().putExtra("phone", ""));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(ask).getTitle().toString().contains("是否创建常用地址？"));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the positive button's handling finish so the start of CreateNoteAddress is recorded
		// before nextStarted reads it.
		ShadowLooper.idleMainLooper();
		assertEquals(CreateNoteAddress.class.getName(), TestEnv.nextStarted(1000).getComponent().getClassName());

		screen.findViewById(R.id.ET_address_zero).performClick();
		// With no NoteAddress rows, the address field shows a toast instead of a picker.
		assertEquals("没有设置过常用地址！", ShadowToast.getTextOfLatestToast());
		((EditText) view(screen, R.id.ET_address)).setText("18号");
		screen.findViewById(R.id.btn_creat_note).performClick();
		// The empty phone is rejected before saving. The screen stays open and no Note row is
		// written.
		assertEquals("号码不可以为空！", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertTrue(notes.findAll(Note.class).isEmpty());
	}

	@Test
	public void viewedNoteIsReadOnlyAndDeleteRemovesIt() throws Exception {
		// Both notes share the "other" type and date, so they form one group. Child 0 is expected
		// to be the first saved note.
		note(CALLER, "文三路1号", "其他", "2026-01-02");
		note(CALLER, "文三路2号", "其他", "2026-01-02");
		ConfigManager.put(app, Constant.createAddress, true);
		NoteTabAcy tabs = TestEnv.open(NoteTabAcy.class, new Intent());
		tabs.findViewById(R.id.tv_tab_other).performClick();
		noteList(tabs).getChildView(0, 0, true, null, null).performClick();
		WorkNote screen = TestEnv.open(WorkNote.class, TestEnv.nextStarted(1000));

		// Opening an existing note puts WorkNote in detail mode. It shows a different title, hides
		// the create button, makes fields neither focusable nor clickable, and relabels the
		// refresh button as delete.
		assertEquals("便签详情", text(screen, R.id.title_tv));
		assertEquals("文三路1号", text(screen, R.id.ET_address));
		assertEquals("其他", text(screen, R.id.TV_Note_Type));
		assertEquals(View.GONE, screen.findViewById(R.id.btn_creat_note).getVisibility());
		assertFalse(screen.findViewById(R.id.ET_address).isFocusable());
		assertFalse(screen.findViewById(R.id.TV_Note_Type).isClickable());
		Button delete = view(screen, R.id.btn_refresh);
		assertEquals("删除", delete.getText().toString());
		delete.performClick();
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		List<Note> left = notesOf(CALLER);
		// Delete removes only the note that was opened; the other row with the same phone stays.
		assertEquals(1, left.size());
		assertEquals("文三路2号", left.get(0).getAddress());
	}

	@Test
	public void reminderSetOnANoteOpensThatNote() throws Exception {
		ConfigManager.put(app, Constant.createAddress, true);
		WorkNote screen = TestEnv.open(WorkNote.class, new Intent().putExtra("phone", CALLER));
		screen.findViewById(R.id.btn_alarm_clock).performClick();
		// Accepting the time picker's default time sets the alarm. Its time text is kept to match
		// the extras delivered later.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("设置闹钟成功", ShadowToast.getTextOfLatestToast());
		String alarmTime = text(screen, R.id.ET_alarm_clock);
		((EditText) view(screen, R.id.ET_address)).setText("文三路9号");
		((EditText) view(screen, R.id.ET_remarks)).setText("带回单");
		screen.findViewById(R.id.btn_creat_note).performClick();

		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The scheduled alarm's PendingIntent is unwrapped to the Intent it would fire, which must
		// target AlarmActivity.
		Intent fired = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(AlarmActivity.class.getName(), fired.getComponent().getClassName());
		// setup() runs AlarmActivity's creation, which is expected to start WorkNoteDetail with
		// the alarm time as its alarmTime extra.
		Robolectric.buildActivity(AlarmActivity.class, fired).setup();
		Intent detail = TestEnv.nextStarted(1000);
		assertEquals(WorkNoteDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(alarmTime, detail.getStringExtra("alarmTime"));

		// Given only the delivered intent, the detail screen must show the phone, address, alarm
		// time and remarks of the note saved with that alarm.
		WorkNoteDetail shown = TestEnv.open(WorkNoteDetail.class, detail);
		assertEquals(CALLER, text(shown, R.id.ET_userPhone));
		assertEquals("文三路9号", text(shown, R.id.ET_address));
		assertEquals(alarmTime, text(shown, R.id.ET_alarm_clock));
		assertEquals("带回单", text(shown, R.id.ET_remarks));
	}

	@Test
	public void reminderForAnEarlierTimeOfDayIsDueTomorrow() throws Exception {
		ConfigManager.put(app, Constant.createAddress, true);
		WorkNote screen = TestEnv.open(WorkNote.class, new Intent().putExtra("phone", CALLER));
		screen.findViewById(R.id.btn_alarm_clock).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		Calendar earlier = Calendar.getInstance();
		earlier.add(Calendar.MINUTE, -1);
		// Picks the minute before now. Example: at 10:00:30, choosing 09:59 must schedule the next
		// day's 09:59:00, 23 h 59 min 30 s ahead, which falls inside (23 h, 24 h].
		picker.updateTime(earlier.get(Calendar.HOUR_OF_DAY), earlier.get(Calendar.MINUTE));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Next day's 23:59 away, also when a minute back is yesterday's 23:59.
		long due = shadowOf(alarms).getNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
		// The failure message carries the measured delay in milliseconds.
		assertTrue(due + "ms", due > 23 * 3600 * 1000L && due <= 24 * 3600 * 1000L);
	}

	@Test
	public void noteScreensAndTheCallerCardCloseTheirCursors() throws Exception {
		// One note per type, so every tab's query returns rows. The saved customer makes the
		// ringing card find a customer record.
		note(CALLER, "文三路1号", "预约取件", "2026-01-02");
		note(CALLER, "文三路2号", "问题派件", "2026-01-02");
		note(CALLER, "文三路3号", "其他", "2026-01-02");
		ConfigManager.put(app, Constant.createAddress, true);
		Customer customer = new Customer();
		customer.setPhone(CALLER);
		DbUtils.create(app, "customer_db").save(customer);
		// Creating the service is what routes the shadow TelephonyManager's call-state changes to
		// the caller card code.
		ShowLocationService service = Robolectric.buildService(ShowLocationService.class).create().get();
		TelephonyManager phone = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
		// Every screen that reads the note or customer databases runs inside cursorsLeftOpen,
		// which must count zero cursors still open afterwards. This covers all three tabs, both
		// WorkNote entry forms, the detail screen and a ringing card.
		assertEquals(0, DirectoryTest.cursorsLeftOpen(() -> {
			NoteTabAcy tabs = TestEnv.open(NoteTabAcy.class, new Intent());
			tabs.findViewById(R.id.tv_tab_question).performClick();
			tabs.findViewById(R.id.tv_tab_other).performClick();
			noteList(tabs);
			TestEnv.open(WorkNote.class, new Intent().putExtra("phone", CALLER));
			TestEnv.open(WorkNote.class, new Intent().putExtra("phone", CALLER).putExtra("address", "文三路1号"));
			TestEnv.open(WorkNoteDetail.class, new Intent().putExtra("alarmTime", "2026-01-02 09-30-00"));
			shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, CALLER);
		}));
	}

	/** A waiting call's card takes the place of the current one; answering it unrecorded ends the card. */
	@Test
	public void waitingCallReplacesTheCardAndItsOffHookWithoutRecordingEndsIt() throws Exception {
		ShowLocationService service = Robolectric.buildService(ShowLocationService.class).create().get();
		TelephonyManager phone = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, CALLER);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		// A second ring after off-hook is a waiting call. Its card must replace the first, leaving
		// exactly one overlay.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13912340000");
		assertEquals(1, cards());
		// Going off-hook without pressing record removes the card entirely.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertEquals(0, cards());
	}

	@Test
	public void commonAddressesAreAddedAndRemoved() throws Exception {
		CreateNoteAddress screen = TestEnv.open(CreateNoteAddress.class, new Intent());
		((EditText) view(screen, R.id.ET_note_address)).setText("滨江区江南大道");
		// Adding stores a NoteAddress row, shows it in the list, and sets createAddress so
		// WorkNote stops prompting.
		screen.findViewById(R.id.btn_add_note_address).performClick();
		ListView list = view(screen, R.id.lv_note_address);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("滨江区江南大道", notes.findAll(NoteAddress.class).get(0).getAddress());
		assertTrue(ConfigManager.getBoolean(app, Constant.createAddress, false));

		// A fresh row view's delete icon is wired to its position. Clicking it must empty both the
		// list and the table.
		list.getAdapter().getView(0, null, list).findViewById(R.id.IV_delete_note_address).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(notes.findAll(NoteAddress.class).isEmpty());
	}

	@Test
	public void addAddressListsStoredAddressesAndReturnsThePick() throws Exception {
		AddAddressBean stored = new AddAddressBean();
		stored.setName("王小二");
		stored.setPhone(CALLER);
		stored.setAddress("西湖区文三路18号");
		// The stored address lives in SCAN_DB.db, which AddAddressActivity reads, not in
		// Note_DB.db.
		DbUtils.create(app, "SCAN_DB.db").save(stored);
		ActivityController<AddAddressActivity> c = Robolectric.buildActivity(AddAddressActivity.class, new Intent()).setup();
		ListView list = c.get().findViewById(R.id.lv_add_address);
		assertEquals(1, list.getAdapter().getCount());
		// The click listener is on the row view itself, so performClick on the view is used
		// instead of a list item click.
		list.getAdapter().getView(0, null, list).performClick();
		ShadowLooper.idleMainLooper();
		// The pick is returned with result code 489 and the whole AddAddressBean as the
		// serializable "address" extra before the screen finishes.
		assertEquals(489, shadowOf(c.get()).getResultCode());
		assertEquals("西湖区文三路18号", ((AddAddressBean) shadowOf(c.get()).getResultIntent().getSerializableExtra("address")).getAddress());
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void callerCardShowsTheCustomerAndRecordsTheCall() throws Exception {
		Customer customer = new Customer();
		customer.setName("王小二");
		customer.setPhone(CALLER);
		DbUtils.create(app, "customer_db").save(customer);
		ShowLocationService service = Robolectric.buildService(ShowLocationService.class).create().get();
		TelephonyManager phone = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);

		// An outgoing call: the system's ordered broadcast carries the number as its result data.
		app.sendOrderedBroadcast(new Intent("android.intent.action.NEW_OUTGOING_CALL"), null, null, null, 0, CALLER, null);
		ShadowLooper.idleMainLooper();
		// The record button's text is the saved customer's name for that number.
		assertEquals("王小二", ((Button) card().findViewById(R.id.iv_record)).getText().toString());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertNull(card());

		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, CALLER);
		// Held across later card() calls because the card stays attached while ringing and
		// off-hook; it is removed only at idle.
		Button record = card().findViewById(R.id.iv_record);
		assertEquals("王小二", record.getText().toString());
		card().findViewById(R.id.tv_toast_address).performClick();
		Intent note = TestEnv.nextStarted(1000);
		assertEquals(WorkNote.class.getName(), note.getComponent().getClassName());
		assertEquals(CALLER, note.getStringExtra("phone"));
		card().findViewById(R.id.iv_query_phone).performClick();
		Intent bill = TestEnv.nextStarted(1000);
		assertEquals(BillDetailAcy.class.getName(), bill.getComponent().getClassName());
		// Opening a bill query from the card passes an empty billCode.
		assertEquals("", bill.getStringExtra("billCode"));

		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		// Recording is only started after off-hook, on the button of the card already shown.
		record.performClick();
		// The recorder is read from the service's private field "recorder" by reflection, so
		// renaming that field makes this test fail with NoSuchFieldException.
		ShadowMediaRecorder recorder = Shadow.extract(field(service, "recorder"));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		// The output file starts with recorderPath, then the number and an underscore. The
		// voice-memo test names its files the same way.
		assertTrue(recorder.getOutputPath().startsWith(MyApplication.recorderPath + CALLER + "_"));

		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertNull(card());
		// Hanging up both detaches the card and releases the recorder, then offers a dialog whose
		// positive button opens SoundListAcy.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否查看录音文件?", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(SoundListAcy.class.getName(), TestEnv.nextStarted(1000).getComponent().getClassName());
	}

	private static MediaRecorder field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, not its superclasses.
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (MediaRecorder) f.get(owner);
	}

	@Test
	public void voiceMemosListHighlightAndOpenARecording() throws Exception {
		TestEnv.open(SoundListAcy.class, new Intent());
		// With no recordings in the folder, the screen shows a toast instead of a list.
		assertEquals("没有录音文件！", ShadowToast.getTextOfLatestToast());

		File folder = new File(MyApplication.recorderPath);
		for (String name : new String[] { CALLER + "_26_01_02_10_00_00.mp3", CALLER + "_26_01_02_11_00_00.mp3" }) {
			// Empty files are enough: the list is built from the folder's entries, not their
			// contents.
			new FileOutputStream(new File(folder, name)).close();
		}
		SoundListAcy screen = TestEnv.open(SoundListAcy.class, new Intent());
		ListView list = view(screen, R.id.local_File_drawer);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		// The highlight is read from a fresh view made with no convertView, so the adapter itself
		// must remember the clicked position.
		assertEquals(0xFFCCE4F7, ((ColorDrawable) list.getAdapter().getView(1, null, list).getBackground()).getColor());
		Intent play = TestEnv.nextStarted(1000);
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		// Playback starts ACTION_VIEW on the clicked file's absolute path.
		assertEquals(((File) list.getAdapter().getItem(1)).getAbsolutePath(), play.getData().getPath());

		TestEnv.open(DeleteRecordAcy.class, new Intent());
		// DeleteRecordAcy asks by dialog whether to keep the recording.
		assertEquals("是否保存录音？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
