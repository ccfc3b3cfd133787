/*
 * Serves as the parent of the screens: onCreate records the activity itself, the screen width and
 * shared image options for later calls. post, get and getList all build a query string from the
 * params and run one HTTP request on a thread pool. The body is parsed with Gson into the given
 * class or type and delivered on the main thread, where the loading dialog from showLoading is
 * hidden. Helpers cover toasts, logging, image display through the shared ImageLoader, opening a
 * good's detail, dp conversion and sharing.
 */
package com.pelvoto.bbbuy.utils;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.pelvoto.bbbuy.R;
import com.pelvoto.bbbuy.model.Regrade;
import com.pelvoto.bbbuy.ui.dialog.LoadingDialog;
import com.pelvoto.bbbuy.ui.good.GoodDetailActivity;
import com.pelvoto.bbbuy.utils.callback.ResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Base of every screen: backend requests, the loading dialog, images, toasts and the login
 * state.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Points to this screen after onCreate so anonymous callbacks can reach it; it is null before
     * then.
     */
    public BaseActivity activity;
    /** screen width in pixels */
    public int screenWidth;

    /**
     * Created on the first showLoading call and reused after that.
     */
    private LoadingDialog loadingDialog;
    private DisplayImageOptions imageOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // One placeholder drawable covers loading, empty and failed images, and results are cached
        // in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_icon)
                .showImageForEmptyUri(R.drawable.default_icon).showImageOnFail(R.drawable.default_icon)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    /**
     * Sends the params as a form body.
     */
    public void post(String url, Map<String, String> params, Class<?> clazz, ResultCallback callback) {
        request(url, params, true, clazz, callback);
    }

    /**
     * Appends the params to the query.
     */
    public void get(String url, Map<String, String> params, Class<?> clazz, ResultCallback callback) {
        request(url, params, false, clazz, callback);
    }

    /**
     * Takes a Type instead of a Class, so a generic type, which a Class cannot express, can be
     * parsed.
     */
    public void getList(String url, Map<String, String> params, Type type, ResultCallback callback) {
        request(url, params, false, type, callback);
    }

    /**
     * Runs the request off the main thread and hands the answer, parsed by Gson into the type, to
     * the callback on the main thread. A failed request only hides the loading dialog and tells
     * the user; the callback is not called.
     */
    private void request(final String url, Map<String, String> params, final boolean isPost, final Type type, final ResultCallback callback) {
        StringBuilder sb = new StringBuilder();
        // Null params give an empty query, so GET keeps the URL unchanged and POST sends an empty
        // body.
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // A null value becomes an empty string before encoding, so its pair still appears.
                // Pair order follows the map's iteration order, which a HashMap does not fix.
                String value = e.getValue() == null ? "" : e.getValue();
                sb.append(sb.length() == 0 ? "" : "&").append(DeviceUtils.encode(e.getKey())).append('=').append(DeviceUtils.encode(value));
            }
        }
        final String query = sb.toString();
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                try {
                    // For GET, the query joins with & when the URL already has ? and with ?
                    // otherwise; for example, list?page=2 plus a=1 gives list?page=2&a=1.
                    String target = isPost || query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
                    HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
                    // Connect and read each time out after 15 seconds, and a timeout lands in the
                    // catch like any other failure.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    if (isPost) {
                        conn.setDoOutput(true);
                        // The body is the same encoded query string, written as UTF-8 before the
                        // response is read.
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(query.getBytes("UTF-8"));
                        out.close();
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int len; (len = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, len);
                    }
                    in.close();
                    // Gson returns null for an empty body, which is then handled like a failure.
                    return new Gson().fromJson(body.toString("UTF-8"), type);
                } catch (Exception e) {
                    // Any exception, whether from the network, I/O or a JSON mismatch, is logged
                    // and turned into null.
                    log(url + " failed: " + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // Runs on the main thread and hides the dialog first, whether or not the request
                // worked.
                hideLoading();
                if (result == null) {
                    showToast("网络不给力，请稍后再试");
                } else {
                    // The callback must be non-null, and it only ever receives non-null results.
                    callback.onResult(result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Asks the backend for the newest version; the callback gets a Regrade.
     */
    public void checkUpdate(ResultCallback callback) {
        get("http://data.shop.example/service.ashx?action=getversion", null, Regrade.class, callback);
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void log(Object msg) {
        DeviceUtils.log(String.valueOf(msg));
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        // The rotation animation restarts on each call, even when the dialog is already showing.
        loadingDialog.getTipImage().startAnimation(AnimationUtils.loadAnimation(this, R.anim.loading_rotate));
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public boolean isLoggedIn() {
        // Logged in means DataStore holds a saved user, as RegisterActivity stores after sign-up.
        return DataStore.getUser(this) != null;
    }

    public void displayImage(String url, ImageView view) {
        ImageLoader.getInstance().displayImage(url, view, imageOptions);
    }

    public void displayImageSized(String url, int width, int height, ImageView view) {
        // Passes an explicit target size in pixels for decoding, with no listeners.
        ImageLoader.getInstance().displayImage(url, new ImageViewAware(view), imageOptions, new ImageSize(width, height), null, null);
    }

    public void openGoodDetail(int id) {
        Intent intent = new Intent(this, GoodDetailActivity.class);
        intent.putExtra("good_id", id);
        startActivity(intent);
    }

    public int dpToPx(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel; for example, 3 dp at density 1.5
        // is 4.5, and plus 0.5 gives 5.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Opens the platform's share sheet with the title, the text and the link.
     */
    public void share(String title, String content, String url, String imageUrl) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The link is appended to the text after one space, and everything goes out as plain text.
        intent.putExtra(Intent.EXTRA_TEXT, content + " " + url);
        startActivity(Intent.createChooser(intent, title));
    }
}
