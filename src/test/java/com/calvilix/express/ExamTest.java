/*
 * Drives the training screens end to end under Robolectric, against the server TestEnv.server()
 * prepares, and checks both what the screens show and what the server records. setUp logs one user
 * in through the shared prefs before each test. examList and startExam open the exam list and then
 * a sheet, and they keep the list, the sheet's intent and its controller in fields so later steps
 * can send a result back or drive the lifecycle. answer clicks through a sheet and reads the score
 * from the popup window that submitting shows; popup finds that window among the window manager's
 * views. get and total read score pages over HTTP to check the totals the server computed.
 */
package com.calvilix.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvilix.express.acy_exam.ExamAcy;
import com.calvilix.express.acy_exam.ExamDetailAcy;
import com.calvilix.express.acy_exam.ExamMenuAcy;
import com.calvilix.express.acy_zhidu.RulesAcy;
import com.calvilix.express.acy_zhidu.RulesDetailAcy;
import com.calvilix.express.bean.ExamType;
import com.calvilix.express.bean.RulesInfo;
import com.calvilix.express.utils.ConfigManager;
import com.lidroid.xutils.DbUtils;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Issue 11: the training menu, exams (list, sheet, scoring, score pages) and the rules. */
@RunWith(RobolectricTestRunner.class)
public class ExamTest {

	private Context app;

	@Before
	public void setUp() {
		TestEnv.server();
		app = RuntimeEnvironment.getApplication();
		MyApplication.canRefresh = true;
		// Exam prefs add up per name, so tests that check a sum log in again with a code and name
		// of their own.
		logIn("100000.001", "张三");
	}

	/** The prefs LoginActivity writes: "userPhone" = employee code, "userName" = employee name. */
	private void logIn(String code, String name) {
		ConfigManager.put(app, "userPhone", code);
		ConfigManager.put(app, "userName", name);
	}

	/** The exam list last opened, and the sheet last started from it with its screen. */
	private ExamAcy list;
	private Intent sheet;
	private ActivityController<ExamDetailAcy> sheetScreen;

	private ExamAcy examList() {
		// GN "exam" selects the exam-type list. The adapter is set only once data arrives, so the
		// wait below polls for up to ten seconds and fails the test if it never comes.
		list = TestEnv.open(ExamAcy.class, new Intent().putExtra("GN", "exam"));
		ListView lv = list.findViewById(R.id.Score_LV);
		assertTrue(TestEnv.idleUntil(10000, () -> lv.getAdapter() != null));
		return list;
	}

