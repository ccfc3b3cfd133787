/*
 * Shows a purchase page in a ProgressWebView for the URL passed as params_good_url, with a tip
 * banner when params_good_tip is above zero. The WebViewClient loads links clicked in the page
 * itself, and a request for the same URL twice in a row ends the activity. Toolbar buttons go back
 * in web history, reload the starting URL or close the screen. A rightward drag of more than 350
 * pixels over the page also closes it.
 */
package com.pelvoto.bbbuy.ui.good;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelvoto.bbbuy.R;
import com.pelvoto.bbbuy.ui.view.ProgressWebView;
import com.pelvoto.bbbuy.utils.BaseActivity;

public class BuyGoodActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    private ProgressWebView webView;
    private ImageView backButton;
    private ImageView reloadButton;
    private ImageView closeButton;
    private RelativeLayout tipLayout;
    private ImageView closeTipButton;
    /**
     * Starting URL from the intent; reload always returns here, not to the page currently shown.
     */
    private String url;
    /**
     * Last URL loaded through shouldOverrideUrlLoading; it is null until the first link, so the
     * first link always loads.
     */
    private String lastUrl;
    private float downX;
    private float upX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_good);
        initViews();
    }

    private void initViews() {
        webView = (ProgressWebView) findViewById(R.id.buy_load);
        backButton = (ImageView) findViewById(R.id.buy_back);
        reloadButton = (ImageView) findViewById(R.id.buy_reload);
        closeButton = (ImageView) findViewById(R.id.buy_close);
        closeTipButton = (ImageView) findViewById(R.id.buy_close_tip);
        tipLayout = (RelativeLayout) findViewById(R.id.buy_tip_ll);
        findViewById(R.id.buy_load).setOnTouchListener(this);
        backButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // A missing extra reads as 0, which hides the tip; the close-tip listener is attached only
        // when the tip is shown.
        int loadTip = getIntent().getIntExtra("params_good_tip", 0);
        if(loadTip>0){
            closeTipButton.setOnClickListener(this);
            tipLayout.setVisibility(View.VISIBLE);
        }else{
            tipLayout.setVisibility(View.GONE);
        }

        url = getIntent().getStringExtra("params_good_url");
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // loading the same url twice in a row closes the page
                if(!url.equals(lastUrl)){
                    view.loadUrl(url);
                    lastUrl = url;
                }else{
                    finish();
                }
                // Returning true stops the WebView from loading the URL on its own, because it was
                // either loaded above or the activity is finishing.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.buy_close_tip:
                tipLayout.setVisibility(View.GONE);
                break;
            case R.id.buy_back:
                if(webView.canGoBack()){
                    webView.goBack();
                }else{
                    // With no web history left, back leaves the activity as the system back key
                    // would.
                    onBackPressed();
                }
                break;
            case R.id.buy_close:
                finish();
                break;
            case R.id.buy_reload:
                webView.loadUrl(url);
                break;
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Screen X where the finger went down; each later move is measured against it.
                downX = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                upX = event.getRawX();
                // Only a rightward drag counts: down at 100 and a move to 460 gives 360, which
                // finishes the screen, while a leftward drag gives a negative difference.
                if (upX - downX > 350) {
                    finish();
                }
                break;
        }
        // Returning false leaves the event to the WebView, so the page still scrolls and takes
        // taps.
        return false;
    }

}
