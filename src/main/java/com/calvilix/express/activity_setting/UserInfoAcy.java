/*
 * Shows the fixed usage-notice layout titled 使用须知, which the help dialog in SettingAcy opens; the
 * remaining BaseActivity hooks are empty because the page has no interaction.
 */
package com.calvilix.express.activity_setting;

import android.view.View;

import com.calvilix.express.BaseActivity;
import com.calvilix.express.R;

public class UserInfoAcy  extends BaseActivity{

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_setting_use_info);
        setTitle("使用须知");
    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void onClickEvent(View view) {

    }
}
