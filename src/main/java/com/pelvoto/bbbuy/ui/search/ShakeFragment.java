/*
 * Shake page of the search screen. The first shake slides the shake layout down and then loads a
 * random good; each later shake loads a new one directly. A ShakeDetector created in onCreate
 * reports to this fragment, and SearchActivity turns it on and off through startShake and
 * stopShake. The loaded good is kept in randomGoods, shown in goodsLayout, and opened by the
 * detail button.
 */
package com.pelvoto.bbbuy.ui.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvoto.bbbuy.R;
import com.pelvoto.bbbuy.model.Goods;
import com.pelvoto.bbbuy.utils.BaseActivity;
import com.pelvoto.bbbuy.utils.DeviceUtils;
import com.pelvoto.bbbuy.utils.callback.ResultCallback;

public class ShakeFragment extends Fragment implements ShakeDetector.ShakeListener {
    /**
     * Stays false until the first shake; after that, onShake skips the animation.
     */
    private boolean started = false;
    private ShakeDetector shakeDetector;
    private BaseActivity activity;
    private LinearLayout shakeLayout,goodsLayout;
    private TextView priceText,titleText,descText;
    private ImageView picImage;
    private Goods randomGoods;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) getActivity();
        shakeDetector = new ShakeDetector(activity);
        shakeDetector.setListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shake, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View root=getView();
        shakeLayout= (LinearLayout) root.findViewById(R.id.shake_ll);
        goodsLayout= (LinearLayout) root.findViewById(R.id.shake_good_ll);
        priceText= (TextView) root.findViewById(R.id.news_price);
        titleText= (TextView) root.findViewById(R.id.news_title);
        picImage= (ImageView) root.findViewById(R.id.news_pic);
        descText= (TextView) root.findViewById(R.id.news_decs);
        root.findViewById(R.id.btn_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // randomGoods is set only by the load callback.
                activity.openGoodDetail(randomGoods.getID());
            }
        });
    }

    public void onShake() {
        if(!started){
            started=true;
            animateIn();
        }else{
            loadRandomGoods();
        }
    }

    private void loadRandomGoods() {
        // Shows the loading indicator, then posts a request that is deserialized as a single
        // Goods.
        activity.showLoading();
        activity.post("http://data.shop.example/data.ashx?action=GetGoodsByRandom", null, Goods.class, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                randomGoods= (Goods) result;
                showGoods();
            }
        });
    }

    private void showGoods(){
        goodsLayout.setVisibility(View.VISIBLE);
        // Despite its name, this field shows the source site and the formatted creation date.
        priceText.setText("来自： "+randomGoods.getSourceSite()+"  "+ DeviceUtils.formatDate(randomGoods.getCreateDate()));
        titleText.setText(randomGoods.getTitle());
        activity.displayImage(randomGoods.getImageUrl(),picImage);
        descText.setText(randomGoods.getContent());
    }

    private void animateIn(){
        // Moves the layout 320 px down over 500 ms, and setFillAfter keeps it there.
        TranslateAnimation animation=new TranslateAnimation(0,0,0,320);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(500);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The first good loads only once the slide-down has finished.
                loadRandomGoods();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        shakeLayout.startAnimation(animation);
    }

    /**
     * SearchActivity calls this when page 1 is selected.
     */
    public void startShake(){
        shakeDetector.start();
    }

    /**
     * Called on leaving page 1 and from SearchActivity.onDestroy.
     */
    public void stopShake(){
        shakeDetector.stop();
    }
}
