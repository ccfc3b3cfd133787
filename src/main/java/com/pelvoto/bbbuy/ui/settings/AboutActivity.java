/*
 * Shows the about screen and puts the installed package's version name after a fixed label in the
 * version text view.
 */
package com.pelvoto.bbbuy.ui.settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.pelvoto.bbbuy.R;
import com.pelvoto.bbbuy.utils.BaseActivity;

public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_activity);

		TextView tv = (TextView) findViewById(R.id.version_name);
		try {
			// Flag 0 asks for no extra package details; on NameNotFoundException the trace is
			// printed and the label keeps its layout text.
			PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			tv.setText("版本：" + info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

}
