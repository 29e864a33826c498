/*
 * Lists the exam types, each with its name, question count, time limit in minutes and a difficulty
 * rating. Tapping the start field opens ExamDetailAcy with that exam's id, name, count and time,
 * and the host activity gets the result under request code 55. Rows are reused through a
 * ViewHolder on the view tag.
 */
package com.calvilix.express.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calvilix.express.R;
import com.calvilix.express.acy_exam.ExamDetailAcy;
import com.calvilix.express.bean.ExamType;

import java.util.List;

/**
 * 考试类型
 *
 */
public class ExamTypeListAdapter extends BaseAdapter {
	private List<ExamType> types;

	private Activity activity;
	private LayoutInflater mInflater;

	class ViewHolder {
		TextView TV_exam_name, TV_exam_num, TV_exam_time;
		RatingBar ratingBar;
		EditText ET_start_exam;
	}

	public ExamTypeListAdapter(List<ExamType> examTypeList, Activity activity) {
		this.types = examTypeList;
		mInflater = LayoutInflater.from(activity);
		this.activity = activity;
	}

	public int getCount() {
		return types.size();
	}

	public Object getItem(int position) {
		return types.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// The first bind inflates and caches the views; later binds reuse them and reset every
		// field below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_exam, null);
			holder.TV_exam_name = (TextView) convertView
					.findViewById(R.id.TV_exam_name);
			holder.TV_exam_num = (TextView) convertView
					.findViewById(R.id.TV_exam_num);
			holder.TV_exam_time = (TextView) convertView
					.findViewById(R.id.TV_exam_time);
			holder.ET_start_exam = (EditText) convertView
					.findViewById(R.id.ET_start_exam);
			holder.ratingBar = (RatingBar) convertView
					.findViewById(R.id.ratingBar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ExamType examType = types.get(position);
		holder.TV_exam_name.setText(examType.getEXAM_TYPE_NAME());
		holder.TV_exam_num.setText(" 共" + examType.getEXAM_NUM() + "题");
		holder.TV_exam_time.setText(" 考核时间:" + examType.getEXAM_LIMIT_TIME()
				+ "分钟");
		// Difficulty arrives as a string and is parsed to a float. A null or non-numeric value
		// throws at this line.
		holder.ratingBar.setRating(Float
				.parseFloat(examType.getEXAM_DIFFICULTY()));
		//开始考核
		holder.ET_start_exam.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//跳转考核详情界面
				Intent i = new Intent(activity,ExamDetailAcy.class);
				// The extras repeat what the row shows. "examNum" is the formatted label and
				// "totalNum" is the raw count.
				i.putExtra("typeName", examType.getEXAM_TYPE_NAME());
				i.putExtra("typeId", examType.getEXAM_TYPE_ID());
				i.putExtra("examNum", " 共" + examType.getEXAM_NUM() + "题");
				i.putExtra("totalNum", examType.getEXAM_NUM());
				i.putExtra("totalTime",examType.getEXAM_LIMIT_TIME()
						);
				// The result comes back to the host activity's onActivityResult with request code
				// 55.
				activity.startActivityForResult(i, 55);
			}
		});

		return convertView;
	}

}
