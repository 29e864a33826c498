/*
 * Checks the directory screens end to end under Robolectric. CallTabAcy is opened with a module
 * extra (2 for the company directory, 1 for phone contacts, 3 for friends), alongside
 * CustomerCallAcy, the friend screens, and the syncs that carry friend state between users. logIn
 * writes the preferences the screens read as the current user. sync replays the update request so
 * that one user sees what another sent through the stub server. Lists are checked through their
 * adapters with tap and assertRows after idling the main looper, and screens are left with back
 * presses or fragment back-stack pops.
 */
package com.calvilix.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvilix.express.activity_task.SendActivity;
import com.calvilix.express.acy_calllist.MailListAcy;
import com.calvilix.express.acy_mess.NotitationSendActivity;
import com.calvilix.express.bean.NewFriend;
import com.calvilix.express.bean.RequestVo;
import com.calvilix.express.parser.AddFriendParser;
import com.calvilix.express.parser.AgreeFriendParser;
import com.calvilix.express.parser.Taskpaser;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.Constant;
import com.calvilix.express.utils.NetUtil;
import com.calvilix.express.worknote.WorkNote;
import com.eltaria.CallTabAcy;
import com.eltaria.CustomerCallAcy;
import com.eltaria.activity.FriendDetailAcy;
import com.eltaria.activity.ScanFriendAcy;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;

import dalvik.system.CloseGuard;

