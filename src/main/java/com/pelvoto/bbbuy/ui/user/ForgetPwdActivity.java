/*
 * Collects a user name and e-mail, posts them to the backend's forget-password action and reads a
 * Boolean answer. True closes the screen, and false keeps it open for another try.
 */
package com.pelvoto.bbbuy.ui.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvoto.bbbuy.R;
import com.pelvoto.bbbuy.utils.BaseActivity;
import com.pelvoto.bbbuy.utils.callback.ResultCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 类说明：忘记密码。The backend checks that the name and the e-mail belong together.
 */
public class ForgetPwdActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        ((TextView) findViewById(R.id.common_title)).setText("忘记密码");
        final EditText nameEdit = (EditText) findViewById(R.id.forget_name);
        final EditText emailEdit = (EditText) findViewById(R.id.forget_email);

        findViewById(R.id.btn_forget_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getEditableText().toString();
                String email = emailEdit.getEditableText().toString();
                // Both fields must be non-empty; an empty one stops here, before any loading
                // dialog or request.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(email)) {
                    showToast("请输入用户名和注册邮箱");
                    return;
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("Name", name);
                params.put("Email", email);
                // BaseActivity.request hides this dialog when the answer or a failure arrives.
                showLoading();
                post("http://data.shop.example/service.ashx?action=forgetpassword", params, Boolean.class, new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        // The callback only runs with a non-null parsed Boolean, so the cast never
                        // sees null here.
                        if ((Boolean) result) {
                            showToast("验证成功，重置密码的邮件已发送到您的邮箱");
                            // Only a matching pair closes the screen; a mismatch leaves the
                            // entered values in place.
                            finish();
                        } else {
                            showToast("用户名与注册邮箱不匹配");
                        }
                    }
                });
            }
        });
    }
}
