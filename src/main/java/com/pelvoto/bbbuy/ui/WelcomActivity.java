/*
 * Splash screen that starts three background requests (the mobile index, an RSA key and a push
 * registration update) and, 2000 ms later, opens MainActivity and finishes itself. Without network
 * it shows a settings dialog instead of requesting the index, but the timed jump still runs.
 */
package com.pelvoto.bbbuy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelvoto.bbbuy.R;
import com.pelvoto.bbbuy.model.User;
import com.pelvoto.bbbuy.model.json.MobileIndex;
import com.pelvoto.bbbuy.ui.user.ConfirmDialog;
import com.pelvoto.bbbuy.utils.BaseActivity;
import com.pelvoto.bbbuy.utils.DataStore;
import com.pelvoto.bbbuy.utils.DeviceUtils;
import com.pelvoto.bbbuy.utils.callback.ResultCallback;

import java.util.HashMap;
import java.util.Map;

public class WelcomActivity extends BaseActivity
{

	/**
	 * Runs on the main thread and passes mobileIndex as it is at that moment; if the index
	 * response has not arrived within the delay, or there was no network, MainActivity gets null.
	 */
	private Handler jumpHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Intent data = new Intent(activity, MainActivity.class);
			data.putExtra("PARAMS_BOUTIQUE", mobileIndex);
			startActivity(data);
			// Finishing the splash keeps back from the main screen from returning here.
			finish();
		}
	};
	private MobileIndex mobileIndex;
	private ConfirmDialog networkDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcom);

		loadMobileIndex();
		loadRsaKey();

		// Message code 1 is the one onDestroy removes.
		jumpHandler.sendEmptyMessageDelayed(1, 2000);
		updateUserPush();
	}

	private void updateUserPush()
	{
		Map<String, String> params = new HashMap<String, String>();
		// Only signed-in users are updated; the stored name, password, push IDs and device ID are
		// sent together.
		if (isLoggedIn())
		{
			User u = DataStore.getUser(activity);
			params.put("Name", u.getName());
			params.put("Password", u.getPassword());
			params.put("PushUserID", DataStore.getString(activity, "pushuserid"));
			params.put("PushChannelID", DataStore.getString(activity, "PushChannelID"));
			params.put("EnablePush", "1");
			params.put("DeviceID", DeviceUtils.getDeviceId(activity));
			post("http://data.shop.example/service.ashx?action=updateuserpush", params, Integer.class, new ResultCallback()
			{

				@Override
				public void onResult(Object result)
				{
					Integer u = (Integer) result;
					// A result of -1 clears the stored user, so the next launch sees the user as
					// logged out.
					if (u == -1)
					{// 有问题则全部清空，让用户重新登陆
						DataStore.clearUser(activity);
					}
					log(u);
				}
			});
		}
	}

	private void loadMobileIndex()
	{
		if (DeviceUtils.isNetworkAvailable(activity))
		{
			activity.post("http://data.shop.example/service.ashx?action=getmobileindex", null, MobileIndex.class, new ResultCallback()
			{
				@Override
				public void onResult(Object result)
				{
					mobileIndex = (MobileIndex) result;

				}
			});
		}
		else
		{
			networkDialog = new ConfirmDialog(activity, "您的网络异常，请您稍后再试").setPositiveButton("前往设置", android.R.color.white,
					R.color.bg_title).setNegativeButton("取消", R.color.dialog_text, R.color.bg_dialog)
					.setOnConfirmListener(new ConfirmDialog.OnConfirmListener()
					{
						@Override
						public void onConfirm(ConfirmDialog dialog)
						{
							// Opens the airplane mode settings screen, where the user can check
							// connectivity.
							Intent intent = new Intent(android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS);
							startActivity(intent);
						}
					});
			networkDialog.show();
		}

	}

	@Override
	protected void onDestroy()
	{
		// Cancels the pending jump so MainActivity is not started after the splash is gone, and
		// closes the dialog if one was shown.
		jumpHandler.removeMessages(1);
		if (networkDialog != null)
		{
			networkDialog.dismiss();
		}
		super.onDestroy();
	}

	private void loadRsaKey()
	{
		get("http://www.shop.example/main/getrsakey", null, String.class, new ResultCallback()
		{
			@Override
			public void onResult(Object result)
			{
				String rsa = (String) result;
				// The raw response string is stored under "RSA_DATA" for later reads through
				// DataStore.
				DataStore.putString(activity, "RSA_DATA", rsa);
			}
		});
	}

}
