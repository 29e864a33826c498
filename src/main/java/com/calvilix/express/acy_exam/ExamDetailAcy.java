/*
 * Runs one timed multiple-choice exam. The layout and intent extras are read first. processLogic
 * then fetches the questions, and their callback shows question 1 and starts a once-per-second
 * countdown on the Handler. Each "next" press records the checked option as JSON text in builder.
 * The last press sends builder as the answer list. A successful reply stops the countdown and adds
 * the score to a per-user total. It then shows a score popup whose buttons either share the score
 * or close the page. If time runs out first, a dialog offers to restart from question 1 or leave.
 */
package com.calvilix.express.acy_exam;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvilix.express.BaseActivity;
import com.calvilix.express.MyApplication;
import com.calvilix.express.R;
import com.calvilix.express.bean.ApplyListInfo;
import com.calvilix.express.bean.QuestionInfo;
import com.calvilix.express.bean.RequestVo;
import com.calvilix.express.parser.ExamContentParser;
import com.calvilix.express.parser.ExamSubmitParser;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.Constant;
import com.calvilix.express.utils.LogUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考核详情  考试页面
 */
public class ExamDetailAcy extends BaseActivity {
	private TextView tv_exam_num,tv_have_time, exam_title, tv_exam_a, tv_exam_b,
			tv_exam_c, tv_exam_d;
	private CheckBox cb_exam_a, cb_exam_b, cb_exam_c, cb_exam_d;
	private LinearLayout ll_exam_a,ll_exam_b,ll_exam_c,ll_exam_d;
	private Button btn_Next_question;
	// 第几题的
	private int num = 1;
	private String typeId,  token;
	private ScrollView sv_examContent;
	private String examNum, usrName;
	/**
	 * examTime counts remaining seconds and is decremented once per countdown tick.
	 */
	private int examNumInt,examTime;
	private ArrayList<QuestionInfo> exam_list;
	protected ApplyListInfo applyInfo;
	private QuestionInfo questionInfo;
	/**
	 * Holds the answers as JSON array text. It stays empty until the questions load and "[" is
	 * appended; each checked answer then adds an object ending in a comma.
	 */
	StringBuilder builder = new StringBuilder();
	private EditText ET_search;
	/**
	 * Set once the server accepts the answers; from then on the countdown stops rescheduling
	 * itself and the timeout dialog is never shown.
	 */
	private boolean isSubmit = false;
	private PopupWindow pop;
	private UMSocialService mController;
	private int scoreForShare;
	
