package com.eltaria.childFragment;

import android.app.Activity;
import android.content.Context;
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
import com.calvilix.express.R;
import com.calvilix.express.bean.ConstactsInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * @description 获取姓名的fragment
 */
public class FragmentSearchNameList extends Fragment {

	private CallTabAcy activity;
	private ArrayList<String> NameList = new ArrayList<String>();
	private ListView name_LV;
	// 返回的详情页面
	protected FragmentChildDetail f;
	// 本地数据库
	private DbUtils company_db;
	private HashMap<String, ConstactsInfo> cis;

	public FragmentSearchNameList() {

	}

	/**
	 * @param company_db
	 * @param cis
	 */
	public FragmentSearchNameList(DbUtils company_db,
			HashMap<String, ConstactsInfo> cis) {
		this.company_db = company_db;
		// cis maps each name to its contact. The click handler takes the clicked entry by its
		// position, in the order initData lists the names.
		this.cis = cis;
		// Kept in the arguments too, for onCreateView when the system rebuilds this fragment
		// through the no-argument constructor (e.g. after a rotation).
		Bundle args = new Bundle();
		args.putSerializable("cis", cis);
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

		if (company_db == null) {
			cis = (HashMap<String, ConstactsInfo>) getArguments().getSerializable("cis");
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
				// 根据点击的位置取出联系人信息（values 与 initData 中 entrySet 的顺序相同），传给详情页面
				ConstactsInfo ci = new ArrayList<ConstactsInfo>(cis.values()).get(arg2);

				// The contact's PROVINCE value is passed in the table-name position of the detail
				// page.
				f = new FragmentChildDetail(ci.getUser_city(), company_db,
						ci.getPROVINCE(), ci.getUSER_SITE(), ci.getUSER_NAME());
				activity.addChildFragment(R.id.company_content_frame, f, true);
			}
		});
		return view;
	}

	/**
	 * 从cis中取出所有姓名
	 */
	private void initData() {
		NameList.clear();

		// HashMap iteration order is unspecified, so the names appear in no particular order.
		Iterator<Map.Entry<String, ConstactsInfo>> iter = cis.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, ConstactsInfo> entry = iter.next();
			// Removes the literal two-character sequence backslash and n, not a newline character.
			String name = entry.getKey().replace("\\n", "");
			NameList.add(name);
		}
	}
}
