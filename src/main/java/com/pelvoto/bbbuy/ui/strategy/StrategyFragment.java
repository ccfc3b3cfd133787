/*
 * Shows strategy articles under tabs built from server categories, with four grids inside one
 * scroll view, each with its own list, adapter and page counter. Categories are requested in
 * onCreate and become radio buttons. A button click records its position as the current tab and
 * its category ID, shows the matching grid and fetches a first page if that grid is empty.
 * Reaching the bottom of the scroll view fetches the next page for the current tab, and item taps
 * in any grid open the detail screen for that strategy's ID.
 */
package com.pelvoto.bbbuy.ui.strategy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.reflect.TypeToken;
import com.pelvoto.bbbuy.R;
import com.pelvoto.bbbuy.model.Strategy;
import com.pelvoto.bbbuy.model.StrategyCategory;
import com.pelvoto.bbbuy.model.json.StrategyList;
import com.pelvoto.bbbuy.ui.MainActivity;
import com.pelvoto.bbbuy.ui.view.LoadMoreGridView;
import com.pelvoto.bbbuy.ui.view.MyScrollView;
import com.pelvoto.bbbuy.utils.Callback;
import com.pelvoto.bbbuy.utils.callback.ResultCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StrategyFragment extends Fragment implements Callback {

	// global
	private MainActivity activity;
	private MyScrollView scrollView;
	private List<Strategy> allStrategies;
	private StrategyAdapter allAdapter;
	private LoadMoreGridView allGrid;

	private List<Strategy> newsStrategies;
	private StrategyAdapter newsAdapter;
	private LoadMoreGridView newsGrid;

	private List<Strategy> experienceStrategies;
	private StrategyAdapter experienceAdapter;
	private LoadMoreGridView experienceGrid;

	private List<Strategy> methodStrategies;
	private StrategyAdapter methodAdapter;
	private LoadMoreGridView methodGrid;

	private RadioGroup tabGroup;

	private int itemWidth;
	private int itemHeight;

	private int allPage = 1;
	private int newsPage = 1;
	private int experiencePage = 1;
	private int methodPage = 1;
	/**
	 * Index of the chosen tab, 0 to 3, matching the four grids in order; it comes from the button
	 * position, not from the category ID.
	 */
	private int currentTab = 0;

	/**
	 * Set only by the scroll-to-bottom handler and cleared when any answer arrives, so the bottom
	 * handler starts no second page until an answer comes back.
	 */
	private boolean loading = false;
	private boolean initPending = true;
	/**
	 * ID of the last chosen category, sent as categoryID; it starts as "0", and a click while it
	 * still equals "0" empties allStrategies and resets allPage.
	 */
	private String categoryId = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = (MainActivity) getActivity();
		// Four buttons plus margins share the screen width; e.g. width 1080 gives 270 - 20 = 250
		// px wide and 250 / 3 + 10 = 93 px tall, with integer division.
		itemWidth = activity.screenWidth / 4 - 20;
		itemHeight = itemWidth / 3 + 10;

		// Lists and adapters exist before the views, so onActivityCreated can attach them and
		// loaded items have a list to go into.
		allStrategies = new ArrayList<Strategy>();
		allAdapter = new StrategyAdapter(activity, allStrategies);
		newsStrategies = new ArrayList<Strategy>();
		newsAdapter = new StrategyAdapter(activity, newsStrategies);
		experienceStrategies = new ArrayList<Strategy>();
		experienceAdapter = new StrategyAdapter(activity, experienceStrategies);
		methodStrategies = new ArrayList<Strategy>();
		methodAdapter = new StrategyAdapter(activity, methodStrategies);
		// The category answer goes to showCategories, which uses tabGroup; tabGroup is set in
		// onActivityCreated, so the buttons can be built only once that has run.
		loadCategories();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_strategy, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View view = getView();

		scrollView = (MyScrollView) view.findViewById(R.id.strategy_scroll_view);
		tabGroup = (RadioGroup) view.findViewById(R.id.strategy_tab);

		allGrid = (LoadMoreGridView) view.findViewById(R.id.strategy_list);
		allGrid.setAdapter(allAdapter);
		newsGrid = (LoadMoreGridView) view.findViewById(R.id.strategy_list_news);
		newsGrid.setAdapter(newsAdapter);
		experienceGrid = (LoadMoreGridView) view.findViewById(R.id.strategy_list_exprience);
		experienceGrid.setAdapter(experienceAdapter);
		methodGrid = (LoadMoreGridView) view.findViewById(R.id.strategy_list_method);
		methodGrid.setAdapter(methodAdapter);

		// Page counters are raised before the call, so after the first page 1 the first bottom
		// reach asks for page 2.
		scrollView.setOnScrollToBottomLintener(new MyScrollView.OnScrollToBottomListener() {

			@Override
			public void onScrollToBottom() {
				if (!loading) {
					loading = true;
					if (currentTab == 0) {
						allPage++;
						loadStrategies(false, allPage, categoryId);
					} else if (currentTab == 1) {
						newsPage++;
						loadStrategies(false, newsPage, categoryId);
					} else if (currentTab == 2) {
						experiencePage++;
						loadStrategies(false, experiencePage, categoryId);
					} else if (currentTab == 3) {
						methodPage++;
						loadStrategies(false, methodPage, categoryId);
					}
				}
			}
		});

		// Each of the four grids gets the same handler: the adapter's getItem returns the Strategy
		// at that position, and its ID is passed to the detail screen.
		allGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Strategy s = (Strategy) parent.getAdapter().getItem(position);
				if (s != null) {
					Intent sIntent = new Intent(activity, StrategyDetailActivity.class);
					sIntent.putExtra("STRATEGY_ID", s.getID());
					activity.startActivity(sIntent);
				}
			}
		});

		newsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Strategy s = (Strategy) parent.getAdapter().getItem(position);
				if (s != null) {
					Intent sIntent = new Intent(activity, StrategyDetailActivity.class);
					sIntent.putExtra("STRATEGY_ID", s.getID());
					activity.startActivity(sIntent);
				}
			}
		});

		experienceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Strategy s = (Strategy) parent.getAdapter().getItem(position);
				if (s != null) {
					Intent sIntent = new Intent(activity, StrategyDetailActivity.class);
					sIntent.putExtra("STRATEGY_ID", s.getID());
					activity.startActivity(sIntent);
				}
			}
		});

		methodGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Strategy s = (Strategy) parent.getAdapter().getItem(position);
				if (s != null) {
					Intent sIntent = new Intent(activity, StrategyDetailActivity.class);
					sIntent.putExtra("STRATEGY_ID", s.getID());
					activity.startActivity(sIntent);
				}
			}
		});

	}

	/**
	 * isInit marks the first load request and only it passes the guard below; other requests
	 * always go out, with a 1-based page and a fixed size of 10.
	 */
	public void loadStrategies(final boolean isInit, int page, String categoryID) {
		// The first load is 全部's, made only while 全部 shows.
		if (isInit && (!allStrategies.isEmpty() || currentTab != 0)) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", "" + page);
		params.put("size", "10");
		params.put("categoryID", categoryID);
		// The answer goes to the tab that asked, even if another tab is chosen meanwhile; 全部 is
		// emptied when left, so a late answer of its own is dropped.
		final int tab = currentTab;

		activity.post("http://data.shop.example/service.ashx?action=getgonglvesformobile", params, StrategyList.class, new ResultCallback() {

			@Override
			public void onResult(Object result) {
				StrategyList sl = (StrategyList) result;
				// Paging ends for a grid once its list size equals the server total; e.g. pages of
				// 10, 10 and 5 against a total of 25 end it after page 3.
				if (tab == 0 && currentTab == 0) {
					allStrategies.addAll(sl.getList());
					allAdapter.notifyDataSetChanged();
					allGrid.setLoadedAll(allStrategies.size() == sl.getTotalCount());
				} else if (tab == 1) {
					newsStrategies.addAll(sl.getList());
					newsAdapter.notifyDataSetChanged();
					newsGrid.setLoadedAll(newsStrategies.size() == sl.getTotalCount());
				} else if (tab == 2) {
					experienceStrategies.addAll(sl.getList());
					experienceAdapter.notifyDataSetChanged();
					experienceGrid.setLoadedAll(experienceStrategies.size() == sl.getTotalCount());

				} else if (tab == 3) {
					methodStrategies.addAll(sl.getList());
					methodAdapter.notifyDataSetChanged();
					methodGrid.setLoadedAll(methodStrategies.size() == sl.getTotalCount());

				}
				// Cleared for every answer, whichever tab it filled, so the next bottom reach can
				// load again.
				loading = false;
			}
		});

	}

	private void loadCategories() {
		// TypeToken captures the generic List<StrategyCategory> type so the response is parsed as
		// a list of categories.
		Type type = new TypeToken<List<StrategyCategory>>() {
		}.getType();
		activity.getList("http://data.shop.example/service.ashx?action=getgonglvecategories", null, type, new ResultCallback() {

			@Override
			public void onResult(Object result) {
				List<StrategyCategory> list = (List<StrategyCategory>) result;
				showCategories(list);
			}

		});
	}

	private void showCategories(List<StrategyCategory> list) {
		// A null or empty answer keeps whatever buttons the layout already holds.
		if (list == null || list.isEmpty()) {
			return;
		}
		// Buttons are rebuilt from scratch, and button i gets view id i, which is also its tab
		// index.
		tabGroup.removeAllViews();
		for (int i = 0, size = list.size(); i < size; i++) {
			StrategyCategory s = list.get(i);
			tabGroup.addView(createCategoryButton(s, i, itemWidth, itemHeight));
		}
	}

	private RadioButton createCategoryButton(final StrategyCategory sc, final int position, int width, int height) {
		RadioButton childView = new RadioButton(activity);
		RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(width, height);
		lp.setMargins(10, 0, 10, 0);
		childView.setLayoutParams(lp);

		childView.setTextColor(getResources().getColorStateList(R.color.selector_main_strategy));
		// The transparent drawable hides the radio circle, so only the selector background marks
		// the chosen tab.
		childView.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
		childView.setBackgroundResource(R.drawable.selector_main_strategy);
		childView.setTextSize(14);
		childView.setGravity(Gravity.CENTER);

		childView.setText(sc.getName());
		// The tag holds the category ID and the view id holds the position; the click handler
		// reads both from the captured parameters instead.
		childView.setTag(sc.getID());
		childView.setId(position);
		childView.setOnClickListener(new View.OnClickListener() {

			@Override
			public synchronized void onClick(View v) {
				// currentTab is set first, and the check below reads categoryId before it is
				// overwritten, so it tests the category being left, or the same one clicked again.
				currentTab = position;
				// 清理上一个类型的数据
				if ("0".equals(categoryId)) {
					allStrategies.clear();
					allPage = 1;
				}

				categoryId = sc.getID() + "";
				// Positions above 3 match no branch, so for them only currentTab and categoryId
				// change before the scroll resets.
				if (position == 0) {
					allGrid.setVisibility(View.VISIBLE);
					newsGrid.setVisibility(View.GONE);
					experienceGrid.setVisibility(View.GONE);
					methodGrid.setVisibility(View.GONE);
					// 再判断当前类型的列表是否初始化,如果没有初始化则初始化列表
					if (allStrategies.isEmpty()) {
						// Uses the tab's current page counter; after the clearing above, allPage
						// is back at 1.
						loadStrategies(false, allPage, categoryId);
					}
				} else if (position == 1) {
					allGrid.setVisibility(View.GONE);
					newsGrid.setVisibility(View.VISIBLE);
					experienceGrid.setVisibility(View.GONE);
					methodGrid.setVisibility(View.GONE);

					// 再判断当前类型的列表是否初始化,如果没有初始化则初始化列表
					if (newsStrategies.isEmpty()) {
						loadStrategies(false, newsPage, categoryId);
					}
				} else if (position == 2) {
					allGrid.setVisibility(View.GONE);
					newsGrid.setVisibility(View.GONE);
					experienceGrid.setVisibility(View.VISIBLE);
					methodGrid.setVisibility(View.GONE);
					// 再判断当前类型的列表是否初始化,如果没有初始化则初始化列表
					if (experienceStrategies.isEmpty()) {
						loadStrategies(false, experiencePage, categoryId);
					}
				} else if (position == 3) {
					allGrid.setVisibility(View.GONE);
					newsGrid.setVisibility(View.GONE);
					experienceGrid.setVisibility(View.GONE);
					methodGrid.setVisibility(View.VISIBLE);
					// 再判断当前类型的列表是否初始化,如果没有初始化则初始化列表
					if (methodStrategies.isEmpty()) {
						loadStrategies(false, methodPage, categoryId);
					}
				}
				// Every tab click ends by scrolling the shared scroll view back to the top.
				onDone();
			}
		});
		return childView;
	}

	@Override
	public void onDone() {
		scrollView.scrollTo(0, 0);
	}

}
