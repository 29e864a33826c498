/*
 * Shows customers as a list the user can dial from. BaseActivity's hooks first set the layout,
 * then bind the ListView and its empty view, and then processLogic reads the name-to-numbers map
 * and passes it to the static showCallList. showCallList needs only an Activity, a ListView and
 * such a map. It flattens the map into display rows plus a parallel list of numbers, and the click
 * listener indexes that second list.
 */
package com.eltaria;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.eltaria.adapter.ProviceAdapter;
import com.eltaria.utils.ConstactUtil;
import com.calvilix.express.BaseActivity;
import com.calvilix.express.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 客户通讯录: the customers saved in customer_db (ConstactUtil.getAllCustomers). A tap on a row
 * opens the dialer with its number.
 */
public class CustomerCallAcy extends BaseActivity {
	private ListView call_LV;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.acy_customer_call);
	}

	@Override
	protected void findViewById() {
		call_LV = (ListView) findViewById(R.id.call_LV);
		// While the adapter has no rows, the ListView shows the call_empty view, so a store with
		// no customers gives that view rather than a blank list.
		call_LV.setEmptyView(findViewById(R.id.call_empty));
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void processLogic() {
		setTitle("客 户 通 讯 录");
		showCallList(this, call_LV, ConstactUtil.getAllCustomers(this));
	}

	@Override
	protected void onClickEvent(View view) {
	}

	/**
	 * Shows one row "name number" per number of each name; a tap on a row opens the dialer with
	 * that number. records has the shape of ConstactUtil.getAllCustomers and getAllCallRecords.
	 */
	public static void showCallList(final Activity activity, ListView listView,
			Map<String, ArrayList<String>> records) {
		// rows and numbers grow together, one entry each per number, so index i of one always
		// matches index i of the other; a name whose number list is empty adds nothing to either.
		ArrayList<String> rows = new ArrayList<String>();
		final ArrayList<String> numbers = new ArrayList<String>();
		// Row order follows the map's own iteration order; for example {A=[1, 2]} gives the rows
		// "A    1" and "A    2", with four spaces between name and number.
		for (Map.Entry<String, ArrayList<String>> entry : records.entrySet()) {
			for (String number : entry.getValue()) {
				rows.add(entry.getKey() + "    " + number);
				numbers.add(number);
			}
		}
		listView.setAdapter(new ProviceAdapter(rows, activity));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				// position is the index of the tapped row, so it picks the number that row shows;
				// ACTION_DIAL only fills in the dialer and places no call itself.
				intent.setData(Uri.parse("tel:" + numbers.get(position)));
				activity.startActivity(intent);
			}
		});
	}
}
