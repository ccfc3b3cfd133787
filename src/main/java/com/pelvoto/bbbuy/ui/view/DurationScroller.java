/*
 * Stretches or shortens each scroll animation by a factor; ViewPagerScroller uses it to slow page
 * changes.
 */
package com.pelvoto.bbbuy.ui.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A scroller whose scroll durations are multiplied by a factor.
 */
public class DurationScroller extends Scroller {

    private double scrollFactor = 1;

    public DurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScrollFactor(double scrollFactor) {
        this.scrollFactor = scrollFactor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The product is truncated: 250 ms with factor 2 gives 500, and 250 with factor 0.5 gives
        // 125.
        super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
    }
}