import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Issue 12: the address-book menu, the company directory, its search, the contact lists and the friends. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {

	@Before
	public void setUp() {
		TestEnv.server();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void logIn(String code, String name) {
		ConfigManager.put(app(), "userPhone", code);
		ConfigManager.put(app(), "userName", name);
		// Only the preferences are set; no login request is made.
		ConfigManager.put(app(), "isLogin", true);
	}

	/** The log-in screen copies the shipped directory; then the company directory as MailListAcy opens it. */
	private static CallTabAcy directory() {
		TestEnv.open(LoginActivity.class, new Intent());
		// DB_OK must be set before the directory can be read.
		assertTrue(ConfigManager.getBoolean(app(), "DB_OK", false));
		return TestEnv.open(CallTabAcy.class, new Intent(app(), CallTabAcy.class).putExtra("module", 2));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tap(Activity a, int listId, String row) {
		// Idling first lets pending list updates land before the adapter is read.
		idle();
		ListView lv = (ListView) a.findViewById(listId);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Rows are matched by equals against getItem, so the adapter must return the row's
			// display string.
			if (row.equals(lv.getAdapter().getItem(i))) {
				// performItemClick needs a row view, so a fresh one is built; the position doubles
				// as the id.
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
				idle();
				return;
			}
		}
		throw new AssertionError(row + " not listed");
	}

	/** From 钱七's detail, back walks up the name list, the site list and the city list of 浙江. */
	private static void backFromQianQiToZhejiangCities(Activity a) {
		a.onBackPressed();
		assertRows(a, R.id.name_LV, "钱七", "孙八");
		a.onBackPressed();
		assertRows(a, R.id.city_LV, "宁波江北站");
		a.onBackPressed();
		assertRows(a, R.id.city_LV, "杭州", "宁波");
	}

	/** What the list shows, in order: each row once. */
	private static void assertRows(Activity a, int listId, String... rows) {
		idle();
		ListView lv = (ListView) a.findViewById(listId);
		// The count is checked first so that extra rows fail as well.
		assertEquals(rows.length, lv.getAdapter().getCount());
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], lv.getAdapter().getItem(i));
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void search(CallTabAcy a, String what) {
		((EditText) a.findViewById(R.id.filter_edit)).setText(what);
		a.findViewById(R.id.start_toSearch).performClick();
		// Idling lets the search results and their toast appear before the caller reads them.
		idle();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void awaitToast(String expected) {
		// The poll can time out silently; the assertion after it then reports the toast that
		// actually showed.
		TestEnv.idleUntil(10000, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
	}

	private static void assertDials(String number) {
		Intent dial = TestEnv.nextStarted(1000);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + number, dial.getDataString());
	}

	private static void saveFriend(String me, String code) throws Exception {
		NewFriend nf = new NewFriend();
		nf.setId(code);
		nf.setUser_code(code);
		// PRENSENCE "1" marks an accepted friend, the state the later checks read back.
		nf.setPRENSENCE("1");
		nf.setMyName(me);
		// saveOrUpdate keys on the id, which is the code, so saving the same pair twice overwrites
		// the row.
		DbUtils.create(app(), Constant.FRIEND_DB).saveOrUpdate(nf);
	}

	private static NewFriend friend(String me, String code) throws Exception {
		return DbUtils.create(app(), Constant.FRIEND_DB).findFirst(
				Selector.from(NewFriend.class).where("myName", "=", me).and("user_code", "=", code));
	}

	/** The request UpdateService sends with the logged-in user's prefs, parsed by Taskpaser. */
	private static void sync() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "http://appone.example:8080/app/app_address.php";
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("EMPLOYEE_CODE", ConfigManager.getString(app(), "userName", ""));
		vo.requestDataMap.put("UPDATE_DATE", "0");
		vo.requestDataMap.put("TOKEN", "");
		vo.context = app();
		vo.jsonParser = new Taskpaser(app(), new Handler(Looper.getMainLooper()));
		// A null reply fails the test; the parser applies the reply to the local stores.
		assertNotNull(NetUtil.post(vo, 15000));
	}

	/** How many cursors the step opens and leaves open, as the platform's CloseGuard tracks them. */
	static int cursorsLeftOpen(Runnable step) {
		// A concurrent set allows the tracker to be called from other threads; Throwable keeps
		// identity equality, so each open site counts once.
		Set<Throwable> open = ConcurrentHashMap.newKeySet();
		CloseGuard.Tracker before = CloseGuard.getTracker();
		CloseGuard.setTracker(new CloseGuard.Tracker() {
			@Override
			public void open(Throwable site) {
				// Only sites whose message mentions Cursor count; String.valueOf turns a null
				// message into "null" rather than throwing.
				if (String.valueOf(site.getMessage()).contains("Cursor")) {
					open.add(site);
				}
			}

			@Override
			public void close(Throwable site) {
				open.remove(site);
			}
		});
		try {
			step.run();
		} finally {
			// The previous tracker comes back even if the step throws.
			CloseGuard.setTracker(before);
		}
		// close removes a site, so what remains is cursors opened during the step and not yet
		// closed when it ended.
		return open.size();
	}

	@Test
	public void addressBookMenuOpensEachList() {
		MailListAcy menu = TestEnv.open(MailListAcy.class, new Intent());
		int[] rows = { R.id.rl_CallList, R.id.rl_myself_CallList, R.id.rl_goodFriend };
		// modules[i] is the extra expected from rows[i].
		int[] modules = { 2, 1, 3 };
		for (int i = 0; i < rows.length; i++) {
			click(menu, rows[i]);
			Intent next = TestEnv.nextStarted(1000);
			assertEquals(CallTabAcy.class.getName(), next.getComponent().getClassName());
			assertEquals(modules[i], next.getIntExtra("module", 0));
		}
		click(menu, R.id.rl_Customer_CallList);
		assertEquals(CustomerCallAcy.class.getName(), TestEnv.nextStarted(1000).getComponent().getClassName());
	}

	@Test
	public void companyDirectoryLeadsToCardThatDialsTextsInvitesAndSendsFriendRequest() {
		logIn("200000.002", "孙八");
		CallTabAcy a = directory();
		tap(a, R.id.provice_LV, "浙江");
		tap(a, R.id.city_LV, "宁波");
		tap(a, R.id.city_LV, "宁波江北站");
		tap(a, R.id.name_LV, "钱七");
		assertEquals("钱七", text(a, R.id.name));
		assertEquals("13900000001", text(a, R.id.tv_phone));
		assertEquals("宁波", text(a, R.id.company));
		assertEquals("0574-87000001", text(a, R.id.telephone_one));
		// A card without a second telephone hides that row, and the search box is hidden while a
		// card shows.
		assertEquals(View.GONE, a.findViewById(R.id.LL_Telephone_two).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.ll_search).getVisibility());
		click(a, R.id.tv_phone);
		assertDials("13900000001");
		click(a, R.id.btn_yaoqing);
		// The invite button opens a popup whose content is a ListView; its first row holds the
		// send-message and share actions.
		ListView pop = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		View row = pop.getAdapter().getView(0, null, pop);
		row.findViewById(R.id.pop_send_mess).performClick();
		assertEquals("smsto:13900000001", TestEnv.nextStarted(1000).getDataString());
		// The share click is only exercised; nothing it does is checked.
		row.findViewById(R.id.pop_share_weixin).performClick();
		click(a, R.id.btn_add_friend);
		awaitToast("发送请求成功！");
		backFromQianQiToZhejiangCities(a);
		tap(a, R.id.city_LV, "杭州");
		// Walking back and tapping another city lists that city's single site.
		assertRows(a, R.id.city_LV, "杭州西湖站");
	}

	@Test
	public void searchByNameOrPhoneAcrossProvincesOpensTheCard() {
		logIn("100000.001", "张三");
		CallTabAcy a = directory();
		search(a, "三");
		// A single character matches part of a name.
		assertEquals("搜索到1条！", ShadowToast.getTextOfLatestToast());
		// The pop returns to the state before the search.
		a.getSupportFragmentManager().popBackStackImmediate();
		search(a, "13700000001");
		tap(a, R.id.name_LV, "周九");
		assertEquals("上海转运中心", text(a, R.id.site));
		assertEquals("021-60000002", text(a, R.id.telephone_two));
		// The add-friend button is hidden on this card.
		assertEquals(View.GONE, a.findViewById(R.id.btn_add_friend).getVisibility());
		a.onBackPressed();
		// Back from a card found by search returns to the one-row result list.
		assertRows(a, R.id.name_LV, "周九");
	}

	@Test
	public void directoryAndSearchCloseTheirCursors() {
		CallTabAcy a = directory();
		// The whole walk and two searches must leave zero cursors open.
		assertEquals(0, cursorsLeftOpen(() -> {
			tap(a, R.id.provice_LV, "浙江");
			tap(a, R.id.city_LV, "宁波");
			tap(a, R.id.city_LV, "宁波江北站");
			tap(a, R.id.name_LV, "钱七");
			search(a, "13700000001");
			search(a, "吴");
		}));
	}

	/** A rotation rebuilds each level from what it was opened with; back walks up them again. */
	@Test
	public void directoryLevelsComeBackAfterARotation() throws Exception {
		TestEnv.open(LoginActivity.class, new Intent());
		// Java's "\\n" puts a literal backslash and n into the stored name; the list shows it with
		// them removed, the card with a space in their place.
		DbUtils.create(app(), app().getFilesDir().toString(), "contacts_express").execNonQuery(new SqlInfo(
				"insert into sh values ('sh', '300000.003', '上海', '上海转运中心', '客服', '郑\\n一', '', '', '13700000003', '', '客服', '', '1')"));
		ActivityController<CallTabAcy> c = Robolectric.buildActivity(CallTabAcy.class,
				new Intent(app(), CallTabAcy.class).putExtra("module", 2)).setup();
		search(c.get(), "郑");
		tap(c.get(), R.id.name_LV, "郑一");
		assertEquals("郑 一", text(c.get(), R.id.name));
		// recreate rebuilds the activity, and back must still return to the search result list.
		c.recreate();
		c.get().onBackPressed();
		assertRows(c.get(), R.id.name_LV, "郑一");

		// Pops the result list to get back to the province list.
		c.get().getSupportFragmentManager().popBackStackImmediate();
		tap(c.get(), R.id.provice_LV, "浙江");
		tap(c.get(), R.id.city_LV, "宁波");
		tap(c.get(), R.id.city_LV, "宁波江北站");
		tap(c.get(), R.id.name_LV, "钱七");
		c.recreate();
		CallTabAcy a = c.get();
		backFromQianQiToZhejiangCities(a);
	}

	@Test
	public void searchRefusesEmptyAndShortEntries() {
		CallTabAcy a = directory();
		// Whitespace alone counts as empty input.
		search(a, " ");
		assertEquals("请输入搜索内容!", ShadowToast.getTextOfLatestToast());
		// Digits fewer than eleven are taken as an incomplete phone number.
		search(a, "13800");
		assertEquals("请输入11位手机号码!", ShadowToast.getTextOfLatestToast());
		search(a, "13600000000");
		assertEquals("没有搜索到相关信息！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cardRefusesYourselfAndAnExistingFriend() throws Exception {
		logIn("100000.001", "张三");
		saveFriend("100000.001", "100000.002");
		CallTabAcy a = directory();
		search(a, "13800000001");
		tap(a, R.id.name_LV, "张三");
		click(a, R.id.btn_add_friend);
		assertEquals("不能加自己为好友！", ShadowToast.getTextOfLatestToast());
		// Two pops leave the card and then the search results.
		a.getSupportFragmentManager().popBackStackImmediate();
		a.getSupportFragmentManager().popBackStackImmediate();
		search(a, "13800000002");
		tap(a, R.id.name_LV, "李四");
		click(a, R.id.btn_add_friend);
		assertEquals("已经是好友！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void phoneContactsAndWorkNoteCustomersListAndDial() {
		FakeContacts.register();
		String[] person = { "91", "通讯录甲", "13500000091" };
		// The person is added to a static list and removed in finally, so other tests never see
		// it.
		FakeContacts.PEOPLE.add(person);
		try {
			CallTabAcy mine = TestEnv.open(CallTabAcy.class, new Intent(app(), CallTabAcy.class).putExtra("module", 1));
			// Rows join name and number with four spaces, as showCallList builds them.
			tap(mine, R.id.call_LV, "通讯录甲    13500000091");
			assertDials("13500000091");
		} finally {
			FakeContacts.PEOPLE.remove(person);
		}
		WorkNote note = TestEnv.open(WorkNote.class, new Intent(app(), WorkNote.class).putExtra("phone", "13600000091"));
		((EditText) note.findViewById(R.id.ET_userPhone)).setText("13600000091");
		((EditText) note.findViewById(R.id.ET_company_Name)).setText("客户乙");
		// Creating a note saves the customer that CustomerCallAcy lists next.
		click(note, R.id.btn_creat_note);
		CustomerCallAcy customers = TestEnv.open(CustomerCallAcy.class, new Intent());
		tap(customers, R.id.call_LV, "客户乙    13600000091");
		assertDials("13600000091");
	}

	@Test
	public void friendRequestIsAcceptedThroughTheSyncAndTheFriendGetsTaskOrNotice() throws Exception {
		RequestVo ask = new RequestVo();
		ask.requestUrl = "http://appone.example:8080/app/app_addressadd.php";
		ask.requestDataMap = new HashMap<String, String>();
		ask.requestDataMap.put("USER_CODE", "100000.003");
		ask.requestDataMap.put("ADDRESS_CODE", "200000.001");
		ask.jsonParser = new AddFriendParser();
		// AddFriendParser reports "true" when the stub accepts the request.
		assertEquals("true", NetUtil.post(ask));

		logIn("100000.003", "王五");
		sync();
		CallTabAcy friends = TestEnv.open(CallTabAcy.class, new Intent(app(), CallTabAcy.class).putExtra("module", 3));
		tap(friends, R.id.call_LV, "钱七    200000.001");
		FriendDetailAcy sent = TestEnv.open(FriendDetailAcy.class, TestEnv.nextStarted(1000));
		// The requester's own pending request shows neither the agree nor the refuse button.
		assertEquals(View.GONE, sent.findViewById(R.id.btn_agree_friend).getVisibility());
		assertEquals(View.GONE, sent.findViewById(R.id.btn_refuse_friend).getVisibility());
		RequestVo own = new RequestVo();
		own.requestUrl = "http://appone.example:8080/app/app_addressupdate.php";
		own.requestDataMap = new HashMap<String, String>(ask.requestDataMap);
		own.requestDataMap.put("PRENSENCE", "1");
		own.jsonParser = new AgreeFriendParser();
		assertEquals("", NetUtil.post(own));

		logIn("200000.001", "钱七");
		sync();
		friends = TestEnv.open(CallTabAcy.class, new Intent(app(), CallTabAcy.class).putExtra("module", 3));
		tap(friends, R.id.call_LV, "王五    100000.003");
		Intent open = TestEnv.nextStarted(1000);
		// An incoming request opens the detail screen with addFriend set, which offers the agree
		// button.
		assertTrue(open.getBooleanExtra("addFriend", false));
		FriendDetailAcy detail = TestEnv.open(FriendDetailAcy.class, open);
		click(detail, R.id.btn_agree_friend);
		assertTrue(TestEnv.idleUntil(10000, detail::isFinishing));
		// Agreeing finishes with RESULT_OK and marks the local friend row as accepted.
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertEquals("1", friend("200000.001", "100000.003").getPRENSENCE());

		logIn("100000.003", "王五");
		sync();
		// The requester's local row only becomes accepted after the next sync.
		assertEquals("1", friend("100000.003", "200000.001").getPRENSENCE());
		friends = TestEnv.open(CallTabAcy.class, new Intent(app(), CallTabAcy.class).putExtra("module", 3));
		tap(friends, R.id.call_LV, "钱七    200000.001");
		detail = TestEnv.open(FriendDetailAcy.class, TestEnv.nextStarted(1000));
		click(detail, R.id.btn_sendTask);
		Intent task = TestEnv.nextStarted(1000);
		assertEquals(SendActivity.class.getName(), task.getComponent().getClassName());
		// The task screen receives the friend as the first element of a list extra.
		assertEquals("200000.001", ((List<NewFriend>) task.getSerializableExtra("friend")).get(0).getUser_code());
		click(detail, R.id.btn_sendMSG);
		assertEquals(NotitationSendActivity.class.getName(), TestEnv.nextStarted(1000).getComponent().getClassName());
	}

	private static ScanFriendAcy findColleague(String code) {
		CallTabAcy friends = TestEnv.open(CallTabAcy.class, new Intent(app(), CallTabAcy.class).putExtra("module", 3));
		click(friends, R.id.btn_scan_friend);
		Intent open = TestEnv.nextStarted(1000);
		assertEquals(ScanFriendAcy.class.getName(), open.getComponent().getClassName());
		ScanFriendAcy scan = TestEnv.open(ScanFriendAcy.class, open);
		((EditText) scan.findViewById(R.id.ET_search_num)).setText(code);
		click(scan, R.id.btn_search_friend);
		return scan;
	}

	@Test
	public void findColleagueByCodeAndSendRequest() {
		logIn("100000.003", "王五");
		ScanFriendAcy scan = findColleague("200000.002");
		// The card appears only after the asynchronous lookup returns.
		assertTrue(TestEnv.idleUntil(10000, () -> scan.findViewById(R.id.sv_Detail_Info).getVisibility() == View.VISIBLE));
		assertEquals("孙八", text(scan, R.id.name));
		assertEquals("13900000002", text(scan, R.id.tv_phone));
		click(scan, R.id.btn_add_friend);
		awaitToast("发送成功！");
	}

	/** 赵六 registers with an SMS code: the next sync of a colleague makes his card an app user's. */
	@Test
	public void colleagueWhoRegistersBecomesAnAppUserOnHisCardAfterTheSync() {
		logIn("100000.003", "王五");
		ScanFriendAcy never = findColleague("100000.004");
		assertTrue(TestEnv.idleUntil(10000, () -> "赵六".equals(text(never, R.id.name))));
		click(never, R.id.btn_add_friend);
		// The add request is refused because the colleague has never used the app.
		awaitToast("好友没有使用过APP！");
		CallTabAcy a = directory();
		search(a, "13800000004");
		tap(a, R.id.name_LV, "赵六");
		// On the directory card, a colleague who is not an app user has no add-friend button.
		assertEquals(View.GONE, a.findViewById(R.id.btn_add_friend).getVisibility());

		RegisterAcy register = TestEnv.open(RegisterAcy.class, new Intent(app(), RegisterAcy.class).putExtra("title", "注  册"));
		// Reuses AccountTest's helpers to register the colleague with the real code.
		AccountTest.submit(register, "123456", AccountTest.requestCode(register, "13800000004"));
		awaitToast("注册成功！");
		// After this sync, the colleague's directory card offers add-friend.
		sync();
		a = TestEnv.open(CallTabAcy.class, new Intent(app(), CallTabAcy.class).putExtra("module", 2));
		search(a, "13800000004");
		tap(a, R.id.name_LV, "赵六");
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_add_friend).getVisibility());
		click(a, R.id.btn_add_friend);
		awaitToast("发送请求成功！");
	}

	@Test
	public void findColleagueRefusesBadCodeUnknownYourselfAndAFriend() throws Exception {
		logIn("100000.001", "张三");
		saveFriend("100000.001", "100000.002");
		findColleague("100000.01");
		// A malformed code is refused without any server round trip, so the toast is read at once.
		assertEquals("不是有效的站点编号！", ShadowToast.getTextOfLatestToast());
		findColleague("999999.999");
		awaitToast("没有此用户！");
		ScanFriendAcy me = findColleague("100000.001");
		assertTrue(TestEnv.idleUntil(10000, () -> "张三".equals(text(me, R.id.name))));
		click(me, R.id.btn_add_friend);
		assertEquals("不能添加自己为好友！", ShadowToast.getTextOfLatestToast());
		ScanFriendAcy friend = findColleague("100000.002");
		assertTrue(TestEnv.idleUntil(10000, () -> "李四".equals(text(friend, R.id.name))));
		click(friend, R.id.btn_add_friend);
		assertEquals("已经是好友！", ShadowToast.getTextOfLatestToast());
	}
}
