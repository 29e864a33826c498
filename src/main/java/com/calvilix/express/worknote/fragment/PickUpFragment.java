/*
 * Lists the notes whose noteType matches this fragment's query string as an expandable list, with
 * one group per date. Each onResume rebuilds dateList and noteMap from the Note table and sets a
 * new Myadapter, which reads only those two fields. onCreateView has to run before onResume,
 * because initData needs db and elv_Note. A tap on a note starts WorkNote, carrying the note's
 * phone and address.
 */
package com.calvilix.express.worknote.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.R;
import com.calvilix.express.bean.Note;
import com.calvilix.express.worknote.WorkNote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PickUpFragment extends Fragment {
    /**
     * Group order; position i in the list shows dateList.get(i).
     */
    private ArrayList<String> dateList = new ArrayList<String>();
    /**
     * Date string to that date's notes; the adapter looks groups up here by dateList entries.
     */
    private HashMap<String, List<Note>> noteMap = new HashMap<String, List<Note>>();
    private DbUtils db;
    private View view;
	private ExpandableListView elv_Note;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// With false, container only supplies layout params and the fragment manager adds the view
    	// to it.
    	view = inflater.inflate(R.layout.fragment_pickup, container,false);//注意此处的第三个参数
    	// Opens or creates the database file used by initData.
    	db = DbUtils.create(getActivity(), "Note_DB.db");
    	
    	findView(view);//初始化view
    	return view;
    }

    @Override
    public void onResume() {
    	// Runs on every resume, so notes added elsewhere show up when this tab is shown again.
    	initData();//加载数据
        super.onResume();
    }

    /**
     * 加载数据
     */
    private void initData(){
    	// Without this clear, each resume would append the same dates again.
    	dateList.clear();
    	// Table name resolved from the Note mapping so the raw SQL and findAll hit the same table.
    	String tabName = TableUtils.getTableName(Note.class);
		try {
			// One row per distinct date of this type; for example, notes on two days yield two
			// rows and two groups.
			Cursor c = db.execQuery("select distinct date from "
					+ tabName +" where noteType ='预约取件'");
			while(c.moveToNext()){
				String date = c.getString(0);
				dateList.add(date);
				// Fetches the full notes for this date, again restricted to this fragment's type.
				List<Note> noteList = db.findAll(
						Selector.from(Note.class).
						where("date", "=", date).
						and(WhereBuilder.b("noteType", "=", "预约取件")));
				if (noteList.size() > 0) {
					noteMap.put(date, noteList);
				}
			}
			c.close();
		} catch (DbException e) {
			e.printStackTrace();
		}
		// A new adapter so the list shows the freshly loaded data.
		elv_Note.setAdapter(new Myadapter());
		return;
    };
    
    /**
     * 初始化view
     */
    private void findView(View v){
    	elv_Note = (ExpandableListView) v.findViewById(R.id.elv_Note);
    }

    /**
     * 可折叠列表的适配器
     */
	private class Myadapter extends BaseExpandableListAdapter{
		/**
		 * Activity taken at construction, used for inflating rows and launching WorkNote.
		 */
		private Context context = getActivity();

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Returns the whole note list of the group, whatever childPosition is.
			return noteMap.get(dateList.get(groupPosition));
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions, so they change when rows move; hasStableIds reports false
			// to match.
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Number of notes stored under the date at this group position.
			return noteMap.get(dateList.get(groupPosition)).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return dateList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return dateList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated fresh on each call with no parent; convertView is ignored.
			LinearLayout groupLL = (LinearLayout) layoutInflater.inflate(
        			R.layout.group, null);
			TextView tv_group = (TextView) groupLL.findViewById(R.id.tv_group);
			tv_group.setText(dateList.get(groupPosition));
			return groupLL;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout childLL = (LinearLayout) layoutInflater.inflate(
        			R.layout.child, null);
			List<Note> list = noteMap.get(dateList.get(groupPosition));
			// Declared final so the anonymous click listener can use it.
			final Note note = list.get(childPosition);
			TextView tv_dateTime = (TextView) childLL.findViewById(R.id.tv_dateTime);
			TextView tv_address = (TextView) childLL.findViewById(R.id.tv_address);
			TextView tv_remarks = (TextView) childLL.findViewById(R.id.tv_remarks);
			tv_dateTime.setText(note.getDateTime());
			tv_address.setText(note.getAddress());
			tv_remarks.setText(note.getRemarks());
			// A tap on the row opens WorkNote with the note's phone and address as extras.
			childLL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, WorkNote.class);
					i.putExtra("phone", note.getUserPhone());
					i.putExtra("address", note.getAddress());
					context.startActivity(i);
				}
			});
			return childLL;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			// Position-based ids are not stable across reloads.
			return false;
		}
	};
}
