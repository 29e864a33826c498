/*
 * Shows rule types from a local database, refreshes that database from the server when an app-wide
 * flag allows it, and lets the user filter types and open the rules of one type. processLogic
 * either fetches rules newer than the latest stored UPDATE_TIME and saves them before listing, or
 * lists straight from the database. The search box queries distinct type names with a LIKE match.
 * Tapping a type loads its rules and passes them to RulesDetailAcy. MyApplication.canRefresh is
 * the shared state: it is cleared after a fetch and set again on a null result and when this
 * screen is destroyed.
 */
package com.calvilix.express.acy_zhidu;

import android.content.Intent;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.BaseActivity;
import com.calvilix.express.MyApplication;
import com.calvilix.express.R;
import com.calvilix.express.adapter.RulesListAdapter;
import com.calvilix.express.bean.RequestVo;
import com.calvilix.express.bean.RulesInfo;
import com.calvilix.express.parser.RulesParser;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.LogUtil;
import com.calvilix.express.utils.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RulesAcy extends BaseActivity {

	/**
	 * Distinct type names from the whole table; kept across setRulesContent calls and reused when
	 * the search box is cleared.
	 */
	private ArrayList<String> types = new ArrayList<String>();
	private EditText ET_search;
	private ListView lv_Search;
	private DbUtils db;
	private RelativeLayout rules_layout;
	private List<DbModel> updateTimes;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.fragment_zhidu);
		this.setTitle("制度");
		// The same database file that RulesDetailAcy opens; every read and write on this screen
		// goes through this handle.
		db = DbUtils.create(this, "RULES_DB.db");
	}

	@Override
	protected void findViewById() {
		rules_layout = (RelativeLayout) this.findViewById(R.id.rules_layout);
		rules_layout.setOnClickListener(this);
		ET_search = (EditText) this.findViewById(R.id.ET_search);
		lv_Search = (ListView) this.findViewById(R.id.lv_Search);

		ET_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Non-blank text filters the list; blank text restores the full types list.
				if (!"".equals(ET_search.getText().toString().trim())) {
					Cursor cursor;
					try {
						String tableName = TableUtils.getTableName(RulesInfo.class);
						// 搜索词作为绑定参数传入
						cursor = db.execQuery(new SqlInfo("select REGULATIONS_TYPE_NAME from "+tableName+" where REGULATIONS_TYPE_NAME" + " like ?",
								"%" + ET_search.getText().toString().trim()+ "%"));
						ArrayList<String> typesTwo = new ArrayList<String>();
						// Each rule row repeats its type name, so typesTwo keeps only the first
						// occurrence. With no rows, the toast shows and the list gets an empty
						// adapter.
						if (cursor.moveToNext()) {
							do {
								if (!typesTwo.contains(cursor.getString(0))) {
									typesTwo.add(cursor.getString(0));
								}
							} while (cursor.moveToNext());
						} else {
							CommonUtil.showToast(RulesAcy.this, "没有扫搜到对应的制度类型");
						}
						lv_Search.setAdapter(new RulesListAdapter(typesTwo,
								RulesAcy.this, db));
						lv_Search.setVisibility(View.VISIBLE);
					} catch (DbException e) {
						e.printStackTrace();
						LogUtil.e("语句错误！");
					}
				} else {
					if (types != null && types.size() > 0) {
						lv_Search.setAdapter(new RulesListAdapter(types,
								RulesAcy.this, db));
						lv_Search.setVisibility(View.VISIBLE);
					} else {
						lv_Search.setVisibility(View.GONE);
					}
					lv_Search.requestFocus();
				}
			}
		});
		lv_Search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				List<RulesInfo> ruless = null;
				try {
					// Items are type names, so this loads every rule of the tapped type; on
					// DbException ruless stays null, and the detail screen receives null.
					ruless = db.findAll(Selector.from(RulesInfo.class).where(
							"REGULATIONS_TYPE_NAME", "=",
							parent.getItemAtPosition(position)));
				} catch (DbException e) {
					e.printStackTrace();
				}
				Intent i = new Intent(RulesAcy.this, RulesDetailAcy.class);
				i.putExtra("ruless", (ArrayList<RulesInfo>) ruless);
				startActivity(i);
			}
		});
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void processLogic() {
		// A server fetch needs both a network and the shared flag; otherwise only stored rules are
		// shown.
		if (NetUtil.hasNetwork(this) && MyApplication.canRefresh) {
			getRulesFromServer();
		} else {
			setRulesContent();
		}
	}

	@Override
	protected void onClickEvent(View view) {

	}

	/**
	 * 加载服务器的制度
	 */
	void getRulesFromServer() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "http://server.example:8080/express_20141008/index.php/regulation/update";
		HashMap<String, String> RulesMap = new HashMap<String, String>();
		String phone = ConfigManager.getString(RulesAcy.this,
				"userName", "");
		String token = ConfigManager.getString(RulesAcy.this, "tokey", "");
		RulesMap.put("EMPLOYEE_CODE", phone);
		try {
			// Selecting max(UPDATE_TIME) next to UPDATE_TIME makes SQLite return one row, and the
			// plain column takes its value from the row holding the maximum, so the request asks
			// only for rules newer than the latest stored one.
			updateTimes = db.findDbModelAll(Selector.from(RulesInfo.class).select("UPDATE_TIME","max(UPDATE_TIME)"));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (updateTimes != null && updateTimes.size() > 0) {
			RulesMap.put("UPDATE_TIME", updateTimes.get(0).getString("UPDATE_TIME"));
		} else {
			// "0" is sent when the query failed or returned no rows, asking for everything.
			RulesMap.put("UPDATE_TIME", "0");
		}
		RulesMap.put("TOKEN", token);
		vo.requestDataMap = RulesMap;
		vo.context = RulesAcy.this;
		vo.msg = "正在更新制度....";
		vo.jsonParser = new RulesParser();
		super.getDataFromServer(vo, RulesInfoCallBack);
	}

	private DataCallback<ArrayList<RulesInfo>> RulesInfoCallBack = new DataCallback<ArrayList<RulesInfo>>() {

		@SuppressWarnings("unchecked")
		@Override
		public void processData(ArrayList<RulesInfo> rulesList, boolean cached) {
			// Cleared before the result is checked so a successful fetch is not repeated on
			// re-entry; it is set again below when the server sent nothing.
			MyApplication.canRefresh = false;
			if (rulesList != null) {

				for (RulesInfo rules : rulesList) {
					try {
						db.save(rules);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				// The list is rebuilt from the database, not from rulesList, so it shows old and
				// new rules together.
				setRulesContent();
			} else {
				MyApplication.canRefresh = true;
				CommonUtil.showToast(getApplicationContext(), "暂时没有制度！");
			}
		};
	};

	private void setRulesContent() {
		try {
			List<DbModel> dbModels = db.findDbModelAll(Selector.from(RulesInfo.class).select("REGULATIONS_TYPE_NAME"));
			if (dbModels != null) {

				for (DbModel dbModel : dbModels) {
					// The contains check keeps types distinct, so repeated calls only append names
					// not seen before.
					if (!types.contains(dbModel.getString("REGULATIONS_TYPE_NAME"))) {
						types.add(dbModel.getString("REGULATIONS_TYPE_NAME"));
					}
				}
				if (types.size() > 0) {
					lv_Search.setAdapter(new RulesListAdapter(types,this, db));
					lv_Search.setVisibility(View.VISIBLE);
				}else{
					lv_Search.setVisibility(View.GONE);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Restores the flag so the next visit fetches from the server again.
		MyApplication.canRefresh = true;
		super.onDestroy();
	}
	
}
