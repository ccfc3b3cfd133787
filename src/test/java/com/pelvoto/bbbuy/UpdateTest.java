/*
 * Robolectric tests for the app's update flow and its image loading. The settings screen's version
 * check opens an UpdateDialog. Confirming it records a start of UpgradeService, which the test
 * then runs by hand, and the download's state is read back from the notification that the service
 * posts with id 123. A direct call to copyStream checks the error path without any network. The
 * download runs on a thread the test does not control, so the checks poll with waitFor instead of
 * asserting at once.
 */
package com.pelvoto.bbbuy;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvoto.bbbuy.app.BuyApp;
import com.pelvoto.bbbuy.ui.good.GoodDetailActivity;
import com.pelvoto.bbbuy.ui.main.UpdateDialog;
import com.pelvoto.bbbuy.ui.regrade.UpgradeService;
import com.pelvoto.bbbuy.ui.user.UserSetingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppTestSupport {

    /**
     * Null until a notification with id 123 has been posted, which waitFor relies on.
     */
    private static Notification notification() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(123);
    }

    private static String notificationText() {
        Context context = RuntimeEnvironment.getApplication();
        // Inflates the notification's RemoteViews into a throwaway parent and reads the title
        // view. With no notification yet this throws NullPointerException.
        return ((TextView) notification().contentView.apply(context, new FrameLayout(context))
                .findViewById(R.id.notification_progress_layout_tv_title)).getText().toString();
    }

    /** Waits for the service's download thread, as the device's time passes. */
    private static void waitFor(String text) throws InterruptedException {
        // The null check must stay first so that notificationText is never called too early. After
        // 100 tries of 50 ms (about 5 s) the loop just stops, and the caller's assertEquals
        // reports the mismatch.
        for (int i = 0; i < 100 && (notification() == null || !text.equals(notificationText())); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void confirmedUpdateDownloadsTheFileAndOffersToInstallIt() throws Exception {
        UserSetingsActivity settings = start(UserSetingsActivity.class);
        click(settings, R.id.settings_check_version);
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_positive).performClick();
        // The shadow only records the intent and does not run the service, so it is built with
        // that same intent further down.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        String url = start.getStringExtra("url");
        assertEquals("http://www.shop.example/download/bbbuy_v2.apk", url);

        // Leaves a larger, 300000-byte file under the same name. The final length of 204800 (200 ×
        // 1024) then shows the download replaced and shortened it, instead of writing over its
        // start and keeping the tail.
        RandomAccessFile older = new RandomAccessFile(new File(Environment.getExternalStorageDirectory(), "bbbuy_v2.apk"), "rw");
        older.setLength(300000);
        older.close();
        // Flags 0 and start id 1.
        Robolectric.buildService(UpgradeService.class, start).create().startCommand(0, 1);
        waitFor("下载完成，点击安装");
        assertEquals("下载完成，点击安装", notificationText());
        // The notification's tap action must be the install intent: a VIEW of the downloaded file
        // with the package-archive MIME type.
        Intent install = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("bbbuy_v2.apk", apk.getName());
        assertEquals(204800, apk.length());
    }

    @Test
    public void cancellingTheUpdateStartsNothing() {
        UserSetingsActivity settings = start(UserSetingsActivity.class);
        click(settings, R.id.settings_check_version);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
        // Null means no service start was recorded at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aDownloadThatBreaksOffShowsTheError() throws Exception {
        UpgradeService service = Robolectric.buildService(UpgradeService.class).create().get();
        service.onStartCommand(null, 0, 1); // a restart after the system stopped it hands no intent
        // Returns byte 1 while left counts down from 10000 to 1, so exactly 10000 reads succeed
        // and the 10001st throws.
        InputStream breaking = new InputStream() {
            private int left = 10000;

            @Override
            public int read() throws IOException {
                if (left-- <= 0) {
                    throw new IOException("connection reset");
                }
                return 1;
            }
        };
        File file = File.createTempFile("part", ".apk");
        file.deleteOnExit();
        // Runs on the test thread, so no waiting is needed. The 10000 bytes received before the
        // break must remain in the file.
        service.copyStream(breaking, new RandomAccessFile(file, "rw"));
        assertEquals("下载出错", notificationText());
        assertEquals(10000, file.length());
    }

    private static int backendImageWidth(ImageView image) {
        Drawable d = image.getDrawable();
        // 0 when there is no drawable or it is not a bitmap, which keeps the polling loop going.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
    }

    @Test
    public void theApplicationsImageLoaderShowsTheBackendsImages() throws Exception {
        // The run must use BuyApp as its Application, and the ImageLoader singleton must already
        // be initialised before the detail screen asks it for an image.
        assertTrue(RuntimeEnvironment.getApplication() instanceof BuyApp);
        assertTrue(ImageLoader.getInstance().isInited());
        GoodDetailActivity detail = start(GoodDetailActivity.class, new Intent().putExtra("good_id", 5));
        ImageView image = (ImageView) detail.findViewById(R.id.good_img);
        // The image arrives asynchronously: the loop polls up to 100 times, 50 ms apart, calling
        // idle() between checks, until the width reaches 32.
        for (int i = 0; i < 100 && backendImageWidth(image) != 32; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("the backend's 32 px picture, not the 48 px placeholder", 32, backendImageWidth(image));
    }
}
