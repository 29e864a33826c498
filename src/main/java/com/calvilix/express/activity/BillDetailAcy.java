/*
 * Shows one waybill's details in a list. The bill number comes from the "billCode" extra, or from
 * a prompt if that extra is empty. queryBillDetail first adds a header from the local bill table
 * (attention, remarks, number), then sends two server requests, for arrival photos and tracking
 * details. Their callbacks add photo rows and set the list adapter. The follow button collects a
 * remark, which sendBillAttenTask posts to the server and saveBill then stores locally. Photo rows
 * open the photo in MyBrowser or a share popup (Myadapter), which configures mController through
 * initConfig. billNum, bbss and mController are shared across these paths.
 */
package com.calvilix.express.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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

import com.eltaria.adapter.BillAdapterTB;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.BaseActivity;
import com.calvilix.express.MyApplication;
import com.calvilix.express.R;
import com.calvilix.express.bean.BillBean;
import com.calvilix.express.bean.BillDetailBean;
import com.calvilix.express.bean.BillPhotoBean;
import com.calvilix.express.bean.RequestVo;
import com.calvilix.express.parser.BillDetailParserTB;
import com.calvilix.express.parser.BillFoucsParser;
import com.calvilix.express.parser.BillPhotoParser;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.Constant;
import com.calvilix.express.utils.NetUtil;
import com.calvilix.express.utils.ZProgressDialog;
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

public class BillDetailAcy extends BaseActivity {
	private ListView lv_bill;
	private View back_view;
	private TextView warn_TV;
	private Button btn_refresh;
	private PopupWindow pop;
	/**
	 * Share service controller, rebuilt by initConfig before each share so that it carries the
	 * current photo URL.
	 */
	private UMSocialService mController;
	private String mShareContent;
	private String appID;
	private String contentUrl;
	private String content;
	/**
	 * Tracking items from the last detail response; the SMS share reads the remark of element 0.
	 */
	private ArrayList<BillDetailBean> bbss;
	/**
	 * Key for the local query, the update in saveBill and every server request, so it must be set
	 * before queryBillDetail or the follow task runs.
	 */
	private String billNum;

