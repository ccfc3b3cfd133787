/*
 * Turns a ViewPager into a carousel that advances one page on a timer and can wrap around at the
 * ends. A Handler message with what 0 drives the loop: startAutoScroll posts it after interval,
 * handleMessage moves one page and posts it again, and stopAutoScroll removes it. onTouchEvent
 * pauses the loop while a finger is down and handles drags at the first and last page. A scroller
 * swapped in by reflection lets the page-change duration be scaled.
 */
package com.pelvoto.bbbuy.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

public class AutoScrollViewPager extends ViewPager {

	/** 轮播的时间间隔 */
	private long interval = 1500L;

	/** 构造方法中初始化 */
	private Handler handler;

	/**
	 * Direction values read by scrollToNextPage; any stored value other than LEFT moves to the
	 * right.
	 */
	public static final int LEFT = 0;

	public static final int RIGHT = 1;

	/** 轮播方向，默认为右 */
	private int direction = RIGHT;

	/** 是否循环 */
	private boolean cycle = true;

	/** 触摸时，停止轮播 */
	private boolean stopScrollWhenTouch = true;

	/** 滑动到最左或最右时，不做特殊处理 */
	public static final int SLIDE_BORDER_MODE_NONE = 0;

	/**
	 * 滑动到最左或最右时，切换到另一端
	 * 
	 * **/
	public static final int SLIDE_BORDER_MODE_CYCLE = 1;

	/** 滑动到最左或最右时，作为普通的ViewPager */
	public static final int SLIDE_BORDER_MODE_TO_PARENT = 2;

	/** 滑动到最左或最右时的模式 **/
	private int slideBorderMode = SLIDE_BORDER_MODE_NONE;

	/** 是否正在轮播 */
	private boolean autoScrolling = false;

	/** 边界切换时是否有动画效果 */
	private boolean borderAnimation = true;

	/** 用于滑动控制的变量 **/
	private boolean touchedWhileScrolling = false;
	/**
	 * currentX is the x of the latest touch event and downX that of the last ACTION_DOWN;
	 * comparing them tells whether a drag at a border points outward.
	 */
	private float currentX = 0.0f;
	private float downX = 0.0f;

	/** 自定义Scroller **/
	private DurationScroller scroller = null;

	public AutoScrollViewPager(Context context) {
		super(context);
		init();
	}

	public AutoScrollViewPager(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * 初始化设置属性
	 */
	private void init() {
		handler = new AutoScrollHandler();
		setupScroller();
	}

	/**
	 * 开始轮播
	 */
	public void startAutoScroll() {
		autoScrolling = true;
		scheduleNext(interval);
	}

	/**
	 * 停止轮播
	 */
	public void stopAutoScroll() {
		autoScrolling = false;
		handler.removeMessages(0);
	}

	/**
	 * 设置轮播持续时间 因子
	 * 
	 * @param scrollFactor
	 */
	public void setScrollDurationFactor(double scrollFactor) {
		// Relies on the scroller installed by setupScroller during construction.
		scroller.setScrollFactor(scrollFactor);
	}

	/**
	 * 延迟发送下一次轮播消息
	 * 
	 * @param delayTimeInMills
	 */
	private void scheduleNext(long delayTimeInMills) {
		// Clearing any pending message first keeps at most one tick queued, so calling
		// startAutoScroll twice does not make pages advance twice as often.
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, delayTimeInMills);
	}

