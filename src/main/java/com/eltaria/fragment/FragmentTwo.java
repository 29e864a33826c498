/*
 * Shows a province list and a search box over a contacts database kept in the app's files
 * directory. Tapping a province opens a FragmentChildOne for it in the content frame through the
 * host CallTabAcy. A search click validates the text, queries every per-province table by phone or
 * by name, and merges the rows into a map keyed by USER_NAME. If any rows were found, it opens
 * FragmentSearchNameList with that map and clears the box. showSearch and dissmissSearch toggle
 * the search bar.
 */
package com.eltaria.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.eltaria.CallTabAcy;
import com.eltaria.adapter.ProviceAdapter;
import com.eltaria.childFragment.FragmentChildOne;
import com.eltaria.childFragment.FragmentSearchNameList;
import com.eltaria.wight.ClearEditText;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.R;
import com.calvilix.express.bean.ConstactsInfo;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.ZProgressDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class FragmentTwo extends Fragment implements View.OnClickListener {
	protected CallTabAcy activity;
	private ListView provice_LV;
	private List<String> provinceList;
	private String[] provinceArray;
	private String province;
	private ClearEditText filter_edit;
	private FragmentChildOne f;
	private Button start_toSearch;
	private LinearLayout ll_search;
	private DbUtils company_db;
	private ZProgressDialog progress;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (CallTabAcy) activity;
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_company_contrct, container, false);
		FrameLayout layout = (FrameLayout) view.findViewById(R.id.company_content_frame);
		provinceArray = inflater.getContext().getResources().getStringArray(R.array.province_item);
		// Arrays.asList gives a fixed-size list backed by provinceArray, and the adapter and the
		// click handler both index into it by position.
		provinceList  = Arrays.asList(provinceArray);
		provice_LV =(ListView) view.findViewById(R.id.provice_LV);
		filter_edit =(ClearEditText) view.findViewById(R.id.filter_edit);
		start_toSearch =(Button) view.findViewById(R.id.start_toSearch);
		ll_search =(LinearLayout) view.findViewById(R.id.ll_search);
		start_toSearch.setOnClickListener(this);
		
		// Opens the contacts_express database under the activity's files directory; it relies on
		// activity having been set in onAttach, which runs before onCreateView.
		company_db = DbUtils.create(activity, activity.getFilesDir().toString(),
				"contacts_express");

		provice_LV.setAdapter(new ProviceAdapter(provinceList, activity));
		provice_LV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The tapped row's position picks the same entry the adapter showed, because both
				// use provinceList.
				province = provinceList.get(position);
				f = new FragmentChildOne(province,company_db);
				activity.addChildFragment(R.id.company_content_frame, f, true);
			}
		});
		return view;
	}
	
	public void addChildFragment(int resId, Fragment f, boolean addToBackStack) {
		activity.addChildFragment(resId, f, addToBackStack);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_toSearch:
			String nameOrPhone = filter_edit.getText().toString().trim();
			if ("".equals(nameOrPhone) || nameOrPhone == null) {
				CommonUtil.showToast(activity, "请输入搜索内容!");
			} else {
				// Lengths 5 to 10 are rejected as partial phone numbers. For example, "12345" gets
				// the 11-digit prompt, while "1234" or an 11-character entry goes on to the
				// search.
				if(nameOrPhone.length()>4 && nameOrPhone.length()<11 ){
					CommonUtil.showToast(activity, "请输入11位手机号码!");
				}else{
					// one contacts table per province
					String[] tableNames ={"ah","bj","cq","fj","gd","gs","gx","gz","hainan","hb","hebei",
							"henan","hlj","hn","jl","js","jx","ln","nmg","nx","qg","qh","sc","sd","sh","shanxi","sx","tj","tw","xiangg","xj","yn","zgs","zj"};
					HashMap<String, ConstactsInfo> cis = new HashMap<String, ConstactsInfo>();
					// The pattern needs eleven characters: a 1, then one character from the class
					// [3|4|5|8], then nine digits. "13812345678" matches and takes the phone path;
					// anything else is searched as a name.
					boolean phoneNUmber = Pattern.matches("^[1][3|4|5|8][0-9]\\d{8}$", nameOrPhone);
					if(phoneNUmber){
						// Every table is queried in array order. A DbException on one table is
						// printed, and the loop moves on to the next table.
						for(int i=0;i<tableNames.length;i++){
							try {
								// LIKE '%n%' matches the typed number anywhere in USER_PHONE.
								Cursor c= company_db.execQuery("select * from "+ tableNames[i] + " where USER_PHONE like '%"+nameOrPhone+"%'");
								while(c.moveToNext()){
									ConstactsInfo ci = new ConstactsInfo();
									ci.setUSER_NAME(c.getString(c.getColumnIndex(("USER_NAME"))));
									ci.setUSER_SITE(c.getString(c.getColumnIndex(("USER_SITE"))));
									ci.setUSER_POSITION(c.getString(c.getColumnIndex(("USER_POSITION"))));
									ci.setUser_city(c.getString(c.getColumnIndex(("USER_CITY"))));
									ci.setUSER_MAIL(c.getString(c.getColumnIndex(("USER_MAIL"))));
									ci.setUSER_PHONE(c.getString(c.getColumnIndex(("USER_PHONE"))));
									ci.setTelephone_one(c.getString(c.getColumnIndex(("TELEPHONE_ONE"))));
									ci.setTelephone_two(c.getString(c.getColumnIndex(("TELEPHONE_TWO"))));
									ci.setUSER_PLACE(c.getString(c.getColumnIndex(("USER_PLACE"))));
									ci.setUSER_APP_STATE(c.getString(c.getColumnIndex(("USER_APP_STATE"))));
									// PROVINCE is filled from the ADDRESS_ID column.
									ci.setPROVINCE(c.getString(c.getColumnIndex(("ADDRESS_ID"))));
									// Rows are keyed by USER_NAME. Equal names from different rows
									// or tables collapse to the last one read, so the count shown
									// later is the number of distinct names.
									cis.put(ci.getUSER_NAME(), ci);
								}
								c.close();
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					}else{
						// escape quotes so the name stays inside the SQL string literal
						String escapedName = nameOrPhone.replace("'", "''");
						for(int i=0;i<tableNames.length;i++){
							
							try {
								// For input O'Neil, the clause becomes LIKE '%O''Neil%', which
								// SQLite reads as the text O'Neil.
								Cursor c= company_db.execQuery("select * from "+ tableNames[i] + " where USER_NAME like '%"+escapedName+"%'");
								while(c.moveToNext()){
									ConstactsInfo ci = new ConstactsInfo();
									ci.setUSER_NAME(c.getString(c.getColumnIndex(("USER_NAME"))));
									ci.setUSER_SITE(c.getString(c.getColumnIndex(("USER_SITE"))));
									ci.setUSER_POSITION(c.getString(c.getColumnIndex(("USER_POSITION"))));
									ci.setUser_city(c.getString(c.getColumnIndex(("USER_CITY"))));
									ci.setUSER_MAIL(c.getString(c.getColumnIndex(("USER_MAIL"))));
									ci.setUSER_PHONE(c.getString(c.getColumnIndex(("USER_PHONE"))));
									ci.setTelephone_one(c.getString(c.getColumnIndex(("TELEPHONE_ONE"))));
									ci.setTelephone_two(c.getString(c.getColumnIndex(("TELEPHONE_TWO"))));
									ci.setUSER_PLACE(c.getString(c.getColumnIndex(("USER_PLACE"))));
									ci.setUSER_APP_STATE(c.getString(c.getColumnIndex(("USER_APP_STATE"))));
									ci.setPROVINCE(c.getString(c.getColumnIndex(("ADDRESS_ID"))));
									cis.put(ci.getUSER_NAME(), ci);
								}
								c.close();
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					}
					// On a hit, the result fragment opens with animation and the box is cleared.
					// Its cursor is then hidden, and the keyboard is closed using the clicked
					// button's window token.
					if(cis.size()>0){
						CommonUtil.showToast(activity, "搜索到"+cis.size()+"条！");
						FragmentSearchNameList f = new FragmentSearchNameList(company_db,cis);
						activity.addChildFragmentWithAnima(R.id.company_content_frame,f, true);
						filter_edit.setText("");
						InputMethodManager imm = (InputMethodManager) activity.
					            getSystemService(Context.INPUT_METHOD_SERVICE); 
						filter_edit.setCursorVisible(false);
					    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}else{
						CommonUtil.showToast(activity, "没有搜索到相关信息！");
					}
				}
			}
			break;
		default:
			break;
		}
	}
	public void dismissDialog() {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
			
		}
	}

	/**
	 * A dialog that is already showing is left as it is. If a dialog exists but is hidden, a new
	 * one is created with the current msg rather than reshowing the old one.
	 */
	public void showDialog(String msg) {
		if (progress == null) {
			progress = CommonUtil.createProgressDialog(activity, msg);
			progress.setCanceledOnTouchOutside(false);
			progress.show();
		}
		if (!progress.isShowing()) {
			progress = CommonUtil.createProgressDialog(activity, msg);
			progress.setCanceledOnTouchOutside(false);
			progress.show();
		}
	}
	public void dissmissSearch(){
		ll_search.setVisibility(View.GONE);
	}
	public void showSearch(){
		ll_search.setVisibility(View.VISIBLE);
	}
}
