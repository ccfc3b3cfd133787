/*
 * Stacks a grid and a spinning loading footer in a vertical LinearLayout so a paged grid can show
 * that more items are coming. Column count and spacing are read from layout attributes before the
 * grid is built. The wrapper passes the adapter and item clicks through to the inner grid.
 * setLoadedAll removes or restores the footer, which sits after the grid as the second child, and
 * the child-count check depends on that order.
 */
package com.pelvoto.bbbuy.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.pelvoto.bbbuy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * load more able gridView, implement a loading animation view.
 */
public class LoadMoreGridView extends LinearLayout {

    private Context context;

    private View footerView;
    private Animation loadingAnimation;
    private ImageView loadingTips;

    private ShowGridView gridView;
    private List<ShowGridView> gridViews;

    private AdapterView.OnItemClickListener itemClickListener;

    /** item space. */
    private int itemSpacing = 5;

    private int numColumns = 1;

    public LoadMoreGridView(Context context) {
        super(context);
        this.init(context, null);
    }

    public LoadMoreGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        this.setOrientation(VERTICAL);

        gridViews = new ArrayList<ShowGridView>();
        if (attrs != null) {
            // The column count defaults to 1 and the item spacing to 5.
            TypedArray ta = this.context.obtainStyledAttributes(attrs, R.styleable.LoadMoreGridView);
            // item_margin is read as a plain integer and used as pixels for both the vertical and
            // horizontal spacing below.
            this.numColumns = ta.getInt(R.styleable.LoadMoreGridView_numColumns, 1);
            this.itemSpacing = ta.getInt(R.styleable.LoadMoreGridView_item_margin, 5);
            ta.recycle();
        }

        createGridView();
        createFooter();
    }

    private void createGridView() {
        gridView = new ShowGridView(this.context);
        gridView.setNumColumns(this.numColumns);
        // Ten raw pixels on the left and right, not scaled for screen density.
        gridView.setPadding(10, 0, 10, 0);
        gridView.setVerticalSpacing(itemSpacing);
        gridView.setHorizontalSpacing(itemSpacing);
        // A transparent selector hides the pressed-row highlight.
        gridView.setSelector(android.R.color.transparent);
        // Set once; it forwards to whatever itemClickListener holds at click time, so the listener
        // can be swapped at any point, and a null listener makes clicks do nothing.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(adapterView, view, i, l);
                }
            }
        });
        this.addView(gridView);
    }

    private void createFooter() {
        // With a null parent the footer root's layout attributes from XML are dropped, and addView
        // gives it default LinearLayout params.
        footerView = LayoutInflater.from(context).inflate(R.layout.refresh_footer, null);
        loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_rotate);
        loadingTips = (ImageView) footerView.findViewById(R.id.loading_tips);
        loadingTips.startAnimation(loadingAnimation);
        this.addView(footerView);
    }

    public void setAdapter(ListAdapter adapter) {
        gridView.setAdapter(adapter);
    }

    public ListAdapter getAdapter() {
        return gridView.getAdapter();
    }

    /**
     * set all loaded.
     *
     * @param loadedAll
     *            true once every page is shown
     */
    public void setLoadedAll(boolean loadedAll) {
        if (loadedAll) {
            // Removing a footer that is already gone changes nothing, so repeated true calls are
            // harmless.
            this.removeView(footerView);
        } else {
            // A count below 2 means only the grid is left, so the footer is re-added once and
            // never duplicated.
            if (this.getChildCount() < 2) {
                this.addView(footerView);
            }
            // The rotation is restarted because the footer may have been detached and re-added.
            loadingTips.startAnimation(loadingAnimation);
        }
    }

    /**
     * set item click listener.
     *
     * @param listener
     *            OnItemClickListener
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

}
