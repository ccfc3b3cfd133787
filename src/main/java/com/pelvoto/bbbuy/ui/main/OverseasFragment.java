/*
 * Shows a paged list of overseas goods, with swipe refresh and load-more. It requests pages
 * through the host's loadGoods with HaiTao set to 1. A swipe refresh sets page to 1 and sets
 * refreshing, so the result replaces the list. onLoadMore advances page and clears refreshing, so
 * the result is appended. When loadGoods is called with isInit true on a list that is already
 * filled, it makes no request and only re-selects the first visible row. loadingMore holds off a
 * second load-more until the running one finishes.
 */
package com.pelvoto.bbbuy.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvoto.bbbuy.R;
import com.pelvoto.bbbuy.model.Goods;
import com.pelvoto.bbbuy.model.json.GoodList;
import com.pelvoto.bbbuy.ui.MainActivity;
import com.pelvoto.bbbuy.ui.view.RefreshListView;
import com.pelvoto.bbbuy.utils.Callback;
import com.pelvoto.bbbuy.utils.callback.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OverseasFragment extends Fragment implements RefreshListView.OnRefreshListener, Callback {
    private RefreshListView listView;

    private SwipeRefreshLayout refreshLayout;
    private GoodAdapter goodsAdapter;

    private List<Goods> goodsList;
    private MainActivity mainActivity;

    /**
     * Tells the result callback whether to clear goodsList before appending. It keeps its value
     * until the other path changes it.
     */
    private boolean refreshing = false;
    private int page = 1;
    private boolean loadingMore = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainActivity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        goodsList = new ArrayList<Goods>();
        goodsAdapter = new GoodAdapter(mainActivity, goodsList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_overseas, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (RefreshListView) getView().findViewById(R.id.main_list);
        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh);

        refreshLayout.setColorScheme(R.color.bg_title);
        // Swipe refresh starts again from page 1 and sets refreshing, so the result replaces the
        // list.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                refreshing = true;
                loadGoods(false);
            }
        });

        listView.setOnRefreshListener(this);
        listView.setAdapter(goodsAdapter);

        mainActivity.log("onActivityCreated:::::overseas");
    }

    public void loadGoods(boolean isInit) {
        // With isInit true and goods already held, no request is made. Instead, the list is moved
        // to the index its first visible row reports, when that index is not 0.
        if (!goodsList.isEmpty() && isInit) {
            mainActivity.log("requestGoodOverseas:" + listView.getFirstVisibleIndex());
            if (listView.getFirstVisibleIndex() != 0) {
                listView.setSelection(listView.getFirstVisibleIndex());
            }
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        // This filter limits the request to overseas goods. It is the only difference from
        // GoodFragment's request.
        params.put("HaiTao", "1");
        mainActivity.loadGoods(page, params, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                GoodList gl = (GoodList) result;
                if (refreshing) {
                    //            clear old data
                    goodsList.clear();
                }
//                    stop refresh
                refreshLayout.setRefreshing(false);

                goodsList.addAll(gl.getList());
                goodsAdapter.notifyDataSetChanged();


                // Marks the list fully loaded when the count held equals the server's total. For
                // example, 30 of 30 stops further loading.
                listView.setLoadedAll(goodsList.size() == gl.getTotalCount());
                loadingMore = false;
            }
        });

    }

    //    loadmore data
    @Override
    public void onLoadMore() {
        // Page advances only while no load is running, so each increment matches one request.
        if (!loadingMore) {
            loadingMore = true;
            page++;
            refreshing = false;
            loadGoods(false);
        }

    }

    @Override
    public void onDone() {
        // Callback hook that jumps the list back to its first row.
        listView.setSelection(0);
    }
}
