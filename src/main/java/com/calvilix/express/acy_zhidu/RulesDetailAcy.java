/*
 * Lists the rules passed in under "ruless" and filters them by title as the user types.
 * processLogic reads the extra and shows it, the text watcher rebuilds the adapter from that same
 * list on every change, and the back button finishes the screen.
 */
package com.calvilix.express.acy_zhidu;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.lidroid.xutils.DbUtils;
import com.calvilix.express.BaseActivity;
import com.calvilix.express.R;
import com.calvilix.express.adapter.RulesAdapter;
import com.calvilix.express.bean.RulesInfo;

import java.util.ArrayList;

public class RulesDetailAcy extends BaseActivity {
	private EditText ET_search_detail;
	private ListView lv_Search;
	private Button backIV;
	private ArrayList<RulesInfo> ruless;
	private DbUtils db;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.detail_zhidu);
		setTitle("规章制度详情");
	}

	@Override
	protected void findViewById() {
		ET_search_detail = (EditText) this.findViewById(R.id.ET_search_detail);
		lv_Search = (ListView) this.findViewById(R.id.lv_Search);
		backIV = (Button) this.findViewById(R.id.backIV);
		backIV.setVisibility(View.VISIBLE);
		db = DbUtils.create(this, "RULES_DB.db");
		ET_search_detail.addTextChangedListener(new TextWatcher() {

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
				// Non-blank text keeps the rules whose REGULATIONS_TITLE contains it, and the
				// match is case-sensitive: "leave" keeps "Annual leave" but not "Leave policy".
				if (!"".equals(ET_search_detail.getText().toString().trim())) {

					String search_detail = ET_search_detail.getText()
							.toString().trim();
					ArrayList<RulesInfo> rulessTwo = new ArrayList<RulesInfo>();
					for (RulesInfo rules : ruless) {
						if (rules.getREGULATIONS_TITLE()
								.contains(search_detail)) {
							rulessTwo.add(rules);
						}
					}
					lv_Search.setAdapter(new RulesAdapter(rulessTwo,
							RulesDetailAcy.this));
					lv_Search.setVisibility(View.VISIBLE);
					lv_Search.requestFocus();
				} else {
					lv_Search.setAdapter(new RulesAdapter(ruless,
							RulesDetailAcy.this));
					lv_Search.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	protected void setListener() {
		backIV.setOnClickListener(this);
	}

	@Override
	protected void onClickEvent(View view) {
		if (view == backIV) {
			finish();
		}
	}

	@Override
	protected void processLogic() {
		// The text watcher filters this same list, so it has to be set before the user types.
		ruless = (ArrayList<RulesInfo>) getIntent().getSerializableExtra(
				"ruless");
		// A null or empty extra hides the list instead of showing an empty one.
		if (ruless != null && ruless.size() > 0) {
			lv_Search.setAdapter(new RulesAdapter(ruless, RulesDetailAcy.this));
			lv_Search.setVisibility(View.VISIBLE);
		} else {
			lv_Search.setVisibility(View.GONE);
		}
	}

}
