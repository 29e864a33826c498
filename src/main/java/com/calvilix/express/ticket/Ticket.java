/*
 * Shows the bills the user follows, which are kept in a local database, and refreshes their status
 * from a server when the list is pulled. processLogic reads every stored BillBean into bbs and
 * binds a TicketAdapter. When the network is up, a pull starts GetDataTask, which queries each
 * unsigned bill in the background and writes the reply over the stored row. It then reloads the
 * whole table and rebuilds the adapter. The title-bar button opens the scanner, passing the follow
 * text as the scan type.
 */
package com.calvilix.express.ticket;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.extras.SoundPullEventListener;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.AllScan.CaptureActivityPortrait;
import com.calvilix.express.BaseActivity;
import com.calvilix.express.R;
import com.calvilix.express.adapter.TicketAdapter;
import com.calvilix.express.bean.BillBean;
import com.calvilix.express.bean.RequestVo;
import com.calvilix.express.parser.BillAttentionParser;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.Constant;
import com.calvilix.express.utils.NetUtil;
import com.calvilix.express.utils.ZProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class Ticket extends BaseActivity {
	/**
	 * In-memory copy of the stored bills, replaced on every load. GetDataTask reads it to choose
	 * which bills to query.
	 */
	private ArrayList<BillBean> bbs = new ArrayList<BillBean>();
	private TicketAdapter ticketAdapter;
	private DbUtils bILL_DB;// 单据库
	private PullToRefreshListView pull_refresh_list;
	public ZProgressDialog dialog;

	@Override
	protected void findViewById() {
		((TextView)findViewById(R.id.title_tv)).setText("票件关注");
		pull_refresh_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		Button btn_refresh = (Button) findViewById(R.id.btn_refresh);
		btn_refresh.setOnClickListener(this);
		btn_refresh.setVisibility(View.VISIBLE);
		btn_refresh.setText("关注");
	}

	@Override
	protected void setListener() {
		// 手指上拉下拉事件
		pull_refresh_list
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Stamped when the pull begins, not when the new data arrives.
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(
										CommonUtil.getCurrentTimeAsChina());
						if (NetUtil.hasNetwork(Ticket.this)) {
							new GetDataTask().execute();
						} else {
							CommonUtil.showToast(Ticket.this, "没有网络！");
							// No task runs without a network, so the refresh indicator has to be
							// ended here or it would keep spinning.
							pull_refresh_list.onRefreshComplete();
						}
					}
				});
		SoundPullEventListener<ListView> soundListener = new SoundPullEventListener<ListView>(
				this);
		soundListener.addSoundEvent(State.PULL_TO_REFRESH, R.raw.pull_event);
		soundListener.addSoundEvent(State.RESET, R.raw.reset_sound);
		soundListener.addSoundEvent(State.REFRESHING, R.raw.refreshing_sound);
		pull_refresh_list.setOnPullEventListener(soundListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backIV:
			finish();
			break;

		case R.id.btn_refresh:
			Intent scan = new Intent(getApplicationContext(),CaptureActivityPortrait.class);
			scan.putExtra("scantype", "关注");
			startActivity(scan);
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_ticket);
		// Views and listeners are wired here, right after the layout is set, so the views exist
		// before they are looked up.
		findViewById();
		setListener();
	}

	@Override
	protected void processLogic() {
		// Every stored bill is loaded. If reading fails, no adapter is set and the list stays
		// empty. Before the first followed bill there is no table, and findAll gives null.
		bILL_DB = DbUtils.create(this,Constant.BILL_DB);
		try {
			bbs = (ArrayList<BillBean>) bILL_DB.findAll(BillBean.class);
			if (bbs == null)
				bbs = new ArrayList<BillBean>();
			ticketAdapter = new TicketAdapter(bbs,this);
			pull_refresh_list.setAdapter(ticketAdapter);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onClickEvent(View v) {
		
	}
	
	/**
	 * 刷新任务
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {
 
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Signed bills are skipped, so only unsigned ones cost a request. The requests run one
			// after another on this background thread.
			for (int i = 0; i < bbs.size(); i++) {
				if(!bbs.get(i).isSign()){
					RequestVo rv = new RequestVo();
					rv.requestUrl = "http://203.0.113.9:8088/ExampleScanGun/qryXInfo";
					HashMap<String, String> hm = new HashMap<String, String>();
					hm.put("type", "4");
					hm.put("billCode", bbs.get(i).getBillNum());
					rv.requestDataMap = hm;
					rv.context = Ticket.this;
					rv.msg = "正在查询....";
					rv.jsonParser = new BillAttentionParser();
					// BillAttentionParser turns the reply into a new BillBean, which is written
					// over the stored row.
					BillBean ba = (BillBean) NetUtil.post(rv);
					// null when the server cannot be reached or its reply is not read; the row stays
					if (ba == null)
						continue;
					DbUtils db = DbUtils.create(context,Constant.BILL_DB);
					try {
						// Looks up the stored row by bill number to compare dates. If the stored
						// date differs from the returned one, the new bean is flagged as updated.
						// If no row matches, the flag is left unset.
						BillBean bb = db.findFirst(Selector.from(BillBean.class)
								.where("billNum", "=", ba.getBillNum()));
						if(bb != null){
							if(!ba.getDate().equals(bb.getDate())){
								ba.setUpdate(true);
							}
						}
						
						// Attention and remarks are copied from the in-memory bill, so the update
						// keeps the local values instead of taking them from the reply.
						ba.setAttention(bbs.get(i).getAttention());
						ba.setRemarks(bbs.get(i).getRemarks());
						db.update(ba);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}
			// The result is unused, because onPostExecute reads the database again.
			return new String();
 
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Reloading from bILL_DB picks up the rows written in doInBackground. A new
				// adapter is built instead of updating the old one.
				bbs = (ArrayList<BillBean>) bILL_DB.findAll(BillBean.class);
				if (bbs == null)
					bbs = new ArrayList<BillBean>();
				ticketAdapter = new TicketAdapter(bbs,Ticket.this);
				pull_refresh_list.setAdapter(ticketAdapter);
			} catch (DbException e) {
				e.printStackTrace();
			}
			// Runs even when the reload fails, so the pull indicator stops in both cases.
			pull_refresh_list.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
	//友盟统计
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
