/*
 * Shows one contact passed in the launching intent and offers actions on it: dialing its numbers,
 * opening the message or task screens with it, answering a pending friend request, and an invite
 * popup that dials, texts or shares through the Umeng social service. The BaseActivity steps run
 * in order: loadViewLayout reads the extras before findViewById fills the views, then setListener
 * wires clicks and processLogic sets up sharing. Request answers go to the server through
 * getDataFromServer with a parser and a callback. On success the callback saves the updated
 * contact in the local friend database, returns RESULT_OK and closes. The agree field carries the
 * chosen answer from the click into both the request and the callback.
 */
package com.eltaria.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.eltaria.childFragment.FragmentChildDetail;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.BaseActivity;
import com.calvilix.express.MyApplication;
import com.calvilix.express.R;
import com.calvilix.express.activity_task.SendActivity;
import com.calvilix.express.acy_mess.NotitationSendActivity;
import com.calvilix.express.bean.NewFriend;
import com.calvilix.express.bean.RequestVo;
import com.calvilix.express.parser.AddFriendParser;
import com.calvilix.express.parser.AgreeFriendParser;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.Constant;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FriendDetailAcy extends BaseActivity implements OnClickListener {
	/**
	 * The contact on show, read from the "Friend" extra; every dial, request and hand-off uses its
	 * user code.
	 */
	private NewFriend ci;
	private TextView phone;
	private TextView telephone_one;
	private TextView telephone_two;
	private View view;
	private PopupWindow pop;
	/**
	 * Reused by most click cases to hold the intent they launch; the tv_phone case declares its
	 * own local instead.
	 */
	private Intent intent;
	/**
	 * Set to "1" or "2" just before sendAgreeAddFriend, sent as PRENSENCE, then copied onto ci by
	 * the callback, so it must be set before the request goes out.
	 */
	private String agree; // 同意好友请求
	/**
	 * From the "addFriend" extra, default false; it decides which action buttons findViewById
	 * leaves visible.
	 */
	private boolean addFriend;
	private View LL_Telephone_one;
	private View LL_Telephone_two;
	private TextView user_send_id;
	private View ll_user_send_id;
	private View LL_place;
	private Button btn_yaoqing;
	private Button btn_agree_friend;
	private Button btn_refuse_friend;
	private Button btn_sendMSG;
	private TextView btn_add_friend;
	private Button btn_sendTask;

	/**
	 * Created in initConfig during processLogic; the popup's QQ and WeChat handlers use it, so
	 * sharing depends on processLogic having run first.
	 */
	private UMSocialService mController;
	protected FragmentChildDetail f;
	private String appID;
	private String contentUrl;
	private String content;
	private String mShareContent;

	@Override
	protected void loadViewLayout() {
		this.setContentView(R.layout.acy_friend_detail);
		// The launching intent must carry extras: with none, getExtras() returns null and this
		// line throws; the "Friend" value must also be a NewFriend or the cast fails.
		ci = (NewFriend) this.getIntent().getExtras().get("Friend");
		addFriend = this.getIntent().getExtras().getBoolean("addFriend", false);
	}

	@Override
	protected void findViewById() {
		TextView title = (TextView) this.findViewById(R.id.title_tv);
		title.setText("好 友 信 息");
		TextView name = (TextView) this.findViewById(R.id.name);
		phone = (TextView) this.findViewById(R.id.tv_phone);
		TextView site = (TextView) this.findViewById(R.id.site);
		TextView position = (TextView) this.findViewById(R.id.position);
		TextView company = (TextView) this.findViewById(R.id.company);
		TextView mail = (TextView) this.findViewById(R.id.mail);
		this.telephone_one = (TextView) this.findViewById(R.id.telephone_one);
		this.telephone_two = (TextView) this.findViewById(R.id.telephone_two);
		this.user_send_id = (TextView) this.findViewById(R.id.user_send_id);
		LL_Telephone_two = this.findViewById(R.id.LL_Telephone_two);
		LL_Telephone_one = this.findViewById(R.id.LL_telephone_one);
		ll_user_send_id = this.findViewById(R.id.ll_user_send_id);
		LL_place = this.findViewById(R.id.LL_place);
		TextView place = (TextView) this.findViewById(R.id.place);
		btn_yaoqing = (Button) this.findViewById(R.id.btn_yaoqing);
		btn_agree_friend = (Button) this.findViewById(R.id.btn_agree_friend);
		btn_refuse_friend = (Button) this.findViewById(R.id.btn_refuse_friend);
		btn_sendMSG = (Button) this.findViewById(R.id.btn_sendMSG);
		btn_sendTask = (Button) this.findViewById(R.id.btn_sendTask);

		// Hidden in both modes, so the btn_yaoqing click case stays wired but cannot fire while
		// this holds.
		btn_yaoqing.setVisibility(View.GONE);
		// Outside request mode the accept and refuse buttons go and the message and task buttons
		// show; in request mode all four keep their layout visibility.
		if (addFriend == false) {
			btn_agree_friend.setVisibility(View.GONE);
			btn_refuse_friend.setVisibility(View.GONE);
			btn_sendMSG.setVisibility(View.VISIBLE);
			btn_sendTask.setVisibility(View.VISIBLE);
		}
		name.setText(ci.getUser_name());
		phone.setText(ci.getUser_code());
		site.setText(ci.getOwner_site());
		// Only name, code and site come from ci; the other text fields are blanked and the
		// extra-number rows hidden.
		position.setText("");
		company.setText("");
		mail.setText("");
		LL_Telephone_one.setVisibility(View.GONE);
		LL_Telephone_two.setVisibility(View.GONE);
		ll_user_send_id.setVisibility(View.GONE);
	}

	@Override
	protected void setListener() {
		// The hidden telephone rows still get listeners; they only respond if made visible.
		phone.setOnClickListener(this);
		telephone_one.setOnClickListener(this);
		telephone_two.setOnClickListener(this);
		btn_yaoqing.setOnClickListener(this);
		btn_agree_friend.setOnClickListener(this);
		btn_refuse_friend.setOnClickListener(this);
		btn_sendMSG.setOnClickListener(this);
		btn_sendTask.setOnClickListener(this);

	}

	@Override
	protected void onClickEvent(View v) {

	}

	@Override
	protected void processLogic() {
		initConfig();
	}

	/**
	 * @Title: initConfig
	 * @Description: 分享功能初始化配置
	 */
	private void initConfig() {
		// The content string set here also becomes the SMS body of the popup's text-share option,
		// so both channels send the same invite text.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share",
				RequestType.SOCIAL);

		content = "HI，我正在使用“掌上快递”进行视频监管以及内部沟通，觉得很好用，现在想邀请你一起来用，觉得不错以后就用他来沟通吧。下载地址：http://download.example/app";
		mShareContent = content;

		appID = "YOUR_WX_APP_ID";
		contentUrl = "http://download.example/app";

		mController.setShareContent(content);
		// 添加微信平台
		mController.getConfig()
				.supportWXPlatform(this, appID, contentUrl)
				.setWXTitle("掌上快递");

		// 添加QQ平台
		mController.getConfig().supportQQPlatform(this, "YOUR_QQ_APP_ID", contentUrl);

		// Adds a QZone SSO handler on the same config that the QQ and WeChat platforms were added
		// to.
		mController.getConfig().setSsoHandler(new QZoneSsoHandler(this));

	}

	@Override
	public void onClick(View v) {
		// Each dial case acts only on non-empty trimmed text, so an empty field does nothing;
		// ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
		switch (v.getId()) {
		case R.id.tv_phone:
			if (!"".equals(phone.getText().toString().trim())) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.DIAL");
				intent.setData(Uri.parse("tel:"
						+ phone.getText().toString().trim()));
				startActivity(intent);
			}

			break;
		case R.id.telephone_one:
			if (!"".equals(telephone_one.getText().toString().trim())) {

				intent = new Intent();
				intent.setAction("android.intent.action.DIAL");
				intent.setData(Uri.parse("tel:"
						+ telephone_one.getText().toString().trim()));
				startActivity(intent);
			}

			break;
		case R.id.telephone_two:
			if (!"".equals(telephone_two.getText().toString().trim())) {

				intent = new Intent();
				intent.setAction("android.intent.action.DIAL");
				intent.setData(Uri.parse("tel:"
						+ telephone_two.getText().toString().trim()));
				startActivity(intent);
			}

			break;
		case R.id.btn_add_friend: // 添加好友
			sendAddFriendRequest();
			break;

		case R.id.btn_yaoqing: // 邀请好友
			// Builds a one-element list, so the popup shows a single row for this contact's
			// number; an empty number gets a toast instead.
			if (!"".equals(phone.getText().toString().trim())) {
				ArrayList<String> number = new ArrayList<String>();
				number.add(phone.getText().toString().trim());
				Myadapter people = new Myadapter(number);
				showPopWindow(people);
			} else {
				Toast.makeText(this, "手机号为0", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_agree_friend: // 同意好友申请
			// The field is set before the call because both the request body and
			// AgreeFriendCallBack read it.
			agree = "1";
			sendAgreeAddFriend();
			break;
		case R.id.btn_refuse_friend: // 拒绝好友申请
			agree = "2";
			sendAgreeAddFriend();
			break;
		case R.id.btn_sendTask: // 发布任务

			intent = new Intent(this, SendActivity.class);
			// The target screens take a list of friends under "friend", so the single contact is
			// wrapped in a one-item ArrayList, which is Serializable.
			List<NewFriend> fs2 = new ArrayList<NewFriend>();
			fs2.add(ci);
			intent.putExtra("friend", (Serializable) fs2);
			startActivity(intent);
			break;
		case R.id.btn_sendMSG: // 发送消息
			intent = new Intent(this, NotitationSendActivity.class);
			List<NewFriend> fs = new ArrayList<NewFriend>();
			fs.add(ci);
			intent.putExtra("friend", (Serializable) fs);
			startActivity(intent);
			break;
		}
	}

	/**
	 * @Title: sendAddFriendRequest
	 * @Description: 发送添加好友的请求
	 */
	private void sendAddFriendRequest() {
		// Checks the friend database by user_code first; a match shows a dialog and sends nothing.
		// If the lookup throws, the error is only printed and the request still goes out.
		DbUtils friend_db = DbUtils.create(context, Constant.FRIEND_DB);
		try {
			NewFriend isFirend = friend_db.findFirst(NewFriend.class,
					WhereBuilder.b("user_code", "=", ci.getUser_code()));
			if (isFirend != null) {
				CommonUtil.showInfoDialog(getApplicationContext(), "已经是好友！");
				return;
			}
		} catch (DbException e1) {
			e1.printStackTrace();
		}

		RequestVo vo = new RequestVo();
		vo.requestUrl = "http://appone.example:8080/app/app_addressadd.php";
		HashMap<String, String> addFriend = new HashMap<String, String>();
		// The user's own phone and token come from ConfigManager with empty defaults and are sent
		// as they are, even when empty.
		String phone = ConfigManager.getString(this, "userPhone",
				"");
		String token = ConfigManager.getString(this, "tokey", "");
		addFriend.put("USER_CODE", phone);
		addFriend.put("TOKEN", token);
		addFriend.put("ADDRESS_CODE", ci.getUser_code());
		vo.requestDataMap = addFriend;
		vo.context = this;
		vo.msg = "正在提交....";
		vo.jsonParser = new AddFriendParser();
		// The reply is parsed by AddFriendParser and handed to AddFriendCallBack.
		super.getDataFromServer(vo, AddFriendCallBack);
	}

	/**
	 * @Title: sendAgreeAddFriend
	 * @Description: 同意或拒绝好友邀请
	 */
	private void sendAgreeAddFriend() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "http://appone.example:8080/app/app_addressupdate.php";
		HashMap<String, String> addFriend = new HashMap<String, String>();
		String phone = ConfigManager.getString(this, "userPhone",
				"");
		String token = ConfigManager.getString(this, "tokey", "");
		addFriend.put("USER_CODE", phone);
		addFriend.put("TOKEN", token);
		addFriend.put("ADDRESS_CODE", ci.getUser_code());
		// Carries the answer chosen in onClick; the rest of the body matches the add request.
		addFriend.put("PRENSENCE", agree);
		vo.requestDataMap = addFriend;
		vo.context = this;
		vo.msg = "发送请求....";
		vo.jsonParser = new AgreeFriendParser();
		super.getDataFromServer(vo, AgreeFriendCallBack);
	}

	/**
	 * @Title: AgreeFriendCallBack
	 * @Description: 同意好友请求回调
	 */
	private BaseActivity.DataCallback<String> AgreeFriendCallBack = new BaseActivity.DataCallback<String>() {
		@Override
		public void processData(String jo, boolean isSuccess) {
			// Success only when the parsed result is exactly "true"; isSuccess is ignored, and
			// null or any other string counts as failure.
			if (!"true".equals(jo)) {
				CommonUtil.showToast(FriendDetailAcy.this, "发送请求失败！");
			} else {
				CommonUtil.showToast(FriendDetailAcy.this, "发送请求成功！");
				DbUtils friend_db = DbUtils.create(FriendDetailAcy.this,
						Constant.FRIEND_DB);
				// Writes the answer onto the local copy before saving; a save failure is only
				// printed, and the screen still returns RESULT_OK and finishes.
				ci.setPRENSENCE(agree);
				try {
					friend_db.saveOrUpdate(ci);
				} catch (DbException e) {
					e.printStackTrace();
				}
				FriendDetailAcy.this.setResult(Activity.RESULT_OK);
				FriendDetailAcy.this.finish();
			}
		}
	};
	/**
	 * @Title: AddFriendCallBack:
	 * @Description: 添加好友请求回调
	 */
	private BaseActivity.DataCallback<String> AddFriendCallBack = new BaseActivity.DataCallback<String>() {

		@Override
		public void processData(String jo, boolean isSuccess) {
			// Only shows a toast: nothing is saved and the screen stays open.
			if (!"true".equals(jo)) {
				CommonUtil.showToast(FriendDetailAcy.this, "发送请求失败！");
			} else {
				CommonUtil.showToast(FriendDetailAcy.this, "发送请求成功！");
			}
		}
	};

	/**
	 * Puts the adapter's rows in a focusable popup 50 narrower than MyApplication.width, with a
	 * transparent background drawable, centered on screen and anchored on the title view for its
	 * window.
	 */
	private void showPopWindow(Myadapter adapter) {
		ListView listView = new ListView(this);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setAdapter(adapter);
		listView.setDivider(this.getResources().getDrawable(
				R.drawable.zhidu_divider));
		pop = new PopupWindow(listView,
				(MyApplication.width - 50),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 显示窗口
		pop.showAtLocation((View) this.findViewById(R.id.title_tv), Gravity.CENTER, 0,
				-1);

	}

	/**
	 * Caches a row's child views on its tag so a recycled row skips the lookups.
	 */
	class ViewHolder {
		public ImageView pop_call;
		public TextView pop_phone_num;
		public ImageView pop_send_mess;
		public Button pop_yaoqing;
		public View pop_share_ll;
		public View pop_share_qq;// 分享到QQ
		public View pop_share_weixin;// 分享到微信
		public View pop_share_mess;// 分享到短信
	}

	/**
	 * Lists phone number strings, one popup row each, and serves as click listener for every row's
	 * QQ and WeChat share buttons.
	 */
	private class Myadapter extends BaseAdapter implements OnClickListener {

		private ArrayList<String> arr = new ArrayList<String>();

		public Myadapter(ArrayList<String> number) {
			arr = number;
		}

		@Override
		public int getCount() {
			return arr.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = LayoutInflater.from(FriendDetailAcy.this);
			final ViewHolder holder;
			// A fresh row is inflated and its views looked up once; a recycled row takes the
			// holder from its tag.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.pop_list_layout, null);
				holder = new ViewHolder();
				holder.pop_call = (ImageView) convertView.findViewById(R.id.pop_call);
				holder.pop_phone_num = (TextView) convertView
						.findViewById(R.id.pop_phone_num);
				holder.pop_send_mess = (ImageView) convertView
						.findViewById(R.id.pop_send_mess);
				holder.pop_yaoqing = (Button) convertView
						.findViewById(R.id.pop_yaoqing);
				// 分享平台
				holder.pop_share_ll = convertView.findViewById(R.id.pop_share_ll);
				holder.pop_share_qq = convertView.findViewById(R.id.pop_share_qq);
				holder.pop_share_weixin = convertView.findViewById(R.id.pop_share_weixin);
				holder.pop_share_mess = convertView.findViewById(R.id.pop_share_mess);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			convertView.setTag(holder);
			// Listeners are set again on every bind so each captures this row's number, even on a
			// reused view.
			final String phoneNum = arr.get(position);
			holder.pop_phone_num.setText(phoneNum);
			holder.pop_call.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.DIAL");
					intent.setData(Uri.parse("tel:" + phoneNum));
					startActivity(intent);
				}
			});
			holder.pop_yaoqing.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The invite button toggles the share panel: hidden if shown, shown otherwise.
					if (holder.pop_share_ll.isShown()) {
						holder.pop_share_ll.setVisibility(View.GONE);
					} else {
						holder.pop_share_ll.setVisibility(View.VISIBLE);
					}
				}
			});
			holder.pop_send_mess.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the messaging app addressed to the number with a one-space body; the
					// share option below sends the invite text instead.
					Uri uri = Uri.parse("smsto:" + phoneNum);
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					it.putExtra("sms_body", " ");
					startActivity(it);
				}
			});// 邀请好用短信方式
			///////分享平台监听事件///////////
			holder.pop_share_qq.setOnClickListener(this);
			holder.pop_share_weixin.setOnClickListener(this);
			holder.pop_share_mess.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse("smsto:" + phoneNum);
					Intent shareInent = new Intent(Intent.ACTION_SENDTO, uri);
					shareInent.putExtra("sms_body", content);
					startActivity(shareInent);
				}
			});
			return convertView;
		}




		@Override
		public Object getItem(int position) {
			return arr.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.pop_share_qq://分享到QQ

					// QQ shares attach a fixed remote image, and onComplete clears it so a later
					// WeChat share from the same service goes out without it.
					UMImage urlImage = new UMImage(FriendDetailAcy.this,
							"http://a.hiphotos.bdimg.com/album/s%3D1100%3Bq%3D90/sign=a10ea99d6509c93d03f20af6af0dc3ad/91529822720e0cf3bfd3ad680846f21fbe09aa79.jpg");

					mController.setShareImage(urlImage);
					mController.postShare(FriendDetailAcy.this,
							SHARE_MEDIA.QQ, new SocializeListeners.SnsPostListener() {

								@Override
								public void onStart() {

								}

								@Override
								public void onComplete(SHARE_MEDIA platform,
													   int eCode, SocializeEntity entity) {
									mController.setShareImage(null);
								}
							});

					break;
				case R.id.pop_share_weixin://分享到微信
					mController.postShare(FriendDetailAcy.this, SHARE_MEDIA.WEIXIN,
							new SocializeListeners.SnsPostListener() {

								@Override
								public void onStart() {

								}

								@Override
								public void onComplete(SHARE_MEDIA platform,
													   int eCode, SocializeEntity entity) {
									// Only eCode 200 shows a toast; any other code stays silent.
									if (eCode == 200) {
										Toast.makeText(FriendDetailAcy.this, "分享成功.",
												Toast.LENGTH_SHORT).show();
									}

								}
							});
					break;
			}
		}
	}
}
