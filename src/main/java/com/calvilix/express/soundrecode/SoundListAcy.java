/*
 * Lists the files in a recordings folder and opens the one the user taps. processLogic picks the
 * folder, using MyApplication.recorderPath when it is set and otherwise a fixed folder under
 * external storage. searchViewData then fills the list from FileUtil. A tap stores the selected
 * position on the adapter and passes that file to FileUtil.openFile.
 */
package com.calvilix.express.soundrecode;

import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.calvilix.express.BaseActivity;
import com.calvilix.express.MyApplication;
import com.calvilix.express.R;
import com.calvilix.express.adapter.LocalFileAdapter;
import com.calvilix.express.utils.FileUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

public class SoundListAcy extends BaseActivity{
	private ListView lV_File_drawer;
	/**
	 * Created only when a search finds at least one file, and stays null until then.
	 */
	private LocalFileAdapter adapter;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.acy_sound_list);
		setTitle("录音列表");
	}

	@Override
	protected void findViewById() {
		lV_File_drawer = (ListView) findViewById(R.id.local_File_drawer);
		lV_File_drawer.setOnItemClickListener(new DrawerItemClickListener());
	}

	@Override
	protected void setListener() {
		
	}

	@Override
	protected void onClickEvent(View v) {
		
	}

	@Override
	protected void processLogic() {
		if (MyApplication.recorderPath==null) {
			searchViewData(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/便签录音/");		
		}else{
			searchViewData(MyApplication.recorderPath);
		}
		
	}
	
	private class DrawerItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			adapter.setSelectedPosition(position);
			selectItem(position);
		}
	}
	
	/**
	 * Each non-empty listing gets a fresh adapter with no row selected (-1). An empty listing
	 * keeps the previous adapter and only shows a toast.
	 */
	public void searchViewData(String filePath) {
		
		List<File> fileList = FileUtil.getFileListByPath(filePath);
		if(fileList.size()>0){
			adapter = new LocalFileAdapter(this, fileList);
			lV_File_drawer.setAdapter(adapter);
			adapter.setFiles(fileList);
			adapter.setSelectedPosition(-1);
			adapter.notifyDataSetChanged();
		}else{
			Toast.makeText(this, "没有录音文件！", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void selectItem(int position) {
		String name = adapter.getFiles().get(position).getName();
		// only plain files are opened, directories are ignored
		if (!adapter.getFiles().get(position).isDirectory()
				&& adapter.getFiles().get(position).isFile()) {
			FileUtil.openFile(this, name, adapter.getFiles().get(position));
		}
		
	}
	//友盟统计
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause, so the Umeng analytics session covers only the time
		// this screen is in front.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
