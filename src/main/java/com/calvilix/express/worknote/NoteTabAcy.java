/*
 * Swaps one fragment at a time into note_container according to the tapped tab, and recolours the
 * three tab labels so that only the selected one is highlighted. Starting on the pickup tab,
 * processLogic shows the first list without a click.
 */
package com.calvilix.express.worknote;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.calvilix.express.BaseFragmentActivity;
import com.calvilix.express.R;
import com.calvilix.express.worknote.fragment.OtherFragment;
import com.calvilix.express.worknote.fragment.PickUpFragment;
import com.calvilix.express.worknote.fragment.QuestionFragment;

/**
 * 工作便签
 * 
 * Hosts the three note lists as tabs: 预约取件 (PickUpFragment), 问题派件 (QuestionFragment) and 其他
 * (OtherFragment). A tab shows a new fragment of its kind in note_container, and each fragment
 * reloads its notes in onResume.
 */
public class NoteTabAcy extends BaseFragmentActivity {
	private TextView tv_tab_pickup, tv_tab_question, tv_tab_other;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.acy_note_tab);
		setTitle("工作便签");
	}

	@Override
	protected void findViewById() {
		tv_tab_pickup = (TextView) findViewById(R.id.tv_tab_pickup);
		tv_tab_question = (TextView) findViewById(R.id.tv_tab_question);
		tv_tab_other = (TextView) findViewById(R.id.tv_tab_other);
	}

	@Override
	protected void setListener() {
		tv_tab_pickup.setOnClickListener(this);
		tv_tab_question.setOnClickListener(this);
		tv_tab_other.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		showTab(tv_tab_pickup, new PickUpFragment());
	}

	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.tv_tab_pickup:
			// A fresh fragment is made even when the tapped tab is already showing, so tapping it
			// again reloads that list.
			showTab(tv_tab_pickup, new PickUpFragment());
			break;
		case R.id.tv_tab_question:
			showTab(tv_tab_question, new QuestionFragment());
			break;
		case R.id.tv_tab_other:
			showTab(tv_tab_other, new OtherFragment());
			break;
		default:
			break;
		}
	}

	/**
	 * Marks tab as the selected one and shows fragment in place of the one shown before.
	 */
	private void showTab(TextView tab, Fragment fragment) {
		// All three labels are reset to grey before the chosen one turns blue, so exactly one is
		// highlighted.
		tv_tab_pickup.setTextColor(0xFF333333);
		tv_tab_question.setTextColor(0xFF333333);
		tv_tab_other.setTextColor(0xFF333333);
		tab.setTextColor(0xFF1E88E5);
		// Not added to the back stack, so Back leaves the activity instead of stepping through
		// earlier tabs.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.note_container, fragment).commit();
	}
}
