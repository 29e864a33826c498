/*
 * Adapter over a list of Files. Each row shows the file name, then either the size or a folder
 * label, followed by the last-modified time. One position can be highlighted; setSelectedPosition
 * stores it and redraws all rows. Rows are recycled through a ViewHolder.
 */
package com.calvilix.express.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvilix.express.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the files in a local folder (SoundListAcy's recordings): the name, then the size and
 * the time it was last changed. The row set with setSelectedPosition is highlighted; -1 means
 * none.
 */
public class LocalFileAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<File> files;
	/**
	 * -1 matches no position, so no row starts highlighted.
	 */
	private int selectedPosition = -1;
	/**
	 * One formatter is reused for every row instead of being made per bind.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	public LocalFileAdapter(Context context, List<File> files) {
		this.mInflater = LayoutInflater.from(context);
		this.files = files;
	}

	public List<File> getFiles() {
		return files;
	}

	/**
	 * Does not call notifyDataSetChanged; the caller must, or the old rows stay.
	 */
	public void setFiles(List<File> files) {
		this.files = files;
	}

	/**
	 * notifyDataSetChanged rebinds every row, which moves the highlight.
	 */
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return files == null ? 0 : files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_local_file, null);
			holder = new ViewHolder();
			holder.tv_file_name = (TextView) convertView.findViewById(R.id.tv_file_name);
			holder.tv_file_info = (TextView) convertView.findViewById(R.id.tv_file_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		File file = files.get(position);
		holder.tv_file_name.setText(file.getName());
		// A directory's length says nothing useful, so it shows the folder label instead.
		if (file.isDirectory()) {
			holder.tv_file_info.setText("文件夹  " + format.format(new Date(file.lastModified())));
		} else {
			holder.tv_file_info.setText(formatSize(file.length()) + "  "
					+ format.format(new Date(file.lastModified())));
		}
		// The background is set in both cases, so a recycled row drops an old highlight.
		convertView.setBackgroundColor(position == selectedPosition ? Color.parseColor("#CCE4F7")
				: Color.WHITE);
		return convertView;
	}

	/**
	 * Under 1024 bytes shows raw bytes, under 1048576 shows KB, otherwise MB, each with one
	 * decimal; for example, 1023 gives "1023B", 1536 gives "1.5KB", and 1048576 gives "1.0MB".
	 */
	private String formatSize(long size) {
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			// Locale.CHINA fixes the dot as the decimal sign whatever the device locale.
			return String.format(Locale.CHINA, "%.1fKB", size / 1024f);
		}
		return String.format(Locale.CHINA, "%.1fMB", size / 1024f / 1024f);
	}

	class ViewHolder {
		TextView tv_file_name;
		TextView tv_file_info;
	}
}
