/*
 * Shows four tappable rows, each of which opens another screen. Taps from all rows go to
 * onClickEvent, which picks the target by view id. Three rows open CallTabAcy with an integer
 * "module" extra, and the fourth opens CustomerCallAcy with no extras. onResume and onPause report
 * the screen's visible time to the Umeng analytics agent.
 */
package com.calvilix.express.acy_calllist;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.eltaria.CallTabAcy;
import com.eltaria.CustomerCallAcy;
import com.calvilix.express.BaseActivity;
import com.calvilix.express.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 描述：通讯录
 */
public class MailListAcy extends BaseActivity {
    private RelativeLayout rl_CallList;
    private View rl_Customer_CallList;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.fragment_calllist);
        setTitle(" 通 讯 录 ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This call is paired with MobclickAgent.onPause so that each visible stretch of this
        // screen is measured as one session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    protected void findViewById() {
        rl_CallList = (RelativeLayout) findViewById(R.id.rl_CallList);
        rl_Customer_CallList = findViewById(R.id.rl_Customer_CallList);
        View rl_goodFriend = findViewById(R.id.rl_goodFriend);
        // Three of the four rows get this activity as their click handler here. rl_CallList is
        // wired in setListener instead, so both methods must run for all four rows to respond.
        rl_goodFriend.setOnClickListener(this);
        View rl_myself_CallList = findViewById(R.id.rl_myself_CallList);
        rl_myself_CallList.setOnClickListener(this);
        rl_Customer_CallList.setOnClickListener(this);
    }

    @Override
    protected void setListener() {
        // This depends on rl_CallList having been assigned in findViewById. If setListener ran
        // first, this line would throw a NullPointerException.
        rl_CallList.setOnClickListener(this);


    }

    @Override
    protected void processLogic() {


    }

    @Override
    protected void onClickEvent(View view) {
        // The same CallTabAcy screen serves three rows, and the "module" extra tells it which row
        // was tapped: rl_myself_CallList sends 1, rl_CallList sends 2 and rl_goodFriend sends 3.
        switch (view.getId()) {
            case R.id.rl_CallList:
                Intent callIntent = new Intent(this, CallTabAcy.class);
                callIntent.putExtra("module", 2);
                startActivity(callIntent);
                break;
            case R.id.rl_Customer_CallList:
                callIntent = new Intent(this, CustomerCallAcy.class);
                startActivity(callIntent);
                break;
            case R.id.rl_myself_CallList:
                callIntent = new Intent(this, CallTabAcy.class);
                callIntent.putExtra("module", 1);
                startActivity(callIntent);
                break;
            case R.id.rl_goodFriend:
                callIntent = new Intent(this, CallTabAcy.class);
                callIntent.putExtra("module", 3);
                startActivity(callIntent);
                break;
            default:

                break;
        }
    }


}
