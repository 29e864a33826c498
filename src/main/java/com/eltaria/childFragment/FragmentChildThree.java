/*
 * Third level of the drill-down. It lists the contact names for the city and site chosen in the
 * two earlier fragments, taken from the table resolved from the province. A click opens
 * FragmentChildDetail with the city, database, table, site and the clicked name. As in the other
 * levels, a null company_db in onCreateView means the fragment was rebuilt through the no-argument
 * constructor, so the fields come back from the arguments.
 */
package com.eltaria.childFragment;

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
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.R;

import java.util.ArrayList;

/**
 * @description 获取姓名的fragment
 */
public class FragmentChildThree extends Fragment {

	/**
	 * Assigned in onAttach, which runs before onCreateView needs it to reopen the database.
	 */
	private CallTabAcy activity;
	/**
	 * Backs the adapter; a click position indexes into it.
	 */
	private ArrayList<String> NameList = new ArrayList<String>();
	private ListView name_LV;
	// 返回的详情页面
	protected FragmentChildDetail f;
	// 本地数据库
	private DbUtils company_db;
	private String gd;
	private String city;
	private String tabName;
	private String province;
	private String name;
	private String site;
	private ListView site_LV;
	
	public FragmentChildThree() {
		
	}
	/**
	 * city and site are the values picked in the two earlier levels. tabName is the table resolved
	 * from the province. All three are also kept in the arguments, for onCreateView when the system
	 * rebuilds this fragment through the no-argument constructor (e.g. after a rotation).
	 */
	public FragmentChildThree(String city, DbUtils company_db, String tabName,String site) {
		this.city = city;
		this.company_db = company_db;
		this.tabName = tabName;
		this.site = site;
		Bundle args = new Bundle();
		args.putString("city", city);
		args.putString("tabName", tabName);
		args.putString("site", site);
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
		View view = inflater.inflate(R.layout.frag_child_three, container,
				false);

		// 上下文
		Context context = inflater.getContext();

		// Restores the three values saved by the constructor and reopens the same
		// "contacts_express" database.
		if (company_db == null) {
			city = getArguments().getString("city");
			tabName = getArguments().getString("tabName");
			site = getArguments().getString("site");
			company_db = DbUtils.create(activity, activity.getFilesDir().toString(), "contacts_express");
		}
		// 获取数据
		initData();
		name_LV = (ListView) view.findViewById(R.id.name_LV);
		name_LV.setAdapter(new ProviceAdapter(NameList, context));
		name_LV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Kept in a field as well as passed on, so it holds the last clicked name.
				name  = NameList.get(arg2);//获取点击名称
				f = new FragmentChildDetail(city,company_db,tabName,site, name);
				activity.addChildFragment(R.id.company_content_frame, f, true);
			}
		});
		return view;
	}

	/**
	 * 查询该城市该网点下的所有姓名
	 */
	private void initData() {
		// Cleared because onCreateView, and with it initData, runs again when this fragment is
		// popped back into view.
		NameList.clear();
		try {
			// The table name can't be a bound parameter, so it is concatenated in while city and
			// site go through "?". SQLite column names ignore case, so User_city matches
			// USER_CITY. There is no DISTINCT, so a name stored twice appears twice.
			Cursor c = company_db.execQuery(new SqlInfo("select USER_NAME from "
					+ tabName +" where User_city = ? and USER_SITE = ?", city, site));
			while (c.moveToNext()) {
				String proviceCityName = c
						.getString(c.getColumnIndex("USER_NAME"));
				NameList.add(proviceCityName);
			}
			c.close();
		} catch (DbException e) {

			e.printStackTrace();
		}
	}
}
