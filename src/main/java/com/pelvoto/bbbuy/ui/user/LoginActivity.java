/*
 * Signs a user in from a name and password form. login() checks both fields, hashes the password,
 * and posts it together with push and device identifiers. On a returned user with a positive ID it
 * stores that user with the hash, opens the user centre and closes this screen. The register and
 * forgotten-password views start other screens with request code 1, and onActivityResult closes
 * this screen when either returns RESULT_OK. A rightward drag on the login_ll container also
 * closes it.
 */
package com.pelvoto.bbbuy.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvoto.bbbuy.R;
import com.pelvoto.bbbuy.model.User;
import com.pelvoto.bbbuy.utils.BaseActivity;
import com.pelvoto.bbbuy.utils.DataStore;
import com.pelvoto.bbbuy.utils.DeviceUtils;
import com.pelvoto.bbbuy.utils.callback.ResultCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 类说明：用户登陆
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    TextView registerButton;
    TextView titleView;
    Button loginButton;
    EditText nameEditText;
    EditText pwdEditText;
    /**
     * downX keeps the raw X of the last ACTION_DOWN and moveX the latest move position; onTouch
     * compares their difference with the swipe threshold.
     */
    private float downX, moveX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        registerButton = (TextView) findViewById(R.id.btn_register);
        titleView = (TextView) findViewById(R.id.common_title);
        loginButton = (Button) findViewById(R.id.btn_login);
        nameEditText = (EditText) findViewById(R.id.login_name);
        pwdEditText = (EditText) findViewById(R.id.login_pwd);

        // The swipe listener is attached to the login_ll container, so drags starting on that
        // container are tracked.
        findViewById(R.id.login_ll).setOnTouchListener(this);

        registerButton.setVisibility(View.VISIBLE);
        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        findViewById(R.id.login_reg).setOnClickListener(this);

        titleView.setText("用户登录");

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both screens below are started with request code 1, the only code onActivityResult
            // acts on; the view with id btn_register opens the forgotten-password screen, while
            // login_reg opens registration.
            case R.id.btn_login://登陆
                login();
                break;
            case R.id.login_reg://注册
                Intent regIntent = new Intent(activity, RegisterActivity.class);
                startActivityForResult(regIntent, 1);
                break;
            case R.id.btn_register://忘记密码
                Intent intent = new Intent(activity, ForgetPwdActivity.class);
                startActivityForResult(intent, 1);
                break;
        }
    }


    private void login() {
        String name = nameEditText.getEditableText().toString();
        // Fields are checked in order, name before password, so an empty name stops the login
        // before the password is read.
        if (TextUtils.isEmpty(name)) {
            showToast("请输入用户名");
            return;
        }
        String pwd = pwdEditText.getEditableText().toString();
        if (TextUtils.isEmpty(pwd)) {
            showToast("请输入密码");
            return;
        }
        // 两次MD5并转大写
        final String md5Pwd = DeviceUtils.md5(DeviceUtils.md5(pwd).toUpperCase()).toUpperCase();

        Map<String, String> params = new HashMap<String, String>();
        params.put("Name", name);
        params.put("Password", md5Pwd);
        params.put("PushUserID", DataStore.getString(activity, "pushuserid"));
        params.put("PushChannelID", DataStore.getString(activity, "PushChannelID"));
        params.put("DeviceID", DeviceUtils.getDeviceId(activity));
        // hideLoading is the first step of the callback, so the indicator is cleared on both the
        // success and failure branches.
        showLoading();
        post("http://data.shop.example/service.ashx?action=userlogin", params, User.class, new ResultCallback() {

            @Override
            public void onResult(Object result) {
                hideLoading();
                User u = (User) result;
                // Success needs a non-null user whose ID is above zero; a null result or an ID of
                // 0 or less shows the failure toast and keeps this screen open.
                if (u != null && u.getID() > 0) {
                    // The stored user keeps the same double-hashed value that was sent, not the
                    // typed password.
                    u.setPassword(md5Pwd);
                    DataStore.saveUser(activity, u);
                    startActivity(new Intent(activity, UserCenterActivity.class));
                    finish();
                    showToast("登录成功！");
                } else {
                    showToast("登录失败！");
                }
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
                // Only rightward drags count; for example a down at x=100 and a move to x=451
                // gives 351, which is above 350 and closes the screen, while leftward drags give a
                // negative difference.
                if (moveX - downX > 350) {
                    finish();
                }
                break;
        }
        // Returning false leaves the event unconsumed by this listener.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful register or forgotten-password screen closes login as well, so the user
        // returns to whatever screen opened it.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        }
    }
}
