/*
 * Runs a four-digit keypad whose confirm key acts by the pwd_setting mode from the launching
 * Intent. Mode 1 sets a password, entered twice, or, with pwd_setting_turn false, clears the
 * stored one after checking it. Mode 2 checks the stored password and then turns itself into a
 * mode 1 set-up, and mode 3 checks it and opens SplashActivity. Digits collect in pwdInt, onClick
 * changes that list, and selDo redraws the four lock icons from its size. The stored value lives
 * in StatedPerference as the digits joined into a string.
 */
package com.lordador.myhelper.modules.pwd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lordador.myhelper.R;
import com.lordador.myhelper.modules.base.BaseActivity;
import com.lordador.myhelper.modules.other.SplashActivity;
import com.lordador.myhelper.utils.StrUtil;
import com.lordador.myhelper.utils.ViewUtils;
import com.lordador.myhelper.utils.sp.StatedPerference;

import java.util.ArrayList;

public class PwdSettingActivity extends BaseActivity implements View.OnClickListener {
    private Activity ctx;
    private TextView tvPwd;
    private ImageView ivPwd_1, ivPwd_2, ivPwd_3, ivPwd_4;
    /**
     * True to set a new password, false to clear the existing one; it is read only in mode 1.
     */
    private boolean bTurn = true;
    /**
     * Entered digits, at most four, because onClick refuses digit keys once four are held.
     */
    private ArrayList<Integer> pwdInt;
    /**
     * First entry while setting a password; a non-empty value means the next confirm is the repeat
     * entry.
     */
    private String pwd1;
    /**
     * 1 is set or clear, 2 is change, 3 is the unlock check; mode 2 rewrites this to 1 once the
     * old password matches.
     */
    private int opKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_passcode_keyboard);
        ctx = this;
        initView();
        initData();
    }

    private void initData() {
        // The launching Intent must carry extras; PwdActivity's onClick always adds pwd_setting.
        opKey = getIntent().getExtras().getInt("pwd_setting");
        bTurn = getIntent().getExtras().getBoolean("pwd_setting_turn");
        pwdInt = new ArrayList<>();
    }

    private void initView() {
        tvPwd = (TextView) findViewById(R.id.tvPwd);
        ivPwd_1 = (ImageView) findViewById(R.id.ivPwd_1);
        ivPwd_2 = (ImageView) findViewById(R.id.ivPwd_2);
        ivPwd_3 = (ImageView) findViewById(R.id.ivPwd_3);
        ivPwd_4 = (ImageView) findViewById(R.id.ivPwd_4);
        ViewUtils.bindClickListenerOnViews(ctx, this, R.id.button0, R.id.button1, R.id.button2,
                R.id.button3, R.id.button4, R.id.button5, R.id.button6, R.id.button7, R.id.button8,
                R.id.button9, R.id.btnDel, R.id.btnSure);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Delete runs before the size check, so with four digits held it drops to three and the
        // flow below continues, letting the last digit be entered again.
        if ((v.getId() == R.id.btnDel) && (pwdInt.size() > 0))
            pwdInt.remove(pwdInt.size() - 1);

        // Only a full four-digit entry is acted on; confirm with fewer digits falls through to the
        // digit switch, matches nothing there and just redraws.
        if (pwdInt.size() == 4) {
            switch (v.getId()) {
                case R.id.btnSure:
                    // Joins the digits in order, e.g. 1,0,3,7 becomes "1037", which is the form
                    // compared with and written to StatedPerference.
                    StringBuffer sbPwd = new StringBuffer();
                    for (int i = 0; i < pwdInt.size(); i++) {
                        sbPwd.append(pwdInt.get(i));
                    }
                    switch (opKey) {
                        case 1:
                            // First pass: remember the entry, clear the keypad and ask for the
                            // repeat.
                            if (bTurn && StrUtil.isEmptyOrNull(pwd1)) {
                                tvPwd.setText("再输一次");
                                pwd1 = sbPwd.toString();
                                pwdInt.clear();
                                selDo();
                            } else if (bTurn && StrUtil.notEmptyOrNull(pwd1)) {
                                // On a mismatch the four digits stay held, so the user must delete
                                // before typing again.
                                if (pwd1.equals(sbPwd.toString())) {
                                    tvPwd.setText("密码设置成功~");
                                    StatedPerference.setPwdInfo(pwd1.toString());
                                    finish();
                                } else {
                                    tvPwd.setText("两次输入密码不一致~");
                                }
                            } else if (!bTurn) {
                                if (StatedPerference.getPwdInfo().equals(sbPwd.toString())) {
                                    tvPwd.setText("密码取消成功!");
                                    StatedPerference.setPwdInfo("");
                                    finish();
                                } else {
                                    tvPwd.setText("原始密码不正确~");
                                }
                            }
                            break;
                        // After the old password matches, the stored one is cleared and the screen
                        // becomes a mode 1 set-up with pwd1 still empty, so the next two entries
                        // set the new password.
                        case 2:
                            if (StatedPerference.getPwdInfo().equals(sbPwd.toString())) {
                                tvPwd.setText("重设密码");
                                pwdInt.clear();
                                selDo();
                                StatedPerference.setPwdInfo("");
                                opKey = 1;
                                bTurn = true;
                            } else {
                                tvPwd.setText("原始密码不正确~");
                            }
                            break;
                        case 3:
                            if (StatedPerference.getPwdInfo().equals(sbPwd.toString())) {
                                Intent intent = new Intent(PwdSettingActivity.this, SplashActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                tvPwd.setText("密码不正确~");
                            }
                            break;
                        default:
                            break;
                    }
                    // Leaves the outer switch; the digit switch below ignores btnSure, and selDo
                    // then redraws for the current size, e.g. all unlocked after a clear.
                    break;
                default:
                    // four digits entered: ignore further digit keys
                    return;
            }
        }

        switch (v.getId()) {
            case R.id.button0:
                pwdInt.add(0);
                break;
            case R.id.button1:
                pwdInt.add(1);
                break;
            case R.id.button2:
                pwdInt.add(2);
                break;
            case R.id.button3:
                pwdInt.add(3);
                break;
            case R.id.button4:
                pwdInt.add(4);
                break;
            case R.id.button5:
                pwdInt.add(5);
                break;
            case R.id.button6:
                pwdInt.add(6);
                break;
            case R.id.button7:
                pwdInt.add(7);
                break;
            case R.id.button8:
                pwdInt.add(8);
                break;
            case R.id.button9:
                pwdInt.add(9);
                break;
            default:
                break;
        }

        selDo();
    }

    /**
     * Fills the first n icons with the lock image and the rest with unlocked, where n is
     * pwdInt.size(); sizes outside 0 to 4 leave the icons unchanged.
     */
    private void selDo() {
        switch (pwdInt.size()) {
            case 1:
                ivPwd_1.setImageResource(R.drawable.lock);
                ivPwd_2.setImageResource(R.drawable.unlocked);
                ivPwd_3.setImageResource(R.drawable.unlocked);
                ivPwd_4.setImageResource(R.drawable.unlocked);
                break;
            case 2:
                ivPwd_1.setImageResource(R.drawable.lock);
                ivPwd_2.setImageResource(R.drawable.lock);
                ivPwd_3.setImageResource(R.drawable.unlocked);
                ivPwd_4.setImageResource(R.drawable.unlocked);
                break;
            case 3:
                ivPwd_1.setImageResource(R.drawable.lock);
                ivPwd_2.setImageResource(R.drawable.lock);
                ivPwd_3.setImageResource(R.drawable.lock);
                ivPwd_4.setImageResource(R.drawable.unlocked);
                break;
            case 4:
                ivPwd_1.setImageResource(R.drawable.lock);
                ivPwd_2.setImageResource(R.drawable.lock);
                ivPwd_3.setImageResource(R.drawable.lock);
                ivPwd_4.setImageResource(R.drawable.lock);
                break;
            case 0:
                ivPwd_1.setImageResource(R.drawable.unlocked);
                ivPwd_2.setImageResource(R.drawable.unlocked);
                ivPwd_3.setImageResource(R.drawable.unlocked);
                ivPwd_4.setImageResource(R.drawable.unlocked);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
