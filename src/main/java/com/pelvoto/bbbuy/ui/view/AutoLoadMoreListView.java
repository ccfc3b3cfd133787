/*
 * Extends ListView with a spinning loading footer and fires a load-more callback when a scroll
 * comes to rest at the end of the list. onScroll records on every scroll step whether the last row
 * is showing. onScrollStateChanged reads that flag once the list goes idle, so the callback runs
 * once per settled scroll rather than on each step of movement. onMeasure also lets the list grow
 * to the full height its rows need.
 */
package com.pelvoto.bbbuy.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pelvoto.bbbuy.R;

/**
 * auto load more list 滑动至最底部自动加载下一页
 */
public class AutoLoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        /**
         * load more event trigger
         */
        public void onLoadMore();
    }

    private RelativeLayout footerView;

    private ImageView loadingTips;
    private Animation loadingAnimation;

    private OnLoadMoreListener loadMoreListener;
    private Context context;

    private boolean atBottom = false;
    private boolean loadMoreEnabled = true;

    public AutoLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public AutoLoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView(context);
    }


    private void setupView(Context context) {
        this.context = context;
        // Inflating against this list with attachToRoot false gives the footer list-compatible
        // layout params without adding it; addFooterView below does the adding.
        footerView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.refresh_footer, this, false);

        loadingAnimation = AnimationUtils.loadAnimation(this.context, R.anim.loading_rotate);
        loadingTips = (ImageView) footerView.findViewById(R.id.loading_tips);
        // The rotation is started only here in this class, at construction.
        loadingTips.startAnimation(loadingAnimation);

        this.addFooterView(footerView);
        this.setOnScrollListener(this);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The top two bits of a MeasureSpec hold the mode, so the size is shifted right by two to
        // fit. With AT_MOST and this huge bound the list measures every row and reports their
        // total height instead of being held to the height its parent offers.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    /**
     * 设置滑动更多回调接口
     * @param onLoadMoreListener OnLoadMoreListener
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.loadMoreListener = onLoadMoreListener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer. Example: first 7 plus 3 visible is 10, which is at
        // least 10 total, so the footer is on screen and the flag is true.
        atBottom = (firstVisibleItem + visibleItemCount >= totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // atBottom holds whatever the last onScroll left, so a list that settles away from the end
        // does not load.
        if (scrollState == SCROLL_STATE_IDLE && atBottom && loadMoreEnabled) {
            loadMore();
        }
    }

    /**
     * 获取更多数据
     */
    public void loadMore() {
        // With no listener set this does nothing; callers may also invoke it directly to force a
        // load.
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

}
