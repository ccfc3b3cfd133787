package com.pelvoto.bbbuy;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.pelvoto.bbbuy.model.Goods;
import com.pelvoto.bbbuy.ui.good.BuyGoodActivity;
import com.pelvoto.bbbuy.ui.good.CommentActivity;
import com.pelvoto.bbbuy.ui.good.GoodDetailActivity;
import com.pelvoto.bbbuy.ui.good.GoodListActivity;
import com.pelvoto.bbbuy.ui.user.LoginActivity;
import com.pelvoto.bbbuy.ui.view.RefreshListView;
import com.pelvoto.bbbuy.utils.DataStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GoodsTest extends AppTestSupport {

    /**
     * The three extras the list screen reads: the status names the filter kind (TAG, CATEGORY or
     * SOURCESITE below), the type carries its value and the title becomes the heading.
     */
    private static Intent goodList(String status, String type, String title) {
        return new Intent().putExtra("GOOD_STATUS", status).putExtra("GOOD_TYPE", type).putExtra("GOOD_STATUS_TITLE", title);
    }

    private static void swipeRight(View view) {
        long t = SystemClock.uptimeMillis();
        // A down event at x=10 and a move to x=400 at the same height 50 ms later make a fast
        // 390-pixel rightward drag, with no up event, which is enough for the list screen to
        // finish.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 400, 100, 0));
    }

    @Test
    public void goodListShowsTheTagsGoodsPagesRefreshesAndSwipesAway() throws Exception {
        GoodListActivity list = start(GoodListActivity.class, goodList("TAG", "白菜价", null));
        assertEquals("白菜价", text(list, R.id.common_title));
        RefreshListView view = (RefreshListView) list.findViewById(R.id.main_list);
        assertEquals(10, view.getCount() - view.getFooterViewsCount());
        scrollToBottom(view);
        // The bottom scroll loads a second page of one good, and the short page removes the
        // footer.
        assertEquals(11, view.getCount());
        assertEquals(0, view.getFooterViewsCount());
        pullToRefresh((SwipeRefreshLayout) list.findViewById(R.id.swipe_refresh));
        // Refreshing resets the list to its first page of 10, with the footer back.
        assertEquals(10, view.getCount() - view.getFooterViewsCount());

        view.getChildAt(0).performClick();
        // The clicked row is the first visible one, so its good's ID must be the good_id extra.
        Goods shown = (Goods) view.getItemAtPosition(view.getFirstVisiblePosition());
        assertEquals(shown.getID(), nextStarted(list).getIntExtra("good_id", 0));
        swipeRight(view);
        assertTrue(list.isFinishing());
    }

    @Test
    public void goodListFiltersByCategoryAndBySite() {
        GoodListActivity byCategory = start(GoodListActivity.class, goodList("CATEGORY", "4", "母婴"));
        assertEquals("母婴", text(byCategory, R.id.common_title));
        // Two goods make a short first page with no footer, so getCount equals the number of rows.
        assertEquals(2, ((ListView) byCategory.findViewById(R.id.main_list)).getCount());

        GoodListActivity bySite = start(GoodListActivity.class, goodList("SOURCESITE", null, "美国站"));
        ListView sites = (ListView) bySite.findViewById(R.id.main_list);
        assertEquals(2, sites.getCount());
        for (int i = 0; i < sites.getCount(); i++) {
            assertEquals("美国站", ((Goods) sites.getItemAtPosition(i)).getSourceSite());
        }
    }

    @Test
    public void detailShowsTheGoodAndOpensCommentsBuyAndShare() {
        GoodDetailActivity d = detail(3);
        assertEquals("全自动咖啡机", text(d, R.id.good_name));
        // The expected text contains two spaces after the first word.
        assertEquals("来自  德国站", text(d, R.id.good_from));
        assertEquals("￥2399", text(d, R.id.good_price));

        click(d, R.id.btn_good_comment);
        Intent comments = nextStarted(d);
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(3, comments.getIntExtra("good_id", 0));
        assertEquals("STATE_GOOD", comments.getStringExtra("PARAMS_STATUES"));

        click(d, R.id.btn_good_buy);
        Intent buy = nextStarted(d);
        // The deviceid value differs per device, so only the URL prefix is checked.
        assertTrue(buy.getStringExtra("params_good_url").startsWith("http://go.shop.example/Jump.aspx?from=android&id=3&deviceid="));
        assertEquals("a HaiTao good shows the tip", 1, buy.getIntExtra("params_good_tip", 0));

        click(d, R.id.btn_share);
        // Share goes through a chooser, with the send intent stored in its EXTRA_INTENT.
        Intent share = (Intent) nextStarted(d).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("全自动咖啡机--示例商城", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("【￥2399】全自动咖啡机 http://www.shop.example/goods_3.html", share.getStringExtra(Intent.EXTRA_TEXT));

        GoodDetailActivity unloaded = detail(999);
        // An unknown ID brings the network error toast, and the buy button then starts nothing.
        assertEquals("网络不给力，请稍后再试", toast());
        click(unloaded, R.id.btn_good_buy);
        assertNull("nothing to buy before the good is loaded", nextStarted(unloaded));
    }

    @Test
    public void likeAndFavouriteAskForLoginWhenLoggedOut() {
        GoodDetailActivity d = detail(4);
        click(d, R.id.btn_good_zan);
        assertEquals(LoginActivity.class.getName(), nextStarted(d).getComponent().getClassName());
        click(d, R.id.btn_fav);
        assertEquals(LoginActivity.class.getName(), nextStarted(d).getComponent().getClassName());
    }

    @Test
    public void aUserLikesAGoodOnlyOnce() {
        login("test", "123456");
        GoodDetailActivity d = detail(7);
        // The count shown on opening; a like raises it by one both on screen and at the backend.
        int zan = Integer.parseInt(text(d, R.id.good_zan));
        click(d, R.id.btn_good_zan);
        assertEquals("赞好啦", toast());
        assertEquals(String.valueOf(zan + 1), text(d, R.id.good_zan));

        GoodDetailActivity again = detail(7);
        assertEquals("the backend counted it", String.valueOf(zan + 1), text(again, R.id.good_zan));
        click(again, R.id.btn_good_zan);
        // A second like is refused, and the backend count stays at one more than before.
        assertEquals("您已经表示赞过啦", toast());
        assertEquals("no second like at the backend", String.valueOf(zan + 1), text(detail(7), R.id.good_zan));
    }

    @Test
    public void favouriteTogglesAtTheBackendAndIsRemembered() {
        login("demo", "654321");
        GoodDetailActivity d = detail(22);
        View fav = d.findViewById(R.id.btn_fav);
        assertFalse(fav.isSelected());
        click(d, R.id.btn_fav);
        assertEquals("收藏成功", toast());
        assertTrue(fav.isSelected());
        // The favourite is also recorded on the device under COLLECTION.
        assertNotNull(DataStore.getString(d, "COLLECTION"));

        GoodDetailActivity reopened = detail(22);
        View favAgain = reopened.findViewById(R.id.btn_fav);
        // A reopened detail shows the remembered favourite, and a tap now deletes it.
        assertTrue(favAgain.isSelected());
        click(reopened, R.id.btn_fav);
        assertEquals("删除成功", toast());
        assertFalse(favAgain.isSelected());

        GoodDetailActivity third = detail(22);
        assertFalse(third.findViewById(R.id.btn_fav).isSelected());
        click(third, R.id.btn_fav);
        assertEquals("收藏成功", toast());
    }

    @Test
    public void buyPageLoadsTheUrlWithItsTipAndButtons() {
        Intent intent = new Intent().putExtra("params_good_url", "http://go.shop.example/Jump.aspx?id=1").putExtra("params_good_tip", 1);
        BuyGoodActivity buy = start(BuyGoodActivity.class, intent);
        WebView web = (WebView) buy.findViewById(R.id.buy_load);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://go.shop.example/Jump.aspx?id=1", shadow.getLastLoadedUrl());
        assertEquals(View.VISIBLE, buy.findViewById(R.id.buy_tip_ll).getVisibility());
        click(buy, R.id.buy_close_tip);
        assertEquals(View.GONE, buy.findViewById(R.id.buy_tip_ll).getVisibility());

        // A followed link loads in the same WebView instead of leaving the app.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://s.shop.example/item");
        assertEquals("http://s.shop.example/item", shadow.getLastLoadedUrl());
        click(buy, R.id.buy_reload);
        // Reload returns to the URL from the intent, not the last link loaded.
        assertEquals("http://go.shop.example/Jump.aspx?id=1", shadow.getLastLoadedUrl());
        shadow.setCanGoBack(true);
        click(buy, R.id.buy_back);
        // With page history, back goes one page back and the screen stays open.
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(buy.isFinishing());
        click(buy, R.id.buy_close);
        assertTrue(buy.isFinishing());
    }

    @Test
    public void buyPageRulesForTheTipAndTheSameUrlTwice() {
        BuyGoodActivity noTip = start(BuyGoodActivity.class, new Intent().putExtra("params_good_url", "http://go.shop.example/a"));
        assertEquals(View.GONE, noTip.findViewById(R.id.buy_tip_ll).getVisibility());
        WebView web = (WebView) noTip.findViewById(R.id.buy_load);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://go.shop.example/b");
        assertFalse(noTip.isFinishing());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://go.shop.example/b");
        // Asking for the same URL twice in a row closes the buy page.
        assertTrue(noTip.isFinishing());
        BuyGoodActivity noHistory = start(BuyGoodActivity.class, new Intent().putExtra("params_good_url", "http://go.shop.example/a"));
        click(noHistory, R.id.buy_back);
        assertTrue("back without page history leaves", noHistory.isFinishing());
    }

    @Test
    public void commentsPageAndANewCommentGoesOnTop() {
        Intent intent = new Intent().putExtra("good_id", 9).putExtra("PARAMS_STATUES", "STATE_GOOD");
        CommentActivity c = start(CommentActivity.class, intent);
        RefreshListView list = (RefreshListView) c.findViewById(R.id.comment_list);
        int total = 12;
        assertEquals(10, list.getCount() - list.getFooterViewsCount());
        scrollToBottom(list);
        // The bottom scroll loads beyond the first page, reaching at least 12 comments.
        assertTrue(list.getCount() - list.getFooterViewsCount() >= total);

        login("test", "123456");
        type(c, R.id.comment_et, "好货，已入手");
        click(c, R.id.btn_comment);
        assertEquals("发表成功", toast());
        assertEquals("", text(c, R.id.comment_et));
        // A posted comment is inserted at the top of the shown list, and the input is cleared.
        assertEquals("好货，已入手", ((com.pelvoto.bbbuy.model.GoodsComment) list.getItemAtPosition(0)).getContent());
        CommentActivity reopened = start(CommentActivity.class, intent);
        assertEquals("stored at the backend, newest first", "好货，已入手",
                ((com.pelvoto.bbbuy.model.GoodsComment) ((ListView) reopened.findViewById(R.id.comment_list)).getItemAtPosition(0)).getContent());
    }

    @Test
    public void sendingAnEmptyOrLoggedOutCommentSendsNothing() {
        // Guide comments are keyed by STRATEGY_ID with their own status value, instead of good_id.
        Intent intent = new Intent().putExtra("STRATEGY_ID", 6).putExtra("PARAMS_STATUES", "STATE_STARTEGY");
        CommentActivity c = start(CommentActivity.class, intent);
        int shown = ((ListView) c.findViewById(R.id.comment_list)).getCount();
        type(c, R.id.comment_et, "写点什么");
        click(c, R.id.btn_comment);
        // While logged out, sending opens the login screen instead of posting.
        assertEquals(LoginActivity.class.getName(), nextStarted(c).getComponent().getClassName());

        login("test", "123456");
        type(c, R.id.comment_et, "");
        click(c, R.id.btn_comment);
        assertEquals("评论内容不能为空哦", toast());
        // A reopened screen shows the same count, so the empty comment reached the backend as
        // nothing.
        assertEquals(shown, ((ListView) start(CommentActivity.class, intent).findViewById(R.id.comment_list)).getCount());

        type(c, R.id.comment_et, "攻略很实用");
        click(c, R.id.btn_comment);
        assertEquals("发表成功", toast());
    }
}