	private BillDetailBean bb0;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.acy_bill_detail);
		setTitle("运单详情");
	}

	@Override
	protected void findViewById() {
		lv_bill = (ListView) findViewById(R.id.lv_bill);
		back_view = findViewById(R.id.back_view);
		warn_TV = (TextView) findViewById(R.id.warn_TV);
		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		// The refresh button is turned into the follow button, and onClickEvent matches it by its
		// id.
		btn_refresh.setText("关注");
		btn_refresh.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the share text as the invitation sentence plus the photo URL and registers the QQ and
	 * Weixin platforms with that same URL as target. It is called again for each share, so the
	 * text always matches the photo that was picked.
	 */
	private void initConfig(String url) {
		mController = UMServiceFactory.getUMSocialService("com.umeng.share",
				RequestType.SOCIAL);
		content = "HI，我正在使用“掌上快递”进行查看快递照片，觉得很好用，"
				+ "现在想邀请你一起来用。";
		mShareContent = content;
		// 微信
		appID = "YOUR_WX_APP_ID";
		contentUrl = "http://t.cn/RPXOmVP";

		mController
				.setShareContent(content + "到件照片地址："
						+ url);

		mController
				.getConfig()
				.supportWXPlatform(this, appID, url)
				.setWXTitle("掌上快递");
		mController.getConfig().supportQQPlatform(this, "YOUR_QQ_APP_ID", url);
		mController.getConfig().setSsoHandler(new QZoneSsoHandler(this));
	}

	@Override
	protected void setListener() {
		btn_refresh.setOnClickListener(this);
	}

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		// Input that is blank after trimming is rejected with a toast. Otherwise the trimmed text
		// reaches sendBillAttenTask as params[0].
		case R.id.btn_refresh:// 关注
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请输入备注信息");
			builder.setIcon(android.R.drawable.ic_dialog_info);
			final EditText editText = new EditText(this);
			builder.setView(editText);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (editText.getText().toString().trim()
									.equals("")) {
								Toast.makeText(getApplicationContext(),
										"未输入关注内容,关注失败！",
										Toast.LENGTH_SHORT).show();
							} else {
								new sendBillAttenTask().execute(editText.getText().toString().trim());
							}
						}
					});
			builder.setNegativeButton("取消", null);
			AlertDialog dialog = builder.create();
			dialog.show();
			break;

		default:
			break;
		}
	}

	/**
	 * Receives the parsed photo list. For a non-empty list it builds one vertical block with a row
	 * per photo and adds it as a list header. For an empty list it adds a red "no photos" footer
	 * instead.
	 */
	private DataCallback<ArrayList<BillPhotoBean>> BillPhotoCallBack = new DataCallback<ArrayList<BillPhotoBean>>() {
		@Override
		public void processData(final ArrayList<BillPhotoBean> bpbs,
				boolean isSuccess) {
			if(bpbs.size()>0){
				CommonUtil.showToast(context, "有"+bpbs.size()+"张到件照片！");
				LinearLayout footView = new LinearLayout(context);
				footView.setOrientation(LinearLayout.VERTICAL);
				footView.setPadding(5, 5, 5, 5);
				footView.setBackgroundColor(Color.WHITE);

				for (int i = 0; i < bpbs.size(); i++) {
					View item_ticket = LayoutInflater.from(context).inflate(
							R.layout.ticket_footview, null);
					final TextView siteName = (TextView) item_ticket.findViewById(R.id.siteName);
					TextView shareImageTicket = (TextView) item_ticket.findViewById(R.id.shareImageTicket);
					siteName.setText(bpbs.get(i).getSiteName());
					// Both row listeners find the URL by matching the row's site name against the
					// whole list without breaking. If sites are A, B, A, either A row resolves to
					// the third photo's URL, and with no match the URL stays null.
					siteName.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String url = null;
							String siteNameStr = siteName.getText().toString();
							for (int j = 0; j < bpbs.size(); j++) {
								if (siteNameStr.equals(bpbs.get(j).getSiteName())) {
									url = bpbs.get(j).getPhotoUrl();
								}
							}
							Intent intent = new Intent(
									BillDetailAcy.this, MyBrowser.class);
							intent.putExtra("photoUrl",url);
							startActivity(intent);
						}
					});
					shareImageTicket.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String url = null;
							String siteNameStr = siteName.getText().toString();
							for (int j = 0; j < bpbs.size(); j++) {
								if (siteNameStr.equals(bpbs.get(j).getSiteName())) {
									url = bpbs.get(j).getPhotoUrl();
								}
							}
							// Wraps the chosen URL in a one-row adapter, configures sharing for
							// that URL and shows the popup.
							Myadapter shareAdapter = new Myadapter(url);
							initConfig(url);
							showPopWindow(shareAdapter);
						}
					});
					footView.addView(item_ticket);
				}
				lv_bill.addHeaderView(footView);
			}else{
				TextView t = new TextView(BillDetailAcy.this);
				t.setText("没有照片信息！");
				t.setTextSize(18.0f);
				t.setTextColor(Color.RED);
				t.setGravity(Gravity.CENTER_HORIZONTAL);
				t.setPadding(10, 10, 10, 10);
				lv_bill.addFooterView(t);
			}
		}
	};

	/**
	 * Stores the list in bbss even when it is empty. Setting the ListView to GONE on an empty list
	 * also hides the headers and footers added by queryBillDetail and the photo callback, because
	 * they belong to the same list.
	 */
	private DataCallback<ArrayList<BillDetailBean>> BillDetailCallBack = new DataCallback<ArrayList<BillDetailBean>>() {

		@Override
		public void processData(ArrayList<BillDetailBean> bbs,
				boolean isSuccess) {
			bbss = bbs;
			if (bbs.size() > 0) {
				lv_bill.setAdapter(new BillAdapterTB(BillDetailAcy.this, bbs));
				lv_bill.setVisibility(View.VISIBLE);
			} else {
				lv_bill.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void processLogic() {
		DbUtils bILL_DB = DbUtils.create(this, Constant.BILL_DB);
		String billTableName = TableUtils.getTableName(BillBean.class);
		LayoutInflater inflatet = LayoutInflater.from(context);
		// An empty number opens an input dialog, and the query runs only after non-blank input.
		// Cancelling leaves the screen without data.
		billNum = getIntent().getExtras().getString("billCode");
		if ("".equals(billNum)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this,
					AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			builder.setTitle("请输入运单号");
			builder.setIcon(android.R.drawable.ic_dialog_info);
			final EditText editText = new EditText(this);
			builder.setView(editText);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (editText.getText().toString().trim()
									.equals("")) {
								Toast.makeText(getApplicationContext(),
										"未输入运单号",
										Toast.LENGTH_SHORT).show();
							} else {
								billNum = editText.getText().toString().trim();
								queryBillDetail(bILL_DB, billTableName, inflatet);
							}
						}
					});
			builder.setNegativeButton("取消", null);
			AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			queryBillDetail(bILL_DB, billTableName, inflatet);
		}
	}

	/**
	 * Adds the locally saved bill as the first header, then issues the photo and detail requests.
	 * Each request has its own RequestVo and callback, so the two results are applied
	 * independently.
	 */
	private void queryBillDetail(DbUtils bILL_DB, String billTableName,
			LayoutInflater inflatet) {
		try {
			// the bill number is bound as an argument instead of being concatenated into the SQL
			Cursor c = bILL_DB.execQuery(new SqlInfo("SELECT * FROM " + billTableName
					+ " WHERE billNum = ?", billNum));
			if (c.moveToNext()) {
				View item_ticket = inflatet.inflate(R.layout.item_ticket, null);
				String atten = c.getString(c.getColumnIndex("attention"));
				// An empty attention column shows a placeholder line; any other value is shown
				// after the "关注：" prefix.
				if ("".equals(atten)) {
					((TextView) item_ticket.findViewById(R.id.info))
							.setText("关注：暂时没有关注信息！");
				} else {
					((TextView) item_ticket.findViewById(R.id.info))
							.setText("关注：" + atten);
				}
				((TextView) item_ticket.findViewById(R.id.tiketRemark))
						.setText("备注："
								+ c.getString(c.getColumnIndex("remarks")));
				((TextView) item_ticket.findViewById(R.id.billNum)).setText("单号："
						+ c.getString(c.getColumnIndex("billNum")));
				((TextView) item_ticket.findViewById(R.id.tv_ticket_sign))
						.setVisibility(View.INVISIBLE);
				lv_bill.addHeaderView(item_ticket);
			}else{
				// With no local row, a zero-size TextView is added, so a header is added in both
				// branches.
				TextView t = new TextView(this);
				t.setHeight(0);
				t.setWidth(0);
				lv_bill.addHeaderView(t);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Photo lookup: action "select" with bill_code, and the parser is given the bill number as
		// well.
		RequestVo vo_photo = new RequestVo();
		vo_photo.requestUrl = "http://app.express.example:8080/app/app_picture.php";
		HashMap<String, String> photo = new HashMap<String, String>();
		photo.put("action", "select");
		photo.put("bill_code", billNum);
		vo_photo.requestDataMap = photo;
		vo_photo.context = this;
		vo_photo.msg = "正在查询照片....";
		vo_photo.jsonParser = new BillPhotoParser(billNum);
		super.getDataFromServer(vo_photo, BillPhotoCallBack);
		// Tracking lookup sends the number as mailNo and is parsed by BillDetailParserTB into
		// BillDetailBean items.
		RequestVo vo = new RequestVo();
		vo.requestUrl = "http://203.0.113.10/TaoBaoInterfaceCod/billQuery2.do";
		HashMap<String, String> billMap = new HashMap<String, String>();
		billMap.put("mailNo", billNum);
		vo.requestDataMap = billMap;
		vo.context = this;
		vo.msg = "正在查询....";
		vo.jsonParser = new BillDetailParserTB();
		super.getDataFromServer(vo, BillDetailCallBack);
	}

	/**
	 * Upsert keyed by billNum. An existing row gets userCode (the "userPhone" setting, "" by
	 * default), remarks and attention overwritten by a bound UPDATE. Otherwise a new BillBean is
	 * saved with update and sign false. Both paths show the same success toast, and a DbException
	 * shows the failure toast.
	 */
	private void saveBill(String remarks, String attention) {
			DbUtils BILL_DB = DbUtils.create(this, Constant.BILL_DB);
			try {
				String tableName = TableUtils.getTableName(BillBean.class);
				Cursor c = BILL_DB.execQuery(new SqlInfo("SELECT * FROM " + tableName+ " WHERE billNum = ?", billNum));
				if (c.moveToNext()) {
					SqlInfo sql = new SqlInfo("UPDATE "+tableName+" SET userCode = ?,remarks = ?,attention = ? WHERE billNum = ?",
							ConfigManager.getString(this, "userPhone", ""), remarks, attention, billNum);
					BILL_DB.execNonQuery(sql);
					CommonUtil.showToast(getApplicationContext(), "关注运单成功！");
				} else {
					BillBean bb = new BillBean();
					bb.setUserCode(ConfigManager.getString(this, "userPhone", ""));
					bb.setBillNum(billNum);
					bb.setRemarks(remarks);
					bb.setAttention(attention);
					bb.setUpdate(false);
					bb.setSign(false);
					BILL_DB.saveOrUpdate(bb);
					CommonUtil.showToast(getApplicationContext(), "关注运单成功！");
				}
			} catch (DbException e) {
				CommonUtil
						.showToast(getApplicationContext(), "关注运单失败！");
				e.printStackTrace();
			}
	}

	/**
	 * The popup is focusable (last argument true) and MyApplication.width - 50 pixels wide, so a
	 * 1080 width gives 1030. It is centred over lv_bill with a y offset of -1. The transparent
	 * background drawable is set before it is shown.
	 */
	private void showPopWindow(Myadapter adapter) {
		ListView listView = new ListView(this);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setAdapter(adapter);
		listView.setDivider(getResources().getDrawable(R.drawable.zhidu_divider));
		pop = new PopupWindow(listView, MyApplication.width - 50,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pop.showAtLocation(lv_bill, Gravity.CENTER, 0, -1);
	}



	/**
	 * Posts the follow remark off the UI thread and then records it locally through saveBill.
	 */
	class sendBillAttenTask extends AsyncTask<String, Void, Boolean> {
		private ZProgressDialog dialog;
		/**
		 * Starts as false and is returned unchanged when there is no network, so onPostExecute
		 * takes the failure branch.
		 */
		private Boolean isSuccess = false;
		 String et_remark;
		@Override
		protected void onPreExecute() {
			dialog = CommonUtil.createProgressDialog(BillDetailAcy.this, "提交备注运单.....");
			dialog.show();
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(String... params) {
			et_remark = params[0];
			if (NetUtil.hasNetwork(BillDetailAcy.this)) {
				RequestVo vo = new RequestVo();
				vo.requestUrl = "http://app.express.example:8080/app/pc_focusremind.php";
				HashMap<String, String> attenMap = new HashMap<String, String>();
				attenMap.put("action", "focus");
				attenMap.put("BILL_CODE", billNum);
				attenMap.put("EMPLOYEE_CODE", ConfigManager.getString(BillDetailAcy.this, "userPhone", ""));
				attenMap.put("NOTE", et_remark);
				attenMap.put("INSTRUCTIONS", "");
				vo.requestDataMap = attenMap;
				vo.context = BillDetailAcy.this;
				vo.msg = "提交关注....";
				vo.jsonParser = new BillFoucsParser();
				// Blocking post with a 15 * 1000 = 15000 ms timeout. The parsed result is cast to
				// Boolean, and BillFoucsParser determines its value.
				isSuccess = (Boolean)NetUtil.post(vo, 15 * 1000);
			}else{
				CommonUtil.showToast(BillDetailAcy.this, "没有网络！");
			}
			return isSuccess;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			// Every branch saves the remark locally as remarks with an empty attention. Only a
			// false or null result adds the upload-failure toast.
			dialog.dismiss();
			if(result != null){
				if(result){
					saveBill(et_remark, "");
				}else{
					saveBill(et_remark, "");
					CommonUtil.showToast(BillDetailAcy.this, "上传备注运单信息失败！");
				}
			}else{
				saveBill(et_remark, "");
				CommonUtil.showToast(BillDetailAcy.this, "上传备注运单信息失败！");
			}
			super.onPostExecute(result);
		}
		
	}
	
	
	
	/**
	 * One-item adapter holding a single photo URL. getView wires the QQ and Weixin views to this
	 * adapter's onClick, and the SMS view to its own listener.
	 */
	private class Myadapter extends BaseAdapter implements android.view.View.OnClickListener{
		private ArrayList<String> arr = new ArrayList<String>();
		private String url = "";
		public Myadapter(String url){
			this.url = url;
			this.arr.add(url);
		}

		@Override
		public int getCount() {
			return arr.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 获取每一项的数据
			LayoutInflater mInflater = LayoutInflater.from(BillDetailAcy.this);
			ViewHolder holder;
			// Inflates and caches child views only when no row is recycled; a recycled row reuses
			// the holder stored in its tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.pop_ticketurl_share, null);
				holder = new ViewHolder();
				holder.pop_call = (ImageView) convertView.findViewById(R.id.pop_call);
				holder.pop_phone_num = (TextView) convertView
						.findViewById(R.id.pop_phone_num);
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
			holder.pop_share_qq.setOnClickListener(this);
			holder.pop_share_weixin.setOnClickListener(this);
			// Opens an SMS compose screen addressed to the "notePhone" setting. The body is
			// "billNum:remark", with the remark taken from the first tracking item in bbss.
			holder.pop_share_mess.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String phone = ConfigManager.getString(BillDetailAcy.this, "notePhone", "");
					Uri uri = Uri.parse("smsto:" + phone);
					Intent shareInent = new Intent(Intent.ACTION_SENDTO, uri);
					shareInent.putExtra("sms_body", billNum+":"+bbss.get(0).getRemark());
					startActivity(shareInent);
				}
			});
			return convertView;
		}

		/**
		 * Holds the views found on first inflation so that recycled rows skip findViewById.
		 */
		class ViewHolder {
			public ImageView pop_call;
			public TextView pop_phone_num;
			public Button pop_yaoqing;
			public ImageView pop_send_mess;
			public View pop_share_qq;
			public View pop_share_weixin;
			public View pop_share_mess;
			public View pop_share_ll;
		}

		@Override
		public Object getItem(int position) {
			return arr.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each share first reruns initConfig with this adapter's URL. QQ adds a fixed image and
		 * clears it on completion so it does not carry over to later shares. Weixin shows a toast
		 * only when the completion code is 200.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pop_share_qq:
				initConfig(url);
				UMImage urlImage = new UMImage(BillDetailAcy.this, "http://a.hiphotos.bdimg.com/album/s%3D1100%3Bq%3D90/sign=a10ea99d6509c93d03f20af6af0dc3ad/91529822720e0cf3bfd3ad680846f21fbe09aa79.jpg");
				mController.setShareImage(urlImage);
				mController.postShare(BillDetailAcy.this, SHARE_MEDIA.QQ, new SocializeListeners.SnsPostListener() {
							@Override
							public void onStart() {
							}
							@Override
							public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
								mController.setShareImage(null);
							}
						});
				break;
			case R.id.pop_share_weixin:
				initConfig(url);
				mController.postShare(BillDetailAcy.this, SHARE_MEDIA.WEIXIN,new SocializeListeners.SnsPostListener() {
					@Override
					public void onStart() {
					}
					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
						if (eCode == 200) {
							Toast.makeText(BillDetailAcy.this, "分享成功.", Toast.LENGTH_SHORT).show();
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
