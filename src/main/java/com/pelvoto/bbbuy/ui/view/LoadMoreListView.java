/*
 * A ListView with a footer and a load-more callback that fires when a scroll settles with the last
 * row in view. setLoadedAll switches the callback off and takes the footer away once every page is
 * in, and switches both back on for a fresh list. This variant starts no loading animation on its
 * footer.
 */
package com.pelvoto.bbbuy.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pelvoto.bbbuy.R;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {

        public void onLoadMore();

    }

    private RelativeLayout footerView;
    private OnLoadMoreListener loadMoreListener;

    private boolean atBottom = false;
    private boolean loadMoreEnabled = true;

    public LoadMoreListView(Context context) {
        super(context);
        this.init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context);
    }

    public void init(Context context) {
        // The list is passed only so the footer gets list layout params; addFooterView does the
        // adding.
        footerView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.refresh_footer, this, false);
        this.addFooterView(footerView);
        this.setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Rows 0 to 9 plus the footer make 11. First 8 with 3 visible gives 11, which is at least
        // 11, so the list is at the bottom. A list holding only the footer also counts as at the
        // bottom.
        atBottom = (firstVisibleItem + visibleItemCount >= totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Checking only on SCROLL_STATE_IDLE fires once per settled scroll, and never after
        // setLoadedAll(true).
        if (scrollState == SCROLL_STATE_IDLE && atBottom && loadMoreEnabled) {
            this.loadMore();
        }
    }

    public void loadMore() {
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    public void setLoadedAll(boolean loadedAll) {
        if (loadedAll) {
            loadMoreEnabled = false;
            this.removeFooterView(footerView);
        } else {
            loadMoreEnabled = true;
            // The footer count check stops a second copy when setLoadedAll(false) is called
            // repeatedly.
            if (this.getFooterViewsCount() == 0) {
                this.addFooterView(footerView);
            }
        }
    }
}
