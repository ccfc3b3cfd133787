package com.pelvoto.bbbuy.ui.view;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;

/**
 * The main pager's scroller: page turns take twice their usual time.
 */
public class ViewPagerScroller extends DurationScroller {

    public ViewPagerScroller(Context context) {
        super(context, new DecelerateInterpolator());
        setScrollFactor(2);
    }
}
