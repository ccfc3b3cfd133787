/*
 * Shows a list of goods fetched once from the server. onCreate creates the backing list and
 * adapter and starts the request, onActivityCreated attaches the adapter to the list view, and the
 * callback appends results into the shared list and refreshes the adapter.
 */
package com.pelvoto.bbbuy.ui.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.pelvoto.bbbuy.R;
import com.pelvoto.bbbuy.model.Goods;
import com.pelvoto.bbbuy.ui.main.GoodAdapter;
import com.pelvoto.bbbuy.ui.view.RefreshListView;
import com.pelvoto.bbbuy.utils.BaseActivity;
import com.pelvoto.bbbuy.utils.callback.ResultCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RecommendFragment extends Fragment {
    private List<Goods> goods;
    private RefreshListView listView;
    private GoodAdapter goodsAdapter;
    private BaseActivity activity;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) getActivity();
        goods = new ArrayList<Goods>();
        goodsAdapter = new GoodAdapter(activity, goods);
        // The request starts before any view exists, and its callback uses listView, which is only
        // assigned in onActivityCreated.
        loadRecommendedGoods();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recommend, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (RefreshListView) getView().findViewById(R.id.main_list);
        listView.setAdapter(goodsAdapter);
    }

    private void loadRecommendedGoods() {
        // The anonymous TypeToken subclass captures the generic List<Goods> type that getList uses
        // to deserialize the response.
        Type type = new TypeToken<List<Goods>>() {
        }.getType();
        activity.getList("http://data.shop.example/data.ashx?action=GetGoodsByCommentnumsForMobile", null, type, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                List<Goods> data = (List<Goods>) result;
                goods.addAll(data);
                goodsAdapter.notifyDataSetChanged();
                // This fragment sends no paging request, so the single response is passed to
                // setLoadedAll as complete.
                listView.setLoadedAll(true);
            }
        });
    }

}
