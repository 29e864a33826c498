/*
 * Lets the signed-in user look up a colleague by a site code, show the match, and send a friend
 * request or an accept/refuse answer, or invite a missing user by phone, SMS, QQ or WeChat. The
 * base class hooks bind views, wire listeners and configure the share service, and every click
 * lands in onClick. Search results come back through SearchFriendCallBack, which stores the match
 * in ci. The add and agree requests, and fillData, all read ci, so they depend on a search having
 * found someone first. The invite popup's adapter shares mController and content with initConfig.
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
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.BaseActivity;
import com.calvilix.express.MyApplication;
import com.calvilix.express.R;
import com.calvilix.express.bean.NewFriend;
import com.calvilix.express.bean.RequestVo;
import com.calvilix.express.parser.AddFriendParser;
import com.calvilix.express.parser.AgreeFriendParser;
import com.calvilix.express.parser.SearchFriendParser;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class ScanFriendAcy extends BaseActivity implements View.OnClickListener {

	private TextView user_send_id;
	private TextView name;
	private TextView phone;
	private TextView company;
	private TextView site;
	private TextView position;
	private TextView mail;
	private TextView telephone_one;
	private TextView place;
	private TextView telephone_two;
	private Intent intent;
	private View LL_place;
	private View LL_Telephone_two;
	private Button btn_search_friend;
	private TextView btn_add_friend;
	private Button btn_agree_friend;
	private Button btn_refuse_friend;
	/**
	 * Friend from the last successful search; it is assigned only in SearchFriendCallBack and is
	 * never cleared when a later search finds nobody.
	 */
	private NewFriend ci;

	protected FragmentChildDetail f;

	private View LL_Telephone_one;
	private View ll_user_send_id;
	/**
	 * Presence code, "1" for agree or "2" for refuse, set just before sendAgreeAddFriend; it is
	 * sent as PRENSENCE and later written onto ci.
	 */
	private String agree;
	private Button btn_yaoqing;
	/**
	 * Holds the most recent invite popup; each invite click builds a new one and replaces this
	 * reference.
	 */
	private PopupWindow pop;
	/**
	 * Share service built in initConfig; the adapter's QQ and WeChat handlers use it, so they need
	 * processLogic to have run first.
	 */
	private UMSocialService mController;
	private String mShareContent;
	private String contentUrl;
	private String appID;
	/**
	 * Invite text, reused as the posted share content and as the SMS body of the pop_share_mess
	 * row.
	 */
	private String content;
	private View ll_yaoqing;
	private View sv_Detail_Info;
	private TextView et_search_num;
	private View view;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.acy_scan_friend);
	}

	/**
	 * Only btn_add_friend gets its listener here; the other clickable views are wired in
	 * setListener, and all of them end up in onClick.
	 */
	@Override
	protected void findViewById() {
		((TextView) findViewById(R.id.title_tv)).setText("搜 索 好 友");

		sv_Detail_Info=findViewById(R.id.sv_Detail_Info);
		
		et_search_num=(TextView) findViewById(R.id.ET_search_num);
		
		//公司员工信息 
		name = (TextView) findViewById(R.id.name);
		phone = (TextView) findViewById(R.id.tv_phone);
		site = (TextView) findViewById(R.id.site);
		position = (TextView) findViewById(R.id.position);
		company = (TextView) findViewById(R.id.company);
		mail = (TextView) findViewById(R.id.mail);
		telephone_one = (TextView) findViewById(R.id.telephone_one);
		telephone_two = (TextView) findViewById(R.id.telephone_two);
		LL_Telephone_two = findViewById(R.id.LL_Telephone_two);
		LL_Telephone_one = findViewById(R.id.LL_telephone_one);

		//好友号
		user_send_id = (TextView) findViewById(R.id.user_send_id);
		ll_user_send_id = findViewById(R.id.ll_user_send_id);

		//好友位置
		LL_place = findViewById(R.id.LL_place);
		place = (TextView) findViewById(R.id.place);

		btn_yaoqing = (Button) findViewById(R.id.btn_yaoqing);
		ll_yaoqing = findViewById(R.id.ll_yaoqing);

		btn_search_friend = (Button) findViewById(R.id.btn_search_friend);
		btn_add_friend = (TextView) findViewById(R.id.btn_add_friend);
		btn_add_friend.setOnClickListener(this);
	}

	/**
	 * Copies only the name, phone and site from ci, so the other bound text fields keep whatever
	 * the layout gives them; ci must be non-null.
	 */
	private void fillData() {
		name.setText(ci.getUser_name());
		phone.setText(ci.getPhone());
		site.setText(ci.getOwner_site());
	}

	/**
	 * Every listener is this activity, so clicks reach onClick below rather than the empty
	 * onClickEvent.
	 */
	@Override
	protected void setListener() {
		phone.setOnClickListener(this);
		telephone_one.setOnClickListener(this);
		telephone_two.setOnClickListener(this);
		btn_yaoqing.setOnClickListener(this);
		btn_search_friend.setOnClickListener(this);
	}

	@Override
	protected void onClickEvent(View v) {

	}

	@Override
	protected void processLogic() {
		initConfig();
	}

	/**
	 * Because setShareContent is called once here, both share buttons post the same invite text,
	 * and the WeChat and QQ platforms are registered with the same content URL.
	 */
	private void initConfig() {
		//创建分享实例
		mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		//分享内容，并添加微信与QQ分享平台
		content = "HI，我正在使用“掌上快递”进行视频监管以及内部沟通，觉得很好用，现在想邀请你一起来用，觉得不错以后就用他来沟通吧。下载地址：http://t.cn/RPXOmVP";
		mShareContent = content;
		appID = "YOUR_WX_APP_ID";
		contentUrl = "http://t.cn/RPXOmVP";
		mController.setShareContent(content);
		mController.getConfig().supportWXPlatform(this, appID, contentUrl).setWXTitle(
				"掌上快递");
		mController.getConfig().supportQQPlatform(this, "YOUR_QQ_APP_ID",contentUrl);
		//添加qq空间平台
		mController.getConfig().setSsoHandler(new QZoneSsoHandler(this));
	}

	@Override
	public void onClick(View v) {
		// Routes by view id; the agree and refuse cases only fire if those buttons are given this
		// listener.
		switch (v.getId()) {
		case R.id.tv_phone:
			// A blank or whitespace-only number skips dialing; ACTION_DIAL only opens the dialer
			// with the number filled in and places no call.
			if (!"".equals(phone.getText().toString().trim())) {
				// 拨打电话
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:"
						+ phone.getText().toString().trim()));
				startActivity(intent);
			}

			break;
		case R.id.telephone_one:
			if (!"".equals(telephone_one.getText().toString().trim())) {
				// 拨打电话
				intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:"
						+ telephone_one.getText().toString().trim()));
				startActivity(intent);
			}
			break;
		case R.id.telephone_two:
			if (!"".equals(telephone_two.getText().toString().trim())) {
				// 拨打电话
				intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:"
						+ telephone_two.getText().toString().trim()));
				startActivity(intent);
			}
			break;
		case R.id.btn_add_friend:
			sendAddFriendRequest();
			break;
		case R.id.btn_yaoqing:
			// The popup always gets exactly one row; when no phone is shown, the "0" entry acts as
			// a marker that the row's call and SMS handlers check before refusing.
			if (!"".equals(phone.getText().toString().trim())) {
				ArrayList<String> number = new ArrayList<String>();
				number.add(phone.getText().toString().trim());
				Myadapter people = new Myadapter(number);
				showPopWindow(people);
			} else {
				ArrayList<String> number = new ArrayList<String>();
				number.add("0");
				Myadapter people = new Myadapter(number);
				showPopWindow(people);
			}
			break;
		case R.id.btn_agree_friend:
			// Agree and refuse share one request and differ only in the presence code stored in
			// agree.
			agree = "1";
			sendAgreeAddFriend();
			break;
		case R.id.btn_refuse_friend:
			agree = "2";
			sendAgreeAddFriend();
			break;
		case R.id.btn_search_friend:
			// 站点编号格式：6位数字.3位数字
			if(!Pattern.matches("^\\d{6}\\.\\d{3}$", et_search_num.getText().toString().trim())){
				CommonUtil.showToast(getApplicationContext(), "不是有效的站点编号！",Toast.LENGTH_LONG);
				return ;
			}
			searchFriendInfo();
			
			break;
		default:
			break;
		}
	}

	//搜索好友信息
		private void searchFriendInfo() {
			// The validated code goes out as EMPLOYEE_CODE, and SearchFriendParser turns the
			// response into the NewFriend handed to SearchFriendCallBack.
			RequestVo vo = new RequestVo();
			vo.requestUrl = Constant.FindFriend;
			HashMap<String, String> requestDataMap = new HashMap<String, String>();
			requestDataMap.put("EMPLOYEE_CODE", et_search_num.getText().toString().trim());
			vo.requestDataMap =requestDataMap;
			vo.context = this;
			vo.msg = "搜索好友....";
			vo.jsonParser = new SearchFriendParser();
			super.getDataFromServer(vo, SearchFriendCallBack);
		}
		
		//搜索好友返回数据
		private DataCallback<NewFriend> SearchFriendCallBack=new DataCallback<NewFriend>() {

			@Override
			public void processData(NewFriend f, boolean isSuccess) {
				// A miss is detected by a null user name or the literal string "null"; the
				// isSuccess flag is not consulted and f is used directly.
				if(f.getUser_name()==null || "null".equals(f.getUser_name())){
					CommonUtil.showToast(getApplicationContext(), "没有此用户！");
					// The details are hidden and the invite area is shown, but ci keeps any
					// earlier match.
					sv_Detail_Info.setVisibility(View.GONE);
					ll_yaoqing.setVisibility(View.VISIBLE);
				}else{
					// ll_yaoqing is not hidden here, so once a miss has shown it, it stays visible
					// after a later hit.
					sv_Detail_Info.setVisibility(View.VISIBLE);
					ci=f;
					fillData();
				}
				
				
			}
		};
		
		
	//申请添加好友
		private void sendAddFriendRequest() {
			// Reads the signed-in user's phone, defaulting to an empty string, and compares it
			// with ci's user code to block adding oneself.
			String phone = ConfigManager.getString(this,"userPhone", "");
			if(phone.equals(ci.getUser_code())){
				CommonUtil.showToast(getApplicationContext(), "不能添加自己为好友！");
			}else{
			
				// Looks for a local row with this user code, owned by this phone and with
				// PRENSENCE "1". A DbException is only printed and counts as not found, so the
				// request is still sent.
				DbUtils friend_db=DbUtils.create(context, Constant.FRIEND_DB);		
				NewFriend isFirend=null;
				try {
					isFirend=friend_db.findFirst(Selector.from(NewFriend.class).where("user_code", "=", ci.getUser_code()).and("myName","=",phone).and("PRENSENCE", "=", "1"));
				} catch (DbException e) {					
					e.printStackTrace();
				}
				
				if(isFirend!=null){
					CommonUtil.showToast(getApplicationContext(), "已经是好友！");
					return;
				}
				
			// The request carries the user's own phone as USER_CODE and the found friend's code as
			// ADDRESS_CODE.
			RequestVo vo = new RequestVo();
			vo.requestUrl = "http://api.example:8080/app/app_addressadd.php";
			HashMap<String, String> requestDataMap = new HashMap<String, String>();
			requestDataMap.put("USER_CODE", phone);
			requestDataMap.put("ADDRESS_CODE",ci.getUser_code());
			vo.requestDataMap =requestDataMap;
			vo.context = this;
			vo.msg = "发送请求....";
			vo.jsonParser = new AddFriendParser();
			super.getDataFromServer(vo, AddFriendCallBack);
			}
		}

		private DataCallback<String> AddFriendCallBack=new DataCallback<String>() {

			@Override
			public void processData(String isSuccess, boolean success) {
				// AddFriendParser yields "true" on success and "code_false" when the target has
				// never used the app; any other value, including null, falls through to the
				// failure toast.
				if("true".equals(isSuccess)){
					CommonUtil.showToast(ScanFriendAcy.this, "发送成功！");					
				}else if("code_false".equals(isSuccess)){
					CommonUtil.showToast(ScanFriendAcy.this, "好友没有使用过APP！");
				}else{
					CommonUtil.showToast(ScanFriendAcy.this, "发送请求失败！");
				}
				
			}
		};
		
		
	//同意添加好友
	private void sendAgreeAddFriend() {
		// Uses the same endpoint as the add request but different keys: the user's phone, the
		// stored token, the friend's code and the presence code.
		RequestVo vo = new RequestVo();
		vo.requestUrl = "http://api.example:8080/app/app_addressadd.php";
		HashMap<String, String> requestDataMap = new HashMap<String, String>();
		String phone = ConfigManager.getString(this,"userPhone", "");
		String token = ConfigManager.getString(this, "tokey", "");
		requestDataMap.put("USER_PHONE",phone);
		requestDataMap.put("TOKEN",token);
		requestDataMap.put("ADDRESS_PHONE", ci.getUser_code());
		requestDataMap.put("PRENSENCE", agree);
		vo.requestDataMap =requestDataMap;
		vo.context = this;
		vo.msg = "发送请求....";
		vo.jsonParser = new AgreeFriendParser();
		super.getDataFromServer(vo, AgreeFriendCallBack);
	}

	private DataCallback<String> AgreeFriendCallBack = new DataCallback<String>() {

		@Override
		public void processData(String isSuccess, boolean success) {
			
			// Only the parsed string decides the outcome; the success flag is ignored.
			if(!"true".equals(isSuccess)){
				CommonUtil.showToast(ScanFriendAcy.this, "发送请求失败！");
				return ;
			}else{
				CommonUtil.showToast(ScanFriendAcy.this, "发送请求成功！");
				
				// After a successful answer, ci is saved with its new presence code, so a later
				// duplicate check in sendAddFriendRequest sees agreed friends. A save failure is
				// only printed, and the activity still returns RESULT_OK and finishes.
				DbUtils friend_db=DbUtils.create(ScanFriendAcy.this, Constant.FRIEND_DB);
				
				ci.setPRENSENCE(agree);
				
				try {
					friend_db.saveOrUpdate(ci);
				} catch (DbException e1) {
					
					e1.printStackTrace();
				}
				setResult(Activity.RESULT_OK);
				ScanFriendAcy.this.finish();
			}
		}
	};
	

	private void showPopWindow(Myadapter adapter) {
		// Builds the popup list in code with a transparent cache hint and the app's divider
		// drawable.
		ListView wayListView = new ListView(this);
		wayListView.setCacheColorHint(Color.TRANSPARENT);
		wayListView.setAdapter(adapter);
		wayListView.setDivider(getResources().getDrawable(
				R.drawable.zhidu_divider));

		// The width is the screen width from MyApplication minus 50, so 1080 gives 1030 px. The
		// height wraps the rows, and true makes the popup focusable.
		pop = new PopupWindow(wayListView, MyApplication.width - 50,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// title_tv only supplies a window token; Gravity.CENTER places the popup in the middle of
		// the window, one pixel up.
		pop.showAtLocation((View) findViewById(R.id.title_tv), Gravity.CENTER, 0, -1);
	}

	/**
	 * Caches one row's views in the row's tag so that a reused convertView skips the findViewById
	 * calls.
	 */
	class ViewHolder {
		public TextView pop_phone_num;
		public ImageView pop_call;
		public ImageView pop_send_mess;
		public Button pop_yaoqing;
		public View pop_share_ll;
		public View pop_share_qq;
		public View pop_share_weixin;
		public View pop_share_mess;
	}

	/**
	 * Adapter over phone strings that also acts as the click listener for the QQ and WeChat share
	 * rows, since those need no per-row data.
	 */
	private class Myadapter extends BaseAdapter implements View.OnClickListener {
		private ArrayList<String> arr = new ArrayList<String>();

		public Myadapter(ArrayList<String> number) {
			arr = number;
		}

		@Override
		public int getCount() {
			return arr.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = LayoutInflater
					.from(ScanFriendAcy.this);
			// A new row is inflated and its holder filled only when convertView is null; otherwise
			// the cached holder is reused.
			final ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.pop_list_layout, null);
				holder = new ViewHolder();
				holder.pop_call = (ImageView) convertView
						.findViewById(R.id.pop_call);
				holder.pop_phone_num = (TextView) convertView
						.findViewById(R.id.pop_phone_num);
				holder.pop_send_mess = (ImageView) convertView
						.findViewById(R.id.pop_send_mess);
				holder.pop_yaoqing = (Button) convertView
						.findViewById(R.id.pop_yaoqing);
				holder.pop_share_ll = convertView.findViewById(R.id.pop_share_ll);

				holder.pop_share_qq = convertView.findViewById(R.id.pop_share_qq);
				holder.pop_share_weixin = convertView
						.findViewById(R.id.pop_share_weixin);
				holder.pop_share_mess = convertView
						.findViewById(R.id.pop_share_mess);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			convertView.setTag(holder);

			// The listeners are reattached on every call because they capture this row's phoneNum
			// and holder.
			final String phoneNum = arr.get(position);

			holder.pop_phone_num.setText(phoneNum);
			holder.pop_call.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (phoneNum.equals("0")) {
						CommonUtil.showToast(ScanFriendAcy.this.context,  "没有手机号码！");
					} else {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:" + phoneNum));
						startActivity(intent);
					}
				}
			});
			holder.pop_yaoqing.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles the share panel; isShown is also false when an ancestor is hidden,
					// in which case the panel is made visible.
					if (holder.pop_share_ll.isShown()) {
						holder.pop_share_ll.setVisibility(View.GONE);
					} else {
						holder.pop_share_ll.setVisibility(View.VISIBLE);
					}

				}
			});

			holder.pop_send_mess.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (phoneNum.equals("0")) {
						CommonUtil.showToast(ScanFriendAcy.this.context,"没有手机号码！");
					} else {
						Uri uri = Uri.parse("smsto:" + phoneNum);
						Intent it = new Intent(Intent.ACTION_SENDTO, uri);
						// Opens the SMS composer with a single-space body, while pop_share_mess
						// below prefills the invite content.
						it.putExtra("sms_body", " ");
						startActivity(it);
					}

				}
			});

			holder.pop_share_qq.setOnClickListener(this);
			holder.pop_share_weixin.setOnClickListener(this);
			holder.pop_share_mess.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (phoneNum.equals("0")) {
						CommonUtil.showToast(ScanFriendAcy.this.context, "没有手机号码！");
					} else {
						Uri uri = Uri.parse("smsto:" + phoneNum);
						Intent it = new Intent(Intent.ACTION_SENDTO, uri);
						it.putExtra("sms_body", content);
						startActivity(it);
					}
				}
			});

			return convertView;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pop_share_qq:
				// QQ sharing attaches a remote image to the shared controller before posting.
				String url = "http://a.hiphotos.bdimg.com/album/s%3D1100%3Bq%3D90/sign=a10ea99d6509c93d03f20af6af0dc3ad/91529822720e0cf3bfd3ad680846f21fbe09aa79.jpg";
				UMImage urlImage = new UMImage(ScanFriendAcy.this, url);
				mController.setShareImage(urlImage);
				//qq
				mController.postShare(ScanFriendAcy.this, SHARE_MEDIA.QQ,
						new SocializeListeners.SnsPostListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,
							SocializeEntity entity) {
						// The image is cleared on completion whatever the result code, so a
						// following WeChat share posts without it.
						mController.setShareImage(null);
					}
				});
				break;
			case R.id.pop_share_weixin:

				//微信
				mController.postShare(ScanFriendAcy.this, SHARE_MEDIA.WEIXIN,
						new SocializeListeners.SnsPostListener() {
					@Override
					public void onStart() {

					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,
							SocializeEntity entity) {
						// Success is signalled only by code 200; other codes end silently.
						if (eCode == 200) {
							Toast.makeText(ScanFriendAcy.this, "分享成功.",
									Toast.LENGTH_SHORT).show();
						}

					}
				});

				break;

			default:
				break;
			}

		}

	}
}
