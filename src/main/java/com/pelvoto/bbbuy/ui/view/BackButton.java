/*
 * An ImageView that acts as a back control. A click first notifies the optional OnBackListener,
 * then finishes the hosting Activity unless the clicked view carries a tag.
 */
package com.pelvoto.bbbuy.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * back button.
 */
public class BackButton extends ImageView {

    private OnBackListener listener;

    public interface OnBackListener {
        void onBack(View v);
    }

    public BackButton(Context context) {
        super(context);
        initClick(context);
    }

    public BackButton(Context context, AttributeSet attr) {
        super(context, attr);
        initClick(context);
    }

    public BackButton(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        initClick(context);
    }

    private void initClick(final Context context) {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBack(v);
                }
                // Any tag on the button skips the finish and leaves navigation to the listener.
                // Without a tag, the context given to the constructor must be an Activity for this
                // cast to succeed.
                if (v.getTag() == null) {
                    ((Activity) context).finish();
                }
            }
        });
    }

    /**
     * set event listener.
     *
     * @param listener
     *            OnBackListener object
     */
    public void setOnBackListener(OnBackListener listener) {
        this.listener = listener;
    }

}