	/**
	 * 设置自定义Scroller
	 */
	private void setupScroller() {
		try {
			// ViewPager keeps its Scroller in a private field, so reflection swaps in a
			// DurationScroller built with ViewPager's own static interpolator. If either field
			// cannot be reached the exception is only printed.
			Field scrollerField = ViewPager.class
					.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			Field interpolatorField = ViewPager.class
					.getDeclaredField("sInterpolator");
			interpolatorField.setAccessible(true);
			scroller = new DurationScroller(getContext(),
					(Interpolator) interpolatorField.get(null));
			scrollerField.set(this, scroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 跳转到下一页
	 */
	public void scrollToNextPage() {
		PagerAdapter adapter = getAdapter();
		int currentItem = getCurrentItem();
		if (adapter != null) {
			int totalCount = adapter.getCount();
			// With zero or one page there is nowhere to move, so the tick does nothing.
			if (totalCount > 1) {
				// 计算移动到下个
				if (direction == LEFT) {
					currentItem--;
				} else {
					currentItem++;
				}
				// Example with 3 pages: RIGHT from page 2 gives 3, equal to the count, so with
				// cycle on it jumps to 0. LEFT from page 0 gives -1 and jumps to page 2. With
				// cycle off the pager stays on the end page while the timer keeps ticking.
				if(currentItem < 0) {
					if(cycle) {
						setCurrentItem(totalCount - 1, borderAnimation);
					}
				}else if(currentItem == totalCount) {
					if(cycle) {
						setCurrentItem(0, borderAnimation);
					}
				}else {
					setCurrentItem(currentItem, true);
				}
			}
		}
	}

	/***
	 * 重写onTouch事件, stopScrollWhenTouch, slideBorderMode
	 ***/
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A press during auto scrolling stops the timer and marks it, so only the matching
		// ACTION_UP restarts it; a press while the timer is off leaves it off.
		if (stopScrollWhenTouch) {
			// 如果响应Touch，轮播停止
			if (ev.getAction() == MotionEvent.ACTION_DOWN && autoScrolling) {
				touchedWhileScrolling = true;
				stopAutoScroll();
			} else if (ev.getAction() == MotionEvent.ACTION_UP
					&& touchedWhileScrolling) {
				touchedWhileScrolling = false;
				startAutoScroll();
			}
		}

		if (slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT
				|| slideBorderMode == SLIDE_BORDER_MODE_CYCLE) {

			currentX = ev.getX();
			// 当按下时，记位置
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				// On ACTION_DOWN downX equals currentX, so the border test below needs a move
				// outward first.
				downX = currentX;
			}

			int currentItem = getCurrentItem();
			PagerAdapter adapter = getAdapter();
			// With no adapter the count is 0, so only the first-page test below can match.
			int pageCount = adapter == null ? 0 : adapter.getCount();
			// 在首页或末页向外滑动时，按边界模式处理
			if ((currentItem == 0 && downX < currentX)
					|| (currentItem == pageCount - 1 && downX > currentX)) {
				// TO_PARENT lets the parent intercept, so an outward drag at the border can move
				// an enclosing scrollable view.
				if (slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT) {
					getParent().requestDisallowInterceptTouchEvent(false);
				} else {
					if (pageCount > 1) {
						// Mirrors the index to the other end: with 4 pages, page 0 maps to 3 and
						// page 3 maps to 0.
						setCurrentItem(pageCount - currentItem - 1,
								borderAnimation);
					}
					getParent().requestDisallowInterceptTouchEvent(true);
				}

				return super.onTouchEvent(ev);
			}
		}
		// Away from the borders the parent is kept from intercepting, so the pager keeps the whole
		// drag.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.onTouchEvent(ev);
	}

	/**
	 * 用于实现自动轮播逻辑
	 *
	 */
	class AutoScrollHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Each tick moves one page and queues the next, so the loop runs until
				// stopAutoScroll removes the message. A changed interval takes effect from the
				// next tick.
				scrollToNextPage();
				scheduleNext(interval);
				break;
			default:
				break;
			}
		}
	}
	
	public long getInterval() {
		return interval;
	}

	/**
	 * 设置轮播间隔
	 *
	 */
	public void setInterval(long interval) {
		this.interval = interval;
	}

	/**
	 * 获得轮播方向
	 *
	 */
	public int getDirection() {
		// Any stored value other than LEFT is reported as RIGHT.
		return (direction == LEFT ? LEFT : RIGHT);
	}

	/**
	 * 设置轮播方向
	 *
	 */
	public void setDirection(int direction) {
		this.direction = direction;
	}

	/**
	 * 设置循环
	 *
	 */
	public void setCycle(boolean isCycle) {
		cycle = isCycle;
	}

	/**
	 * 设置触屏时自动停止滚动
	 *
	 */
	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
		this.stopScrollWhenTouch = stopScrollWhenTouch;
	}

	/**
	 * 获得如果滑动至边界，请求父容器的Touch事件 / 在边界时由Cycle变为普通轮播
	 *
	 */
	public int getSlideBorderMode() {
		return slideBorderMode;
	}

	/**
	 * 如果滑动至边界，请求父容器的Touch事件 / 在边界时由Cycle变为普通轮播
	 *
	 */
	public void setSlideBorderMode(int slideBorderMode) {
		this.slideBorderMode = slideBorderMode;
	}

	/**
	 * 设置边界切换时的动画
	 *
	 */
	public void setBorderAnimation(boolean isBorderAnimation) {
		this.borderAnimation = isBorderAnimation;
	}

}
