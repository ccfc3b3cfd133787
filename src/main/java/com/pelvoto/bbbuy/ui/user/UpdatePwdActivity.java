/*
 * Changes the signed-in user's password. The reset button's handler checks that the old password
 * is filled in and that the new one matches its confirmation, then double-MD5 hashes both. It
 * RSA-encrypts the stored user's ID with the key saved under "RSA_DATA" and posts all three
 * values, expecting an Integer. A result of 1 opens a dialog whose confirm clears the stored user
 * and sends the user back to LoginActivity; -1 reports a wrong old password, and any other value a
 * general error. A rightward drag on the settings_ll container closes the screen.
 */
package com.pelvoto.bbbuy.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvoto.bbbuy.R;
import com.pelvoto.bbbuy.utils.BaseActivity;
import com.pelvoto.bbbuy.utils.DataStore;
import com.pelvoto.bbbuy.utils.DeviceUtils;
import com.pelvoto.bbbuy.utils.RsaUtils;
import com.pelvoto.bbbuy.utils.callback.ResultCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 类说明：修改密码
 */
public class UpdatePwdActivity extends BaseActivity implements View.OnTouchListener {
    /**
     * downX holds the raw X of the last ACTION_DOWN and moveX the latest move position; their
     * difference decides whether onTouch closes the screen.
     */
    private float downX, moveX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd);
        TextView titleTextview = ((TextView) findViewById(R.id.common_title));
        titleTextview.setText("用户设置");
        findViewById(R.id.settings_ll).setOnTouchListener(this);

        // The fields are final locals so the anonymous click listener can read them.
        final EditText oldEditText = (EditText) findViewById(R.id.reset_old_pwd);
        final EditText newlEditText = (EditText) findViewById(R.id.reset_new_pwd);
        final EditText confirmlEditText = (EditText) findViewById(R.id.reset_pwd_confirm);

        findViewById(R.id.btn_reset_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldpwd = oldEditText.getEditableText().toString();
                String newPwd = newlEditText.getEditableText().toString();
                String confirmpwd = confirmlEditText.getEditableText().toString();

                if (TextUtils.isEmpty(oldpwd)) {
                    showToast("请输入您现在正使用的密码");
                    return;
                }
                // An empty new password is rejected even when the confirmation is also empty and
                // equal; a mismatch such as "abc" against "abd" shows the same message.
                if (TextUtils.isEmpty(newPwd) || !newPwd.equals(confirmpwd)) {
                    showToast("您两次输入的密码不一样！");
                    return;
                }

                // The loading indicator is shown before hashing and the request, and hidden first
                // thing in the callback.
                activity.showLoading();
                // 两次MD5并转大写
                String md5Pwd = DeviceUtils.md5(DeviceUtils.md5(oldpwd).toUpperCase()).toUpperCase();
                // Both passwords go through the same uppercase double-MD5 as at login, so the old
                // hash can be compared with the one the server holds.
                String md5NewPwd = DeviceUtils.md5(DeviceUtils.md5(newPwd).toUpperCase()).toUpperCase();
                // Requires a saved user, since getUser's result is used directly to read the ID.
                int uid = DataStore.getUser(activity).getID();
                // The numeric ID is turned into its decimal text, for example 42 becomes "42", and
                // only the encrypted form is sent.
                String userid = RsaUtils.rsaEncrypt(uid + "", DataStore.getString(activity, "RSA_DATA"));
                Map<String, String> params = new HashMap<String, String>();
                params.put("UserID", userid);
                params.put("OldPassword", md5Pwd);
                params.put("NewPassword", md5NewPwd);
                post("http://data.shop.example/service.ashx?action=resetpassword", params, Integer.class, new ResultCallback() {

                    @Override
                    public void onResult(Object result) {
                        hideLoading();
                        // The result is unboxed to int, so this callback expects a non-null
                        // Integer.
                        int i = (int) result;
                        // Code 1 means the change was accepted.
                        if (i == 1) {
                            new ConfirmDialog(activity, "密码修改成功，请用新密码重新登录").setPositiveButton("确定", android.R.color.white, R.color.bg_title)
                                    .setNegativeButton("取消", R.color.dialog_text, R.color.bg_dialog)
                                    .setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                                        @Override
                                        public void onConfirm(ConfirmDialog dialog) {
                                            dialog.dismiss();
                                            // The stored user, which still holds the old hash, is
                                            // cleared before LoginActivity opens, so the next
                                            // session must sign in with the new password.
                                            DataStore.clearUser(activity);
                                            startActivity(new Intent(activity, LoginActivity.class));
                                            finish();
                                        }
                                    }).show();
                        } else if (i == -1) {
                            new ConfirmDialog(activity, "您输入的原密码有误").setPositiveButton("确定", android.R.color.white, R.color.bg_title)
                                    .setNegativeButton("取消", R.color.dialog_text, R.color.bg_dialog)
                                    .setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                                        @Override
                                        public void onConfirm(ConfirmDialog dialog) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        } else {
                            new ConfirmDialog(activity, "发生未知错误，请稍后再试").setPositiveButton("确定", android.R.color.white, R.color.bg_title)
                                    .setNegativeButton("取消", R.color.dialog_text, R.color.bg_dialog)
                                    .setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                                        @Override
                                        public void onConfirm(ConfirmDialog dialog) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                    }
                });
            }
        });
    }

    // 向右滑动超过350像素时关闭页面
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = event.getRawX();
                // Same rule as at login: for example a down at x=200 and a move to x=551 gives
                // 351, which is over 350 and closes the screen.
                if (moveX - downX > 350) {
                    finish();
                }
                break;
        }
        // Returning false leaves the event unconsumed by this listener.
        return false;
    }
}
