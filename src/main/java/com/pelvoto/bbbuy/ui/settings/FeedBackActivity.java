/*
 * Lists feedback entries page by page and lets the user post a new one. One screen holds both a
 * load-more list and a send form. The header button hides the list and shows the form, and a
 * successful submit or the back key swaps them back. Pages of ten are appended to one list that
 * the adapter reads, and tapping a row opens that entry's detail screen.
 */
package com.pelvoto.bbbuy.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvoto.bbbuy.R;
import com.pelvoto.bbbuy.model.Opinion;
import com.pelvoto.bbbuy.model.json.OpinionList;
import com.pelvoto.bbbuy.ui.user.OpinionAdapter;
import com.pelvoto.bbbuy.ui.view.LoadMoreListView;
import com.pelvoto.bbbuy.utils.BaseActivity;
import com.pelvoto.bbbuy.utils.callback.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedBackActivity extends BaseActivity {

	private LoadMoreListView listView;
	private LinearLayout sendLayout;

	private EditText titleEdit;
	private EditText contentEdit;

	private OpinionAdapter adapter;
	private List<Opinion> opinions;

	private ImageView feedbackButton;

	/**
	 * One-based page of the next fetch; the load-more listener raises it before each call, so the
	 * first request asks for page 1 and the next for page 2.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		initViews();
	}

	private void initViews() {
		((TextView) findViewById(R.id.common_title)).setText("意见反馈");
		feedbackButton = (ImageView) findViewById(R.id.btn_feedback);
		feedbackButton.setVisibility(View.VISIBLE);
		feedbackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				listView.setVisibility(View.GONE);
				sendLayout.setVisibility(View.VISIBLE);
			}
		});

		listView = (LoadMoreListView) findViewById(R.id.feedback_list);
		sendLayout = (LinearLayout) findViewById(R.id.send_feed_back);

		titleEdit = (EditText) findViewById(R.id.et_title);
		contentEdit = (EditText) findViewById(R.id.et_content);

		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendFeedback();
			}
		});

		// The adapter is given this list itself, so entries appended by loadFeedbacks appear after
		// notifyDataSetChanged.
		opinions = new ArrayList<Opinion>();
		adapter = new OpinionAdapter(this, opinions);
		listView.setAdapter(adapter);
		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				page++;
				loadFeedbacks();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(activity, FeedBackDetailActivity.class);
				intent.putExtra("PARAMS_INFO", adapter.getOpinion(position));
				startActivity(intent);
			}
		});
		loadFeedbacks();
	}

	/**
	 * Reads both fields, refuses to send if either is empty, then submits them with type "1"; the
	 * reply is read as an Integer result code.
	 */
	private void sendFeedback() {
		String title = titleEdit.getEditableText().toString();
		String content = contentEdit.getEditableText().toString();
		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
			showToast("标题或者内容不能为空！");
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("Name", title);
		params.put("Content", content);
		params.put("Type", "1");

		showLoading();
		get("http://data.shop.example/service.ashx?action=createfeedback", params, Integer.class, new ResultCallback() {

			@Override
			public void onResult(Object result) {
				Integer i = (Integer) result;
				// Above zero counts as success: the fields are cleared and the list is shown
				// again; zero or less keeps the form open with an error toast.
				if (i > 0) {
					showToast("发布成功，请等待回复");
					titleEdit.setText("");
					contentEdit.setText("");
					listView.setVisibility(View.VISIBLE);
					sendLayout.setVisibility(View.GONE);
				} else {
					showToast("提交失败,请重试！！！");
				}
			}
		});
	}

	private void loadFeedbacks() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("Type", "1");
		params.put("Reply", "1");

		params.put("page", "" + page);
		params.put("size", "10");

		post("http://data.shop.example/service.ashx?action=getfeedbacks", params, OpinionList.class, new ResultCallback() {

			@Override
			public void onResult(Object result) {
				OpinionList ol = (OpinionList) result;
				opinions.addAll(ol.getList());
				adapter.notifyDataSetChanged();
				// Paging stops once the entries held equal the server's total; e.g. a total of 25
				// is reached after the third page of 10.
				listView.setLoadedAll(opinions.size() == ol.getTotalCount());
			}
		});

	}

	@Override
	public void onBackPressed() {
		// While the form is showing, back returns to the list instead of closing the screen.
		if (!listView.isShown()) {
			listView.setVisibility(View.VISIBLE);
			sendLayout.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

}
