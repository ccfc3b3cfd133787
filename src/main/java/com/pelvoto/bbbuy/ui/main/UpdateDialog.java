/*
 * Asks whether to install a newer version and, on confirm, starts UpgradeService with the download
 * link under the extra key url.
 */
package com.pelvoto.bbbuy.ui.main;

import android.content.Intent;

import com.pelvoto.bbbuy.R;
import com.pelvoto.bbbuy.ui.regrade.UpgradeService;
import com.pelvoto.bbbuy.ui.user.ConfirmDialog;
import com.pelvoto.bbbuy.utils.BaseActivity;

/**
 * Offers a newer version; confirming starts its download in UpgradeService.
 */
public class UpdateDialog extends ConfirmDialog {

    public UpdateDialog(final BaseActivity activity, String updateInfo, final String downloadUrl) {
        // BaseActivity is a Context, so this calls the plain constructor. The activity field stays
        // null in ConfirmDialog, and confirm runs the listener instead of deleting a favourite.
        super(activity, "发现新版本\n" + updateInfo);
        setPositiveButton("立即更新", android.R.color.white, R.color.bg_title);
        setNegativeButton("以后再说", R.color.dialog_text, R.color.bg_dialog);
        setOnConfirmListener(new OnConfirmListener() {
            @Override
            public void onConfirm(ConfirmDialog dialog) {
                Intent intent = new Intent(activity, UpgradeService.class);
                intent.putExtra("url", downloadUrl);
                activity.startService(intent);
            }
        });
    }
}
