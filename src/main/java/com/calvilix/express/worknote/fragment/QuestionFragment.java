/*
 * Displays notes of one noteType in an expandable list, with dates as groups and each date's notes
 * as children. On every onResume, initData queries the distinct dates of that type and loads each
 * date's notes into noteMap. It then sets a new Myadapter, which builds its rows from dateList and
 * noteMap. db and elv_Note are set in onCreateView, so that must happen before onResume. Clicking
 * a note opens WorkNote with its phone and address.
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

public class QuestionFragment extends Fragment {
    /**
     * Dates in group order; group position i shows dateList.get(i).
     */
    private ArrayList<String> dateList = new ArrayList<String>();
    /**
     * Per-date note lists, keyed by the date strings in dateList.
     */
    private HashMap<String, List<Note>> noteMap = new HashMap<String, List<Note>>();
    private DbUtils db;
    private View view;
	private ExpandableListView elv_Note;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The false argument lets container set layout params without attaching; the fragment
    	// manager attaches the view.
    	view = inflater.inflate(R.layout.fragment_pickup, container,false);//注意此处的第三个参数
    	
    	//初始化
    	db = DbUtils.create(getActivity(), "Note_DB.db");
    	// Looks up elv_Note, which initData needs before it can set an adapter.
    	findView(view);
    	return view;
    }

    @Override
    public void onResume() {
    	// Reloads on each resume, so notes saved elsewhere appear when the user returns.
    	initData();//加载数据
        super.onResume();
    }

    /**
     * 加载数据
     */
    private void initData(){
    	// Emptied so dates are not appended twice across resumes; noteMap keys are overwritten by
    	// put.
    	dateList.clear();
    	// Uses the table name mapped from Note so this raw query matches what findAll reads.
    	String tabName = TableUtils.getTableName(Note.class);
		try {
			// DISTINCT gives one row per date; three notes on one day produce a single group.
			Cursor c = db.execQuery("select distinct date from "+tabName+" where noteType = '问题派件'");
			while(c.moveToNext()){
				String date = c.getString(0);
				dateList.add(date);
				// Per-date query with both date and type filters, so each group holds only this
				// type's notes.
				List<Note> noteList = db.findAll(
						Selector.from(Note.class).
						where("date", "=", date).
						and(WhereBuilder.b("noteType", "=", "问题派件")));
				// Stores the list only when the date has at least one matching note.
				if (noteList.size() > 0) {
					noteMap.put(date, noteList);//将日期为key，日记列表为value存入HashMap中
				}
			}
			c.close();
		} catch (DbException e) {
			e.printStackTrace();
		}
		// A new adapter, so the list reflects the rebuilt fields.
		elv_Note.setAdapter(new Myadapter());//在listView中加载所有的日记
		return;
    };
    
    /**
     * 初始化view 
     */
    private void findView(View v){
    	elv_Note = (ExpandableListView) v.findViewById(R.id.elv_Note);
    }

	/**
	 * Adapter that serves dates as groups and their notes as children, reading the enclosing
	 * fragment's dateList and noteMap.
	 */
	private class Myadapter extends BaseExpandableListAdapter{
		/**
		 * Activity captured at construction, used for inflating rows and starting WorkNote.
		 */
		private Context context = getActivity();

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Size of the note list stored for the date at this group position.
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
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated per call; convertView is not recycled.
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
			// Final so the click listener can read its phone and address.
			final Note note = list.get(childPosition);
			TextView tv_dateTime = (TextView) childLL.findViewById(R.id.tv_dateTime);
			TextView tv_address = (TextView) childLL.findViewById(R.id.tv_address);
			TextView tv_remarks = (TextView) childLL.findViewById(R.id.tv_remarks);
			tv_dateTime.setText(note.getDateTime());
			tv_address.setText(note.getAddress());
			tv_remarks.setText(note.getRemarks());
			// Opens WorkNote, passing the note's phone and address as extras.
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
		public boolean hasStableIds() {
			// Group and child ids are all zero here, so they are declared unstable.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	};
}
