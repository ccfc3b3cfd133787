/*
 * Shows goods categories in a grid behind a spinning loading image, and opens the goods list for a
 * tapped category. The category list and its adapter are made in onCreate and bound to the grid in
 * onActivityCreated. loadCategories fetches the categories through the host's getList. When the
 * result arrives it appends them, hides the loading view and shows the grid. Because that callback
 * touches loadingView and gridView, loadCategories needs onActivityCreated to have run first.
 */
package com.pelvoto.bbbuy.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.pelvoto.bbbuy.R;
import com.pelvoto.bbbuy.model.GoodCategory;
import com.pelvoto.bbbuy.ui.MainActivity;
import com.pelvoto.bbbuy.ui.good.GoodListActivity;
import com.pelvoto.bbbuy.ui.view.ShowGridView;
import com.pelvoto.bbbuy.utils.Callback;
import com.pelvoto.bbbuy.utils.callback.ResultCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends Fragment implements Callback {

    private MainActivity mainActivity;

    private ShowGridView gridView;

    private View loadingView;
    private ImageView loadingTips;
    private Animation loadingAnimation;

    private List<GoodCategory> categories;

    private CategoryAdapter categoryAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity. onCreate uses this reference for the animation and the
        // adapter.
        mainActivity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadingAnimation = AnimationUtils.loadAnimation(mainActivity, R.anim.loading_rotate);

        categories = new ArrayList<GoodCategory>();

        // The last argument is passed as 1 here, while StoreFragment builds the same adapter with
        // 2.
        categoryAdapter = new CategoryAdapter(mainActivity, categories, 1);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        gridView = (ShowGridView) getView().findViewById(R.id.search_good_category);

        loadingView = getView().findViewById(R.id.loading_view);
        loadingTips = (ImageView) getView().findViewById(R.id.loading_tips);
        // The image spins from view creation until the loaded result hides the whole loading view.
        loadingTips.startAnimation(loadingAnimation);

        gridView.setAdapter(categoryAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mainActivity, GoodListActivity.class);
                // The category ID is sent as a string in GOOD_TYPE, along with status CATEGORY and
                // the category name as the title.
                intent.putExtra("GOOD_TYPE", categoryAdapter.getCategory(position).getID() + "");
                intent.putExtra("GOOD_STATUS", "CATEGORY");
                intent.putExtra("GOOD_STATUS_TITLE", categoryAdapter.getCategory(position).getName());
                startActivity(intent);

            }
        });
    }

    /**
     * With isInit true and categories already held, no request is made. Otherwise the request
     * runs, and its result is appended to whatever is held rather than replacing it.
     */
    public void loadCategories(boolean isInit) {
        if (isInit && !categories.isEmpty()) {
            return;
        }
        // The TypeToken keeps List<GoodCategory> at run time, so getList learns the element type
        // that erasure would drop.
        final Type type = new TypeToken<List<GoodCategory>>() {
        }.getType();
        mainActivity.getList("http://api.shop.example/service.ashx?action=getgoodscategories", null, type, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                List<GoodCategory> list = (List<GoodCategory>) result;
                categories.addAll(list);
                categoryAdapter.notifyDataSetChanged();

                loadingView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onDone() {
        // Callback hook that scrolls the fragment's root view back to the top.
        getView().scrollTo(0, 0);
    }
}
