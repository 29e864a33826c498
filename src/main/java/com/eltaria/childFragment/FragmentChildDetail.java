/*
 * Shows the details of one contact from a local table and lets the user dial, invite, or send a
 * friend request. Creation first reads the contact row into ci, then binds that row to the views,
 * then configures the share service. Click handling runs through onClick: dial buttons open the
 * dialer, the add-friend button posts a request through the base class, and the invite button
 * opens a popup. The popup's adapter rows offer dialing, SMS and QQ/WeChat sharing through the
 * shared mController and the content text set in initConfig.
 */
package com.eltaria.childFragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.eltaria.CallTabAcy;
import com.eltaria.fragment.BaseFragment;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.MyApplication;
import com.calvilix.express.R;
import com.calvilix.express.bean.ConstactsInfo;
import com.calvilix.express.bean.NewFriend;
import com.calvilix.express.bean.RequestVo;
import com.calvilix.express.parser.AddFriendParser;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.Constant;
import com.calvilix.express.utils.NetUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The host activity must be a CallTabAcy, because onAttach casts it and onResume/onPause call into
 * its second fragment.
 */
public class FragmentChildDetail extends BaseFragment implements OnClickListener {
	private View view;
	private ListView name_LV;
	private ArrayList<String> NameList = new ArrayList<String>();
	private TextView phone;
	private Intent intent;
	private DbUtils company_db;
	private ConstactsInfo ci;
	private TextView telephone_two;
	private View LL_Telephone_two;
	private View LL_Telephone_one;
	private TextView telephone_one;
	private View frag_ll_place;
	private Button btn_yaoqing;
	private String content;
	private String mShareContent;
	private String gd;
	private PopupWindow pop;
	private UMSocialService mController;
	private String appID;
	private String contentUrl;
	private CallTabAcy activity;
	private String tabName;
	private String site;
	private String city;
	private String name;
	protected FragmentChildDetail f;

	
	public FragmentChildDetail() {
	}
	
