/*
 * Shows a notification menu screen with a count label and a red dot per category, and opens a
 * different screen for each tapped row. Three local xUtils databases are opened in processLogic,
 * and every onResume counts UserTask rows in them. The counts are then posted to a main-thread
 * Handler that sets the labels and dots. processLogic must run before the first onResume, because
 * showNumber reads the database fields it assigns.
 */
package com.calvilix.express.acy_mess;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.BaseActivity;
import com.calvilix.express.R;
import com.calvilix.express.activity_task.NewActivity;
import com.calvilix.express.bean.UserTask;
import com.calvilix.express.utils.LogUtil;

public class MessageMenuAcy extends BaseActivity {
    /**
     * Count labels, filled only by the runnables that showNumber posts.
     */
    private TextView complete_notitation_num, uncomplete_notitation_num,
            new_notitation_num, my_notitation_num;
    /**
     * The red_ views are dot indicators switched between VISIBLE and INVISIBLE, so hiding one
     * keeps its layout space and the row does not shift.
     */
    private View complete_notitation, uncomplete_notitation, new_notitation,
            send_notitation, my_notitation, red_my_notitation,
            red_new_notitation, red_uncomplete_notitation;
    /**
     * Created during construction on the main thread, so it is bound to the main looper and posted
     * runnables run on the UI thread after the current callback returns.
     */
    private Handler handler = new Handler();
    /**
     * These stay null until processLogic assigns them, and showNumber dereferences all three
     * without a null check.
     */
    private DbUtils db_my, db_undone, db_done;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.fragment_notitation);
    }

    @Override
    protected void findViewById() {
        setTitle("通知");
        new_notitation = findViewById(R.id.new_notitation);
        new_notitation_num = (TextView) findViewById(R.id.new_notitation_num);
        uncomplete_notitation = findViewById(R.id.uncomplete_notitation);
        uncomplete_notitation_num = (TextView) findViewById(R.id.uncomplete_notitation_num);
        complete_notitation = findViewById(R.id.complete_notitation);
        complete_notitation_num = (TextView) findViewById(R.id.complete_notitation_num);
        send_notitation = findViewById(R.id.send_notitation);
        my_notitation = findViewById(R.id.my_notitation);
        my_notitation_num = (TextView) findViewById(R.id.my_notitation_num);
        red_my_notitation = findViewById(R.id.red_my_notitation);
        red_new_notitation = findViewById(R.id.red_new_notitation);
        red_uncomplete_notitation = findViewById(R.id.red_uncomplete_notitation);
    }

    @Override
    protected void setListener() {
        new_notitation.setOnClickListener(this);
        uncomplete_notitation.setOnClickListener(this);
        complete_notitation.setOnClickListener(this);
        send_notitation.setOnClickListener(this);
        my_notitation.setOnClickListener(this);
    }

    /**
     * The uncomplete and complete rows share one branch, so both open NewActivity with the same
     * extra.
     */
    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.new_notitation:
                Intent intent = new Intent(MessageMenuAcy.this, NewActivity.class);
                // The integer passed under "currentpage" is the only difference between this
                // branch and the uncomplete/complete branch, which passes 4.
                intent.putExtra("currentpage", 3);
                startActivity(intent);
                LogUtil.i("TaskFragment", "onClick     new_notitation");
                break;
            case R.id.uncomplete_notitation:
            case R.id.complete_notitation:
                Intent intent2 = new Intent(MessageMenuAcy.this, NewActivity.class);
                intent2.putExtra("currentpage", 4);
                startActivity(intent2);
                break;
            case R.id.send_notitation:
                Intent intent3 = new Intent(MessageMenuAcy.this, NotitationSendActivity.class);
                startActivity(intent3);
                break;
            case R.id.my_notitation:
                Intent intent4 = new Intent(MessageMenuAcy.this, MyNotiySendActivity.class);
                // MyNotiySendActivity receives issendtask=false from this menu.
                intent4.putExtra("issendtask", false);
                startActivity(intent4);
                break;
            default:
                break;
        }
    }

    @Override
    protected void processLogic() {
        // DbUtils.create opens the named SQLite file in the app's database directory and creates
        // it if it does not yet exist.
        db_my = DbUtils.create(this, "SEND_NOTITATION_FOR_ME_DB.db");
        db_undone = DbUtils.create(this, "NEW_NOTITATION_DB.db");
        db_done = DbUtils.create(this, "DONE_NOTITATION_DB.db");
    }

    @Override
    protected void onResume() {
        // Runs on every return to the foreground, so counts changed on a screen opened from this
        // menu appear when the user comes back.
        showNumber();
        super.onResume();
    }

    /**
     * Three separate try blocks let a DbException in one database reset only that section to "0"
     * with its dot hidden, while the other sections still update.
     */
    private void showNumber() {
        try {
            // Only rows whose isNew column is true are counted. For example, two such rows give
            // the label "2" and a visible dot, and none give "0" with the dot hidden.
            final long count = this.db_my.count(Selector
                    .from(UserTask.class).where("isNew", "=", true));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    my_notitation_num.setText(count + "");
                    if (count == 0) {
                        red_my_notitation.setVisibility(View.INVISIBLE);
                    } else {
                        red_my_notitation.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (DbException e1) {
            e1.printStackTrace();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    red_my_notitation.setVisibility(View.INVISIBLE);
                    my_notitation_num.setText("0");
                }
            });
        }

        try {
            // The label shows every row in the database, but the dot depends only on rows with
            // state 0. For example, 5 rows with none at state 0 show "5" with no dot.
            final long count = this.db_undone.count(UserTask.class);
            final long newCount = this.db_undone.count(Selector.from(UserTask.class)
                    .where("state", "=", 0));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    new_notitation_num.setText(count + "");
                    if (newCount == 0) {
                        red_new_notitation.setVisibility(View.INVISIBLE);
                    } else {
                        red_new_notitation.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (DbException e1) {
            e1.printStackTrace();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    red_new_notitation.setVisibility(View.INVISIBLE);
                    new_notitation_num.setText("0");
                }
            });
        }

        try {
            final long count = this.db_done.count(UserTask.class);
            // Both labels below receive the total row count of db_done, while the dot follows only
            // rows whose state is 0.
            final long uncount = this.db_done.count(Selector.from(UserTask.class)
                    .where("state", "=", 0));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    complete_notitation_num.setText(count + "");
                    uncomplete_notitation_num.setText(count + "");
                    if (uncount == 0) {
                        red_uncomplete_notitation.setVisibility(View.INVISIBLE);
                    } else {
                        red_uncomplete_notitation.setVisibility(View.VISIBLE);
                    }
                }
            });

        } catch (DbException e) {
            // The UI reset is posted before the stack trace is printed, so the labels fall back to
            // "0" the same way as in the other two sections.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    complete_notitation_num.setText("0");
                    uncomplete_notitation_num.setText("0");
                    red_uncomplete_notitation.setVisibility(View.INVISIBLE);
                }
            });
            e.printStackTrace();
        }

    }
}
