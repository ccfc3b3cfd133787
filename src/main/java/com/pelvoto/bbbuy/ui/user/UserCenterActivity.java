/*
 * Shows the user's name and a paged list of their favourited goods, or a prompt to log in.
 * refreshUser decides which. When logged in, it resets to page 1 and calls loadFavs, which posts
 * the user ID, the page and a page size of 10, then appends the result to favList, the same list
 * MyFavAdapter draws from. Reaching the end of the list bumps currentPage and loads the next page
 * until the list holds the server's total. Returning from login or settings calls refreshUser
 * again, and a rightward drag on the header closes the screen.
 */
package com.pelvoto.bbbuy.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvoto.bbbuy.R;
import com.pelvoto.bbbuy.model.MyFav;
import com.pelvoto.bbbuy.model.json.MyFavList;
import com.pelvoto.bbbuy.ui.view.LoadMoreListView;
import com.pelvoto.bbbuy.utils.BaseActivity;
import com.pelvoto.bbbuy.utils.DataStore;
import com.pelvoto.bbbuy.utils.DeviceUtils;
import com.pelvoto.bbbuy.utils.callback.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户中心模块
 */
public class UserCenterActivity extends BaseActivity implements View.OnTouchListener {

    private ImageView logoView; // 用户头像
    private TextView nameView; // 用户姓名
    private TextView collectionView; // 收藏宝贝数

    /**
     * Page number starting at 1 that is sent to the server; it always names the last page
     * requested.
     */
    private int currentPage = 1;
    private LoadMoreListView listView; // 我的收藏list
    private List<MyFav> favList; // 收藏集合
    private MyFavAdapter adapter; // 收藏宝贝适配器
    private LinearLayout unloginLayout; // 已登录时显示的布局

    /**
     * Raw x of the latest ACTION_DOWN on the header, used as the start point of the swipe
     * distance.
     */
    private float touchDownX;
    private float touchX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_center);
        logoView = (ImageView) findViewById(R.id.user_logo);
        nameView = (TextView) findViewById(R.id.user_name);
        collectionView = (TextView) findViewById(R.id.user_collection);
        listView = (LoadMoreListView) findViewById(R.id.user_list);
        unloginLayout = (LinearLayout)findViewById(R.id.user_unlogin);

        findViewById(R.id.user_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while logged in does nothing. Otherwise login opens with request code 2,
                // which onActivityResult routes back to refreshUser.
                if (!isLoggedIn()) {
                    Intent lIntent = new Intent(activity, LoginActivity.class);
                    startActivityForResult(lIntent, 2);
                }
            }
        });

        findViewById(R.id.user_top_fl).setOnTouchListener(this);

        // favList and the adapter must exist before refreshUser runs, because its logged-in branch
        // clears the list and notifies the adapter.
        favList = new ArrayList<MyFav>();
        adapter = new MyFavAdapter(activity, favList);
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is incremented before the request, so loadFavs always fetches
                // the page after the last one loaded.
                currentPage++;
                loadFavs();
            }
        });

        findViewById(R.id.user_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settingsIntent = new Intent(activity, UserSetingsActivity.class);
                // Request code 1 marks settings; its result refreshes this screen only on
                // RESULT_OK.
                startActivityForResult(settingsIntent, 1);
            }
        });
        refreshUser();
    }

    private void loadFavs() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("UserID", "" + DataStore.getUser(activity).getID());
        params.put("page", "" + currentPage);
        params.put("size", "10");

        post("http://api.shop.example/service.ashx?action=getmyfavs", params, MyFavList.class, new ResultCallback() {
            @Override
            public void onResult(Object json) {
                MyFavList gl = (MyFavList) json;
                // Each page is appended rather than replacing the list, so the adapter shows every
                // page loaded since the last refresh.
                favList.addAll(gl.getList());
                // 设置标题
                String total = "" + gl.getTotalCount();
                String textStr = getString(R.string.user_collection, total);
                // The stretch from the first space to the last space of the formatted string is
                // coloured bg_title; for a string shaped like "word 23 word", that covers the
                // count.
                collectionView.setText(DeviceUtils.highlight(textStr, textStr.indexOf(" "), textStr.lastIndexOf(" "), getResources().getColor(R.color.bg_title)));

                // 加载数据
                adapter.notifyDataSetChanged();
                // Paging stops once the list reaches the total. With a total of 23 and 10 per
                // page, the size runs 10, 20, 23, and the third page sets loaded-all.
                listView.setLoadedAll(favList.size() >= gl.getTotalCount());
                // 设置是否有下一页
            }
        });

    }

    // 刷新界面(已登录时显示昵称和收藏宝贝列表，未登录时显示“未登录，点击登录”)
    private void refreshUser() {
        // Runs at startup and after returning from login or settings. Only the logged-in branch
        // loads favourites, again from the first page.
        if (isLoggedIn()) {
            nameView.setText(DataStore.getString(activity, "USER_NAME"));
            unloginLayout.setVisibility(View.VISIBLE);
            currentPage = 1;
            favList.clear();
            adapter.notifyDataSetChanged();
            loadFavs();
        } else {
            nameView.setText("未登录，点击登录");
            unloginLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Settings (code 1) triggers a refresh only when it reports RESULT_OK, as it does after
        // logout or a password change. Login (code 2) triggers a refresh on any result, so a
        // cancelled login just redraws the logged-out state.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            refreshUser();
        } else if (requestCode == 2) {
            refreshUser();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = event.getRawX();
                // A drag more than 350 raw pixels to the right of the down point closes the
                // activity; leftward or short moves are ignored.
                if (touchX - touchDownX > 350) {
                    finish();
                }
                break;
            default:
                break;
        }
        // Returning false leaves the event to the view's own handling.
        return false;
    }
}
