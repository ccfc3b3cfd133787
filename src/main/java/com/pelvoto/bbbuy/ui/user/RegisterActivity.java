/*
 * Checks the registration form, hashes the password and posts the name, e-mail and hash to the
 * backend's register action. A returned user with a positive ID counts as success: the user is
 * saved with the hash as its password, and the screen closes with RESULT_OK. Any other ID is
 * reported as a name already in use.
 */
package com.pelvoto.bbbuy.ui.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
 * 类说明：用户注册。A new user is stored as after login, and the screen returns RESULT_OK.
 */
public class RegisterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ((TextView) findViewById(R.id.common_title)).setText("用户注册");
        final EditText nameEdit = (EditText) findViewById(R.id.register_name);
        final EditText emailEdit = (EditText) findViewById(R.id.register_email);
        final EditText pwdEdit = (EditText) findViewById(R.id.register_pwd);
        final EditText confirmEdit = (EditText) findViewById(R.id.register_pwd_confirm);

        findViewById(R.id.btn_register_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getEditableText().toString();
                String email = emailEdit.getEditableText().toString();
                String pwd = pwdEdit.getEditableText().toString();
                // The confirm field is not checked for emptiness on its own; it only has to equal
                // the password below.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(email) || TextUtils.isEmpty(pwd)) {
                    showToast("请填写完整的注册信息");
                    return;
                }
                if (!pwd.equals(confirmEdit.getEditableText().toString())) {
                    showToast("您两次输入的密码不一样！");
                    return;
                }
                // 两次MD5并转大写，与登录一致
                final String md5Pwd = DeviceUtils.md5(DeviceUtils.md5(pwd).toUpperCase()).toUpperCase();
                Map<String, String> params = new HashMap<String, String>();
                params.put("Name", name);
                params.put("Email", email);
                params.put("Password", md5Pwd);
                // BaseActivity.request hides this again before the callback runs.
                showLoading();
                post("http://data.shop.example/service.ashx?action=userregister", params, User.class, new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        // Reaching here means Gson produced a non-null User, since request skips
                        // the callback on null.
                        User u = (User) result;
                        if (u.getID() > 0) {
                            // The saved user holds the same hash the backend received, whatever
                            // the answer's Password field held.
                            u.setPassword(md5Pwd);
                            // activity is this screen, set in BaseActivity.onCreate, because a
                            // bare this here would be the callback object.
                            DataStore.saveUser(activity, u);
                            showToast("注册成功！");
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showToast("注册失败，该用户名已被使用");
                        }
                    }
                });
            }
        });
    }
}
