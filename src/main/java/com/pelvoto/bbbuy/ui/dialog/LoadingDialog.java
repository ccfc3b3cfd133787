/*
 * Dialog themed with dialog_style that shows dialog_progress_layout. It looks up the dialog_tip
 * image once in the constructor and hands it out so callers can change or animate it.
 */
package com.pelvoto.bbbuy.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;

import com.pelvoto.bbbuy.R;

public class LoadingDialog extends Dialog {

    private ImageView tipImage;

    public LoadingDialog(Context context) {
        super(context, R.style.dialog_style);
        setContentView(R.layout.dialog_progress_layout);
        tipImage = (ImageView) findViewById(R.id.dialog_tip);
    }

    public ImageView getTipImage() {
        return tipImage;
    }
}
