/*
 * Shows one goods item fetched by the good_id extra and offers like, comment, buy, share and
 * favourite actions on it. loadGood posts the ID, and when the Goods arrives showGood fills the
 * views. It then merges the favourites stored in DataStore into favValues and marks the button if
 * this item is among them. Likes and favourites need a login. Likes are remembered per user and
 * item under "zan_key" to block repeats, and favourites are added or removed on the server and
 * mirrored into favValues, which is saved back under "COLLECTION". Comment and buy open
 * CommentActivity and BuyGoodActivity with the extras those screens read.
 */
package com.pelvoto.bbbuy.ui.good;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelvoto.bbbuy.R;
import com.pelvoto.bbbuy.model.Goods;
import com.pelvoto.bbbuy.model.MyFavValue;
import com.pelvoto.bbbuy.ui.user.LoginActivity;
import com.pelvoto.bbbuy.utils.BaseActivity;
import com.pelvoto.bbbuy.utils.DataStore;
import com.pelvoto.bbbuy.utils.DeviceUtils;
import com.pelvoto.bbbuy.utils.callback.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品详情
 */
public class GoodDetailActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    private ScrollView scrollView;
    private ImageView goodImage;
    private TextView nameText;
    private TextView fromText;
    private TextView dateText;
    private TextView priceText;
    private TextView descText;
    private TextView zanText;
    private TextView commentText;
    private LinearLayout zanButton;
    private LinearLayout commentButton;
    private TextView buyButton;
    private ImageView shareButton;
    private ImageView favButton;
    private TextView titleText;

    /**
     * Local copy of the stored favourites; it starts empty, is filled by showGood, changed by
     * addFav and deleteFav, and written back whole after each change.
     */
    private List<MyFavValue> favValues;
    /**
     * Entry of favValues for this item, found by the scans in showGood and onClick; deleteFav
     * sends its server ID and removes this exact object.
     */
    private MyFavValue currentFav;
    private float upX;
    private float downX;

    private int goodId;
    /**
     * Null until the callback in loadGood runs; showGood, buy, share and the like count read it.
     */
    private Goods good;
    private ScaleAnimation zanAnimation;
    private boolean isFav = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_detail);
        // Grows the like count from nothing to 2.4 times its size around its centre over 2.5
        // seconds, slowing near the end; it runs after each successful like.
        zanAnimation = new ScaleAnimation(0, 2.4f, 0, 2.4f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        zanAnimation.setInterpolator(new DecelerateInterpolator());
        zanAnimation.setDuration(2500);
        initViews();
    }

    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.good_detail_rl);
        goodImage = (ImageView) findViewById(R.id.good_img);
        nameText = (TextView) findViewById(R.id.good_name);
        fromText = (TextView) findViewById(R.id.good_from);
        dateText = (TextView) findViewById(R.id.good_date);
        priceText = (TextView) findViewById(R.id.good_price);
        descText = (TextView) findViewById(R.id.good_desc);
        zanText = (TextView) findViewById(R.id.good_zan);
        commentText = (TextView) findViewById(R.id.good_comment);
        zanButton = (LinearLayout) findViewById(R.id.btn_good_zan);
        commentButton = (LinearLayout) findViewById(R.id.btn_good_comment);
        buyButton = (TextView) findViewById(R.id.btn_good_buy);
        shareButton = (ImageView) findViewById(R.id.btn_share);
        favButton = (ImageView) findViewById(R.id.btn_fav);
        titleText = (TextView) findViewById(R.id.common_title);
        // A missing extra reads as 0, and that 0 is then sent as the ID to load.
        goodId = getIntent().getIntExtra("good_id", 0);

        commentButton.setOnClickListener(this);
        zanButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(this);
        favButton.setVisibility(View.VISIBLE);
        favButton.setOnClickListener(this);
        scrollView.setOnTouchListener(this);

        // Created before the load so a favourite tap before showGood runs scans an empty list
        // instead of null.
        favValues = new ArrayList<MyFavValue>();

        titleText.setText("商品详情");
        loadGood();
    }

    /**
     * Requires good to be set; the callback in loadGood calls it once per load.
     */
    private void showGood() {
        displayImage(good.getImageUrl(), goodImage);
        fromText.setText("来自  " + good.getSourceSite());
        dateText.setText(DeviceUtils.formatDate(good.getUpdateDate()));
        nameText.setText(good.getTitle());
        priceText.setText(good.getPrice());
        descText.setText(good.getDescription());
        zanText.setText(good.getZan() + "");
        commentText.setText(good.getCommentNums() + "");
        //获取收藏信息
        List<MyFavValue> values = DataStore.getFavValues(activity);
        if(values!=null){
            // favValues takes the same objects as the stored list, so a currentFav picked from
            // values is also an element of favValues.
            favValues.addAll(values);
            for(MyFavValue value : values){
                // isFav is reassigned on every entry and the loop stops at the first match, so it
                // ends true only when a stored entry has this goodId, and it stays false for an
                // empty list.
                isFav = value.getGoodID() == goodId;
                if(isFav){
                    currentFav = value;
                    favButton.setSelected(true);
                    break;
                }
            }
        }
    }

    /**
     * The loading indicator is hidden only when a result arrives, and showGood runs only after
     * good is assigned.
     */
    private void loadGood() {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("ID", goodId + "");
        post("http://data.shop.example/api.ashx?action=getgoodsbyid", params, Goods.class, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                hideLoading();
                good = (Goods) result;
                showGood();
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btn_good_zan:
                if (isLoggedIn()) {
                    sendZan();
                } else {
                    startActivity(new Intent(activity, LoginActivity.class));
                }
                break;
            case R.id.btn_good_comment:
                // STATE_GOOD makes CommentActivity use the goods comment endpoints with this
                // good_id.
                intent = new Intent(activity, CommentActivity.class);
                intent.putExtra("good_id", goodId);
                intent.putExtra("PARAMS_STATUES","STATE_GOOD");
                startActivity(intent);
                break;
            case R.id.btn_good_buy:
                if (good == null) { // not loaded yet, or the request failed
                    break;
                }
                // The jump link carries the item ID and this device's ID. The HaiTao value goes
                // along as params_good_tip, and BuyGoodActivity shows its tip banner only when
                // that value is above zero.
                String buyUrl = "http://go.shop.example/Jump.aspx?from=android&id=" + goodId+"&deviceid="+DeviceUtils.getDeviceId(activity);
                intent = new Intent(activity, BuyGoodActivity.class);
                intent.putExtra("params_good_url",buyUrl);
                intent.putExtra("params_good_tip",good.getHaiTao());
                startActivity(intent);
                break;
            case R.id.btn_share:
                // Before the item loads, good is null; the resulting exception is caught here and
                // only printed, so the tap does nothing.
                try {
                    String title = good.getTitle()+"--示例商城";
                    String url = "http://www.shop.example/goods_"+goodId+".html";
                    String content = "【"+good.getPrice()+ "】"+ good.getTitle();
                    share(title,content,url,good.getImageUrl());
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                break;
            case R.id.btn_fav:
                if (isLoggedIn()) {
                    if(favValues!=null){
                        // This rescans because addFav never sets isFav: after an add, it finds the
                        // new entry so the next tap deletes it. With an empty list, isFav keeps
                        // its previous value.
                        for(MyFavValue fv :favValues){
                            isFav = fv.getGoodID() == goodId;
                            if(isFav){
                                currentFav = fv;
                                favButton.setSelected(true);
                                break;
                            }
                        }
                    }
                    if(isFav){
                        deleteFav(currentFav.getFavID());
                    }else{
                        // Adds for the stored user's ID; the server answers with the new favourite
                        // ID.
                        addFav(DataStore.getUser(activity).getID(),goodId);
                    }
                } else {
                    startActivity(new Intent(activity, LoginActivity.class));
                }
                break;
        }
    }

    /**
     * Stops with a toast if the stored like list already has an entry with this goodId and user
     * ID. Otherwise it copies the stored entries into zanValues and sends the like. On success it
     * appends this pair and writes the whole list back as JSON under zan_key, so a second attempt
     * is caught locally.
     */
    private void sendZan() {
        final List<MyFavValue> zanValues = new ArrayList<>();
        List<MyFavValue> values = DataStore.getZanValues(activity);
        final int uid = DataStore.getUser(activity).getID();
        if(values!=null&&!values.isEmpty()){
            for(MyFavValue value : values){
                if(value.getGoodID() == goodId && uid == value.getUserID()){
                    showToast("您已经表示赞过啦");
                    return;
                }
            }
            zanValues.addAll(values);
        }
        Map<String, String> params = new HashMap<>();
        params.put("ID", goodId + "");
        get("http://data.shop.example/api.ashx?action=updategoodszan", params, Boolean.class, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                Boolean success = (Boolean) result;
                if (success) {
                    MyFavValue fv = new MyFavValue();
                    fv.setGoodID(goodId);
                    fv.setUserID(uid);
                    zanValues.add(fv);
                    DataStore.putString(activity,"zan_key",new Gson().toJson(zanValues));
                    zanText.startAnimation(zanAnimation);
                    // Shows the count from the loaded good raised by one, without fetching the
                    // item again.
                    zanText.setText(good.getZan() + 1 + "");
                    showToast("赞好啦");
                } else {
                    showToast("真心觉得赞？再试一次吧");
                }
            }
        });

    }

    /**
     * Deletes the favourite by its server ID. On success it removes currentFav from the list, saves
     * the list again under COLLECTION and clears the selected state.
     */
    private void deleteFav(int favID){
        Map<String,String> params = new HashMap<>();
        params.put("IDs",favID+"");
        activity.post("http://data.shop.example/api.ashx?action=deletemyfav", params, Boolean.class, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                Boolean success = (Boolean) result;
                if(success){
                    // currentFav is an object held in favValues, so remove matches it even though
                    // it was never looked up by ID.
                    favValues.remove(currentFav);
                    DataStore.putString(activity,"COLLECTION",new Gson().toJson(favValues));
                    isFav = false;
                    favButton.setSelected(false);
                    activity.showToast("删除成功");
                }else{
                    activity.showToast("删除失败，等会再试试吧");
                }

            }
        });
    }

    /**
     * The server replies with the new favourite's ID. A value above zero counts as success and is
     * stored with the user and item so deleteFav can send it later; zero or less shows a failure
     * toast.
     */
    private void addFav(final int uid, final int goodID){
        Map<String, String> params = new HashMap<>();
        params.put("UserID", uid + "");
        params.put("GoodsID", goodID + "");
        activity.get("http://data.shop.example/api.ashx?action=createmyfav", params, Integer.class, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                Integer favId = (Integer) result;
                if(favId>0){
                    MyFavValue favValue = new MyFavValue();
                    favValue.setUserID(uid);
                    favValue.setGoodID(goodID);
                    favValue.setFavID(favId);
                    favValues.add(favValue);
                    String jsonStr = new Gson().toJson(favValues);
                    log("json:"+jsonStr);
                    DataStore.putString(activity,"COLLECTION",jsonStr);
                    favButton.setSelected(true);
                    activity.showToast("收藏成功");
                }else{
                    activity.showToast("收藏失败，等会再试试吧");
                }
            }
        });
    }

    /**
     * A right drag of more than 350 raw pixels over the scroll view closes the screen; returning
     * false keeps normal scrolling.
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
