/*
 * A ListView with a spinning footer that asks for more data when a scroll rests on the last row.
 * It also saves the first visible position at each rest for callers of getFirstVisibleIndex.
 * setLoadedAll turns the request off and removes the footer once every page is in, or turns it
 * back on and re-adds the footer for a new list.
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

public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {

        public void onLoadMore();

    }

    private RelativeLayout footerView;
    private ImageView loadingTips;
    private Animation loadingAnimation;

    private OnRefreshListener refreshListener;

    private boolean atBottom = false;
    private boolean loadMoreEnabled = true;

    /**
     * Updated only when scrolling becomes idle, so it stays 0 until the first scroll settles.
     */
    private int firstVisibleIndex;

    public RefreshListView(Context context) {
        super(context);
        this.init(context);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context);
    }

    public void init(Context context) {
        footerView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.refresh_footer, this, false);

        loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_rotate);
        loadingTips = (ImageView) footerView.findViewById(R.id.loading_tips);
        loadingTips.startAnimation(loadingAnimation);

        this.addFooterView(footerView);
        this.setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer. Example: 5 first plus 5 visible with 10 total is
        // true.
        atBottom = (firstVisibleItem + visibleItemCount >= totalItemCount);
    }

    public int getFirstVisibleIndex() {
        return firstVisibleIndex;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The saved index and the load check use the same idle moment, so the index matches the
        // position at which any load was requested.
        if (scrollState == SCROLL_STATE_IDLE) {
            firstVisibleIndex = this.getFirstVisiblePosition();
            // The listener is checked inline, so with none set an idle scroll only updates
            // firstVisibleIndex.
            if (atBottom && loadMoreEnabled && refreshListener != null) {
                refreshListener.onLoadMore();
            }
        }
    }

    /**
     * set whether all data is loaded: true turns load-more off and removes the footer.
     *
     * @param loadedAll true once every page is shown
     */
    public void setLoadedAll(boolean loadedAll) {
        if (loadedAll) {
            loadMoreEnabled = false;
            this.removeFooterView(footerView);
            loadingTips.startAnimation(loadingAnimation);
        } else {
            loadMoreEnabled = true;
            // Re-adding only when no footer is present keeps a single footer across repeated false
            // calls.
            if (this.getFooterViewsCount() == 0) {
                this.addFooterView(footerView);
            }
        }
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

}
