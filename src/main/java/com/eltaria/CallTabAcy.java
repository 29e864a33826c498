/*
 * Picks one of three contact views from the "module" extra. The phone and friends modules fill
 * call_LV directly. The company module hides call_LV and lets FragmentTwo and its children swap
 * fragments through the public add methods. The friends list is reloaded whenever FriendDetailAcy
 * returns RESULT_OK, so an agreed or refused request shows its new state.
 */
package com.eltaria;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.eltaria.activity.FriendDetailAcy;
import com.eltaria.activity.ScanFriendAcy;
import com.eltaria.adapter.ProviceAdapter;
import com.eltaria.fragment.FragmentTwo;
import com.eltaria.utils.ConstactUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.BaseFragmentActivity;
import com.calvilix.express.R;
import com.calvilix.express.bean.NewFriend;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact directories, picked by the int extra "module": 1 the phone's own contacts, 2 the
 * company directory (FragmentTwo and its child fragments, which this activity stacks), 3 the
 * friends. Rows of 1 open the dialer; rows of 3 open FriendDetailAcy, and the friends' title
 * button opens ScanFriendAcy to find a colleague by employee code.
 */
public class CallTabAcy extends BaseFragmentActivity {
	/**
	 * Request code that marks results coming back from FriendDetailAcy.
	 */
	private static final int FRIEND_DETAIL_REQUEST = 1;

	private int module;
	private ListView call_LV;
	private FragmentTwo fragmentTwo;
	/**
	 * Kept as a field so the click listener can map a row position back to its NewFriend; it must
	 * stay in the same order as the adapter's rows.
	 */
	private List<NewFriend> friends = new ArrayList<NewFriend>();

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.acy_call_tab);
		// A missing extra falls back to 2, the company directory.
		module = getIntent().getIntExtra("module", 2);
	}

	@Override
	protected void findViewById() {
		call_LV = (ListView) findViewById(R.id.call_LV);
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void processLogic() {
		// Any value other than 1 or 3 also reaches the default branch and opens the company
		// directory.
		switch (module) {
		case 1:
			setTitle("手 机 通 讯 录");
			call_LV.setEmptyView(findViewById(R.id.call_empty));
			CustomerCallAcy.showCallList(this, call_LV, ConstactUtil.getAllCallRecords(this));
			break;
		case 3:
			setTitle("我 的 好 友");
			call_LV.setEmptyView(findViewById(R.id.call_empty));
			findViewById(R.id.btn_scan_friend).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_scan_friend).setOnClickListener(this);
			showFriends();
			break;
		default:
			setTitle("公 司 通 讯 录");
			// Hidden so that FragmentTwo's frame takes the screen.
			call_LV.setVisibility(View.GONE);
			// Kept so fragments can reach it through getFragmentTwo; it stays null in modules 1
			// and 3.
			fragmentTwo = new FragmentTwo();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.call_content_frame, fragmentTwo).commit();
			break;
		}
	}

	/**
	 * Lists this user's friends from Constant.FRIEND_DB. A tap opens FriendDetailAcy; a request
	 * received and still pending (FRIEND_GROUP "receive", PRENSENCE "0") opens with the agree and
	 * refuse buttons.
	 */
	private void showFriends() {
		DbUtils friend_db = DbUtils.create(this, Constant.FRIEND_DB);
		// Friend rows are keyed by the phone stored under "userPhone"; with nothing stored the
		// filter is an empty string.
		String myPhone = ConfigManager.getString(this, "userPhone", "");
		// Reset first, so a failed query leaves an empty list rather than the rows from the
		// previous load.
		friends = new ArrayList<NewFriend>();
		try {
			List<NewFriend> storedFriends = friend_db.findAll(Selector.from(NewFriend.class).where(
					"myName", "=", myPhone));
			// findAll gives null when the table does not exist yet, and the empty list is kept in
			// that case.
			if (storedFriends != null) {
				friends = storedFriends;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		ArrayList<String> rows = new ArrayList<String>();
		for (NewFriend nf : friends) {
			// The row text is name and employee code joined by four spaces, built in the same
			// order as friends so positions match.
			rows.add(nf.getUser_name() + "    " + nf.getUser_code());
		}
		call_LV.setAdapter(new ProviceAdapter(rows, this));
		call_LV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NewFriend nf = friends.get(position);
				Intent intent = new Intent(CallTabAcy.this, FriendDetailAcy.class);
				intent.putExtra("Friend", nf);
				// Passed as a boolean: true only for a received request still at PRENSENCE "0",
				// which makes FriendDetailAcy show agree and refuse.
				intent.putExtra("addFriend", "receive".equals(nf.getFRIEND_GROUP()) && "0".equals(nf.getPRENSENCE()));
				startActivityForResult(intent, FRIEND_DETAIL_REQUEST);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// FriendDetailAcy answers RESULT_OK after a friend request was agreed or refused.
		if (requestCode == FRIEND_DETAIL_REQUEST && resultCode == Activity.RESULT_OK) {
			showFriends();
		}
	}

	@Override
	protected void onClickEvent(View view) {
		if (view.getId() == R.id.btn_scan_friend) {
			startActivity(new Intent(this, ScanFriendAcy.class));
		}
	}

	/**
	 * Shows f in the container resId (FragmentTwo's company_content_frame), in place of the
	 * fragment shown there.
	 */
	public void addChildFragment(int resId, Fragment f, boolean addToBackStack) {
		// Unlike the tab switches elsewhere, the caller chooses whether Back should return to the
		// replaced fragment.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(resId, f);
		if (addToBackStack) {
			transaction.addToBackStack(null);
		}
		transaction.commit();
	}

	/**
	 * addChildFragment with the push animations this app uses between screens.
	 */
	public void addChildFragmentWithAnima(int resId, Fragment f, boolean addToBackStack) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Enter and exit animations for the forward move, then popEnter and popExit for when Back
		// undoes it.
		transaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out,
				R.anim.push_left_in, R.anim.push_right_out);
		transaction.replace(resId, f);
		if (addToBackStack) {
			transaction.addToBackStack(null);
		}
		transaction.commit();
	}

	public FragmentTwo getFragmentTwo() {
		return fragmentTwo;
	}
}
