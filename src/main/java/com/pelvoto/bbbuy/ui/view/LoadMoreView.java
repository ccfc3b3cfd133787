/*
 * Puts a list and a loading footer in a vertical LinearLayout and reports clicks as the position
 * plus the adapter's item through its own listener type. setAdapter fills the inner list.
 * setLoadedAll removes the footer once all pages are shown, or puts it back with its animation
 * restarted for another load. Nothing here watches scrolling, so the host decides when to load and
 * calls setLoadedAll.
 */
package com.pelvoto.bbbuy.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvoto.bbbuy.R;

public class LoadMoreView extends LinearLayout {

    /**
     * item click listener event, with the clicked position and item
     */
    public interface OnItemLoadClickListener {
        public void onItemClick(int position, Object item, View view);
    }

    private Context context;

    private LinearLayout footerView;
    private Animation loadingAnimation;
    private ImageView loadingTips;

    private ShowListView listView;

    private OnItemLoadClickListener itemLoadListener;

    public LoadMoreView(Context context) {
        super(context);
        this.init(context);
    }

    public LoadMoreView(Context context, AttributeSet attr) {
        super(context, attr);
        this.init(context);
    }

    private void init(Context context) {
        this.context = context;
        this.setOrientation(VERTICAL);

        createListView();
        createFooter();
    }

    private void createListView() {
        listView = new ShowListView(this.context);

        // The list asks to fill its parent in both directions.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        listView.setLayoutParams(lp);

        // Both focus flags are off, so the list does not take focus.
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
        // A transparent drawable as divider means rows are drawn with no visible line between
        // them.
        listView.setDivider(this.context.getResources().getDrawable(android.R.color.transparent));
        listView.setSelection(-1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (itemLoadListener != null) {
                    // The position is looked up in the list's adapter, so the listener receives
                    // the item object itself; setAdapter must have been called before any click.
                    itemLoadListener.onItemClick(i, listView.getAdapter().getItem(i), view);
                }
            }
        });
        this.addView(listView);
    }

    private void createFooter() {

        // This footer comes from load_more_layout, and its spinner has the id dialog_loading
        // rather than loading_tips.
        this.footerView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.load_more_layout, null);


        this.loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_rotate);
        this.loadingTips = (ImageView) footerView.findViewById(R.id.dialog_loading);
        this.loadingTips.startAnimation(loadingAnimation);
        this.addView(footerView);
    }

    public void setAdapter(BaseAdapter adapter) {
        this.listView.setAdapter(adapter);
    }

    /**
     * all data loaded ? if true, clear footer.
     *
     * @param loadedAll true once every page is shown
     */
    public void setLoadedAll(boolean loadedAll) {
        if (loadedAll) {
            this.removeView(footerView);
        } else {
            // Below 2 children only the list is left, so the footer is re-added once and not
            // duplicated.
            if (this.getChildCount() < 2) {
                this.addView(footerView);
            }
            loadingTips.startAnimation(loadingAnimation);
        }
    }

    /**
     * set event OnItemLoadClickListener.
     *
     * @param listener OnItemLoadClickListener
     */
    public void setOnItemLoadClickListener(OnItemLoadClickListener listener) {
        this.itemLoadListener = listener;
    }
}