	/**
	 * company_db cannot go into a Bundle, so only the four strings are saved as arguments;
	 * onCreateView uses a null company_db to detect that the no-argument constructor was used and
	 * rebuilds from these arguments.
	 */
	public FragmentChildDetail(String city, DbUtils company_db,String tabName,String site,String name) {
		this.city=city;
		this.company_db=company_db;
		this.tabName=tabName;
		this.site= site;
		this.name=name;
		// 系统重建本页（如旋转屏幕）时用无参构造，onCreateView 从参数中取回
		Bundle args = new Bundle();
		args.putString("city", city);
		args.putString("tabName", tabName);
		args.putString("site", site);
		args.putString("name", name);
		setArguments(args);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the fragment is attached to any other activity
		// type.
		this.activity = (CallTabAcy) activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.acy_compy_detail, container, false);
		// A null company_db means the fragment was recreated by the system. The strings are read
		// back from the arguments and the "contacts_express" database under the app files
		// directory is opened again.
		if (company_db == null) {
			city = getArguments().getString("city");
			tabName = getArguments().getString("tabName");
			site = getArguments().getString("site");
			name = getArguments().getString("name");
			company_db = DbUtils.create(activity, activity.getFilesDir().toString(), "contacts_express");
		}
		// The order matters: initData fills ci, which findView reads right away, and initConfig
		// must run before any share click uses mController or content.
		initData();
		findView(view);
		initConfig();//初始化友盟的用户信息
		return view;
	}
	@Override
	public void onResume() {
		// Hides the other fragment's search while this detail page is visible; onPause shows it
		// again, so the two calls stay paired.
		activity.getFragmentTwo().dissmissSearch();
		super.onResume();
	}
	@Override
	public void onPause() {
		activity.getFragmentTwo().showSearch();
		super.onPause();
	}

	/**
	 * Sets up the share controller with fixed invite text, WeChat and QQ app ids, a content URL
	 * and a QZone SSO handler. content is also reused later as the SMS invite body.
	 */
	private void initConfig() {
		mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		 content = "HI，我正在使用“掌上快递”进行视频监管以及内部沟通，觉得很好用，现在想邀请你一起来用，觉得不错以后就用他来沟通吧。下载地址：http://share.example/app";
		 mShareContent=content;
		  appID = "YOUR_WX_APP_ID";
		  contentUrl = "http://share.example/app";
		  mController.setShareContent(content);//友盟设置分享的内容
		mController.getConfig().supportWXPlatform(activity, appID, contentUrl).setWXTitle("掌上快递");
		mController.getConfig().supportQQPlatform(activity, "YOUR_QQ_APP_ID", contentUrl);
			mController.getConfig().setSsoHandler(new QZoneSsoHandler(activity));
	}

	private void findView(View v) {
		TextView name = (TextView) v.findViewById(R.id.name);
		phone = (TextView) v.findViewById(R.id.tv_phone);
		TextView site = (TextView) v.findViewById(R.id.site);
		TextView position = (TextView) v.findViewById(R.id.position);
		TextView company = (TextView) v.findViewById(R.id.company);
		TextView mail = (TextView) v.findViewById(R.id.mail);
		 telephone_one = (TextView) v.findViewById(R.id.telephone_one);
		 telephone_two = (TextView) v.findViewById(R.id.telephone_two);
		 LL_Telephone_two = v.findViewById(R.id.LL_Telephone_two);
		 LL_Telephone_one = v.findViewById(R.id.LL_telephone_one);
		 frag_ll_place = v.findViewById(R.id.frag_ll_place);
		EditText place = (EditText) v.findViewById(R.id.place);
		 btn_yaoqing = (Button) v.findViewById(R.id.btn_yaoqing);
		btn_add_friend =(Button) v.findViewById(R.id.btn_add_friend);

		// "\\n" in Java is a two-character backslash-n sequence, not a newline, so text stored as
		// A\nB is shown as "A B".
		name.setText(ci.getUSER_NAME().replace("\\n"," "));
		phone.setText(ci.getUSER_PHONE().replace("\\n"," "));
		site.setText(ci.getUSER_SITE().replace("\\n"," "));
		position.setText(ci.getUSER_POSITION().replace("\\n"," "));
		company.setText(ci.getUser_city().replace("\\n"," "));
		mail.setText(ci.getUSER_MAIL().replace("\\n"," "));
		// The row is hidden when the value is empty, null or the literal text "null".
		// "".equals(null) is false, so the null test after it still catches null.
		if(!"".equals(ci.getTelephone_one())&&ci.getTelephone_one()!=null&&!"null".equals(ci.getTelephone_one())){
			telephone_one.setText(ci.getTelephone_one().replace("\\n"," "));
		}else{
			LL_Telephone_one.setVisibility(View.GONE);
		}
			
		if(!"".equals(ci.getTelephone_two())&&ci.getTelephone_two()!=null&&!"null".equals(ci.getTelephone_two())){
			telephone_two.setText(ci.getTelephone_two().replace("\\n"," "));
		}else{
			LL_Telephone_two.setVisibility(View.GONE);
		}
		if(!"".equals(ci.getUSER_PLACE())&&ci.getUSER_PLACE()!=null&&!"null".equals(ci.getUSER_PLACE())){
			place.setText(ci.getUSER_PLACE().replace("\\n"," "));
		}else{
			frag_ll_place.setVisibility(View.GONE);
		}
		/*
		 * 根据是否是应用用户来决定是否显示添加按钮
		 */
		String user_APP_STATE = ci.getUSER_APP_STATE();
		// The add-friend button stays visible only when the app state is some value other than
		// empty, null or "1".
		if("".equals(user_APP_STATE)||"1".equals(user_APP_STATE)||user_APP_STATE==null){
			btn_add_friend.setVisibility(View.GONE);
			
		}
		
		phone.setOnClickListener(this);
		telephone_one.setOnClickListener(this);
		telephone_two.setOnClickListener(this);
		btn_yaoqing.setOnClickListener(this);
		btn_add_friend.setOnClickListener(this);
		
	}
	private void initData() {
    	try {
			// The filter values are bound as query parameters, while the table name is joined into
			// the SQL text. Each matching row replaces ci, so when several rows match, the last
			// one is kept.
			Cursor c = company_db.execQuery(new SqlInfo("select * from "+tabName+" where USER_CITY = ? and USER_SITE = ? and USER_NAME = ?", city, site, name));
			while(c.moveToNext()){
				ci = new ConstactsInfo();
				ci.setUSER_NAME(c.getString(c.getColumnIndex("USER_NAME")));
				ci.setUSER_SITE(c.getString(c.getColumnIndex("USER_SITE")));
				ci.setUSER_POSITION(c.getString(c.getColumnIndex("USER_POSITION")));
				ci.setUser_city(c.getString(c.getColumnIndex("USER_CITY")));
				ci.setUSER_MAIL(c.getString(c.getColumnIndex("USER_MAIL")));
				ci.setUSER_PHONE(c.getString(c.getColumnIndex("USER_PHONE")));
				ci.setTelephone_one(c.getString(c.getColumnIndex("TELEPHONE_ONE")));
				ci.setTelephone_two(c.getString(c.getColumnIndex("TELEPHONE_TWO")));
				ci.setUSER_PLACE(c.getString(c.getColumnIndex("USER_PLACE")));
				ci.setUSER_APP_STATE(c.getString(c.getColumnIndex("USER_APP_STATE")));
				ci.setUSER_ID(c.getString(c.getColumnIndex("USER_ID")));

			}
			// On DbException the stack trace is only printed, and ci keeps whatever value it had
			// before.
			c.close();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each dial case acts only when the trimmed text is non-empty. ACTION_DIAL opens the
		// dialer with the number filled in and does not place the call.
		case R.id.tv_phone://拨打电话
			if(!"".equals(phone.getText().toString().trim())){
				Intent intent = new Intent();
				intent.setAction("android.intent.action.DIAL");
				intent.setData(Uri.parse("tel:"+ phone.getText().toString().trim()));
				activity.startActivity(intent);
			}
			break;
		case R.id.telephone_one://拨打电话1
			if(!"".equals(telephone_one.getText().toString().trim())){
				intent = new Intent();
				intent.setAction("android.intent.action.DIAL");
				intent.setData(Uri.parse("tel:"+ telephone_one.getText().toString().trim()));
				activity.startActivity(intent);
			}
			break;
		case R.id.telephone_two://拨打电话2
			if(!"".equals(telephone_two.getText().toString().trim())){
				intent = new Intent();
				intent.setAction("android.intent.action.DIAL");
				intent.setData(Uri.parse("tel:"+ telephone_two.getText().toString().trim()));
				activity.startActivity(intent);
			}
			break;
		case R.id.btn_add_friend://添加好友
			sendAddFriendRequest();
			break;
		case R.id.btn_yaoqing://邀请好友，分享功能
			
			// The popup adapter takes a list, so the single main phone number is wrapped in a
			// one-element list.
			if(!"".equals(phone.getText().toString().trim())){
				ArrayList<String> number = new ArrayList<String>();
				number.add(phone.getText().toString().trim());
				Myadapter people=new Myadapter(number);
				showPopWindow(people);
			}else{
				Toast.makeText(activity, "手机号为0", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Assigned in findView and used by onClick; it must be bound before any click is delivered.
	 */
	private Button btn_add_friend;
	/*
	 * 发送添加好友请求
	 */
	private void sendAddFriendRequest() {
		//如果数据库存在好友表则在发送之前从本地数据库中查询，以避免误操作
		DbUtils friend_db = DbUtils.create(activity, Constant.FRIEND_DB);
		// A local friend row whose user_code equals the contact's USER_ID stops the request early.
		// If the lookup throws, the error is printed and the request still goes out.
		try {
			NewFriend isFirend = friend_db.findFirst(NewFriend.class, WhereBuilder.b("user_code", "=", ci.getUSER_ID()));
			if(isFirend!=null){
				CommonUtil.showToast(activity, "已经是好友！");
				return;
			}
		} catch (DbException e2) {
			e2.printStackTrace();
		}
		
		
		/*
		 * 从缓存中获取手机号和token
		 */
		//获取手机号
		String phone = ConfigManager.getString(getActivity(), "userPhone", "");
		//获取token
		String token = ConfigManager.getString(getActivity(), "tokey", "");
		// The stored userPhone is compared with the contact's USER_ID. Equality is treated as
		// trying to add yourself, and no request is sent.
		if(phone.equals(ci.getUSER_ID())){
			CommonUtil.showToast(activity, "不能加自己为好友！");
		}else{
			// The request carries the user's phone, the stored "tokey" token and the contact's
			// phone. The base class shows msg in a dialog, parses the reply with AddFriendParser
			// and hands the result to AddFriendCallBack.
			RequestVo vo = new RequestVo();
			vo.requestUrl="http://appone.example:8080/app/app_addressadd.php";
			HashMap<String, String> addFriend = new HashMap<String,String>();
			addFriend.put("USER_PHONE", phone);
			addFriend.put("TOKEN", token);
			addFriend.put("ADDRESS_PHONE", ci.getUSER_PHONE());
			vo.requestDataMap = addFriend;
			vo.context=activity;
			vo.msg="正在提交....";
			vo.jsonParser = new AddFriendParser();
			super.getDataFromServerShowDialog(vo, AddFriendCallBack );
		}
	}

	/*
	 * 回调好发送好友请求的回调
	 */
	private DataCallback<String> AddFriendCallBack = new DataCallback<String>() {
		@Override
		public void processData(String isSuccess, boolean success) {
			// Only the exact string "true" counts as success; any other value, including null,
			// shows the failure toast.
			if("true".equals(isSuccess)){
				CommonUtil.showToast(activity, "发送请求成功！");
			}else{
				CommonUtil.showToast(activity, "发送请求失败！");
			}
		}
	};

	/**
	 * 展示邀请好友的PopupWindows
	 * 
	 * @param people
	 */
	private void showPopWindow(Myadapter people) {
		// 将自定义的listview加到popwindows
		ListView listView = new ListView(activity);
		// The transparent cache hint keeps the list from drawing a solid colour behind rows while
		// scrolling.
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setAdapter(people);
		listView.setDivider(activity.getResources().getDrawable(
				R.drawable.zhidu_divider));
		NetUtil.countListViewHeight(listView);
		// The popup width is the width from MyApplication minus 50 pixels, so a width of 1080
		// gives 1030. Height wraps the list, and true makes the popup focusable.
		pop = new PopupWindow(listView, MyApplication.width - 50,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				true);
		pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 设置PopupWindow显示在中间位置
		pop.showAtLocation(view, Gravity.CENTER,
				0, -1);
		
	}

	/**
	 * Each row shows one phone number with dial, SMS and invite actions. QQ and WeChat share
	 * clicks go to this adapter's own onClick.
	 */
	private class Myadapter extends BaseAdapter implements OnClickListener {
		private ArrayList<String> arr = new ArrayList<String>();

		/**
		 * The TextView parameter is never read; only the list is kept.
		 */
		public Myadapter(TextView query_type, ArrayList<String> arr) {
			this.arr = arr;
		}

		public Myadapter(ArrayList<String> number) {
			this.arr = number;
		}

		@Override
		public int getCount() {
			return arr.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused through the ViewHolder stored as the view tag. Listeners are
			// attached again on every call, so each closure captures the phoneNum of the current
			// position.
			final ViewHolder holder;
			LayoutInflater mInflater = LayoutInflater.from(activity);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.pop_list_layout, null);
				holder = new ViewHolder();
				holder.pop_call = (ImageView) convertView.findViewById(R.id.pop_call);
				holder.pop_phone_num = (TextView) convertView.findViewById(R.id.pop_phone_num);
				holder.pop_send_mess = (ImageView) convertView.findViewById(R.id.pop_send_mess);
				holder.pop_yaoqing = (Button) convertView.findViewById(R.id.pop_yaoqing);
				holder.pop_share_ll = convertView.findViewById(R.id.pop_share_ll);
				holder.pop_share_qq = convertView.findViewById(R.id.pop_share_qq);
				holder.pop_share_weixin = convertView.findViewById(R.id.pop_share_weixin);
				holder.pop_share_mess = convertView.findViewById(R.id.pop_share_mess);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			convertView.setTag(holder);
			final String phoneNum = arr.get(position);
			holder.pop_phone_num.setText(phoneNum);
			holder.pop_call.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.DIAL");
					intent.setData(Uri.parse("tel:"+ phoneNum));
					activity.startActivity(intent);
				}
			});
			holder.pop_yaoqing.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The invite button toggles the share panel: visible on screen becomes GONE,
					// anything else becomes VISIBLE.
					if(holder.pop_share_ll.isShown()){
						holder.pop_share_ll.setVisibility(View.GONE);
						
					}else{
						holder.pop_share_ll.setVisibility(View.VISIBLE);
					}
					
				}
			});
			holder.pop_send_mess.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The SMS screen opens for this number with a single-space body, so the user
					// writes the message.
					Uri uri = Uri.parse("smsto:"+phoneNum);
					 Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					 it.putExtra("sms_body", " ");
					 activity.startActivity(it);
				}
			});
			// Both views share one listener, and the adapter's onClick tells them apart by view
			// id.
			holder.pop_share_qq.setOnClickListener(this);
			holder.pop_share_weixin.setOnClickListener(this);
			// Unlike the plain SMS button, this one fills the body with the invite text from
			// initConfig.
			holder.pop_share_mess.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse("smsto:"+phoneNum);
					Intent shareInent = new Intent(Intent.ACTION_SENDTO,uri);
						shareInent.putExtra("sms_body", content);
					 activity.startActivity(shareInent);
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
			
			// The QQ share sets an image on the shared controller and clears it when posting
			// completes. Without this, a later WeChat share through the same controller would
			// still carry the image.
			case R.id.pop_share_qq:
				UMImage urlImage = new UMImage(activity,
					"http://a.hiphotos.bdimg.com/album/s%3D1100%3Bq%3D90/sign=a10ea99d6509c93d03f20af6af0dc3ad/91529822720e0cf3bfd3ad680846f21fbe09aa79.jpg");
					mController.setShareImage(urlImage);
					mController.postShare(activity,SHARE_MEDIA.QQ, new SnsPostListener() {
						@Override
						public void onStart() {
							
						}

						@Override
						public void onComplete(SHARE_MEDIA platform, int eCode,
								SocializeEntity entity) {
							mController.setShareImage(null);
						}
					});
				break;
			case R.id.pop_share_weixin:
				mController.postShare(activity, SHARE_MEDIA.WEIXIN, new SnsPostListener() {
					
					@Override
					public void onStart() {
						
					}
					
					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
						// Only result code 200 shows a toast; other codes finish silently.
						if (eCode == 200) {
							Toast.makeText(activity, "分享成功.", Toast.LENGTH_SHORT).show();
						} 
					}
				});;
				break;
			default:
				break;
			}
		}

	}
	/**
	 * Holds the row's child views so getView skips repeated findViewById calls on reused rows.
	 */
	class ViewHolder {
		public ImageView pop_call ;
		public TextView pop_phone_num;
		public ImageView pop_send_mess;
		public Button pop_yaoqing;
		public View pop_share_ll;
		public View pop_share_qq;
		public View pop_share_weixin;
		public View pop_share_mess;
	}
}
