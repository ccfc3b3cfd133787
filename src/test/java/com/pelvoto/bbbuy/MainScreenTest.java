/*
 * Exercises the main screen's seven pager tabs under Robolectric: the home page with auto-turning
 * banners and paged deals, the goods and overseas lists, the grids that open purchase and list
 * screens, the strategy page with its per-category grids, and the header buttons. A tab is reached
 * in one of two ways: through its radio button with openTab, which also checks that the pager
 * followed, or by turning the pager directly with turnTo. Both then read the page's root view
 * through the pager's FragmentPagerAdapter. Each test first sets the shared main field with
 * startMain, and every helper depends on it.
 */
package com.pelvoto.bbbuy;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.pelvoto.bbbuy.model.GoodCategory;
import com.pelvoto.bbbuy.model.Goods;
import com.pelvoto.bbbuy.model.Strategy;
import com.pelvoto.bbbuy.model.TaoBao;
import com.pelvoto.bbbuy.ui.MainActivity;
import com.pelvoto.bbbuy.ui.good.BuyGoodActivity;
import com.pelvoto.bbbuy.ui.good.GoodDetailActivity;
import com.pelvoto.bbbuy.ui.good.GoodListActivity;
import com.pelvoto.bbbuy.ui.search.SearchActivity;
import com.pelvoto.bbbuy.ui.strategy.StrategyDetailActivity;
import com.pelvoto.bbbuy.ui.user.UserCenterActivity;
import com.pelvoto.bbbuy.ui.view.AutoScrollViewPager;
import com.pelvoto.bbbuy.ui.view.RefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestSupport {

    /**
     * Set by startMain at the top of each test. openTab, pageView, fragment and turnTo all read
     * it, so calling them before it is set throws a NullPointerException.
     */
    private MainActivity main;

    /** Opens the tab through its button and returns the root view of its page. */
    private View openTab(int buttonId, int page) {
        click(main, buttonId);
        // Clicking a radio button must move the pager to the matching page. Otherwise the view
        // returned would belong to a page that is not shown.
        assertEquals(page, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());
        return pageView(page);
    }

    private View pageView(int page) {
        return fragment(page).getView();
    }

    private Fragment fragment(int page) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_pager);
        return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page);
    }

    private static Intent clickItem(GridView grid, int position, MainActivity main) {
        // The clicked view, the position and the id are all the same index, so the grid must
        // already have laid out at least position + 1 children. nextStarted then gives the intent
        // the click started, or null if none was started, which is what the first store cell
        // relies on.
        grid.performItemClick(grid.getChildAt(position), position, position);
        return nextStarted(main);
    }

    @Test
    public void homeTabShowsBannersShortcutsAndPagesTheDeals() throws Exception {
        main = startMain();
        AutoScrollViewPager banners = (AutoScrollViewPager) main.findViewById(R.id.boutique_img_pager);
        LinearLayout dots = (LinearLayout) main.findViewById(R.id.boutique_img_index);
        // There are four banners with one dot each, and the first dot starts selected. After one
        // 2500 ms turn the pager is on banner 1, and only the dot under it is selected.
        assertEquals(4, banners.getAdapter().getCount());
        assertEquals(4, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());
        idleFor(2500);
        assertEquals(1, banners.getCurrentItem());
        assertTrue(dots.getChildAt(1).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());

        ViewGroup dealsView = (ViewGroup) main.findViewById(R.id.boutique_list);
        // The deals ListView is the first child of the boutique_list container. While more pages
        // remain, a loading footer sits beside it as a second child, which is why the child count
        // drops to 1 once all 15 deals are in.
        ListView deals = (ListView) dealsView.getChildAt(0);
        assertEquals(10, deals.getAdapter().getCount());
        // Reaching the bottom of the outer scroll view loads the next page: 10 deals become 15,
        // which is the whole set. Pulling to refresh then starts again from the first page of 10.
        scrollToBottom((ScrollView) main.findViewById(R.id.boutique_scrollview));
        assertEquals(15, deals.getAdapter().getCount());
        assertEquals("all deals loaded: the loading footer goes", 1, dealsView.getChildCount());
        pullToRefresh((SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh));
        assertEquals(10, deals.getAdapter().getCount());

        Goods first = (Goods) deals.getAdapter().getItem(0);
        deals.performItemClick(deals.getChildAt(0), 0, 0);
        Intent detail = nextStarted(main);
        assertEquals(GoodDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen must get the ID of the first deal under good_id.
        assertEquals(first.getID(), detail.getIntExtra("good_id", 0));

        // This shortcut opens the goods list with a fixed pair of type and status strings, not
        // with a category ID.
        main.findViewById(R.id.boutique_cabbage).performClick();
        Intent list = nextStarted(main);
        assertEquals(GoodListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("白菜价", list.getStringExtra("GOOD_TYPE"));
        assertEquals("TAG", list.getStringExtra("GOOD_STATUS"));

        // Detaching and re-attaching the home fragment rebuilds its view. A count of 10 shows the
        // deals were loaded into the new list once, and not added a second time.
        main.getSupportFragmentManager().beginTransaction().detach(fragment(0)).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(fragment(0)).commitNow();
        idle();
        deals = (ListView) ((ViewGroup) pageView(0).findViewById(R.id.boutique_list)).getChildAt(0);
        assertEquals("a new view shows the deals once", 10, deals.getAdapter().getCount());
    }

    @Test
    public void bannersTurnByThemselvesAndWrapAroundAtEitherEnd() {
        main = startMain();
        AutoScrollViewPager banners = (AutoScrollViewPager) main.findViewById(R.id.boutique_img_pager);
        // Three turns of 2500 ms reach the last banner, index 3, and the fourth turn wraps around
        // to 0. With direction LEFT, the next turn from 0 wraps back to 3. After stopAutoScroll,
        // one more interval leaves the pager on 3.
        idleFor(3 * 2500);
        assertEquals(3, banners.getCurrentItem());
        idleFor(2500);
        assertEquals(0, banners.getCurrentItem());
        banners.setDirection(AutoScrollViewPager.LEFT);
        idleFor(2500);
        assertEquals(3, banners.getCurrentItem());
        banners.stopAutoScroll();
        idleFor(2500);
        assertEquals(3, banners.getCurrentItem());

        // In cycle border mode, a touch down at x 200 on the last banner keeps it there. The move
        // to x 100 is a 100-pixel drag to the left, past the end, and the pager answers it by
        // jumping to page 0.
        banners.setSlideBorderMode(AutoScrollViewPager.SLIDE_BORDER_MODE_CYCLE);
        banners.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 50, 0));
        assertEquals("a touch on the last banner stays there", 3, banners.getCurrentItem());
        banners.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 50, 0));
        assertEquals("a swipe out of it goes round to the first", 0, banners.getCurrentItem());
    }

    @Test
    public void goodsTabPagesToTheEndAndRefreshes() throws Exception {
        main = startMain();
        View page = openTab(R.id.main_good, 1);
        RefreshListView list = (RefreshListView) page.findViewById(R.id.main_list);
        // The adapter count includes footer views, so subtracting them gives the number of goods
        // shown. It is 10 at first and 24 after two more loads. At that point the footer has been
        // removed, so a third scroll adds nothing and the raw count is also 24.
        assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
        scrollToBottom(list);
        scrollToBottom(list);
        assertEquals(24, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals("everything loaded: no footer", 0, list.getFooterViewsCount());
        scrollToBottom(list);
        assertEquals(24, list.getAdapter().getCount());

        pullToRefresh((SwipeRefreshLayout) page.findViewById(R.id.swipe_refresh));
        // Pulling to refresh starts from the first page again, so the list holds 10 goods plus its
        // footer.
        assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
        list.getChildAt(0).performClick();
        // The click is on child 0, which is the first visible row, so the started intent must
        // carry the ID of the good at getFirstVisiblePosition.
        Goods shown = (Goods) list.getItemAtPosition(list.getFirstVisiblePosition());
        assertEquals(shown.getID(), nextStarted(main).getIntExtra("good_id", 0));
    }

    @Test
    public void overseasTabShowsOnlyHaiTaoGoods() throws Exception {
        main = startMain();
        View page = openTab(R.id.main_overseas, 2);
        RefreshListView list = (RefreshListView) page.findViewById(R.id.main_list);
        scrollToBottom(list);
        // One more load brings the overseas list to 13 goods with no footer left. Every one of
        // them has its HaiTao flag set to 1.
        assertEquals(13, list.getAdapter().getCount());
        for (int i = 0; i < 13; i++) {
            assertEquals(1, ((Goods) list.getAdapter().getItem(i)).getHaiTao());
        }
        pullToRefresh((SwipeRefreshLayout) page.findViewById(R.id.swipe_refresh));
        assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    @Test
    public void taobaoCellOpensItsUrlTaggedFromAndroid() {
        main = startMain();
        View page = openTab(R.id.main_taobao, 3);
        GridView grid = (GridView) page.findViewById(R.id.search_good_category);
        // A hidden loading view shows that the grid's data had already arrived when the tab
        // opened.
        assertEquals(View.GONE, page.findViewById(R.id.loading_view).getVisibility());
        assertEquals(6, grid.getAdapter().getCount());
        int checked = 0;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            String url = ((TaoBao) grid.getAdapter().getItem(i)).getUrl();
            Intent buy = clickItem(grid, i, main);
            assertEquals(BuyGoodActivity.class.getName(), buy.getComponent().getClassName());
            // Each cell's URL gets from=android appended, joined by & when the URL already has a
            // query and by ? when it does not. checked sets bit 1 for the first case and bit 2 for
            // the second, so a value of 3 shows that the data contains both kinds.
            assertEquals(url + (url.contains("?") ? "&" : "?") + "from=android", buy.getStringExtra("params_good_url"));
            checked |= url.contains("?") ? 1 : 2;
        }
        assertEquals("both separators seen", 3, checked);
    }

    @Test
    public void storeTabTogglesTheCountryPopupAndOpensASitesGoods() {
        main = startMain();
        View page = openTab(R.id.main_store, 4);
        GridView grid = (GridView) page.findViewById(R.id.search_good_category);
        assertEquals("海外站", ((GoodCategory) grid.getAdapter().getItem(0)).getName());

        // The first store cell starts nothing and shows the country popup instead. A second click
        // hides the popup and a third shows it again, so each click toggles it.
        assertNull(clickItem(grid, 0, main));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        clickItem(grid, 0, main);
        assertFalse(popup.isShowing());
        clickItem(grid, 0, main);
        assertTrue(popup.isShowing());

        GridView countries = (GridView) popup.getContentView().findViewById(R.id.popup_grid);
        assertEquals(8, countries.getAdapter().getCount());
        // Position 1 of the popup's eight countries opens a list with status SOURCESITE and that
        // country's title. Choosing a country also closes the popup.
        Intent usa = clickItem(countries, 1, main);
        assertEquals("SOURCESITE", usa.getStringExtra("GOOD_STATUS"));
        assertEquals("美国站", usa.getStringExtra("GOOD_STATUS_TITLE"));
        assertFalse(popup.isShowing());

        // Any other store cell opens its site directly, with the cell's name as the title.
        Intent site = clickItem(grid, 2, main);
        assertEquals(((GoodCategory) grid.getAdapter().getItem(2)).getName(), site.getStringExtra("GOOD_STATUS_TITLE"));
    }

    @Test
    public void categoryTabOpensThatCategorysGoods() {
        main = startMain();
        View page = openTab(R.id.main_category, 5);
        GridView grid = (GridView) page.findViewById(R.id.search_good_category);
        assertEquals(8, grid.getAdapter().getCount());
        GoodCategory c = (GoodCategory) grid.getAdapter().getItem(3);
        Intent list = clickItem(grid, 3, main);
        assertEquals(GoodListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("CATEGORY", list.getStringExtra("GOOD_STATUS"));
        // GOOD_TYPE carries the category ID as a string, which is why the expected value is built
        // by concatenating it with "".
        assertEquals(c.getID() + "", list.getStringExtra("GOOD_TYPE"));
        assertEquals(c.getName(), list.getStringExtra("GOOD_STATUS_TITLE"));
    }

    @Test
    public void strategyTabShowsEachCategoryInItsOwnGridAndPages() {
        main = startMain();
        View page = openTab(R.id.main_stragegy, 6);
        RadioGroup tabs = (RadioGroup) page.findViewById(R.id.strategy_tab);
        assertEquals(4, tabs.getChildCount());
        assertEquals("资讯", ((RadioButton) tabs.getChildAt(1)).getText().toString());

        ViewGroup all = (ViewGroup) page.findViewById(R.id.strategy_list);
        // As on the home page, the grid is the first child and a loading footer is the second. One
        // scroll takes the list from 10 to 14, after which the footer is removed.
        GridView allGrid = (GridView) all.getChildAt(0);
        assertEquals(10, allGrid.getAdapter().getCount());
        scrollToBottom((ScrollView) page.findViewById(R.id.strategy_scroll_view));
        assertEquals(14, allGrid.getAdapter().getCount());
        assertEquals("all loaded: the footer goes", 1, all.getChildCount());

        // Choosing the second tab shows a separate container with its own grid of 5 and hides the
        // container that lists all strategies.
        tabs.getChildAt(1).performClick();
        idle();
        ViewGroup news = (ViewGroup) page.findViewById(R.id.strategy_list_news);
        assertEquals(View.VISIBLE, news.getVisibility());
        assertEquals(View.GONE, all.getVisibility());
        GridView newsGrid = (GridView) news.getChildAt(0);
        assertEquals(5, newsGrid.getAdapter().getCount());
        Strategy s = (Strategy) newsGrid.getAdapter().getItem(0);
        Intent detail = clickItem(newsGrid, 0, main);
        assertEquals(StrategyDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(s.getID(), detail.getIntExtra("STRATEGY_ID", 0));
    }

    /** Turns the pager at once, as a finished swipe does, and returns that page's root view. */
    private View turnTo(int page) {
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(page, false);
        idle();
        return pageView(page);
    }

    @Test
    public void aTabShownAgainAfterThePagerWentFurtherAwayKeepsItsContent() {
        main = startMain();
        // Going to page 5 and back to 0 takes the home page out of the pager's neighbours. The
        // rebuilt page must show its 10 deals again, and the category page, when shown again, must
        // show its grid and no loading view. The strategy page must keep all four of its tabs
        // after the same kind of round trip.
        turnTo(5);
        View home = turnTo(0);
        ListView deals = (ListView) ((ViewGroup) home.findViewById(R.id.boutique_list)).getChildAt(0);
        assertEquals(10, deals.getAdapter().getCount());
        View category = turnTo(5);
        assertEquals(View.VISIBLE, category.findViewById(R.id.search_good_category).getVisibility());
        assertEquals(View.GONE, category.findViewById(R.id.loading_view).getVisibility());
        turnTo(6);
        turnTo(2);
        assertEquals(4, ((RadioGroup) turnTo(6).findViewById(R.id.strategy_tab)).getChildCount());
    }

    @Test
    public void strategyAllListStartsAgainFromItsFirstPageAndAnswersStayInTheirOwnGrid() {
        main = startMain();
        View page = turnTo(6);
        RadioGroup tabs = (RadioGroup) page.findViewById(R.id.strategy_tab);
        GridView allGrid = (GridView) ((ViewGroup) page.findViewById(R.id.strategy_list)).getChildAt(0);
        Strategy firstOfAll = (Strategy) allGrid.getAdapter().getItem(0);
        ScrollView scroll = (ScrollView) page.findViewById(R.id.strategy_scroll_view);
        // Scrolling to the bottom asks for the next page of the full list, but its answer is only
        // handled after the second tab has been chosen. When the first tab is chosen again, the
        // list must show the first 10 strategies, starting with the same one as before, and not
        // that late page.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight() - scroll.getHeight()); // answered after 资讯 is chosen
        tabs.getChildAt(1).performClick();
        idle();
        tabs.getChildAt(0).performClick();
        idle();
        assertEquals(10, allGrid.getAdapter().getCount());
        assertEquals(firstOfAll.getID(), ((Strategy) allGrid.getAdapter().getItem(0)).getID());

        tabs.getChildAt(1).performClick();
        idle();
        // After a trip to page 3 and back, the second tab's grid must still hold only its own 5
        // strategies.
        turnTo(3);
        turnTo(6);
        GridView newsGrid = (GridView) ((ViewGroup) page.findViewById(R.id.strategy_list_news)).getChildAt(0);
        assertEquals("only 资讯's strategies", 5, newsGrid.getAdapter().getCount());

        // Both tabs are clicked before idle, so both requests are pending together. The answer
        // that arrives after the other tab was chosen must still fill only its own grid, which
        // here holds 4.
        tabs.getChildAt(2).performClick();
        tabs.getChildAt(3).performClick();
        idle();
        GridView methodGrid = (GridView) ((ViewGroup) page.findViewById(R.id.strategy_list_method)).getChildAt(0);
        assertEquals("经验's answer, come after 方法 was chosen, stays 经验's", 4, methodGrid.getAdapter().getCount());
    }

    @Test
    public void chromeKeepsTabsAndPagerInStepAndLeavesOnASecondBack() {
        main = startMain();
        // Starting the main screen also shows a dialog whose message begins with the new-version
        // text.
        assertTrue(((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString().startsWith("发现新版本"));
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_pager);
        // Turning the pager directly must check the matching radio button. openTab below checks
        // the reverse direction, from button to pager.
        pager.setCurrentItem(2);
        idle();
        assertTrue(((RadioButton) main.findViewById(R.id.main_overseas)).isChecked());

        RefreshListView goods = (RefreshListView) openTab(R.id.main_good, 1).findViewById(R.id.main_list);
        assertTrue(((RadioButton) main.findViewById(R.id.main_good)).isChecked());
        goods.setSelection(8);
        // The logo scrolls the open tab back to its top: the goods list to its first row, and the
        // scroll view of page 3 to y 0.
        click(main, R.id.main_logo);
        assertEquals(0, goods.getSelectedItemPosition() <= 0 ? 0 : goods.getFirstVisiblePosition());
        ScrollView taobao = (ScrollView) openTab(R.id.main_taobao, 3);
        scrollToBottom(taobao);
        assertTrue(taobao.getScrollY() > 0);
        click(main, R.id.main_logo);
        assertEquals(0, taobao.getScrollY());

        // The user and search buttons each start their own activity and leave the main screen in
        // place.
        click(main, R.id.main_user);
        assertEquals(UserCenterActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        click(main, R.id.main_search);
        assertEquals(SearchActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // The first back press only shows the toast and keeps the activity open. A second press
        // finishes it.
        main.onBackPressed();
        assertEquals("再按一次退出买买买", toast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
