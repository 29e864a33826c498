/*
 * Shows the distinct cities of one province in a ListView, read from a table in the local xUtils
 * database whose name getProvince derives from the province name. onAttach stores the host
 * CallTabAcy first, and onCreateView then loads the rows through initData, binds them to the list
 * and handles clicks. A click hands the city, the database handle and the table name to
 * FragmentChildTwo, which the host adds into R.id.company_content_frame.
 */
package com.eltaria.childFragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.eltaria.CallTabAcy;
import com.eltaria.adapter.ProviceAdapter;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.R;

import java.util.ArrayList;

/**
 * @description 获取城市的fragment
 */
@SuppressLint("ValidFragment")
public class FragmentChildOne extends Fragment {

	/**
	 * Set in onAttach; the cast there requires the host activity to be a CallTabAcy.
	 */
	protected CallTabAcy activity;
	/**
	 * Shared by the adapter and the click handler, so a clicked position indexes straight into it.
	 */
	private ArrayList<String> cityList = new ArrayList<String>();
	private ListView city_LV;
	/**
	 * Filled by initData and passed on to FragmentChildTwo, so the next level queries the same
	 * table.
	 */
	private String sql_province;
	// 返回的二级页面
	private FragmentChildTwo f;
	// 本地数据库
	private DbUtils company_db;
	private String gd;
	/**
	 * Holds the province name, not a city; getProvince maps it to a table name.
	 */
	private String city;

	/**
	 * On this path company_db stays null, and onCreateView treats that as the signal to restore
	 * its state from the arguments.
	 */
	public FragmentChildOne() {

	}

	/**
	 * Stores the province name in city; initData turns it into the table name. The province is
	 * also kept in the arguments, from which onCreateView reads it again when the system rebuilds
	 * this fragment through the no-argument constructor (e.g. after a rotation).
	 */
	public FragmentChildOne(String province, DbUtils company_db) {
		this.city = province;
		this.company_db = company_db;
		Bundle args = new Bundle();
		args.putString("city", province);
		setArguments(args);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (CallTabAcy) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_child_one, container, false);

		// 上下文
		Context context = inflater.getContext();

		// Needs activity from onAttach to reopen the "contacts_express" database under the app's
		// files directory.
		if (company_db == null) {
			city = getArguments().getString("city");
			company_db = DbUtils.create(activity, activity.getFilesDir().toString(), "contacts_express");
		}
		// 获取数据
		initData();
		city_LV = (ListView) view.findViewById(R.id.city_LV);
		// The adapter gets the same cityList instance that initData just filled, so list rows and
		// click positions line up.
		city_LV.setAdapter(new ProviceAdapter(cityList, context));
		city_LV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Passes the clicked city and the table name resolved in initData, so the next
				// level queries the same table. city keeps the province for the way back.
				f = new FragmentChildTwo(cityList.get(arg2),company_db,sql_province);
				activity.addChildFragment(R.id.company_content_frame, f, true);
			}
		});

		return view;

	}

	/**
	 * 将省份名称转换成数据表名，再查询该表中的城市
	 */
	private void initData() {
		// Resolves the table before querying, e.g. "广东" gives "gd" and the query "select DISTINCT
		// USER_CITY from gd".
		sql_province = getProvince(city);
		// Returning through the back stack runs onCreateView again on the same instance; clearing
		// first stops the cities from being added twice.
		cityList.clear();
		try {
			// DISTINCT lists each city once, however many rows share it.
			Cursor c = company_db
					.execQuery("select DISTINCT USER_CITY from "
							+ sql_province);
			while (c.moveToNext()) {
				String proviceCityName = c
						.getString(c.getColumnIndex("USER_CITY"));
				cityList.add(proviceCityName);
			}
			c.close();
		} catch (DbException e) {

			// On DbException the stack trace is printed and cityList keeps only what was added
			// before the failure, so the list may be empty.
			e.printStackTrace();
		}
	}

	// 省份名称转换为对应的数据表名
	private String getProvince(String province) {
		// Names that match no branch return this empty string; a null province throws
		// NullPointerException at the first equals.
		String sql_provicen = "";
		// Matching is exact string equality. Similar names map to different tables, e.g. "陕西"
		// gives "shanxi" and "山西" gives "sx".
		if (province.equals("广东")) {
			sql_provicen = "gd";
		} else if (province.equals("北京")) {
			sql_provicen = "bj";
		} else if (province.equals("上海")) {
			sql_provicen = "sh";
		} else if (province.equals("天津")) {
			sql_provicen = "tj";
		} else if (province.equals("总公司")) {
			sql_provicen = "zgs";
		} else if (province.equals("全国转运中心")) {
			sql_provicen = "qg";
		} else if (province.equals("山东")) {
			sql_provicen = "sd";
		} else if (province.equals("江苏")) {
			sql_provicen = "js";
		} else if (province.equals("天津")) {
			sql_provicen = "tj";
		} else if (province.equals("台湾代理")) {
			sql_provicen = "tw";
		} else if (province.equals("安徽")) {
			sql_provicen = "ah";
		} else if (province.equals("重庆")) {
			sql_provicen = "cq";
		} else if (province.equals("福建")) {
			sql_provicen = "fj";
		} else if (province.equals("甘肃")) {
			sql_provicen = "gs";
		} else if (province.equals("广西")) {
			sql_provicen = "gx";
		} else if (province.equals("贵州")) {
			sql_provicen = "gz";
		} else if (province.equals("海南")) {
			sql_provicen = "hainan";
		} else if (province.equals("湖南")) {
			sql_provicen = "hn";
		} else if (province.equals("河北")) {
			sql_provicen = "hebei";
		} else if (province.equals("河南")) {
			sql_provicen = "henan";
		} else if (province.equals("黑龙江")) {
			sql_provicen = "hlj";
		} else if (province.equals("湖北")) {
			sql_provicen = "hb";
		} else if (province.equals("吉林")) {
			sql_provicen = "jl";
		} else if (province.equals("江苏")) {
			sql_provicen = "js";
		} else if (province.equals("江西")) {
			sql_provicen = "jx";
		} else if (province.equals("辽宁")) {
			sql_provicen = "ln";
		} else if (province.equals("内蒙古")) {
			sql_provicen = "nmg";
		} else if (province.equals("宁夏")) {
			sql_provicen = "nx";
		} else if (province.equals("青海")) {
			sql_provicen = "qh";
		} else if (province.equals("四川")) {
			sql_provicen = "sc";
		} else if (province.equals("陕西")) {
			sql_provicen = "shanxi";
		} else if (province.equals("山西")) {
			sql_provicen = "sx";
		} else if (province.equals("香港代理")) {
			sql_provicen = "xiangg";
		} else if (province.equals("新疆")) {
			sql_provicen = "xj";
		} else if (province.equals("云南")) {
			sql_provicen = "yn";
		} else if (province.equals("浙江")) {
			sql_provicen = "zj";
		}
		return sql_provicen;

	}
}
