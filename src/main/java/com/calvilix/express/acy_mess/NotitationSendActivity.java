/*
 * Lets the user write a notice for a chosen set of contacts, post it to the server, and keep a
 * local copy when the post succeeds. Contacts come in with the launching intent or back from the
 * contact picker, and each time they are shown as a comma-joined list of names. The send button
 * checks the contacts, title and content, then opens a confirm popup. Confirming runs submit,
 * which builds both a UserTask record and a request map and starts UpdateTask. UpdateTask posts in
 * the background; when the server returns an id, it stamps that id on the task and its recipients,
 * saves them to two local databases, and closes the screen.
 */
package com.calvilix.express.acy_mess;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.calvilix.express.BaseActivity;
import com.calvilix.express.R;
import com.calvilix.express.activity_task.ContractActivity;
import com.calvilix.express.bean.NewFriend;
import com.calvilix.express.bean.RequestVo;
import com.calvilix.express.bean.UserBackMessage;
import com.calvilix.express.bean.UserTask;
import com.calvilix.express.parser.SendNotitationPaser;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.LogUtil;
import com.calvilix.express.utils.NetUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class NotitationSendActivity extends BaseActivity{
	private View send_background;
	private TextView send_tel;
	private ImageView send_tel_img;
	private EditText send_title;
	private EditText send_content;
	private Button send_bottom_button;
	/**
	 * Shared by the picker round trip, the name label and submit; a null or empty list blocks
	 * sending.
	 */
	private List<NewFriend> contacts;//联系人列表
	/**
	 * The confirm view is inflated once in findViewById and reused for every popup, so its ok and
	 * cancel views keep the listeners set in setListener.
	 */
	private View alertView;
	private PopupWindow pop;
	private View aleart_ok;
	private View aleart_cancel;
	/**
	 * Matched in onActivityResult so that only the contact picker's result is accepted.
	 */
	private static final int CONTACT_REQUEST_CODE = 2;
	/**发布的通知**/
	private UserTask myNotitation;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_send_notitation);
		// Null when the launcher passed no "friend" extra; every reader either checks for null or
		// relies on the send-button guard.
		contacts = (List<NewFriend>) getIntent().getSerializableExtra("friend");
	}

	@Override
	protected void findViewById() {
		alertView = this.getLayoutInflater().inflate(R.layout.aleart_view,null,false);
		aleart_ok = alertView.findViewById(R.id.aleart_ok);
		aleart_cancel = alertView.findViewById(R.id.aleart_cancel);
        send_tel = (TextView) this.findViewById(R.id.send_tel);
        send_tel_img = (ImageView) this.findViewById(R.id.send_tel_img);
        send_title = (EditText)this.findViewById(R.id.send_title);
        send_content = (EditText)this.findViewById(R.id.send_content);
        send_bottom_button = (Button)this.findViewById(R.id.send_bottom_button);
        send_background = findViewById(R.id.send_background);
	}

	@Override
	protected void setListener() {
		send_tel_img.setOnClickListener(this);
		send_bottom_button.setOnClickListener(this);
		aleart_ok.setOnClickListener(this);
		aleart_cancel.setOnClickListener(this);
		// Joins names with commas and no trailing separator, because only the last index skips the
		// comma; names A, B, C give "A,B,C".
		if(contacts!=null&&contacts.size()>0){
			StringBuffer sb = new StringBuffer("");
			int size = contacts.size();
			for(int i = 0 ;i<size;i++){
				if(i == size-1){
					sb.append(contacts.get(i).getUser_name());
				}else{
					sb.append(contacts.get(i).getUser_name()+",");
				}
			}
			send_tel.setText(sb.toString());
		}
	}

	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.send_tel_img:
			Intent intent = new Intent(getApplicationContext(),ContractActivity.class);
			if(contacts!=null){
				// The picker receives the current selection under "constact", the same key read
				// back in onActivityResult.
				intent.putExtra("constact", (Serializable) contacts);
			}
			startActivityForResult(intent, CONTACT_REQUEST_CODE );
			break;
		case R.id.send_bottom_button:
			// The checks run in the order contacts, title, content; the first failure shows a
			// toast and returns without opening the popup, and text of only spaces counts as empty
			// because of trim.
			if(contacts==null||contacts.isEmpty()){
				CommonUtil.showToast(context, "请先选择联系人", Toast.LENGTH_SHORT);
				return;
			}
			if("".equals(send_title.getText().toString().trim())){
				CommonUtil.showToast(context, "请输入标题", Toast.LENGTH_SHORT);
				return;
			}
			if("".equals(send_content.getText().toString().trim())){
				CommonUtil.showToast(context, "请输入内容", Toast.LENGTH_SHORT);
				return;
			}
			// The popup is as wide as the title field, 300 px tall, and focusable, so a tap
			// outside it dismisses it.
			pop = new PopupWindow(alertView, send_title.getWidth(), 300, true);
			pop.showAsDropDown(send_title,0,0);
			// The dim background is shown after the popup opens and hidden on any dismissal,
			// whether by ok, cancel or an outside tap.
			pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					send_background.setVisibility(View.INVISIBLE);
				}
			});
			send_background.setVisibility(View.VISIBLE);
			break;
		case R.id.aleart_ok:
			// submit starts the async task before the popup closes; pop is the one created by the
			// most recent send click.
			submit();
			pop.dismiss();
			break;
		case R.id.aleart_cancel:
			pop.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	protected void processLogic() {
		setTitle("发布通知");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (CONTACT_REQUEST_CODE == requestCode && resultCode == RESULT_OK) {
			LogUtil.i(NotitationSendActivity.class, "onActivityResult " + " RESULT_OK");
			// Replaces the whole selection with the picker's list rather than merging, then
			// redraws the label the same way setListener does.
			contacts = (List<NewFriend>) data.getSerializableExtra("constact");
			StringBuffer sb = new StringBuffer("");
			int size = contacts.size();
			for(int i = 0 ;i<size;i++){
				if(i == size-1){
					sb.append(contacts.get(i).getUser_name());
				}else{
					sb.append(contacts.get(i).getUser_name()+",");
				}
			}
			send_tel.setText(sb.toString());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void submit(){
		
		// One timestamp serves as both the stored publish time and the MESSAGE_TIME sent, so the
		// local copy and the request agree.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		String Standby = formatter.format(curDate);
		RequestVo reqVo = new RequestVo();
		String EMPLOYEENAME = ConfigManager.getString(NotitationSendActivity.this, "userName", "");
		String userName = ConfigManager.getString(NotitationSendActivity.this, "userName", "");
		HashMap<String, String> map = new HashMap<String, String>();
		myNotitation = new UserTask();
		myNotitation.setPublishName(EMPLOYEENAME);
		myNotitation.setPublishPhone(userName);
		myNotitation.setPublishTime(Standby);
		myNotitation.setTaskTitle(send_title.getText().toString().trim());
		myNotitation.setTaskDetail(send_content.getText().toString().trim());
		myNotitation.setImageUrl("");
		// sb joins recipient codes with commas for RECEIVE_EMPLOYEE_CODE, so codes 101 and 102
		// give "101,102". The list gets one UserBackMessage per contact, with name and code, for
		// local storage after a successful post.
		StringBuffer sb = new StringBuffer("");
		int size = contacts.size();
		List<UserBackMessage> list = new ArrayList<UserBackMessage>();
		for (int i = 0; i < size; i++) {
			NewFriend contactInfo = contacts.get(i);
			UserBackMessage message = new UserBackMessage();
			message.setReceiveName(contactInfo.getUser_name());
			message.setReceivePhone(contactInfo.getUser_code());
			if (i == size - 1) {
				sb.append(contacts.get(i).getUser_code());
			} else {
				sb.append(contacts.get(i).getUser_code() + ",");
			}
			list.add(message);
		}
		myNotitation.setUserList(list);
		// The map keys are the form fields of the post; the attachment is always sent empty from
		// here.
		map.put("MESSAGE_USER_NAME", EMPLOYEENAME);
		map.put("MESSAGE_EMPLOYEE_CODE", userName);
		map.put("RECEIVE_EMPLOYEE_CODE", sb.toString());
		map.put("MESSAGE_TITLE", send_title.getText().toString().trim());
		map.put("MESSAGE_TIME", Standby);
		map.put("MESSAGE_CONTENT", send_content.getText().toString().trim());
		map.put("MESSAGE_ATTACHMENT", "");
		reqVo.context = context;
		reqVo.requestUrl = "http://server.example:8080/express_20141008/index.php/message/add";
		reqVo.jsonParser = new SendNotitationPaser();
		reqVo.requestDataMap = map;
		new UpdateTask().execute(reqVo); 
	}

	/**
	* <li>发送通知的任务，结果为：成功：1，发送失败：0，请求失败：-1，网络异常：-2</li>
	* <li>POST的结果为空视为请求失败，为"-1"视为发送失败</li>
	* 
	*/
	class UpdateTask extends AsyncTask<RequestVo, Void, Integer> {

	/** 服务器返回的通知编号 */
	private String noticeNumber;
	
	/**
	 * Posts with a 15 s timeout. No network gives -2, and a null reply or any thrown exception
	 * gives -1. A reply of "-1" gives 0, and any other reply is taken as the new notice id. For a
	 * reply of "57", every recipient and myNotitation get 57; the recipients go to the message
	 * database and the notice to the notice database, and the method returns 1.
	 */
	@Override
	protected Integer doInBackground(RequestVo... params) {
		String messageId;
		try {
			if (NetUtil.hasNetwork(context)) {
				messageId = (String) NetUtil.post(params[0], 15*1000);
				if (messageId == null) {
					return -1;
				} else if (!"-1".equals(messageId)) {
					noticeNumber = messageId;
					DbUtils db = DbUtils.create(context,"SEND_NOTITATION_FOR_ME_DB.db");
					DbUtils db_message = DbUtils.create(context,"SEND_NOTIMESSAGE_FOR_ME_DB.db");
					List<UserBackMessage> userList = myNotitation.getUserList();
					int size = userList.size();
					for(int i = 0 ; i < size ; i++){
						UserBackMessage userMessage = userList.get(i);
						// The id must parse as an int; a non-numeric reply throws here, and the
						// outer catch turns it into -1.
						userMessage.setNumbler(Integer.parseInt(messageId));
						userMessage.setNew(true);
						// A DbException from a recipient save is not caught here, so it also ends
						// in -1; only the notice save below is caught and logged, and the method
						// still returns 1.
						db_message.saveBindingId(userMessage);
					}
					LogUtil.i(NotitationSendActivity.class, "myNotitation = "+myNotitation);
					myNotitation.setNumber(Integer.parseInt(messageId));
					try {
						db.saveBindingId(myNotitation);
					} catch (DbException e) {
						LogUtils.e(e.getMessage(), e);
					}
					
					return 1;
				} else {
					return 0;
				}
			} else {
				return -2;
			}
		} catch (Exception e) {
			return -1;
		}
	} 

	@Override
	protected void onPreExecute() {
		// The progress dialog opens on the UI thread before the post and is closed first in
		// onPostExecute, whatever the result.
		showDialog("发送中...");
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Integer result) {
		dismissDialog();
		switch (result) {
		case -1:
			CommonUtil.showToast(context, "请求失败", Toast.LENGTH_SHORT);
			break;
		case -2:
			CommonUtil.showToast(context, "网络异常", Toast.LENGTH_SHORT);
			break;
		case 1:
			// Only a success closes the screen; every other code leaves the form filled so the
			// user can send again.
			finish();
			CommonUtil.showToast(context, "提交成功", Toast.LENGTH_SHORT);
			break;
		case 0:
			CommonUtil.showToast(context, "发送失败", Toast.LENGTH_SHORT);
			break;
		default:
			break;
		}
		super.onPostExecute(result);
	}
	}

}
