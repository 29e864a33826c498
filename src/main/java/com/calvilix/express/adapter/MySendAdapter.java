/*
 * Groups user tasks into three sticky-header sections by the date part of their publish time:
 * today, yesterday and everything earlier. The constructor runs getSectionIndices, which reorders
 * the tasks into sortList and counts each group. getHeaderId and getHeaderView then classify each
 * row again by comparing its date with the stored today and lastDay strings, so the row order and
 * the header ids agree. In delete mode each row shows a check box, and its state is kept in
 * deleteList, which callers read once the user has picked rows.
 */
package com.calvilix.express.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.calvilix.express.R;
import com.calvilix.express.bean.UserTask;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

	/**
	 * 我的任务Adapter
	 */
	public class MySendAdapter extends BaseAdapter implements
			StickyListHeadersAdapter, SectionIndexer {

		private Context mContext;
		/**
		 * One entry per task holding that task's position, because getSectionIndices fills it with
		 * 0, 1, 2 and so on.
		 */
		private int[] mSectionIndices;
		/**
		 * Built from mSectionIndices, so it has one slot per task, and only the first three slots
		 * get a label.
		 */
		private String[] mSectionLetters;
		private LayoutInflater mInflater;
		/**
		 * Rows in display order: today's tasks, then yesterday's, then the rest in their incoming
		 * order.
		 */
		private ArrayList<UserTask> sortList;
		/**
		 * Tasks whose check box is ticked; contains and remove match them through UserTask.equals.
		 */
		private ArrayList<UserTask> deleteList = new ArrayList<UserTask>();
		/**
		 * Current date as yyyy-MM-dd, taken when the rows were last grouped and not when a row is
		 * drawn.
		 */
		private String today;
		private String lastDay;
		/**
		 * Group sizes shown as counts in the section headers.
		 */
		private int sizeToday;
		private int sizeLast;
		private int sizeOther;
		private boolean isDelete = false;
		/**
		 * Adapter-wide switch; a row's NEW icon shows only when both this and the task's own flag
		 * are true.
		 */
		private Boolean isNew = false;

		public MySendAdapter() {
		}

		/**
		 * The list passed in is regrouped into a new sortList and is itself emptied of today's and
		 * yesterday's tasks, so afterwards it holds only the earlier ones.
		 */
		public MySendAdapter(Context context, List<UserTask> ss,
				boolean isNew) {
			this.isNew = isNew;
			mContext = context;
			mInflater = LayoutInflater.from(context);
			mSectionIndices = getSectionIndices(ss);
			// Must run after mSectionIndices is set, since the labels are derived from it.
			mSectionLetters = getSectionLetters();
		}

		public ArrayList<UserTask> getSortList() {
			return sortList;
		}

		public ArrayList<UserTask> getDeleteList() {
			return deleteList;
		}

		public void setDeleteList(ArrayList<UserTask> deleteList) {
			this.deleteList = deleteList;
		}

		public void setSortList(ArrayList<UserTask> sortList) {
			this.sortList = sortList;
		}

		public boolean isDelete() {
			return isDelete;
		}

		public void setDelete(boolean isDelete) {
			// Leaving delete mode regroups the current rows against the present date, which
			// refreshes today, lastDay, the group counts and sortList; mSectionIndices and
			// mSectionLetters are left as they were.
			if (!isDelete) {
				getSectionIndices(sortList);
			}
			this.isDelete = isDelete;
		}

		/**
		 * Publish times must start with a ten-character yyyy-MM-dd date, because the first ten
		 * characters are compared as strings.
		 */
		private int[] getSectionIndices(List<UserTask> tasks) {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			today = formatter.format(curDate).substring(0, 10);
			sortList = new ArrayList<UserTask>();
			ArrayList<String> array = new ArrayList<String>();

			for (int i = 0, size = tasks.size(); i < size; i++) {
				UserTask task = tasks.get(i);
				String time = task.getPublishTime();
				if (today.equals(time.substring(0, 10))) {
					array.add(today);
					sortList.add(task);
					// Removing the match shifts later tasks down one place, so i and size step
					// back and the task that moved into slot i is still visited.
					tasks.remove(task);
					i--;
					size--;
				}
			}

			sizeToday = sortList.size();
			lastDay = getLastDay(today);
			for (int i = 0, size = tasks.size(); i < size; i++) {
				UserTask task = tasks.get(i);
				String time = task.getPublishTime();
				if (lastDay.equals(time.substring(0, 10))) {
					array.add(lastDay);
					sortList.add(task);
					tasks.remove(task);
					i--;
					size--;
				}
			}

			// Yesterday's count is what the second pass added on top of today's.
			sizeLast = sortList.size() - sizeToday;
			int size = tasks.size();
			sizeOther = size;
			for (int i = 0; i < size; i++) {
				sortList.add(tasks.get(i));
				array.add("other");
			}
			// array gets one entry per task, so the indices are simply 0 to n-1; for five tasks
			// the result is {0, 1, 2, 3, 4}.
			int[] sectionIndices = new int[array.size()];
			for (int i = 0; i < array.size(); i++) {
				sectionIndices[i] = i;
			}
			return sectionIndices;
		}

		/**
		 * Only indices 0, 1 and 2 get a label (today, yesterday, earlier); with five tasks the
		 * result is those three labels followed by two nulls, and with fewer than three tasks the
		 * array is that much shorter.
		 */
		private String[] getSectionLetters() {
			String[] letters = new String[mSectionIndices.length];
			for (int i = 0; i < mSectionIndices.length; i++) {
				if (mSectionIndices[i] == 0) {
					letters[i] = "今天";
				} else if (mSectionIndices[i] == 1) {
					letters[i] = "昨天";
				} else if (mSectionIndices[i] == 2) {
					letters[i] = "更早";
				}
			}
			return letters;
		}

		@Override
		public int getCount() {
			return sortList.size();
		}

		@Override
		public Object getItem(int position) {
			return sortList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.sticky_list_item_layout, parent, false);
				holder.item_task_state_text = (TextView) convertView
						.findViewById(R.id.item_task_state_text);
				holder.item_task_left_img = (ImageView) convertView
						.findViewById(R.id.item_task_left_img);
				holder.item_task_title_text = (TextView) convertView
						.findViewById(R.id.item_task_title_text);
				holder.item_task_right_img = (ImageView) convertView
						.findViewById(R.id.item_task_right_img);
				holder.item_task_right_check = (CheckBox) convertView
						.findViewById(R.id.item_task_right_check);
				holder.item_task_new = (ImageView) convertView
						.findViewById(R.id.item_task_new);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final UserTask userTask = sortList.get(position);
			int state = userTask.getState();
			if (userTask.isNew() && isNew) { // 判断是否设置加载NEW图标
				holder.item_task_new.setVisibility(View.VISIBLE);
			} else {
				holder.item_task_new.setVisibility(View.INVISIBLE);
			}

			// State 0 shows the unfinished text and icon; every other value counts as finished.
			if (state == 0) {
				holder.item_task_state_text.setText("未完成");
				holder.item_task_left_img.setImageBitmap(BitmapFactory
						.decodeResource(mContext.getResources(),
								R.drawable.unfinished));
			} else {
				holder.item_task_state_text.setText("已完成");
				holder.item_task_left_img.setImageBitmap(BitmapFactory
						.decodeResource(mContext.getResources(),
								R.drawable.done));
			}

			// 多选删除
			// 根据数据来选中
			holder.item_task_right_check
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean isChecked) {
							if (isChecked) {
								if (!deleteList.contains(userTask)) {
									deleteList.add(userTask);
								}
							} else {
								deleteList.remove(userTask);
							}
						}
					});
			// The listener for this row's task is attached before setChecked, so the call fires it
			// and not the previous row's listener; because the checked value is read from
			// deleteList, the add or remove it triggers leaves deleteList unchanged.
			if (isDelete) { // 可以选择
				holder.item_task_right_check.setVisibility(View.VISIBLE);
				holder.item_task_right_img.setVisibility(View.INVISIBLE);
				if(deleteList.contains(userTask)){
					holder.item_task_right_check.setChecked(true);
				}else{
					holder.item_task_right_check.setChecked(false);
				}
			} else { // 不可以选择
				holder.item_task_right_check.setVisibility(View.INVISIBLE);
				holder.item_task_right_img.setVisibility(View.VISIBLE);
			}
			holder.item_task_title_text.setText(userTask.getTaskTitle());

			return convertView;
		}

		@Override
		public View getHeaderView(int position, View convertView,
				ViewGroup parent) {
			HeaderViewHolder holder;
			if (convertView == null) {
				holder = new HeaderViewHolder();
				convertView = mInflater.inflate(R.layout.sticky_header, parent,
						false);
				holder.text = (TextView) convertView.findViewById(R.id.text1);
				holder.textNum = (TextView) convertView
						.findViewById(R.id.text2);
				convertView.setTag(holder);
			} else {
				holder = (HeaderViewHolder) convertView.getTag();
			}

			// The label and count come from the date of the row the header is asked for, using the
			// group sizes from the last regrouping.
			UserTask userTask = sortList.get(position);
			if (today.equals(userTask.getPublishTime().subSequence(0, 10))) {
				holder.text.setText("今天");
				holder.textNum.setText(sizeToday + "");
			} else if (lastDay.equals(userTask.getPublishTime().subSequence(0,
					10))) {
				holder.text.setText("昨天");
				holder.textNum.setText(sizeLast + "");
			} else {
				holder.text.setText("更早");
				holder.textNum.setText(sizeOther + "");
			}
			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			// Ids are 0 for today, 1 for yesterday and 2 for earlier; rows with equal ids share
			// one header, and the order of sortList keeps each group contiguous.
			UserTask userTask = sortList.get(position);
			if (today.equals(userTask.getPublishTime().subSequence(0, 10))) {
				return 0;
			} else if (lastDay.equals(userTask.getPublishTime().subSequence(0,
					10))) {
				return 1;
			}
			return 2;
		}

		@Override
		public int getPositionForSection(int section) {
			// Sections out of range are clamped to the first or last entry; with no entries (no
			// tasks, or after clear()) every section is at position 0.
			if (mSectionIndices.length == 0) {
				return 0;
			}
			if (section >= mSectionIndices.length) {
				section = mSectionIndices.length - 1;
			} else if (section < 0) {
				section = 0;
			}
			return mSectionIndices[section];

		}

		@Override
		public int getSectionForPosition(int position) {
			// With indices 0 to n-1, the first entry above position is position+1, so a valid
			// position maps to itself; position 2 of five rows returns 2, and any position past
			// the end returns n-1.
			for (int i = 0; i < mSectionIndices.length; i++) {
				if (position < mSectionIndices[i]) {
					return i - 1;
				}
			}
			return mSectionIndices.length - 1;
		}

		@Override
		public Object[] getSections() {
			return mSectionLetters;
		}

		/**
		 * Only the section indices are emptied; sortList keeps its rows, so getCount does not
		 * change.
		 */
		public void clear() {
			mSectionIndices = new int[0];
			notifyDataSetChanged();
		}

		/**
		 * The given yyyy-MM-dd date parses to midnight at its start; one second earlier is
		 * 23:59:59 of the previous day, so formatting that instant yields the previous date,
		 * across month and year ends as well.
		 */
		public String getLastDay(String newDate) {
			ParsePosition pos = new ParsePosition(0);
			SimpleDateFormat strtodate = new SimpleDateFormat("yyyy-MM-dd");
			Date date = strtodate.parse(newDate, pos);

			long newTime = date.getTime();// 获得传过来日期的毫秒级的日期
			long lastTime = newTime - 1000;// 换算成昨天的时间的毫秒级
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date curDate = new Date(lastTime);// 获得传过来日期的前一天的日期
			String lastDay = formatter.format(curDate);
			return lastDay;
		}

		class HeaderViewHolder {
			TextView text;
			TextView textNum;
		}

		/**
		 * Views of one task row, found once at inflation and kept in the row's tag.
		 */
		class ViewHolder {
			public TextView item_task_state_text;
			public ImageView item_task_left_img;
			public TextView item_task_title_text;
			public ImageView item_task_right_img;
			public CheckBox item_task_right_check;
			public ImageView item_task_new;
		}
	}
