/*
 * Builds a two-button dialog from the confirm layout and routes button clicks. The favourite
 * constructor stores an activity and a favourite ID. That switches the confirm button from calling
 * the listener directly to running a backend delete first. The setters return the dialog so calls
 * can be chained.
 */
package com.pelvoto.bbbuy.ui.user;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelvoto.bbbuy.R;
import com.pelvoto.bbbuy.model.MyFavValue;
import com.pelvoto.bbbuy.utils.BaseActivity;
import com.pelvoto.bbbuy.utils.DataStore;
import com.pelvoto.bbbuy.utils.callback.ResultCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A question with a confirm and a cancel button. Built with a favourite's ID, confirming first
 * deletes that favourite at the backend and on the device, and calls the listener only when that
 * worked.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    public interface OnConfirmListener {
        void onConfirm(ConfirmDialog dialog);
    }

    private Button positiveButton;
    private Button negativeButton;
    private OnConfirmListener confirmListener;
    private BaseActivity activity;
    /**
     * Used only when activity is set: it is the IDs value sent to the backend and the key that
     * matches stored favourites.
     */
    private int favId;

    public ConfirmDialog(Context context, String message) {
        super(context, R.style.dialog_style);
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.dialog_message)).setText(message);
        positiveButton = (Button) findViewById(R.id.dialog_positive);
        negativeButton = (Button) findViewById(R.id.dialog_negative);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    public ConfirmDialog(BaseActivity activity, String title, int favId) {
        // Chains to the plain constructor first, so the layout and click handling exist before the
        // fields are set.
        this(activity, "确定删除收藏的宝贝“" + title + "”吗？");
        this.activity = activity;
        this.favId = favId;
    }

    public ConfirmDialog setPositiveButton(String text, int textColorRes, int bgColorRes) {
        return style(positiveButton, text, textColorRes, bgColorRes);
    }

    public ConfirmDialog setNegativeButton(String text, int textColorRes, int bgColorRes) {
        return style(negativeButton, text, textColorRes, bgColorRes);
    }

    /**
     * The text colour is resolved from a colour resource, while the background takes the resource
     * ID directly.
     */
    private ConfirmDialog style(Button button, String text, int textColorRes, int bgColorRes) {
        button.setText(text);
        button.setTextColor(getContext().getResources().getColor(textColorRes));
        button.setBackgroundResource(bgColorRes);
        return this;
    }

    public ConfirmDialog setOnConfirmListener(OnConfirmListener listener) {
        confirmListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // The activity field doubles as the mode switch: null means plain confirm, and non-null
        // means delete first.
        if (v == negativeButton) {
            dismiss();
        } else if (activity != null) {
            deleteFav();
        } else {
            confirm();
        }
    }

    /**
     * The listener runs before dismiss, so it can still act on the dialog it receives.
     */
    private void confirm() {
        if (confirmListener != null) {
            confirmListener.onConfirm(this);
        }
        dismiss();
    }

    private void deleteFav() {
        Map<String, String> params = new HashMap<String, String>();
        // The single ID is sent as text; for example, favourite 42 becomes IDs=42.
        params.put("IDs", favId + "");
        activity.post("http://data.shop.example/api.ashx?action=deletemyfav", params, Boolean.class, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                if ((Boolean) result) {
                    List<MyFavValue> values = DataStore.getFavValues(activity);
                    // Without stored favourites nothing is rewritten, but success is still
                    // reported.
                    if (values != null) {
                        // Iterator.remove drops every entry with this FavID. Removing through the
                        // list inside a for-each loop would throw ConcurrentModificationException.
                        for (Iterator<MyFavValue> it = values.iterator(); it.hasNext(); ) {
                            if (it.next().getFavID() == favId) {
                                it.remove();
                            }
                        }
                        // The pruned list replaces the whole stored COLLECTION string.
                        DataStore.putString(activity, "COLLECTION", new Gson().toJson(values));
                    }
                    activity.showToast("删除成功");
                    confirm();
                } else {
                    // On a false answer the listener is skipped. If the request itself fails, this
                    // callback never runs and the dialog stays open.
                    activity.showToast("删除失败，等会再试试吧");
                    dismiss();
                }
            }
        });
    }
}
