/*
 * Shows the progress of a task, one row per receiver (UserBackMessage), with a status icon, a
 * reply line, the receiver's name, and the read and done times. The task flag picks the mode. In
 * mode 0 state 3 counts as done. In mode 1 state 1 counts as done, and the done time and reply
 * lines are hidden. Text fields whose value is null or the literal string "null" are shown blank.
 */
package com.calvilix.express.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvilix.express.R;
import com.calvilix.express.bean.UserBackMessage;
import com.calvilix.express.utils.LogUtil;

import java.util.List;

/**
 * 问题件-轨迹mytask适配器
 * 
 *
 */
public class DetailMySendAdapter extends BaseAdapter {

	/**
	 * Decoded once in the constructor and shared by every row, so scrolling does no bitmap
	 * decoding.
	 */
	private Bitmap unfinished, done;
	private LayoutInflater mInflater;
	private List<UserBackMessage> list;
	/**
	 * 0 or 1. It is fixed for the adapter's lifetime and changes both visibility and which state
	 * counts as done.
	 */
	private int task = 0;

	class ViewHolder { // 自定义控件集合
		ImageView state_ditail_img;
		TextView  task_backInfo;
		TextView receive_ditail_text;
		TextView read_ditail_text;
		TextView finish_ditail_text;
		
	}

	public DetailMySendAdapter(Context context, List<UserBackMessage> list,int task) {
		this.task = task;
		unfinished = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.unfinished);
		done = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.done);
		mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int pos) {
		return list == null ? 0 :list.get(pos);
	}

	public long getItemId(int pos) {
		return pos;
	}

	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are reused through convertView, with their child views cached in a ViewHolder on
		// the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.item_detail_for_mytask, parent,
					false);
			holder = new ViewHolder();
			holder.state_ditail_img = (ImageView) convertView
					.findViewById(R.id.state_ditail_img);
			holder.receive_ditail_text = (TextView) convertView
					.findViewById(R.id.receive_ditail_text);
			holder.read_ditail_text = (TextView) convertView
					.findViewById(R.id.read_ditail_text);
			holder.finish_ditail_text = (TextView) convertView
					.findViewById(R.id.finish_ditail_text);
			holder.task_backInfo = (TextView) convertView
					.findViewById(R.id.task_backInfo);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
			
		}
		// Only hides, never shows again. That is sufficient because task never changes, so every
		// reused row was built in the same mode.
		if (task == 1) {
			holder.finish_ditail_text.setVisibility(View.GONE);
			holder.task_backInfo.setVisibility(View.GONE);
		}
		if (list != null){
			UserBackMessage userBackMessage = list.get(pos);
			
			if (userBackMessage != null) {
				// 设置完成状态背景
				int state = userBackMessage.getReceiveState();
				// For example, state 3 in mode 0 or state 1 in mode 1 shows the done icon. State 3
				// in mode 1 shows unfinished.
				if (state == 3 && task == 0) {
					holder.state_ditail_img.setImageBitmap(done);
				} else if(state == 1 && task == 1){
					holder.state_ditail_img.setImageBitmap(done);
				}else{
					holder.state_ditail_img.setImageBitmap(unfinished);
				}
				//回复信息
				String returnContent = userBackMessage.getReturnContent();
				// Only the literal "null" string is caught here and leaves just the label.
				if("null".equals(returnContent)) {
					holder.task_backInfo.setText("回复信息：");
				} else {
					holder.task_backInfo.setText("回复信息：" + returnContent);
				}
				LogUtil.i(DetailMySendAdapter.class, "userBackMessage="+userBackMessage);
				
				// 业务人员姓名，阅读时间，完单时间
				String theUserName = userBackMessage.getReceiveName();
				String readTime = userBackMessage.getReadTime();
				String doneTime = userBackMessage.getDoneTime();
				// 空值处理

				if (theUserName != null && !"null".equals(theUserName)) {
					holder.receive_ditail_text.setText(theUserName);
				} else {

					holder.receive_ditail_text.setText("");
				}
				if (readTime != null && !"null".equals(readTime)) {
					holder.read_ditail_text.setText(readTime);
				} else {
					holder.read_ditail_text.setText("");
				}

				// In mode 1 this text is filled even though its view is hidden.
				if (doneTime != null && !"null".equals(doneTime)) {
					holder.finish_ditail_text.setText(doneTime);
				} else {
					holder.finish_ditail_text.setText("");
				}

			}
			
		
		}
			
		return convertView;
	}

}
