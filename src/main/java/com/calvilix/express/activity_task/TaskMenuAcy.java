/*
 * Task hub screen that shows row counts from four local xUtils databases and opens the matching
 * task lists. processLogic opens the four DbUtils handles, and each onResume runs showNumber,
 * which counts rows and posts the label and red-badge updates through a Handler. The new,
 * unfinished and finished rows open NewActivity with "currentpage" set to 0, 1 and 2, which are
 * the pages that read these same database files.
 */
package com.calvilix.express.activity_task;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.BaseActivity;
import com.calvilix.express.R;
import com.calvilix.express.bean.UserTask;
import com.calvilix.express.utils.CommonUtil;

public class TaskMenuAcy extends BaseActivity{
	/**
	 * new_task_rel and new_task below are both looked up from R.id.new_task, so they refer to the
	 * same view.
	 */
	private View new_task_rel,send_task,my_task,complete_task,uncomplete_task_rel,send_baoxiu;
	private TextView my_task_num,complete_task_num,new_task_num,uncomplete_task_num;
	private View red_my_task,red_complete_task,red_new_task,red_uncomplete_task,send_repairs;
	private View new_task;
	private DbUtils db_my,db_new,db_undone,db_done;
	/**
	 * Created with the activity, so it posts to the thread that constructed it, which for an
	 * activity is the main thread.
	 */
	private Handler handler=new Handler();
	private View rl_Customer_CallList;

	@Override
	protected void loadViewLayout() {
		this.setContentView(R.layout.fragment_task);
	}

	@Override
	protected void findViewById() {
		this.setTitle("任务");
		new_task_rel=this.findViewById(R.id.new_task);
		new_task_num=(TextView) this.findViewById(R.id.new_task_num);
		uncomplete_task_rel=this.findViewById(R.id.uncomplete_task);
		uncomplete_task_num=(TextView) this.findViewById(R.id.uncomplete_task_num);
		complete_task=this.findViewById(R.id.complete_task);
		complete_task_num=(TextView) this.findViewById(R.id.complete_task_num);
		send_task=this.findViewById(R.id.send_task);
		my_task=this.findViewById(R.id.my_task);
		my_task_num=(TextView) this.findViewById(R.id.my_task_num);
		send_repairs=this.findViewById(R.id.send_repairs);

		new_task=this.findViewById(R.id.new_task);
		red_new_task=(View) this.findViewById(R.id.red_new_task);
		red_my_task=(View) this.findViewById(R.id.red_my_task);
		red_complete_task=(View) this.findViewById(R.id.red_complete_task);
		red_uncomplete_task=(View) this.findViewById(R.id.red_uncomplete_task);		
	}

	@Override
	protected void setListener() {
		new_task.setOnClickListener(this);
		uncomplete_task_rel.setOnClickListener(this);
		complete_task.setOnClickListener(this);	
		send_task.setOnClickListener(this);
		my_task.setOnClickListener(this);
		send_repairs.setOnClickListener(this);		
	}

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.send_task:
			Intent intent1 = new Intent(this,SendActivity.class);
			this.startActivity(intent1);
			break;
		case R.id.send_repairs:
			// Only shows an information dialog; no screen is opened.
			CommonUtil.showInfoDialog(this,"您的站点尚未激活鹰眼溯源系统，如需激活请联系: 王经理， 电话:13800000000。关于鹰眼溯源系统，详情可登录 http://203.0.113.10:8080/video/index.html ");
			break;
		case R.id.my_task:
			Intent intent2 = new Intent(this,MySendActivity.class);
			// The "issendtask" extra is passed as true to MySendActivity.
			intent2.putExtra("issendtask", true);
			this.startActivity(intent2);
			break;
		case R.id.new_task:
			Intent intent = new Intent(this,NewActivity.class);
			// These page numbers must match the cases in NewActivity.processLogic: 0 is new, 1 is
			// unfinished and 2 is finished.
			intent.putExtra("currentpage",0);	
			startActivity(intent);
			break;
		case R.id.uncomplete_task:
			Intent intent3 = new Intent(this,NewActivity.class);
			intent3.putExtra("currentpage",1);	
			startActivity(intent3);
			break;
		case R.id.complete_task:
			Intent intent4 = new Intent(this,NewActivity.class);
			intent4.putExtra("currentpage",2);	
			startActivity(intent4);
			break;
		default:
			break;
		}

	}

	@Override
	protected void processLogic() {
		// showNumber relies on these four handles having been created first.
		db_my = DbUtils.create(this, "SEND_TASK_FOR_ME_DB.db");		
		db_new = DbUtils.create(this, "NEW_TASK_DB.db");
		db_undone = DbUtils.create(this, "UNDONE_TASK_DB.db");
		db_done = DbUtils.create(this, "DONE_TASK_DB.db");

	}

	@Override
	protected void onResume() {
		// The counts are refreshed each time the screen resumes, so changes made in NewActivity
		// show up on return.
		showNumber();
		super.onResume();
	}

	private void showNumber() {
		try{
			// The "my task" number counts only rows whose isNew column is true, and its badge
			// shows only when that count is above zero.
			final long count=db_my.count(Selector.from(UserTask.class).where("isNew","=",true));
			handler.post(new Runnable() {
				@Override 
				public void run() {
					my_task_num.setText(count+"");
					if (count==0) {
						red_my_task.setVisibility(View.INVISIBLE);
					}else {
						red_my_task.setVisibility(View.VISIBLE);
					}
				}
			});
		}catch(DbException e){
			e.printStackTrace();
			handler.post(new Runnable() {
				@Override
				public void run() {
					red_my_task.setVisibility(View.INVISIBLE);
					my_task_num.setText("0");				
				}
			});
		}
		try{
			// The label shows the total number of rows, while the badge depends only on rows whose
			// state is 0. For example, 5 rows with 2 at state 0 show "5" with a badge; 5 rows with
			// none at state 0 show "5" with no badge.
			final long count=db_new.count(UserTask.class);
			final long newcount=db_new.count(Selector.from(UserTask.class).where("state","=",0));
			handler.post(new Runnable() {
				@Override
				public void run() {
					new_task_num.setText(count+"");
					if (newcount == 0) {
						red_new_task.setVisibility(View.INVISIBLE);
					}else {
						red_new_task.setVisibility(View.VISIBLE);
					}
				}
			});
		}catch(DbException e){
			e.printStackTrace();
			handler.post(new Runnable() {
				@Override
				public void run() {
					red_new_task.setVisibility(View.INVISIBLE);
					new_task_num.setText("0");
				}
			});
		}
		try{
			// The unfinished and finished counts never make their badges visible; the badge is
			// only hidden when counting fails.
			final long count=db_undone.count(UserTask.class);
			handler.post(new Runnable() {
				@Override
				public void run() {
					uncomplete_task_num.setText(count+"");
				}
			});
		}catch(DbException e){
			e.printStackTrace();
			handler.post(new Runnable() {
				@Override
				public void run() {
					red_uncomplete_task.setVisibility(View.INVISIBLE);
					uncomplete_task_num.setText("0");
				}
			});
		}
		try{
			final long count=db_done.count(UserTask.class);
			handler.post(new Runnable() {
				@Override
				public void run() {
					complete_task_num.setText(count+"");
				}
			});
		}catch(DbException e){
			// On any DbException the label falls back to "0" and the badge is hidden.
			handler.post(new Runnable() {
				@Override
				public void run() {
					red_complete_task.setVisibility(View.INVISIBLE);
					complete_task_num.setText("0");
				}
			});
			e.printStackTrace();
		}
	}
}
