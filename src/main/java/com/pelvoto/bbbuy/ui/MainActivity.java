/*
 * Main screen: seven fragments sit in a ViewPager, with a matching radio button each and a cursor
 * image that slides under the selected tab. A radio click sets the pager page, and a page change
 * (tap or swipe) reaches onPageSelected. That method moves the cursor, asks the page's fragment to
 * load its data and clicks the matching radio so the tab row follows swipes. The index data
 * received from the splash screen goes to the first fragment, and an update check starts during
 * onCreate. loadGoods is a shared helper for paged goods requests.
 */
package com.pelvoto.bbbuy.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.pelvoto.bbbuy.R;
import com.pelvoto.bbbuy.model.Regrade;
import com.pelvoto.bbbuy.model.json.GoodList;
import com.pelvoto.bbbuy.model.json.MobileIndex;
import com.pelvoto.bbbuy.ui.main.BoutiqueFragment;
import com.pelvoto.bbbuy.ui.main.CategoryFragment;
import com.pelvoto.bbbuy.ui.main.FragmentViewPagerAdapter;
import com.pelvoto.bbbuy.ui.main.GoodFragment;
import com.pelvoto.bbbuy.ui.main.OverseasFragment;
import com.pelvoto.bbbuy.ui.main.StoreFragment;
import com.pelvoto.bbbuy.ui.main.TaobaoFragment;
import com.pelvoto.bbbuy.ui.main.UpdateDialog;
import com.pelvoto.bbbuy.ui.search.SearchActivity;
import com.pelvoto.bbbuy.ui.strategy.StrategyFragment;
import com.pelvoto.bbbuy.ui.user.UserCenterActivity;
import com.pelvoto.bbbuy.ui.view.ViewPagerScroller;
import com.pelvoto.bbbuy.utils.BaseActivity;
import com.pelvoto.bbbuy.utils.Callback;
import com.pelvoto.bbbuy.utils.callback.ResultCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener
{
 	
	//精品分类，海淘分类，全部商品，淘宝分类，电商分类
	private ImageView userButton, searchButton, cursorView;
	private RadioButton boutiqueRadio, overseasRadio, goodRadio, storeRadio,
			categoryRadio, strategyRadio, taobaoRadio;
	private ViewPager pager;
	/**
	 * List order defines page positions; onClick and onPageSelected use these same indices and
	 * cast by them, so reordering here means changing both.
	 */
	private List<Fragment> fragments;
	private FragmentViewPagerAdapter pagerAdapter;
	/**
	 * currentPage holds the previously selected page until onPageSelected reassigns it, and serves
	 * as the cursor animation's start point.
	 */
	private int cursorWidth, currentPage;
	
 
	/**
	 * Starts at 0, so the first back press always shows the toast instead of exiting.
	 */
	private long lastBackPressTime; // 最后一次按下返回按钮的时间
	private StrategyFragment strategyFragment;
	private MobileIndex mobileIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Null when the extra is absent; it is passed on to BoutiqueFragment unchanged.
		mobileIndex=(MobileIndex) getIntent().getSerializableExtra("PARAMS_BOUTIQUE");
		log("cacheData::::::"+mobileIndex);
		// The update check is asynchronous; its dialog may appear after the views are built.
		checkNewVersion();
		initViews();
		
	}

	private void initViews()
	{ 
		userButton = (ImageView) findViewById(R.id.main_user);
		searchButton = (ImageView) findViewById(R.id.main_search);
		cursorView = (ImageView) findViewById(R.id.main_cursor);
		boutiqueRadio = (RadioButton) findViewById(R.id.main_boutique);
		overseasRadio = (RadioButton) findViewById(R.id.main_overseas);
		goodRadio = (RadioButton) findViewById(R.id.main_good);
		storeRadio = (RadioButton) findViewById(R.id.main_store);
		categoryRadio = (RadioButton) findViewById(R.id.main_category);
		strategyRadio = (RadioButton) findViewById(R.id.main_stragegy);
		taobaoRadio = (RadioButton) findViewById(R.id.main_taobao);
		pager = (ViewPager) findViewById(R.id.main_pager);
		// Must come after the pager lookup above, since it replaces the scroller on that pager
		// instance.
		initPagerScroller();
		userButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		boutiqueRadio.setOnClickListener(this);
		overseasRadio.setOnClickListener(this);
		goodRadio.setOnClickListener(this);
		storeRadio.setOnClickListener(this);
		categoryRadio.setOnClickListener(this);
		strategyRadio.setOnClickListener(this);
		taobaoRadio.setOnClickListener(this);
		findViewById(R.id.main_logo).setOnClickListener(this);
		
		fragments = new ArrayList<Fragment>();
		// The adapter holds this same list instance, which is filled below before setAdapter is
		// called.
		pagerAdapter = new FragmentViewPagerAdapter(this.getSupportFragmentManager(), this.fragments);

		BoutiqueFragment bf = new BoutiqueFragment();
		bf.setMobileIndex(mobileIndex);
		fragments.add(bf);
		GoodFragment gf = new GoodFragment();
		fragments.add(gf);
		OverseasFragment of = new OverseasFragment();
		fragments.add(of);
		TaobaoFragment tf = new TaobaoFragment();
		fragments.add(tf);
		StoreFragment sf = new StoreFragment();
		fragments.add(sf);
		CategoryFragment cf = new CategoryFragment();
		fragments.add(cf);
		strategyFragment = new StrategyFragment();
		fragments.add(strategyFragment);
		 
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
		// Keeps up to two pages on each side of the current one alive instead of recreating them.
		pager.setOffscreenPageLimit(2);
		// Integer division gives each of the seven tabs an equal cursor width, e.g. 1080 / 7 = 154
		// px.
		cursorWidth = screenWidth / 7;
		cursorView.getLayoutParams().width = cursorWidth;
		
		 
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.main_user:
			startActivity(new Intent(activity, UserCenterActivity.class));
			break;
		case R.id.main_logo:
			// The logo asks the visible page's fragment to run its onDone, so the fragment at
			// currentPage has to implement Callback.
			Callback listener = (Callback) fragments.get(currentPage);
			if (listener != null) listener.onDone();
			break;
		case R.id.main_search:
			startActivity(new Intent(activity, SearchActivity.class));
			break;
		case R.id.main_boutique:
			pager.setCurrentItem(0);
			break;
		case R.id.main_good:
			pager.setCurrentItem(1);
			break;
		case R.id.main_overseas:
			pager.setCurrentItem(2);
			break;
		case R.id.main_taobao:
			pager.setCurrentItem(3);
			break;
		case R.id.main_store:
			pager.setCurrentItem(4);
			break;
		case R.id.main_category:
			pager.setCurrentItem(5);
			break;
		case R.id.main_stragegy:
			pager.setCurrentItem(6);
			break;

		}

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onPageSelected(int position)
	{
		// Slides from the old page's offset to the new one, e.g. width 154 moving from page 2 to
		// page 5 goes from 308 to 770 px; this must be built before currentPage is overwritten.
		Animation animation = new TranslateAnimation(cursorWidth * currentPage, cursorWidth
				* position, 0, 0);
		currentPage = position;
		// fillAfter keeps the cursor drawn at its end position, since the animation does not move
		// the view's layout.
		animation.setFillAfter(true);
		animation.setDuration(100);
		cursorView.startAnimation(animation);
		// Page 0 triggers no load here; its fragment got the index data at creation. The other
		// pages call their fragment's load method on every selection, not only the first.
		if (position == 0)
		{
			// Clicking the radio routes through onClick, which calls setCurrentItem with the page
			// already shown.
			boutiqueRadio.performClick();
		}
		else if (position == 1)
		{
			// 全部商品
			GoodFragment gf = (GoodFragment) fragments.get(position);
			gf.loadGoods(true);
			goodRadio.performClick();
		}
		else if (position == 2)
		{
			OverseasFragment of = (OverseasFragment) fragments.get(position);
			of.loadGoods(true);
			overseasRadio.performClick();
		}
		else if (position == 3)
		{
			TaobaoFragment tf = (TaobaoFragment) fragments.get(position);
			tf.loadCategories();
			taobaoRadio.performClick();
		}
		else if (position == 4)
		{
			StoreFragment sf = (StoreFragment) fragments.get(position);
			sf.loadSourceSites(true);
			storeRadio.performClick();
		}
		else if (position == 5)
		{
			CategoryFragment cf = (CategoryFragment) fragments.get(position);
			cf.loadCategories(true);
			categoryRadio.performClick();
		}
		else if (position == 6)
		{
			StrategyFragment sf = (StrategyFragment) fragments.get(position);
			// Strategies are reloaded with fixed arguments each time this page is selected.
			sf.loadStrategies(true, 1, "0");

			strategyRadio.performClick();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{

	}

 
	/**
	 * This is a convinent load method for client.
	 * 
	 * @param page request page
	 * @param args request args
	 * @param listener callback
	 */
	public void loadGoods(int page, Map<String, String> args, ResultCallback listener)
	{
		// Defaults come first and caller args are added after, so args may override them: page 3
		// with args {size: 20} sends page=3, size=20. Null args keep the defaults.
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", "" + page);
		params.put("size", "10");
		if (args != null) params.putAll(args);
		post("http://data.shop.example/service.ashx?action=getgoods", params, GoodList.class, listener);
	}
 
	private void checkNewVersion()
	{ 		
		// Stays 0 if the package lookup fails, so any remote version code above 0 then counts as
		// newer.
		int versionCode=0;
		//（1）得到包管理者对象
		PackageManager pm = this.getPackageManager();
		//（2）得到指定包名的应用信息封装类
		PackageInfo packInfo;
		try {
			packInfo = pm.getPackageInfo(getPackageName(),0);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {	
			e.printStackTrace();
		}

		final int currentCode=versionCode;
		checkUpdate(new ResultCallback()
		{

			@Override
			public void onResult(Object result)
			{
				Regrade r=(Regrade) result;
				// The remote code arrives as a string; the dialog appears only when it is strictly
				// greater than the installed one.
				int remoteCode=Integer.valueOf(r.getVersionCode());
				if(remoteCode>currentCode){
					//有新的版本。 
					new UpdateDialog(activity, r.getUpdateInfo(), r.getNewVerDownload()).show();
				}
			}
		});
		 
		 
	}
 
	private void initPagerScroller()
	{
		// 设置滚动速度
		try
		{
			// Swaps ViewPager's private mScroller for a ViewPagerScroller to change page scroll
			// speed; any reflection failure is ignored and the default scroller stays.
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			ViewPagerScroller scroller = new ViewPagerScroller(pager.getContext());
			mScroller.set(pager, scroller);
		}
		catch (NoSuchFieldException e)
		{
		}
		catch (IllegalArgumentException e)
		{
		}
		catch (IllegalAccessException e)
		{
		}
	}

	@Override
	public void onBackPressed()
	{
		// Exits only if this press comes within 2500 ms of the press that showed the toast: a
		// second press 1000 ms later exits, while one 3000 ms later shows the toast again.
		if (lastBackPressTime + 2500 < System.currentTimeMillis())
		{
			showToast("再按一次退出" + getString(R.string.app_name));
			lastBackPressTime = System.currentTimeMillis();
		}
		else
		{
			super.onBackPressed();
		}
	}
}
