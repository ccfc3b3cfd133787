/*
 * Settings screen that offers logout, password change, feedback, a version check and an about
 * page, and tells its caller when the login state may have changed. Logout and a return from the
 * password screen both set RESULT_OK and finish, which is what makes UserCenterActivity refresh.
 * The version check compares the installed versionCode with the one returned through checkUpdate,
 * then either opens an UpdateDialog or shows a toast. A rightward drag across the main layout
 * closes the screen, as in the user center.
 */
package com.pelvoto.bbbuy.ui.user;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelvoto.bbbuy.R;
import com.pelvoto.bbbuy.model.Regrade;
import com.pelvoto.bbbuy.ui.main.UpdateDialog;
import com.pelvoto.bbbuy.ui.settings.AboutActivity;
import com.pelvoto.bbbuy.ui.settings.FeedBackActivity;
import com.pelvoto.bbbuy.utils.BaseActivity;
import com.pelvoto.bbbuy.utils.DataStore;
import com.pelvoto.bbbuy.utils.callback.ResultCallback;

/**
 * 设置模块
 */
public class UserSetingsActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    private float touchDownX;
    private float touchX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setings);
        ((TextView) findViewById(R.id.common_title)).setText("设置");
        findViewById(R.id.settings_ll).setOnTouchListener(this);

        View btnExit = findViewById(R.id.btn_exit);
        // The exit button is shown and wired only for a logged-in user; for a guest it is GONE, so
        // it takes no space.
        if (isLoggedIn()) {
            btnExit.setVisibility(View.VISIBLE);
            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ConfirmDialog(activity, "是否确认退出？").setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm(ConfirmDialog dialog) {
                            // The stored user is cleared before setResult and finish, so the
                            // caller's refresh already sees the logged-out state.
                            DataStore.clearUser(activity);
                            setResult(RESULT_OK);
                            finish();
                        }
                    }).show();
                }
            });

        } else {
            btnExit.setVisibility(View.GONE);
        }
        findViewById(R.id.settings_update_pwd).setOnClickListener(this);
        findViewById(R.id.settings_feed_back).setOnClickListener(this);
        findViewById(R.id.settings_check_version).setOnClickListener(this);
        findViewById(R.id.settings_about).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_update_pwd: // 修改密码
                // Changing the password needs a user, so a guest is sent to login instead, started
                // without a request code, so its result never finishes this screen.
                if (isLoggedIn()) {
                    Intent intent = new Intent(activity, UpdatePwdActivity.class);
                    startActivityForResult(intent, 1);
                } else {
                    startActivity(new Intent(activity, LoginActivity.class));
                }
                break;
            case R.id.settings_feed_back:
                startActivity(new Intent(activity, FeedBackActivity.class));
                break;
            case R.id.settings_check_version: // 检查更新
                checkNewVersion();
                break;
            case R.id.settings_about: // 关于
                startActivity(new Intent(activity, AboutActivity.class));
                break;
        }
    }

    private void checkNewVersion() {
        showLoading();
        // Stays 0 if the package lookup fails, in which case any positive remote version code
        // counts as newer.
        int reqClientCode = 0;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            reqClientCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        final int versionCode = reqClientCode;
        checkUpdate(new ResultCallback() {
            @Override
            public void onResult(Object json) {
                Regrade r = (Regrade) json;
                // For example, with version 5 installed, a remote 6 opens the update dialog, while
                // a remote 5 or lower shows the up-to-date toast.
                int remoteCode = Integer.valueOf(r.getVersionCode());
                if (remoteCode > versionCode) {
                    new UpdateDialog(activity, r.getUpdateInfo(), r.getNewVerDownload()).show();
                } else {
                    showToast("当前已是最新版本");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the password screen, whatever its result code, ends settings with
        // RESULT_OK so the user center reloads.
        if (requestCode == 1) {
            setResult(RESULT_OK);
            finish();
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = event.getRawX();
                // Same 350-pixel rightward threshold as the user center header, measured from the
                // last ACTION_DOWN.
                if (touchX - touchDownX > 350) {
                    finish();
                }
                break;
            default:
                break;
        }
        // Not consuming the event leaves the touch to the layout's own handling.
        return false;
    }


}
