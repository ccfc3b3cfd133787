/*
 * Shows a paged list of all goods, with swipe refresh and load-more. A swipe refresh sets page to
 * 1 and sets the refreshing flag, so the next result replaces the list. onLoadMore advances page
 * and clears the flag, so the next result is appended. Both paths go through loadGoods, which
 * calls the host's loadGoods with no filter parameters. loadingMore keeps a second load-more from
 * starting before the first result arrives.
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
import java.util.List;

public class GoodFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RefreshListView.OnRefreshListener, Callback {
    private RefreshListView listView;

    private SwipeRefreshLayout refreshLayout;
    private GoodAdapter goodsAdapter;

    private List<Goods> goodsList;
    private MainActivity mainActivity;

    /**
     * Decides whether the next result replaces (true) or extends (false) goodsList. It keeps its
     * value until the other path sets it.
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
        refreshLayout.setOnRefreshListener(this);

        listView.setOnRefreshListener(this);
        listView.setAdapter(goodsAdapter);

    }

    @Override
    public void onRefresh() {
        page = 1;
        refreshing = true;
        loadGoods(false);
    }

    /**
     * With isInit true and goods already held, nothing is requested, so the first page is fetched
     * only once.
     */
    public void loadGoods(boolean isInit) {
        if (!goodsList.isEmpty() && isInit) {
            return;
        }
        mainActivity.loadGoods(page, null, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                GoodList gl = (GoodList) result;
                if (refreshing) {
                    //            clear old data
                    goodsList.clear();
                }
                goodsList.addAll(gl.getList());
                goodsAdapter.notifyDataSetChanged();

                //            stop refresh
                refreshLayout.setRefreshing(false);
                // For example, 40 goods held with a total count of 40 marks the list as fully
                // loaded.
                listView.setLoadedAll(goodsList.size() == gl.getTotalCount());
                loadingMore = false;
            }
        });
    }

    @Override
    public void onLoadMore() {
        // Page advances only when no load is running, so each increment matches exactly one
        // request.
        if (!loadingMore) {
            page++;
            refreshing = false;
            loadingMore = true;
            loadGoods(false);

        }

    }

    @Override
    public void onDone() {
        // Callback hook that jumps the list back to its first row.
        listView.setSelection(0);
    }
}
