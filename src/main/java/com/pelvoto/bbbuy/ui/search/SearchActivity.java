/*
 * Search screen with a ViewPager of two pages, recommended goods and a shake page, selected by two
 * radio tabs with a sliding cursor underneath. A results list replaces the pager area while it is
 * shown. A search from the button or the keyboard's search action posts the encoded keyword and
 * replaces the results. Selecting a page animates the cursor by half the screen width and starts
 * or stops the shake detector, so the sensor is listened to only on page 1, and onDestroy stops it
 * as well. Back first closes the results and returns to the pager.
 */
package com.pelvoto.bbbuy.ui.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.pelvoto.bbbuy.R;
import com.pelvoto.bbbuy.model.Goods;
import com.pelvoto.bbbuy.ui.main.FragmentViewPagerAdapter;
import com.pelvoto.bbbuy.ui.main.GoodAdapter;
import com.pelvoto.bbbuy.ui.view.LoadMoreListView;
import com.pelvoto.bbbuy.utils.BaseActivity;
import com.pelvoto.bbbuy.utils.DeviceUtils;
import com.pelvoto.bbbuy.utils.callback.ResultCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private EditText searchEdit;
    private ImageView searchButton;
    private ViewPager viewPager;
    private RadioButton categoryButton, storeButton;
    private ImageView cursorImage;
    /**
     * Page index the cursor currently sits on, used as the start point of the next cursor
     * animation.
     */
    private int currentIndex;
    /**
     * Width of one tab, which is half of screenWidth; page i sits at i * cursorOffset pixels.
     */
    private int cursorOffset;
    private LinearLayout searchLayout;
    private LoadMoreListView resultList;
    private List<Goods> results;
    private GoodAdapter resultAdapter;
    private ShakeFragment shakeFragment;

    private List<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initViews();
    }

    private void initViews() {
        searchEdit = (EditText) findViewById(R.id.search_et);
        searchButton = (ImageView) findViewById(R.id.btn_search);
        viewPager = (ViewPager) findViewById(R.id.search_pager);
        categoryButton = (RadioButton) findViewById(R.id.search_category);
        storeButton = (RadioButton) findViewById(R.id.search_store);
        cursorImage = (ImageView) findViewById(R.id.search_cursor);
        searchLayout = (LinearLayout) findViewById(R.id.search_ll);
        resultList = (LoadMoreListView) findViewById(R.id.search_list);

        fragments = new ArrayList<Fragment>();


        categoryButton.setOnClickListener(this);
        storeButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        // The order of the adds fixes the page indexes, 0 for recommendations and 1 for shake,
        // which onClick and onPageSelected rely on.
        RecommendFragment rf = new RecommendFragment();
        fragments.add(rf);
        shakeFragment = new ShakeFragment();
        fragments.add(shakeFragment);

        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(new FragmentViewPagerAdapter(getSupportFragmentManager(), fragments));

        initResultList();
        // With screenWidth 1080, the cursor is 540 px wide and slides to x = 540 for page 1.
        cursorOffset = screenWidth / 2;
        cursorImage.getLayoutParams().width = cursorOffset;

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handle = false;
                // event is null for an IME action, so the Enter key check guards it first.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    search();
                    handle = true;
                }
                return handle;
            }
        });
    }

    private void initResultList() {
        results = new ArrayList<Goods>();
        resultAdapter = new GoodAdapter(activity, results);
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openGoodDetail(resultAdapter.getGood(position).getID());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                search();
                break;
            case R.id.search_category:
                viewPager.setCurrentItem(0);
                break;
            case R.id.search_store:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    private void search() {
        // Both the button and the keyboard action end up here.
        String key = searchEdit.getEditableText().toString();
        if (TextUtils.isEmpty(key)) {
            showToast("请输入关键字");
        } else {
            // The results list is shown immediately, before the response arrives.
            resultList.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            Map<String, String> params = new HashMap<String, String>();
            params.put("keyword", DeviceUtils.encode(key));
            Type type = new TypeToken<List<Goods>>() {
            }.getType();
            activity.getList("http://data.shop.example/data.ashx?action=searchgoods", params, type, new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    List<Goods> gl = (List<Goods>) result;
                    // Clearing before adding makes each search replace the earlier results instead
                    // of appending to them.
                    results.clear();
                    results.addAll(gl);
                    resultAdapter.notifyDataSetChanged();
                    resultList.setLoadedAll(true);
                }
            });
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The animation is built from the old currentIndex before it is updated, so going from
        // page 0 to 1 with an offset of 540 moves the cursor from 0 to 540. setFillAfter keeps the
        // cursor at its end position, because a view animation does not move the view itself.
        Animation animation = new TranslateAnimation(cursorOffset * currentIndex, cursorOffset * position, 0, 0);
        currentIndex = position;
        animation.setFillAfter(true);
        animation.setDuration(100);
        cursorImage.startAnimation(animation);
        if (position == 0) {
            shakeFragment.stopShake();
            // performClick keeps the tab's checked state in step with swipes; it also runs
            // onClick, which selects the page already shown.
            categoryButton.performClick();
        } else if (position == 1) {
            shakeFragment.startShake();
            storeButton.performClick();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onDestroy() {
        // Unregisters the sensor listener so the detector stops receiving events once the screen
        // is gone.
        shakeFragment.stopShake();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While results are showing, Back clears the keyword and returns to the pager instead of
        // closing the activity.
        if (resultList.isShown()) {
            searchEdit.setText("");
            resultList.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }
}
