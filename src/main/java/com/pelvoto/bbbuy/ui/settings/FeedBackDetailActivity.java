/*
 * Shows one feedback entry: the name as title, the content, the formatted date, and the reply or a
 * placeholder when there is none.
 */
package com.pelvoto.bbbuy.ui.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.pelvoto.bbbuy.R;
import com.pelvoto.bbbuy.model.Opinion;
import com.pelvoto.bbbuy.utils.BaseActivity;
import com.pelvoto.bbbuy.utils.DeviceUtils;

/**
 * One feedback entry, from the extra PARAMS_INFO, with its reply.
 */
public class FeedBackDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call, or the lookups return null.
		setContentView(R.layout.activity_feed_back_detail);
		((TextView) findViewById(R.id.common_title)).setText("反馈详情");

		// The starting intent must carry an Opinion under PARAMS_INFO. Without it the value is
		// null and the getter calls below throw.
		Opinion opinion = (Opinion) getIntent().getSerializableExtra("PARAMS_INFO");
		((TextView) findViewById(R.id.feedback_detail_title)).setText(opinion.getName());
		((TextView) findViewById(R.id.feedback_detail_content)).setText(opinion.getContent());
		((TextView) findViewById(R.id.feedback_detail_date)).setText(DeviceUtils.formatDate(opinion.getCreateDate()));
		((TextView) findViewById(R.id.feedback_detail_reply)).setText(TextUtils.isEmpty(opinion.getReply()) ? "暂无回复" : opinion.getReply());
	}

}
