/*
 * Second level of the drill-down. It lists the distinct sites in the city chosen in
 * FragmentChildOne, taken from the table named by tabName. Clicking a site passes the city,
 * database handle, table and site to FragmentChildThree. When the system rebuilds the fragment, a
 * null company_db tells onCreateView to restore the city and table from the arguments and reopen
 * the database.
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
 * @description 获取网点的fragment
 */
public class FragmentChildTwo extends Fragment {

	/**
	 * Assigned in onAttach; onCreateView relies on it both to reopen the database and to add the
	 * next fragment.
	 */
	private CallTabAcy activity;
	private ArrayList<String> siteList = new ArrayList<String>();
	private ListView site_LV;
	// 返回的三级页面
	private FragmentChildThree f;
	// 本地数据库
	private DbUtils company_db;
	private String gd;
	private String city;
	private String tabName;
	private String province;
	private String site;
	
	public FragmentChildTwo() {
		
	}
	/**
	 * tabName is the table chosen from the province in the first level. city is the city clicked
	 * there. Both are also kept in the arguments, for onCreateView when the system rebuilds this
	 * fragment through the no-argument constructor (e.g. after a rotation).
	 */
	public FragmentChildTwo(String city, DbUtils company_db, String tabName) {
		this.city = city;
		this.company_db = company_db;
		this.tabName = tabName;
		Bundle args = new Bundle();
		args.putString("city", city);
		args.putString("tabName", tabName);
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
		View view = inflater.inflate(R.layout.frag_child_two, container,
				false);

		// 上下文
		Context context = inflater.getContext();

		// Only the rebuilt instance takes this branch. An instance made through the three-argument
		// constructor already holds all three values.
		if (company_db == null) {
			city = getArguments().getString("city");
			tabName = getArguments().getString("tabName");
			company_db = DbUtils.create(activity, activity.getFilesDir().toString(), "contacts_express");
		}
		// 获取数据
		initData();
		// This layout reuses the id city_LV for its list.
		site_LV = (ListView) view.findViewById(R.id.city_LV);
		site_LV.setAdapter(new ProviceAdapter(siteList, context));
		site_LV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				//当前网点
				site = siteList.get(arg2);

				// site was set from the clicked position just above, so FragmentChildThree
				// receives that row's value.
				f = new FragmentChildThree(city, company_db, tabName,site);
				activity.addChildFragment(R.id.company_content_frame, f, true);
			}
		});
		return view;
	}

	/**
	 * 查询该城市下的所有网点
	 */
	private void initData() {
		// Clearing avoids repeated sites when the view is rebuilt after a back navigation.
		siteList.clear();
		try {
			// DISTINCT returns each site in the city once; the city is bound through "?".
			Cursor c = company_db.execQuery(new SqlInfo("select DISTINCT USER_SITE from "
					+ tabName +" where User_city = ?", city));
			while (c.moveToNext()) {
				// Index 0 is the only column selected, USER_SITE.
				String proviceCityName = c
						.getString(0);
				siteList.add(proviceCityName);
			}
			c.close();
		} catch (DbException e) {

			e.printStackTrace();
		}
	}
}