	/** Taps 开始考核 on the row of the exam type and opens the sheet, once its questions are shown. */
	private ExamDetailAcy startExam(String typeName) {
		ListView lv = examList().findViewById(R.id.Score_LV);
		// Each row is built with getView and matched by its name. The loop does not stop at a
		// match, and only one started intent is read afterwards.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (typeName.equals(((TextView) row.findViewById(R.id.TV_exam_name)).getText().toString())) {
				row.findViewById(R.id.ET_start_exam).performClick();
			}
		}
		// The click only records the start request. The sheet itself is built here from that
		// intent, and setup() takes it through create, start and resume.
		sheet = TestEnv.nextStarted(2000);
		assertEquals(ExamDetailAcy.class.getName(), sheet.getComponent().getClassName());
		// The controller is kept so a test can pause, stop and destroy the sheet itself.
		sheetScreen = Robolectric.buildActivity(ExamDetailAcy.class, sheet).setup();
		ExamDetailAcy exam = sheetScreen.get();
		// The question area turns visible only after the questions have loaded, so its visibility
		// marks the sheet as ready.
		assertTrue(TestEnv.idleUntil(10000, () -> exam.findViewById(R.id.sv_examContent).getVisibility() == View.VISIBLE));
		return exam;
	}

	/**
	 * Answer letters map to these rows by their offset from 'A': 'A' is index 0 and 'C' is index
	 * 2, and a letter past 'D' falls out of range.
	 */
	private static final int[] OPTION = { R.id.ll_exam_a, R.id.ll_exam_b, R.id.ll_exam_c, R.id.ll_exam_d };

	/** Chooses each answer ("ABC") and presses 下一题, then 提 交 on the last; returns the new popup's score. */
	private String answer(ExamDetailAcy exam, String answers) {
		// The score view shown before answering, possibly null, is kept so the wait below can tell
		// a new popup from one left by an earlier attempt.
		View before = popup(R.id.pop_score);
		for (char a : answers.toCharArray()) {
			// Each letter picks an option and presses the same button, which submits on the last
			// question.
			exam.findViewById(OPTION[a - 'A']).performClick();
			exam.findViewById(R.id.btn_next_question).performClick();
		}
		assertTrue(TestEnv.idleUntil(10000, () -> popup(R.id.pop_score) != before));
		return ((TextView) popup(R.id.pop_score)).getText().toString();
	}

	private View popup(int id) {
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		View found = null;
		// Every window is scanned and the last shown one that holds the id wins, so a hidden older
		// popup is skipped; when no window matches, null is returned.
		for (View v : wm.getViews()) {
			if (v.findViewById(id) != null && v.isShown()) {
				found = v.findViewById(id);
			}
		}
		return found;
	}

	private static String text(ExamDetailAcy exam, int id) {
		return ((TextView) exam.findViewById(id)).getText().toString();
	}

	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// body as one token.
			return s.useDelimiter("\\A").next();
		}
	}

	private static int total(String page) {
		// Only the first number after the total label is read, and the page becomes the failure
		// message if the label is missing.
		Matcher m = Pattern.compile("总积分：(\\d+)").matcher(page);
		assertTrue(page, m.find());
		return Integer.parseInt(m.group(1));
	}

	@Test
	public void menuOpensExamsScoresRankingAndRules() {
		ExamMenuAcy menu = TestEnv.open(ExamMenuAcy.class, new Intent());
		int[] rows = { R.id.test_Exam, R.id.company_exam, R.id.all_exam, R.id.basic_exam };
		// A null GN marks the row that opens the rules screen instead of the exam list; the empty
		// string is a real extra value and is asserted as one.
		String[] gn = { "exam", "myScore", "", null };
		for (int i = 0; i < rows.length; i++) {
			menu.findViewById(rows[i]).performClick();
			Intent next = TestEnv.nextStarted(1000);
			assertEquals((gn[i] == null ? RulesAcy.class : ExamAcy.class).getName(), next.getComponent().getClassName());
			assertEquals(gn[i], next.getStringExtra("GN"));
		}
	}

	@Test
	public void examListStoresTypesAndListsThemOffline() throws Exception {
		assertEquals(2, ((ListView) examList().findViewById(R.id.Score_LV)).getAdapter().getCount());
		// Opened again, only what changed since the stored update time comes back: nothing is stored twice.
		assertEquals(2, ((ListView) examList().findViewById(R.id.Score_LV)).getAdapter().getCount());
		// The stored types are read straight from the app database, which shows the second load
		// inserted no duplicates.
		assertEquals(2, DbUtils.create(app, "EXAMS_DB.db").findAll(ExamType.class).size());

		// With no active network the list has to come from that database, with the first type
		// still first.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ExamAcy offline = TestEnv.open(ExamAcy.class, new Intent().putExtra("GN", "exam"));
		ListView lv = offline.findViewById(R.id.Score_LV);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("收派件基础", ((ExamType) lv.getAdapter().getItem(0)).getEXAM_TYPE_NAME());
	}

	@Test
	public void examRefusesNextWithoutChoiceThenScoresAndShares() {
		ExamDetailAcy exam = startExam("安全操作规范");
		assertEquals("第1题  共2题", text(exam, R.id.tv_exam_num));
		exam.findViewById(R.id.btn_next_question).performClick();
		assertEquals("必须做完才能做下一题", ShadowToast.getTextOfLatestToast());
		assertTrue(text(exam, R.id.exam_title).startsWith("1."));

		exam.findViewById(R.id.ll_exam_b).performClick();
		exam.findViewById(R.id.ll_exam_c).performClick();
		// Choices are exclusive: picking C clears B, and picking B again before moving on makes B
		// the first answer.
		assertTrue(((android.widget.CheckBox) exam.findViewById(R.id.cb_exam_c)).isChecked());
		assertTrue(!((android.widget.CheckBox) exam.findViewById(R.id.cb_exam_b)).isChecked());
		exam.findViewById(R.id.ll_exam_b).performClick();
		exam.findViewById(R.id.btn_next_question).performClick();
		assertEquals("提 交", text(exam, R.id.btn_next_question));
		// The last question refuses 提 交 without a choice as well.
		ShadowToast.reset();
		exam.findViewById(R.id.btn_next_question).performClick();
		assertEquals("必须做完才能做下一题", ShadowToast.getTextOfLatestToast());

		// C on the second question gives full marks, and the same score is kept in the "exam"
		// prefs under the user's name.
		assertEquals("100分", answer(exam, "C"));
		assertEquals(100, app.getSharedPreferences("exam", 0).getInt("张三", 0));

		popup(R.id.pop_share).performClick();
		ShadowLooper.idleMainLooper();
		// The share attempt ends in a failure toast, and the sheet finishes either way.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("分享失败"));
		assertTrue(exam.isFinishing());
	}

	@Test
	public void scoringCountsEveryAnswerIncludingTheLast() {
		logIn("100000.002", "李四");
		// ABB scores 100, so it is all right. ABC differs only in the last answer, which makes two
		// of three right; 66.7 shows as 67, so the last answer is scored and the result is
		// rounded. The prefs then hold 100 + 67 = 167.
		assertEquals("100分", answer(startExam("收派件基础"), "ABB"));
		assertEquals("67分", answer(startExam("收派件基础"), "ABC"));
		assertEquals(167, app.getSharedPreferences("exam", 0).getInt("李四", 0));
	}

	@Test
	public void timeoutOffersARestartFromTheFirstQuestion() {
		ExamDetailAcy exam = startExam("收派件基础");
		exam.findViewById(R.id.ll_exam_a).performClick();
		exam.findViewById(R.id.btn_next_question).performClick();
		exam.findViewById(R.id.ll_exam_b).performClick();
		exam.findViewById(R.id.btn_next_question).performClick();
		// Two answers are given first so there is an attempt to discard. Eleven minutes of
		// main-looper time then run the countdown past its limit, and the restart dialog appears.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("本次考核超时，是否重新开始", shadowOf(dialog).getMessage().toString());

		// Confirming goes back to question one with the full count, the next-question label and a
		// new countdown.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(text(exam, R.id.exam_title).startsWith("1."));
		assertEquals("第1题  共3题", text(exam, R.id.tv_exam_num));
		assertEquals("下一题", text(exam, R.id.btn_next_question));
		assertTrue(text(exam, R.id.tv_have_time).startsWith("剩余时间：09:"));
		// The stub refuses a sheet that still carries the first attempt's answers.
		assertEquals("100分", answer(exam, "ABB"));
	}

	@Test
	public void leavingTheExamStopsItsCountdown() {
		startExam("收派件基础");
		// Taking the sheet through pause, stop and destroy before the limit must leave nothing
		// pending, so no dialog shows after eleven minutes.
		sheetScreen.pause().stop().destroy();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void scorePagesShowTheComputedScores() throws Exception {
		logIn("200000.002", "孙八");
		String scoreUrl = "http://203.0.113.10/express/index.php/Integral/index/USER_PHONE/200000.002";
		// The total is read before the exam so the later check depends only on this sheet's score.
		int before = total(get(scoreUrl));
		ExamDetailAcy exam = startExam("安全操作规范");
		// B then A gets one of two right, which the server total should show as 50 more points.
		answer(exam, "BA");

		// 查看排行 finishes the sheet, and the exam list it came back to shows the ranking.
		popup(R.id.pop_see_ph).performClick();
		assertTrue(exam.isFinishing());
		// The sheet's finish comes back to the list as a cancelled result with no data, and that
		// result makes the list switch to the ranking.
		shadowOf(list).receiveResult(sheet, Activity.RESULT_CANCELED, null);
		assertTrue(get(shown(list, R.id.myScore_LV)).contains("<td>孙八</td>"));
		assertFalse(MyApplication.SHOW_PAIHANGBANG);

		// Each button shows its page loaded, whichever page the screen was opened with.
		list.findViewById(R.id.btn_Exam_Score).performClick();
		assertEquals(scoreUrl, shown(list, R.id.myfen_LV));
		assertEquals(before + 50, total(get(scoreUrl)));
		// When opened with GN "myScore" the screen starts on the score page, and its list button
		// still switches to the ranking.
		ExamAcy mine = TestEnv.open(ExamAcy.class, new Intent().putExtra("GN", "myScore"));
		assertEquals(scoreUrl, shown(mine, R.id.myfen_LV));
		mine.findViewById(R.id.btn_Exam_List).performClick();
		assertTrue(get(shown(mine, R.id.myScore_LV)).contains("<td>孙八</td>"));
	}

	/** Asserts that the screen shows the WebView, and returns the page loaded in it. */
	private static String shown(ExamAcy screen, int id) {
		WebView page = screen.findViewById(id);
		// Visibility is checked because the screen holds both WebViews; a page loaded into a
		// hidden one would not count as shown.
		assertEquals(View.VISIBLE, page.getVisibility());
		return shadowOf(page).getLastLoadedUrl();
	}

	@Test
	public void rulesListFilterAndOpenTheTypeFound() {
		// The exam list opened before the rules in the same run must not stop the rules update.
		examList();
		RulesAcy rules = TestEnv.open(RulesAcy.class, new Intent());
		ListView types = rules.findViewById(R.id.lv_Search);
		assertTrue(TestEnv.idleUntil(10000, () -> types.getAdapter() != null));
		assertEquals(3, types.getAdapter().getCount());

		EditText search = rules.findViewById(R.id.ET_search);
		// Filtering follows the text as it changes. Two types contain the first word; an unknown
		// word gives a toast and an empty list; the last word leaves one type, which is then
		// opened.
		search.setText("规范");
		assertEquals(2, types.getAdapter().getCount());
		search.setText("无此类型");
		assertEquals("没有扫搜到对应的制度类型", ShadowToast.getTextOfLatestToast());
		assertEquals(0, types.getAdapter().getCount());
		search.setText("派件");
		assertEquals(1, types.getAdapter().getCount());
		types.performItemClick(null, 0, 0);
		Intent detail = TestEnv.nextStarted(1000);
		assertEquals(RulesDetailAcy.class.getName(), detail.getComponent().getClassName());

		// The detail screen lists that type's two rules and filters them by title as the search
		// text changes.
		RulesDetailAcy screen = TestEnv.open(RulesDetailAcy.class, detail);
		ListView list = screen.findViewById(R.id.lv_Search);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("派件规范", ((RulesInfo) list.getAdapter().getItem(0)).getREGULATIONS_TYPE_NAME());
		((EditText) screen.findViewById(R.id.ET_search_detail)).setText("时限");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("派件时限", ((RulesInfo) list.getAdapter().getItem(0)).getREGULATIONS_TITLE());
		((EditText) screen.findViewById(R.id.ET_search_detail)).setText("无此标题");
		assertEquals(0, list.getAdapter().getCount());
	}
}