	private String mShareContent;
	private String content;
	private String contentUrl;
	private String appID;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.acy_detail_exam);
		setTitle(getIntent().getStringExtra("typeName"));
		typeId = getIntent().getStringExtra("typeId");
		examNum = getIntent().getStringExtra("examNum");
		// Integer.parseInt throws NumberFormatException if totalNum or totalTime is missing or not
		// a number; totalTime is in minutes, so "30" gives examTime 1800 seconds.
		examNumInt = Integer.parseInt(getIntent().getStringExtra("totalNum"));
		//总时间
		examTime = Integer.parseInt(getIntent().getStringExtra("totalTime"))*60;
		usrName = ConfigManager.getString(this, "userName", "");
		token = ConfigManager.getString(this, "tokey", "");
	}
	/**
	 * Asked to restart or leave. Restarting reuses the already loaded exam_list, resets builder to
	 * "[" and the button label, and refills the full time. Cancelling closes the activity.
	 */
	protected void showSelectedDialog(String warn) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(R.string.app_name);
		dialogBuilder.setMessage(warn);
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				num = 1;
				builder = new StringBuilder("[");
				btn_Next_question.setText("下一题");
				changeExamNum(num);
				setExamContent(num);
				//总时间
				examTime = Integer.parseInt(getIntent().getStringExtra("totalTime"))*60;
				// The countdown loop had stopped when examTime reached 0, so this message is
				// needed to start it again.
				handler.sendEmptyMessage(2222);

			}
		};
		
		DialogInterface.OnClickListener cancle = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ExamDetailAcy.this.finish();

			}
		};
		
		dialogBuilder.setPositiveButton("确定",
				onClickListener).setNegativeButton("取消", cancle).show();
	} 
	

	@Override
	protected void findViewById() {
		tv_exam_num = (TextView) findViewById(R.id.tv_exam_num);
		tv_have_time = (TextView) findViewById(R.id.tv_have_time);
		sv_examContent = (ScrollView) findViewById(R.id.sv_examContent);
		exam_title = (TextView) findViewById(R.id.exam_title);
		tv_exam_a = (TextView) findViewById(R.id.tv_exam_a);
		tv_exam_b = (TextView) findViewById(R.id.tv_exam_b);
		tv_exam_c = (TextView) findViewById(R.id.tv_exam_c);
		tv_exam_d = (TextView) findViewById(R.id.tv_exam_d);
		cb_exam_a = (CheckBox) findViewById(R.id.cb_exam_a);
		cb_exam_b = (CheckBox) findViewById(R.id.cb_exam_b);
		cb_exam_c = (CheckBox) findViewById(R.id.cb_exam_c);
		cb_exam_d = (CheckBox) findViewById(R.id.cb_exam_d);
		ll_exam_a = (LinearLayout) findViewById(R.id.ll_exam_a);
		ll_exam_b = (LinearLayout) findViewById(R.id.ll_exam_b);
		ll_exam_c = (LinearLayout) findViewById(R.id.ll_exam_c);
		ll_exam_d = (LinearLayout) findViewById(R.id.ll_exam_d);
		btn_Next_question = (Button) findViewById(R.id.btn_next_question);

	}

	@Override
	protected void setListener() {
		// Shows "question 1" while the content stays hidden; the load callback makes the content
		// visible.
		changeExamNum(num);
		sv_examContent.setVisibility(View.INVISIBLE);
		btn_Next_question.setOnClickListener(this);
		cb_exam_a.setOnClickListener(this);
		cb_exam_b.setOnClickListener(this);
		cb_exam_c.setOnClickListener(this);
		cb_exam_d.setOnClickListener(this);
		ll_exam_a.setOnClickListener(this);
		ll_exam_b.setOnClickListener(this);
		ll_exam_c.setOnClickListener(this);
		ll_exam_d.setOnClickListener(this);
	}

	private void changeExamNum(int questionNum) {
		tv_exam_num.setText("第" + questionNum + "题 " + examNum);
	}

	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.ll_exam_a:
		case R.id.cb_exam_a:
			cb_exam_a.setChecked(true);
			cb_exam_c.setChecked(false);
			cb_exam_b.setChecked(false);
			cb_exam_d.setChecked(false);
			break;
		case R.id.ll_exam_b:
		case R.id.cb_exam_b:
			cb_exam_a.setChecked(false);
			cb_exam_b.setChecked(true);
			cb_exam_c.setChecked(false);
			cb_exam_d.setChecked(false);
			break;
		case R.id.ll_exam_c:
		case R.id.cb_exam_c:
			cb_exam_a.setChecked(false);
			cb_exam_b.setChecked(false);
			cb_exam_c.setChecked(true);
			cb_exam_d.setChecked(false);
			break;
		case R.id.ll_exam_d:
		case R.id.cb_exam_d:
			cb_exam_a.setChecked(false);
			cb_exam_b.setChecked(false);
			cb_exam_c.setChecked(false);
			cb_exam_d.setChecked(true);
			break;
		// The popup buttons reach this method because showPopwindow registers this activity as
		// their listener.
		case R.id.pop_see_ph:
			pop.dismiss();
			MyApplication.SHOW_PAIHANGBANG=true;
			finish();
			break;
		case R.id.btn_next_question:
			// The button label picks the mode. setExamContent changes it to "提 交" on the last
			// question, so the same button then submits instead of advancing.
			if ("下一题".equals(btn_Next_question.getText().toString().trim())) {
				// checkSelect appends the chosen answer to builder as a side effect, so it is
				// called exactly once per accepted press; when nothing is checked it appends
				// nothing.
				if (checkSelect()) {
					clearSelect();
					num++;
					changeExamNum(num);
					setExamContent(num);
				} else {
					CommonUtil.showToast(ExamDetailAcy.this, "必须做完才能做下一题");
				}
			} else if (checkSelect()) {
				submit();
			} else {
				CommonUtil.showToast(ExamDetailAcy.this, "必须做完才能做下一题");
			}
			break;
		case R.id.pop_share:
			// initConfig must run here, after showPopwindow has set scoreForShare, because the
			// share text embeds the score.
			initConfig();
			mController.postShare(ExamDetailAcy.this, SHARE_MEDIA.WEIXIN_CIRCLE,
					new SocializeListeners.SnsPostListener() {

						@Override
						public void onStart() {
						}

						@Override
						public void onComplete(SHARE_MEDIA platform,
								int eCode, SocializeEntity entity) {
							// Any code other than 200 counts as a failure, and -101 gets an extra
							// note; both outcomes close the popup and the activity.
							if (eCode == 200) {
								Toast.makeText(ExamDetailAcy.this, "分享成功",
										Toast.LENGTH_SHORT).show();
								pop.dismiss();
								ExamDetailAcy.this.finish();
							} else {
								String eMsg = "";
								if (eCode == -101) {
									eMsg = "没有授权";
								}
								Toast.makeText(
										ExamDetailAcy.this,
										"分享失败[" + eCode + "] " + eMsg,
										Toast.LENGTH_SHORT).show();
								pop.dismiss();
								ExamDetailAcy.this.finish();
								
							}
						}
					});
			break;
		default:
			break;
		}
	}

	// 提交答案
	private void submit() {
		// Sends the user name, the exam note id from the loaded ApplyListInfo, the token and the
		// built answer list to the reply endpoint.
		RequestVo vo = new RequestVo();
		vo.requestUrl = "http://api.example:8080/express_20141008/index.php/exam/reply";
		HashMap<String, String> daAnMap = new HashMap<String, String>();
		daAnMap.put("EMPLOYEE_CODE", usrName);
		daAnMap.put("EXAM_NOTE_ID", applyInfo.getEXAM_NOTE_ID());
		daAnMap.put("TOKEN", token);
		// Dropping the last character removes the trailing comma: "[{...},{...}," becomes
		// "[{...},{...}]".
		String exam_list = builder.toString();
		// 去掉末尾的逗号并闭合数组
		daAnMap.put("exam_list", exam_list.substring(0,
				exam_list.length() - 1)+"]");
		vo.requestDataMap = daAnMap;
		vo.context = this;
		vo.msg = "提交考试答案....";
		vo.jsonParser = new ExamSubmitParser();
		super.getDataFromServer(vo, ExamSubmitCallBack);

	}

	/**
	 * Parses the submit reply by hand from the raw JSON string; a missing key throws
	 * JSONException, which is only printed.
	 */
	private DataCallback<String> ExamSubmitCallBack = new DataCallback<String>() {

		@Override
		public void processData(String json, boolean cached) {
			try {
				JSONObject js = new JSONObject(json);
				// status is compared as the text "true", not as a JSON boolean.
				if ("true".equals(js.getString("status"))) {
					isSubmit = true;
					String EXAM_SCORE = js.getString("EXAM_SCORE");
					showPopwindow(EXAM_SCORE);
					// Keeps a running total per user name in the "exam" preferences: a stored 80
					// plus an EXAM_SCORE of 90 saves 170.
					SharedPreferences sp = getSharedPreferences("exam", Context.MODE_PRIVATE);
					int score = sp.getInt(usrName, 0);
					sp.edit().putInt(usrName, score + Integer.parseInt(EXAM_SCORE)).commit();
				} else {
					LogUtil.e("提交答案失败！");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	// 判断是否选定了选项
	private boolean checkSelect() {
		// The first checked option wins. For question id 17 with B checked, it appends
		// {"EXAM_ID":"17","EXAM_RESULT":"B"}, and returns true.
		boolean selected;
		// 题目ID
		String examId = questionInfo.getEXAM_ID();
		if (cb_exam_a.isChecked()) {
			builder.append("{\"EXAM_ID\":\"" + examId + "\",");
			builder.append("\"EXAM_RESULT\":" + "\"A\"},");
			selected = true;
		} else if (cb_exam_b.isChecked()) {
			builder.append("{\"EXAM_ID\":\"" + examId + "\",");
			builder.append("\"EXAM_RESULT\":" + "\"B\"},");
			selected = true;
		} else if (cb_exam_c.isChecked()) {
			builder.append("{\"EXAM_ID\":\"" + examId + "\",");
			builder.append("\"EXAM_RESULT\":" + "\"C\"},");
			selected = true;
		} else if (cb_exam_d.isChecked()) {
			builder.append("{\"EXAM_ID\":\"" + examId + "\",");
			builder.append("\"EXAM_RESULT\":" + "\"D\"},");
			selected = true;
		} else {
			selected = false;
		}
		return selected;
	}

	// 清除选项的选定
	private void clearSelect() {
		cb_exam_a.setChecked(false);
		cb_exam_b.setChecked(false);
		cb_exam_c.setChecked(false);
		cb_exam_d.setChecked(false);
	}

	@Override
	protected void processLogic() {
		// Asks the apply endpoint for questions of this exam type; the parsed ApplyListInfo
		// arrives in ExamContentCallBack.
		RequestVo vo = new RequestVo();
		vo.requestUrl = "http://api.example:8080/express_20141008/index.php/exam/apply";
		HashMap<String, String> examMap = new HashMap<String, String>();
		examMap.put("EMPLOYEE_CODE", usrName);
		examMap.put("EXAM_TYPE_ID", typeId);
		examMap.put("TOKEN", token);
		vo.requestDataMap = examMap;
		vo.context = this;
		vo.msg = "获取考题....";
		vo.jsonParser = new ExamContentParser();
		super.getDataFromServer(vo, ExamContentCallBack);
	}

	private DataCallback<ApplyListInfo> ExamContentCallBack = new DataCallback<ApplyListInfo>() {

		@Override
		public void processData(ApplyListInfo applyInfo, boolean cached) {
			// The field is stored even when null, yet submit later reads getEXAM_NOTE_ID from it.
			ExamDetailAcy.this.applyInfo = applyInfo;
			if (applyInfo == null) {
				LogUtil.e("获取试题失败");
			} else {
				exam_list = applyInfo.getExam_list();
				sv_examContent.setVisibility(View.VISIBLE);
				tv_have_time.setText("剩余时间："+convertToText(examTime));
				// Starts the countdown, then shows question 1. The opening "[" is appended here,
				// before any answer can be recorded.
				handler.sendEmptyMessage(2222);
				setExamContent(num);
				builder.append("[");
			}
		}

	};

	/**
	 * With 10 questions, questionNum 10 switches the label to submit and shows exam_list.get(9).
	 */
	private void setExamContent(int questionNum) {
		if (questionNum == exam_list.size()) {
			btn_Next_question.setText("提 交");
		}
		// 题目
		questionInfo = exam_list.get(questionNum - 1);
		exam_title.setText(questionNum + "." + questionInfo.getEXAM_TITLE());
		tv_exam_a.setText(questionInfo.getEXAM_RESULT_A());
		tv_exam_b.setText(questionInfo.getEXAM_RESULT_B());
		tv_exam_c.setText(questionInfo.getEXAM_RESULT_C());
		tv_exam_d.setText(questionInfo.getEXAM_RESULT_D());
	}
	
	// 每秒倒计时一次
	private Handler handler = new Handler(){
		// Each tick reschedules itself one second ahead and only then decrements. From examTime 1
		// it shows "00:00", and the next tick takes the else branch and shows the timeout dialog.
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 2222:
				if(examTime>0){
					if(!isSubmit){
						handler.sendEmptyMessageDelayed(2222,1000);
						examTime--;
						tv_have_time.setText("剩余时间："+convertToText(examTime));
					}
				}else{
					//提示重新考核
					if(!isSubmit){
						showSelectedDialog("本次考核超时，是否重新开始");
					}
				}
				
				
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// 离开页面后停止倒计时，超时对话框不再弹出
		handler.removeMessages(2222);
		super.onDestroy();
	}

	/**
	 * 把秒转化为 分:秒 格式
	 */
	private String convertToText(int timeLen){
		// Converts seconds to minutes and seconds: 125 gives "02:05". Values under 10 get a
		// leading zero; 6000 gives "100:00".
		int minute ;
		int second ;
		
		minute = timeLen/60;
		second = timeLen%60;
		
		return (minute/10>0?minute+"":"0"+minute)+":"+ (second/10>0?second+"":"0"+second);
	}
	
	/**
	 * Configures the social share service on each share tap: the share text with the current
	 * score, WeChat friend and moments entries using the same app id and link, QQ, and SSO
	 * handlers for the other platforms.
	 */
	private void initConfig(){
		mController = UMServiceFactory.getUMSocialService("com.umeng.share",RequestType.SOCIAL);
		mShareContent = getResources().getString(R.string.umeng_socialize_share_content);
		appID = "YOUR_WECHAT_APP_ID";
		getIntent().getStringExtra("typeName");
		content = "今天在“掌上快递”进行《快递员业务知识考核》，竟然获得了"+scoreForShare+"分!想不想挑战一下？点这里  "+Constant.DOWNLOADURL;
		
		contentUrl = "http://short.example/app";
		
		mController.setShareContent(content);
		
		UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(ExamDetailAcy.this, appID, contentUrl);
		UMWXHandler wxHandler2 = mController.getConfig().supportWXCirclePlatform(ExamDetailAcy.this, appID, contentUrl);
		
		wxHandler.setWXTitle("掌上快递");
		wxHandler2.setCircleTitle("掌上快递");
		
		mController.getConfig().supportQQPlatform(this, false, contentUrl);
		//sina
		SinaSsoHandler sinaHandler = new SinaSsoHandler();
		mController.getConfig().setSsoHandler(sinaHandler);
		
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(ExamDetailAcy.this);
		mController.getConfig().setSsoHandler(qZoneSsoHandler);

		TencentWBSsoHandler tencentWBsso = new TencentWBSsoHandler();
		mController.getConfig().setSsoHandler(tencentWBsso);
		
	}
	
	/**
	 * Called only after a successful submit. It shows a focusable popup centred over the exam
	 * content, with the score and the share and ranking buttons.
	 */
	private void showPopwindow(String score) {
		
		//分数
		scoreForShare = Integer.parseInt(score);
		
		// context is inherited from BaseActivity.
		View view = LayoutInflater.from(context).inflate(R.layout.score,
				null);
		TextView pop_score = (TextView) view.findViewById(R.id.pop_score);
		Button pop_share = (Button) view.findViewById(R.id.pop_share);
		Button pop_see_ph = (Button) view.findViewById(R.id.pop_see_ph);
		pop_score.setText(score + "分");
		pop_share.setOnClickListener(this);
		pop_see_ph.setOnClickListener(this);
		// The width is the value in MyApplication.width minus 10, and the height wraps the
		// content.
		pop = new PopupWindow(view, MyApplication.width - 10,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop.setOutsideTouchable(true);
		pop.setTouchable(true);
		pop.showAtLocation(sv_examContent, Gravity.CENTER, 0, -1);
	}

}
