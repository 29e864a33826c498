/*
 * Shows one of three views, chosen by the "GN" intent extra: a list of exam types, a web page with
 * the user's score, or a web ranking page. For "exam" with a network connection, it requests exam
 * types from the server. The callback saves each parsed type to the local database and then
 * rebuilds the list from the database. Without a connection, the list is built from the database
 * directly. The phone and token loaded in loadViewLayout feed both the request and the score URL.
 * The two buttons switch between the web pages.
 */
package com.calvilix.express.acy_exam;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.BaseActivity;
import com.calvilix.express.MyApplication;
import com.calvilix.express.R;
import com.calvilix.express.adapter.ExamTypeListAdapter;
import com.calvilix.express.bean.ExamType;
import com.calvilix.express.bean.RequestVo;
import com.calvilix.express.parser.ExamParser;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.Constant;
import com.calvilix.express.utils.NetUtil;

import java.util.HashMap;
import java.util.List;

public class ExamAcy extends BaseActivity {
	private DbUtils db;
	private ListView text_classify;
	private WebView myfen_LV;
	private ListView Score_LV;
	private WebView myScore_LV;
	private Button btn_Exam_Score, btn_Exam_List;
	private View backIV;
	private TextView no_data_tv;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.fragment_exam);
		// The callback, setExamContent and showMyScore all read db, phone and token, so these must
		// be set up before any of them runs. The default values apply only when ConfigManager has
		// nothing stored.
		db = DbUtils.create(this, "EXAMS_DB.db");
		phone = ConfigManager.getString(this, "userPhone", "13800138000");
		token = ConfigManager.getString(ExamAcy.this, "tokey", "123456");
	}

	private RelativeLayout exam_layout;

	@Override
	protected void findViewById() {
		backIV = findViewById(R.id.backIV);
		exam_layout = (RelativeLayout) findViewById(R.id.exam_layout);
		exam_layout.setOnClickListener(this);
		btn_Exam_Score = (Button) findViewById(R.id.btn_Exam_Score);
		btn_Exam_List = (Button) findViewById(R.id.btn_Exam_List);
		myScore_LV = (WebView) findViewById(R.id.myScore_LV);
		myfen_LV = (WebView) findViewById(R.id.myfen_LV);
		myScore_LV.setWebViewClient(new HelloWebViewClient());
		myfen_LV.setWebViewClient(new HelloWebViewClient());
		Score_LV = (ListView) findViewById(R.id.Score_LV);
		no_data_tv = (TextView) findViewById(R.id.no_data_tv);
		Button btn_Back = (Button) findViewById(R.id.backIV);
	}

	@Override
	protected void setListener() {
		backIV.setOnClickListener(this);
		btn_Exam_Score.setOnClickListener(this);
		btn_Exam_List.setOnClickListener(this);
	}

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
			case R.id.btn_Exam_Score:
				canFinish = false;
				// Makes the back control visible. Tapping it reaches the backIV case, which
				// finishes the activity.
				backIV.setVisibility(View.VISIBLE);
				showMyScore();
				break;
			case R.id.btn_Exam_List:
				canFinish = false;
				backIV.setVisibility(View.VISIBLE);
				showPHListView();
				break;
			case R.id.backIV:
				finish();
				break;
			default:
				break;
		}

	}

	private boolean canFinish;

	@Override
	protected void processLogic() {
		// getExtras() is used without a null check, so the starting intent must carry an extras
		// bundle. A missing GN, or any value other than "exam" or "myScore", falls through to the
		// ranking view.
		String GN = getIntent().getExtras().getString("GN");
		if ("exam".equals(GN)) {
			Score_LV.setVisibility(View.VISIBLE);
			myfen_LV.setVisibility(View.GONE);
			myScore_LV.setVisibility(View.GONE);
			// When offline, the list can show only exam types saved by an earlier successful
			// fetch.
			if (NetUtil.hasNetwork(this)) {
				getExamTypeFromServer();
			} else {
				setExamContent();
			}
			setTitle("考核");
		} else if ("myScore".equals(GN)) {
			showMyScore();
			setTitle("我的积分");
		} else {
			setTitle("总榜");
			showPHListView();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 考核结果里点了查看排行
		if (requestCode == 55 && MyApplication.SHOW_PAIHANGBANG) {
			MyApplication.SHOW_PAIHANGBANG = false;
			showPHListView();
		}
	}

	/**
	 * Loading the URL here and returning true keeps link clicks inside the same WebView instead of
	 * letting the system open them elsewhere.
	 */
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	private String phone;
	private String token;



	void getExamTypeFromServer() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "http://api.example:8080/express/index.php/exam/type";
		HashMap<String, String> ExamMap = new HashMap<String, String>();
		ExamMap.put("USER_PHONE", phone);
		SharedPreferences sp = MyApplication
				.getInstance()
				.getSharedPreferences("exam", android.content.Context.MODE_PRIVATE);
		// This sends the value stored under Constant.EXAMTYPE_UPDATETIME in the "exam"
		// preferences, or "0" when none is stored. Nothing in this class writes that value.
		ExamMap.put("UPDATE_TIME", sp.getString(
				Constant.EXAMTYPE_UPDATETIME, "0"));
		ExamMap.put("TOKEN", token);
		vo.requestDataMap = ExamMap;
		vo.context = this;
		vo.msg = "正在更新考试....";
		vo.jsonParser = new ExamParser();
		// ExamParser parses the response, and the result is delivered to ExamInfoCallBack.
		getDataFromServer(vo, ExamInfoCallBack);
	}



	private DataCallback<List<ExamType>> ExamInfoCallBack = new DataCallback<List<ExamType>>() {
		@Override
		public void processData(List<ExamType> Examinfo, boolean isSuccess) {
			// canRefresh_Exam is cleared on every result and set back to true only when the parsed
			// list is null.
			MyApplication.canRefresh_Exam = false;
			if (Examinfo != null) {
				for (ExamType examType : Examinfo) {
					try {
						// Each type is saved on its own. A DbException on one type is printed and
						// the loop goes on, and the list is then rebuilt from everything in the
						// database rather than from this response.
						db.save(examType);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				setExamContent();
			} else {
				MyApplication.canRefresh_Exam = true;
			}
		}
	};

	void showMyScore() {
		// The phone value loaded in loadViewLayout becomes the last path segment of the score URL.
		myfen_LV.loadUrl("http://203.0.113.10/express/index.php/Integral/index/USER_PHONE/"+ phone);
		Score_LV.setVisibility(View.GONE);
		myScore_LV.setVisibility(View.GONE);
		myfen_LV.setVisibility(View.VISIBLE);
	}

	void showPHListView() {
		myScore_LV.loadUrl("http://203.0.113.10/express/index.php/exam/top");
		Score_LV.setVisibility(View.GONE);
		myScore_LV.setVisibility(View.VISIBLE);
		myfen_LV.setVisibility(View.GONE);
	}

	void updateMyScore() {
		getSharedPreferences("exam", android.content.Context.MODE_PRIVATE);

	}

	void showExamList() {
		canFinish = true;
		Score_LV.setVisibility(View.VISIBLE);
		myfen_LV.setVisibility(View.GONE);
		myScore_LV.setVisibility(View.GONE);
	}

	private void setExamContent() {
		try {
			List<ExamType> examTypeList = db.findAll(ExamType.class);
			// When the database returns null or no rows, no adapter is set, so the list keeps
			// whatever it showed before.
			if (examTypeList != null && examTypeList.size() > 0) {
				Score_LV.setAdapter(new ExamTypeListAdapter(examTypeList, this));
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

}
