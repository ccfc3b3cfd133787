/*
 * Shows source sites in a grid. Tapping cell 0 toggles a drop-down popup of further sites, and
 * tapping any other cell opens the goods list for that site's name. The popup is built on the
 * first tap of cell 0 and reused afterwards, shown or dismissed on later taps. loadSourceSites
 * fetches the sites with getList, replaces the grid contents and hides the loading view. Both the
 * grid and the popup open GoodListActivity through openSourceSiteList with status SOURCESITE.
 */
package com.pelvoto.bbbuy.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;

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

public class StoreFragment extends Fragment implements Callback {

    private MainActivity mainActivity;
    private ShowGridView gridView;

    private View loadingView;
    private ImageView loadingTips;
    private Animation loadingAnimation;

    private List<GoodCategory> categories;
    private CategoryAdapter categoryAdapter;
    /**
     * Backs the popup grid. It is built once here, so the popup created later reuses it.
     */
    private PopupAdapter siteAdapter;

    /**
     * Stays null until cell 0 is tapped for the first time.
     */
    private PopupWindow popupWindow;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainActivity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadingAnimation = AnimationUtils.loadAnimation(mainActivity, R.anim.loading_rotate);

        categories = new ArrayList<GoodCategory>();
        categoryAdapter = new CategoryAdapter(mainActivity, categories, 2);
        siteAdapter = new PopupAdapter(mainActivity);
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
        loadingTips.startAnimation(loadingAnimation);

        gridView.setAdapter(categoryAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String name = categoryAdapter.getCategory(position).getName();
                // Cell 0 only drives the popup. The first tap builds and shows it. Later taps
                // dismiss it if it is showing, or show it again below the tapped cell.
                if (position == 0) {
                    if (popupWindow == null) {
                        showPopup(view);
                    } else {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        } else {
                            popupWindow.showAsDropDown(view, 0, 0);
                        }
                    }
                } else {
                    openSourceSiteList(name);
                }
            }
        });

    }

    /**
     * Inflates the popup layout, binds its grid to siteAdapter, and shows it below v at 300 by 180
     * dp, which the host converts to pixels. A tap in the popup opens the list for that entry's
     * value and then dismisses the popup.
     */
    private void showPopup(View v) {
        View view = mainActivity.getLayoutInflater().inflate(R.layout.popup_layout, null);
        ShowGridView gridView = (ShowGridView) view.findViewById(R.id.popup_grid);

        gridView.setAdapter(siteAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openSourceSiteList(siteAdapter.getValue(position));
                popupWindow.dismiss();
            }
        });

        popupWindow = new PopupWindow(mainActivity);
        popupWindow.setWidth(mainActivity.dpToPx(300.0F));
        popupWindow.setHeight(mainActivity.dpToPx(180.0F));

        // PopupWindow handles outside touches and back presses through its background. A
        // background is therefore set together with outsideTouchable and focusable.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(view);
        popupWindow.showAsDropDown(v, 0, 0);
    }

    /**
     * Opens the goods list with status SOURCESITE and the site name as the title. No GOOD_TYPE is
     * sent.
     */
    private void openSourceSiteList(String name) {
        Intent intent = new Intent(mainActivity, GoodListActivity.class);
        intent.putExtra("GOOD_STATUS", "SOURCESITE");
        intent.putExtra("GOOD_STATUS_TITLE", name);
        startActivity(intent);
    }

    /**
     * With isInit true and sites already held, no request is made. The result clears the list
     * before adding, so later calls replace the sites instead of appending them.
     */
    public void loadSourceSites(boolean isInit) {
        if (isInit && !categories.isEmpty()) {
            return;
        }
        final Type type = new TypeToken<List<GoodCategory>>() {
        }.getType();
        // The TypeToken keeps the List<GoodCategory> element type that getList needs to parse the
        // result.
        mainActivity.getList("http://api.shop.example/service.ashx?action=getallsourcesitesbysearch", null, type, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                List<GoodCategory> list = (List<GoodCategory>) result;
                categories.clear();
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
