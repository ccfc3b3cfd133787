/*
 * Lists the comments on a goods item or a GongLve entry and lets a logged-in user post one. The
 * PARAMS_STATUES extra picks the endpoints: "STATE_GOOD" uses the goods list and create actions
 * keyed by good_id, and anything else uses the GongLve ones keyed by STRATEGY_ID. Pages of ten are
 * posted for and appended to the comments list behind CommentAdapter. A successful post is
 * inserted at the top locally instead of reloading. A rightward drag over the list closes the
 * screen.
 */
package com.pelvoto.bbbuy.ui.good;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvoto.bbbuy.R;
import com.pelvoto.bbbuy.model.GoodsComment;
import com.pelvoto.bbbuy.model.json.CommentList;
import com.pelvoto.bbbuy.ui.user.LoginActivity;
import com.pelvoto.bbbuy.ui.view.RefreshListView;
import com.pelvoto.bbbuy.utils.BaseActivity;
import com.pelvoto.bbbuy.utils.DataStore;
import com.pelvoto.bbbuy.utils.DeviceUtils;
import com.pelvoto.bbbuy.utils.callback.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentActivity extends BaseActivity implements View.OnTouchListener {

    RefreshListView commentList;
    private EditText contentEdit;
    private ImageView sendButton;
    private TextView titleText;

    private List<GoodsComment> comments;
    private CommentAdapter adapter;

    private int goodId;
    private int strategyId;
    /**
     * Compared only against "STATE_GOOD"; null or any other value selects the GongLve endpoints.
     */
    private String status;
    private InputMethodManager inputManager;

    //指定页刷新
    private int page = 1;
    //是否刷新全部
    private boolean refreshing = false;

    private float downX;
    private float upX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        initViews();
    }

    private void initViews() {
        commentList = (RefreshListView) findViewById(R.id.comment_list);
        contentEdit = (EditText) findViewById(R.id.comment_et);
        sendButton = (ImageView) findViewById(R.id.btn_comment);
        titleText = (TextView) findViewById(R.id.common_title);
        commentList.setOnTouchListener(this);
        Intent params = getIntent();
        goodId = params.getIntExtra("good_id", 0);
        status = params.getStringExtra("PARAMS_STATUES");
        strategyId = params.getIntExtra("STRATEGY_ID",0);
        inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        titleText.setText("用户评论");
        comments = new ArrayList<>();
        adapter = new CommentAdapter(activity, comments);
        commentList.setAdapter(adapter);

        commentList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onLoadMore() {
                // Set to false so the next page is appended, not swapped in; page is raised before
                // the request so the call asks for the following page.
                refreshing = false;
                page++;
                loadComments();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a login the user goes to LoginActivity, and the typed text stays in the
                // box for a later tap.
                if (isLoggedIn()) {
                    sendComment();
                } else {
                    startActivity(new Intent(activity, LoginActivity.class));
                }

            }
        });
        loadComments();
    }

    /**
     * Page number and size go as string form parameters, and the response is parsed as
     * CommentList.
     */
    private void loadComments() {
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("size", "10");
        String url = "http://data.shop.example/api.ashx?action=getgoodscomments";
        if("STATE_GOOD".equals(status)){
            params.put("GoodsID", goodId + "");
        }else{
            params.put("GongLveID",strategyId+"");
            url = "http://data.shop.example/api.ashx?action=getgonglvecomments";
        }
        post(url, params, CommentList.class, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                CommentList cl = (CommentList) result;
                if (refreshing) {
                    comments.clear();
                }
                comments.addAll(cl.getList());
                adapter.notifyDataSetChanged();
                // More pages stop once the local count equals the server total: with 23 comments,
                // the pages give 10, 20 and then 23, and the third marks everything loaded.
                commentList.setLoadedAll(comments.size() == cl.getTotalCount());

            }
        });
    }

    /**
     * An empty box only shows a toast. Otherwise the author name comes from the stored user, and
     * the content, target ID, user name and device details go out as a GET read as Boolean.
     */
    private void sendComment() {
        final String content = contentEdit.getEditableText().toString();
        if (TextUtils.isEmpty(content)) {
            showToast("评论内容不能为空哦");
        } else {
            final String name = DataStore.getUser(activity).getName();
            Map<String, String> params = new HashMap<>();
            params.put("Content", content);
            String url = "http://data.shop.example/api.ashx?action=creategoodscomment";
            if("STATE_GOOD".equals(status)){
                params.put("GoodsID", goodId + "");
            }else {
                params.put("GongLveID",strategyId+"");
                url = "http://data.shop.example/api.ashx?action=creategonglvecomment";
            }
            params.put("UserName",name);
            params.put("DeviceID",DeviceUtils.getDeviceId(activity));
            params.put("DeviceName",DeviceUtils.getDeviceName());
            params.put("From","Android");

            get(url, params, Boolean.class, new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    Boolean success = (Boolean) result;
                    if (success) {
                        // On success the keyboard is toggled away, and the new comment is built
                        // locally with the current date and put at index 0 so it shows first
                        // without a reload; a false result changes nothing on screen.
                        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        GoodsComment gc = new GoodsComment();
                        gc.setContent(content);
                        gc.setUserName(name);
                        gc.setCreateDate(DeviceUtils.getCurrentDate());
                        comments.add(0,gc);
                        adapter.notifyDataSetChanged();
                        contentEdit.setText("");
                        showToast("发表成功");
                    }

                }
            });
        }
    }

    /**
     * Same right-drag-to-close check as the other screens: a move more than 350 raw pixels right
     * of the down point finishes, and false lets the list keep scrolling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                upX = event.getRawX();
                if(upX -downX>350){
                    finish();
                }
                break;
        }
        return false;
    }
}
