/*
 * Shows one strategy article in a WebView by filling an HTML template from the app's assets with
 * the fetched title, date and body. The strategy ID comes from the launching intent, defaulting to
 * 0. The template is read in initViews before the fetch begins, and showStrategy runs when the
 * answer arrives. Buttons open the comment screen or share the article, and a rightward drag
 * across the page closes the screen.
 */
package com.pelvoto.bbbuy.ui.strategy;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvoto.bbbuy.R;
import com.pelvoto.bbbuy.model.Strategy;
import com.pelvoto.bbbuy.ui.good.CommentActivity;
import com.pelvoto.bbbuy.utils.BaseActivity;
import com.pelvoto.bbbuy.utils.DeviceUtils;
import com.pelvoto.bbbuy.utils.callback.ResultCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class StrategyDetailActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

	private int strategyId;
	private Strategy strategy;

	private TextView commentCount;
	private WebView contentView;
	private String template;

	// for share
	private ImageView shareButton;

	/**
	 * Raw screen x positions of the last touch-down and move, compared in onTouch to detect a
	 * swipe.
	 */
	private float moveX;
	private float downX;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_strategy_detail);
		initViews();
	}

	private void initViews() {
		((TextView) findViewById(R.id.common_title)).setText("攻略详情");
		strategyId = getIntent().getIntExtra("STRATEGY_ID", 0);
		shareButton = (ImageView) findViewById(R.id.btn_share);
		shareButton.setVisibility(View.VISIBLE);
		shareButton.setOnClickListener(this);

		findViewById(R.id.btn_strategy_comment).setOnClickListener(this);
		commentCount = (TextView) findViewById(R.id.startegy_comment);

		contentView = (WebView) findViewById(R.id.startegy_content);
		contentView.setOnTouchListener(this);
		WebSettings settings = contentView.getSettings();
		settings.setAppCacheEnabled(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setJavaScriptEnabled(true);

		contentView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		InputStream is;
		try {
			is = getAssets().open("news_detail.html");
			// available() sizes the buffer for the whole asset, which is read in one call and
			// decoded as UTF-8.
			int lenght = is.available();
			byte[] buffer = new byte[lenght];
			// 将文件中的数据读到buffer中
			is.read(buffer);
			template = EncodingUtils.getString(buffer, "UTF-8");
			is.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		loadStrategy();
	}

	private void loadStrategy() {
		showLoading();
		Map<String, String> params = new HashMap<String, String>();
		params.put("ID", "" + strategyId);
		post("http://data.shop.example/service.ashx?action=getgonglvebyidformobile", params, Strategy.class, new ResultCallback() {

			@Override
			public void onResult(Object result) {
				strategy = (Strategy) result;
				showStrategy();
			}
		});
	}

	private void showStrategy() {
		commentCount.setText("" + strategy.getCommentNums());
		// Fills the [title], [date] and [body] markers; String.replace changes every occurrence of
		// each marker.
		String htmlContent = template.replace("[title]", strategy.getTitle())
				.replace("[date]", DeviceUtils.formatDate(strategy.getUpdateDate())).replace("[body]", strategy.getContent());

		contentView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_strategy_comment:
			Intent comment = new Intent(activity, CommentActivity.class);
			comment.putExtra("STRATEGY_ID", strategyId);
			comment.putExtra("PARAMS_STATUES", "STATE_STARTEGY");
			startActivity(comment);
			break;

		case R.id.btn_share:
			try {
				// The shared title gets a fixed suffix, the text repeats the title, and the link
				// is built from the ID, e.g. ID 12 gives gonglve_12.html.
				String title = strategy.getTitle() + "--买买买";
				String url = "http://www.shop.example/gonglve_" + strategyId + ".html";
				String content=title;
				share(title, content, url, strategy.getImageUrl());
			} catch (Exception ex) {
				// Any exception while building or sending the share is printed and swallowed, so
				// the click then has no further effect.
				ex.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			break;
		case MotionEvent.ACTION_MOVE:
			moveX = event.getRawX();
			// A drag more than 350 raw pixels to the right of the touch-down point finishes the
			// activity; e.g. down at 100 and move at 460 gives 360.
			if (moveX - downX > 350) {
				finish();
			}
			break;
		default:
			break;
		}
		// Returning false leaves the event to the WebView, so scrolling and taps still work while
		// the swipe is watched.
		return false;
	}
}
