/*
 * Shows the home tab. It has a banner pager of goods that scrolls by itself, with a row of index
 * dots, five tag images that each open a tagged goods list, and a list of deal goods that grows
 * one page at a time when the scroll view reaches its bottom. Home data comes either from
 * setMobileIndex before the view is built or from a post to the index action. In both cases
 * showHomeData fills the deal list and rebuilds the banners and dots. A swipe refresh sets page
 * back to 1 and reloads the home data, while the loadingMore flag keeps only one append request
 * running at a time.
 */
package com.pelvoto.bbbuy.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.pelvoto.bbbuy.R;
import com.pelvoto.bbbuy.model.Goods;
import com.pelvoto.bbbuy.model.json.GoodList;
import com.pelvoto.bbbuy.model.json.MobileIndex;
import com.pelvoto.bbbuy.ui.MainActivity;
import com.pelvoto.bbbuy.ui.good.GoodListActivity;
import com.pelvoto.bbbuy.ui.view.AutoScrollViewPager;
import com.pelvoto.bbbuy.ui.view.LoadMoreView;
import com.pelvoto.bbbuy.ui.view.MyScrollView;
import com.pelvoto.bbbuy.utils.Callback;
import com.pelvoto.bbbuy.utils.callback.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoutiqueFragment extends Fragment implements ViewPager.OnPageChangeListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, Callback {

    private SwipeRefreshLayout refreshLayout;

    //    top tag images
    private ImageView cabbageImage, priceImage, qipaImage, showImage, quickImage;


    //    image pager vars
    private AutoScrollViewPager imagePager;
    private LinearLayout indexLayout;
    /**
     * Position of the dot shown as selected. onPageSelected clears the dot at this index before
     * storing the new position, and createIndexDot resets it to 0 whenever dot 0 is built.
     */
    private int currentIndex = 0;

    //    home data
    private MyScrollView scrollView;
    private LoadMoreView listView;

    //    image pager data
    private List<ImageView> bannerImages;
    private ImageViewPagerAdapter bannerAdapter;
    private List<Goods> bannerGoods;

    //    youhui data
    private List<Goods> youHuiGoods;
    private IndexGoodAdapter youHuiAdapter;

    //    youhui page
    private int page = 1;

    private MainActivity mainActivity;
    private MobileIndex mobileIndex;
    /**
     * True from the moment a bottom scroll requests the next deal page until that page's result
     * arrives. While it is true, further bottom scrolls are ignored, so page never advances twice
     * for one request.
     */
    private boolean loadingMore = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity, or this cast throws ClassCastException. onAttach runs
        // before onCreate, so the adapters built there already get this reference.
        mainActivity = (MainActivity) activity;
    }

    /**
     * Only onActivityCreated reads this value. It must therefore be set before the view is created
     * to replace the network fetch.
     */
    public void setMobileIndex(MobileIndex mi) {
        this.mobileIndex = mi;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lists and adapters are created once per fragment instance. A recreated view gets the
        // same adapters in onActivityCreated, which fills them again from the home data.
        bannerGoods = new ArrayList<Goods>();
        bannerImages = new ArrayList<ImageView>();
        bannerAdapter = new ImageViewPagerAdapter(bannerImages);


        youHuiGoods = new ArrayList<Goods>();
        youHuiAdapter = new IndexGoodAdapter(mainActivity, youHuiGoods);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_boutique, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh);

        cabbageImage = (ImageView) getView().findViewById(R.id.boutique_cabbage);
        priceImage = (ImageView) getView().findViewById(R.id.boutique_price);
        qipaImage = (ImageView) getView().findViewById(R.id.boutique_qipa);
        showImage = (ImageView) getView().findViewById(R.id.boutique_show);
        quickImage = (ImageView) getView().findViewById(R.id.boutique_quick);

        imagePager = (AutoScrollViewPager) getView().findViewById(R.id.boutique_img_pager);
        indexLayout = (LinearLayout) getView().findViewById(R.id.boutique_img_index);

        scrollView = (MyScrollView) getView().findViewById(R.id.boutique_scrollview);
        listView = (LoadMoreView) getView().findViewById(R.id.boutique_list);
        listView.setAdapter(youHuiAdapter);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorScheme(R.color.bg_title);

        cabbageImage.setOnClickListener(this);
        priceImage.setOnClickListener(this);
        qipaImage.setOnClickListener(this);
        showImage.setOnClickListener(this);
        quickImage.setOnClickListener(this);

        scrollView.setOnScrollToBottomLintener(new MyScrollView.OnScrollToBottomListener() {
            @Override
            public void onScrollToBottom() {
                // Page advances before the request, so loadYouHuiGoods asks for the page after the
                // last one loaded. For example, after the home data counts as page 1, the first
                // bottom scroll requests page 2.
                if (!loadingMore) {
                    loadingMore = true;
                    page++;
                    loadYouHuiGoods();
                }
            }
        });

        listView.setOnItemLoadClickListener(new LoadMoreView.OnItemLoadClickListener() {
            @Override
            public void onItemClick(int position, Object obj, View item) {
                Goods g = (Goods) obj;
                // The clicked object is cast to Goods, and its ID opens the detail screen through
                // the host activity.
                mainActivity.openGoodDetail(g.getID());
            }

        });

        imagePager.setOnPageChangeListener(this);

        // Banners advance every 2500 ms. Auto-scroll is stopped in onPause and started again in
        // onResume.
        imagePager.setInterval(2500L);
        imagePager.startAutoScroll();
        imagePager.setAdapter(bannerAdapter);


        // Prefer data handed in through setMobileIndex. Otherwise fetch it. Either starts the deals
        // again from their first page.
        youHuiGoods.clear();
        // showHomeData clears the deals only while a swipe refresh is showing. Without this clear,
        // a recreated view would append the home deals to the ones this instance already holds.
        youHuiAdapter.notifyDataSetChanged();
        page = 1;
        if (mobileIndex != null) {
            showHomeData(mobileIndex);
        } else {
            loadHomeData();
        }
    }

    @Override
    public void onClick(View v) {
        // Each tag image maps to a fixed tag string that is sent as GOOD_TYPE. An id outside the
        // switch leaves the string empty.
        String tagType = "";
        switch (v.getId()) {
            case R.id.boutique_cabbage:
                tagType = "\u767d\u83dc\u4ef7";
                break;
            case R.id.boutique_price:
                tagType = "\u795e\u4ef7\u683c";
                break;
            case R.id.boutique_qipa:
                tagType = "\u5947\u8469\u7269";
                break;
            case R.id.boutique_show:
                tagType = "\u9ad8\u7aef\u79c0";
                break;
            case R.id.boutique_quick:
                tagType = "\u624b\u6162\u65e0";
                break;
            default:
                break;
        }
        // Opens the shared goods list with status TAG. CategoryFragment and StoreFragment open the
        // same activity with CATEGORY and SOURCESITE.
        Intent intent = new Intent(mainActivity, GoodListActivity.class);
        intent.putExtra("GOOD_TYPE", tagType);
        intent.putExtra("GOOD_STATUS", "TAG");
        startActivity(intent);
    }

    @Override
    public void onDone() {
        // Callback hook that returns the home content to its top.
        scrollView.scrollTo(0, 0);
    }

    /**
     * Rebuilds the banner pages and index dots from the given goods. Old images are cleared and
     * the adapter notified before any new image is added. Then each good gets a clickable image
     * and a dot, and the adapter is notified after every addition. For example, three goods give
     * three pages and three dots with dot 0 selected, and an empty list leaves neither.
     */
    private void showBanners(List<Goods> list) {
        bannerGoods.clear();
        bannerGoods.addAll(list);
        bannerImages.clear();
        bannerAdapter.notifyDataSetChanged();
        indexLayout.removeAllViews();
        int size = bannerGoods.size();
        for (int i = 0; i < size; i++) {
            Goods g = bannerGoods.get(i);
            bannerImages.add(createBannerImage(g.getImageUrlHD(), g.getID()));
            bannerAdapter.notifyDataSetChanged();
            indexLayout.addView(createIndexDot(i));
        }
    }

    /**
     * Builds a full-width banner page that shows the default icon until Picasso loads imgUrl into
     * it. gID is final so the click listener can capture it and open that good's detail.
     */
    private ImageView createBannerImage(String imgUrl, final int gID) {
        ImageView image = new ImageView(mainActivity);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        image.setLayoutParams(lp);
        image.setImageResource(R.drawable.default_icon);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.openGoodDetail(gID);
            }
        });

        Picasso.with(mainActivity).load(imgUrl).placeholder(R.drawable.default_icon).into(image);

        return image;
    }

    /**
     * Builds one dot whose selected state picks the selector drawable. Only dot 0 starts selected,
     * and building it resets currentIndex to 0, so a rebuild also resets the tracked selection.
     * The padding is 5 pixels on each side.
     */
    private ImageView createIndexDot(int index) {

        ImageView image = new ImageView(mainActivity);
        image.setPadding(5, 0, 5, 0);
        image.setImageResource(R.drawable.selector_main_banner);

        if (index == 0) {
            currentIndex = index;
            image.setSelected(true);
        } else {
            image.setSelected(false);
        }
        return image;
    }

    //    refresh top data and youhui goods
    @Override
    public void onRefresh() {
        // Only the page counter resets here. The old deals are dropped in showHomeData, which sees
        // the refresh indicator still showing.
        page = 1;
        loadHomeData();
    }

    private void loadHomeData() {
        // Posts to the index action with no parameters and hands the parsed MobileIndex to
        // showHomeData.
        mainActivity.post("http://api.shop.example/service.ashx?action=getmobileindex", null, MobileIndex.class, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                MobileIndex mi = (MobileIndex) result;
                showHomeData(mi);
            }
        });
    }

    /**
     * Appends the index's deals. The list is cleared first only during a swipe refresh, so the
     * isRefreshing check must come before setRefreshing(false) below; in the other order the old
     * deals would never be dropped. The banners are rebuilt last.
     */
    private void showHomeData(MobileIndex mi) {
        //            clear old data when refreshing
        if (refreshLayout.isRefreshing()) {
            youHuiGoods.clear();
        }
        youHuiGoods.addAll(mi.getYouHuis());
        youHuiAdapter.notifyDataSetChanged();

        // A refresh can follow a state where every deal was loaded, so the list is marked as able
        // to load more again.
        listView.setLoadedAll(false);
        refreshLayout.setRefreshing(false);

        showBanners(mi.getHuanDengs());
    }

    /**
     * Requests the current page with YouHui set to 1 and appends the result. The list is marked
     * fully loaded when the number of goods held equals the server's total. For example, 20 held
     * of 35 keeps loading possible, while 35 of 35 marks it done. loadingMore is cleared only when
     * a result arrives.
     */
    private void loadYouHuiGoods() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("YouHui", "1");
        mainActivity.loadGoods(page, params, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                GoodList gl = (GoodList) result;
                youHuiGoods.addAll(gl.getList());
                youHuiAdapter.notifyDataSetChanged();
                boolean loadedAll = youHuiGoods.size() == gl.getTotalCount();
                listView.setLoadedAll(loadedAll);

                loadingMore = false;
            }
        });
    }

    @Override
    public void onResume() {
        // Rebuilds the dots from the held banner goods, which also puts the selection back on dot
        // 0 through createIndexDot.
        if (!bannerGoods.isEmpty()) {
            indexLayout.removeAllViews();
            for (int i = 0; i < bannerGoods.size(); i++) {
                indexLayout.addView(createIndexDot(i));
            }
        }
        imagePager.startAutoScroll();
        super.onResume();
    }

    @Override
    public void onPause() {
        imagePager.stopAutoScroll();
        super.onPause();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Selects the new dot, then deselects the previous one unless it is the same position. The
        // null checks skip positions that have no dot.
        View view = indexLayout.getChildAt(position);
        if (view != null) {
            view.setSelected(true);
        }
        view = indexLayout.getChildAt(currentIndex);
        if (view != null && currentIndex != position) {
            view.setSelected(false);
        }

        currentIndex = position;

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
