/*
 * Shows the password menu: on each resume it reads the stored password and relabels the toggle as
 * "set" or "cancel", enabling the change entry only when a password exists. Either entry opens
 * PwdSettingActivity with a pwd_setting mode of 1 (toggle, plus the pwd_setting_turn flag) or 2
 * (change). Coming back here resumes the activity, which refreshes the labels from storage.
 */
package com.lordador.myhelper.modules.pwd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lordador.myhelper.R;
import com.lordador.myhelper.modules.base.BaseHomeActivity;
import com.lordador.myhelper.utils.StrUtil;
import com.lordador.myhelper.utils.sp.StatedPerference;

/**
 * @ClassName: PwdActivity
 */
public class PwdActivity extends BaseHomeActivity implements View.OnClickListener {
    private TextView tvTurn, tvChange;
    /**
     * True when no password is stored, so the toggle means "set"; it is passed on as
     * pwd_setting_turn.
     */
    private boolean bTurn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_pwd);
        initView();
    }

    /**
     * Runs from onResume, after onCreate's initView, so the clickable state set here overrides the
     * one setOnClickListener gave tvChange.
     */
    private void initData() {
        String lastPwd = StatedPerference.getPwdInfo();
        if (StrUtil.notEmptyOrNull(lastPwd)) {
            bTurn = false;
            tvTurn.setText("取消密码");
            tvChange.setClickable(true);
            tvChange.setTextColor(getResources().getColor(R.color.black));
        } else {
            bTurn = true;
            tvTurn.setText("设置密码");
            tvChange.setClickable(false);
            tvChange.setTextColor(getResources().getColor(R.color.gray));
        }
    }

    private void initView() {
        actionBar.setTitle("密码");
        tvTurn = (TextView) findViewById(R.id.tvTurn);
        tvChange = (TextView) findViewById(R.id.tvChange);
        tvTurn.setOnClickListener(this);
        tvChange.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, PwdSettingActivity.class);

        switch (v.getId()) {
            case R.id.tvTurn:
                intent.putExtra("pwd_setting_turn", bTurn);
                intent.putExtra("pwd_setting", 1);
                break;
            case R.id.tvChange:
                // No pwd_setting_turn extra is added here, so Bundle.getBoolean in the next screen
                // reads false.
                intent.putExtra("pwd_setting", 2);
                break;
            default:
                break;
        }
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
