/*
 * Pages through goods filtered by tag, category or source site, as named by the GOOD_STATUS and
 * GOOD_TYPE extras, and shows them in a RefreshListView through GoodAdapter. Pulling down the
 * SwipeRefreshLayout reloads from page 1 and replaces the list, while reaching the end loads the
 * next page and appends it. Both paths go through loadGoods and share page and refreshing. A
 * rightward drag over the list closes the screen.
 */
package com.pelvoto.bbbuy.ui.good;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelvoto.bbbuy.R;
import com.pelvoto.bbbuy.model.Goods;
import com.pelvoto.bbbuy.model.json.GoodList;
import com.pelvoto.bbbuy.ui.main.GoodAdapter;
import com.pelvoto.bbbuy.ui.view.RefreshListView;
import com.pelvoto.bbbuy.utils.BaseActivity;
import com.pelvoto.bbbuy.utils.DeviceUtils;
import com.pelvoto.bbbuy.utils.callback.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodListActivity extends BaseActivity implements View.OnTouchListener, RefreshListView.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private RefreshListView listView;
    private TextView titleText;


    private GoodAdapter adapter;
    private List<Goods> goods;

    //通过标签或类别进行查询
    private String goodType;
    //标签or类别
    private String goodStatus;
    /**
     * Header title; it falls back to GOOD_TYPE when the extra is empty, and it is also the value
     * sent for a source-site filter.
     */
    private String statusTitle;

    private float upX;
    private float downX;
    //是否刷新全部
    private boolean refreshing = false;
    //指定页刷新
    private int page = 1;


    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_list);
        initViews();
    }

    private void initViews() {

        Intent params = getIntent();
        goodType = params.getStringExtra("GOOD_TYPE");
        goodStatus = params.getStringExtra("GOOD_STATUS");
        statusTitle = params.getStringExtra("GOOD_STATUS_TITLE");
        if(TextUtils.isEmpty(statusTitle)){
            statusTitle = goodType;
        }

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        listView = (RefreshListView) findViewById(R.id.main_list);
        titleText = (TextView) findViewById(R.id.common_title);

        titleText.setText(statusTitle);

        goods = new ArrayList<>();
        adapter = new GoodAdapter(activity, goods);
        adapter.setTouchListener(this);
        listView.setOnTouchListener(this);
        listView.setOnRefreshListener(this);
        refreshLayout.setColorScheme(R.color.bg_title);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //如果刷新全部的话，将page职位1
                page = 1;
                // refreshing makes the callback clear the old items before it adds page 1.
                refreshing = true;
                loadGoods();

            }
        });
        listView.setAdapter(adapter);
        loadGoods();
    }

    @Override
    public void onLoadMore() {
        // Appends the next page; refreshing is reset so an earlier pull-to-refresh does not clear
        // the list again.
        page++;
        refreshing = false;
        loadGoods();
    }

    public void loadGoods(){
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("size", "10");
        // TAG and SOURCESITE values pass through DeviceUtils.encode, CATEGORY sends GOOD_TYPE
        // unchanged, and any other status sends no filter.
        if("TAG".equals(goodStatus)){
            params.put("TagType",DeviceUtils.encode(goodType));
        }else if("CATEGORY".equals(goodStatus)){
            params.put("CategoryID",goodType);
        }else if("SOURCESITE".equals(goodStatus)){
            params.put("SourceSite",DeviceUtils.encode(statusTitle));
        }
        activity.post("http://data.shop.example/api.ashx?action=getgoods", params, GoodList.class,new ResultCallback() {
            @Override
            public void onResult(Object result) {
                GoodList gl = (GoodList) result;
                if (refreshing) {
                    goods.clear();
                }
                goods.addAll(gl.getList());
                adapter.notifyDataSetChanged();
                // More pages stop once the count matches the server total, e.g. 10, 20 and then 25
                // for a total of 25; the pull-down spinner is stopped after every result.
                listView.setLoadedAll(goods.size() == gl.getTotalCount());
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Finishes on a rightward move of more than 350 raw pixels from the down point; false lets the
     * list scroll.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                upX = event.getRawX();
                if (upX - downX > 350) {
                    finish();
                }
                break;
        }
        return false;
    }
}
